// Stand-in for Google Mobile Ads (not served by any registry here): told when a full-screen ad
// shows and is dismissed.
package com.google.android.gms.ads;

public class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
