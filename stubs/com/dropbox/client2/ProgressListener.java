/*
 * STAND-IN (stubs/, see README): progress callback of the Dropbox v1 SDK replacement.
 */
package com.dropbox.client2;

public abstract class ProgressListener {

	/** The shortest time in ms between two onProgress calls. */
	public abstract long progressInterval();

	public abstract void onProgress(long bytes, long total);
}
