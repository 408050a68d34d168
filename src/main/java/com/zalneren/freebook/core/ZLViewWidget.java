/*
 * Widget operations the views call: reset, repaint, manual drag to an x position, and animated
 * page scrolling at a speed.
 */
package com.zalneren.freebook.core;

public interface ZLViewWidget {
    public void reset();
    public void repaint();
    public void startManualScrolling(float x, ZLView.Direction direction);
    public void scrollManuallyTo(float x);
    public void startAnimatedScrolling(float x, float speed);
    public void startAnimatedScrolling(ZLView.PageIndex pageIndex, float x, ZLView.Direction direction, float speed);

}
