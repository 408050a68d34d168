package com.galribex.manager;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galribex.interfaces.AdViewBannerListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for the ad SDK's banner manager (ad services are not rebuilt): each key's banner
 * is a plain view with the word "广告", received at once.
 */
public class AdViewBannerManager {
    private static AdViewBannerManager instance;
    private final Map<String, View> banners = new HashMap<String, View>();

    public static synchronized AdViewBannerManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdViewBannerManager();
        }
        return instance;
    }

    public View getAdViewLayout(Context context, String key) {
        View banner = banners.get(key);
        if (banner == null || banner.getContext() != context) {
            TextView text = new TextView(context);
            text.setText("广告");
            banner = text;
            banners.put(key, banner);
        }
        return banner;
    }

    public void requestAd(Context context, String key, AdViewBannerListener listener) {
        listener.onAdRecieved(key);
        listener.onAdDisplay(key);
    }

    public void destroy() {
        banners.clear();
    }
}
