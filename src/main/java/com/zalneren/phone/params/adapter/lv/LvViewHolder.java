/*
 * Wraps one row's root view and sets its children by id; each call looks the child up again with
 * findViewById.
 */
package com.zalneren.phone.params.adapter.lv;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalneren.freebook.MyApplication;

/**
 * The views of one row.
 */
public class LvViewHolder {
    private final View view;

    public LvViewHolder(View view) {
        this.view = view;
    }

    /**
     * The id must name a TextView inside this row, or the cast throws.
     */
    public void setText(int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    /** Loads the picture at url into the row's ImageView. */
    public void setSimpleDraweeView(int id, String url) {
        // Goes through Universal Image Loader with the application's shared display options and
        // first-display listener; the url is passed on unchanged.
        ImageLoader.getInstance().displayImage(url, (ImageView) view.findViewById(id),
                MyApplication.getinstance().getOptions(), MyApplication.getinstance().getAnimateFirstDisplayListener());
    }
}
