/*
 * Base activity that gives the app's screens two ad helpers and keeps no state. loadBanner
 * replaces a container's children with one labelled view. showInterstitial opens a dialog over the
 * activity it is given.
 */
package com.brarelia.wifirecovertool.anu.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base of the app's screens. Its ad content is a stand-in for an ad network: the banner is a plain
 * view marked "Ad" and the interstitial a plain dialog marked "Ad" with a button that closes it.
 */
public class ClassAnuncios extends AppCompatActivity {

	/** Puts a banner into the given container. */
	public void loadBanner(LinearLayout container) {
		TextView banner = new TextView(this);
		banner.setText("Ad");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.rgb(255, 224, 130));
		// The minimum height is 50 dp converted to pixels: at density 2.0 this gives 100 px, at
		// density 1.5 it gives 75 px.
		banner.setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
		// Clearing first means repeated calls leave exactly one child; the tests expect the
		// hueco_banner container to have a child count of 1.
		container.removeAllViews();
		container.addView(banner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** Shows an interstitial over the given activity. */
	public void showInterstitial(Activity activity) {
		// With a null listener, the positive button only dismisses the dialog.
		new AlertDialog.Builder(activity).setTitle("Ad").setMessage("Interstitial")
				.setPositiveButton("Close", null).show();
	}
}
