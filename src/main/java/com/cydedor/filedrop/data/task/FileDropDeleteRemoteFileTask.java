/*
 * Deletes the Dropbox entry at the model's path in the background. It returns the model on
 * success, an external error model carrying the Dropbox message on failure, a no-API error when no
 * session exists, and an internal error for a null model.
 */
package com.cydedor.filedrop.data.task;

import android.os.Handler;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.cydedor.filedrop.FileDropAuthManager;
import com.cydedor.filedrop.data.model.FileDropErrorModel;
import com.cydedor.filedrop.data.model.FileDropFileModel;

public class FileDropDeleteRemoteFileTask extends FileDropTask {
	
	private FileDropFileModel fileModel;

	public FileDropDeleteRemoteFileTask(Handler resultHandler, int key) {
		super(resultHandler, key);
	}
	
	public void init(FileDropFileModel fileModel)
	{
		this.fileModel = fileModel;
	}

	@Override
	protected Object run() {
		if(fileModel == null)
		{
			return FileDropErrorModel.internalErrorModel(key, "fileModel is null", null);
		}
		
		// The API is fetched on each run, so a session missing at run time is still reported here.
		DropboxAPI<AndroidAuthSession> api = FileDropAuthManager.getApi();
		
		if(api != null)
		{
			try {
				api.delete(fileModel.getPath());
			} catch (DropboxException e) {
				return FileDropErrorModel.externalErrorModel(key, e.getMessage(), e);
			}
		}
		else
		{
			return FileDropErrorModel.noApiErrorModel(key, "delete remote file", null);
		}
		
		
		return fileModel;
	}
}
