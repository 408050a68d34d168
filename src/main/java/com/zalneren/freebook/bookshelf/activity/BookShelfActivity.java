/*
 * Shows the user's bookshelf as a list whose adapter mixes stored books from bookHandler with
 * banners fetched from the server. Download state comes through an AIDL binding to TaskService,
 * which is bound in onStart and released in onStop. While bound, a tap opens a finished book in
 * the reader or hands an incomplete one to TaskService to download. Between onResume and onPause,
 * a Handler loop refreshes the adapter every 5 seconds, and a broadcast receiver reloads on
 * download and network actions. The isMenuShow flag, set by a long press or the menu key, puts the
 * list into multi-select delete mode and suspends both refresh paths so checkbox choices are not
 * reset.
 */
package com.zalneren.freebook.bookshelf.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneren.freebook.HttpClient.HttpClient;
import com.zalneren.freebook.IMyAidlInterface;
import com.zalneren.freebook.MyApplication;
import com.zalneren.freebook.R;
import com.zalneren.freebook.baseactivity.BaseActivity;
import com.zalneren.freebook.beans.Banner;
import com.zalneren.freebook.beans.Book;
import com.zalneren.freebook.book.activity.SetingActivity;
import com.zalneren.freebook.bookshelf.adapter.BookShelfAdapter;
import com.zalneren.freebook.custormview.WebActivity;
import com.zalneren.freebook.custormview.listview.Pull__refreshlistview;
import com.zalneren.freebook.download.TaskService;
import com.zalneren.freebook.reading.LemiReader;
import com.zalneren.freebook.services.DownloadService;
import com.zalneren.freebook.utils.L;
import com.zalneren.freebook.utils.NetWorkUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class BookShelfActivity extends BaseActivity implements Pull__refreshlistview.IXListViewListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        BookShelfAdapter.BookListener, View.OnClickListener {
    private static final String TAG = "BookShelfActivity";

    /**
     * Reused by onClick for each navigation to another screen.
     */
    private Intent intent;
    private Pull__refreshlistview listview;
    /**
     * True while the delete bar and checkboxes are visible. UpdateHandler and mBroadcastReceiver
     * read it to skip refreshes, and onItemClick and onKeyDown read it to change their behavior.
     */
    private boolean isMenuShow = false;
    private LinearLayout linearbottom;
    private TextView btnCancel, btnDelete;
    private ImageView titleRight, titleBtnSearch, ivNoBook, titleLeft;
    private BookShelfAdapter myadapter;
    /**
     * Replaced, not mutated, on each reload from bookHandler.findbook(), and UpdateHandler reads
     * the current reference through the activity on every tick.
     */
    private List<Book> books = new ArrayList<>();
    /**
     * Filled only by getBanner, which clears it before parsing.
     */
    private List<Banner> banners = new ArrayList<>();
    /**
     * Holds the last flag computed in onClick for removeSelectedBook.
     */
    private String push;


    /**
     * Adapter callback asking whether a book is downloading. It returns false when the service is
     * not bound or when any call throws. The result of existsBookFile is discarded, so only
     * getDownloadStatus decides the answer.
     */
    @Override
    public boolean getStatus(Book book) {
        boolean status = false;
        if (mIMyAidlInterface != null) {
            try {
                mIMyAidlInterface.existsBookFile(book);
                status = mIMyAidlInterface.getDownloadStatus(book);
            } catch (Exception e) {
            }
        }

        return status;
    }

    /**
     * Forwards removal to the bound service and does nothing if it is not bound yet. A
     * RemoteException is only printed.
     */
    @Override
    public void delete(Book book) {
        if (mIMyAidlInterface != null) {
            try {
                mIMyAidlInterface.delete(book);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pull refresh and load-more are both disabled, which is why onRefresh and onLoadMore are
     * empty. findView must run before setOnclicklistener, and the adapter must exist first because
     * setOnclicklistener registers this activity as its BookListener. getBanner fills banners
     * asynchronously after the list is first shown with books only.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookshelf);
        findView();

        listview.setXListViewListener(this);
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(false);
        books = bookHandler.findbook();
        myadapter = new BookShelfAdapter(books, banners, MyApplication.getContext());
        setOnclicklistener();
        listview.setAdapter(myadapter);
        getBanner();
    }

    /**
     * Created lazily in onResume and set to null in onPause, so each resume starts a fresh
     * 5-second refresh loop.
     */
    Update update;
    UpdateHandler updateHandler;

    /**
     * Binding here and unbinding in onStop ties the service to the visible period. Until
     * onServiceConnected runs, mIMyAidlInterface is null and book taps are ignored.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, TaskService.class);
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * 更新任务状态
     */
    private static class Update implements Runnable {
        private Handler handler;

        /**
         * Must be called before the runnable is posted, or run would use a null handler, and
         * onResume does this each time.
         */
        public void setHandler(UpdateHandler handler) {
            this.handler = handler;
        }

        /**
         * Sends message 0 instead of refreshing directly. handleMessage then does the refresh and
         * schedules this runnable again, so each run produces one tick.
         */
        @Override
        public void run() {
            handler.removeCallbacksAndMessages(0);
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Created in onResume on the UI thread, so its messages and the adapter updates they trigger
     * run on that thread. It holds the activity strongly, and onPause removes all its queued work
     * and drops it.
     */
    static class UpdateHandler extends Handler {
        private BookShelfActivity bookShelfActivity;
        /**
         * Set to 5000 by onResume, giving the gap between refresh ticks.
         */
        private int mDelayMillis;
        private Runnable runnable;

        public UpdateHandler(int delayMillis, Runnable runnable, BookShelfActivity bookShelfActivity) {
            mDelayMillis = delayMillis;
            this.runnable = runnable;
            this.bookShelfActivity = bookShelfActivity;
        }

        /**
         * Trace: onResume posts update at t=5s, run sends message 0, and this method refreshes and
         * posts update again for t=10s, and so on. The repost happens even while the menu is
         * shown, so the loop keeps going and only the refresh is skipped.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!bookShelfActivity.isMenuShow) {
                /**
                 * isMenuShow为了防止正在进行删除操作
                 */
                bookShelfActivity.myadapter.updateBook(bookShelfActivity.books, bookShelfActivity.banners, true);
            }
            postDelayed(runnable, mDelayMillis);
        }
    }

    /**
     * Registers four actions, each of which only triggers a reload in mBroadcastReceiver. They are
     * unregistered in onPause, and the two calls must stay paired because unregisterReceiver
     * throws for a receiver that is not registered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PAUSESUCCESSFUL");
        intentFilter.addAction("STARTDOWNACTION");
        intentFilter.addAction("NETWORKNOTICEACTION");
        intentFilter.addAction("UPDATENOTICEACTION");
        this.registerReceiver(mBroadcastReceiver, intentFilter);

        if (update == null) {
            update = new Update();
        }
        if (updateHandler == null) {
            updateHandler = new UpdateHandler(5000, update, this);
        }
        // Rewired every time, because update is newly created after each pause.
        update.setHandler(updateHandler);
        // The first tick comes after 5 seconds, not immediately.
        updateHandler.postDelayed(update, 5000);
    }

    /**
     * Passing null to removeCallbacksAndMessages removes every pending runnable and message, which
     * ends the loop. Nulling both fields lets onResume rebuild them.
     */
    @Override
    protected void onPause() {
        if (update != null) {
            update = null;
        }
        if (updateHandler != null) {
            updateHandler.removeCallbacksAndMessages(null);
            updateHandler = null;
        }
        unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindService(mServiceConnection);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIMyAidlInterface = IMyAidlInterface.Stub.asInterface(service);
            L.i(TAG, "onServiceConnected() called with: " + "服务连接成功!");
            books = bookHandler.findbook();
            myadapter.updateBook(books, banners, true);
            myadapter.notifyDataSetChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            L.i(TAG, "onServiceDisconnected() called with: " + "服务解除绑定成功!");
            mIMyAidlInterface = null;

        }
    };

    /**
     * The list is reread from bookHandler because the stored books may have changed while the
     * activity was stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        L.i(TAG, "onRestart() called with: " + "");
        books = bookHandler.findbook();
        myadapter.updateBook(books, banners, true);
        myadapter.notifyDataSetChanged();
    }

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, and each use checks it for
     * null first.
     */
    private IMyAidlInterface mIMyAidlInterface = null;

    /**
     * Empty because onCreate disables pull refresh, and onLoadMore is empty for the same reason
     * with load-more.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Rows are dispatched by view type. Books either toggle their checkbox in delete mode or open
     * or download. Banners report the click, then download an app or open a page. Any other type
     * falls to default and is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent.getAdapter() is used rather than myadapter because the position also counts the
        // list's header rows.
        int type = parent.getAdapter().getItemViewType(position);
        switch (type) {
            case BookShelfAdapter.ISBOOK: {
                // In delete mode a tap only flips the row's checkbox and never opens or downloads
                // the book.
                if (isMenuShow) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbDelete);
                    checkBox.setChecked(!checkBox.isChecked());
                    return;
                }
                final Book book = (Book) parent.getAdapter().getItem(position);
                // Until the download service is bound the tap is ignored.
                if (mIMyAidlInterface == null) {
                    return;
                }
                try {
                    // A book with a local file whose START_RANGE has reached BOOK_SIZE counts as
                    // complete. For example, 1048576 of 1048576 opens the reader, while 524288 of
                    // 1048576 resumes the download.
                    if (mIMyAidlInterface.existsBookFile(book)) {
                        if (book.START_RANGE == book.BOOK_SIZE) {
                            //读书
                            bookHandler.updateisupdate(book.BOOK_ID);
                            Intent intent = new Intent(getApplicationContext(), LemiReader.class);
                            intent.putExtra("book", book);
                            intent.putExtra("bookid", book.BOOK_ID);
                            startActivity(intent);
                        } else {
                            //断点下载
                            Intent intent = new Intent(this, TaskService.class);
                            intent.putExtra("book", book);
                            if (mIMyAidlInterface != null) {
                                // Passes the service's current download status for this book as
                                // the start extra to TaskService.
                                intent.putExtra("start", mIMyAidlInterface.getDownloadStatus(book));
                                L.i(TAG, "onItemClick() called with: " + "!mIMyAidlInterface.getDownloadStatus(book.BOOK_ID)=" + mIMyAidlInterface.getDownloadStatus(book));
                            } else {
                                L.i(TAG, "mIMyAidlInterface is null true");
                                intent.putExtra("start", true);
                            }
                            startService(intent);
                        }
                    } else {
                        // With no local file yet, the download is always started with start set to
                        // true.
                        Intent intent = new Intent(this, TaskService.class);
                        intent.putExtra("book", book);
                        intent.putExtra("start", true);
                        startService(intent);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            break;
            case BookShelfAdapter.ISBANNER:
                final Banner banner = (Banner) parent.getAdapter().getItem(position);
                L.i(TAG, banner.toString());
                final String title = banner.getTitle();
                final String link = banner.getLink();
                // Reports the click with the banner id. Both callbacks are empty, so the response
                // does not affect what follows.
                RequestParams params = MyApplication.getinstance().getParams_2();
                params.put("bannerid", banner.getId());
                HttpClient.ONCLICK_BANNER(params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    }
                });
                // Download banners (download == 2 in getBanner) start DownloadService with the
                // link and title. When getNetworkState returns anything other than 1, a dialog
                // warning about 2G/3G/4G asks for confirmation first.
                if (banner.isdownload()) {
                    if (NetWorkUtil.getNetworkState(getApplicationContext()) == 1) {
                        Intent intent = new Intent(BookShelfActivity.this, DownloadService.class);
                        intent.putExtra("apkurl", link);
                        intent.putExtra("apkname", title);
                        startService(intent);
                    } else {
                        Dialog dialog = new AlertDialog.Builder(this)
                                .setTitle("下载")
                                .setMessage("你当前处于2G/3G/4G情况下，是否继续下载（土豪请随意）?")
                                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(BookShelfActivity.this, DownloadService.class);
                                        intent.putExtra("apkurl", link);
                                        intent.putExtra("apkname", title);
                                        startService(intent);
                                    }
                                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        dialog.setTitle("下载");
                        dialog.show();
                    }
                } else {
                    // Non-download banners open the link in WebActivity, passed under the same
                    // apkurl extra key.
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("apkurl", link);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A long press on a data row, at a position at or past the header count, enters delete mode,
     * and presses on headers are ignored. It returns false, leaving the event unconsumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= listview.getHeaderViewsCount()) {
            showMenu(true);
        }
        return false;
    }

    /**
     * Keeps the bottom bar's visibility, isMenuShow and the adapter's checkbox mode in step, and
     * every entry to or exit from delete mode goes through here.
     */
    private void showMenu(boolean show) {
        linearbottom.setVisibility(show ? View.VISIBLE : View.GONE);
        isMenuShow = show;
        myadapter.setCheckBoxShow(show);
    }

    private void findView() {
        ivNoBook = (ImageView) findViewById(R.id.ivNoBook);
        listview = (Pull__refreshlistview) findViewById(R.id.pull_refresh_list);
        linearbottom = (LinearLayout) findViewById(R.id.layoutMenu);
        btnDelete = (TextView) findViewById(R.id.btnDelete);
        btnCancel = (TextView) findViewById(R.id.btnCancel);
        titleRight = (ImageView) findViewById(R.id.titleRight);
        titleBtnSearch = (ImageView) findViewById(R.id.titleBtnSearch);
        titleLeft = (ImageView) findViewById(R.id.titleLeft);
    }

    /**
     * Also registers this activity as the adapter's BookListener, which connects the getStatus,
     * delete, call and CheckBoxCount callbacks.
     */
    private void setOnclicklistener() {
        listview.setOnItemClickListener(this);
        listview.setOnItemLongClickListener(this);
        btnDelete.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        titleBtnSearch.setOnClickListener(this);
        titleLeft.setOnClickListener(this);
        ivNoBook.setOnClickListener(this);
        myadapter.setBookListener(this);
    }

    /**
     * Adapter callback: when nohave is true, the list is hidden and the empty-shelf image is
     * shown, which onClick links to the store.
     */
    @Override
    public void call(boolean nohave) {
        listview.setVisibility(nohave ? View.GONE : View.VISIBLE);
        ivNoBook.setVisibility(nohave ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps the delete button label in step with the number of checked rows, so 3 checked rows
     * give 删除(3).
     */
    @Override
    public void CheckBoxCount(int Count) {
        btnDelete.setText("删除(" + Count + ")");
    }

    /**
     * ivNoBook and titleRight both open BookStoreActivity with issearch false, while
     * titleBtnSearch opens it with issearch true.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleLeft:
                intent = new Intent(MyApplication.getContext(), SetingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_right_to_left, R.anim.exit_right_to_left);
                break;

            case R.id.titleBtnSearch:
                intent = new Intent(MyApplication.getContext(), BookStoreActivity.class);
                intent.putExtra("issearch", true);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_right_to_left, R.anim.exit_right_to_left);
                break;

            case R.id.titleRight:
                intent = new Intent(MyApplication.getContext(), BookStoreActivity.class);
                intent.putExtra("issearch", false);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_right_to_left, R.anim.exit_right_to_left);
                break;

            case R.id.ivNoBook:
                intent = new Intent(MyApplication.getContext(), BookStoreActivity.class);
                intent.putExtra("issearch", false);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_right_to_left, R.anim.exit_right_to_left);
                break;

            case R.id.btnDelete:
                // The isupdate preference, which defaults to true, becomes the string flag 1 or 0
                // passed to removeSelectedBook.
                boolean ispush = sp.getBoolean("isupdate", true);
                push = ispush ? "1" : "0";
                myadapter.removeSelectedBook(bookHandler, push);
                // After removal the list is reread from bookHandler before leaving delete mode, so
                // the adapter shows the stored state.
                books = bookHandler.findbook();
                myadapter.updateBook(books, banners, true);
                showMenu(false);
                break;

            case R.id.btnCancel:
                showMenu(false);
                break;

            default:
                break;
        }
    }

    /**
     * Trace: BACK in delete mode only leaves that mode and returns false. BACK otherwise calls
     * Exit() and then, since BACK is not MENU, still reaches super.onKeyDown. MENU toggles delete
     * mode and returns false, and any other key goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean flag = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isMenuShow) {
                showMenu(false);
                return flag;
            } else {
                Exit();
            }

        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showMenu(!isMenuShow);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Requests the banner list, rebuilds banners from the JSON array named banners, then pushes
     * books and banners to the adapter.
     */
    private void getBanner() {
        RequestParams params = MyApplication.getinstance().getParams_2();
        HttpClient.GET_BANNERLIST(params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Cleared before parsing, so an exception in the loop, such as a missing key,
                // leaves banners empty or partly filled, and the adapter is not updated in that
                // case.
                banners.clear();
                String s = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Log.i(TAG, "onSuccess: s" + jsonObject);
                    JSONArray jsonArray = jsonObject.getJSONArray("banners");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject bannerObject = jsonArray.getJSONObject(j);
                        int id = bannerObject.getInt("id");
                        String title = bannerObject.getString("title");
                        String desc = bannerObject.getString("description");
                        int download = bannerObject.getInt("download");
                        boolean dl;
                        // Only a download value of 2 marks a download banner, so 2 gives true
                        // while 0 or 1 give false.
                        if (download == 2) {
                            dl = true;
                        } else {
                            dl = false;
                        }
                        String link = bannerObject.getString("link");
                        String icon = bannerObject.getString("icon");
                        Banner banner = new Banner(id, title, desc, dl, link, icon);
                        banners.add(banner);
                    }
                    myadapter.updateBook(books, banners, true);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
                listview.stopRefresh();
                listview.stopLoadMore();
                listview.setRefreshTime("刚刚");
            }
        });
    }

    /**
     * Reloads books for any of the four actions registered in onResume, unless delete mode is
     * active. Unlike the other reloads, it passes false as the third argument of updateBook.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isMenuShow) {
                books = bookHandler.findbook();
                myadapter.updateBook(books, banners, false);
                myadapter.notifyDataSetChanged();
            }
        }
    };
}
