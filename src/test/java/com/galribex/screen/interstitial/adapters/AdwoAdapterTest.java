/*
 * Robolectric test of the adapter's life cycle. It must be registered under "3_instl" and log its
 * preparation once for the pid. showInstl must do nothing before onReceiveAd, and two calls after
 * it must open one dialog and log one display. clean must dismiss that dialog and log
 * onAdDismiss() once. Log output is checked through ShadowLog.
 */
package com.galribex.screen.interstitial.adapters;

import android.app.Activity;
import android.app.Dialog;

import com.galribex.adapters.AdViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdwoAdapterTest {
    /**
     * Counts log entries whose text equals the message exactly, so an event logged twice makes the
     * count 2.
     */
    private static long logged(String message) {
        return ShadowLog.getLogs().stream().filter(l -> l.msg.equals(message)).count();
    }

    @Test
    public void registersPreparesShowsOnceAndCleans() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdwoExample example = new AdwoExample();
        example.load();
        assertEquals(AdwoAdapter.class, example.layout.get("3_instl"));

        AdViewAdapter adapter = example.start(activity);
        assertEquals(1, logged("prepared adwo-pid for Activity"));
        adapter.showInstl(activity);
        // Before onReceiveAd no dialog has been shown, so the latest dialog is still null.
        assertNull(ShadowDialog.getLatestDialog());

        ((AdwoAdapter) adapter).onReceiveAd();
        // Two calls check that a second showInstl neither opens another dialog nor logs another
        // display.
        adapter.showInstl(activity);
        adapter.showInstl(activity);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(1, logged("displayed 3_instl"));

        adapter.clean();
        // clean must hide the dialog that was showing, not only drop it.
        assertFalse(ad.isShowing());
        assertEquals(1, logged("onAdDismiss()"));
    }
}
