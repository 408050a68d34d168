package com.sixth.adwoad;

/**
 * Plain stand-in for the interstitial network's listener (ad services are not rebuilt).
 */
public interface InterstitialAdListener {
    void onReceiveAd();

    void onFailedToReceiveAd(ErrorCode errorCode);

    void onLoadAdComplete();

    void onAdDismiss();
}
