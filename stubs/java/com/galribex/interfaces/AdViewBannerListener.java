package com.galribex.interfaces;

/**
 * Plain stand-in for the ad SDK's banner listener (the ad service is not rebuilt).
 */
public interface AdViewBannerListener {
    void onAdClick(String adKey);

    void onAdDisplay(String adKey);

    void onAdClose(String adKey);

    void onAdFailed(String adKey);

    void onAdReady(String adKey);

    void onAdRecieved(String adKey);
}
