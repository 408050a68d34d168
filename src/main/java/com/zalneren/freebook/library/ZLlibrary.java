/*
 * One instance per process, built on the application context, holds the SharedPreferences file
 * named reader and a Gson that stores marks as JSON. Settings have defaults that apply until a
 * value is put. A book's bookmark list lives under mark_<id>, and its single reading position
 * under automark_<id>. The class also maps a book id to its cache folder, which TaskService and
 * BookReader write into and deletebookcache clears.
 */
package com.zalneren.freebook.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalneren.freebook.MyApplication;
import com.zalneren.freebook.R;
import com.zalneren.freebook.beans.Mark;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The reader's settings, bookmarks and reading positions, kept in SharedPreferences.
 */
public class ZLlibrary {
    private static ZLlibrary instance;
    private final Context context;
    private final SharedPreferences sp;
    private final Gson gson = new Gson();

    private ZLlibrary(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("reader", Context.MODE_PRIVATE);
    }

    public static synchronized ZLlibrary getInstance() {
        if (instance == null) {
            instance = new ZLlibrary(MyApplication.getContext());
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public DisplayMetrics getDisplayMetrics() {
        return context.getResources().getDisplayMetrics();
    }

    public int getWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public int getHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public String getDayorNight() {
        return sp.getString("dayornight", context.getString(R.string.day));
    }

    public void putdayorNight(String dayornight) {
        sp.edit().putString("dayornight", dayornight).apply();
    }

    /**
     * The colour resource of the night background, bg1 to bg3.
     */
    public int getBgColor() {
        return sp.getInt("bgcolor", R.color.bg1);
    }

    public void putbgColor(int color) {
        sp.edit().putInt("bgcolor", color).apply();
    }

    public int getTextSize() {
        return sp.getInt("textsize", 20);
    }

    public void putTextSize(int size) {
        sp.edit().putInt("textsize", size).apply();
    }

    public String getTextType() {
        return sp.getString("texttype", context.getString(R.string.jianti));
    }

    public void saveTextType(String type) {
        sp.edit().putString("texttype", type).apply();
    }

    /**
     * The system's own brightness, 0..255.
     */
    public int getdefaultScreen(Context context) {
        // Falls back to 125 when the system has no brightness setting.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 125);
    }

    public void putScreendefaultLight(int light) {
        sp.edit().putInt("defaultlight", light).apply();
    }

    /**
     * The reader's brightness, the system's own until one is chosen.
     */
    public int getScreenLight(Context context) {
        // Checks three levels in order: the chosen brightness, else the stored default, else the
        // system's current value. For example, with neither key set and a system value of 200, the
        // result is 200.
        return sp.getInt("screenlight", sp.getInt("defaultlight", getdefaultScreen(context)));
    }

    public void putScreenLight(int light, Context context) {
        sp.edit().putInt("screenlight", light).apply();
    }

    public void setScreenLight(int light, Context context) {
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        // Maps 0..255 to the window's 0..1 scale, so 128 gives about 0.5. The context must be an
        // Activity, or the cast throws.
        params.screenBrightness = light / 255f;
        ((Activity) context).getWindow().setAttributes(params);
    }

    public List<Mark> getMarks(String bookid) {
        List<Mark> marks = gson.fromJson(sp.getString("mark_" + bookid, null),
                new TypeToken<List<Mark>>() {
                }.getType());
        // Gson returns null for a missing key, so a book with no bookmarks gets a new empty list
        // that callers can add to and put back.
        return marks == null ? new ArrayList<Mark>() : marks;
    }

    public void putMarks(String bookid, List<Mark> marks) {
        sp.edit().putString("mark_" + bookid, gson.toJson(marks)).apply();
    }

    /**
     * The bookmark on page position of the chapter, or null.
     */
    public Mark getMark(int position, String chapterId, String bookid) {
        for (Mark mark : getMarks(bookid)) {
            // A mark matches by page and chapter id rather than chapter order, the same test
            // BookReader.saveMark uses.
            if (mark.position == position && mark.chapterId.equals(chapterId)) {
                return mark;
            }
        }
        return null;
    }

    public void deletemark(String bookid) {
        // Drops every bookmark of the book at once.
        sp.edit().remove("mark_" + bookid).apply();
    }

    /**
     * The reading position of the book, or null before it was first read.
     */
    public Mark getautomark(String bookid) {
        // A missing key makes Gson return null, which BookReader.openBook reads as never opened.
        return gson.fromJson(sp.getString("automark_" + bookid, null), Mark.class);
    }

    public void saveautomark(String bookid, Mark mark) {
        sp.edit().putString("automark_" + bookid, gson.toJson(mark)).apply();
    }

    public void deleteautomark(String bookid) {
        sp.edit().remove("automark_" + bookid).apply();
    }

    public File getBookCache(String bookid) {
        return new File(MyApplication.getinstance().getBookCachePath(), bookid);
    }

    /**
     * Deletes the book's folder: the book file and its chapters.
     */
    public void deletebookcache(String bookid) {
        delete(getBookCache(bookid));
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file, so the recursion stops there. Children are
        // deleted first because a folder must be empty before File.delete removes it.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
        file.delete();
    }
}
