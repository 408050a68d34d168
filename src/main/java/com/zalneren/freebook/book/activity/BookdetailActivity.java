/*
 * Shows one book's detail screen: it reads an id or search name from the launching intent, fetches
 * the book's XML info, then its download link and size, and fills the cover, text fields and a
 * download/read button. A second request fills five related-book thumbnails, each of which reopens
 * this screen for that book. The button's state is kept in status and is moved by taps, which send
 * start or stop intents to TaskService, and by broadcasts from that service. The request chain
 * runs getbookinfo, then getBookAddress, then initView, while the service bind from onStart
 * completes on its own schedule, so initView can be reached from either side.
 */
package com.zalneren.freebook.book.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneren.freebook.HttpClient.HttpClient;
import com.zalneren.freebook.IMyAidlInterface;
import com.zalneren.freebook.MyApplication;
import com.zalneren.freebook.R;
import com.zalneren.freebook.baseactivity.BaseActivity;
import com.zalneren.freebook.beans.Book;
import com.zalneren.freebook.db.dao.BookSQLiteDao;
import com.zalneren.freebook.download.TaskService;
import com.zalneren.freebook.reading.LemiReader;
import com.zalneren.freebook.utils.L;
import com.zalneren.freebook.utils.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BookdetailActivity extends BaseActivity {

    private TextView titleLeft;

    /**
     * Button states, each int paired with the label shown for it. CONTINUE_VALUE has no int of its
     * own: it is shown, followed by a percent, while status is STARTDOWNLOAD for a partly
     * downloaded book.
     */
    public static final int LOADING = 1;
    public static final String LOADING_VALUE = "加载中";
    public static final int STARTDOWNLOAD = 2;
    public static final String STARTDOWNLOAD_VALUE = "开始下载";
    public static final int PAUSEDOWNLOAD = 3;
    public static final String PAUSEDOWNLOAD_VALUE = "暂停";
    public static final int DOWNLOADFINISH = 4;
    public static final String DOWNLOADFINISH_VALUE = "开始阅读";
    public static final int WAIT_DOWNLOAD = 5;
    public static final String WAIT_DOWNLOAD_VALUE = "等待下载";
    public static final String CONTINUE_VALUE = "继续下载";
    /**
     * This screen's button state; findView resets it to LOADING when the screen is created, and
     * initView and the broadcast receiver move it on from there.
     */
    public int status = LOADING;

    /**
     * Entry source from the intent extra; onCreate maps recommend, book_list, sort, search_list
     * and search to setValue cases 0 to 4.
     */
    private String into_info = "";
    /**
     * name, id, info and author come from intent extras in setValue; onCreate shows them at once,
     * and initView later replaces the shown text with the server's data.
     */
    private String name = "";
    private String id = "";
    private String info = "";
    private String author = "";
    private TextView tvBookDetailsAuthor;
    private TextView btnBookDetailsREAD;
    private TextView tvBookDetailsBrief;
    private ImageView ivBookDetailsCover;
    private TextView tvBookDetailsState;
    private TextView tvBookDetailsSource;
    private TextView tvBookDetailsType;
    /**
     * Related books parsed by getOtherBooks; setotherImage reads entries by thumbnail position and
     * loadthis indexes into it with the tapped slot.
     */
    private List<Map<String, String>> otherbooks = null;
    /**
     * 4 for a "search" entry, whose details getbookinfo looks up with the name as a keyword
     * instead of the book id.
     */
    private int issearch = 0;
    /**
     * Null until the info response is parsed. initView may swap it for the database row of an
     * earlier download, so later taps and broadcasts compare against that row.
     */
    private Book book = null;
    /**
     * Filled by findView; the array length of five drives the loop in setotherImage and the sizing
     * loop in findView.
     */
    private ImageView[] ivBookDetails = new ImageView[5];
    private TextView[] tvBookDetails = new TextView[5];
    private DisplayImageOptions options = MyApplication.getinstance().getOptions();
    private ImageLoadingListener animateFirstListener = MyApplication.getinstance()
            .getAnimateFirstDisplayListener();
    private static final String TAG = "BookdetailActivity";

    /**
     * findView must run before setValue, because setValue may start setother, whose callback
     * writes into the thumbnail views. An into_info value other than the five handled ones leaves
     * id empty and issearch 0, so getbookinfo then sends an empty bookid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bookdetail);
        findView();
        into_info = getIntent().getExtras().getString("into_info");
        if (into_info.equals("recommend")) {
            setValue(0);
        } else if (into_info.equals("book_list")) {
            setValue(1);
        } else if (into_info.equals("sort")) {
            setValue(2);
        } else if (into_info.equals("search_list")) {
            setValue(3);
        } else if (into_info.equals("search")) {
            setValue(4);
        }
        getbookinfo();
        // The intent values are shown straight away; initView overwrites the title, brief and
        // author once the server answers.
        titleLeft.setText(name);
        tvBookDetailsAuthor.setText(author);
        tvBookDetailsBrief.setText(info);
    }

    /**
     * 打开分类中的一本书
     */
    public static void start(Context context, String id, String name) {
        // No author extra is put here, so setValue case 2 reads null for author through getString.
        Intent intent = new Intent(context, BookdetailActivity.class);
        intent.putExtra("into_info", "sort");
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The bind here pairs with the unbind in onStop, so the binder is held only while the
        // screen is started. BIND_AUTO_CREATE creates TaskService if it is not already running.
        Intent intent = new Intent(this, TaskService.class);

        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so progress broadcasts sent while the
        // screen is paused are not received by this screen.
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("UPDATENOTICEACTION");
        intentFilter.addAction("NETWORKNOTICEACTION");
        intentFilter.addAction("PAUSESUCCESSFUL");
        intentFilter.addAction("STARTDOWNACTION");

        registerReceiver(mBroadcastReceiver, intentFilter);

    }

    @Override
    protected void onPause() {

        unregisterReceiver(mBroadcastReceiver);

        super.onPause();
    }

    @Override
    protected void onStop() {
        // Paired with the bind in onStart.
        unbindService(mServiceConnection);
        super.onStop();
    }


    /**
     * Cases 0 to 3 start the related-books request right away with the intent id. Case 4 has no id
     * yet, so getbookinfo's callback starts that request once the server returns BOOK_ID. Only
     * case 0 reads the info extra; for the other cases info stays empty.
     */
    private void setValue(int which) {
        Intent intent = getIntent();
        name = intent.getExtras().getString("name");
        author = intent.getExtras().getString("author");
        switch (which) {
            case 0:
                id = intent.getExtras().getString("id");
                info = intent.getExtras().getString("info");
                setother(id);
                break;
            case 1:
            case 2:
                id = intent.getExtras().getString("id");
                author = intent.getExtras().getString("author");
                setother(id);
                break;
            case 3:
                id = intent.getExtras().getString("id");

                setother(id);
                break;
            case 4:
                issearch = 4;
                break;

            default:
                break;
        }
    }

    /**
     * Uses the application's shared parameters with bookid when issearch is 0, otherwise keyword
     * set to the name. On success the XML is parsed into book and the address request follows,
     * which in turn calls initView. If parsing throws, the exception is only printed and book is
     * not assigned, so a tap on the button then shows the load-failure toast.
     */
    public void getbookinfo() {
        RequestParams params = MyApplication.getinstance().getParams_2();

        if (issearch == 0) {
            params.put("bookid", id);
        } else {
            params.put("keyword", name);
            L.i(getClass().getName(), name);
        }
        HttpClient.GET_BOOKINFO(params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                L.i(TAG, new String(responseBody));
                InputStream input = null;
                try {
                    input = new ByteArrayInputStream(responseBody);
                    book = getBookInfo(input);
                    getBookAddress(book);
                    // A search entry had no id before this response, so the related-books request
                    // starts only now, with the parsed BOOK_ID.
                    if (issearch != 0) {
                        setother(book.BOOK_ID);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                L.i(TAG, "获取数据失败");
            }
        });
    }

    /**
     * Requests related books for the given id, sent as catid with cat fixed to novel. The response
     * is parsed and shown in the thumbnail strip; onFailure does nothing, so the strip then keeps
     * its empty layout.
     */
    protected void setother(String bookid) {
        RequestParams params = MyApplication.getinstance().getParams_2();
        params.put("catid", bookid);
        params.put("cat", "novel");
        L.i(TAG, bookid);
        HttpClient.GET_BOOKOTHER(params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {

                InputStream in = new ByteArrayInputStream(responseBody);
                try {
                    otherbooks = getOtherBooks(in);
                    setotherImage(otherbooks);
                } catch (Exception e) {
                    // failures while parsing or showing related books are ignored
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {

            }
        });

    }

    /**
     * Reads entries 0 to 4 by index. With fewer than five entries, get throws
     * IndexOutOfBoundsException at the first missing one; setother's catch absorbs it, so earlier
     * slots are filled and later ones stay empty and unclickable.
     */
    protected void setotherImage(List<Map<String, String>> otherbooks) {
        this.otherbooks = otherbooks;
        for (int i = 0; i < ivBookDetails.length; i++) {
            RequestParams params = MyApplication.getinstance().getParams_2();
            params.put("picsize", "small");
            params.put("id", otherbooks.get(i).get("id"));
            tvBookDetails[i].setText(otherbooks.get(i).get("name"));
            // The image URL is the cover endpoint followed by the serialized parameters, passed
            // through StringUtils.getNewString before loading.
            String imageurl = StringUtils.getNewString("http://cover.example:8080/reader/cover.action?"
                    + params);
            ImageLoader.getInstance().displayImage(imageurl, ivBookDetails[i],
                    options, animateFirstListener);
            // Thumbnails get the click listener only here, once their data exists, so an empty
            // slot never reaches loadthis.
            ivBookDetails[i].setOnClickListener(onclickListener);
        }

    }

    /**
     * Runs from the address callback, so book already carries BOOK_URL and BOOK_SIZE. The button
     * needs the service binder: before onServiceConnected has run it stays LOADING, and
     * onServiceConnected runs this again.
     */
    private void initView() throws RemoteException {
        // The cover request uses the same parameter shape as the thumbnails, keyed by the parsed
        // BOOK_ID.
        RequestParams params = MyApplication.getinstance().getParams_2();
        params.put("picsize", "small");
        params.put("id", book.BOOK_ID);
        String imageurl = StringUtils.getNewString("http://cover.example:8080/reader/cover.action?"
                + params);
        ImageLoader.getInstance().displayImage(imageurl, ivBookDetailsCover,
                options, animateFirstListener);
        titleLeft.setText(book.BOOK_NAME);
        tvBookDetailsBrief.setText(book.BOOK_DESC);
        // Without the binder the button part is skipped and status stays LOADING; the text fields
        // below are still filled.
        if (book != null && mIMyAidlInterface != null) {
            boolean exists = mIMyAidlInterface.existsBookFile(book);
            if (exists) {
                // A file on disk is checked against its saved database row: equal START_RANGE and
                // BOOK_SIZE means fully downloaded, otherwise the progress is shown. For example,
                // START_RANGE 512000 with BOOK_SIZE 1024000 gives 继续下载50.00%.
                Book b = BookSQLiteDao.getInstance(this).queryBookById(book.BOOK_ID);
                if (b != null) {
                    if (b.START_RANGE == b.BOOK_SIZE) {
                        btnBookDetailsREAD.setText(DOWNLOADFINISH_VALUE);
                        btnBookDetailsREAD
                                .setBackgroundResource(R.drawable.shape_details_btn_start_reader);
                        status = DOWNLOADFINISH;
                    } else {
                        btnBookDetailsREAD.setText(CONTINUE_VALUE + getPercent(b.START_RANGE, b.BOOK_SIZE));
                        btnBookDetailsREAD
                                .setBackgroundResource(R.drawable.shape_details_btn_continue_pause);
                        status = STARTDOWNLOAD;
                    }

                    // From here on, taps and broadcasts use the stored row, which carries the
                    // saved START_RANGE.
                    book = b;
                } else {
                    // A file on disk with no database row is treated as not started.
                    btnBookDetailsREAD.setText(STARTDOWNLOAD_VALUE);
                    btnBookDetailsREAD
                            .setBackgroundResource(R.drawable.shape_details_btn_start_download);
                    status = STARTDOWNLOAD;
                }
            } else {
                btnBookDetailsREAD.setText(STARTDOWNLOAD_VALUE);
                btnBookDetailsREAD
                        .setBackgroundResource(R.drawable.shape_details_btn_start_download);
                status = STARTDOWNLOAD;
            }
        }
        L.i(TAG, "initView() called with: book=" + book.toString());

        tvBookDetailsAuthor.setText(book.BOOK_AUHOR);
        // The state field shows the size from getbookLink; for example, 1536000 bytes gives
        // 1.46MB.
        tvBookDetailsState.setText(convertFileSize(book.BOOK_SIZE));
        tvBookDetailsSource.setText(book.BOOK_SOURCE);
        tvBookDetailsType.setText(book.BOOK_TYPE);
    }

    /**
     * Looks up all views, resets the button to LOADING and sizes the five thumbnails so they share
     * the row.
     */
    private void findView() {
        titleLeft = (TextView) findViewById(R.id.titleLeft);
        tvBookDetailsAuthor = (TextView) findViewById(R.id.tvBookDetailsAuthor);
        btnBookDetailsREAD = (TextView) findViewById(R.id.btnBookDetailsREAD);
        btnBookDetailsREAD.setText(LOADING_VALUE);
        status = LOADING;
        tvBookDetailsBrief = (TextView) findViewById(R.id.tvBookDetailsBrief);
        ivBookDetailsCover = (ImageView) findViewById(R.id.ivBookDetailsCover);
        tvBookDetailsState = (TextView) findViewById(R.id.tvBookDetailsState);
        tvBookDetailsSource = (TextView) findViewById(R.id.tvBookDetailsSource);
        tvBookDetailsType = (TextView) findViewById(R.id.tvBookDetailsType);

        ivBookDetails[0] = (ImageView) findViewById(R.id.ivBookDetails1);
        ivBookDetails[1] = (ImageView) findViewById(R.id.ivBookDetails2);
        ivBookDetails[2] = (ImageView) findViewById(R.id.ivBookDetails3);
        ivBookDetails[3] = (ImageView) findViewById(R.id.ivBookDetails4);
        ivBookDetails[4] = (ImageView) findViewById(R.id.ivBookDetails5);
        tvBookDetails[0] = (TextView) findViewById(R.id.tvBookDetails1);
        tvBookDetails[1] = (TextView) findViewById(R.id.tvBookDetails2);
        tvBookDetails[2] = (TextView) findViewById(R.id.tvBookDetails3);
        tvBookDetails[3] = (TextView) findViewById(R.id.tvBookDetails4);
        tvBookDetails[4] = (TextView) findViewById(R.id.tvBookDetails5);
        // The margin is half of 5dp in whole pixels: at density 3, 5dp is 15px, and integer
        // halving gives 7.
        int nMargin = ((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, this.getResources()
                        .getDisplayMetrics())) / 2;
        // Each item width is w minus four margins, divided by five, and the height keeps a 160 to
        // 210 ratio. With w 1000 and margin 7, the width is (1000-28)/5 = 194.4, truncated to 194,
        // and the height is 194.4*210/160 = 255.15, truncated to 255.
        float nItemWidth = (w - nMargin * 4) / 5.0f;
        float nItemHeight = (nItemWidth * 210) / 160;
        for (int i = 0; i < ivBookDetails.length; i++) {
            LinearLayout.LayoutParams laypar = (LinearLayout.LayoutParams) ivBookDetails[i]
                    .getLayoutParams();
            laypar.width = (int) nItemWidth;
            laypar.leftMargin = nMargin;
            laypar.rightMargin = nMargin;
            laypar.height = (int) nItemHeight;
            ivBookDetails[i].setLayoutParams(laypar);
        }
        setClick();

    }

    /**
     * Only the title, author and button get the listener here; thumbnails receive it in
     * setotherImage.
     */
    private void setClick() {
        titleLeft.setOnClickListener(onclickListener);
        tvBookDetailsAuthor.setOnClickListener(onclickListener);
        btnBookDetailsREAD.setOnClickListener(onclickListener);

    }

    private View.OnClickListener onclickListener = new View.OnClickListener() {
        // Holds the last thumbnail slot tapped, starting at -1, which loadthis ignores.
        int index = -1;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.titleLeft:
                    finish();
                    // Slide-out animation applied to the finish just requested.
                    overridePendingTransition(R.anim.enter_left_to_right, R.anim.exit_left_to_right);
                    break;
                case R.id.tvBookDetailsAuthor:
                    // The author text opens a search by author name, skipped when the field shows
                    // the app name.
                    String author = tvBookDetailsAuthor.getText().toString()
                            .trim();
                    if (!author.equals(getString(R.string.app_name))) {
                        Intent otherbook = new Intent(BookdetailActivity.this,
                                BookListActivity.class);
                        otherbook.putExtra("search_content", author);
                        otherbook.putExtra("name", getString(R.string.serach_result));
                        startActivity(otherbook);
                    }

                    break;
                case R.id.ivBookDetails1:
                    index = 0;
                    loadthis(index);
                    break;
                case R.id.ivBookDetails2:

                    index = 1;
                    loadthis(index);
                    break;
                case R.id.ivBookDetails3:

                    index = 2;
                    loadthis(index);
                    break;
                case R.id.ivBookDetails4:

                    index = 3;
                    loadthis(index);
                    break;
                case R.id.ivBookDetails5:

                    index = 4;
                    loadthis(index);
                    break;
                // The button walks a small state machine: STARTDOWNLOAD sends start=true and shows
                // waiting, WAIT_DOWNLOAD sends start=false and goes back to STARTDOWNLOAD,
                // PAUSEDOWNLOAD sends start=false but keeps its state until a PAUSESUCCESSFUL
                // broadcast arrives, and DOWNLOADFINISH opens the reader.
                case R.id.btnBookDetailsREAD:

                    // book stays null until the info response parses, so taps before then only
                    // show a toast.
                    if (book == null) {
                        Toast.makeText(BookdetailActivity.this, "加载失败...", Toast.LENGTH_LONG).show();
                    } else {

                        L.i(TAG, "onClick() called with: book = [" + book.toString() + "]");
                        if (status == LOADING) {
                            Toast.makeText(BookdetailActivity.this, "加载中...", Toast.LENGTH_LONG).show();
                        } else if (status == STARTDOWNLOAD) {
                            Intent intent = new Intent(BookdetailActivity.this, TaskService.class);

                            intent.putExtra("book", book);
                            intent.putExtra("start", true);

                            // After this, a STARTDOWNACTION broadcast moves status to
                            // PAUSEDOWNLOAD once TaskService begins the download.
                            status = WAIT_DOWNLOAD;
                            btnBookDetailsREAD.setText(WAIT_DOWNLOAD_VALUE);
                            startService(intent);
                        } else if (status == WAIT_DOWNLOAD) {// 暂停
                            status = STARTDOWNLOAD;
                            btnBookDetailsREAD.setText(STARTDOWNLOAD_VALUE);
                            Intent intent = new Intent(BookdetailActivity.this, TaskService.class);
                            intent.putExtra("book", book);
                            intent.putExtra("start", false);
                            startService(intent);
                        } else if (status == PAUSEDOWNLOAD) {
                            Intent intent = new Intent(BookdetailActivity.this, TaskService.class);
                            intent.putExtra("book", book);
                            intent.putExtra("start", false);
                            startService(intent);
                        } else if (status == DOWNLOADFINISH) {
                            //阅读
                            Intent intent = new Intent(BookdetailActivity.this, LemiReader.class);
                            intent.putExtra("book", book);
                            startActivity(intent);

                        }

                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens this screen again for the chosen related book as a recommend entry, passing its name,
     * id and author, then finishes the current screen so that back skips it.
     */
    private void loadthis(int index) {
        if (index != -1 && otherbooks != null && !otherbooks.equals("")) {
            Intent intent = new Intent(BookdetailActivity.this,
                    BookdetailActivity.class);

            intent.putExtra("into_info", "recommend");
            intent.putExtra("name", otherbooks.get(index).get("name"));
            intent.putExtra("id", otherbooks.get(index).get("id"));
            intent.putExtra("author", otherbooks.get(index).get("author"));
            startActivity(intent);
            finish();
        }

    }

    /**
     * Pull-parses the info XML. START_DOCUMENT creates the Book seeded with the intent name, and
     * each recognised start tag fills one field; the title attribute of nb replaces the seeded
     * name. A tag seen more than once overwrites, so its last value wins.
     */
    public Book getBookInfo(InputStream in) throws Exception {
        Book book = null;
        XmlPullParser parse = Xml.newPullParser();
        parse.setInput(in, "utf-8");
        int eventtype = parse.getEventType();

        while (eventtype != XmlPullParser.END_DOCUMENT) {

            switch (eventtype) {

                case XmlPullParser.START_DOCUMENT: {
                    book = new Book();
                    book.BOOK_NAME = name;
                    break;
                }

                case XmlPullParser.START_TAG: {
                    if (parse.getName().equals("nb")) {
                        book.BOOK_NAME = parse.getAttributeValue(null, "title");
                    } else if (parse.getName().equals("id")) {
                        book.BOOK_ID = parse.nextText();
                    } else if ("description".equals(parse.getName())) {
                        book.BOOK_DESC = parse.nextText();
                    } else if (parse.getName().equals("author")) {
                        book.BOOK_AUHOR = parse.nextText();
                    } else if (parse.getName().equals("publisher")) {
                        book.BOOK_SOURCE = parse.nextText();
                    } else if (parse.getName().equals("category_name")) {
                        book.BOOK_TYPE = parse.nextText();
                    }
                    break;
                }

            }
            eventtype = parse.next();
        }
        return book;
    }

    /**
     * Collects one map per lookbook element from its id, type, name, author and score attributes;
     * an absent attribute is stored as null. Returns an empty list when no lookbook element
     * appears.
     */
    public static List<Map<String, String>> getOtherBooks(InputStream inputStream)
            throws Exception {
        List<Map<String, String>> otherbooks = new ArrayList<Map<String, String>>();
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(inputStream, "UTF-8");
        int eventtype = xmlPullParser.getEventType();
        while (eventtype != XmlPullParser.END_DOCUMENT) {

            switch (eventtype) {

                case XmlPullParser.START_DOCUMENT: {
                    break;
                }

                case XmlPullParser.START_TAG: {
                    if (xmlPullParser.getName().equals("lookbook")) {
                        Map<String, String> otherbook = new HashMap<String, String>();
                        otherbook.put("id",
                                xmlPullParser.getAttributeValue(null, "id"));
                        otherbook.put("type",
                                xmlPullParser.getAttributeValue(null, "type"));
                        otherbook.put("name",
                                xmlPullParser.getAttributeValue(null, "name"));
                        otherbook.put("author",
                                xmlPullParser.getAttributeValue(null, "author"));
                        otherbook.put("score",
                                xmlPullParser.getAttributeValue(null, "score"));
                        otherbooks.add(otherbook);
                    }
                    break;
                }

            }
            eventtype = xmlPullParser.next();

        }
        return otherbooks;
    }

    /**
     * Requests the download link and size for the book's id, sent as cid. On success, getbookLink
     * fills the same Book object and initView updates the screen. Parse or binder errors are only
     * printed, and a failed request does nothing, so in both cases the button stays LOADING.
     */
    public void getBookAddress(final Book book) {
        RequestParams params = MyApplication.getinstance().getParams_2();
        params.put("picsize", "small");

        params.put("cid", book.BOOK_ID);
        HttpClient.GET_BOOK_ADDRESS(params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                try {
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(responseBody);
                    getbookLink(byteArrayInputStream, book);
                    initView();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Sets BOOK_URL from the link element followed by a fixed query suffix, and BOOK_SIZE from the
     * size element. The size text must be a plain integer, or parseLong throws
     * NumberFormatException.
     */
    private void getbookLink(InputStream inputStream, Book book)
            throws XmlPullParserException, IOException {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(inputStream, "UTF-8");
        int eventtype = xmlPullParser.getEventType();
        while (eventtype != XmlPullParser.END_DOCUMENT) {

            switch (eventtype) {

                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if (xmlPullParser.getName().equals("link")) {
                        book.BOOK_URL = xmlPullParser.nextText()
                                + "&imei=&imsi=&iccid=&ver=1.0&lan=zh&ua=ios&platform=ios&chan=ios&profileid=2020";
                    } else if (xmlPullParser.getName().equals("size")) {
                        book.BOOK_SIZE = Long
                                .parseLong(xmlPullParser.nextText());
                    }
                    break;

            }
            eventtype = xmlPullParser.next();

        }
    }


    /**
     * Binder to TaskService. It is null before onServiceConnected and after a disconnect, and
     * initView skips the button setup while it is null.
     */
    private IMyAidlInterface mIMyAidlInterface;

    /**
     * Each broadcast carries the affected book under THREAD_KEY; only broadcasts for this screen's
     * book, matched by BOOK_ID, change the button.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Book thisBook = intent.getExtras().getParcelable("THREAD_KEY");
            if (book != null && thisBook.BOOK_ID.equals(book.BOOK_ID)) {
                String action = intent.getAction();
                /**
                 * 下载中状态
                 */
                if (action.equals("UPDATENOTICEACTION")) {

                    // A progress update shows 暂停 with the percent, so the next tap sends a pause.
                    // When START_RANGE reaches BOOK_SIZE, the button switches to reading instead.
                    btnBookDetailsREAD.setText(PAUSEDOWNLOAD_VALUE + getPercent(thisBook.START_RANGE, thisBook.BOOK_SIZE));
                    status = PAUSEDOWNLOAD;
                    if (thisBook.START_RANGE == thisBook.BOOK_SIZE) {//下载完成
                        btnBookDetailsREAD.setText(DOWNLOADFINISH_VALUE);
                        btnBookDetailsREAD
                                .setBackgroundResource(R.drawable.shape_details_btn_start_reader);
                        status = DOWNLOADFINISH;
                    }


                } else if (action.equals("NETWORKNOTICEACTION")) {
                    /**
                     * 下载失败状态
                     */

                    btnBookDetailsREAD.setText(CONTINUE_VALUE + getPercent(thisBook.START_RANGE, thisBook.BOOK_SIZE));
                    // After a network error the button offers to continue from the current
                    // percent, and status returns to STARTDOWNLOAD so the next tap restarts the
                    // download.
                    btnBookDetailsREAD.setBackgroundResource(R.drawable.shape_details_btn_continue_pause);
                    status = STARTDOWNLOAD;
                    L.i(TAG, "网络错误");

                } else if (action.equals("STARTDOWNACTION")) {
                    // Only the background and status change here; the text keeps 等待下载 until the
                    // first progress update.
                    btnBookDetailsREAD.setBackgroundResource(R.drawable.shape_details_btn_continue_pause);
                    status = PAUSEDOWNLOAD;


                } else if (action.equals("PAUSESUCCESSFUL")) {
                    /**
                     * 暂停状态
                     */
                    btnBookDetailsREAD.setText(CONTINUE_VALUE + getPercent(thisBook.START_RANGE, thisBook.BOOK_SIZE));
                    // The pause is confirmed: the button offers to continue, and the next tap
                    // starts the download again.
                    btnBookDetailsREAD.setBackgroundResource(R.drawable.shape_details_btn_continue_pause);
                    status = STARTDOWNLOAD;

                }
            }

        }
    };

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            mIMyAidlInterface = IMyAidlInterface.Stub.asInterface(service);
            // The address may have come first, leaving the button LOADING.
            if (status == LOADING && book != null && book.BOOK_URL != null) {
                try {
                    initView();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // With the binder cleared, any later initView call leaves the button unchanged.
            mIMyAidlInterface = null;
        }
    };

    //获取百分比
    public String getPercent(float start, float length) {
        // For example, start 256 with length 1024 gives 25.00%.
        String percent = String.format("%.2f", ((start / length) * 100));
        return percent + "%";
    }

    //文件大小，如 512B、1.50KB、2.00MB
    public String convertFileSize(long size) {
        // The limits are 1048576 and 1024 bytes inclusive, so exactly 1024 bytes prints 1.00KB and
        // 1023 prints 1023B.
        if (size >= 1024 * 1024) {
            return String.format("%.2fMB", size / (1024f * 1024f));
        } else if (size >= 1024) {
            return String.format("%.2fKB", size / 1024f);
        }
        return size + "B";
    }

}
