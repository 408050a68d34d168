/*
 * Drives the bookshelf screen under Robolectric from end to end. Each test seeds book rows into
 * BookSQLiteDao with shelve, optionally with a downloaded file, then builds a new
 * BookShelfActivity with open and acts on its pull_refresh_list through click or the long-click
 * listener. The assertions read the activity or service intents that were started, the database,
 * ZLlibrary's marks and cache, and what the stub BookServer recorded. The task service is bound
 * before every test, and the row-click test shows that clicks stop opening books once that binding
 * is cut. Tests seed the database before calling open.
 */
package com.zalneren.freebook.bookshelf.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalneren.freebook.R;
import com.zalneren.freebook.TestSupport;
import com.zalneren.freebook.beans.Banner;
import com.zalneren.freebook.beans.Book;
import com.zalneren.freebook.book.activity.SetingActivity;
import com.zalneren.freebook.custormview.WebActivity;
import com.zalneren.freebook.db.dao.BookSQLiteDao;
import com.zalneren.freebook.library.ZLlibrary;
import com.zalneren.freebook.reading.LemiReader;
import com.zalneren.freebook.services.DownloadService;
import com.zalneren.freebook.splash.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import stubserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookShelfActivityTest extends TestSupport {
    private Application app;
    private BookShelfActivity shelf;
    private ListView list;

    /**
     * Runs before each test so that every activity built later finds the task service already
     * bound; bookRowsReadResumeOrDownload later cuts that binding through the first bound
     * connection.
     */
    @Before
    public void bindService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        bindTaskService();
    }

    /**
     * Inserts a shelf row named by the id behind a fixed prefix, with START_RANGE as the bytes
     * done out of BOOK_SIZE. Done equal to size is a finished book and less is a partial one. With
     * file true, TestSupport also places the book file in the cache.
     */
    private void shelve(String id, long done, long size, boolean file) throws Exception {
        Book book = new Book();
        book.BOOK_ID = id;
        book.BOOK_NAME = "书" + id;
        book.BOOK_SIZE = size;
        book.START_RANGE = done;
        BookSQLiteDao.getInstance(app).insert(book);
        if (file) {
            TestSupport.downloadBookFile(id);
        }
    }

    /**
     * Builds, creates and resumes a new activity on each call, then waits until its adapter holds
     * rows entries. Banner rows count as well as books: six books give 8 rows, three give 4, two
     * give 3, one gives 2 and none gives 0.
     */
    private void open(int rows) throws Exception {
        shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
        list = (ListView) shelf.findViewById(R.id.pull_refresh_list);
        TestSupport.until(() -> list.getAdapter().getCount() == rows);
    }

    /**
     * Clicks the row through the shadow, then drains the main looper so that handlers and dialogs
     * posted by the click have run before the test reads the results.
     */
    private void click(int position) {
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheShelfWithBooksAndBanners() throws Exception {
        // Two seconds of idle time let the launcher's delayed hand-off run; the launcher must
        // start the shelf and finish itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(BookShelfActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // With an empty database the list stays at 0 rows and the no-book image is shown instead.
        open(0);
        TestSupport.until(() -> shelf.findViewById(R.id.ivNoBook).getVisibility() == View.VISIBLE);
        for (int i = 1; i <= 6; i++) {
            // Books 1001 to 1006 are all complete except 1002, which has 100 of 400 bytes.
            shelve("100" + i, i == 2 ? 100 : 400, 400, false);
        }
        open(8);
        ListAdapter adapter = list.getAdapter();
        // Eight rows put banners at positions 0 and 5, so books fill rows 1–4 and 6–7; row 2 is
        // therefore the second book, 1002.
        assertTrue(adapter.getItem(0) instanceof Banner);
        assertTrue(adapter.getItem(5) instanceof Banner);
        assertEquals("1002", ((Book) adapter.getItem(2)).BOOK_ID);
        View row = list.getChildAt(2);
        assertEquals("书1002", ((TextView) row.findViewById(R.id.tvItemBookName)).getText().toString());
        // The progress bar holds the raw 100 bytes done, not the 25 percent. Only a partial row
        // shows its status overlay, so row 1, the complete 1001, has its overlay gone.
        assertEquals(100, ((ProgressBar) row.findViewById(R.id.progressBar)).getProgress());
        assertEquals(View.VISIBLE, row.findViewById(R.id.status_bg).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.status_bg).getVisibility());
    }

    @Test
    public void bookRowsReadResumeOrDownload() throws Exception {
        // Three states choose three actions. A complete book with a file opens the reader, while a
        // partial book and an empty one both go to a service intent with start true.
        shelve("1001", 400, 400, true);
        shelve("1002", 100, 400, true);
        shelve("1003", 0, 400, false);
        open(4);
        click(1);
        // Row 1 is 1001 because the single banner sits at row 0.
        Intent read = shadowOf(shelf).getNextStartedActivity();
        assertEquals(LemiReader.class.getName(), read.getComponent().getClassName());
        assertEquals("1001", ((Book) read.getParcelableExtra("book")).BOOK_ID);
        click(2);
        Intent resume = nextStartedService();
        assertEquals("1002", ((Book) resume.getParcelableExtra("book")).BOOK_ID);
        assertTrue(resume.getBooleanExtra("start", false));
        click(3);
        Intent download = nextStartedService();
        assertEquals("1003", ((Book) download.getParcelableExtra("book")).BOOK_ID);
        assertTrue(download.getBooleanExtra("start", false));

        // Once the task service connection reports a disconnect, clicking a finished book starts
        // nothing, so clicks depend on the live binding.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        click(1);
        assertNull(shadowOf(shelf).getNextStartedActivity());
    }

    @Test
    public void deleteModeRemovesTheCheckedBooks() throws Exception {
        shelve("1001", 400, 400, true);
        shelve("1002", 400, 400, false);
        // An automatic mark is saved for 1001 so that the delete can be shown to clear it too.
        ZLlibrary.getInstance().saveautomark("1001", new com.zalneren.freebook.beans.Mark(0, "100101", 0, null));
        open(3);
        // A long click on a book row enters delete mode and shows the bottom menu; after that,
        // clicks toggle the row's checkbox instead of opening the book.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.layoutMenu).getVisibility());
        click(1);
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.cbDelete)).isChecked());
        // The delete button's label carries the count of checked books.
        assertEquals("删除(1)", ((TextView) shelf.findViewById(R.id.btnDelete)).getText().toString());
        shelf.findViewById(R.id.btnDelete).performClick();
        // Deleting removes only the checked book's row, its automatic mark and its cache
        // directory, then closes the menu. It also reports the removal to the server with the
        // value "1", which the test must wait for because the report arrives asynchronously.
        assertFalse(BookSQLiteDao.getInstance(app).isexists("1001"));
        assertTrue(BookSQLiteDao.getInstance(app).isexists("1002"));
        assertNull(ZLlibrary.getInstance().getautomark("1001"));
        assertFalse(ZLlibrary.getInstance().getBookCache("1001").exists());
        assertEquals(View.GONE, shelf.findViewById(R.id.layoutMenu).getVisibility());
        TestSupport.until(() -> "1".equals(BookServer.removed.get("1001")));

        // The menu key reopens the menu outside a delete, and back then only closes it; the
        // activity must not finish while the menu is open.
        shelf.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.layoutMenu).getVisibility());
        shelf.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, shelf.findViewById(R.id.layoutMenu).getVisibility());
        assertFalse(shelf.isFinishing());
    }

    /**
     * Makes the shadow ConnectivityManager report a connected network of the given type. It is
     * used to put a download banner on a mobile network, where a confirmation dialog is expected.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void bannerRowsDownloadOrOpenTheirPage() throws Exception {
        shelve("1001", 400, 400, false);
        open(2);
        Banner banner = (Banner) list.getAdapter().getItem(0);
        // The banner comes from the server, so the test branches on it. A download banner is
        // clicked on a mobile network and must ask first; any other banner is clicked on wifi and
        // opens its page.
        network(banner.isdownload() ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI);
        click(0);
        // Every banner click is reported to the server, keyed by the banner id, before either
        // branch is checked.
        TestSupport.until(() -> BookServer.bannerClicks.containsKey(String.valueOf(banner.getId())));
        if (banner.isdownload()) {
            // Confirming the dialog starts DownloadService with the apk address and name as string
            // extras.
            ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent download = nextStartedService();
            assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
            assertEquals("http://pm.books.example:8092/apks/reader-helper.apk", download.getStringExtra("apkurl"));
            assertEquals("阅读助手", download.getStringExtra("apkname"));
        } else {
            Intent web = shadowOf(shelf).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            // The page opens in WebActivity, with the banner link passed under the same apkurl
            // extra that the download path uses.
            assertEquals(banner.getLink(), web.getStringExtra("apkurl"));
        }
        String page = "http://follow.example/news.html";
        // The fifth constructor argument is what getLink returns.
        assertEquals(page, new Banner(4, "新闻", "", false, page, null).getLink());
    }

    @Test
    public void titleButtonsSettingsAndBack() throws Exception {
        // An empty shelf is enough here because only the title buttons are exercised first.
        open(0);
        shelf.findViewById(R.id.titleBtnSearch).performClick();
        // The search button opens the store with issearch true, and the right title button opens
        // it with issearch false; the left button opens settings.
        assertTrue(shadowOf(shelf).getNextStartedActivity().getBooleanExtra("issearch", false));
        shelf.findViewById(R.id.titleRight).performClick();
        Intent store = shadowOf(shelf).getNextStartedActivity();
        assertEquals(BookStoreActivity.class.getName(), store.getComponent().getClassName());
        assertFalse(store.getBooleanExtra("issearch", true));
        shelf.findViewById(R.id.titleLeft).performClick();
        Intent settings = shadowOf(shelf).getNextStartedActivity();
        assertEquals(SetingActivity.class.getName(), settings.getComponent().getClassName());

        // The settings screen is built from the intent the shelf sent; its update box starts
        // checked, and clicking it unchecks it.
        SetingActivity seting = Robolectric.buildActivity(SetingActivity.class, settings).setup().get();
        CheckBox update = (CheckBox) seting.findViewById(R.id.cbUpdate);
        assertTrue(update.isChecked());
        update.performClick();
        // After unchecking, deleting book 1005 reports "0" to the server, where the earlier delete
        // reported "1", so the value sent follows that setting.
        shelve("1005", 400, 400, false);
        open(2);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        click(1);
        shelf.findViewById(R.id.btnDelete).performClick();
        TestSupport.until(() -> "0".equals(BookServer.removed.get("1005")));

        // Back with no menu open finishes the shelf.
        shelf.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shelf.isFinishing());
    }
}
