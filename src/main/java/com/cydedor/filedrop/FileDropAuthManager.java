/*
 * Keeps one process-wide Dropbox API object whose session is restored from an OAuth2 token saved
 * in private shared preferences. init must run before any other method, because every method uses
 * the static dropboxApi it creates. Login takes two steps. requestLogin starts the authentication
 * flow and sets a flag. finishLoginRequest, called when the activity resumes, then completes
 * authentication and stores the token. requestLogout unlinks the session and wipes the stored
 * preferences.
 */
package com.cydedor.filedrop;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;

public class FileDropAuthManager {
	public static final String TAG = FileDropAuthManager.class.getSimpleName();

	private static DropboxAPI<AndroidAuthSession> dropboxApi;

	private final static String APP_KEY = "YOUR_APP_KEY";
	private final static String APP_SECRET = "YOUR_APP_SECRET";
	
	
	private static final String PREFERENCES_NAME = "authPreference";
	private static final String PREFERENCES_ACCESS_TOKEN = "accessToken";

	/**
	 * Set only when a login flow was actually started, so finishLoginRequest does nothing on
	 * ordinary resumes.
	 */
	private static boolean requestLogin = false;
	
	public static void init(Context context) {
		AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
		AndroidAuthSession session = new AndroidAuthSession(appKeys);

		loadAccessToken(context, session);
		dropboxApi = new DropboxAPI<AndroidAuthSession>(session);
	}

	/**
	 * @return 로그인된 계정의 정보
	 */
	public static DropboxAPI.Account getAccount() {
		// Stays null when accountInfo throws DropboxException, so callers must handle a null
		// account.
		DropboxAPI.Account account = null;
		try {
			account = dropboxApi.accountInfo();
		} catch (DropboxException e) {
			e.printStackTrace();
		}

		return account;
	}

	/**
	 * AndroidAuthSession이 완료된 DropboxAPI를 반환한다.
	 * 
	 * @return AndroidAuthSession이 완료된 DropboxAPI
	 */
	public static DropboxAPI<AndroidAuthSession> getApi() {
		DropboxAPI<AndroidAuthSession> api = null;
		// An unlinked session yields null instead of the API object, letting callers treat null as
		// not logged in.
		if (isLoggedIn()) {
			api = dropboxApi;
		}

		return api;
	}

	/**
	 * 사용자에게 로그인 창을 띄우게한다. 로그인 화면의 결과가 , 어플리케이션으로 전달되고, startOAuth2Authentication를
	 * 호출한 Activity의 onResume이 호출 될 때, getOAuth2AccessToken()을 통해 획득한다.
	 */
	public static void requestLogin(Context context) {
		// A session that is already linked skips the flow and leaves requestLogin false.
		if (!dropboxApi.getSession().isLinked()) {
			dropboxApi.getSession().startOAuth2Authentication(context);
			requestLogin = true;
		}

	}

	/**
	 * Dropbox 로그아웃
	 */
	public static void requestLogout(Context context) {
		dropboxApi.getSession().unlink();
		clearAccessToken(context);
	}

	public static boolean isLoggedIn() {
		return dropboxApi.getSession().isLinked();
	}

	public static void finishLoginRequest(Context context) {
		if (requestLogin) {
			if (dropboxApi.getSession().authenticationSuccessful()) {
				try {
					dropboxApi.getSession().finishAuthentication();
					storeAccessToken(context, dropboxApi.getSession()
							.getOAuth2AccessToken());
				} catch (IllegalStateException e) {
					Log.i(TAG, "Error authenticating", e);
				}
			}
			
			// Reset even when authentication failed or threw, so a later resume does not try to
			// finish the same attempt again.
			requestLogin = false;
		}
	}

	private static void storeAccessToken(Context context, String accessToken) {
		if (accessToken != null) {
			SharedPreferences prefs = context.getSharedPreferences(
					PREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();

			edit.putString(PREFERENCES_ACCESS_TOKEN, accessToken);
			edit.commit();
		}
	}

	private static void loadAccessToken(Context context, AndroidAuthSession session) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		String accessToken = prefs.getString(PREFERENCES_ACCESS_TOKEN, null);

		// Without a saved token the session stays unlinked, and isLoggedIn returns false until a
		// login completes.
		if (accessToken != null) {
			session.setOAuth2AccessToken(accessToken);
		}
	}

	private static void clearAccessToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		
		// Removes every key in this preference file, not only the access token.
		edit.clear();
		edit.commit();
	}

}
