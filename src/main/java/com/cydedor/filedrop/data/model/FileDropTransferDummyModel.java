/*
 * Placeholder transfer whose type, file name and hash code are set through setters rather than
 * taken from files. It matches no file model and has neither a source nor a destination.
 */
package com.cydedor.filedrop.data.model;

public class FileDropTransferDummyModel extends FileDropTransferModel{

	private String fileName;
	private int type;
	private int hashcode;
	
	@Override
	public int getType() {
		return type;
	}
	
	@Override
	public String getFileName() {
		return fileName;
	}

	/**
	 * Returns the value given to setHashcode, which is 0 until that is called.
	 */
	@Override
	public int hashCode() {
		return hashcode;
	}
	
	public void setHashcode(int hashcode) {
		this.hashcode = hashcode;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public boolean isMatchedModel(FileDropFileModel model) {
		return false;
	}

	@Override
	public FileDropFileModel destinationFileModel() {
		return null;
	}

	@Override
	public FileDropFileModel sourceFileModel() {
		return null;
	}
}
