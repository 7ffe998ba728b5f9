/*
 * STAND-IN (stubs/, see README): an ad request for the ad stand-in; it asks for nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
