// Stand-in for the Facebook Audience Network SDK, which no registry serves: it lets the app run, shows no ad.
package com.facebook.ads;

public class AdError {
}
