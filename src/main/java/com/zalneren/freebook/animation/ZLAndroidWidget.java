/*
 * Shows the book's pages and turns them with a horizontal slide. shift is the only drawing state:
 * onDraw paints the current page moved by shift and, when shift is nonzero and the view allows it,
 * the neighbouring page one width away on the side it enters from. The view drives a turn through
 * the ZLViewWidget calls: startManualScrolling fixes the start x, scrollManuallyTo follows the
 * finger, and startAnimatedScrolling slides shift to 0 or a full width, after which the view is
 * told which page became current. reset stops an animation without that notice.
 */
package com.zalneren.freebook.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zalneren.freebook.core.ZLView;
import com.zalneren.freebook.core.ZLViewWidget;

/**
 * The reader's page: paints the view's current page, and during a turn the page beside it,
 * shifted by the finger or by the turning animation. Touches go to the view's finger handlers.
 */
public class ZLAndroidWidget extends View implements ZLViewWidget {
    private ZLView view;
    /** While the menu or the loading bar shows, swipes turn no page; taps still reach the view. */
    private boolean show;
    /**
     * Pixels a finger must travel before a touch counts as a swipe rather than a tap; it is also
     * the shortest drag that turns a page.
     */
    private final int touchSlop;
    /**
     * downX is where the touch began, for telling taps from swipes; startX is where manual
     * scrolling began, the origin of shift; shift is the current page's horizontal offset, within
     * one width either way.
     */
    private float downX, startX, shift;
    /**
     * Set once the finger passes touchSlop and kept until the next press, so returning to the
     * start point still ends as a swipe.
     */
    private boolean moved;
    /**
     * Non-null only while a slide animation runs.
     */
    private ValueAnimator animator;

    public ZLAndroidWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setView(ZLView view) {
        this.view = view;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (view == null) {
            return;
        }
        ZLAndroidPaintContext context = new ZLAndroidPaintContext(canvas, getWidth(), getHeight());
        drawPage(canvas, context, ZLView.PageIndex.current, shift);
        // A negative shift moves the page left, so the next page enters from the right at shift +
        // width: with width 720 and shift -200 it is drawn at 520.
        if (shift < 0 && view.canScroll(ZLView.PageIndex.next)) {
            drawPage(canvas, context, ZLView.PageIndex.next, shift + getWidth());
        } else if (shift > 0 && view.canScroll(ZLView.PageIndex.previous)) {
            drawPage(canvas, context, ZLView.PageIndex.previous, shift - getWidth());
        }
    }

    private void drawPage(Canvas canvas, ZLAndroidPaintContext context, ZLView.PageIndex pageIndex, float dx) {
        canvas.save();
        // The clip is given in translated coordinates, so each page paints only within its own
        // screen-sized rectangle and cannot spill onto its neighbour.
        canvas.translate(dx, 0);
        canvas.clipRect(0, 0, getWidth(), getHeight());
        view.paint(context, pageIndex);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (view == null) {
            // Touches are consumed even without a view, so they are not passed to views
            // underneath.
            return true;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                moved = false;
                // The press position is recorded either way, so tap detection still works while
                // the menu shows.
                if (!show) {
                    view.onFingerPress(x);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once moved, the gesture stays moved until the next press.
                moved = moved || Math.abs(x - downX) > touchSlop;
                if (moved && !show) {
                    view.onFingerMove(x);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A gesture that never passed touchSlop is a tap and reaches the view whether or
                // not the menu shows.
                if (!moved) {
                    view.onFingerSingleTap(x);
                } else if (!show) {
                    view.onFingerRelease(x);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void reset() {
        if (animator != null) {
            // Listeners are removed first because cancel also fires onAnimationEnd, which would
            // otherwise call onScrollingFinished and turn the page.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        shift = 0;
    }

    @Override
    public void repaint() {
        postInvalidate();
    }

    @Override
    public void startManualScrolling(float x, ZLView.Direction direction) {
        if (animator != null) {
            // end jumps a running slide to its final value and fires its end listener, so a turn
            // in flight completes before the new drag starts from a shift of 0.
            animator.end();
        }
        startX = x;
        shift = 0;
    }

    @Override
    public void scrollManuallyTo(float x) {
        // Clamped to one width either way: with width 720, a start of 100 and the finger at 900
        // the shift is 720, not 800.
        shift = Math.max(-getWidth(), Math.min(getWidth(), x - startX));
        invalidate();
    }

    /**
     * Ends a swipe: past the touch slop it turns the page that way, or, at the chapter's end,
     * loads the chapter beside it.
     */
    @Override
    public void startAnimatedScrolling(float x, float speed) {
        float dx = x - startX;
        // A short drag springs back to 0, and no page is turned or loaded.
        if (Math.abs(dx) <= touchSlop) {
            animateTo(0, null, speed);
            return;
        }
        // Dragging left, dx < 0, asks for the next page; dragging right asks for the previous one.
        ZLView.PageIndex pageIndex = dx < 0 ? ZLView.PageIndex.next : ZLView.PageIndex.previous;
        if (view.canScroll(pageIndex)) {
            animateTo(dx < 0 ? -getWidth() : getWidth(), pageIndex, speed);
        } else {
            animateTo(0, null, speed);
            // At the chapter's edge the page springs back, and loadchapter is asked for the
            // neighbouring chapter only when the view reports the current page as scrollable.
            if (view.canScroll(ZLView.PageIndex.current)) {
                view.loadchapter(pageIndex);
            }
        }
    }

    @Override
    public void startAnimatedScrolling(ZLView.PageIndex pageIndex, float x, ZLView.Direction direction, float speed) {
        // Asking to turn to the current page does nothing.
        if (pageIndex == ZLView.PageIndex.current) {
            return;
        }
        if (view.canScroll(pageIndex)) {
            animateTo(pageIndex == ZLView.PageIndex.next ? -getWidth() : getWidth(), pageIndex, speed);
        } else if (view.canScroll(ZLView.PageIndex.current)) {
            view.loadchapter(pageIndex);
        }
    }

    private void animateTo(float target, final ZLView.PageIndex pageIndex, float speed) {
        animator = ValueAnimator.ofFloat(shift, target);
        // speed divides the 300 ms base, so a speed of 2 gives a 150 ms slide.
        animator.setDuration((long) (300 / speed));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shift = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // shift returns to 0 before the view is told, because onScrollingFinished makes
                // the entered page current and a shift left at a full width would push that page
                // off screen.
                animator = null;
                shift = 0;
                if (pageIndex != null) {
                    view.onScrollingFinished(pageIndex);
                }
                invalidate();
            }
        });
        animator.start();
    }
}
