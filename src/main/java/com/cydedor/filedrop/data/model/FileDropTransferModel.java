/*
 * Base state for one upload or download: its type, endpoints, sizes, state code and error, plus a
 * single observer told of changes. getCompletedSize adds progressSize to the stored completedSize,
 * and the remaining and human-readable sizes are derived from that total. State starts at
 * STATE_WAIT with no error.
 */
package com.cydedor.filedrop.data.model;

import com.cydedor.filedrop.util.FileDropUtil;

public abstract class FileDropTransferModel {

	public static final String TAG = FileDropTransferModel.class.getSimpleName();
	
	public static final int TYPE_DOWNLOAD = 0x00;
	public static final int TYPE_UPLOAD = 0x01;

	public static final int STATE_WAIT = 100;
	public static final int STATE_TRANSFER = 101;
	public static final int STATE_COMPLETE = 102;
	public static final int STATE_CANCELD = 103;
	public static final int STATE_ERROR = 104;

	public String localPath;
	public String remotePath;

	public FileDropRemoteFileModel remoteFileModel;
	public FileDropLocalFileModel localFileModel;

	public String currentFilePath;
	protected long completedSize;
	public long totalSize;
	public long progressSize; 
	
	public boolean isWaiting = true;
	public int state = STATE_WAIT;
	public FileDropErrorModel errorModel = null;
	
	public abstract int getType();
	public abstract boolean isMatchedModel(FileDropFileModel model);
	public abstract FileDropFileModel destinationFileModel();
	public abstract FileDropFileModel sourceFileModel();
	public abstract String getFileName();	
	
	/**
	 * No-op observer, so update() can call observer.update without first checking for null.
	 */
	private static final FileDropTransferModelObserver nullObserver = new FileDropTransferModelObserver() {
		@Override
		public void update(FileDropTransferModel transferModel) {
		}
	};
	
	private FileDropTransferModelObserver observer = nullObserver;
	/**
	 * Replaces null with the no-op observer. It gives the new observer the current state before
	 * storing it, so the observer starts in step.
	 */
	public void setObserver(FileDropTransferModelObserver observer) {
		if(observer == null) observer = nullObserver; 
		observer.update(this);
		this.observer = observer;
	}
	public void update(){
		observer.update(this);
	}

	/**
	 * For example, completedSize 300 plus progressSize 50 gives 350; with totalSize 1000,
	 * getRemainSize gives 650.
	 */
	public long getCompletedSize(){
		return completedSize + progressSize;
	}
	
	public void setCompletedSize(long completedSize){
		this.completedSize = completedSize;
	}
	
	/**
	 * Adds to the stored amount rather than replacing it, so repeated calls accumulate.
	 */
	public void addCompletedSize(long previousCompletedSize){
		this.completedSize += previousCompletedSize;
	}

	public long getRemainSize(){
		return totalSize - getCompletedSize();
	}
	
	public String getHumanReadableTotalSize(){
		return FileDropUtil.longSizeToHumanSize(totalSize);
	}

	public String getHumanReadableCompletedSize(){
		return FileDropUtil.longSizeToHumanSize(getCompletedSize());
	}

	public String getHumanReadableRemainSize(){
		return FileDropUtil.longSizeToHumanSize(getRemainSize());
	}
	
	public static interface FileDropTransferModelObserver{
		public void update(FileDropTransferModel transferModel);
	}
}
