/*
 * Shows a paged list of books for one category or for a search, chosen by the title passed in.
 * onCreate loads page 1 through HttpClient, and scrolling to the last row loads the next page of
 * 10 on a background thread. Both paths parse the XML reply with getList, which also sets maxPage
 * from the reply's page count. The background thread posts its rows to a Handler on the main
 * thread, which appends them to the shared lists and refreshes the adapter. A finish_load flag
 * keeps only one page load running at a time. Tapping a row opens BookdetailActivity for that
 * book.
 */
package com.zalneren.freebook.book.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneren.freebook.HttpClient.HttpClient;
import com.zalneren.freebook.MyApplication;
import com.zalneren.freebook.R;
import com.zalneren.freebook.baseactivity.BaseActivity;
import com.zalneren.freebook.book.adapter.BooklistAdapter;
import com.zalneren.freebook.utils.L;
import com.zalneren.freebook.utils.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;

/*
* @Description:书籍列表
*/
public class BookListActivity extends BaseActivity {
    private static final String TAG = "BookListActivity";
    private ListView listview;
    private View foot;
    /**
     * Backs the adapter and the item-click lookup by position. getBook replaces it with a freshly
     * parsed list, and the paging handler appends to it.
     */
    private List<Map<String, String>> lists;
    private BooklistAdapter booklistAdapter;
    private LinearLayout mydialog;
    private TextView titleLeft;
    /**
     * Set as a side effect of getList and read by the scroll listener to stop at the last page. It
     * stays 0 until a reply is parsed, so no extra page can load before the first one.
     */
    private int maxPage;
    private FrameLayout myframelayout;
    private String name;
    private String search_content = "";
    private String id;
    private ImageView ivNoNetwork;
    private TextView have_no_find;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booklist);
        findView();
        initData();
        // Page size 10 matches the page arithmetic in the scroll listener, which assumes 10 rows
        // per page.
        getBook(1, 10);
    }

    /**
     * 打开书籍列表：分类(id)或搜索(search_content)
     */
    public static void start(Context context, String name, String id, String search_content) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("id", id);
        intent.putExtra("search_content", search_content);
        context.startActivity(intent);
    }

    /**
     * 初始化控件
     */
    private void findView() {
        foot = View.inflate(this, R.layout.foot, null);
        titleLeft = (TextView) findViewById(R.id.titleLeft);
        listview = (ListView) findViewById(R.id.booklistview);
        mydialog = (LinearLayout) findViewById(R.id.mydialog);
        myframelayout = (FrameLayout) findViewById(R.id.myframelayout);
        ivNoNetwork = (ImageView) findViewById(R.id.ivNoNetwork);
        have_no_find = (TextView) findViewById(R.id.have_no_find);
        have_no_find.setVisibility(View.GONE);
    }

    /**
     * 初始化数据 设置监听器
     */
    private void initData() {
        // getExtras() is never null when the activity is opened through start(), which always puts
        // all three extras.
        id = getIntent().getExtras().getString("id");
        name = getIntent().getExtras().getString("name");
        search_content = getIntent().getExtras().getString("search_content");
        titleLeft.setText(name);
        titleLeft.setOnClickListener(onClickListener);
        lists = new ArrayList<Map<String, String>>();
        booklistAdapter = new BooklistAdapter(this, lists);
        // On older Android versions a footer can only be added after setAdapter if one was present
        // when the adapter was set. Adding and removing it here lets the scroll listener add it
        // again later.
        listview.addFooterView(foot);
        listview.setAdapter(booklistAdapter);
        listview.removeFooterView(foot);
        listview.setOnScrollListener(onScrollListener);
        listview.setOnItemClickListener(onitemclickListener);
        ivNoNetwork.setOnClickListener(onClickListener);
    }

    /**
     * 获取数据
     *
     * @param index    当前页码
     * @param pageSize 每页显示条数
     */
    private void getBook(final int index, final int pageSize) {
        RequestParams params = MyApplication.getinstance().getParams_2();
        // Search mode is chosen by comparing the title with this fixed string. Any other title
        // sends the category id instead.
        if (name.equals("搜索结果")) {
            params.put("keyword", search_content);
        } else {
            params.put("catid", id);
        }
        params.put("cat", "cat");
        // Page indexes start at 1; the retry image also reloads page 1.
        params.put("pageidx", index);
        params.put("numperpage", pageSize);
        HttpClient.GET_BOOKLIST(params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Shows the loading dialog and hides the list and the retry image until the reply
                // arrives.
                myframelayout.setVisibility(View.VISIBLE);
                mydialog.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
                ivNoNetwork.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                InputStream in;
                try {
                    in = new ByteArrayInputStream(responseBody);
                    // getList returns null on any parse error. The exception that follows is
                    // caught below, which shows the retry image.
                    lists = getList(in);
                    in.close();
                    if (lists.size() > 0) {
                        // The adapter is given the new list object, because lists was just
                        // replaced by the parsed result.
                        booklistAdapter.update(lists);
                        myframelayout.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.VISIBLE);
                        ivNoNetwork.setVisibility(View.GONE);
                    } else {
                        // An empty but valid reply shows the not-found text instead of the retry
                        // image.
                        have_no_find.setVisibility(View.VISIBLE);
                        myframelayout.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.GONE);
                        ivNoNetwork.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    myframelayout.setVisibility(View.GONE);
                    ivNoNetwork.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                myframelayout.setVisibility(View.GONE);
                ivNoNetwork.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Hides the loading dialog after both success and failure.
                mydialog.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 按下返回按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Uses the same animation pair as the title tap before finishing.
            overridePendingTransition(R.anim.enter_right_to_left, R.anim.exit_right_to_left);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The title acts as a back button, and the no-network image retries from page 1.
            switch (v.getId()) {
                case R.id.titleLeft:
                    overridePendingTransition(R.anim.enter_right_to_left, R.anim.exit_right_to_left);
                    finish();
                    break;
                case R.id.ivNoNetwork:
                    getBook(1, 10);
                    break;
            }
        }
    };
    private AdapterView.OnItemClickListener onitemclickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The footer row is visible while a page is loading. Without this check, a tap on it
            // would read a position past the end of lists.
            if (view != foot) {
                Intent intent = new Intent(BookListActivity.this, BookdetailActivity.class);
                // Position indexes lists directly, because the list view has no header rows.
                intent.putExtra("id", lists.get(position).get("id"));
                intent.putExtra("name", lists.get(position).get("name"));
                intent.putExtra("author", lists.get(position).get("author"));
                intent.putExtra("into_info", "book_list");
                startActivity(intent);
            }
        }
    };
    /**
     * Walks the pull-parser events. It creates the result list at the document start, stores
     * totalpage from each nr tag in maxPage, and turns each list tag's attributes into a map. A
     * missing attribute becomes a null value. Any exception, such as malformed XML or a
     * non-numeric totalpage, makes it return null, and maxPage keeps its last value.
     */
    private List<Map<String, String>> getList(InputStream in) {
        List<Map<String, String>> datas = null;
        Map<String, String> map = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8"); // 为Pull解释器设置要解析的XML数据
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        // The parser's first event is START_DOCUMENT, so the list exists before
                        // any list tag is added to it.
                        datas = new ArrayList<Map<String, String>>();

                        break;
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("nr")) {
                            maxPage = Integer.parseInt(parser.getAttributeValue(null, "totalpage"));
                            L.i(TAG, "一共有" + maxPage + "页数据");
                        }
                        if (parser.getName().equals("list")) {
                            map = new HashMap<String, String>();
                            map.put("id", parser.getAttributeValue(null, "id"));
                            map.put("cover_update", parser.getAttributeValue(null, "cover_update"));
                            map.put("type", parser.getAttributeValue(null, "type"));
                            map.put("name", parser.getAttributeValue(null, "name"));
                            map.put("author", parser.getAttributeValue(null, "author"));
                            map.put("whole_book", parser.getAttributeValue(null, "whole_book"));
                            map.put("focuson_num",
                                    parser.getAttributeValue(null, "focuson_num"));
                            datas.add(map);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                type = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            datas = null;
        }
        return datas;
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        // Gate for a page load in progress: set false when a load starts and true again only in
        // the handler.
        boolean finish_load = true;
        int nextpage, currentpage;
        // Holds the rows of the last background load. It is shared with the handler, which clears
        // it after use.
        List<Map<String, String>> l;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // True whenever the last row is on screen. onScroll fires many times while that holds,
            // so the finish_load gate is needed to avoid duplicate loads.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if (totalItemCount > 0) {
                    // Page count from the number of rows, rounding up. Example: 10 rows give page
                    // 1 and next page 2. 25 rows give page 3 and next page 4. With maxPage 3 and
                    // 30 rows, next page 4 is over the limit and nothing loads.
                    currentpage = totalItemCount % 10 == 0 ? totalItemCount / 10
                            : totalItemCount / 10 + 1;
                    nextpage = currentpage + 1;
                    if ((nextpage <= maxPage) && finish_load) {
                        finish_load = false;
                        // Read here: adding the footer calls onScroll again, which rewrites nextpage.
                        final int page = nextpage;
                        listview.addFooterView(foot);
                        // The request runs off the main thread, because Android does not allow
                        // network access on it. Results go back through the handler, since views
                        // can only be changed on the main thread.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    RequestParams params = MyApplication.getinstance().getParams_2();
                                    if (name.equals("搜索结果")) {
                                        params.put("keyword", URLEncoder.encode(search_content, "UTF-8"));
                                    } else {
                                        params.put("catid", id);
                                    }
                                    params.put("cat", "cat");
                                    params.put("pageidx", page);
                                    params.put("numperpage", 10);
                                    URL url = new URL(StringUtils.getNewString("http://follow.books.example:8080/reader/search.action?" + params.toString().trim()));
                                    L.i(TAG, url.toString());
                                    HttpURLConnection conn = (HttpURLConnection) url
                                            .openConnection();
                                    // Waits 2 seconds to connect and 10 seconds to read. A timeout
                                    // goes to the catch branch below.
                                    conn.setConnectTimeout(2000);
                                    conn.setReadTimeout(10000);
                                    // On a non-200 reply, l keeps its previous value. That is null
                                    // before any load, or the list already cleared by the handler,
                                    // so nothing is appended.
                                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                        InputStream in = conn.getInputStream();
                                        l = getList(in);
                                        in.close();
                                    }
                                    conn.disconnect();
                                } catch (Exception e) {
                                    try {
                                        nextpage--;
                                        // The pause delays the message, so finish_load stays false
                                        // for 3 seconds and scrolling cannot start a new load at
                                        // once.
                                        Thread.sleep(3000);
                                    } catch (Exception e1) {
                                    }
                                }
                                // Sent whether the load worked or not, so the handler always
                                // removes the footer and reopens the gate.
                                handler.sendMessage(handler.obtainMessage(123, l));
                            }
                        }).start();

                    }
                }
            }
        }

        // Created while the activity is constructed on the main thread, so handleMessage runs on
        // that thread. It appends the rows, refreshes the adapter, removes the footer and reopens
        // the gate.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                @SuppressWarnings("unchecked")
                List<Map<String, String>> a = (List<Map<String, String>>) msg.obj;
                // A null result from a failed parse is treated as empty, so addAll does not throw.
                if (a == null)
                    a = new ArrayList<Map<String, String>>();
                lists.addAll(a);
                booklistAdapter.update(lists);
                if (listview.getFooterViewsCount() > 0)
                    listview.removeFooterView(foot);
                finish_load = true;
                // The message object and l are the same list. It is cleared only after its rows
                // were copied into lists.
                if (l != null)
                    l.clear();
            };
        };
    };
}
