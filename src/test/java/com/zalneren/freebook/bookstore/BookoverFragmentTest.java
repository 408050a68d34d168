/*
 * Opens BookoverFragment through BookoverExampleActivity with a category and a state, then waits
 * for the fragment's server-loaded result. A category with books fills lvBookInfo, and a row opens
 * that book's detail. An empty category is reported by a toast worded for the requested state.
 */
package com.zalneren.freebook.bookstore;

import android.content.Intent;
import android.widget.ListView;

import com.zalneren.freebook.R;
import com.zalneren.freebook.TestSupport;
import com.zalneren.freebook.book.activity.BookdetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookoverFragmentTest extends TestSupport {
    private BookoverExampleActivity open(String catid, int wholeBook) {
        return Robolectric.buildActivity(BookoverExampleActivity.class,
                new Intent().putExtra("catid", catid).putExtra("whole_book", wholeBook)).setup().get();
    }

    @Test
    public void listsTheCategorysSerialBooksAndOpensOne() throws Exception {
        BookoverExampleActivity activity = open("11", 0);
        ListView list = (ListView) activity.findViewById(R.id.lvBookInfo);
        // Category 11 in state 0 holds 5 books, and row 0 is book 1004.
        TestSupport.until(() -> list.getAdapter().getCount() == 5);
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookdetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1004", detail.getStringExtra("id"));
        assertEquals("万古灵尊", detail.getStringExtra("name"));
    }

    @Test
    public void emptyCategoryIsToldByItsState() throws Exception {
        // Category 99 has no books; with state 1 the toast speaks of finished books.
        open("99", 1);
        TestSupport.until(() -> "当前分类下没有已完结的书籍".equals(ShadowToast.getTextOfLatestToast()));
    }
}
