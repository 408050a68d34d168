/*
 * A LinearLayout subclass with only the inflation constructor, so it can be declared in layout
 * files and arranges children as a LinearLayout.
 */
package com.zalneren.freebook.custormview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Shown instead of the page when a chapter could not be fetched; a tap on it fetches again.
 */
public class Restart extends LinearLayout {
	public Restart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
