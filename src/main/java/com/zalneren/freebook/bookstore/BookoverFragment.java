/*
 * Lists the books of one category page by page from the remote service, filtered by the category
 * id and the whole-book flag from the fragment arguments. The first page loads in LoadData. When
 * the list is scrolled to its last row, the next page number is computed from the row count, a
 * loading footer is shown, and that page is requested. Every response or failure sends a message
 * to the handler, which removes the footer and reopens the finish_load gate so the next page can
 * load. Pages are appended to the adapter, and tapping a row opens that book's detail screen.
 */
package com.zalneren.freebook.bookstore;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zalneren.freebook.R;
import com.zalneren.freebook.base.BaseFragment;
import com.zalneren.freebook.base.ViewFinder;
import com.zalneren.freebook.book.activity.BookdetailActivity;
import com.zalneren.freebook.utils.StringUtils;
import com.zalneren.phone.params.adapter.lv.LvAdapter;
import com.zalneren.phone.params.adapter.lv.LvViewHolder;
import com.zalneren.phone.params.persists.Booklist;
import com.zalneren.phone.params.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class BookoverFragment extends BaseFragment implements
        AbsListView.OnScrollListener,
        View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Argument keys written by newInstance and read in LoadData.
     */
    public static final String CAT_ID_KEY = "cat_id_key";
    public static final String WHOLE_BOOK_KEY = "whole_book_key";
    private static final String TAG = "BookoverFragment";
    private ImageView ivNoNetwork;
    private ListView listview;
    private LinearLayout mydialog;
    private View foot;
    private Adapter adapter;
    /**
     * Total page count from the latest response. It stays 0 until the first response arrives,
     * which blocks scroll-triggered loads until then.
     */
    private int maxpage;
    int pagesize = 10;
    int currentpage = 1;
    int nextpage;
    /**
     * Load gate: set false while a page request is in flight and reset by the handler, so only one
     * page loads at a time.
     */
    private boolean finish_load = true;
    private String cat_id;
    private int wholeBook;

    /**
     * Completion callback for every request, success or failure. It runs on the looper of the
     * thread that constructed the fragment.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (listview.getFooterViewsCount() > 0) {
                listview.removeFooterView(foot);
            }
            finish_load = true;
        }
    };

    @Override
    public void Initialize() {
        adapter = new Adapter(mContext, new ArrayList<Booklist.Book>());
    }

    @Override
    public int onExecuteView(Bundle savedInstanceState) {
        return R.layout.series_fragment;
    }

    @Override
    public void initView(View view, ViewFinder viewFinder) {
        // The footer is inflated once and reused for every page load.
        foot = View.inflate(getActivity().getApplicationContext(),
                R.layout.foot, null);
        listview = (ListView) view.findViewById(R.id.lvBookInfo);
        mydialog = (LinearLayout) view.findViewById(R.id.mydialog);
        ivNoNetwork = (ImageView) view.findViewById(R.id.ivNoNetwork);
        ivNoNetwork.setOnClickListener(this);
        // The footer is added before setAdapter so the ListView wraps the adapter in a
        // footer-aware one. It is removed right away, and the later addFooterView calls in
        // onScroll then work.
        listview.addFooterView(foot);
        listview.setAdapter(adapter);
        listview.removeFooterView(foot);
        listview.setOnItemClickListener(this);
        listview.setOnScrollListener(this);
    }

    @Override
    public void LoadData(Bundle bundle) {
        // Without arguments, cat_id stays null and wholeBook stays 0.
        if (getArguments() != null) {
            cat_id = getArguments().getString(CAT_ID_KEY);
            wholeBook = getArguments().getInt(WHOLE_BOOK_KEY);
        }
        getData(1, pagesize);
    }

    private void getData(int pageidx, int numperpage) {
        mCall = mLemiBookService
                .getBOOKLIST(cat_id, "novel", pageidx, numperpage, wholeBook);
        mCall.enqueue(new retrofit2.Callback<Booklist>() {
            @Override
            public void onResponse(Call<Booklist> call,
                                   Response<Booklist> response) {
                Logger.i(TAG, String.valueOf(response.body()));
                if (response.isSuccessful()) {
                    // addAll appends, so pages accumulate. The empty-list toast depends on
                    // wholeBook: 0 gives the serialising message and any other value the finished
                    // one.
                    maxpage = response.body().getTotalpage();
                    adapter.addAll(response.body().getBooks());
                    mydialog.setVisibility(View.GONE);
                    if (adapter.getCount() == 0) {
                        if (wholeBook == 0) {
                            Toast.makeText(mContext, "当前分类下没有连载中的书籍", Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(mContext, "当前分类下没有已完结的书籍", Toast.LENGTH_LONG).show();
                        }

                    }
                }
                // Always signalled, even on an unsuccessful response, so the footer goes away and
                // loading is re-enabled.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(Call<Booklist> call, Throwable t) {
                // Steps the page counter back on failure but never below zero.
                if (nextpage > 0) {
                    nextpage--;
                }
                handler.sendEmptyMessage(0);
                Logger.e(TAG, t.getMessage());
            }
        });
    }

    /**
     * Preferred constructor: it stores the category id and the whole-book flag as arguments for
     * LoadData.
     */
    public static BookoverFragment newInstance(String catid, int whole_book) {
        BookoverFragment bookoverFragment = new BookoverFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CAT_ID_KEY, catid);
        bundle.putInt(WHOLE_BOOK_KEY, whole_book);
        bookoverFragment.setArguments(bundle);
        return bookoverFragment;
    }

    public static class Adapter extends LvAdapter<Booklist.Book> {

        public Adapter(Context context, List<Booklist.Book> data) {
            super(context, data, R.layout.booklist_item);
        }

        @Override
        public void bindView(int position, LvViewHolder holder,
                             Booklist.Book book) {
            // The cover image address is built from the book's id and passed through
            // StringUtils.getNewString.
            String imageurl = StringUtils.getNewString("http://covers.example:8080/reader/cover.action?picsize=small&id="
                    + book.getId());
            holder.setSimpleDraweeView(R.id.ivItemBookCover, imageurl);
            holder.setText(R.id.tvItemBookName, book.getName());
            holder.setText(R.id.tvItemBookAuthor, "作者:" + book.getAuthor());
            holder.setText(R.id.tvItemBookFocusonNum,
                    book.getFocuson_num() + "人在追");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, final int totalItemCount) {
        // Only fires when the last row is visible. totalItemCount includes any footer view.
        if ((firstVisibleItem + visibleItemCount) == totalItemCount
                && totalItemCount > 0) {
            // The current page rounds up. For example, 20 rows with pagesize 10 give page 2 and
            // next page 3, while 25 rows give page 3 and next page 4.
            if (totalItemCount % pagesize == 0) {
                currentpage = totalItemCount / pagesize;
            } else {
                currentpage = (totalItemCount / pagesize) + 1;
            }
            nextpage = currentpage + 1;
            // A page is requested only if it exists according to maxpage and no other load is
            // pending.
            if (nextpage <= maxpage && finish_load) {
                finish_load = false;
                // Read here: adding the footer calls onScroll again, which rewrites nextpage.
                final int page = nextpage;
                listview.addFooterView(foot);
                // The request is issued from a new thread. If getData throws there, the page
                // counter is stepped back.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            getData(page, pagesize);
                        } catch (Exception e) {
                            nextpage--;
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The retry image reloads currentpage, which is 1 until the user has scrolled, and results
        // are appended to what is already shown.
        getData(currentpage, pagesize);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on the loading footer are ignored.
        if (view != foot) {
            Booklist.Book book = (Booklist.Book) parent.getAdapter().getItem(position);
            BookdetailActivity.start(mContext, book.getId(), book.getName());
        }
    }
}
