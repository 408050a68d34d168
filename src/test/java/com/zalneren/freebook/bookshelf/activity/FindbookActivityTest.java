/*
 * Exercises the find-a-book request form. submit fills the name and author fields, presses the
 * right title button and returns the toast the activity shows. That toast tells apart a validation
 * error, a server failure, a success and a repeat of a request already kept in history.
 */
package com.zalneren.freebook.bookshelf.activity;

import android.widget.EditText;

import com.zalneren.freebook.TestSupport;
import com.zalneren.freebook.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BookServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FindbookActivityTest extends TestSupport {
    private FindbookActivity activity;
    private EditText name, author;

    @Before
    public void open() throws Exception {
        activity = Robolectric.buildActivity(FindbookActivity.class).setup().get();
        name = (EditText) activity.findViewById(R.id.etFindBookName);
        author = (EditText) activity.findViewById(R.id.etFindBookAuthor);
    }

    /**
     * Toasts are reset first so that the wait can only end on this submission's toast, since the
     * request answers asynchronously.
     */
    private String submit(String book, String writer) throws Exception {
        ShadowToast.reset();
        name.setText(book);
        author.setText(writer);
        activity.findViewById(R.id.titleRight).performClick();
        TestSupport.until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void submitsABookOnceAndKeepsItInHistory() throws Exception {
        // A success names the book and author and clears both fields.
        assertEquals("已收到《三体》(刘慈欣)的找书请求，我们会尽快上架", submit("三体", "刘慈欣"));
        assertEquals("", name.getText().toString());
        assertEquals("", author.getText().toString());
        // Spaces around the name are trimmed, so this matches the stored request and is refused as
        // already submitted.
        assertEquals(activity.getString(R.string.hasebean_commit), submit(" 三体 ", "刘慈欣"));
    }

    @Test
    public void refusesEmptyFieldsInOrder() throws Exception {
        // A blank name is reported before an empty author, and whitespace alone counts as blank.
        assertEquals(activity.getString(R.string.please_input_book_name), submit("  ", ""));
        assertEquals(activity.getString(R.string.please_input_authoe_name), submit("活着", ""));
    }

    @Test
    public void failedRequestIsToldAndNotStored() throws Exception {
        BookServer.failing = true;
        // A failed request is not added to history, so the same book is accepted as new on the
        // next try.
        assertEquals(activity.getString(R.string.commit_fail), submit("围城", "钱钟书"));
        BookServer.failing = false;
        assertEquals("已收到《围城》(钱钟书)的找书请求，我们会尽快上架", submit("围城", "钱钟书"));
    }
}
