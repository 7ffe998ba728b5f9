/*
 * Deletes a local file, or a whole directory tree, in the background. It returns the model it was
 * given whatever the delete calls report, and a null model yields an internal error model.
 */
package com.cydedor.filedrop.data.task;

import android.os.Handler;

import com.cydedor.filedrop.data.model.FileDropErrorModel;
import com.cydedor.filedrop.data.model.FileDropFileModel;
import com.cydedor.filedrop.data.model.FileDropLocalFileModel;

import java.io.File;

public class FileDropDeleteLocalFileTask extends FileDropTask {
	
	private FileDropFileModel fileModel;

	public FileDropDeleteLocalFileTask(Handler resultHandler, int key) {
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
		
		// The cast assumes init received a local file model; any other kind throws
		// ClassCastException here.
		FileDropLocalFileModel localFileModel = (FileDropLocalFileModel)fileModel;
		
		if( localFileModel.file.isDirectory() )
		{
			deleteDirectory( localFileModel.file );
		}
		else
		{
			localFileModel.file.delete();
		}
		
		return fileModel;
	}

	/**
	 * Works depth first: files and subdirectories go before the directory itself, since a
	 * directory only deletes once empty. The result reflects only the final delete.
	 */
	private boolean deleteDirectory(File path) {
	    if( path.exists() ) {
	      File[] files = path.listFiles();
	      for(File file : files) {
	         if(file.isDirectory()) {
	        	 deleteDirectory(file);
	         }
	         else {
	           file.delete();
	         }
	      }
	    }
	    return( path.delete() );
	  }
}
