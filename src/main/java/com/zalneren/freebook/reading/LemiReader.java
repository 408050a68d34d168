/*
 * Runs the full-screen book reading screen: it opens the book passed in the launching intent,
 * draws it through the reader widget, and lays popup windows for the menu, settings, download
 * progress and a top bar over it. BookReader does the paging and mark work, while ZLlibrary holds
 * the shared settings such as text size, day or night mode, background colour and brightness. Each
 * popup reads those settings when it shows and writes them when tapped. The menu popup is the hub:
 * showing it also shows the top bar, and dismissing it closes the settings, download and top
 * popups together. Leaving goes through back(), which may first ask whether to keep the book;
 * onPause then either saves an automatic mark or deletes the book's marks and cache.
 */
package com.zalneren.freebook.reading;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.intrications.systemuihelper.SystemUiHelper;
import com.galribex.interfaces.AdViewBannerListener;
import com.galribex.interfaces.AdViewInstlListener;
import com.galribex.manager.AdViewBannerManager;
import com.galribex.manager.AdViewInstlManager;
import com.zalneren.freebook.AppSingleton;
import com.zalneren.freebook.MyApplication;
import com.zalneren.freebook.R;
import com.zalneren.freebook.animation.ZLAndroidWidget;
import com.zalneren.freebook.baseactivity.BaseActivity;
import com.zalneren.freebook.beans.Book;
import com.zalneren.freebook.custormview.CustomDialog;
import com.zalneren.freebook.custormview.Restart;
import com.zalneren.freebook.directory.DirectoryActivity;
import com.zalneren.freebook.helper.ClickHelper;
import com.zalneren.freebook.library.ZLApplicationWindow;
import com.zalneren.freebook.library.ZLlibrary;
import com.zalneren.freebook.services.BookUtil;
import com.zalneren.freebook.services.RemoveAndJoin;
import com.zalneren.freebook.splash.MainActivity;
import com.zalneren.phone.params.network.manager.RetrofitSingleton;
import com.zalneren.phone.params.network.url.api.LemiBookService;
import com.zalneren.phone.params.persists.InsertScreen;
import com.zalneren.phone.params.utils.Logger;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves as the ZLApplicationWindow that the reader calls back into for its widget, items, book id
 * and popups, and as the listener for banner and interstitial ads.
 */
public class LemiReader extends BaseActivity implements
        ZLApplicationWindow, AdViewBannerListener,
        AdViewInstlListener {
    private static final String TAG = "LemiReader";
    private BookReader bookReader;
    private LinearLayout layout;

    private ZLAndroidWidget mainView;
    private ProgressBar progressBar;
    private File file;
    /**
     * True only when the book's cached xml file was found in onCreate and the book was opened from
     * it.
     */
    private boolean isexists = false;
    private String bookid = null;
    private Book book = null;
    /**
     * Read in onPause: true saves an automatic mark, false deletes the book's marks and cache.
     * Only the cancel button in back() sets it false.
     */
    private boolean addtobookshelf = true;
    /**
     * Parsed from the cached xml file; stays null when no file was found, and getItems passes it
     * on as is.
     */
    private List<Map<String, String>> items = null;
    /**
     * Shown in place of the reading widget by restart(true).
     */
    private Restart restart = null;
    private RelativeLayout rootView = null;
    private ZLlibrary zLlibrary = ZLlibrary.getInstance();
    protected LemiBookService mLemiBookService;
    /**
     * Blocks a second interstitial request while one is pending or showing; only dismissAdView
     * clears it.
     */
    private boolean is_show = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isexists = false;
        // immersive level, sticky flag
        hide(3, 2);
        setContentView(R.layout.activity_lemireader);
        restart = (Restart) findViewById(R.id.restart);
        rootView = (RelativeLayout) findViewById(R.id.rootview);
        // The current default screen brightness is read and stored before anything changes it;
        // onPause later reads the default again and restores it through setScreenLight.
        int defaultscreen = zLlibrary.getdefaultScreen(this);
        zLlibrary.putScreendefaultLight(defaultscreen);
        layout = (LinearLayout) findViewById(R.id.adLayout);
        mainView = (ZLAndroidWidget) findViewById(R.id.mainview);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        bookReader = new BookReader(this);
        // The intent must carry a parcelable Book under "book"; without extras or that key, the
        // book id lookup below throws.
        Bundle bundle = getIntent().getExtras();
        book = bundle.getParcelable("book");
        bookid = book.BOOK_ID;
        addtobookshelf = true;
        // Each book gets its own folder under the app's cache path, named by its id and created on
        // first open, which holds the file bookid.xml.
        File cache = new File(MyApplication.getinstance().getBookCachePath(), bookid);
        if (!cache.exists()) {
            cache.mkdirs();
        }
        file = new File(cache, bookid + ".xml");
        // The book is opened here only when its xml file already exists; otherwise items stays
        // null and nothing is opened in onCreate.
        if (file.exists()) {
            items = BookUtil.getInstance().getItems(file);
            isexists = true;
            bookReader.openBook();
        }

        // Sets the starting colours before any popup exists; setdayornight repeats these two
        // branches later and also updates the menu button, which isn't built yet at this point. A
        // mode value that matches neither string leaves the layout's own colours.
        if (zLlibrary.getDayorNight().equals(getString(R.string.day))) {
            layout.setBackgroundColor(getApplicationContext().getResources()
                    .getColor(R.color.bg4));
            rootView.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.bg4));
            layout.setAlpha(0.3f);
        }
        if (zLlibrary.getDayorNight().equals(getString(R.string.night))) {
            layout.setBackgroundColor(getApplicationContext().getResources()
                    .getColor(zLlibrary.getBgColor()));
            rootView.setBackgroundColor(getApplicationContext().getResources().getColor(zLlibrary.getBgColor()));
            layout.setAlpha(1.0f);
        }

        // Fills the ad layout with the banner for the first key in MainActivity.keySet.
        CodeLayout(MainActivity.keySet[0]);

    }

    @Override
    public void dismissAdView() {
        // Clears the guard so the next showInterstitialAdView call can request a new ad.
        is_show = false;
    }

    @Override
    public void showInterstitialAdView() {
        if (is_show == false) {
            is_show = true;
            if (mLemiBookService != null) {
                mLemiBookService = null;
            }
            // A fresh service is built from the shared Retrofit instance on every request. The
            // callback runs later, so the ad choice below happens after this method has returned.
            mLemiBookService = RetrofitSingleton.Instance().create(
                    LemiBookService.class);
            Call<String> call = mLemiBookService.getSTARTSCREEN(
                    "http://ads.example/webservices/custormAction/query",
                    "INSERTSCREEN",
                    AppSingleton.Instance().getPackageName(), "aggregation");

            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call,
                                       Response<String> response) {
                    if (response.isSuccessful()) {
                        String result = response.body();
                        Gson gson = new Gson();
                        // Gson parses the body as a JSON array of InsertScreen objects; a null
                        // result or a list of fewer than two entries shows nothing.
                        List<InsertScreen> insertScreens = gson.fromJson(result,
                                new TypeToken<List<InsertScreen>>() {
                                }.getType());
                        // Both entries are needed: one is the app's own screen and one the ad
                        // network. The entry that holds aggregate id 1 is passed to show_mineView.
                        if (insertScreens != null && insertScreens.size() > 1) {
                            int mainCount, adviewCount;
                            InsertScreen startScreen = insertScreens.get(0);
                            InsertScreen adViewScreen = insertScreens.get(1);
                            // When the first entry's aggregate id is 1, it stays as the app's own
                            // screen. Otherwise the second entry takes that role, whatever its id,
                            // and the two counts swap with it.
                            if (startScreen.getAggregate().getId() == 1) {
                                mainCount = startScreen.getCount();
                                adviewCount = adViewScreen.getCount();
                            } else {
                                mainCount = adViewScreen.getCount();
                                adviewCount = startScreen.getCount();
                                startScreen = adViewScreen;
                            }
                            // Draws 0 to 99 and compares the draw with the counts as percentages.
                            // With mainCount 70 and adviewCount 30 the first branch runs: draws 0
                            // to 29 show the ad and 30 to 99 the own screen. With mainCount 20 and
                            // adviewCount 80 the second branch runs: draws 0 to 20 (21 values)
                            // show the own screen and 21 to 99 the ad. Equal counts take the
                            // second branch.
                            int screen_result = new Random().nextInt(100);
                            Logger.i(TAG, "产生的随机数是：" + screen_result);
                            if (mainCount > adviewCount) {
                                if (screen_result < adviewCount) {
                                    showAd_view();
                                } else {
                                    show_mineView(startScreen);
                                }
                            } else {
                                if (screen_result <= mainCount) {
                                    show_mineView(startScreen);
                                } else {
                                    showAd_view();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // On failure only the message is logged, and is_show stays true until
                    // dismissAdView is called.
                    Logger.i(TAG, t.getMessage());
                }
            });
        }


    }

    private void showAd_view() {
        // Requests an interstitial for the first key, with this activity as listener, then asks
        // the manager to show it for that key.
        AdViewInstlManager.getInstance(LemiReader.this).requestAd(
                LemiReader.this, MainActivity.keySet[0], this);
        AdViewInstlManager.getInstance(LemiReader.this).showAd(this,
                MainActivity.keySet[0]);
    }

    /**
     * Shows the app's own entry of the server list as a dialog. It is not cancelable, so back or
     * an outside touch won't close it; only the close button does. The positive button opens the
     * link and leaves the dialog up.
     */
    private void show_mineView(final InsertScreen startScreen) {
        CustomDialog customDialog = new CustomDialog.Builder(this)
                .setICON(startScreen.getImgUrl())
                .setCloseButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ClickHelper receives the entry's title, link and link type id and
                        // decides how to open it.
                        ClickHelper.click(LemiReader.this,
                                startScreen.getTitle(), startScreen.getLink(),
                                startScreen.getLinkType().getId());

                    }
                }).create();
        customDialog.setCancelable(false);
        WindowManager windowManager = getWindowManager();
        Window dialogWindow = customDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // Sizes the dialog to 70% of the display width and 60% of its height; on a 1080 by 1920
        // display that is 756 by 1152 pixels. The attributes are set before show() so the first
        // layout uses them.
        params.height = (int) (display.getHeight() * 0.6);
        params.width = (int) (display.getWidth() * 0.7);
        dialogWindow.setAttributes(params);
        customDialog.show();
    }

    @Override
    public ZLAndroidWidget getWidget() {

        return mainView;

    }

    @Override
    public void showProgressbar() {
        // Acts only on a real change of visibility, so repeated calls don't flip the widget's show
        // flag again. mainView.setShow is set true while the bar is up.
        if (progressBar != null && progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
            mainView.setShow(true);
        }
    }

    @Override
    public void dismissProgressbar() {
        // Mirrors showProgressbar: only a visible bar is hidden, and the widget's show flag is
        // cleared with it.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
            mainView.setShow(false);
        }
    }

    @Override
    public List<Map<String, String>> getItems() {
        if (items != null) {
            return items;
        } else {
            return null;
        }
    }

    @Override
    public String getBookId() {

        // An empty id is reported as null, the same as a missing one.
        if (bookid != null && !bookid.equals("")) {

            return bookid;
        } else {
            return null;
        }

    }

    PopupWindow menuPopupwindow = null;
    TextView dayornightBtn = null;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void showMenu(boolean isshow) {
        // The menu popup is built once, on the first call, and then reused; its listeners are
        // attached only at that time.
        if (menuPopupwindow == null) {
            LinearLayout layout = (LinearLayout) View.inflate(getApplicationContext(), R.layout.popupwindow_menu, null);
            TextView booklistBtn = (TextView) layout.findViewById(R.id.booklistBtn);
            TextView view = (TextView) layout.findViewById(R.id.cache);
            TextView settingBtn = (TextView) layout.findViewById(R.id.settingBtn);
            TextView bookmarkBtn = (TextView) layout.findViewById(R.id.bookmarkBtn);
            dayornightBtn = (TextView) layout.findViewById(R.id.dayornightBtn);
            settingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the settings popup: the first tap creates and shows it, a tap while
                    // it is showing hides it, and any other tap shows it again.
                    if (setPopupWindow == null) {
                        showsetPopupWindow(true);
                    } else if (setPopupWindow.isShowing()) {
                        showsetPopupWindow(false);
                    } else {

                        showsetPopupWindow(true);
                    }

                }
            });
            dayornightBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both checks read the button text, which doesn't change until setdayornight
                    // runs, so only one branch fires per tap and the mode flips once. The button
                    // therefore shows the current mode, not the target.
                    if (dayornightBtn.getText().toString()
                            .equals(getString(R.string.day))) {
                        zLlibrary.putdayorNight(getResources().getString(
                                R.string.night));
                    }
                    if (dayornightBtn.getText().toString()
                            .equals(getString(R.string.night))) {
                        zLlibrary.putdayorNight(getResources().getString(
                                R.string.day));
                    }
                    setdayornight();
                }
            });
            booklistBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the directory with request code 0, passing the current page's order
                    // and the book id; onActivityResult reopens the book when the directory
                    // returns.
                    Intent intent = new Intent(getApplicationContext(),
                            DirectoryActivity.class);
                    intent.putExtra("order", bookReader.getCurrentView()
                            .getorder());
                    intent.putExtra("bookid", bookid);
                    startActivityForResult(intent, 0);
                }
            });

            bookmarkBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The toast uses the added-mark text when saveMark returns true and the
                    // deleted-mark text otherwise; the widget is then reset and repainted so the
                    // page reflects the mark.
                    if (bookReader.saveMark()) {
                        Toast.makeText(getApplicationContext(),
                                R.string.add_mark_successful,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                R.string.delete_mark_successful,
                                Toast.LENGTH_SHORT).show();
                    }
                    mainView.reset();
                    mainView.repaint();
                }
            });

            // The menu is as wide as the stored width and 60 dp high. The settings and download
            // popups are placed 60 dp higher so they sit just above it.
            int width = zLlibrary.getWidth();
            int height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 60, zLlibrary
                    .getDisplayMetrics());

            menuPopupwindow = new PopupWindow(layout, width, height);
        }
        // Runs on every call so that the button text, icon and colours match the stored mode each
        // time the menu opens or closes.
        setdayornight();
        if (isshow) {
            mainView.setShow(true);
            // Shown at the bottom, raised by the navigation bar height (0 when there is no bar) so
            // it isn't hidden behind the bar.
            menuPopupwindow.showAtLocation(getWidget().getRootView(),
                    Gravity.BOTTOM, 0, getNavigationBarHeight());
            // Brings the system bars back while the menu is up; helper stays null below KitKat,
            // where this step is skipped.
            if (helper != null) {
                helper.show();

            }
            showOrdismissback(true);
        } else {
            mainView.setShow(false);
            menuPopupwindow.dismiss();
            // Closing the menu re-enters immersive mode with the same settings as onCreate.
            hide(3, 2);

        }

        // Set on each call; dismissing the menu by any path also hides the settings popup, the
        // download text and the top bar.
        menuPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                showsetPopupWindow(false);
                showdownTitle(false, "");
                showOrdismissback(false);
            }
        });


    }

    SeekBar lightSettingSB = null;
    ImageButton fontSmallIB = null;
    TextView textSizeTV = null;
    ImageButton fontLargeIB = null;
    ImageView selectIVone = null;
    ImageView selectIVtwo = null;
    ImageView selectIVthree = null;
    ImageView imageone = null;
    ImageView imagetwo = null;
    ImageView imagethree = null;
    private PopupWindow setPopupWindow = null;

    /**
     * Builds the settings popup once. On every call it then refreshes the popup's values and
     * reattaches its listeners before showing or hiding it.
     */
    private void showsetPopupWindow(boolean isshow) {
        if (setPopupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) inflater.inflate(
                    R.layout.popupwindow_set, null);

            lightSettingSB = (SeekBar) layout
                    .findViewById(R.id.lightSettingSB);
            fontSmallIB = (ImageButton) layout.findViewById(R.id.fontSmallIB);
            textSizeTV = (TextView) layout.findViewById(R.id.textSizeTV);
            fontLargeIB = (ImageButton) layout.findViewById(R.id.fontLargeIB);
            selectIVone = (ImageView) layout.findViewById(R.id.selectIVone);
            selectIVtwo = (ImageView) layout.findViewById(R.id.selectIVtwo);
            selectIVthree = (ImageView) layout.findViewById(R.id.selectIVthree);
            imageone = (ImageView) layout.findViewById(R.id.imageone);
            imagetwo = (ImageView) layout.findViewById(R.id.imagetwo);
            imagethree = (ImageView) layout.findViewById(R.id.imagethree);
            int width = zLlibrary.getWidth();
            setPopupWindow = new PopupWindow(layout, width,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        textSizeTV.setText(String.valueOf(zLlibrary.getTextSize()));
        fontSmallIB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Text size is kept between 15 and 45: shrinking works only above 15 and growing
                // only below 45. From 15 a tap on the small button does nothing, and from 44 one
                // tap on the large button reaches 45. changeText is called before the new size is
                // stored and openBook after it, so the book is laid out again at the new size.
                if (zLlibrary.getTextSize() > 15) {
                    bookReader.changeText();
                    zLlibrary.putTextSize(zLlibrary.getTextSize() - 1);
                    textSizeTV.setText(String.valueOf(zLlibrary.getTextSize()));
                    bookReader.openBook();
                }

            }
        });
        fontLargeIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zLlibrary.getTextSize() < 45) {
                    bookReader.changeText();
                    zLlibrary.putTextSize(zLlibrary.getTextSize() + 1);
                    textSizeTV.setText(String.valueOf(zLlibrary.getTextSize()));
                    bookReader.openBook();
                }

            }
        });
        // background
        setbackground();
        imageone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Choosing any of the three backgrounds also switches to night mode, since only
                // the night branch of setdayornight paints with the stored background colour.
                zLlibrary.putbgColor(R.color.bg1);
                zLlibrary.putdayorNight(getResources().getString(
                        R.string.night));
                setdayornight();
                setbackground();
            }
        });
        imagetwo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                zLlibrary.putbgColor(R.color.bg2);
                zLlibrary.putdayorNight(getResources().getString(
                        R.string.night));
                setdayornight();
                setbackground();
            }
        });
        imagethree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                zLlibrary.putbgColor(R.color.bg3);
                zLlibrary.putdayorNight(getResources().getString(
                        R.string.night));
                setdayornight();
                setbackground();
            }
        });

        // The bar runs from 0 to 255 and starts at the stored brightness.
        lightSettingSB.setMax(255);
        lightSettingSB.setProgress(zLlibrary.getScreenLight(this));
        lightSettingSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Each change is stored first and then applied by reading it back, so the applied
                // level always equals the stored one.
                zLlibrary.putScreenLight(progress, LemiReader.this);
                zLlibrary.setScreenLight(zLlibrary.getScreenLight(LemiReader.this), LemiReader.this);
            }
        });
        // Placed 60 dp above the menu's bottom position, plus the navigation bar height.
        if (isshow) {
            int height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 60, zLlibrary
                    .getDisplayMetrics());

            setPopupWindow.showAtLocation(getWidget().getRootView(),
                    Gravity.BOTTOM, 0, getNavigationBarHeight() + height);
        } else {
            setPopupWindow.dismiss();
        }

    }

    @Override
    public boolean getMenuisShow() {
        // Reports false until the menu popup has been built.
        return menuPopupwindow == null ? false : menuPopupwindow.isShowing();
    }

    @Override
    protected void onDestroy() {
        // Each popup that exists is dismissed and dropped before the activity goes, so none stays
        // attached to its window.
        if (menuPopupwindow != null) {
            menuPopupwindow.dismiss();
            menuPopupwindow = null;
        }
        if (setPopupWindow != null) {
            setPopupWindow.dismiss();
            setPopupWindow = null;
        }
        if (downloadpopupWindow != null) {
            downloadpopupWindow.dismiss();
            downloadpopupWindow = null;
        }
        if (backPopupwindow != null) {
            backPopupwindow.dismiss();
            backPopupwindow = null;
        }
        // Releases the banner manager and clears the ad layout; any exception while clearing is
        // only printed.
        AdViewBannerManager.getInstance(LemiReader.this).destroy();
        try {
            if (layout != null) {
                layout.removeAllViews();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Stays false when back only closes the menu, so super.onKeyDown is skipped for that
        // press. Any other back press is handled by back() alone, which may first ask whether to
        // keep the book.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showMenu(!getMenuisShow());
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (getMenuisShow()) {
                    showMenu(false);
                    // When a navigation bar is present, the same back press also runs back() after
                    // closing the menu, so one press both closes the menu and starts leaving.
                    if (checkDeviceHasNavigationBar(this)) {
                        back();
                    }
                    return handled;
                }
                back();
                return true;
            }
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void setbackground() {
        // All three marks are hidden first, so exactly one shows for bg1, bg2 or bg3 and none
        // shows for any other stored colour.
        selectIVone.setVisibility(View.GONE);
        selectIVtwo.setVisibility(View.GONE);
        selectIVthree.setVisibility(View.GONE);
        switch (zLlibrary.getBgColor()) {
            case R.color.bg1:
                selectIVone.setVisibility(View.VISIBLE);
                break;
            case R.color.bg2:
                selectIVtwo.setVisibility(View.VISIBLE);
                break;
            case R.color.bg3:
                selectIVthree.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }

    }

    /**
     * Applies the stored mode to the menu button's text and top icon, the ad layout and the root
     * view. Day uses bg4 at 30% alpha on the ad layout; night uses the stored background colour,
     * fully opaque. dayornightBtn is assigned only when the menu popup is built, so this must run
     * after that.
     */
    private void setdayornight() {
        if (zLlibrary.getDayorNight().equals(getString(R.string.day))) {
            dayornightBtn.setText(zLlibrary.getDayorNight());
            layout.setBackgroundColor(getApplicationContext().getResources()
                    .getColor(R.color.bg4));
            rootView.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.bg4));
            layout.setAlpha(0.3f);
            Drawable img = getApplicationContext().getResources()
                    .getDrawable(R.drawable.selector_btn_day);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            dayornightBtn.setCompoundDrawables(null, img, null, null);
        }
        if (zLlibrary.getDayorNight().equals(getString(R.string.night))) {
            dayornightBtn.setText(zLlibrary.getDayorNight());
            layout.setBackgroundColor(getApplicationContext().getResources()
                    .getColor(zLlibrary.getBgColor()));
            rootView.setBackgroundColor(getApplicationContext().getResources().getColor(zLlibrary.getBgColor()));
            layout.setAlpha(1.0f);
            Drawable img = getApplicationContext().getResources()
                    .getDrawable(R.drawable.selector_btn_night);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            dayornightBtn.setCompoundDrawables(null, img, null, null);

        }
        // The widget is reset and repainted so the page picks up the new colours.
        mainView.reset();
        mainView.repaint();
    }

    @Override
    protected void onResume() {
        if (layout != null) {
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (layout != null) {
        }
        super.onPause();
        // Leaving the screen restores the device's default brightness; onStart puts the stored
        // reading brightness back.
        int defaultlight = zLlibrary.getdefaultScreen(this);
        zLlibrary.setScreenLight(defaultlight, this);
        // Depends on the choice made in back(): a kept book gets an automatic mark, and a declined
        // one loses its marks and cache.
        if (addtobookshelf) {
            bookReader.saveautomark();
        } else {
            zLlibrary.deleteautomark(bookid);
            zLlibrary.deletemark(bookid);
            zLlibrary.deletebookcache(bookid);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 0, result codes 0 and 1 both reopen the book and close the menu. Other
        // request codes do nothing here.
        if (requestCode == resultCode) {
            if (requestCode == 0) {
                bookReader.openBook();
                showMenu(false);
            }

        }
        if (requestCode == 0) {
            if (resultCode == 1) {
                bookReader.openBook();
                showMenu(false);

            }
        }
    }

    private PopupWindow downloadpopupWindow = null;
    private TextView download = null;

    @Override
    public void showdownTitle(boolean flag, String progress) {
        // Built once. Its text is replaced with the given progress string on every call, even when
        // the popup is being hidden.
        if (downloadpopupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) inflater.inflate(
                    R.layout.popupwindow_doanload, null);
            download = (TextView) layout.findViewById(R.id.download);
            downloadpopupWindow = new PopupWindow(layout, zLlibrary.getWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT);

        }
        download.setText(progress);
        if (flag) {
            // Uses the same placement as the settings popup: 60 dp above the menu, plus the
            // navigation bar height.
            int height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 60, getApplicationContext()
                            .getResources().getDisplayMetrics());
            downloadpopupWindow.showAtLocation(getWidget().getRootView(),
                    Gravity.BOTTOM, 0, getNavigationBarHeight() + height);
        } else {
            downloadpopupWindow.dismiss();
        }

    }

    @Override
    public boolean getDownloadTitleShow() {

        return downloadpopupWindow == null ? false : downloadpopupWindow
                .isShowing();
    }

    @Override
    public boolean getSetMenuIsShow() {

        return setPopupWindow == null ? false : setPopupWindow.isShowing();
    }

    @Override
    public void restart(boolean flag) {
        // True shows the restart view in place of the reading widget; false swaps them back.
        if (flag) {
            restart.setVisibility(View.VISIBLE);
            mainView.setVisibility(View.GONE);
        } else {
            restart.setVisibility(View.GONE);
            mainView.setVisibility(View.VISIBLE);

        }

    }

    private PopupWindow backPopupwindow = null;
    TextView text_change = null;

    /**
     * Builds the top bar once: its back text runs back(), and its other text flips the stored text
     * type.
     */
    public void showOrdismissback(boolean flag) {
        if (backPopupwindow == null) {
            LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout layout = (RelativeLayout) inflater.inflate(
                    R.layout.back, null);
            TextView text_back = (TextView) layout.findViewById(R.id.back);
            text_change = (TextView) layout.findViewById(R.id.change);
            text_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    back();
                }
            });
            text_change.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Any stored type other than jianti becomes jianti, and jianti becomes fanti.
                    // The label is then updated and the page redrawn.
                    if (zLlibrary
                            .getTextType()
                            .equals(getApplicationContext().getResources().getString(R.string.jianti))) {
                        zLlibrary
                                .saveTextType(getResources().getString(R.string.fanti));
                    } else {
                        zLlibrary
                                .saveTextType(getResources().getString(R.string.jianti));

                    }
                    text_change.setText(zLlibrary.getTextType());
                    mainView.reset();
                    mainView.repaint();


                }
            });

            backPopupwindow = new PopupWindow(layout,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        text_change.setText(zLlibrary.getTextType());
        if (flag) {

            // Placed at the top and pushed down by the status bar height, which is -1 if the
            // lookup fails.
            backPopupwindow.showAtLocation(mainView.getRootView(),
                    Gravity.TOP, 0, getStatusHeight(this));

        } else {
            backPopupwindow.dismiss();
        }
    }

    // 以下部分为系统切换的部分
    private SystemUiHelper helper;

    /**
     * On KitKat and later, any earlier helper shows the system UI and is dropped. A new helper is
     * then made with the given level and flags and told to hide, so only the newest settings
     * apply. Earlier versions do nothing, and helper stays null.
     */
    private void hide(int level, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (helper != null) {
                helper.show();
                helper = null;
            }
            if (helper == null) {
                helper = new SystemUiHelper(this, level, flags,
                        new SystemUiHelper.OnVisibilityChangeListener() {
                            @Override
                            public void onVisibilityChange(boolean visible) {

                            }
                        }
                );
            }
            helper.hide();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-applies the stored reading brightness each time the screen becomes visible, undoing
        // the default brightness restored in onPause.
        int screenlight = zLlibrary.getScreenLight(this);
        zLlibrary.setScreenLight(screenlight, this);
    }

    /**
     * Looks up the status bar height through the internal dimen class by reflection; returns -1
     * when any step of the lookup throws.
     */
    private int getStatusHeight(Context context) {
        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    private int getNavigationBarHeight() {
        // Returns 0 when the device has no navigation bar, so popups placed with this value sit at
        // the bottom edge.
        if (!checkDeviceHasNavigationBar(this)) {
            return 0;
        }
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Starts from the platform's config_showNavigationBar flag, which is false if the resource is
     * absent. The qemu.hw.mainkeys system property then overrides it: "1" means no bar and "0"
     * means a bar. Any reflection failure keeps the resource value.
     */
    private static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

    /**
     * Leaves at once when the book is already on the shelf; otherwise it asks first. Sure inserts
     * the book through bookHandler and posts a JOIN task with "1" or "0" taken from the isupdate
     * setting (default true, so "1"). Cancel sets addtobookshelf false so that onPause deletes the
     * book's marks and cache. Both buttons finish the activity.
     */
    private void back() {
        if (!bookHandler.isexists(bookid)) {
            Dialog dialog = new AlertDialog.Builder(LemiReader.this)
                    .setTitle(R.string.prompt)
                    .setIcon(R.drawable.ic_launcher)
                    .setMessage(R.string.ask)
                    .setPositiveButton(R.string.sure, new DialogInterface
                            .OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            bookHandler.insert(book);
                            addtobookshelf = true;
                            boolean isupdate = sp.getBoolean("isupdate", true);
                            String updateFlag;
                            if (isupdate) {
                                updateFlag = "1";
                            } else {
                                updateFlag = "0";
                            }

                            new RemoveAndJoin("JOIN", book.BOOK_ID).execute(updateFlag);

                            finish();

                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface
                            .OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            addtobookshelf = false;
                            finish();

                        }
                    }).create();
            dialog.show();

        } else {
            finish();
        }
    }

    @Override
    public void onAdClick(String adKey) {

    }

    @Override
    public void onAdDisplay(String adKey) {

    }

    @Override
    public void onAdDismiss(String adKey) {

    }

    @Override
    public void onAdRecieved(String adKey) {

    }

    @Override
    public void onAdClose(String adKey) {
        // Finds the banner by the key tag set in CodeLayout and removes it from the ad layout.
        if (layout != null) {
            View view = layout.findViewWithTag(adKey);
            layout.removeView(view);
        }
    }

    @Override
    public void onAdFailed(String adKey) {

    }

    @Override
    public void onAdReady(String adKey) {

    }

    /**
     * Re-finds the ad layout, gets the banner view for the key and detaches it from any current
     * parent, since a view can have only one parent and addView would throw otherwise. The ad is
     * then requested, and the view is tagged with the key and added so onAdClose can find it
     * later.
     */
    public void CodeLayout(String key) {

        layout = (LinearLayout) findViewById(R.id.adLayout);
        if (layout != null) {
            View pv = AdViewBannerManager.getInstance(LemiReader.this)
                    .getAdViewLayout(LemiReader.this, key);
            if (pv != null) {
                ViewGroup vg = (ViewGroup) pv.getParent();
                if (vg != null) {
                    // This clears every child of the old parent, not only the banner view.
                    vg.removeAllViews();
                }
            }
            AdViewBannerManager.getInstance(LemiReader.this).requestAd(
                    LemiReader.this, key, this);

            if (pv != null) {
                pv.setTag(key);
                layout.addView(pv);
            }
            layout.invalidate();
        }
    }
}
