/*
 * STAND-IN (stubs/, see README): the ad banner. It serves no ad; it shows a plain banner-sized
 * placeholder where the activity puts it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
		setText("Ad banner (stand-in)");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0xCF, 0xD8, 0xDC));
		setTextColor(Color.BLACK);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
		setHeight((int) (adSize.heightInDp * getResources().getDisplayMetrics().density));
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
