/*
 * Test helper that plays the SDK's part: load has AdwoAdapter add itself to layout, and start
 * instantiates whatever layout holds under the ration's aB value and initializes it for the
 * activity.
 */
package com.galribex.screen.interstitial.adapters;

import android.app.Activity;

import com.galribex.a;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.manager.AdViewManager;
import com.galribex.util.obj.b;

/**
 * Example: the ad SDK's part around AdwoAdapter. It loads the adapter into the layout, then
 * starts the adapter registered for "3_instl" for an activity.
 */
public class AdwoExample {
    public final a layout = new a();

    public void load() {
        AdwoAdapter.load(layout);
    }

    public AdViewAdapter start(Activity activity) throws Exception {
        b ration = new b();
        // key is the value the preparation log names, and aB is the lookup value for layout and
        // the manager.
        ration.key = "adwo-pid";
        ration.aB = "3_instl";
        // newInstance needs a public no-argument constructor on the stored class; otherwise
        // reflection throws, and start passes the exception on.
        AdViewAdapter adapter = (AdViewAdapter) layout.get(ration.aB).newInstance();
        adapter.initAdapter(activity, new AdViewManager(activity, ration.aB), ration);
        return adapter;
    }
}
