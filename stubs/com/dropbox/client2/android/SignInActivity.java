/*
 * STAND-IN (stubs/, see README): the sign-in screen. It approves at once, leaves a new token for
 * AndroidAuthSession.finishAuthentication and finishes, so the calling activity resumes.
 */
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.UUID;

public class SignInActivity extends Activity {

	static final String EXTRA_APP_KEY = "appKey";

	static String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		token = getIntent().getStringExtra(EXTRA_APP_KEY) + "-" + UUID.randomUUID();
		finish();
	}
}
