// Stand-in for the AdColony SDK, which no registry serves: it lets the app run, shows no ad.
package com.adcolony.sdk;

public class AdColonyZone {
}
