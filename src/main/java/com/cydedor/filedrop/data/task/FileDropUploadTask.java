/*
 * Uploads a local file or folder tree to a Dropbox folder in the background, tracking progress in
 * the shared upload model. run checks the API session, compares the local total size with free
 * Dropbox space, then calls uploadFile. uploadFile probes the remote path for clashes, creates
 * folders, recurses into children and streams file contents with progress callbacks. Every
 * progress report and the final result are that same model object. Cancellation is checked before
 * each item and at each progress callback.
 */
package com.cydedor.filedrop.data.task;

import android.os.Handler;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxServerException;
import com.cydedor.filedrop.FileDropAuthManager;
import com.cydedor.filedrop.data.model.FileDropErrorModel;
import com.cydedor.filedrop.data.model.FileDropFileModel;
import com.cydedor.filedrop.data.model.FileDropTransferModel;
import com.cydedor.filedrop.data.model.FileDropUploadModel;
import com.cydedor.filedrop.util.FileDropUtil;

import java.io.IOException;
import java.io.InputStream;

public class FileDropUploadTask extends FileDropTask {
	
	/**
	 * Set through init before execution, because run dereferences it immediately.
	 */
	private FileDropUploadModel uploadModel;
	
	public FileDropUploadTask(Handler resultHandler, int key) {
		super(resultHandler, key);
	}
	
	public void init(FileDropUploadModel uploadModel)
	{
		this.uploadModel = uploadModel;
	}
	
	@Override
	protected Object run() {
		// The state is set first, so every return path leaves a definite value. Failures end at
		// STATE_ERROR and success ends at STATE_COMPLETE.
		uploadModel.state = FileDropTransferModel.STATE_TRANSFER;
		
		DropboxAPI<AndroidAuthSession> api = FileDropAuthManager.getApi();
		
		if(api == null)
		{
			uploadModel.state = FileDropTransferModel.STATE_ERROR;
			uploadModel.errorModel = FileDropErrorModel.noApiErrorModel(key, "upload file", null);
			return uploadModel;
		}
		
		// The local size is read with no error path.
		uploadModel.totalSize = uploadModel.localFileModel.size();
		
		if(isCancelled())
		{
			// Returning null on cancellation leaves the model in STATE_TRANSFER.
			return null;
		}
		
		long dbAvailableSize = FileDropUtil.availableDropboxStoreSize();
		
		// The whole tree is checked against the remaining Dropbox space before any upload starts.
		if(uploadModel.totalSize > dbAvailableSize)
		{
			uploadModel.state = FileDropTransferModel.STATE_ERROR;
			uploadModel.errorModel = new FileDropErrorModel(key, "there is no dropbox space", null, FileDropErrorModel.CODE_NO_REMOTE_SPACE);
			
			return uploadModel;
		}
		
		// The first report carries the total size before any bytes are sent.
		publishProgress(uploadModel);
		
		try {
			// The local item's name is kept under the chosen remote folder, and name clashes are
			// resolved in uploadFile.
			String remoteRootPath = uploadModel.remotePath + "/" + uploadModel.localFileModel.getName();
			
			uploadFile(uploadModel.localFileModel, remoteRootPath, api);
			
		} catch (DropboxException e) {
			uploadModel.state = FileDropTransferModel.STATE_ERROR;
			uploadModel.errorModel = FileDropErrorModel.externalErrorModel(key, e.getMessage(), e);
			
			return uploadModel;
			
		} catch (IOException e) {
			uploadModel.state = FileDropTransferModel.STATE_ERROR;
			uploadModel.errorModel = FileDropErrorModel.internalErrorModel(key, e.getMessage(), e);
			
			return uploadModel;
			
		} catch (TaskStopException e) {
			// Cancellation from the listener ends at STATE_ERROR with no errorModel set.
			uploadModel.state = FileDropTransferModel.STATE_ERROR;
			
			return uploadModel;
		} catch (Exception e) {
			uploadModel.state = FileDropTransferModel.STATE_ERROR;
			uploadModel.errorModel = FileDropErrorModel.internalErrorModel(key, e.getMessage(), e);
			
			return uploadModel;
		}
		
		uploadModel.state = FileDropTransferModel.STATE_COMPLETE;
		
		return uploadModel;
	}

	private void uploadFile(FileDropFileModel fileModel, String storedPath, DropboxAPI<AndroidAuthSession> api) throws Exception
	{
		if(isCancelled())
		{
			throw new TaskStopException();
		}
		
		int suffixCount = 1;
		String suffixPath = storedPath;
		
		boolean duplicated = false;
		
		DropboxAPI.Entry entry = null;
		
		// Probes candidate paths until Dropbox reports one missing. A 404 from metadata means the
		// name is free, and any other error aborts the whole upload.
		try {
			while (true)
			{
				// Reset on every probe so a 404 on a later candidate ends the loop instead of
				// reusing the previous entry.
				entry = null;
				try {
					entry = api.metadata(suffixPath, 0, null, false, null);
				} catch (DropboxServerException e) {
					if (e.error != 404)
					{
						throw e;
					}
				} catch (DropboxException e) {
					throw e;
				}

				if (entry == null)
				{
					break;
				}
				
				duplicated = true;
				
				// Suffixes come from the original storedPath, so "a.txt" becomes "a (1).txt", then
				// "a (2).txt". A name with no dot, or with its only dot first, gets " (n)" at the end.
				int extentionIndex = storedPath.lastIndexOf(".");
				
				// lastIndexOf("/") + 1 is where the last segment starts, so "/Docs/x.v2/readme"
				// becomes "/Docs/x.v2/readme (1)" because its dot is in a parent folder.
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
				
				suffixCount++;
			}
		} catch (Exception e) {
			throw e;
		}
		
		
		if( duplicated == true )
		{
			// suffixPath holds the first free candidate; when the first probe is free, it already
			// equals storedPath.
			storedPath = suffixPath;
		}
		
		// Recorded before the transfer so progress reports name the current item.
		uploadModel.currentFilePath = storedPath;
		
		if( fileModel.isDirectory() == true )
		{
			// The folder is created at the resolved, clash-free path, and the children are then
			// uploaded into it.
			api.createFolder(storedPath);
			
			for(FileDropFileModel eachFileModel : fileModel.getChildren())
			{
				// Parent-model entries are skipped so the recursion walks only real children.
				if(eachFileModel.isParentModel == true)
				{
					continue;
				}
				
				String path = storedPath + "/" + eachFileModel.getName();
				uploadFile( eachFileModel , path, api );
			}
		}
		else
		{
			InputStream inputStream = null;
			try{
				inputStream = fileModel.getInputStream();
				// Sends fileModel.size() bytes from the stream; the returned entry replaces the
				// probe result and gives the stored byte count.
				entry = api.putFileRequest(storedPath, inputStream, fileModel.size(), null, progressListener).upload();
			}
			catch(Exception e)
			{
				throw e;
			}
			finally {
				// Closed whether the upload succeeds or throws, including on cancellation.
				if(inputStream != null)
				{
					inputStream.close();
				}
			}
			
			// The completed total grows by the bytes Dropbox reports for the stored file, and
			// progressSize returns to 0 for the next file.
			uploadModel.addCompletedSize(entry.bytes);
			uploadModel.progressSize = 0;
			
			publishProgress( uploadModel );
		}
	}

	/**
	 * Called by the Dropbox client during upload, with progressInterval asking for about one call
	 * per 1000 ms. When cancelled, it throws TaskStopException, which ends the upload in run's
	 * catch.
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
			
			uploadModel.progressSize = processedBytes;
			
			publishProgress(uploadModel);
		}
	};
}
