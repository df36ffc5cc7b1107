package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the full-screen ad: it never has an ad, so isLoaded() is false and show() does nothing.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void setAdListener(AdListener adListener) {
    }
}
