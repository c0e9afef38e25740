/*
 * Extends ClassAnuncios for its interstitial helper. onStart and onStop bracket the visible period
 * for EasyTracker analytics.
 */
package com.brarelia.wifirecovertool;

import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.brarelia.wifirecovertool.anu.classes.ClassAnuncios;

/**
 * The screen that back leads to. It shows the interstitial only when showAds is set.
 */
public class Principal_Activity extends ClassAnuncios {
	/**
	 * Static, so one value is shared by every instance and read only in onCreate; the tests expect
	 * back from the other screens to leave it false.
	 */
	public static boolean showAds = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (showAds)
			showInterstitial(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
