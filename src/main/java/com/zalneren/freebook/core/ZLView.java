/*
 * Contract between the page widget and whatever supplies pages. The widget asks canScroll before
 * drawing or sliding to a neighbouring page, calls paint for each page it shows, and reports
 * through onScrollingFinished which page a finished slide brought in. The finger handlers do
 * nothing by default, so a subclass overrides only the gestures it uses.
 */
package com.zalneren.freebook.core;

import com.zalneren.freebook.animation.ZLAndroidPaintContext;

/**
 * A view of the book that the widget paints page by page. The finger handlers return false when
 * they leave the event to the widget.
 */
public abstract class ZLView {

    public enum PageIndex {
        previous, current, next
    }

    public enum Direction {
        leftToRight, rightToLeft
    }

    public abstract void paint(ZLAndroidPaintContext context, PageIndex pageIndex);

    public abstract boolean canScroll(PageIndex pageIndex);

    public abstract void onScrollingFinished(PageIndex pageIndex);

    /**
     * Called when a page turn goes past the first or last page of the chapter.
     */
    public abstract void loadchapter(PageIndex pageIndex);

    public boolean onFingerPress(float x) {
        return false;
    }

    public boolean onFingerMove(float x) {
        return false;
    }

    public boolean onFingerRelease(float x) {
        return false;
    }

    public boolean onFingerSingleTap(float x) {
        return false;
    }
}
