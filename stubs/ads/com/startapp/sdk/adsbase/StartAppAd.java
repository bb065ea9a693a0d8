// Stand-in for the Start.io (StartApp) SDK, which no registry serves: it lets the app run, shows no ad.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {
    public static void showAd(Context context) {
    }
}
