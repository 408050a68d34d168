package com.galribex.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galribex.interfaces.AdViewInstlListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for the ad SDK's interstitial manager (ad services are not rebuilt): showAd
 * shows a plain dialog with the word "广告" and tells the listener.
 */
public class AdViewInstlManager {
    private static AdViewInstlManager instance;
    private final Map<String, AdViewInstlListener> listeners = new HashMap<String, AdViewInstlListener>();

    public static synchronized AdViewInstlManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdViewInstlManager();
        }
        return instance;
    }

    public void requestAd(Context context, String key, AdViewInstlListener listener) {
        listeners.put(key, listener);
        listener.onAdRecieved(key);
    }

    public void showAd(Activity activity, final String key) {
        final AdViewInstlListener listener = listeners.get(key);
        new AlertDialog.Builder(activity).setMessage("广告")
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onAdDismiss(key);
                        }
                    }
                }).show();
        if (listener != null) {
            listener.onAdDisplay(key);
        }
    }
}
