/*
 * Describes one upload, with the local file as source and the remote model as destination. It
 * matches only against remote file models, and the name it shows comes from the local file.
 */
package com.cydedor.filedrop.data.model;

public class FileDropUploadModel extends FileDropTransferModel {
	
	public FileDropUploadModel(FileDropLocalFileModel localFileModel, String remotePath)
	{
		this.localFileModel = localFileModel;
		this.remotePath = remotePath;
	}
	
	@Override
	public int getType() {
		return TYPE_UPLOAD;
	}
	
	@Override
	public boolean isMatchedModel(FileDropFileModel fileModel) {
		// A local model never matches, because an upload is matched on its destination side.
		if(fileModel.isLocal() == false)
		{
			return fileModel.equals(remoteFileModel);
		}
		return false;
	}
	
	@Override
	public FileDropFileModel destinationFileModel() {
		return remoteFileModel;
	}
	
	@Override
	public FileDropFileModel sourceFileModel() {
		return localFileModel;
	}
	
	@Override
	public String getFileName() {
		return localFileModel.getName();
	}
	
}
