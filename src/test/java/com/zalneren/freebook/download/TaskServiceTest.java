/*
 * Runs TaskService directly through onStartCommand and its AIDL binder, and watches its broadcasts
 * with a receiver that records each action and the Book under THREAD_KEY. The expected bytes are
 * first fetched from the same stub server address the book's URL points to, so the saved file can
 * be compared byte for byte. Progress is checked in three places: the last broadcast book, the
 * database row and the cache file.
 */
package com.zalneren.freebook.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalneren.freebook.IMyAidlInterface;
import com.zalneren.freebook.TestSupport;
import com.zalneren.freebook.beans.Book;
import com.zalneren.freebook.db.dao.BookSQLiteDao;
import com.zalneren.freebook.library.ZLlibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.BookServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TaskServiceTest extends TestSupport {
    /**
     * The book's download address is this one with one more parameter added; setUp reads this
     * address directly to learn what the service should save.
     */
    private static final String URL = "http://follow.reader.example:8080/reader/bookfile.action?id=1002";
    private final List<String> actions = new ArrayList<>();
    private final List<Book> books = new ArrayList<>();
    private TaskService service;
    private IMyAidlInterface binder;
    private byte[] served;
    private Book book;
    private File file;

    @Before
    public void setUp() throws Exception {
        try (InputStream in = new URL(URL).openStream()) {
            served = in.readAllBytes();
        }
        book = new Book();
        book.BOOK_ID = "1002";
        book.BOOK_NAME = "青锋录";
        book.BOOK_URL = URL + "&ver=1.0";
        book.BOOK_SIZE = served.length;
        // The service writes the book to this file inside the book's cache directory.
        file = new File(ZLlibrary.getInstance().getBookCache("1002"), "1002.xml");
        IntentFilter filter = new IntentFilter();
        for (String action : Arrays.asList("STARTDOWNACTION", "UPDATENOTICEACTION", "PAUSESUCCESSFUL", "NETWORKNOTICEACTION")) {
            filter.addAction(action);
        }
        // Records broadcasts in arrival order, so last() returns the newest progress.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
                books.add((Book) intent.getParcelableExtra("THREAD_KEY"));
            }
        }, filter);
        service = Robolectric.buildService(TaskService.class).create().get();
        binder = IMyAidlInterface.Stub.asInterface(service.onBind(null));
    }

    private void command(boolean start) {
        // start true begins or resumes the download, and false pauses it; the flags and the start
        // id are fixed.
        service.onStartCommand(new Intent().putExtra("book", book).putExtra("start", start), 0, 1);
    }

    private Book last() {
        return books.get(books.size() - 1);
    }

    @Test
    public void downloadsTheBookFileAndKeepsProgress() throws Exception {
        assertFalse(binder.existsBookFile(book));
        command(true);
        // Completion is detected when a broadcast book's START_RANGE reaches the full length. The
        // first broadcast must be the start and the last the update notice.
        TestSupport.until(() -> !books.isEmpty() && last().START_RANGE == served.length);
        assertEquals("STARTDOWNACTION", actions.get(0));
        assertEquals("UPDATENOTICEACTION", actions.get(actions.size() - 1));
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        assertEquals(served.length, BookSQLiteDao.getInstance(service).queryBookById("1002").START_RANGE);
        assertTrue(binder.existsBookFile(book));
        // After completion both binder queries report true.
        assertTrue(binder.getDownloadStatus(book));
    }

    @Test
    public void resumesFromTheKeptRange() throws Exception {
        // Writes the first 100 bytes and stores a row with START_RANGE 100, then zeroes the
        // in-memory range so that only the stored row carries the offset.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Arrays.copyOf(served, 100));
        book.START_RANGE = 100;
        BookSQLiteDao.getInstance(service).insert(book);
        book.START_RANGE = 0;
        command(true);
        TestSupport.until(() -> actions.contains("UPDATENOTICEACTION") && last().START_RANGE == served.length);
        // The finished file must equal the served bytes exactly, so the first 100 bytes are
        // neither lost nor written twice.
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void failureAndPauseAreBroadcastWithTheProgress() throws Exception {
        // A failing server yields a network notice with no progress, yet the book row is still
        // kept.
        BookServer.failing = true;
        command(true);
        TestSupport.until(() -> actions.contains("NETWORKNOTICEACTION"));
        assertEquals(0, last().START_RANGE);
        assertTrue(BookSQLiteDao.getInstance(service).isexists("1002"));
        // A pause command is confirmed by its own broadcast carrying the book.
        command(false);
        TestSupport.until(() -> actions.contains("PAUSESUCCESSFUL"));
        assertEquals("1002", last().BOOK_ID);
    }
}
