/*
 * Drives BookStoreActivity, whose bottom tabs (recommend, classify, top list, search) are each
 * held by a fragment in a private field. Tests start the activity with the issearch extra, which
 * chooses the first tab. They reach into a tab's fragment view by reflection through tab, wait for
 * server-loaded lists with loaded, and read the intent a row click starts with clickRow. The stub
 * BookServer's failing flag shows which tabs fetch again and which keep the rows they already
 * loaded.
 */
package com.zalneren.freebook.bookshelf.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalneren.freebook.R;
import com.zalneren.freebook.TestSupport;
import com.zalneren.freebook.book.activity.BookListActivity;
import com.zalneren.freebook.book.activity.BookdetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookStoreActivityTest extends TestSupport {
    private BookStoreActivity store;

    /**
     * issearch true opens on the search tab with the right title button shown; false opens on
     * recommend with that button hidden.
     */
    private void open(boolean issearch) {
        store = Robolectric.buildActivity(BookStoreActivity.class, new Intent().putExtra("issearch", issearch)).setup().get();
    }

    /**
     * The left title button also serves as the screen title, showing the current tab's name.
     */
    private String title() {
        return ((TextView) store.findViewById(R.id.titleLeft)).getText().toString();
    }

    /** A view of the tab's fragment, by the store's field for it. */
    private View tab(String field, int id) throws Exception {
        // The fragment is read from the activity's private field by name, so renaming that field
        // breaks these tests. Idling the main looper first lets pending fragment transactions
        // finish so that the fragment has a view.
        java.lang.reflect.Field f = BookStoreActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((Fragment) f.get(store)).getView().findViewById(id);
    }

    /**
     * The adapter is set only once the server answers, so the wait checks that it is non-null
     * before counting rows.
     */
    private AdapterView<?> loaded(String field, int id, int rows) throws Exception {
        AdapterView<?> list = (AdapterView<?>) tab(field, id);
        TestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /**
     * Returns null when the click started no activity.
     */
    private Intent clickRow(AdapterView<?> list, int position) {
        shadowOf(list).performItemClick(position);
        return shadowOf(store).getNextStartedActivity();
    }

    @Test
    public void tabsSwitchKeepingTheirState() throws Exception {
        open(false);
        assertEquals(store.getString(R.string.recommend), title());
        assertEquals(View.GONE, store.findViewById(R.id.titleRight).getVisibility());
        loaded("bookrecommendFragment", R.id.list, 4);
        // The search tab brings the right title button into view, and that button opens
        // FindbookActivity.
        store.findViewById(R.id.tvBottom_search).performClick();
        assertEquals(store.getString(R.string.search), title());
        store.findViewById(R.id.titleRight).performClick();
        assertEquals(FindbookActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
        // With the server failing, switching back to recommend still shows its 4 rows, so a tab
        // keeps its loaded data instead of fetching again.
        BookServer.failing = true;
        store.findViewById(R.id.tvBottom_recommend).performClick();
        assertEquals(View.GONE, store.findViewById(R.id.titleRight).getVisibility());
        assertEquals(4, loaded("bookrecommendFragment", R.id.list, 4).getAdapter().getCount());
        // On this screen the left title button also finishes the activity.
        store.findViewById(R.id.titleLeft).performClick();
        assertTrue(store.isFinishing());

        open(true);
        assertEquals(store.getString(R.string.search), title());
        assertEquals(View.VISIBLE, store.findViewById(R.id.titleRight).getVisibility());
    }

    @Test
    public void recreatedStoreKeepsItsTabsOnce() throws Exception {
        // Classify is shown before recreating, so the restored activity must reuse the two
        // fragments already attached; a third fragment would mean a tab was created twice.
        ActivityController<BookStoreActivity> controller = Robolectric.buildActivity(BookStoreActivity.class,
                new Intent().putExtra("issearch", false)).setup();
        controller.get().findViewById(R.id.tvBottom_classify).performClick();
        store = controller.recreate().get();
        loaded("bookrecommendFragment", R.id.list, 4);
        assertEquals(2, store.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void recommendAndClassifyOpenTheirScreens() throws Exception {
        open(false);
        // Row 1 of the recommend list is book 1005. Its detail intent carries the entry point, id,
        // name, author and summary as string extras.
        Intent detail = clickRow(loaded("bookrecommendFragment", R.id.list, 4), 1);
        assertEquals(BookdetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("recommend", detail.getStringExtra("into_info"));
        assertEquals("1005", detail.getStringExtra("id"));
        assertEquals("月下刀", detail.getStringExtra("name"));
        assertEquals("沈孤鸿", detail.getStringExtra("author"));
        assertEquals("一把刀，一轮月，一段恩怨。", detail.getStringExtra("info"));

        store.findViewById(R.id.tvBottom_classify).performClick();
        // A classify row opens the category's book list, passing the category's id and name.
        Intent list = clickRow(loaded("booksortFragment", R.id.list, 4), 0);
        assertEquals(BookListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("11", list.getStringExtra("id"));
        assertEquals("玄幻", list.getStringExtra("name"));
    }

    @Test
    public void topListRowsAndGridOpenCategoryLists() throws Exception {
        open(false);
        store.findViewById(R.id.tvBottom_banglist).performClick();
        assertEquals(store.getString(R.string.banglist), title());
        // The top-list tab has two lists that load separately: lvBang with 5 rows and the grid
        // with 4. Both start an intent carrying the clicked row's category id.
        Intent list = clickRow(loaded("booktoplistFragment", R.id.lvBang, 5), 1);
        assertEquals(BookListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("11", list.getStringExtra("id"));
        assertEquals("玄幻", list.getStringExtra("name"));
        Intent grid = clickRow(loaded("booktoplistFragment", R.id.bann_gridview, 4), 1);
        assertEquals("13", grid.getStringExtra("id"));
    }

    @Test
    public void searchTakesAKeywordOrAHotWord() throws Exception {
        open(true);
        // A blank keyword shows a toast and starts nothing.
        tab("booksearchFragment", R.id.btnSearch).performClick();
        assertEquals(store.getString(R.string.please_input_keyword), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(store).getNextStartedActivity());
        ((EditText) tab("booksearchFragment", R.id.etSearch)).setText(" 林远 ");
        tab("booksearchFragment", R.id.btnSearch).performClick();
        Intent list = shadowOf(store).getNextStartedActivity();
        assertEquals(store.getString(R.string.serach_result), list.getStringExtra("name"));
        assertEquals("林远", list.getStringExtra("search_content"));
        // A hot word opens the book detail, marked as entered from search.
        Intent detail = clickRow(loaded("booksearchFragment", R.id.gvHotWords, 5), 2);
        assertEquals("search", detail.getStringExtra("into_info"));
        assertEquals("月下刀", detail.getStringExtra("name"));
    }

    @Test
    public void failedTabShowsRetryThatReloads() throws Exception {
        // With the server failing, the recommend tab shows its retry image. Clicking it after the
        // server recovers reloads the 4 rows and hides the image.
        BookServer.failing = true;
        open(false);
        View retry = tab("bookrecommendFragment", R.id.ivNoNetwork);
        TestSupport.until(() -> retry.getVisibility() == View.VISIBLE);
        BookServer.failing = false;
        retry.performClick();
        loaded("bookrecommendFragment", R.id.list, 4);
        TestSupport.until(() -> retry.getVisibility() == View.GONE);
    }
}
