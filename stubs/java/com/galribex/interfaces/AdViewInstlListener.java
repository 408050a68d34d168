package com.galribex.interfaces;

/**
 * Plain stand-in for the ad SDK's interstitial listener (the ad service is not rebuilt).
 */
public interface AdViewInstlListener {
    void onAdClick(String adKey);

    void onAdDisplay(String adKey);

    void onAdDismiss(String adKey);

    void onAdFailed(String adKey);

    void onAdReady(String adKey);

    void onAdRecieved(String adKey);
}
