package com.kuaiyou.util;

import android.util.Log;

/**
 * Plain stand-in for the ad SDK's info log.
 */
public class a {
    public static void logInfo(String message) {
        Log.i("AdView", message);
    }
}
