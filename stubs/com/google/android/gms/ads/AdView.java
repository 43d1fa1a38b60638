// Stand-in for AdMob's AdView: a blank banner whose ads load at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	private String adUnitId;
	private AdSize adSize;
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Never fails and needs no network here; AdMob's AdView can call onAdFailedToLoad instead.
	 */
	public void loadAd(AdRequest request) {
		final AdListener l = listener;
		if (l != null)
			new Handler(Looper.getMainLooper()).post(l::onAdLoaded);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
