/*
 * Loads a Dropbox folder listing in the background from either a path or an existing remote model,
 * and returns the model or an error model. Without a model, it fetches metadata for the path to
 * build one. It then calls getChildren on the model, and a DropboxRuntimeException from that call
 * becomes an external error model.
 */
package com.cydedor.filedrop.data.task;

import android.os.Handler;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.cydedor.filedrop.FileDropAuthManager;
import com.cydedor.filedrop.data.model.FileDropErrorModel;
import com.cydedor.filedrop.data.model.FileDropRemoteFileModel;
import com.cydedor.filedrop.util.DropboxRuntimeException;

public class FileDropLoadRemoteDirectoryTask extends FileDropTask {
	
	public static final String TAG = FileDropLoadRemoteDirectoryTask.class.getSimpleName();
	
	private String path;
	private FileDropRemoteFileModel fileModel;
	
	public FileDropLoadRemoteDirectoryTask(Handler resultHandler, int key) {
		super(resultHandler, key);
	}

	public void init(String rootPath)
	{
		this.path = rootPath;
	}
	
	public void init(FileDropRemoteFileModel remoteFileModel)
	{
		this.fileModel = remoteFileModel;
	}
	
	@Override
	protected Object run() {
		DropboxAPI<AndroidAuthSession> api = FileDropAuthManager.getApi();
		
		if(api == null)
		{
			return FileDropErrorModel.noApiErrorModel(key, "load remoteDirectory", null);
		}
		
		// A model given to init takes precedence, and the path is read only when no model was set.
		if(fileModel == null)
		{
			if(path == null)
			{
				return FileDropErrorModel.internalErrorModel(key, "invalid path", null);
			}
			
			DropboxAPI.Entry entry;
			try {
				// The true list flag requests the folder's contents along with its metadata.
				entry = api.metadata(path, 0, null, true, null);
			} catch (DropboxException e) {
				return FileDropErrorModel.externalErrorModel(key, e.getMessage(), e);
			}
			
			fileModel = new FileDropRemoteFileModel( entry );
		}
		
		
		try{
			// The returned list is discarded; only a DropboxRuntimeException from this call
			// changes the result.
			fileModel.getChildren();
		}catch(DropboxRuntimeException e)
		{
			return FileDropErrorModel.externalErrorModel(key, e.getMessage(), e);
		}
		return fileModel;
	}

}
