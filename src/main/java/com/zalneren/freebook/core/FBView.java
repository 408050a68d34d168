/*
 * Turns finger events into page turns for the reader: each event goes to ZLTextView first, and
 * only if that returns false is it passed to the BookReader widget as a manual drag or an animated
 * scroll. A single tap picks its action by which third of the screen width it lands in. Every
 * handler returns true.
 */
package com.zalneren.freebook.core;

import com.zalneren.freebook.library.ZLApplicationWindow;
import com.zalneren.freebook.library.ZLlibrary;
import com.zalneren.freebook.reading.BookReader;

public class FBView extends ZLTextView {

    private static final String TAG = "FBView";

    private BookReader bookReader;

    /**
     * Starts true; ZLTextView.setItems clears it while a chapter loads, and paint, canScroll and
     * single taps all check it.
     */
    private boolean load_finish = true;

    public FBView(BookReader bookReader) {
        super(bookReader);
        this.bookReader = bookReader;
    }

    @Override
    public boolean onFingerPress(float myPressedX) {
        if (!super.onFingerPress(myPressedX)) {
            startManualScrolling(myPressedX);
        }

        return true;
    }

    public void startManualScrolling(float x) {
        bookReader.getWidget().startManualScrolling(x, Direction.rightToLeft);
    }

    @Override
    public boolean onFingerMove(float x) {

        if (!super.onFingerMove(x)) {
            bookReader.getWidget().scrollManuallyTo(x);
        }

        return true;
    }

    @Override
    public boolean onFingerRelease(float x) {
        if (!super.onFingerRelease(x)) {
            bookReader.getWidget().startAnimatedScrolling(x, 1);
        }

        return true;

    }

    public void setLoad_finish(boolean load_finish) {
        this.load_finish = load_finish;
    }

    public boolean getLoad_finish() {
        return load_finish;
    }

    @Override
    public boolean onFingerSingleTap(float myPressedX) {
        // With a width of 900, taps above 600 turn to the next page, below 300 to the previous
        // one, and strictly between them toggle the menu; taps at exactly 300 or 600 do nothing.
        if (!super.onFingerSingleTap(myPressedX) && load_finish) {
            if (myPressedX > (ZLlibrary.getInstance().getWidth() / 3) * 2) {
                bookReader.getWidget().startAnimatedScrolling(PageIndex.next, myPressedX, Direction.rightToLeft, 1);
            }
            if (myPressedX < ZLlibrary.getInstance().getWidth() / 3) {
                bookReader.getWidget().startAnimatedScrolling(PageIndex.previous, myPressedX, Direction.rightToLeft, 1);

            }
            if (myPressedX > ZLlibrary.getInstance().getWidth() / 3 && myPressedX < (ZLlibrary.getInstance().getWidth() / 3) * 2) {
                ZLApplicationWindow zlApplicationWindow = bookReader.getMyWindow();
                zlApplicationWindow.showMenu(!zlApplicationWindow.getMenuisShow());
            }
        }

        return true;

    }


}
