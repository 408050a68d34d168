package com.galribex.util;

import android.util.Log;

/**
 * Plain stand-in for the ad SDK's log helper.
 */
public class AdViewUtil {
    public static void logDebug(String message) {
        Log.d("AdView", message);
    }
}
