/*
 * Background task that asks Dropbox for a share link to the path given to init. It returns either
 * a link string with its expiry or an error model. init must be called before execution, or run
 * returns an internal error.
 */
package com.cydedor.filedrop.data.task;

import android.os.Handler;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.cydedor.filedrop.FileDropAuthManager;
import com.cydedor.filedrop.data.model.FileDropErrorModel;

import java.text.SimpleDateFormat;

public class FileDropCreateShareLinkTask extends FileDropTask {
	
	private String path;
	
	static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
	
	public FileDropCreateShareLinkTask(Handler resultHandler, int key) {
		super(resultHandler, key);
	}

	public void init(String path)
	{
		this.path = path;
	}
	
	@Override
	protected Object run() {
		if(path == null)
		{
			return FileDropErrorModel.internalErrorModel(key, "path is null", null);
		}
		
		DropboxAPI<AndroidAuthSession> api = FileDropAuthManager.getApi();
		
		if(api != null)
		{
			try {
				DropboxAPI.DropboxLink result = api.share(path);
				// The result is the URL, a newline, then "(expiry date : …)" with the expiry
				// formatted as month/day/year.
				String link = result.url + "\n(expiry date : " + dateFormat.format(result.expires) + ')';
				return link;
			} catch (DropboxException e) {
				e.printStackTrace();
				return FileDropErrorModel.externalErrorModel(key, "dropbox exception", e);
			}
		}
		
		// Reached only when no API session is available.
		return FileDropErrorModel.noApiErrorModel(key, "api is null", null);
	}

}
