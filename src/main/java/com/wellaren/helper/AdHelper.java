/*
 * Replaces the container's current children with a new AdView built for the given activity, then
 * asks it to load.
 */
package com.wellaren.helper;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

/**
 * Puts a banner ad into a container.
 */
public final class AdHelper {
	private final Activity activity;

	public AdHelper(Activity activity) {
		this.activity = activity;
	}

	public void loadAd(ViewGroup container) {
		AdView adView = new AdView(activity);
		container.removeAllViews();
		container.addView(adView);
		adView.loadAd();
	}
}
