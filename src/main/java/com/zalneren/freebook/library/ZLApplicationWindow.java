/*
 * The callbacks BookReader drives while reading. BookReader casts the window to an Activity to
 * find the retry button, so an implementation must be an Activity.
 */
package com.zalneren.freebook.library;

import com.zalneren.freebook.animation.ZLAndroidWidget;

import java.util.List;
import java.util.Map;

/**
 * The reader's screen as the engine sees it.
 */
public interface ZLApplicationWindow {
    ZLAndroidWidget getWidget();

    void showProgressbar();

    void dismissProgressbar();

    /**
     * The book's chapters, each with "id" and "content" (its title).
     */
    List<Map<String, String>> getItems();

    /**
     * Names the book's cache folder and forms part of its mark keys in ZLlibrary.
     */
    String getBookId();

    void showMenu(boolean isshow);

    boolean getMenuisShow();

    void showdownTitle(boolean flag, String progress);

    boolean getDownloadTitleShow();

    boolean getSetMenuIsShow();

    /**
     * Shows the retry view instead of the page when flag is true.
     */
    void restart(boolean flag);

    void showInterstitialAdView();

    void dismissAdView();
}
