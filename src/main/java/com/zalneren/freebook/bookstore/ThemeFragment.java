/*
 * Shows a list of book categories under a header grid of banner covers, both filled from one
 * service request for "novel". Initialize builds the two adapters on empty lists, initView
 * attaches the header and grid, and LoadData runs getBangdan, which sets the list adapter and
 * enqueues the call. The response body is split into two groups of subcategories, one per adapter.
 * A tap on a grid cell or a list row opens BookListActivity with that entry's name and id, and
 * tapping the no-network image repeats the request.
 */
package com.zalneren.freebook.bookstore;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalneren.freebook.R;
import com.zalneren.freebook.base.BaseFragment;
import com.zalneren.freebook.base.ViewFinder;
import com.zalneren.freebook.book.activity.BookListActivity;
import com.zalneren.freebook.utils.StringUtils;
import com.zalneren.phone.params.adapter.lv.LvAdapter;
import com.zalneren.phone.params.adapter.lv.LvViewHolder;
import com.zalneren.phone.params.persists.Theme;
import com.zalneren.phone.params.utils.Logger;
import com.zalneren.phone.params.view.gridview.MyGridView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ThemeFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = "BooktoplistActivity";

    private View headerView;

    private LinearLayout mydialog;
    private ImageView ivNoNetwork;
    private MyGridView gridView;
    private ListView lvBang;


    /**
     * Feeds the header grid; both adapters are created in Initialize, which has to run before
     * initView binds this one to the grid.
     */
    private Adapter mAdapter;
    private ThemeAdapter mThemeAdapter;

    @Override
    public void Initialize() {


        mThemeAdapter = new ThemeAdapter(mContext, new ArrayList<Theme.Subcat>());
        mAdapter = new Adapter(mContext, new ArrayList<Theme.Subcat>());
    }

    @Override
    public int onExecuteView(Bundle bundle) {
        return R.layout.activity_booktoplist;
    }

    @Override
    public void initView(View view, ViewFinder viewFinder) {


        headerView = View.inflate(getActivity().getApplicationContext(), R.layout.topselling_header, null);

        gridView = (MyGridView) headerView.findViewById(R.id.bann_gridview);

        gridView.setAdapter(mAdapter);

        gridView.setOnItemClickListener(onItemClickListener);
        lvBang = (ListView) viewFinder.findViewById(R.id.lvBang);

        // The header is added before getBangdan calls setAdapter, and passing false makes it
        // unselectable; the list then wraps its adapter, so row positions count the header as 0.
        lvBang.addHeaderView(headerView, null, false);

        lvBang.setOnItemClickListener(this);

        mydialog = (LinearLayout) viewFinder.findViewById(R.id.mydialog);
        ivNoNetwork = (ImageView) viewFinder.findViewById(R.id.ivNoNetwork);
        ivNoNetwork.setOnClickListener(this);


    }

    @Override
    public void LoadData(Bundle bundle) {


        getBangdan();

    }

    // 获取排行榜
    private void getBangdan() {
        lvBang.setAdapter(mThemeAdapter);

        mCall = mLemiBookService.getLibrarylist("novel");

        mCall.enqueue(new Callback<Theme>() {
            @Override
            public void onResponse(Call<Theme> call, Response<Theme> response) {
                // Group 1 of the response fills the banner grid and group 0 the list; a
                // non-successful response shows the retry image but leaves the list as it was.
                if (response.isSuccessful()) {

                    mAdapter.update(Theme.getSubcats(response.body(), 1));

                    mThemeAdapter.update(Theme.getSubcats(response.body(), 0));

                    ivNoNetwork.setVisibility(View.GONE);
                    lvBang.setVisibility(View.VISIBLE);
                } else {
                    ivNoNetwork.setVisibility(View.VISIBLE);
                }
                // Runs after either branch, so mydialog is hidden whatever the status code;
                // onFailure hides it too.
                mydialog.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Theme> call, Throwable t) {
                ivNoNetwork.setVisibility(View.VISIBLE);
                mydialog.setVisibility(View.GONE);
            }
        });
    }


    private static class Adapter extends LvAdapter<Theme.Subcat> {

        public Adapter(Context context, List<Theme.Subcat> dates) {
            super(context, dates, R.layout.tiolist_item);
        }

        /**
         * Each banner cell's cover address is built from the entry's id and topspot and passed
         * through StringUtils.getNewString before loading.
         */
        @Override
        public void bindView(int i, LvViewHolder lvViewHolder, Theme.Subcat subcat) {
            String imageurl = StringUtils.getNewString("http://covers.example:8080/reader/cover.action?picsize=small&id=" + subcat.getId() + "&topspot=" + subcat.getTopspot());
            lvViewHolder.setSimpleDraweeView(R.id.banner_item, imageurl);
        }
    }

    private static class ThemeAdapter extends LvAdapter<Theme.Subcat> {

        public ThemeAdapter(Context context, List<Theme.Subcat> dates) {
            super(context, dates, R.layout.topselling_item);
        }

        /**
         * List rows build the cover address from the cover id instead of the id, and a follow
         * count of 120 shows as 120人在追.
         */
        @Override
        public void bindView(int i, LvViewHolder lvViewHolder, Theme.Subcat subcat) {
            String imageurl = StringUtils.getNewString("http://covers.example:8080/reader/cover.action?picsize=small&id=" + subcat.getCoverid());
            Logger.i(TAG, imageurl);
            lvViewHolder.setSimpleDraweeView(R.id.ivItemBangBookPageFirst, imageurl);
            lvViewHolder.setText(R.id.tvItemBangTitle, subcat.getName());
            lvViewHolder.setText(R.id.tvItemBangContent, subcat.getFocuson_num() + "人在追");

        }
    }

    // item添加点击事件
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        // The grid has no header, so position indexes the Adapter's entries directly.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // 取出字段
            Theme.Subcat bangdanlist = (Theme.Subcat) parent.getAdapter().getItem(position);
            BookListActivity.start(mContext, bangdanlist.getName(), bangdanlist.getId(), null);

        }
    };

    /**
     * Handles list rows: parent.getAdapter() is the header-wrapping adapter, so getItem(position)
     * skips the header, and the unselectable header itself does not reach this handler.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // 取出字段
        Theme.Subcat bangdanlist = (Theme.Subcat) parent.getAdapter().getItem(position);
        // item中的数据传给二级页面
        BookListActivity.start(mContext, bangdanlist.getName(), bangdanlist.getId(), null);
    }

    /**
     * Only ivNoNetwork registers this listener, so a tap on it reruns the whole request.
     */
    @Override
    public void onClick(View v) {
        getBangdan();
    }

    public static ThemeFragment newInstance(){
        return new ThemeFragment();
    }
}
