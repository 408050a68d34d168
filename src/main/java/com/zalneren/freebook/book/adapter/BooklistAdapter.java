/*
 * Renders a list of books, each a map of string fields, as rows with a cover image, name, author
 * and follower count. Rows reuse inflated views through a Holder stored in the view tag. The cover
 * is loaded asynchronously by Universal Image Loader, using display options and a first-display
 * listener taken from MyApplication.
 */
package com.zalneren.freebook.book.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.freebook.MyApplication;
import com.zalneren.freebook.R;
import com.zalneren.freebook.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

public class BooklistAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Shared display settings and animation listener, read once when the adapter is built.
     */
    private DisplayImageOptions options = MyApplication.getinstance().getOptions();
    private ImageLoadingListener animateFirstListener = MyApplication.getinstance().getAnimateFirstDisplayListener();
    /**
     * Each map is expected to hold the keys id, name, author and focuson_num that getView reads.
     */
    private List<Map<String, String>> list;

    public BooklistAdapter(Context context, List<Map<String, String>> list) {
        layoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
    }

    /**
     * Replaces the list reference instead of copying it, then redraws, so later changes to the
     * caller's list also show on the next redraw.
     */
    public void update(List<Map<String, String>> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across update calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // The first use of a row inflates the layout and caches its four child views, while
        // recycled rows skip the lookups by reading the Holder back from the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = layoutInflater.inflate(R.layout.booklist_item, parent, false);
            holder.ivItemBookCover = (ImageView) convertView.findViewById(R.id.ivItemBookCover);
            holder.tvItemBookName = ((TextView) convertView.findViewById(R.id.tvItemBookName));
            holder.tvItemBookAuthor = ((TextView) convertView.findViewById(R.id.tvItemBookAuthor));
            holder.tvItemBookFocusonNum = (TextView) convertView.findViewById(R.id.tvItemBookFocusonNum);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The cover URL is the base address plus the request params rendered as a query string,
        // with picsize set to small and the book id added, then passed through
        // StringUtils.getNewString.
        RequestParams params = MyApplication.getinstance().getParams_2();
        params.put("picsize", "small");
        params.put("id", list.get(position).get("id"));
        String imageurl = StringUtils.getNewString("http://follow.example:8080/reader/cover.action?" + params);
        ImageLoader.getInstance().displayImage(imageurl, holder.ivItemBookCover, options, animateFirstListener);
        holder.tvItemBookName.setText(list.get(position).get("name"));
        // String concatenation turns a missing author or focuson_num into the text null rather
        // than failing.
        holder.tvItemBookAuthor.setText(context.getResources().getString(R.string.bookauthor) + list.get(position).get("author"));
        holder.tvItemBookFocusonNum.setText(list.get(position).get("focuson_num") + "人在追");
        return convertView;
    }

    class Holder {
        ImageView ivItemBookCover;
        TextView tvItemBookName;
        TextView tvItemBookAuthor;
        TextView tvItemBookFocusonNum;
    }

}
