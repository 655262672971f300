// Stand-in for com.google.android.gms.ads.InterstitialAd (not served): there is no ad server here, so
// no ad ever loads, isLoaded() is false and the callers take their no-ad path.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void setAdListener(AdListener listener) {
    }
}
