/*
 * Runs the app as a launch would under Robolectric and prints what each screen shows. After
 * starting the stub book server it builds the splash and advances the main looper by the splash's
 * one-second delay. It then builds the bookshelf from the intent the splash started and waits
 * until the list has rows or the no-book image shows before printing.
 */
package com.zalneren.freebook;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneren.freebook.bookshelf.activity.BookShelfActivity;
import com.zalneren.freebook.splash.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.BookServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the stub server and the program from its launcher, and
 * prints what its screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        BookServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(main);
        // Idling the main looper for one second runs the splash's delayed Runnable, which records
        // the start of the shelf.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric records started activities but does not launch them, so the shelf is built
        // here from the splash's recorded intent.
        BookShelfActivity shelf = Robolectric.buildActivity(BookShelfActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) shelf.findViewById(R.id.pull_refresh_list);
        // Either a filled list or the empty-shelf image ends the wait; otherwise until fails after
        // 15 seconds.
        TestSupport.until(() -> list.getAdapter().getCount() > 0
                || shelf.findViewById(R.id.ivNoBook).getVisibility() == View.VISIBLE);
        print(shelf);
    }

    private static void print(Activity activity) {
        StringBuilder screen = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
        words(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
    }

    /** The words that a person sees on the screen, in order. */
    private static void words(View view, StringBuilder screen) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text prints as one line; an empty one prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            screen.append('[').append(view.getContentDescription()).append("]\n");
        } else if (view instanceof ViewGroup) {
            // Children are visited in child order, so the output follows the view tree depth
            // first, not positions on the screen.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                words(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
