package com.brarelia.wifirecovertool;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.brarelia.wifirecovertool.anu.classes.ClassAnuncios;

/**
 * Splash screen: shows the scan animation and a banner, then after 1200 ms opens MainActivity
 * without a transition and finishes itself.
 */
public class Loading extends ClassAnuncios implements View.OnClickListener {	
	public static boolean splashPending = true;
	
	private AnimationDrawable loadingAnimation;
	
	// Imagen del Loading
	ImageView loadingImage;
	// Banner
	LinearLayout bannerContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifiloading_layout);
		
		loadingImage = (ImageView)findViewById(R.id.loading1);
		loadingImage.setImageResource(R.drawable.anim_escaneo);
	
		bannerContainer = (LinearLayout)findViewById(R.id.hueco_banner);
		loadBanner(bannerContainer);
		
		loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
		loadingAnimation.start();
		
		// Makes the next Loading2 show an interstitial.
		Principal_Activity.showAds = true;
		
		new Handler().postDelayed(new Runnable(){ 
		public void run() { 
			// Back already left the splash screen for Principal_Activity.
			if (isFinishing()) return;
			           Intent myIntent = new Intent(Loading.this, MainActivity.class); 
			           Loading.this.startActivity(myIntent); 
			           overridePendingTransition(0, 0);
			           // Finishing removes the splash screen from the back stack.
			           Loading.this.finish(); 
			        }}, 1200);
		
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
	
	public void onClick(View v) {		
	}

	@Override
	public void onBackPressed() {		
		// Going back turns showAds off, so the next Loading2 skips the interstitial and turns it
		// back on.
		Principal_Activity.showAds = false;
		startActivity(new Intent(this, Principal_Activity.class));
		finish();
	}	
}
