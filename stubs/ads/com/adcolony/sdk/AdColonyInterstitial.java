// Stand-in for the AdColony SDK, which no registry serves: it lets the app run, shows no ad.
// A blank interstitial: show() opens it, then closes it.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final AdColonyInterstitialListener listener;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean show() {
        listener.onOpened(this);
        listener.onClosed(this);
        return true;
    }
}
