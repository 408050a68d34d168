/*
 * Base class for the app's Robolectric tests. Before a test class runs, it starts the stub server.
 * Before each test it clears the static self-typed fields of ZLlibrary and BookSQLiteDao, and
 * after each test it resets the server's failure and ordering switches. Static helpers wait for
 * conditions while driving the main looper, bind the download service, read started service
 * intents, fetch a book file and capture drawn text.
 */
package com.zalneren.freebook;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.zalneren.freebook.db.dao.BookSQLiteDao;
import com.zalneren.freebook.download.TaskService;
import com.zalneren.freebook.library.ZLlibrary;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.BookServer;

/**
 * What the app's tests share: the stub server up and answering, fresh singletons for each test's
 * new application, waiting for the app's network answers.
 */
public class TestSupport {
    /**
     * Inherited by every subclass, so BookServer.start is called once per test class.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        BookServer.start();
    }

    @After
    public void serverUp() {
        // A test that made the server fail or reverse its order would otherwise pass that setting
        // on to the next test.
        BookServer.failing = false;
        BookServer.insertScreensReversed = false;
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        // The limit is 15 seconds from now; the condition is checked before any wait, so a
        // condition that already holds returns after one final idle.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Network callbacks are posted to the main looper, which runs posted work here only
            // when idled; the sleep gives other threads time between checks.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // A last idle runs whatever the step that satisfied the condition queued.
        ShadowLooper.idleMainLooper();
    }

    /** Each test has a new application: drop the singletons that hold the last one's context. */
    @Before
    public void freshSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{ZLlibrary.class, BookSQLiteDao.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only fields whose type is the class itself are cleared; other static state
                // stays.
                if (f.getType() == c) {
                    f.setAccessible(true);
                    // A null target sets a static field; an instance field of that type would make
                    // set throw.
                    f.set(null, null);
                }
            }
        }
    }

    /** Makes the download service that the screens bind to, as the system would bind it. */
    public static TaskService bindTaskService() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created directly, and its binder is registered so that binding to
        // TaskService anywhere in this application connects to this one instance.
        TaskService service = Robolectric.buildService(TaskService.class).create().get();
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TaskService.class), service.onBind(null));
        return service;
    }

    /** The next service start that carries extras (binding is recorded as a start too), or null. */
    public static Intent nextStartedService() {
        Intent intent;
        // Intents without extras, such as those recorded for a bind, are skipped; each call takes
        // intents off the queue, so the skipped ones are gone.
        do {
            intent = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && intent.getExtras() == null);
        return intent;
    }

    /** Puts the book file into the book's cache, from the server, as a finished download leaves it. */
    public static File downloadBookFile(String bookid) throws Exception {
        // mkdirs lets the cache directory be missing beforehand, and REPLACE_EXISTING overwrites
        // an earlier file of the same name.
        File dir = ZLlibrary.getInstance().getBookCache(bookid);
        dir.mkdirs();
        File file = new File(dir, bookid + ".xml");
        // Reads straight from the stub server; try-with-resources closes the stream even when the
        // copy fails.
        try (InputStream in = new URL("http://follow.reader.example:8080/reader/bookfile.action?id=" + bookid).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** The texts that a view draws. */
    public static List<String> drawn(View view) {
        final List<String> texts = new ArrayList<>();
        // Only drawText(String, float, float, Paint) is captured; text drawn through other Canvas
        // overloads, such as char arrays or ranges, is not collected.
        view.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }
}
