/*
 * Generic BaseAdapter over a caller's list and a single row layout. getView inflates a row only
 * when none is recycled, keeps an LvViewHolder in its tag, and on every call hands that holder and
 * the item to the subclass's bindView. update and addAll change the shared list in place and then
 * notify the list view.
 */
package com.zalneren.phone.params.adapter.lv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over one row layout; subclasses fill a row in bindView.
 */
public abstract class LvAdapter<T> extends BaseAdapter {
    private final Context context;
    /**
     * The caller's list is stored as given; update and addAll mutate it, so it must be modifiable
     * and the caller sees every change.
     */
    private final List<T> data;
    private final int layoutId;

    public LvAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.data = data;
        this.layoutId = layoutId;
    }

    /** Shows these items instead. */
    public void update(List<T> items) {
        // Clearing first and then adding gives one notifyDataSetChanged for the whole swap; items
        // must not be this adapter's own list, which clear would empty before the add.
        data.clear();
        addAll(items);
    }

    /** Shows these items after the others. */
    public void addAll(List<T> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow an item after update or addAll.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated row gets a holder; a recycled row keeps its old tag, so bindView
        // must set every view it uses or old values stay visible.
        if (convertView == null) {
            // Passing the parent with false takes its layout params without attaching the row,
            // which the list view does itself.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            convertView.setTag(new LvViewHolder(convertView));
        }
        bindView(position, (LvViewHolder) convertView.getTag(), getItem(position));
        return convertView;
    }

    public abstract void bindView(int position, LvViewHolder holder, T item);
}
