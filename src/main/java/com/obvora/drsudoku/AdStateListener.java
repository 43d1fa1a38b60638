/*
 * Records whether an ad has loaded by setting bHasAd to true in onAdLoaded; nothing here sets it
 * back to false, and the other ad callbacks do nothing.
 */
package com.obvora.drsudoku;

import com.google.android.gms.ads.AdListener;

public class AdStateListener extends AdListener {

    public boolean bHasAd = false;

    @Override
    public void onAdLoaded() {
        bHasAd = true;
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdOpened() {
    }
}
