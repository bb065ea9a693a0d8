// Stand-in for the Facebook Audience Network SDK, which no registry serves: it lets the app run, shows no ad.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
