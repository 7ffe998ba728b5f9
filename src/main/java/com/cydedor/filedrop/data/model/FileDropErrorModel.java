/*
 * Carries a failure back from a task: the request key, a description, the caught exception and a
 * numeric code from the constants below. The three factories fill in the internal, external or
 * no-API code. The unknown, no-local-space and no-remote-space codes are set only through the
 * constructor.
 */
package com.cydedor.filedrop.data.model;

public class FileDropErrorModel {
	
	public static final int CODE_UNKNOWN			= 0x00;
	public static final int CODE_NO_LOCAL_SPACE 	= 0x01;
	public static final int CODE_NO_REMOTE_SPACE 	= 0x02;
	public static final int CODE_INTERNAL 			= 0x03;
	public static final int CODE_EXTERNAL 			= 0x04;
	public static final int CODE_NO_API 			= 0x05;

	public int code = CODE_UNKNOWN;
	public Exception exception;
	public int key;
	public String description;
	
	public FileDropErrorModel(int key, String description, Exception e, int errorCode){
		this.key = key;
		this.description = description;
		this.exception = e;
		this.code = errorCode;
	}
	
	public static FileDropErrorModel internalErrorModel(int key, String description, Exception e){
		return new FileDropErrorModel(key, description, e, CODE_INTERNAL);
	}
	
	public static FileDropErrorModel externalErrorModel(int key, String description, Exception e){
		return new FileDropErrorModel(key, description, e, CODE_EXTERNAL);
	}
	
	public static FileDropErrorModel noApiErrorModel(int key, String description, Exception e){
		return new FileDropErrorModel(key, description, e, CODE_NO_API);
	}
}
