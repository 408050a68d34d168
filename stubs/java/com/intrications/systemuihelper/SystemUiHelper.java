package com.intrications.systemuihelper;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in (own code) for the SystemUiHelper library, which no registry serves: hides and shows
 * the system bars of an activity through its decor view's system UI flags. The level and flags
 * are kept as given; hide() always asks for the immersive, sticky full screen.
 */
public class SystemUiHelper {
    private final Activity activity;
    private final OnVisibilityChangeListener listener;

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }

    public SystemUiHelper(Activity activity, int level, int flags, OnVisibilityChangeListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void hide() {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        listener.onVisibilityChange(false);
    }

    public void show() {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        listener.onVisibilityChange(true);
    }
}
