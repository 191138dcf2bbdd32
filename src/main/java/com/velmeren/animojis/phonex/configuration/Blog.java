package com.velmeren.animojis.phonex.configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's content, filled by Gson from the JSON stored under the preference "app_preferences".
 * Content without animojis gives an empty list.
 */
public class Blog {
    private String webUrl;
    private String bannerType;
    private String bannerId;
    private Interstitial interstitial;
    private List<AnimojiEntity> animojis = new ArrayList<AnimojiEntity>();

    public String getWebUrl() {
        return webUrl;
    }

    public String getBannerType() {
        return bannerType;
    }

    public String getBannerId() {
        return bannerId;
    }

    public Interstitial getInterstitial() {
        return interstitial;
    }

    public List<AnimojiEntity> getAnimojis() {
        return animojis;
    }
}
