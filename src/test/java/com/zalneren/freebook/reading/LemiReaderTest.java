package com.zalneren.freebook.reading;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.houbb.opencc4j.util.ZhConverterUtil;
import com.zalneren.freebook.R;
import com.zalneren.freebook.TestSupport;
import com.zalneren.freebook.beans.Book;
import com.zalneren.freebook.beans.Mark;
import com.zalneren.freebook.custormview.CustomDialog;
import com.zalneren.freebook.custormview.WebActivity;
import com.zalneren.freebook.db.dao.BookSQLiteDao;
import com.zalneren.freebook.directory.DirectoryActivity;
import com.zalneren.freebook.library.ZLlibrary;
import com.zalneren.freebook.services.BookUtil;
import com.zalneren.freebook.splash.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LemiReaderTest extends TestSupport {
    private static final String BOOK = "1001";
    private ActivityController<LemiReader> controller;
    private LemiReader reader;
    private View page;
    private List<Map<String, String>> chapters;
    private ZLlibrary library;

    @Before
    public void bookFile() throws Exception {
        library = ZLlibrary.getInstance();
        chapters = BookUtil.getInstance().getItems(TestSupport.downloadBookFile(BOOK));
    }

    /** Starts the reader as the shelf and the detail page do, and waits for the page. */
    private void open(String pageNumber) throws Exception {
        Book book = new Book();
        book.BOOK_ID = BOOK;
        Intent intent = new Intent().putExtra("book", book);
        controller = Robolectric.buildActivity(LemiReader.class, intent).setup();
        reader = controller.get();
        page = reader.findViewById(R.id.mainview);
        if (pageNumber != null) {
            showsPage(pageNumber, 0);
        }
    }

    private void showsPage(final String pageNumber, int chapter) throws Exception {
        TestSupport.until(() -> TestSupport.drawn(page).contains(pageNumber));
        assertEquals(chapters.get(chapter).get("content"), TestSupport.drawn(page).get(0));
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 200, 0));
    }

    private void tap(float x) {
        touch(MotionEvent.ACTION_DOWN, x);
        touch(MotionEvent.ACTION_UP, x);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** One of the reader's popups: menuPopupwindow, backPopupwindow, setPopupWindow. */
    private View popup(String name) throws Exception {
        java.lang.reflect.Field field = LemiReader.class.getDeclaredField(name);
        field.setAccessible(true);
        return ((PopupWindow) field.get(reader)).getContentView();
    }

    @Test
    public void opensAtSavedPlaceAndTurnsPagesAndChapters() throws Exception {
        library.saveautomark(BOOK, new Mark(1, "100102", 1, null));
        open(null);
        showsPage("2/3", 1);
        tap(300);
        showsPage("3/3", 1);
        tap(300);
        showsPage("1/3", 2);
        tap(20);
        showsPage("3/3", 1);
        touch(MotionEvent.ACTION_DOWN, 250);
        touch(MotionEvent.ACTION_MOVE, 100);
        touch(MotionEvent.ACTION_UP, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        showsPage("1/3", 2);
    }

    @Test
    public void firstAndLastChapterGoNoFurther() throws Exception {
        open("1/3");
        tap(20);
        showsPage("1/3", 0);
        controller.pause().stop().destroy();
        library.saveautomark(BOOK, new Mark(4, "100105", 2, null));
        open(null);
        showsPage("3/3", 4);
        tap(300);
        showsPage("3/3", 4);
    }

    @Test
    public void chapterThatCannotBeFetchedShowsRetry() throws Exception {
        BookServer.failing = true;
        open(null);
        View restart = reader.findViewById(R.id.restart);
        TestSupport.until(() -> restart.getVisibility() == View.VISIBLE);
        BookServer.failing = false;
        restart.performClick();
        showsPage("1/3", 0);
        assertEquals(View.GONE, restart.getVisibility());
    }

    @Test
    public void menuTogglesMarksDayNightAndScript() throws Exception {
        open("1/3");
        tap(160);
        assertTrue(reader.getMenuisShow());
        View menu = popup("menuPopupwindow");

        menu.findViewById(R.id.bookmarkBtn).performClick();
        assertEquals(reader.getString(R.string.add_mark_successful), ShadowToast.getTextOfLatestToast());
        assertNotNull(library.getMark(0, "100101", BOOK));
        menu.findViewById(R.id.bookmarkBtn).performClick();
        assertEquals(reader.getString(R.string.delete_mark_successful), ShadowToast.getTextOfLatestToast());
        assertNull(library.getMark(0, "100101", BOOK));

        menu.findViewById(R.id.dayornightBtn).performClick();
        assertEquals(reader.getString(R.string.night), library.getDayorNight());
        assertEquals(reader.getString(R.string.night), ((TextView) menu.findViewById(R.id.dayornightBtn)).getText().toString());

        List<String> simplified = TestSupport.drawn(page);
        popup("backPopupwindow").findViewById(R.id.change).performClick();
        assertEquals(reader.getString(R.string.fanti), library.getTextType());
        List<String> traditional = TestSupport.drawn(page);
        assertNotEquals(simplified, traditional);
        assertEquals(ZhConverterUtil.toTraditional(simplified.get(1)), traditional.get(1));

        reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(reader.getMenuisShow());
        tap(160);
        reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(reader.getMenuisShow());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void settingsKeepThePlaceAndStayInBounds() throws Exception {
        library.saveautomark(BOOK, new Mark(0, "100101", 1, null));
        open(null);
        showsPage("2/3", 0);
        String firstLine = TestSupport.drawn(page).get(1);
        tap(160);
        popup("menuPopupwindow").findViewById(R.id.settingBtn).performClick();
        View settings = popup("setPopupWindow");
        settings.findViewById(R.id.fontLargeIB).performClick();
        assertEquals(21, library.getTextSize());
        assertEquals("21", ((TextView) settings.findViewById(R.id.textSizeTV)).getText().toString());
        TestSupport.until(() -> TestSupport.drawn(page).contains(firstLine));

        library.putTextSize(45);
        settings.findViewById(R.id.fontLargeIB).performClick();
        assertEquals(45, library.getTextSize());
        library.putTextSize(15);
        settings.findViewById(R.id.fontSmallIB).performClick();
        assertEquals(15, library.getTextSize());

        settings.findViewById(R.id.imagetwo).performClick();
        assertEquals(R.color.bg2, library.getBgColor());
        assertEquals(reader.getString(R.string.night), library.getDayorNight());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.selectIVtwo).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.selectIVone).getVisibility());
    }

    @Test
    public void directoryChoiceBecomesTheReadingPlace() throws Exception {
        open("1/3");
        tap(160);
        popup("menuPopupwindow").findViewById(R.id.booklistBtn).performClick();
        Intent started = shadowOf(reader).getNextStartedActivity();
        assertEquals(DirectoryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(BOOK, started.getStringExtra("bookid"));
        controller.pause();
        DirectoryActivity directory = Robolectric.buildActivity(DirectoryActivity.class, started).setup().get();
        android.widget.ListView chapterList = findList(directory.getWindow().getDecorView());
        chapterList.performItemClick(null, 3, 3);
        assertEquals(1, shadowOf(directory).getResultCode());
        shadowOf(reader).receiveResult(started, 1, null);
        controller.resume();
        showsPage("1/3", 3);
    }

    private static android.widget.ListView findList(View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void backKeepsTheBookOnTheShelfWhenAsked() throws Exception {
        open("1/3");
        reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BookSQLiteDao.getInstance(reader).isexists(BOOK));
        assertTrue(reader.isFinishing());
        TestSupport.until(() -> "1".equals(BookServer.shelf.get(BOOK)));
        controller.pause();
        assertNotNull(library.getautomark(BOOK));

        open("1/3");
        reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(reader.isFinishing());
    }

    @Test
    public void backDropsMarksAndCacheWhenDeclined() throws Exception {
        open("1/3");
        tap(160);
        popup("menuPopupwindow").findViewById(R.id.bookmarkBtn).performClick();
        reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(reader.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        assertFalse(BookSQLiteDao.getInstance(reader).isexists(BOOK));
        assertTrue(library.getMarks(BOOK).isEmpty());
        assertNull(library.getautomark(BOOK));
        assertFalse(library.getBookCache(BOOK).exists());
    }

    @Test
    public void fourthChapterShowsTheAdDialogAndBanner() throws Exception {
        library.saveautomark(BOOK, new Mark(3, "100104", 0, null));
        open(null);
        showsPage("1/3", 3);
        LinearLayout strip = (LinearLayout) reader.findViewById(R.id.adLayout);
        assertEquals(MainActivity.keySet[0], strip.getChildAt(0).getTag());
        TestSupport.until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        Intent web = shadowOf(reader).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://pm.reader.example:8092/image/insert.png", web.getStringExtra("apkurl"));

        Dialog first = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        BookServer.insertScreensReversed = true;
        open(null);
        showsPage("1/3", 3);
        TestSupport.until(() -> ShadowDialog.getLatestDialog() != first);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertEquals("http://pm.reader.example:8092/image/insert.png", shadowOf(reader).getNextStartedActivity().getStringExtra("apkurl"));
    }
}
