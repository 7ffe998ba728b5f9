/*
 * STAND-IN (stubs/, see README): an error answer of the Dropbox stand-in, with its HTTP code
 * (404: no such file or folder).
 */
package com.dropbox.client2.exception;

public class DropboxServerException extends DropboxException {

	private static final long serialVersionUID = 1L;

	public int error;

	public DropboxServerException(int error) {
		super("server error " + error);
		this.error = error;
	}
}
