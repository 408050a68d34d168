package com.sixth.adwoad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

/**
 * Plain stand-in for the interstitial network's ad (ad services are not rebuilt): prepareAd
 * fetches nothing; displayAd shows a plain dialog with the word "广告", and dismiss closes it.
 */
public class InterstitialAd {
    private final Activity activity;
    private final String pid;
    private final InterstitialAdListener listener;
    private AlertDialog dialog;

    public InterstitialAd(Activity activity, String pid, boolean testMode, InterstitialAdListener listener) {
        this.activity = activity;
        this.pid = pid;
        this.listener = listener;
    }

    public void setDesireAdForm(byte form) {
    }

    public void setDesireAdType(byte type) {
    }

    public void prepareAd() {
        Log.i("AdView", "prepared " + pid + " for " + activity.getClass().getSimpleName());
    }

    public void displayAd() {
        dialog = new AlertDialog.Builder(activity).setMessage("广告").show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            listener.onAdDismiss();
        }
    }
}
