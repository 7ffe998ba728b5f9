/*
 * Describes one transfer from a Dropbox file to a local path, reporting the remote model as source
 * and the localFileModel field as destination.
 */
package com.cydedor.filedrop.data.model;

public class FileDropDownloadModel extends FileDropTransferModel {

	public FileDropDownloadModel(FileDropRemoteFileModel remoteFileModel, String localPath) {
		this.remoteFileModel = remoteFileModel;
		this.localPath = localPath;
	}
	
	@Override
	public int getType() {
		return TYPE_DOWNLOAD;
	}

	@Override
	public boolean isMatchedModel(FileDropFileModel model) {
		if(model.isLocal()){
			return model.getPath().equals(localPath);
		} else {
			return false;
		}
	}

	@Override
	public FileDropFileModel destinationFileModel() {
		return localFileModel;
	}

	@Override
	public FileDropFileModel sourceFileModel() {
		return remoteFileModel;
	}

	@Override
	public String getFileName() {
		return remoteFileModel.getName();
	}
}
