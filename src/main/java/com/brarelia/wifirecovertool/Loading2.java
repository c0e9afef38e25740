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
 * Second loading screen: animation plus banner. It closes itself after 5000 ms and returns to the
 * screen beneath.
 */
public class Loading2 extends ClassAnuncios implements View.OnClickListener {	
	public static boolean splashPending = true;
	
	private AnimationDrawable loadingAnimation;
	
	// Imagen del Loading
	ImageView loadingImage;
	// Banner
    LinearLayout bannerContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifiloading2_layout);
		loadingImage = (ImageView)findViewById(R.id.loading1);
		loadingImage.setImageResource(R.drawable.anim_escaneo);
		
		bannerContainer = (LinearLayout)findViewById(R.id.hueco_banner);
		
		loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
		loadingAnimation.start();
		
		loadBanner(bannerContainer);
		
		new Handler().postDelayed(new Runnable(){ 
		public void run() { 
		
		// Finishes only this screen. Nothing new is started.
		Loading2.this.finish(); } }, 5000);
		
		// Alternar: mostrar el anuncio intersticial solo una de cada dos veces
		if (Principal_Activity.showAds){
			showInterstitial(this);
			// Each Loading2 flips the flag, so interstitials show on every other visit. Loading
			// sets it to true again.
			Principal_Activity.showAds = false;
		} else
			Principal_Activity.showAds = true;
		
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
		
		// Same as Loading: the next Loading2 skips the interstitial.
		Principal_Activity.showAds = false;
		startActivity(new Intent(this, Principal_Activity.class));
		finish();
	}
}
