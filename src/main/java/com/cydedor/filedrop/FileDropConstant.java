/*
 * Intent extra key carrying a transfer model's hash to the transfer service.
 */
package com.cydedor.filedrop;

public class FileDropConstant {
	
	//***** intent key *****//
	public static final String INTENT_KEY_TRANSFER_MODEL_HASH = "IntentKey_TransferModelHash";
	
}
