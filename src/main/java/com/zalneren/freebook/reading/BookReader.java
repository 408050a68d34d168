/*
 * Sits between the reader window, the page view FBView and ZLlibrary. openBook tells the view
 * which chapter to start on. doHttpGetFile reads that chapter's .txt from the book's cache, or
 * downloads it there first, and setChapter splits the text into pages and hands them to the view
 * with a starting page. The saved reading position kept in reopen is used by the first chapter
 * that loads as current and is then dropped. Bookmarks and the reading position are built from the
 * view's chapter order, page and line text and stored through ZLlibrary.
 */
package com.zalneren.freebook.reading;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;

import com.zalneren.freebook.HttpClient.HttpClient;
import com.zalneren.freebook.MyApplication;
import com.zalneren.freebook.R;
import com.zalneren.freebook.animation.ZLAndroidPaintContext;
import com.zalneren.freebook.animation.ZLAndroidWidget;
import com.zalneren.freebook.beans.Mark;
import com.zalneren.freebook.core.FBView;
import com.zalneren.freebook.core.ZLView;
import com.zalneren.freebook.library.ZLApplicationWindow;
import com.zalneren.freebook.library.ZLlibrary;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Opens a book in its window: fetches each chapter into the book's cache, lays it out in pages
 * and hands them to the view; keeps the bookmarks and the reading position.
 */
public class BookReader {
    private final ZLApplicationWindow myWindow;
    private final FBView currentView;
    private final ZLlibrary zLlibrary = ZLlibrary.getInstance();
    /** The pages of the chapter on screen, null until one is laid out. */
    private List<List<String>> pages;
    /** Where the book opens when its chapter arrives, null once it is open. */
    private Mark reopen;
    /**
     * The last request, kept so the retry button repeats it exactly.
     */
    private int lastOrder;
    private ZLView.PageIndex lastPageIndex;

    public BookReader(ZLApplicationWindow window) {
        myWindow = window;
        currentView = new FBView(this);
        window.getWidget().setView(currentView);
        ((Activity) window).findViewById(R.id.restart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myWindow.restart(false);
                doHttpGetFile(lastOrder, lastPageIndex);
            }
        });
    }

    public ZLAndroidWidget getWidget() {
        return myWindow.getWidget();
    }

    public FBView getCurrentView() {
        return currentView;
    }

    public ZLApplicationWindow getMyWindow() {
        return myWindow;
    }

    public List<Map<String, String>> getItems() {
        return myWindow.getItems();
    }

    /**
     * Opens the book at its saved reading position, or at its first chapter.
     */
    public void openBook() {
        // No chapters, as when the book file could not be read, means there is nothing to open.
        if (getItems() == null || getItems().isEmpty()) {
            return;
        }
        reopen = zLlibrary.getautomark(myWindow.getBookId());
        // The saved order is clamped to the last chapter, so a mark at order 40 in a book that now
        // lists 30 chapters opens chapter 29.
        currentView.setItems(reopen == null ? 0 : Math.min(reopen.order, getItems().size() - 1));
    }

    /**
     * Shows chapter order: from the cache, or fetched into it first. The pages start at the first
     * page for the current and the next chapter, at the last for the previous one.
     */
    public void doHttpGetFile(final int order, final ZLView.PageIndex pageIndex) {
        lastOrder = order;
        lastPageIndex = pageIndex;
        // The view stays marked not ready until setChapter delivers pages, on both the cached and
        // the downloaded path.
        currentView.setLoad_finish(false);
        myWindow.showProgressbar();
        File file = new File(zLlibrary.getBookCache(myWindow.getBookId()), getChapterId(order) + ".txt");
        // A cached chapter is laid out at once on this thread; only a missing one goes to the
        // network.
        if (file.exists()) {
            setChapter(file, pageIndex);
            return;
        }
        file.getParentFile().mkdirs();
        RequestParams params = MyApplication.getinstance().getParams_2();
        params.put("cid", getChapterId(order));
        HttpClient.GET_BOOKCONTENT(params, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                setChapter(response, pageIndex);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response) {
                // Deletes what was partly written, so the exists check above does not later take
                // it for a cached chapter.
                response.delete();
                myWindow.dismissProgressbar();
                myWindow.restart(true);
            }
        });
    }

    private void setChapter(File file, ZLView.PageIndex pageIndex) {
        String text;
        try {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // An unreadable file is removed so the retry downloads it again instead of failing on
            // it again.
            file.delete();
            myWindow.dismissProgressbar();
            myWindow.restart(true);
            return;
        }
        pages = paginate(text, ZLAndroidPaintContext.textPaint(), ZLAndroidPaintContext.textWidth(),
                ZLAndroidPaintContext.linesPerPage());
        int position = 0;
        // Paging back enters the previous chapter on its last page; with 12 pages the position is
        // 11.
        if (pageIndex == ZLView.PageIndex.previous) {
            position = pages.size() - 1;
        } else if (pageIndex == ZLView.PageIndex.current && reopen != null) {
            position = findPage(pages, reopen);
            reopen = null;
        }
        currentView.setLoad_finish(true);
        currentView.setPages(pages, position);
        myWindow.dismissProgressbar();
    }

    /**
     * The page that holds the mark's text (lines only split paragraphs, so the text is found
     * whatever the layout), else the mark's page within the chapter.
     */
    static int findPage(List<List<String>> pages, Mark mark) {
        if (mark.text != null && mark.text.length() > 0) {
            StringBuilder all = new StringBuilder();
            List<Integer> starts = new ArrayList<Integer>();
            for (List<String> page : pages) {
                // starts holds each page's offset in the joined text of all lines, which are
                // appended with nothing between them.
                starts.add(all.length());
                for (String line : page) {
                    all.append(line);
                }
            }
            int at = all.indexOf(mark.text);
            if (at >= 0) {
                int page = 0;
                // Finds the last page that starts at or before the match: with starts [0, 120,
                // 250] and a match at 130, the result is page 1.
                while (page + 1 < starts.size() && starts.get(page + 1) <= at) {
                    page++;
                }
                return page;
            }
        }
        // Clamps the stored page into range, so a mark on page 15 of a chapter that now has 10
        // pages opens page 9, and a negative page opens page 0.
        return Math.max(0, Math.min(mark.position, pages.size() - 1));
    }

    /**
     * Breaks the text into lines that fit width, each paragraph indented, and the lines into pages
     * of linesPerPage. An empty text gives one empty page.
     */
    public static List<List<String>> paginate(String text, Paint paint, float width, int linesPerPage) {
        List<String> lines = new ArrayList<String>();
        for (String paragraph : text.split("\n")) {
            // Blank and whitespace-only lines are dropped, so no empty lines appear between
            // paragraphs.
            String rest = paragraph.trim();
            if (rest.length() == 0) {
                continue;
            }
            rest = "\u3000\u3000" + rest;
            while (rest.length() > 0) {
                // breakText counts how many characters from the start fit in width; the floor of 1
                // keeps the loop advancing when even one character is wider than width.
                int count = Math.max(1, paint.breakText(rest, true, width, null));
                lines.add(rest.substring(0, count));
                rest = rest.substring(count);
            }
        }
        List<List<String>> pages = new ArrayList<List<String>>();
        // Cuts the lines into runs of linesPerPage, so 23 lines at 10 per page give pages of 10,
        // 10 and 3. Each sublist is copied, so the pages do not depend on lines.
        for (int i = 0; i < lines.size(); i += linesPerPage) {
            pages.add(new ArrayList<String>(lines.subList(i, Math.min(lines.size(), i + linesPerPage))));
        }
        if (pages.isEmpty()) {
            pages.add(new ArrayList<String>());
        }
        return pages;
    }

    private String getChapterId(int order) {
        return getItems().get(order).get("id");
    }

    /**
     * Adds a bookmark on the page on screen, or removes the one there.
     *
     * @return true when a mark was added
     */
    public boolean saveMark() {
        if (pages == null) {
            return false;
        }
        String bookid = myWindow.getBookId();
        String chapterId = getChapterId(currentView.getorder());
        List<Mark> marks = zLlibrary.getMarks(bookid);
        for (Mark mark : marks) {
            // Tapping again on a marked page removes its mark. Returning right after the removal
            // ends the for-each before its iterator steps over the changed list.
            if (mark.position == currentView.getPosition() && mark.chapterId.equals(chapterId)) {
                marks.remove(mark);
                zLlibrary.putMarks(bookid, marks);
                return false;
            }
        }
        // Stores the chapter order, chapter id, page and the view's line text, the same fields
        // saveautomark writes.
        marks.add(new Mark(currentView.getorder(), chapterId, currentView.getPosition(),
                currentView.getlinetext()));
        zLlibrary.putMarks(bookid, marks);
        return true;
    }

    /**
     * Keeps the page on screen as the book's reading position.
     */
    public void saveautomark() {
        if (pages == null) {
            return;
        }
        zLlibrary.saveautomark(myWindow.getBookId(), new Mark(currentView.getorder(),
                getChapterId(currentView.getorder()), currentView.getPosition(), currentView.getlinetext()));
    }

    /**
     * Keeps the place before the text size changes, so that openBook finds it again.
     */
    public void changeText() {
        saveautomark();
    }

    public void showInterstitialAdView(boolean show) {
        if (show) {
            myWindow.showInterstitialAdView();
        } else {
            myWindow.dismissAdView();
        }
    }
}
