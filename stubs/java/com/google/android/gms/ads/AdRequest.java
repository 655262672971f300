// Stand-in for com.google.android.gms.ads.AdRequest (not served; there is no ad server here).
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
