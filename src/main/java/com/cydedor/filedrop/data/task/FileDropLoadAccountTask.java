/*
 * Fetches the Dropbox account info in the background and returns the account object or an error
 * model. It gives no-API when there is no session or the call yields null, and external when the
 * Dropbox call throws.
 */
package com.cydedor.filedrop.data.task;

import android.os.Handler;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.cydedor.filedrop.FileDropAuthManager;
import com.cydedor.filedrop.data.model.FileDropErrorModel;

public class FileDropLoadAccountTask extends FileDropTask {
	
	public FileDropLoadAccountTask(Handler resultHandler, int key) {
		super(resultHandler, key);
	}

	@Override
	protected Object run() {
		DropboxAPI<AndroidAuthSession> api = FileDropAuthManager.getApi();
		
		if(api == null)
		{
			return FileDropErrorModel.noApiErrorModel(key, "api is null", null);
		}
		
		DropboxAPI.Account account = null;
		
		try {
			account = api.accountInfo();
		} catch (DropboxException e) {
			return FileDropErrorModel.externalErrorModel(key, e.getMessage(), e);
		}
		
		// A null account is reported with the no-API code even though a session exists.
		if(account == null)
		{
			return FileDropErrorModel.noApiErrorModel(key, "fail load account info", null);
		}
		
		return account;
	}

}
