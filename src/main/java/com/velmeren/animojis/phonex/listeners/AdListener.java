package com.velmeren.animojis.phonex.listeners;

import com.velmeren.animojis.phonex.configuration.Interstitial;

public interface AdListener {
    /** Runs once a shown interstitial has been closed by the user. */
    void onInterstitialClosed(Interstitial interstitial);
}
