package com.galribex;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for the ad SDK's layout, with which adapters register by network and ad kind
 * (ad services are not rebuilt).
 */
public class a {
    private final Map<String, Class<?>> adapters = new HashMap<String, Class<?>>();

    public void a(String key, Class<?> adapter) {
        adapters.put(key, adapter);
    }

    /** The adapter registered under key, or null. */
    public Class<?> get(String key) {
        return adapters.get(key);
    }
}
