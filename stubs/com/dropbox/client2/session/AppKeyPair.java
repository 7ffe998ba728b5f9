/*
 * STAND-IN (stubs/, see README): the app's key pair, handed to the sign-in stand-in.
 */
package com.dropbox.client2.session;

public class AppKeyPair {

	public final String key;

	public AppKeyPair(String key, String secret) {
		this.key = key;
	}
}
