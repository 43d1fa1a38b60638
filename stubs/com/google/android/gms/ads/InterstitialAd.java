// Stand-in for AdMob's InterstitialAd: loads at once; show() opens and closes it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		final AdListener l = listener;
		if (l != null)
			new Handler(Looper.getMainLooper()).post(l::onAdLoaded);
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * AdMob's interstitial stays on screen until the user dismisses it; here nothing is displayed.
	 */
	public void show() {
		if (!loaded)
			return;
		loaded = false;
		final AdListener l = listener;
		if (l != null)
			new Handler(Looper.getMainLooper()).post(() -> {
				l.onAdOpened();
				l.onAdClosed();
			});
	}
}
