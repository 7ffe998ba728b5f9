/*
 * Unchecked wrapper that carries a DropboxException in a public field, so it can pass through
 * methods that declare no checked exceptions.
 */
package com.cydedor.filedrop.util;

import com.dropbox.client2.exception.DropboxException;

public class DropboxRuntimeException extends RuntimeException{
	
	private static final long serialVersionUID = 1L;
	
	public DropboxException dropboxException;
	
	public DropboxRuntimeException(DropboxException e) {
		this.dropboxException = e;
	}

}
