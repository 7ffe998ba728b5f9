/*
 * Downloads a Dropbox file or folder tree into a local directory in the background, keeping
 * progress in the shared download model. run checks for an API session, reads the remote total
 * size, checks free local space, then calls downloadFile. downloadFile recurses through folders,
 * renames on name clashes and streams each file through the progress listener. Every progress
 * report and the final result are that same model object, whose state, sizes and error model
 * record the outcome. Cancellation is checked before each item and at each progress callback,
 * where it surfaces as TaskStopException.
 */
package com.cydedor.filedrop.data.task;

import android.os.Handler;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.cydedor.filedrop.FileDropAuthManager;
import com.cydedor.filedrop.data.model.FileDropDownloadModel;
import com.cydedor.filedrop.data.model.FileDropErrorModel;
import com.cydedor.filedrop.data.model.FileDropFileModel;
import com.cydedor.filedrop.data.model.FileDropTransferModel;
import com.cydedor.filedrop.util.FileDropUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDropDownloadTask extends FileDropTask {
	
	/**
	 * Must be set by init before execution, because run dereferences it at once.
	 */
	private FileDropDownloadModel downloadModel;
	
	public FileDropDownloadTask(Handler resultHandler, int key) {
		super(resultHandler, key);
	}
	
	public void init(FileDropDownloadModel downloadModel)
	{
		this.downloadModel = downloadModel;
	}
	
	@Override
	protected Object run() {
		// The state is set before anything else, so every return path leaves a definite value.
		// Failures end at STATE_ERROR and success ends at STATE_COMPLETE.
		downloadModel.state = FileDropTransferModel.STATE_TRANSFER;
		
		DropboxAPI<AndroidAuthSession> api = FileDropAuthManager.getApi();
		
		if(api == null)
		{
			downloadModel.state = FileDropTransferModel.STATE_ERROR;
			downloadModel.errorModel = FileDropErrorModel.noApiErrorModel(key, "download file", null);
			return downloadModel;
		}
		
		try {
			// Reading the remote size can fail with a DropboxException, which ends the task before
			// the space check.
			downloadModel.totalSize = downloadModel.remoteFileModel.size();
		} catch (DropboxException e) {
			downloadModel.state = FileDropTransferModel.STATE_ERROR;
			downloadModel.errorModel = FileDropErrorModel.externalErrorModel(key, "fail to calculate size ", e);
			return downloadModel;
		}
		
		if(isCancelled())
		{
			// Returning null on cancellation leaves the model in STATE_TRANSFER.
			return null;
		}
		
		long localAvailableSize = FileDropUtil.availableLocalStoreSize();
		
		// Only the top-level total is compared: a 500 byte tree with 400 bytes free fails here
		// before any file is written.
		if( localAvailableSize < downloadModel.totalSize)
		{
			downloadModel.state = FileDropTransferModel.STATE_ERROR;
			downloadModel.errorModel = new FileDropErrorModel(key, "there is no local space", null, FileDropErrorModel.CODE_NO_LOCAL_SPACE);
			
			return downloadModel;
		}
		
		// The first report carries the total size before any bytes move.
		publishProgress(downloadModel);
		
		try {
			// The root item keeps its remote name under the target directory, and clashes are
			// renamed inside downloadFile.
			String localRootPath = downloadModel.localPath + "/" + downloadModel.remoteFileModel.getName();
			
			downloadFile(downloadModel.remoteFileModel, localRootPath, api);
			
		} catch (DropboxException e) {
			downloadModel.state = FileDropTransferModel.STATE_ERROR;
			downloadModel.errorModel = FileDropErrorModel.externalErrorModel(key, e.getMessage(), e);
			
			return downloadModel;
			
		} catch (IOException e) {
			downloadModel.state = FileDropTransferModel.STATE_ERROR;
			downloadModel.errorModel = FileDropErrorModel.internalErrorModel(key, e.getMessage(), e);
			
			return downloadModel;
			
		} catch (TaskStopException e) {
			// Cancellation from the listener ends at STATE_ERROR with no errorModel set.
			downloadModel.state = FileDropTransferModel.STATE_ERROR;
			
			return downloadModel;
		} catch (Exception e) {
			downloadModel.state = FileDropTransferModel.STATE_ERROR;
			downloadModel.errorModel = FileDropErrorModel.internalErrorModel(key, e.getMessage(), e);
			
			return downloadModel;
		}
		
		downloadModel.state = FileDropTransferModel.STATE_COMPLETE;
		
		return downloadModel;
	}

	private void downloadFile(FileDropFileModel fileModel, String storedPath, DropboxAPI<AndroidAuthSession> api) throws Exception
	{
		if(isCancelled())
		{
			throw new TaskStopException();
		}
		
		// When the name is taken, "a.txt" becomes "a (1).txt", then "a (2).txt". A name with no
		// dot, or with its only dot first, gets the suffix at the end, as in "notes (1)".
		int suffixCount = 1;
		String suffixPath = null;
		
		boolean duplicated = false;
		File file = new File(storedPath);
		
		while(file.exists() == true)
		{
			duplicated = true;
			
			int extentionIndex = storedPath.lastIndexOf(".");
			
			// lastIndexOf("/") + 1 is where the last segment begins, so a dot only in a parent
			// folder counts as no extension: "/x.d/notes" becomes "/x.d/notes (1)".
			if(extentionIndex <= storedPath.lastIndexOf("/") + 1)
			{
				suffixPath = String.format("%s (%d)", storedPath, suffixCount);
			}
			else
			{
				String extention = storedPath.substring(extentionIndex + 1 , storedPath.length());
				String pathWithoutExtention = storedPath.substring(0, extentionIndex);
				
				suffixPath = String.format("%s (%d).%s", pathWithoutExtention, suffixCount, extention);
			}
			
			file = new File(suffixPath);
			
			suffixCount++;
		}
		
		if( duplicated == true )
		{
			// suffixPath holds the first free candidate the loop found.
			storedPath = suffixPath;
		}
		
		// Recorded before the transfer so progress reports show the item being written.
		downloadModel.currentFilePath = storedPath;
		
		
		if( fileModel.isDirectory() == true )
		{
			// file now points at the final, clash-free path, so the folder is created under its
			// possibly suffixed name and its children go inside it.
			file.mkdirs();
			
			for(FileDropFileModel eachFileModel : fileModel.getChildren())
			{
				// Entries flagged as parent models are skipped so only real children are
				// downloaded.
				if(eachFileModel.isParentModel == true)
				{
					continue;
				}
				
				String path = storedPath + "/" + eachFileModel.getName();
				downloadFile( eachFileModel , path, api );
			}
		}
		else
		{
			FileOutputStream outputStream = null;
			try{
				outputStream = new FileOutputStream(file);
				// Bytes stream straight into the local file while the listener reports progress
				// and may abort by throwing.
				api.getFile(fileModel.getPath(), null, outputStream, progressListener);
			}
			catch(Exception e)
			{
				throw e;
			}
			finally {
				// The stream is closed on success and on failure, including cancellation; a
				// partial file stays on disk.
				if(outputStream != null)
				{
					outputStream.close();
				}
			}
			
			// The whole file size is added to the completed total, and progressSize, which tracks
			// only the file in flight, returns to 0.
			downloadModel.addCompletedSize(fileModel.size());
			downloadModel.progressSize = 0;
			
			publishProgress( downloadModel );
		}
		
	}
	

	/**
	 * Called by the Dropbox client during getFile, with progressInterval asking for about one call
	 * per 1000 ms. When cancelled, it throws TaskStopException out of the transfer to run's catch.
	 */
	private ProgressListener progressListener = new ProgressListener() {
		
		@Override
		public long progressInterval() {
			return 1000L;
		}
		
		@Override
		public void onProgress(long processedBytes, long totalBytes) {
			if(isCancelled())
			{
				throw new TaskStopException();
			}
			
			downloadModel.progressSize = processedBytes;
			
			publishProgress(downloadModel);
		}
	};
	
}
