/*
 * Lists a local directory in the background, starting from either a path or an existing local file
 * model. It returns that model with its children reloaded, or an internal error model if the file
 * is missing or not a directory.
 */
package com.cydedor.filedrop.data.task;

import android.os.Handler;

import com.cydedor.filedrop.data.model.FileDropErrorModel;
import com.cydedor.filedrop.data.model.FileDropLocalFileModel;

import java.io.File;

public class FileDropLoadLocalDirectoryTask extends FileDropTask {
	
	public static final String TAG = FileDropLoadLocalDirectoryTask.class.getSimpleName();
	
	private String path;
	private FileDropLocalFileModel fileModel;
	
	public FileDropLoadLocalDirectoryTask(Handler resultHandler, int key) {
		super(resultHandler, key);
	}

	public void init(String rootPath)
	{
		this.path = rootPath;
	}
	
	public void init(FileDropLocalFileModel localFileModel)
	{
		this.fileModel = localFileModel;
	}
	
	@Override
	protected Object run() {
		
		// A model passed to init takes precedence; the path is used only when no model was given.
		if(path != null && fileModel == null)
		{
			fileModel = new FileDropLocalFileModel( new File(path) );
		}
		
		if(fileModel == null || fileModel.file.exists() == false)
		{
			return FileDropErrorModel.internalErrorModel(key, "invalid file", null);
		}
		
		if(fileModel.isDirectory() == false)
		{
			return FileDropErrorModel.internalErrorModel(key, "file is not directory", null);
		}
		
		// The same model instance is refreshed in place and returned.
		fileModel.reloadChildren();
		
		return fileModel;
	}

}
