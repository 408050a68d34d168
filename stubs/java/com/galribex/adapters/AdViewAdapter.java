package com.galribex.adapters;

import android.content.Context;

import com.galribex.manager.AdViewManager;
import com.galribex.util.AdViewUtil;
import com.galribex.util.obj.b;

/**
 * Plain stand-in for the ad SDK's adapter base (ad services are not rebuilt): keeps the ration
 * and logs what the SDK would report.
 */
public abstract class AdViewAdapter {
    protected b ration;

    public void initAdapter(Context context, AdViewManager manager, b ration) {
        this.ration = ration;
    }

    public abstract void clean();

    public abstract void handle();

    public abstract void OnShow();

    public void showInstl(Context context) {
    }

    public void onAdDisplyed(Context context, String key, b ration) {
        AdViewUtil.logDebug("displayed " + key);
    }
}
