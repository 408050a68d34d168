/*
 * Wraps a fragment's root view so subclasses find children by id; an unknown id gives null.
 */
package com.zalneren.freebook.base;

import android.view.View;

/**
 * Finds the views of a fragment's layout.
 */
public class ViewFinder {
    private final View view;

    public ViewFinder(View view) {
        this.view = view;
    }

    public View findViewById(int id) {
        return view.findViewById(id);
    }
}
