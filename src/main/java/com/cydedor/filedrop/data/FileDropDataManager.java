/*
 * Single shared entry point that builds background tasks for listing local or Dropbox folders,
 * downloading, uploading, deleting, creating share links and loading the account, then starts them
 * and keeps them in a registry. Each request method builds a task with the caller's Handler and an
 * int key, passes its input to init where the task takes one, and hands it to execute, which
 * starts it and records it. The key groups tasks, so cancelRequest stops every task sharing it.
 * isValidTask and removeTaskIfIsValidTask report whether a task is still registered, that is, not
 * yet cancelled or removed.
 */
package com.cydedor.filedrop.data;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.cydedor.filedrop.data.model.FileDropDownloadModel;
import com.cydedor.filedrop.data.model.FileDropFileModel;
import com.cydedor.filedrop.data.model.FileDropLocalFileModel;
import com.cydedor.filedrop.data.model.FileDropRemoteFileModel;
import com.cydedor.filedrop.data.model.FileDropUploadModel;
import com.cydedor.filedrop.data.task.FileDropCreateShareLinkTask;
import com.cydedor.filedrop.data.task.FileDropDeleteLocalFileTask;
import com.cydedor.filedrop.data.task.FileDropDeleteRemoteFileTask;
import com.cydedor.filedrop.data.task.FileDropDownloadTask;
import com.cydedor.filedrop.data.task.FileDropLoadAccountTask;
import com.cydedor.filedrop.data.task.FileDropLoadLocalDirectoryTask;
import com.cydedor.filedrop.data.task.FileDropLoadRemoteDirectoryTask;
import com.cydedor.filedrop.data.task.FileDropTask;
import com.cydedor.filedrop.data.task.FileDropUploadTask;
import com.cydedor.filedrop.util.FileDropUtil;

import java.util.List;
import java.util.Vector;

/**
 * 
 * 파일 데이터를 로딩하는 클래스들을 관리한다.
 * Task 들은 이 클래스 안에서 실행된다. 
 */
public class FileDropDataManager {
	
	public static final String TAG = FileDropDataManager.class.getSimpleName();
	
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static FileDropDataManager singleInstance;
	/**
	 * Started tasks that have not yet been cancelled or removed. Every method that reads or
	 * changes it is synchronized on the manager, except execute, which only adds to it.
	 */
	private List<FileDropTask> tasks = new Vector<FileDropTask>(); 
	
	/**
	 * Creates the instance on first use. The null check is repeated inside the lock so that a
	 * thread that waited there returns the instance another thread has just made. The lock object
	 * is the TAG string.
	 */
	public static FileDropDataManager getInstance(){
		if(singleInstance ==null){
			synchronized (TAG) {
				if(singleInstance == null){
					singleInstance = new FileDropDataManager();
				}
			}
		}
		return singleInstance;
	}
	
	/**
	 * Private, so instances come only through getInstance.
	 */
	private FileDropDataManager(){}
	
	/*=======================
	 * 아래부터는 public 함수들
	 * ====================*/
    
    public synchronized void cancelRequest(int key){
    	int size = tasks.size();
    	// Walks from the end so removing index i does not shift entries still to be visited. Each
    	// task with a matching key is cancelled with interruption allowed and then dropped. An
    	// unknown key does nothing.
    	for(int i=size-1; i>=0; i--){
    		FileDropTask task = tasks.get(i);
    		if(task.key == key){
    			task.cancel(true);
    			tasks.remove(i);
    		}
    	}
    }
    
    /**
     * Cancels and drops every task, again walking backwards; the clear afterwards leaves the
     * registry empty.
     */
    public synchronized void cancelAllRequest(){
    	int size = tasks.size();
    	for(int i=size-1; i>=0; i--){
    		FileDropTask task = tasks.get(i);
    		task.cancel(true);
    		tasks.remove(i);
    	}
    	tasks.clear();
    }
    
    /**
     * The check and the removal happen under one lock, so if two callers pass the same task only
     * one of them gets true.
     */
    public synchronized boolean removeTaskIfIsValidTask(FileDropTask task){
    	boolean value = tasks.contains(task);
    	if(value){
    		tasks.remove(task);
    	}
    	return value;
    }
    
    public synchronized boolean isValidTask(FileDropTask task){
    	return tasks.contains(task);
    }
	
	/**
	 * Before Honeycomb, execute already runs tasks in parallel. From Honeycomb on, plain execute
	 * runs them one at a time, so the thread pool is named explicitly to let listings and
	 * transfers run side by side.
	 */
	private void execute(FileDropTask task){
		if(FileDropUtil.getOsVersion() < Build.VERSION_CODES.HONEYCOMB){
			 task.execute();
	    } else {
	    	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    }
		// The task is registered only after it has been started.
		tasks.add(task);
	}
	
	/* ==== 아래부터는 Task 요청 함수들 ==== */
	
	/* ==== 페이지 로딩 ===== */
	
	public void requestLocalFileList(String path, Handler handler, int key){
		// Both overloads take the folder either as a path string or as an existing model, and
		// start the same task type.
		FileDropLoadLocalDirectoryTask task = new FileDropLoadLocalDirectoryTask(handler, key);
	    task.init(path);
	    execute(task);
	}
	
	public void requestLocalFileList(FileDropLocalFileModel fileModel, Handler handler, int key){
		FileDropLoadLocalDirectoryTask task = new FileDropLoadLocalDirectoryTask(handler, key);
	    task.init(fileModel);
	    execute(task);
	}
	
	public void requestRemoteFileList(FileDropRemoteFileModel fileModel, Handler handler, int key){
	    FileDropLoadRemoteDirectoryTask task = new FileDropLoadRemoteDirectoryTask(handler, key);
	    task.init(fileModel);
	    execute(task);
	}
	
	public void requestRemoteFileList(String path, Handler handler, int key){
	    FileDropLoadRemoteDirectoryTask task = new FileDropLoadRemoteDirectoryTask(handler, key);
	    task.init(path);
	    execute(task);
	}
	
	public void requestDownloadFile(FileDropDownloadModel downloadModel, Handler handler, int key){
		FileDropDownloadTask task = new FileDropDownloadTask(handler, key);
	    task.init(downloadModel);
	    execute(task);
	}
	
	public void requestUploadFile(FileDropUploadModel uploadModel, Handler handler, int key){
		FileDropUploadTask task = new FileDropUploadTask(handler, key);
	    task.init(uploadModel);
	    execute(task);
	}
	
	public void requestDeleteFile(FileDropFileModel deleteFileModel, Handler handler, int key){
		FileDropTask task = null;
		// The model's locality picks the task: a device file gets the local delete task and
		// anything else the remote one. Both tasks receive the same model through init.
		if(deleteFileModel.isLocal()){
			FileDropDeleteLocalFileTask deleteLocalFileTask = new FileDropDeleteLocalFileTask(handler, key);
			deleteLocalFileTask.init(deleteFileModel);
			task = deleteLocalFileTask;
		} else {
			FileDropDeleteRemoteFileTask deleteRemoteFileTask = new FileDropDeleteRemoteFileTask(handler, key);
			deleteRemoteFileTask.init(deleteFileModel);
			task = deleteRemoteFileTask;
		}
	    execute(task);
	}
	
	public void requestCreateShareLink(String path, Handler handler, int key){
		FileDropCreateShareLinkTask task = new FileDropCreateShareLinkTask(handler, key);
	    task.init(path);
	    execute(task);
	}
	
	public void requestLoadAccount(Handler handler, int key){
		// Needs no input beyond the handler and key, so init is not called.
		FileDropLoadAccountTask task = new FileDropLoadAccountTask(handler, key);	
		execute(task);
	}
}
