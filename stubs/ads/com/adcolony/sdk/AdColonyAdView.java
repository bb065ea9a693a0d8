// Stand-in for the AdColony SDK, which no registry serves: it lets the app run, shows no ad.
// A banner View that shows nothing.
package com.adcolony.sdk;

import android.content.Context;
import android.view.View;

public class AdColonyAdView extends View {
    AdColonyAdView(Context context) {
        super(context);
    }
}
