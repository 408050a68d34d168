/*
 * Hosts one BookoverFragment in a bare container, passing it the catid extra and the whole_book
 * state, which defaults to 0 when absent.
 */
package com.zalneren.freebook.bookstore;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

/**
 * Example: nothing in this version of the program hosts BookoverFragment; this activity hosts it
 * for the category and the state (0 serial, 1 finished) that its intent names.
 */
public class BookoverExampleActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // The container needs an id because the fragment transaction adds into a view by id.
        content.setId(android.R.id.custom);
        setContentView(content);
        getSupportFragmentManager().beginTransaction().add(android.R.id.custom, BookoverFragment.newInstance(
                getIntent().getStringExtra("catid"), getIntent().getIntExtra("whole_book", 0))).commit();
    }
}
