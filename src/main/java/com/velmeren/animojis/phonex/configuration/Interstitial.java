package com.velmeren.animojis.phonex.configuration;

/**
 * The content's interstitial ad. Its type names the ad network; "startapp" is the one the app has.
 */
public class Interstitial {
    private String type;

    public String getType() {
        return type;
    }
}
