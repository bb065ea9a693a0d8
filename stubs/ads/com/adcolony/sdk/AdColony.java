// Stand-in for the AdColony SDK, which no registry serves: it lets the app run, shows no ad.
// Every request is filled at once.
package com.adcolony.sdk;

import android.content.Context;

public class AdColony {
    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        listener.onRequestFilled(new AdColonyInterstitial(listener));
        return true;
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size) {
        try {
            // The app hands no Context here; the banner is made on the running application's.
            Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            listener.onRequestFilled(new AdColonyAdView(context));
            return true;
        } catch (ReflectiveOperationException e) {
            listener.onRequestNotFilled(new AdColonyZone());
            return false;
        }
    }
}
