package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the StartApp ad SDK's interstitial, which can't be had here. A load succeeds on the
 * main thread as a filled ad would; showing one shows nothing and reports it closed.
 */
public class StartAppAd {
    public interface AdEventListener {
        void onReceiveAd();
    }

    public interface AdDisplayListener {
        void adHidden();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    /** The real SDK may show an ad on leaving; the stand-in has none. */
    public static void onBackPressed(Activity activity) {
    }

    public void loadAd(final AdEventListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReceiveAd();
            }
        });
    }

    public void showAd(final AdDisplayListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.adHidden();
            }
        });
    }
}
