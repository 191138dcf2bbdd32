package com.velmeren.animojis.phonex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.velmeren.animojis.phonex.configuration.Blog;
import com.velmeren.animojis.phonex.configuration.Interstitial;
import com.velmeren.animojis.phonex.listeners.AdListener;
import com.velmeren.animojis.phonex.utils.AppUtils;
import com.google.gson.Gson;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.IOException;
import java.util.Scanner;

/**
 * Base of both screens: theme, content and ads. The content is the Blog JSON stored under the
 * preference "app_preferences"; the copy shipped in assets/content.json is stored there when it
 * is empty.
 */
public class BaseAdActivity extends AppCompatActivity implements AdListener {
    private final static String adNetwork = "startapp";

    protected Blog blog;
    /** The subclass sets it to the view that showBanner fills. */
    protected RelativeLayout adContainer;

    private StartAppAd interstitialAd;
    private Interstitial loadedInterstitial;

    /**
     * Stands in for super.onCreate: theme flag 1 is the start screen's theme, 2 the main screen's.
     * The subclass sets the layout itself.
     */
    protected void setupAds(Bundle savedInstanceState, int layout, int themeFlag) {
        setTheme(themeFlag == 1 ? R.style.DetectingTheme : R.style.MainTheme);
        super.onCreate(savedInstanceState);

        if (AppUtils.getPreference(this, "app_preferences").isEmpty()) {
            try {
                Scanner scanner = new Scanner(getAssets().open("content.json"), "UTF-8");
                AppUtils.savePreference(this, "app_preferences", scanner.useDelimiter("\\A").next());
                scanner.close();
            } catch (IOException ex) {
                Log.e("BaseAdActivity", String.valueOf(ex.getMessage()));
            }
        }
        blog = new Gson().fromJson(AppUtils.getPreference(this, "app_preferences"), Blog.class);
        loadInterstitial(blog.getInterstitial());
    }

    public void loadInterstitial(final Interstitial interstitial) {
        if (interstitial == null || !adNetwork.equals(interstitial.getType())) return;

        final StartAppAd ad = new StartAppAd(this);
        ad.loadAd(new StartAppAd.AdEventListener() {
            @Override
            public void onReceiveAd() {
                interstitialAd = ad;
                loadedInterstitial = interstitial;
            }
        });
    }

    public boolean hasLoadedInterstitial() {
        return loadedInterstitial != null;
    }

    /** Shows the loaded interstitial; onInterstitialClosed runs with it once the user closes it. */
    public Interstitial getLoadedInterstitial() {
        final Interstitial interstitial = loadedInterstitial;
        loadedInterstitial = null;
        interstitialAd.showAd(new StartAppAd.AdDisplayListener() {
            @Override
            public void adHidden() {
                onInterstitialClosed(interstitial);
            }
        });
        return interstitial;
    }

    /** The subclass carries on here with what the interstitial held back. */
    @Override
    public void onInterstitialClosed(Interstitial interstitial) {
    }

    /** StartApp banners need no id of their own: the app is known by R.string.startapp. */
    public void showBanner(String bannerType, String bannerId) {
        if (adNetwork.equals(bannerType)) {
            adContainer.addView(new Banner(this));
        }
    }
}
