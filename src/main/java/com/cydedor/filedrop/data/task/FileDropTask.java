/*
 * Base class for the background jobs: subclasses implement run, which doInBackground calls unless
 * the task is already cancelled. Progress values and the final result both go to the result
 * handler as messages whose what is the task's key. They are sent only while FileDropDataManager
 * still counts the task as valid, and on completion the task is also removed from it.
 */
package com.cydedor.filedrop.data.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cydedor.filedrop.data.FileDropDataManager;

public abstract class FileDropTask extends AsyncTask<Object, Object, Object>{
	
	protected Handler resultHandler;
	public int key;
	
	public FileDropTask( Handler resultHandler, int key)
	{
		this.resultHandler = resultHandler;
		this.key = key;
	}
	
	protected abstract Object run();
	
	@Override
	protected Object doInBackground(Object... params) {
		if( isCancelled() == true )
		{
			return null;
		}
		
		return run();
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		
		// Progress from a task no longer registered is dropped without a message.
		if( FileDropDataManager.getInstance().isValidTask( this ) )
		{
			Object data = null;
			// With no published value, the message carries null.
			if(values != null && values.length > 0)
			{
				data = values[0];
			}
			
			Message message = resultHandler.obtainMessage(key, data);
			resultHandler.sendMessage(message);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		if( FileDropDataManager.getInstance().removeTaskIfIsValidTask( this ) )
		{
			Message message = resultHandler.obtainMessage(key, result);
			resultHandler.sendMessage(message);
		}
	}
	
	/**
	 * Unchecked, so it can be thrown from progress listener callbacks, whose signatures declare no
	 * checked exceptions.
	 */
	protected class TaskStopException extends RuntimeException
	{
		private static final long serialVersionUID = 1L;

		public TaskStopException()
		{
		}
	}
}
