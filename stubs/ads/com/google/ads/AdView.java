/*
 * Stand-in for the ad service's banner view. The ad network cannot be had here; this plain view
 * only shows where the banner stands. It fetches nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	/**
	 * The library's view loads ads for adUnitId; this stub ignores it.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setWidth((int) (adSize.width * activity.getResources().getDisplayMetrics().density));
		setHeight((int) (adSize.height * activity.getResources().getDisplayMetrics().density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
	}

	/** Shows the place of the banner; no request leaves the device. */
	public void loadAd(AdRequest request) {
		setText("Ad");
	}
}
