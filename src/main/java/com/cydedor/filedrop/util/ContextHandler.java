/*
 * Handler that forwards each message to a delegate held only through a weak reference, so pending
 * messages do not keep the delegate reachable. Once the delegate has been collected, messages are
 * dropped silently.
 */
package com.cydedor.filedrop.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class ContextHandler extends Handler {

	public interface ContextHandlerDelegate {
		public void handleMessage(ContextHandler ctxHandler, Message msg);
	}

	private final WeakReference<ContextHandlerDelegate> delegate;

	public ContextHandler(ContextHandlerDelegate delegate) {
		this.delegate = new WeakReference<ContextHandlerDelegate>(delegate);
	}

	@Override
	public void handleMessage(Message msg) {
		ContextHandlerDelegate delegate = this.delegate.get();
		if (delegate != null) {
			delegate.handleMessage(this, msg);
		}
	}

}
