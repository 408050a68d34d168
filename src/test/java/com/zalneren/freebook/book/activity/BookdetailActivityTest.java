/*
 * Tests the book detail screen with a TaskService that is created and bound by hand. A book opened
 * from a list loads its details and related titles, then the read button goes from start download
 * to waiting to finished and finally opens the reader with that book. Further cases cover a second
 * screen and a pause, a service that connects late, a failed download, the search entry and its
 * links, a partly downloaded book, and the related-books parser.
 */
package com.zalneren.freebook.book.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.zalneren.freebook.R;
import com.zalneren.freebook.TestSupport;
import com.zalneren.freebook.beans.Book;
import com.zalneren.freebook.db.dao.BookSQLiteDao;
import com.zalneren.freebook.download.TaskService;
import com.zalneren.freebook.reading.LemiReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import stubserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookdetailActivityTest extends TestSupport {
    private Application app;
    private TaskService service;
    private ActivityController<BookdetailActivity> controller;
    private BookdetailActivity activity;
    private TextView button;

    @Before
    public void bindService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = bindTaskService();
    }

    private void open(Intent intent) {
        // setup runs create, start and resume, so the screen is bound and loading by the time it
        // returns.
        controller = Robolectric.buildActivity(BookdetailActivity.class, intent).setup();
        activity = controller.get();
        button = (TextView) activity.findViewById(R.id.btnBookDetailsREAD);
    }

    /** Does what the system does with the intent that the button sent to the service. */
    private void startService() {
        // The click only records a service start; the service acts once onStartCommand gets that
        // intent. nextStartedService skips the bare bind intents, and 0 and 1 are the flags and
        // the start id.
        service.onStartCommand(nextStartedService(), 0, 1);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadsThenReadsTheBook() throws Exception {
        open(new Intent().putExtra("into_info", "book_list").putExtra("id", "1002")
                .putExtra("name", "青锋录").putExtra("author", "白云生"));
        // Waiting on the button text rather than a fixed delay lets both the details answer and
        // the binding arrive.
        TestSupport.until(() -> button.getText().toString().equals(BookdetailActivity.STARTDOWNLOAD_VALUE));
        assertEquals("江湖书局", text(R.id.tvBookDetailsSource));
        assertEquals("武侠", text(R.id.tvBookDetailsType));
        // Related titles come in a separate answer, so the wait goes on until the fifth slot has
        // text.
        TestSupport.until(() -> text(R.id.tvBookDetails5).length() > 0);
        assertEquals("月下刀", text(R.id.tvBookDetails1));

        button.performClick();
        // The click changes the text at once, before the service does any work.
        assertEquals(BookdetailActivity.WAIT_DOWNLOAD_VALUE, button.getText().toString());
        startService();
        // until keeps idling the main looper so that the service's progress can reach the button.
        TestSupport.until(() -> button.getText().toString().equals(BookdetailActivity.DOWNLOADFINISH_VALUE));
        // Once the download has finished, the same button opens the reader instead of downloading.
        button.performClick();
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(LemiReader.class.getName(), read.getComponent().getClassName());
        // The reader receives a parcelled Book whose BOOK_ID is the opened id.
        assertEquals("1002", ((Book) read.getParcelableExtra("book")).BOOK_ID);
    }

    @Test
    public void anotherDetailScreenOrAPauseLeavesTheButtonAndTheBinding() throws Exception {
        open(new Intent().putExtra("into_info", "book_list").putExtra("id", "1002").putExtra("name", "青锋录"));
        TestSupport.until(() -> button.getText().toString().equals(BookdetailActivity.STARTDOWNLOAD_VALUE));
        // Keeps the first screen's button so that it can be clicked after a second screen has
        // opened.
        TextView first = button;
        // The pause and resume must leave the first screen's binding in place.
        controller.pause().resume();
        open(new Intent().putExtra("into_info", "book_list").putExtra("id", "1006").putExtra("name", "深空信号"));
        first.performClick();
        assertEquals(BookdetailActivity.WAIT_DOWNLOAD_VALUE, first.getText().toString());
        // Two connections: the pause neither added nor dropped one, and the second screen added
        // its own.
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void serviceThatConnectsAfterTheAddressSetsTheButton() throws Exception {
        ComponentName name = new ComponentName(app, TaskService.class);
        // The bind is given a null binder here; the real binder is delivered later through the
        // recorded connection.
        shadowOf(app).setComponentNameAndServiceForBindService(name, null);
        open(new Intent().putExtra("into_info", "book_list").putExtra("id", "1002").putExtra("name", "青锋录"));
        // Waits on the details text, since without the service the button stays at loading.
        TestSupport.until(() -> text(R.id.tvBookDetailsSource).equals("江湖书局"));
        assertEquals(BookdetailActivity.LOADING_VALUE, button.getText().toString());
        // Delivering the connection after the details have loaded must set the button by itself.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceConnected(name, service.onBind(null));
        assertEquals(BookdetailActivity.STARTDOWNLOAD_VALUE, button.getText().toString());
    }

    @Test
    public void failedDownloadOffersToContinue() throws Exception {
        open(new Intent().putExtra("into_info", "book_list").putExtra("id", "1006").putExtra("name", "深空信号"));
        TestSupport.until(() -> button.getText().toString().equals(BookdetailActivity.STARTDOWNLOAD_VALUE));
        // Set after the details have loaded, so only the download request fails.
        BookServer.failing = true;
        button.performClick();
        startService();
        // No bytes arrived, so the continue text shows 0.00%, with two decimals.
        TestSupport.until(() -> button.getText().toString().equals(BookdetailActivity.CONTINUE_VALUE + "0.00%"));
    }

    @Test
    public void searchEntryFindsTheBookByNameAndOpensAuthorAndRelated() throws Exception {
        // A search entry carries a name but no id, so the screen has to find the book by its name.
        open(new Intent().putExtra("into_info", "search").putExtra("name", "月下刀"));
        TestSupport.until(() -> text(R.id.tvBookDetails5).length() > 0
                && text(R.id.tvBookDetailsAuthor).equals("沈孤鸿"));

        // The author label opens a search list for that author, titled with the search-result
        // string.
        activity.findViewById(R.id.tvBookDetailsAuthor).performClick();
        Intent author = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookListActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("沈孤鸿", author.getStringExtra("search_content"));
        assertEquals(activity.getString(R.string.serach_result), author.getStringExtra("name"));

        // The first related image opens another detail marked recommend, with that book's id and
        // name.
        activity.findViewById(R.id.ivBookDetails1).performClick();
        Intent related = shadowOf(activity).getNextStartedActivity();
        assertEquals("recommend", related.getStringExtra("into_info"));
        assertEquals("青锋录", related.getStringExtra("name"));
        assertEquals("1002", related.getStringExtra("id"));

        // Here the name is only part of the title; with an id given, the expected author still
        // loads.
        open(new Intent().putExtra("into_info", "book_list").putExtra("id", "1002").putExtra("name", "青锋"));
        TestSupport.until(() -> text(R.id.tvBookDetailsAuthor).equals("白云生"));
    }

    @Test
    public void partDoneBookOffersToContinue() throws Exception {
        // A database row with size 400 and start range 100 must show 100 / 400 = 25.00% on the
        // continue button.
        Book book = new Book();
        book.BOOK_ID = "1003";
        book.BOOK_SIZE = 400;
        book.START_RANGE = 100;
        BookSQLiteDao.getInstance(app).insert(book);
        // The partial file is also placed in the book's cache, next to the database row.
        TestSupport.downloadBookFile("1003");
        open(new Intent().putExtra("into_info", "recommend").putExtra("id", "1003").putExtra("name", "城南旧事新编"));
        TestSupport.until(() -> button.getText().toString().equals(BookdetailActivity.CONTINUE_VALUE + "25.00%"));
    }

    @Test
    public void fewerThanFiveRelatedBooksFillTheFirstSlots() throws Exception {
        // A name with no match; the screen serves only to hold the slot views.
        open(new Intent().putExtra("into_info", "search").putExtra("name", "没有这本书"));
        // Three lookbook elements parse to three maps, fewer than the five slots.
        List<Map<String, String>> three = BookdetailActivity.getOtherBooks(new ByteArrayInputStream(
                "<s><lookbook id=\"1\" name=\"甲\"/><lookbook id=\"2\" name=\"乙\"/><lookbook id=\"3\" name=\"丙\"/></s>"
                        .getBytes(StandardCharsets.UTF_8)));
        try {
            // Filling five slots from three books runs past the end of the list and throws after
            // the first three slots are set.
            activity.setotherImage(three);
        } catch (IndexOutOfBoundsException expected) {
            // setother's caller swallows it
        }
        // The third slot holds the third book's name, and the fourth stays empty.
        assertEquals("丙", text(R.id.tvBookDetails3));
        assertEquals("", text(R.id.tvBookDetails4));
    }

    @Test
    public void relatedParserKeepsMissingAttributesAsNull() throws Exception {
        // Only lookbook elements make entries; the other element is skipped, and an empty lookbook
        // still yields a map.
        List<Map<String, String>> books = BookdetailActivity.getOtherBooks(new ByteArrayInputStream(
                "<s><lookbook id=\"7\" name=\"书\"/><other/><lookbook/></s>".getBytes(StandardCharsets.UTF_8)));
        assertEquals(2, books.size());
        assertEquals("书", books.get(0).get("name"));
        // A missing attribute maps to null, not to an empty string.
        assertNull(books.get(0).get("author"));
        assertNull(books.get(1).get("id"));
    }
}
