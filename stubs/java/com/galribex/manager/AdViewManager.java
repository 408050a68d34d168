package com.galribex.manager;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for the ad SDK's manager (ad services are not rebuilt): the context that each ad
 * key was started for.
 */
public class AdViewManager {
    private static final Map<String, Context> contexts = new HashMap<String, Context>();

    public AdViewManager(Context context, String key) {
        contexts.put(key, context);
    }

    public static Context getAdRationContext(String key) {
        return contexts.get(key);
    }
}
