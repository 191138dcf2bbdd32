package com.startapp.android.publish.adsCommon;

import android.content.Context;

/** Stand-in for the StartApp ad SDK, which can't be had here: there is nothing to initialise. */
public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
