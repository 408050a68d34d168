/*
 * Tests the book list screen against the stub server. The cases are a category list that shows 10
 * books, grows to 11 when scrolled to the end and opens a detail with the tapped book's fields; a
 * search with 5 hits and one with none; and a failed load whose retry image reloads the list.
 */
package com.zalneren.freebook.book.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zalneren.freebook.R;
import com.zalneren.freebook.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookListActivityTest extends TestSupport {
    private BookListActivity activity;
    private ListView list;

    /**
     * A category opens with an id and no search text, a search with search text and no id; name is
     * the title in both cases.
     */
    private void open(String id, String name, String search) {
        Intent intent = new Intent().putExtra("id", id).putExtra("name", name).putExtra("search_content", search);
        activity = Robolectric.buildActivity(BookListActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(R.id.booklistview);
    }

    @Test
    public void categoryListPagesOnAndOpensADetail() throws Exception {
        open("11", "玄幻", null);
        // Category 11's first page holds 10 books.
        TestSupport.until(() -> list.getAdapter().getCount() == 10);
        // Selecting the last row is what loads the next page; the count of 11 means the second
        // page added one book.
        list.setSelection(9);
        TestSupport.until(() -> list.getAdapter().getCount() == 11);
        // Taps the first row; the expected extras are those of the first book the server lists for
        // this category.
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookdetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("book_list", detail.getStringExtra("into_info"));
        assertEquals("1004", detail.getStringExtra("id"));
        assertEquals("万古灵尊", detail.getStringExtra("name"));
        assertEquals("叶千秋", detail.getStringExtra("author"));
    }

    @Test
    public void searchListAndItsEmptyResult() throws Exception {
        // The title for a search comes from the app's string resource, the same one the detail
        // screen's author link sends.
        String result = RuntimeEnvironment.getApplication().getString(R.string.serach_result);
        open(null, result, "叶千秋");
        TestSupport.until(() -> list.getAdapter().getCount() == 5);
        // A second open builds a new activity, and list and none then refer to its views.
        open(null, result, "没有这本书");
        View none = activity.findViewById(R.id.have_no_find);
        TestSupport.until(() -> none.getVisibility() == View.VISIBLE);
        // An empty result hides the list itself rather than only leaving it empty.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void failedServerShowsRetryThatReloads() throws Exception {
        // Set before open so the very first load fails; TestSupport resets it after the test.
        BookServer.failing = true;
        open("12", "武侠", null);
        View retry = activity.findViewById(R.id.ivNoNetwork);
        TestSupport.until(() -> retry.getVisibility() == View.VISIBLE);
        // Switched off before the click so that the reload succeeds.
        BookServer.failing = false;
        retry.performClick();
        TestSupport.until(() -> list.getAdapter().getCount() == 3);
        // One more idle runs visibility changes posted after the rows arrive, before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
