/*
 * Keeps one chapter split into pages, each a list of text lines, plus the chapter index order and
 * the page index position within it. setItems and loadchapter ask BookReader for a chapter file,
 * setPages takes the result and repaints, paint draws the requested page with its bookmark flag,
 * canScroll gates page turns and onScrollingFinished moves position after a turn. Painting and
 * scrolling read the load_finish flag kept on BookReader's current view, so nothing is painted or
 * turned while it is false.
 */
package com.zalneren.freebook.core;

import com.zalneren.freebook.R;
import com.zalneren.freebook.animation.ZLAndroidPaintContext;
import com.zalneren.freebook.beans.Mark;
import com.zalneren.freebook.library.ZLlibrary;
import com.zalneren.freebook.reading.BookReader;
import com.zalneren.freebook.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ZLTextView extends ZLView {

    private static final String TAG = "ZLTextView";

    /**
     * Outer list is the pages, inner list the lines of one page; it starts empty so canScroll and
     * paint work before the first setPages.
     */
    private List<List<String>> pages = new ArrayList<List<String>>();

    private int order = 0;
    private int position = 0;


    private BookReader bookReader;

    public ZLTextView(BookReader bookReader) {
        this.bookReader = bookReader;
    }

    public void setItems(int order) {
        this.order = order;
        // Cleared before the request so the old pages stop painting and scrolling while the
        // chapter loads.
        bookReader.getCurrentView().setLoad_finish(false);
        bookReader.doHttpGetFile(this.order, PageIndex.current);
    }

    public void setPages(List<List<String>> pages, int position) {
        this.pages = pages;
        this.position = position;
        bookReader.getWidget().reset();
        bookReader.getWidget().repaint();

    }


    @Override
    public void paint(ZLAndroidPaintContext context, PageIndex pageIndex) {
        if (bookReader.getCurrentView().getLoad_finish()) {
            ZLlibrary library = ZLlibrary.getInstance();

            // The day/night setting is compared to resource strings; night takes its colour
            // resource from ZLlibrary, day uses bg4, and any other value leaves the background
            // alone.
            if (library.getDayorNight().equals(library.getContext().getResources().getString(R.string.night))) {
                context.setbackGround(library.getContext().getResources().getColor(library.getBgColor()));
            }
            if (library.getDayorNight().equals(library.getContext().getResources().getString(R.string.day))) {
                context.setbackGround(library.getContext().getResources().getColor(R.color.bg4));
            }
            if (pages != null && pages.size() > 0) {
                switch (pageIndex) {
                    case current:
                        if (position >= 0 && position < pages.size()) {
                            // Marks are looked up by page index, the chapter's id and the book id;
                            // a non-null mark draws the page as bookmarked.
                            Mark mark = ZLlibrary.getInstance().getMark(position, bookReader.getItems().get(order).get("id"), bookReader.getMyWindow().getBookId());
                            context.drawstring(pages.get(position), bookReader.getCurrentView(), position, pages.size(), bookReader.getItems().get(order).get("content"), (mark != null));
                        }
                        break;
                    case next:
                        if (position + 1 < pages.size()) {
                            Mark mark = ZLlibrary.getInstance().getMark(position + 1, bookReader.getItems().get(order).get("id"), bookReader.getMyWindow().getBookId());
                            context.drawstring(pages.get(position + 1), bookReader.getCurrentView(), position + 1, pages.size(), bookReader.getItems().get(order).get("content"), (mark != null));
                        }
                        break;
                    case previous:
                        if (position - 1 >= 0) {
                            Mark mark = ZLlibrary.getInstance().getMark(position - 1, bookReader.getItems().get(order).get("id"), bookReader.getMyWindow().getBookId());
                            context.drawstring(pages.get(position - 1), bookReader.getCurrentView(), position - 1, pages.size(), bookReader.getItems().get(order).get("content"), (mark != null));
                        }
                        break;
                    default:
                        break;
                }

            }

            // The interstitial is requested on the first page of chapters 3, 6, 9 and so on,
            // chapter 0 excluded, and turned off on every other paint.
            if (order != 0 && order % 3 == 0 && position == 0) {
                bookReader.showInterstitialAdView(true);
            } else {
                bookReader.showInterstitialAdView(false);
            }
        }


    }

    @Override
    public boolean canScroll(PageIndex pageIndex) {
        boolean result = true;
        switch (pageIndex) {
            case current:
                result = bookReader.getCurrentView().getLoad_finish();
                break;

            case next:
                // With 5 pages, next is allowed only up to position 3 and previous only from
                // position 1; an empty chapter never allows a next turn.
                result = position < pages.size() - 1 && bookReader.getCurrentView().getLoad_finish();
                break;
            case previous:
                result = position > 0 && bookReader.getCurrentView().getLoad_finish();
                break;
            default:
                result = false;
                break;

        }
        return result;
    }

    @Override
    public void onScrollingFinished(PageIndex pageIndex) {
        switch (pageIndex) {
            case current:
                break;
            case next:
                // position changes only after a finished turn, so paint's next and previous cases
                // stay relative to the page still shown.
                position++;

                break;
            case previous:
                position--;
                break;
            default:
                break;
        }

    }

    @Override
    public void loadchapter(PageIndex pageIndex) {
        if (bookReader.getItems() != null) {
            switch (pageIndex) {

                // Moving forward resets position to 0 before the request; moving back keeps
                // position, and nothing happens at the first or last chapter or when getItems is
                // null.
                case next:
                    if (order < bookReader.getItems().size() - 1) {
                        position = 0;
                        order++;
                        bookReader.doHttpGetFile(order, PageIndex.next);

                    }

                    break;
                case previous:

                    if (order > 0) {
                        order--;
                        bookReader.doHttpGetFile(order, PageIndex.previous);
                    }

                    break;
                default:
                    break;
            }
        }

    }

    public int getPosition() {
        return position;
    }

    public int getorder() {
        return order;
    }

    /**
     * Joins the current page's lines until StringUtils.getNewString of the joined text is
     * non-empty, so leading lines that reduce to nothing stay in front; position must index pages
     * or get throws.
     */
    public String getlinetext() {
        String text = "";
        List<String> list = pages.get(position);
        for (String l : list) {
            text += l;

            if (StringUtils.getNewString(text).length() > 0) {
                break;
            }
        }
        return text;
    }


}
