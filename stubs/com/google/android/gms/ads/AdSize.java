/*
 * STAND-IN (stubs/, see README): banner size for the ad stand-in; no ad service is rebuilt.
 */
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize(50);

	final int heightInDp;

	private AdSize(int heightInDp) {
		this.heightInDp = heightInDp;
	}
}
