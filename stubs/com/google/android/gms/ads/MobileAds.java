// Stand-in for AdMob's MobileAds: initialisation, remembered for the process.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
	private static InitializationStatus status;

	/**
	 * The context is ignored and no setup happens; the listener is just posted to the main looper.
	 */
	public static void initialize(Context context, final OnInitializationCompleteListener listener) {
		final InitializationStatus s = status = new InitializationStatus();
		new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(s));
	}

	/** Null until initialize() has been called. */
	public static InitializationStatus getInitializationStatus() {
		return status;
	}
}
