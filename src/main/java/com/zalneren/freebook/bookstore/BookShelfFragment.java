/*
 * Shows the user's bookshelf as one list that mixes locally stored books with banner entries
 * fetched from a remote service, each banner placed at its own position. Books come from the
 * shared SQLite handle in SuperBaseActivity.bookHandler, and banners are cached in mBookCases.
 * Every refresh rebuilds the shared mTrees list in place and hands it to the adapter. While the
 * fragment is started it binds to TaskService over AIDL to read download status and delete books.
 * While it is resumed, both a broadcast receiver and a self-reposting handler loop trigger
 * refreshes. A long press switches the list into a multi-select delete mode, and refreshes are
 * suppressed while that mode is on.
 */
package com.zalneren.freebook.bookstore;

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
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zalneren.freebook.AppSingleton;
import com.zalneren.freebook.IMyAidlInterface;
import com.zalneren.freebook.MyApplication;
import com.zalneren.freebook.R;
import com.zalneren.freebook.base.BaseFragment;
import com.zalneren.freebook.base.SuperBaseActivity;
import com.zalneren.freebook.base.ViewFinder;
import com.zalneren.freebook.beans.Book;
import com.zalneren.freebook.book.SetingActivity;
import com.zalneren.freebook.bookshelf.BookShelfAdapter;
import com.zalneren.freebook.bookshelf.BookStoreActivity;
import com.zalneren.freebook.custormview.listview.Pull__refreshlistview;
import com.zalneren.freebook.db.dao.BookSQLiteDao;
import com.zalneren.freebook.download.TaskService;
import com.zalneren.freebook.helper.ClickHelper;
import com.zalneren.freebook.reading.LemiReader;
import com.zalneren.freebook.services.DownloadService;
import com.zalneren.freebook.update.UpdateManager;
import com.zalneren.freebook.utils.NetWorkUtil;
import com.zalneren.phone.params.persists.BookCase;
import com.zalneren.phone.params.persists.Tree;
import com.zalneren.phone.params.utils.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class BookShelfFragment extends BaseFragment implements Pull__refreshlistview.IXListViewListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, BookShelfAdapter.BookListener, View.OnClickListener {

    private static final String TAG = "BookShelfFragment";
    /**
     * Interval between periodic refreshes in milliseconds, here 5000.
     */
    private static final int CHANGE_TIME = 5 * 1000;
    private Pull__refreshlistview listview;
    private BookShelfAdapter myadapter;
    private LinearLayout linearbottom;
    private TextView btnDelete;
    private TextView btnCancel;
    private String push;
    private ImageView ivNoBook;

    /**
     * True while the delete bar and checkboxes are visible. The timer and the broadcast receiver
     * skip their refreshes while it is set.
     */
    private boolean isMenuShow = false;
    /**
     * Shared list instance given to the adapter in Initialize and rebuilt in place by update()
     * under a lock on itself. It holds both Book and BookCase entries.
     */
    List<Tree> mTrees = new ArrayList<>();

    Update update;
    UpdateHandler updateHandler;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The manager is created once per fragment instance and reused, but the update check runs
        // on every activity creation.
        if (mUpdateManager == null) {
            mUpdateManager = new UpdateManager(mContext, getChildFragmentManager(), false);
        }
        mUpdateManager.ChechUpdate();
    }

    UpdateManager mUpdateManager = null;

    /**
     * Latest banner list from getBanner. It is kept apart from mTrees so that updateBookCase can
     * re-insert the banners after every rebuild.
     */
    private List<BookCase> mBookCases = new ArrayList<>();
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Refreshing as soon as the proxy arrives lets rows show download status. Until then
            // getStatus reports false for every book.
            mIMyAidlInterface = IMyAidlInterface.Stub.asInterface(service);
            update();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the proxy makes getStatus, delete and item taps skip their remote calls.
            mIMyAidlInterface = null;
        }
    };

    @Override
    public boolean getStatus(Book book) {
        // Yields false when the service is unbound or any remote call throws. The existsBookFile
        // result is discarded, and only the download status is returned.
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

    private IMyAidlInterface mIMyAidlInterface = null; // AIDL 对象

    @Override
    public void delete(Book book) {
        // Does nothing when the service is not bound. A remote failure is only printed.
        try {
            if (mIMyAidlInterface != null) {
                mIMyAidlInterface.delete(book);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This bind is paired with the unbind in onStop, so the proxy exists only between onStart
        // and onStop.
        Intent intent = new Intent(getActivity(), TaskService.class);
        getActivity().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE); // 绑定服务
    }

    @Override
    public void onResume() {
        super.onResume();
        //注册监听广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PAUSESUCCESSFUL");
        intentFilter.addAction("STARTDOWNACTION");
        intentFilter.addAction("NETWORKNOTICEACTION");
        intentFilter.addAction("UPDATENOTICEACTION");


        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
        // Reloads only books from the database, so banners disappear until the next update()
        // re-inserts them.
        mTrees.clear();
        mTrees.addAll(SuperBaseActivity.bookHandler.findbook());
        // Starts the refresh loop: after CHANGE_TIME the Update runnable sends a message, and
        // UpdateHandler refreshes and reposts the runnable, giving one refresh every 5 seconds
        // while resumed.
        if (update == null) {
            update = new Update();
        }
        if (updateHandler == null) {
            updateHandler = new UpdateHandler(CHANGE_TIME, update, this);
        }
        // The runnable must have its handler set before it runs, because run() dereferences it.
        update.setHandler(updateHandler);
        updateHandler.postDelayed(update, CHANGE_TIME);
    }


    @Override
    public void onPause() {
        // Removing every pending callback and message and dropping both objects ends the loop.
        // onResume then builds fresh instances.
        if (update != null) {
            update = null;
        }
        if (updateHandler != null) {
            updateHandler.removeCallbacksAndMessages(null);
            updateHandler = null;
        }
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }



    /**
     * Drives the periodic refresh. It keeps a strong reference to the fragment and reposts its
     * runnable after every message.
     */
    static class UpdateHandler extends Handler {
        private int mDelayMillis;
        private Runnable runnable;
        private BookShelfFragment bookShelfActivity;

        public UpdateHandler(int delayMillis, Runnable runnable, BookShelfFragment bookShelfActivity) {
            this.mDelayMillis = delayMillis;
            this.runnable = runnable;
            this.bookShelfActivity = bookShelfActivity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // In delete mode the refresh is skipped, but the repost below still happens, so the
            // loop keeps running.
            if (!bookShelfActivity.isMenuShow) {
                bookShelfActivity.update();
            }
            postDelayed(runnable, mDelayMillis);
        }
    }

    /**
     * Posted runnable that turns each timer tick into a message, so the refresh itself happens in
     * UpdateHandler.handleMessage.
     */
    private static class Update implements Runnable {
        private Handler handler;
        public void setHandler(UpdateHandler handler) {
            this.handler = handler;
        }
        @Override
        public void run() {
            handler.removeCallbacksAndMessages(0);
            handler.sendEmptyMessage(0);
        }
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every registered broadcast causes a full rebuild of the list, unless the user is
            // currently selecting books to delete.
            if (!isMenuShow) {
                update();
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Balances the bind from onStart. onServiceDisconnected is not called for an explicit
        // unbind, so the proxy field keeps its last value.
        getActivity().unbindService(mServiceConnection);
    }

    @Override
    public void Initialize() {
        // Sets the static database handle that onResume, update() and the delete action read, so
        // this must run before them.
        SuperBaseActivity.bookHandler = BookSQLiteDao.getInstance(mContext);
        // The adapter receives mTrees itself, and update() later passes the same list back after
        // changing it.
        myadapter = new BookShelfAdapter(mTrees, MyApplication.getContext());
    }

    @Override
    public int onExecuteView(Bundle savedInstanceState) {
        return R.layout.activity_bookshelf;
    }

    @Override
    public void initView(View view, ViewFinder viewFinder) {
        ivNoBook = (ImageView) view.findViewById(R.id.ivNoBook);
        listview = (Pull__refreshlistview) view.findViewById(R.id.pull_refresh_list);
        linearbottom = (LinearLayout) view.findViewById(R.id.layoutMenu);
        btnDelete = (TextView) view.findViewById(R.id.btnDelete);
        btnCancel = (TextView) view.findViewById(R.id.btnCancel);
        // Pull-to-refresh leads to onRefresh, which refetches banners. Load-more is enabled but
        // onLoadMore does nothing.
        listview.setXListViewListener(this);
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);
        setOnclicklistener();
        listview.setAdapter(myadapter);

    }

    @Override
    public void LoadData(Bundle bundle) {
        // Books refresh synchronously here. Banners arrive later through the asynchronous
        // getBanner callback, which refreshes again.
        update();
        getBanner();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The casts below treat view type 0 as a Book row and view type 1 as a BookCase banner
        // row.
        int itemViewType = parent.getAdapter().getItemViewType(position);
        switch (itemViewType) {
            case 0: {
                // In delete mode a tap only toggles the row's checkbox.
                if (isMenuShow) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbDelete);
                    checkBox.setChecked(!checkBox.isChecked());
                } else {
                    Book book = (Book) parent.getAdapter().getItem(position);
                    // Until the download service is bound the tap is ignored.
                    if (mIMyAidlInterface == null) {
                        return;
                    }
                    try {
                        if (mIMyAidlInterface.existsBookFile(book)) {
                            // A book counts as fully downloaded when its downloaded range equals
                            // its size, for example 1024 of 1024, and then it opens in the reader.
                            // Otherwise the download service is started with the current download
                            // status as its start extra.
                            if (book.START_RANGE == book.BOOK_SIZE) {
                                SuperBaseActivity.bookHandler.updateisupdate(book.BOOK_ID);
                                Intent intent = new Intent(getActivity(), LemiReader.class);
                                intent.putExtra("book", book);
                                intent.putExtra("bookid", book.BOOK_ID);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), TaskService.class);
                                intent.putExtra("book", book);
                                if (mIMyAidlInterface != null) {
                                    intent.putExtra("start", mIMyAidlInterface.getDownloadStatus(book));
                                } else {
                                    intent.putExtra("start", true);
                                }
                                getActivity().startService(intent);
                            }
                        } else {
                            // With no file on disk, the service is always started with start set
                            // to true.
                            Intent intent = new Intent(getActivity(), TaskService.class);
                            intent.putExtra("book", book);
                            intent.putExtra("start", true);
                            getActivity().startService(intent);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 1: {
                BookCase banner = (BookCase) parent.getAdapter().getItem(position);
                final String title = banner.getTitle();
                final String link = banner.getLink();
                // Link type 2 is an APK download that asks for confirmation when the network state
                // is not 1. Types 3 and 4 go straight to ClickHelper, and any other type does
                // nothing.
                if (banner.getLinkType().getId() == 2) {
                    int state = NetWorkUtil.getNetworkState(getActivity().getApplicationContext());
                    if (state != 1) {//网络连接不是wifi时
                        Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle("下载")//设置对话框标题
                                .setMessage("你当前处于2G/3G/4G情况下，是否继续下载（土豪请随意）?")//设置显示的内容
                                .setPositiveButton("是", new DialogInterface.OnClickListener() {//添加确定按钮
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                                        Intent it = new Intent(getActivity(), DownloadService.class);
                                        it.putExtra("apkurl", link);
                                        it.putExtra("apkname", title);
                                        getActivity().startService(it);
                                    }
                                }).setNegativeButton("否", new DialogInterface.OnClickListener() {//添加返回按钮
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {//响应事件
                                        dialog.dismiss();
                                    }
                                }).create();
                        dialog.setTitle("下载");
                        dialog.show();
                    } else {
                        // On network state 1, a type 2 banner goes through ClickHelper with no
                        // dialog.
                        ClickHelper.click(mContext, title, link, 2);
                    }
                } else if (banner.getLinkType().getId() == 3) {
                    ClickHelper.click(mContext, title, link, 3);
                } else if (banner.getLinkType().getId() == 4) {
                    ClickHelper.click(mContext, title, link, 4);
                }
                break;
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows cannot enter delete mode. Returning false leaves the long press unconsumed.
        if (position >= listview.getHeaderViewsCount()) {
            showMenu(true);
        }
        return false;
    }

    /**
     * The bar visibility, the flag read by the refresh paths, and the adapter checkboxes are
     * switched together so they stay consistent.
     */
    private void showMenu(boolean flag) {
        linearbottom.setVisibility(flag ? View.VISIBLE : View.GONE);
        isMenuShow = flag;
        myadapter.setCheckBoxShow(flag);
    }

    private void setOnclicklistener() {
        listview.setOnItemClickListener(this);
        listview.setOnItemLongClickListener(this);
        btnDelete.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        ivNoBook.setOnClickListener(this);
        myadapter.setBookListener(this);
    }

    @Override
    public void call(boolean nohave) {
        // Called by the adapter. nohave true hides the list and shows the empty-shelf image, which
        // opens the store when tapped.
        listview.setVisibility(nohave ? View.GONE : View.VISIBLE);
        ivNoBook.setVisibility(nohave ? View.VISIBLE : View.GONE);
    }

    @Override
    public void CheckBoxCount(int Count) {
        btnDelete.setText("删除" + "(" + Count + ")");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleLeft:
                SetingActivity.start(mContext);
                break;
            case R.id.titleRight:
                BookStoreActivity.start(mContext, 1);
                break;
            case R.id.btnDelete:
                // The stored isupdate preference becomes "1" when true and "0" when false, and is
                // passed to the adapter's removal. After that the list is rebuilt and delete mode
                // is left.
                boolean isupdate = SuperBaseActivity.sp.getBoolean("isupdate", false);
                push = isupdate ? "1" : "0";
                myadapter.removeSelectedBook(SuperBaseActivity.bookHandler, push);
                update();
                showMenu(false);
                break;
            case R.id.btnCancel:
                showMenu(false);
                break;
            case R.id.titleBtnSearch:
                BookStoreActivity.start(mContext, 4);
                break;
            case R.id.ivNoBook:
                BookStoreActivity.start(mContext, 1);
                break;
            default:
                break;
        }
    }

    private void getBanner() {
        // Asynchronous request for the banner list. The call object is kept in the inherited mCall
        // field.
        mCall = mLemiBookService.getSTARTSCREEN("http://adv.bookshelf.example/webservices/custormAction/query", "BOOKCASE", AppSingleton.Instance().getPackageName(), "Singled");
        mCall.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String result = response.body();
                    // A TypeToken is needed because Gson cannot recover the element type of a
                    // generic List from a plain class.
                    Type type = new TypeToken<List<BookCase>>() {
                    }.getType();
                    List<BookCase> bookCaseList = mGson.fromJson(result, type);
                    // A null parse result keeps the previous banners, and update() still runs.
                    if (bookCaseList != null) {
                        mBookCases.clear();
                        mBookCases.addAll(bookCaseList);
                    }
                    update();
                    Logger.i(TAG, "onResponse: " + response.body().toString());
                }
                // stopRefresh runs on both successful and unsuccessful responses, and in
                // onFailure, so the pull header always resets.
                listview.stopRefresh();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                listview.stopRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        getBanner();
    }

    @Override
    public void onLoadMore() {
    }

    private void update() {
        // Books are rebuilt before banners, so banner positions are counted against the fresh book
        // list. The lock is on the same list the adapter holds.
        synchronized (mTrees) {
            updateBook();
            updateBookCase();
            myadapter.updateBook(mTrees);
        }
    }

    private void updateBook() {
        // Only Book entries are removed here. The fresh database list is appended at the end, and
        // the old banners are stripped afterwards in updateBookCase.
        Iterator<Tree> treeIterator = mTrees.iterator();
        while (treeIterator.hasNext()) {
            Tree tree = treeIterator.next();
            if (tree instanceof Book) {
                treeIterator.remove();
            }
        }
        mTrees.addAll(SuperBaseActivity.bookHandler.findbook());
    }

    private void updateBookCase() {
        // Positions are 1-based. Sorting ascending lets each insert account for banners already
        // placed. With 3 books, a banner at position 2 goes to index 1, making size 4. A later
        // banner at position 5 is then skipped, because 4 < 5, so a banner is never appended at
        // the very end.
        Iterator<Tree> treeIterator = mTrees.iterator();
        while (treeIterator.hasNext()) {
            Tree tree = treeIterator.next();
            if (tree instanceof BookCase) {
                treeIterator.remove();
            }
        }
        Collections.sort(mBookCases, new Comparator<BookCase>() {
            @Override
            public int compare(BookCase lhs, BookCase rhs) {
                return lhs.getPosition() < rhs.getPosition() ? -1 : lhs.getPosition() > rhs.getPosition() ? 1 : 0;
            }
        });
        for (BookCase bookCase : mBookCases) {
            if (mTrees.size() >= bookCase.getPosition()) {
                mTrees.add(bookCase.getPosition() - 1, bookCase);
            }
        }
    }
}
