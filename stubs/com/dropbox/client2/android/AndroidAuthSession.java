/*
 * STAND-IN (stubs/, see README): the sign-in session. Sign-in is a service that is not rebuilt:
 * startOAuth2Authentication opens SignInActivity, which approves at once; the session is linked
 * while it holds a token.
 */
package com.dropbox.client2.android;

import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession {

	private final AppKeyPair appKeyPair;
	private String accessToken;

	public AndroidAuthSession(AppKeyPair appKeyPair) {
		this.appKeyPair = appKeyPair;
	}

	public void setOAuth2AccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getOAuth2AccessToken() {
		return accessToken;
	}

	public boolean isLinked() {
		return accessToken != null;
	}

	public void unlink() {
		accessToken = null;
	}

	public void startOAuth2Authentication(Context context) {
		SignInActivity.token = null;
		Intent intent = new Intent(context, SignInActivity.class);
		intent.putExtra(SignInActivity.EXTRA_APP_KEY, appKeyPair.key);
		context.startActivity(intent);
	}

	public boolean authenticationSuccessful() {
		return SignInActivity.token != null;
	}

	public String finishAuthentication() throws IllegalStateException {
		if (SignInActivity.token == null) {
			throw new IllegalStateException("sign-in did not succeed");
		}
		accessToken = SignInActivity.token;
		SignInActivity.token = null;
		return accessToken;
	}
}
