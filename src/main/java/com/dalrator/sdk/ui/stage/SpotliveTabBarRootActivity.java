/*
 * Runs the app's root screen: a TabHost with up to five tabs, switched by a row of RadioButtons,
 * where each tab starts the activity class that SpotLiveEngine maps to one item's type. onCreate
 * shows a full-screen splash and picks a server host. When initBestHost reports success, a
 * GetGuodutuTask config request is sent, and its success starts DataEngine.syncData. syncComplete
 * then calls updateList, which loads the items, builds buttons, intents and tabs, and ends the
 * splash. Switching goes through the static onReloadListener: it bumps switchAppState so new tab
 * tags differ from old ones, restarts the engine and resyncs, and the next updateList clears the
 * old tabs before adding new ones. Much of the state is static (host, icon map, metrics, tab host)
 * and is cleared by reset in onDestroy.
 */
package com.dalrator.sdk.ui.stage;

import com.dalrator.sdk.ui.module.zizhuan.entity.SpecialDataDict;
import com.alibaba.fastjson.JSON;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.dalrator.apps.main.AppMode;
import com.dalrator.myapp.AppManager;
import com.dalrator.myapp.CrashApplication;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorClientDevice;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.HomeTabBarDrawable;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.beans.handler.ServerDataFromQrcode;
import com.dalrator.sdk.beans.merchants.FavoriteProductTool;
import com.dalrator.sdk.broadcast.ListenerManager;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.DataEngine;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.PostErrLog;
import com.dalrator.sdk.engine.ServiceEngine;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.SyncDataListener;
import com.dalrator.sdk.engine.broker.items.ServerDataSynchroHandler;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSetting;
import com.dalrator.sdk.ott.Rongyun;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.FavoriteTools;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.GetGuodutuTask;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;
import com.dalrator.sdk.ui.module.miaomu.MM_Kind;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseKindActivity;
import com.dalrator.sdk.ui.stage.base.BaseTabActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.CustomProgressDialog;
import com.dalrator.sdk.ui.view.photoview.MutipleTouchViewPager;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extending BaseTabActivity provides getTabHost. As the RadioGroup listener, it turns checked
 * button ids into tab switches. It is also passed to DataEngine.syncData as the SyncDataListener,
 * so every finished sync arrives in syncComplete.
 */
public class SpotliveTabBarRootActivity extends BaseTabActivity implements
        RadioGroup.OnCheckedChangeListener, SyncDataListener {

    /**
     * Layout found by R.id.ifFullParent. updateList hides it once the tabs are built, and reset
     * unbinds its drawables.
     */
    private LinearLayout isFullLayout;

    /**
     * Enter button on the banner pager. onPageSelected shows it only on the last banner page, and
     * clicking it hides the whole banner.
     */
    AyButton ayButton;

    /**
     * Static cache of tab icons keyed by item id. getTabBarItemIcon fills it asynchronously, and
     * setRadioBtnTextColor reads it. It stays null until the first icon request and is set back to
     * null in reset.
     */
    public static Map<Long, HomeTabBarDrawable> tabBarDrawables;

    /**
     * Banner container, pager and adapter. They are only looked up and filled when
     * startAyanimBottom2Up decides to show the banner.
     */
    RelativeLayout imageIndicatorView;
    MutipleTouchViewPager viewPager;
    MyViewPagerAdapter imagePagerAdapter;
    /**
     * Marker value stored under the preference key tagOfBanner after the banner has been shown.
     * hasShowBanner compares the stored value against it.
     */
    private static final String tagOfShowBanner = "tagOfShowBanner";

    /**
     * Set true by startAyanimBottom2Up when the splash is hidden. It is set back to false in
     * onCreate and reset.
     */
    public static boolean homePagePictureHasDimiss = false;

    /**
     * Cap on the number of tabs, matching the five radio buttons and five intent fields.
     * cutMoreItems and initIntents trim to this size.
     */
    private static final int mostSize = 5;

    /**
     * Static, so the static reload path and the next updateList reach the same tab host and
     * widget.
     */
    private static TabHost mHost;
    /**
     * One launch intent per tab, assigned by initIntents and passed as tab content by initUi. An
     * index is only refreshed when that many items exist.
     */
    private Intent intent_0, intent_1, intent_2, intent_3, intent_4;
    private static TabWidget tabWidget;

    /**
     * Bundled first-launch splash bitmap. reset recycles it.
     */
    private Bitmap bm_diyici;
    /**
     * Splash image view. It is shown in startAmin and hidden in startAyanimBottom2Up.
     */
    private SpotliveImageView siv_donghuatupian;
    /**
     * Last created instance, used by the static reload and by findHost. onCreate sets it before
     * findHost runs.
     */
    private static SpotliveTabBarRootActivity main;

    /**
     * Incremented on each reload and appended to every tab tag. For example, after one switch the
     * first tab is tagged ONE1 instead of ONE0, so the new tabs never share a tag with the cleared
     * ones, and onCheckedChanged looks them up with the same suffix.
     */
    private static int switchAppState = 0;
    /**
     * Set by reload and read by updateList to pick the rebuild branch. updateList clears it once
     * the old tabs are removed.
     */
    private static boolean reload = false;
    /**
     * Cleared by updateList when a rebuild after a switch finishes.
     */
    public static boolean isSwitching = false;

    /**
     * Progress dialog handed in by the reload caller. updateList dismisses it and drops the
     * reference once the rebuild starts.
     */
    private static CustomProgressDialog reloadDialog;

    /**
     * Public entry point for switching apps. It bumps the tag counter, then restarts the engine
     * and resyncs through reload.
     */
    public static OnReloadListener onReloadListener = new OnReloadListener() {
        public void onReload(CustomProgressDialog switchLoadingDialog) {
            changeSwitch();
            reload(switchLoadingDialog);
        }
    };

    private static void changeSwitch() {
        switchAppState++;
    }

    /**
     * Copy of taskTag from the last onCreate, so the static reload can restart the engine with it.
     */
    private static String tag;

    /**
     * Sync transaction for the root parent id, created in startAmin. The same object is passed to
     * every DataEngine.syncData call, on first start and on reload.
     */
    private static AyTransaction transaction;

    /**
     * Double-back flag. showExitDialog sets it and a delayed runnable clears it.
     */
    private boolean exit = false;

    /**
     * Uses the live metrics when dm is set. Otherwise it falls back to the width that saveDm
     * persisted, returning 0 if nothing was saved yet. getRadioP divides this value among the tab
     * buttons.
     */
    public static int getScreenWidth() {
        int dm_width = 0;
        if (dm == null) {
            PreferenceUtil.init(CrashApplication.getAppContext());
            dm_width = PreferenceUtil
                    .getInt("dm_width", 0);
        } else {
            dm_width = dm.widthPixels;
        }

        return dm_width;
    }

    /**
     * Same fallback as getScreenWidth, reading the persisted dm_height when the static metrics
     * have been cleared.
     */
    public static int getScreenHeight() {

        int dm_height = 0;
        if (dm == null) {
            PreferenceUtil.init(CrashApplication.getAppContext());
            dm_height = PreferenceUtil.getInt(
                    "dm_height", 0);
        } else {
            dm_height = dm.heightPixels;
        }

        return dm_height;
    }

    /**
     * Full-screen mode for the splash: FLAG_FULLSCREEN is set on the attributes, and the window
     * may draw under the status bar and outside screen limits.
     */
    private void hideStatusLayout() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Called when the splash ends. It keeps FLAG_LAYOUT_IN_SCREEN but clears full-screen and
     * no-limits, so content is laid out below the status bar again.
     */
    private void showStatusLayout() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;

        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Called from onDestroy to drop static and view state that would otherwise carry into the next
     * instance. This covers the shared icon map, metrics, visibility flags, the splash bitmap,
     * button lists and drawables bound to views.
     */
    private void reset() {
        exit = false;

        if (tabBarDrawables != null) {
            tabBarDrawables.clear();
            tabBarDrawables = null;
        }

        AppConfig.isMainVisible = false;
        homePagePictureHasDimiss = false;

        // With dm cleared, getScreenWidth and getScreenHeight read the persisted values until
        // onResume of a new instance fills dm again.
        if (dm != null) {
            dm = null;
        }

        // The isRecycled check keeps recycle from running twice on the same bitmap.
        if (bm_diyici != null && !bm_diyici.isRecycled()) {
            bm_diyici.recycle();
            bm_diyici = null;
        }

        // Clears the shared in-progress flag of the sync handler along with the other static
        // state.
        ServerDataSynchroHandler.isRequesting = false;

        if (radioButtons != null)
            radioButtons.clear();
        if (radioderGroup != null)
            MousekeTools.unbindDrawables(radioderGroup);

        if (siv_donghuatupian != null)
            MousekeTools.unbindDrawables(siv_donghuatupian);

        if (isFullLayout != null)
            MousekeTools.unbindDrawables(isFullLayout);

        // Both lists are only emptied here, not nulled. The null checks cover a destroy that
        // happens before findAndSetRadioButtons ran.
        if (myNewsList != null)
            myNewsList.clear();

        if (radioBtnList != null)
            radioBtnList.clear();
    }

    /**
     * Static display metrics. setParameter sets them in onCreate, and onResume sets them again
     * after reset cleared them and persists them through saveDm.
     */
    public static DisplayMetrics dm;

    /**
     * 刷新tabbar
     */
    private Handler updateTabBar = new Handler() {
        // Only what == 1 is handled, with arg1 carrying the tab position. Posting through this
        // handler runs the recolor after the current onCheckedChanged callback has returned.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // 1:修改字体颜色
                case 1:
                    int position = msg.arg1;
                    setRadioBtnTextColor(position);
                    break;
            }
        };
    };

    /**
     * Queues a recolor of the tab bar for the given position. The handler applies it on a later
     * main-loop pass.
     */
    private void sendUpdateTabBarMsg(int position) {
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = position;
        updateTabBar.sendMessage(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hasMountLevel is static, so it is reset here. The host-probe callbacks can then send the
        // config request once for this instance.
        hasMountLevel = false;
        setParameter();

        // checkGoogleMapClass returns 0. initHostFromSharedPreferences below overwrites mapMethod
        // when it falls back to the language-based host.
        AppConfig.mapMethod = checkGoogleMapClass();

        PushManager.getInstance().initialize(this.getApplicationContext());

        // The engine is a shared static instance. It is created only when absent and started with
        // this activity's taskTag.
        if (SpotLiveEngine.instance == null) {
            SpotLiveEngine.instance = new SpotLiveEngine(this);
        }
        SpotLiveEngine.instance.start(this, taskTag);

        com.dalrator.apps.main.ThemeConfig.init();

        // Stored for the static reload path, which has no instance of its own.
        tag = taskTag;
        main = this;


        // A host must be chosen before startAmin triggers host probing and the config request.
        initHostFromSharedPreferences();

        // If the engine is missing at this point, the app is started again through startDalrator
        // and this activity closes without building any UI.
        if (SpotLiveEngine.instance == null) {
            MousekeTools.startDalrator(this);
            finish();
            return;
        }

        // Clears the tracked activity list and registers only this root activity.
        CrashApplication.getInstance().clearActivities();
        CrashApplication.getInstance().addActivity(this);

        setContentView(ResourceIndexer
                .getResourceId("R.layout.com_bjrn_spotlive_foundation_activity_spotlivemainactivity_maintabhost"));
        homePagePictureHasDimiss = false;

        initWindow();

        // startAmin creates the shared transaction and the splash, and starts host selection.
        // findHost then resolves the tab host and radio group, and findAndSetRadioButtons inflates
        // the five placeholder buttons.
        startAmin();
        findHost();

        findAndSetRadioButtons();
        setTabHostBg();
        ServiceEngine.getSE().showSwitchDialog(this);

        // Restores saved cookies before the device info and token requests below, and mounts the
        // GPS adapter.
        initCookies();
        Rongyun.getToken(this);
        DalratorClientDevice.sendDeviceInformationToServer(this);

        // In the taoke H5 mode the bottom tab bar is hidden entirely.
        boolean taokeH5 = MousekeTools.isTaokeH5();
        if (taokeH5) {
            radioderGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first ACTION_DOWN of a back press is intercepted; repeats fall through. Back
     * therefore never finishes the activity directly and always goes through showExitDialog.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            showExitDialog();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Exit takes two presses within 1.5 s. The first press shows a toast, sets exit and schedules
     * exit to clear after 1500 ms. A second press while exit is still true finishes the activity.
     * For example, presses at 0 ms and 1000 ms exit, while presses at 0 ms and 2000 ms just show
     * the toast again.
     */
    private void showExitDialog() {
        if (!exit) {
            Toast.makeText(this,
                    getResources().getString(ResourceIndexer.getResourceId("R.string.exit_app")),
                    Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 1500);
        }

        if (exit) {
            finish();
        }

        exit = true;
    }

    /**
     * DataEngine calls back here when syncData finishes, both on first start and after a reload.
     * Everything that builds the tab bar starts from this call.
     */
    @Override
    public void syncComplete() {
        updateList();
    }

    /**
     * Items shown as tabs, in tab order. Index i is tab i, radio button i and intent_i.
     * cutMoreItems may replace the list object.
     */
    private List<Item> myNewsList = new ArrayList<Item>();

    /**
     * Static so onReloadListener can call it without an instance; it uses main and tag from the
     * last onCreate. It clears pending tasks, restarts the engine and theme, and resyncs with the
     * same transaction. The resulting syncComplete sees reload set to true.
     */
    private static void reload(CustomProgressDialog switchLoadingDialog) {
        reload = true;
        reloadDialog = switchLoadingDialog;
        BaseTask.deleteAllTask();
        SpotLiveEngine.instance.start(main, tag);
        com.dalrator.apps.main.ThemeConfig.init();
        DataEngine.getDE().syncData(transaction, main, true, main);
    }

    /**
     * Index of the selected tab. onCheckedChanged sets it, and onResume, updateList and the icon
     * callback read it.
     */
    private int key = 0;

    @Override
    protected void onResume() {
        super.onResume();

        AppConfig.isMainVisible = true;
        // Re-applies tab colors. setRadioBtnTextColor returns at once when the position has not
        // changed.
        setRadioBtnTextColor(key);
        // On the first tab, re-checks its button and re-saves its item data into the next_ui
        // preferences.
        if (key == 0) {
            radioderGroup.check(radio_firstId);
            if (myNewsList != null && myNewsList.size() > 0)
                saveNextLevelData(myNewsList.get(0));
        }

        // dm is null only after reset. The metrics are then re-read, pushed to setupScreenLayout
        // and persisted for the static getters.
        if (dm == null) {
            dm = getResources().getDisplayMetrics();

            MousekeTools.setupScreenLayout(dm.widthPixels, dm.heightPixels);

            saveDm(dm);
        }
    }

    /**
     * Persists the metrics that getScreenWidth and getScreenHeight fall back on when dm is null.
     */
    private void saveDm(DisplayMetrics dm) {
        PreferenceUtil.init(this);
        PreferenceUtil.commitInt("dm_width",
                dm.widthPixels);
        PreferenceUtil.commitInt("dm_height",
                dm.heightPixels);
    }

    @Override
    protected void onPause() {
        super.onPause();

        AppConfig.isMainVisible = false;
    }

    @Override
    protected void onDestroy() {
        // reset drops the static UI state. The engine is then stopped and nulled, so the next
        // onCreate creates a fresh one.
        super.onDestroy();

        /** 重置数据 */
        reset();

        if (SpotLiveEngine.instance != null) {
            SpotLiveEngine.instance.stopUpdateGps();
            SpotLiveEngine.instance.stop();
            SpotLiveEngine.instance = null;
        }
    }

    /**
     * 初始化tabbar UI
     */
    private void updateList() {
        // Reloads the root level's items into myNewsList. A non-empty list ends the splash at
        // once.
        initItemList(AppConfig.rootParentId);
        if (myNewsList.size() > 0) {
            startAyanimBottom2Up();
        }
        // Rebuild after a switch, taken only when old tabs exist. Setting key to 0 and
        // lastPosition to -1 makes the next setRadioBtnTextColor repaint every button.
        // clearAllTabs removes the tabs tagged with the previous switchAppState before initUi adds
        // new ones.
        if (reload && tabWidget.getChildCount() > 0) {

            key = 0;
            lastPosition = -1;
            mHost.setCurrentTab(key);
            mHost.clearAllTabs();
            reload = false;
            isSwitching = false;
            if (reloadDialog != null && reloadDialog.isShowing()) {
                reloadDialog.dismiss();
                reloadDialog = null;
            }

            // A logged-in session is logged in again for the newly switched app.
            if (DalratorLoginAdapter.hasLogin()) {
                MousekeTools.loginAgainWhileSwitch(this);
            }
        } else {
            // First load: starts the service timer. For a logged-in user it refreshes the user
            // info 3 s later and fetches the favorite product ids.
            ServiceEngine.getSE().startDalratorTimer(this);

            if (DalratorLoginAdapter.hasLogin()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DalratorLoginAdapter.tagEditUserInfo();
                        DalratorLoginAdapter.saveUserInfo(SpotliveTabBarRootActivity.this, null);
                    }
                }, 3000);

                FavoriteProductTool.getFavoriteProductIdsFromService(this);
            }
        }

        ZZT.getMyTaocanAndSaveLocal(this, true);

        // Selects the first button and persists the first item's data. On a first load the
        // checked-change listener is not registered yet, because initUi sets it below.
        if (key == 0) {
            radioderGroup.check(radio_firstId);
            if (myNewsList != null && myNewsList.size() > 0)
                saveNextLevelData(myNewsList.get(0));
        }

        // Builds the buttons, intents and tabs. Queued error logs are sent 5 s later, and the
        // full-size layout is hidden.
        initUi();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PostErrLog.sendErrTask(SpotliveTabBarRootActivity.this);
            }
        }, 5000);

        isFullLayout.setVisibility(View.GONE);
    }

    /**
     * Refills myNewsList. In H5 mode only items of type "2" are kept, otherwise all items shown
     * under the given parent are kept.
     */
    private void initItemList(long position) {
        // Cleared first so a reload does not append to the previous app's items.
        myNewsList.clear();
        List<Item> showItems = MousekeTools.getShowItems(position, 0, 1);
        for (Item item : showItems) {

            if (AppMode.isH5App) {
                String type = item.getType();
                if (type.equals(String.valueOf(2))) {
                    myNewsList.add(item);
                }
            } else {
                myNewsList.add(item);
            }
        }
    }

    /**
     * Reads the display metrics at the very start of onCreate so setupScreenLayout has the screen
     * size before any layout work.
     */
    private void setParameter() {
        dm = getResources().getDisplayMetrics();
        MousekeTools.setupScreenLayout(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Only looks up the layout that updateList hides later; no background is set here.
     */
    private void setTabHostBg() {
        isFullLayout = (LinearLayout) findViewById(ResourceIndexer
                .getResourceId("R.id.ifFullParent"));
    }

    /**
     * Static guard so sendAyfoRequest runs once, whichever initBestHost success callback fires
     * first.
     */
    private static boolean hasMountLevel;

    /**
     * Inflates five identical buttons, using radio_black instead of normal_radiobtn for the two
     * Chihuo variants. Their ids run from radio_firstId to radio_firstId + 4, so onCheckedChanged
     * can turn an id offset into a tab index. radioBtnList holds all five, while radioButtons is
     * refilled with the visible subset in initRadioButton.
     */
    private void findAndSetRadioButtons() {
        radioButtons = new ArrayList<RadioButton>();

        int resourceId = ResourceIndexer.getResourceId("R.layout.normal_radiobtn");
        if (CurrentApp.currentAppIsChihuo() || CurrentApp.currentAppIsChihuo_booth()) {
            resourceId = ResourceIndexer.getResourceId("R.layout.radio_black");
        }

        radioButton_first = (RadioButton) View.inflate(this, resourceId,
                null);
        radioButton_first.setId(radio_firstId);

        radioButton_second = (RadioButton) View.inflate(this, resourceId,
                null);
        radioButton_second.setId(radio_firstId + 1);

        radioButton_third = (RadioButton) View.inflate(this, resourceId,
                null);
        radioButton_third.setId(radio_firstId + 2);

        radioButton_fourth = (RadioButton) View.inflate(this, resourceId,
                null);
        radioButton_fourth.setId(radio_firstId + 3);

        radioButton_fifth = (RadioButton) View.inflate(this, resourceId,
                null);
        radioButton_fifth.setId(radio_firstId + 4);

        radioBtnList = new ArrayList<RadioButton>();
        radioBtnList.add(radioButton_first);
        radioBtnList.add(radioButton_second);
        radioBtnList.add(radioButton_third);
        radioBtnList.add(radioButton_fourth);
        radioBtnList.add(radioButton_fifth);

        initDefaultRadioButton();
    }

    /**
     * main must already be set, which onCreate does before calling this.
     */
    private void findHost() {
        mHost = main.getTabHost();
        tabWidget = mHost.getTabWidget();

        /** 搞定布局 */
        radioderGroup = (RadioGroup) findViewById(ResourceIndexer
                .getResourceId("R.id.tab_radiogroup"));

        // For the three variants in taokeApp the radio group is hidden.
        if (taokeApp()) {
            radioderGroup.setVisibility(View.GONE);
        }
    }

    /**
     * True for the three listed app variants, which run without the bottom tab bar.
     */
    public static boolean taokeApp() {
        return CurrentApp.cAisLeyingou() ||
                CurrentApp.cAisYeezy350() ||
                CurrentApp.cAisLeshengTechan();
    }


    /**
     * Creates the shared sync transaction for the root parent id, then shows the splash and starts
     * host selection in startAyanimUp2Bottom.
     */
    private void startAmin() {
        transaction = new AyTransaction(AppConfig.rootParentId, null, 0);
        siv_donghuatupian = (SpotliveImageView) findViewById(ResourceIndexer
                .getResourceId("R.id.bjrnLogo"));
        siv_donghuatupian.setVisibility(View.VISIBLE);
        startAyanimUp2Bottom();
    }

    /**
     * Returns true for every app variant except the one matched by currentAppIsMingde. There it is
     * true only when tagOfBanner already holds the marker. For example, on a first run the stored
     * value is empty, the result is false, and the banner is shown.
     */
    public static boolean hasShowBanner(Context context) {
        boolean dimised = true;

        boolean mingdeApp = CurrentApp.currentAppIsMingde();
        if (mingdeApp) {
            PreferenceUtil.init(context);
            String tagOfBanner = PreferenceUtil.getString("tagOfBanner", "");
            if (!tagOfBanner.equals(tagOfShowBanner)) {
                dimised = false;
            } else {
                dimised = true;
            }
        }

        return dimised;
    }

    /**
     * Writes the marker only when it differs from the stored value, so later calls do not commit
     * again.
     */
    private void saveTagOfShowBanner() {
        PreferenceUtil.init(this);
        String tagOfBanner = PreferenceUtil
                .getString("tagOfBanner", "");
        if (!tagOfBanner.equals(tagOfShowBanner)) {
            PreferenceUtil.commitString("tagOfBanner",
                    tagOfShowBanner);
        }
    }

    /**
     * Ends the splash. For the Mingde variant on a first run it records the marker, so the banner
     * appears only once. It then fills the pager with one CENTER_CROP ImageView per resArray
     * drawable and wires the enter button. In every case the splash is hidden, the status bar is
     * restored and the tab bar is enabled.
     */
    private void startAyanimBottom2Up() {

        boolean mingdeApp = CurrentApp.currentAppIsMingde();
        boolean hasShowBanner = hasShowBanner(this);
        if (mingdeApp && !hasShowBanner) {
            saveTagOfShowBanner();

            imageIndicatorView = (RelativeLayout) findViewById(ResourceIndexer
                    .getResourceId("R.id.indicate_view"));

            imageIndicatorView.setVisibility(View.VISIBLE);

            viewPager = (MutipleTouchViewPager) imageIndicatorView
                    .findViewById(ResourceIndexer
                            .getResourceId("R.id.photo_album_viewpager"));

            int length = resArray.length;

            ImageView item;
            List<View> list = new ArrayList<View>();
            for (int i = 0; i < length; i++) {
                item = new ImageView(this);
                item.setImageResource(resArray[i]);
                item.setScaleType(ImageView.ScaleType.CENTER_CROP);
                list.add(item);
            }

            imagePagerAdapter = new MyViewPagerAdapter(list);

            viewPager.setAdapter(imagePagerAdapter);

            viewPager.setOnPageChangeListener(pageListener);
            // currentIndex starts at 0 and is updated by pageListener, so the pager opens on the
            // first banner.
            viewPager.setCurrentItem(currentIndex, true);

            ayButton = (AyButton) findViewById(ResourceIndexer
                    .getResourceId("R.id.indicate_view_enter"));

            ayButton.setText("立即体验");
            ayButton.setSpecialBtn(this,
                    com.dalrator.apps.main.ThemeConfig.mainColor, com.dalrator.apps.main.ThemeConfig.textColor,
                    com.dalrator.apps.main.ThemeConfig.altTextColor);

            ayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // AvoidDoubleClick throttles rapid taps, so only an accepted click hides the
                    // banner.
                    if (AvoidDoubleClick.clickAble()) {
                        imageIndicatorView.setVisibility(View.GONE);
                    }
                }
            });

        }

        homePagePictureHasDimiss = true;
        siv_donghuatupian.setVisibility(View.GONE);
        showStatusLayout();
        mainLayoutEnabled(true);
    }

    /**
     * Requests startup config. A forced update shows a message, then opens the download url and
     * exits the app 2 s after OK; an optional update only opens the url. A successful string
     * response fills static lookup data. A successful server-data response sets H5 mode and starts
     * the data sync whose completion drives updateList. A failure switches to the other of the two
     * hosts and sends the same task again.
     */
    private void sendAyfoRequest() {
        final GetGuodutuTask ayfo = new GetGuodutuTask(this);
        ayfo.setUpdateListener(new GetGuodutuTask.UpdateListener() {
            @Override
            public void onMustUpdate(String message, final String url) {
                AyDialog.showSimpleMsgOnlyOk(SpotliveTabBarRootActivity.this, message, new AyDialog.AyDialogListener() {
                    public void afterClick() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppManager.exitApp();
                            }
                        }, 2000);
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onCanUpdate(String message, final String url) {
                AyDialog.showSimpleMsgOnlyOk(SpotliveTabBarRootActivity.this, message, new AyDialog.AyDialogListener() {
                    public void afterClick() {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
            }
        });
        ayfo.setAyfoListener(new GetGuodutuTask.AyfoListener() {

            @Override
            public void onSuccess(String message) {
                // The message is one JSON object. Its specialDataDict, kindData and classifyData
                // entries are parsed into static fields of other classes.
                ZZT.specialDataDict = JSON.parseObject(message).getObject("specialDataDict", SpecialDataDict.class);
                MMChooseKindActivity.kindData = JSON.parseArray(JSON.parseObject(message).getString("kindData"), MM_Kind.class);
                MM_Kind.ChuchengClassifyData = JSON.parseArray(JSON.parseObject(message).getString("classifyData"), String.class);
            }

            @Override
            public void onFailed(String host) {
                // 切换到另一个服务器后重试
                if (AppConfig.host
                        .equals("https://mob.platform-cn.example")) {
                    // The two hosts alternate: whichever one is current, the other is installed
                    // before resending.
                    MousekeTools.initInterfaceWithNewHost(
                            SpotliveTabBarRootActivity.this,
                            "https://mob.platform.example");
                } else {
                    MousekeTools.initInterfaceWithNewHost(
                            SpotliveTabBarRootActivity.this,
                            "https://mob.platform-cn.example");
                }
                ayfo.sendRequest();
            }

            @Override
            public void onSuccess(ServerDataFromQrcode serverData) {

                // The browser mode is persisted. In H5 mode titles are hidden by broadcast and the
                // tab bar is hidden; otherwise the tab bar is shown.
                int browserMode = serverData.browserMode;
                AppMode.isH5App = serverData.isH5App();
                MousekeTools.saveH5Status(browserMode);

                if (AppMode.isH5App) {
                    ListenerManager.getInstance().sendBroadCast("hideTitle_notify");
                    radioderGroup.setVisibility(View.GONE);
                } else {
                    radioderGroup.setVisibility(View.VISIBLE);
                }


                // Starts the sync with this activity as listener. Its completion arrives in
                // syncComplete and builds the tabs.
                DataEngine.getDE().syncData(transaction,
                        main, true, main);
            }
        });

        ayfo.sendRequest();
    }

    /**
     * Shows the full-screen splash. The transition image url is built from AppId, imageSize and
     * the stored modify time, using "0" when none is stored. A first launch is detected by the
     * absent first_in setting.
     */
    private void startAyanimUp2Bottom() {

        hideStatusLayout();

        PostImageState imagePis = MousekeTools.getImagePis(SpotLiveEngine.AppId
                + "", "0", AppConfig.imageSize, "transition");

        VarSetting setting = MousekeTools.getAppSettingHandler()
                .readSingleSettingWithKey("modify_time_Name",
                        "modify_time_Domain");

        String returnImageUrl = MousekeTools.makeImageUrl(null,
                setting == null ? "0" : setting.getValue(), imagePis);

        boolean isFirstTime = false;
        if (MousekeTools.getAppSettingHandler().readSingleSettingWithKey(
                "first_in_Name", "first_in_Domain") == null) {
            isFirstTime = true;
        }

        // On a first launch most variants show the bundled first-launch bitmap and store the
        // first_in marker. The Guojiaxincailiao variant loads the url image instead and does not
        // write the marker.
        if (isFirstTime) {
            if (CurrentApp.currentAppIsGuojiaxincailiao()) {
                siv_donghuatupian.setImageUrl("true", returnImageUrl, imagePis, null,
                        null);
            } else {
                bm_diyici = AppConfig.loadBitmap(
                        getApplicationContext(), AppConfig.firstLaunchImage);
                siv_donghuatupian.setImageBitmap(bm_diyici);
                MousekeTools.getAppSettingHandler().writeSetting("first_in_Name", "diyici",
                        "first_in_Domain");
            }
        } else {
            siv_donghuatupian.setImageUrl("true", returnImageUrl, imagePis, null,
                    null);
        }

        // Picks the best host. Either success callback sends the config request at most once
        // through hasMountLevel, and a failure does nothing.
        ServiceEngine.getSE().initBestHost(this, new ServiceEngine.HostListener() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onChinaSuccess() {
                if (!hasMountLevel) {
                    sendAyfoRequest();
                    hasMountLevel = true;
                }
            }

            @Override
            public void onOtherSuccess() {
                if (!hasMountLevel) {
                    sendAyfoRequest();
                    hasMountLevel = true;
                }
            }
        });

    }

    /**
     * Trims the list to mostSize entries; for example, 7 items keep only the first 5. The field is
     * replaced by a new list, so code holding the old list reference sees it emptied.
     */
    private void cutMoreItems() {
        if (myNewsList.size() > mostSize) {
            List<Item> newItems = new ArrayList<Item>();

            for (int i = 0; i < mostSize; i++) {
                newItems.add(myNewsList.get(i));
            }

            myNewsList.clear();
            myNewsList = newItems;
        }
    }

    /**
     * Base id of the five tab buttons. The buttons use ids radio_firstId to radio_firstId + 4.
     */
    int radio_firstId = 0;

    /**
     * Builds the tab bar from myNewsList. With no items, a dialog finishes the activity on OK and
     * no tabs are added. Buttons and intents must be prepared before addTab, because each tab spec
     * takes intent_N as content. Tags join a fixed position word with switchAppState. The listener
     * is registered only after the tabs exist.
     */
    private void initUi() {
        cutMoreItems();
        int len = myNewsList.size();

        if (len == 0) {
            AyDialog.showSimpleMsgOnlyOk(this, "平台未添加数据", new AyDialog.AyDialogListener() {
                @Override
                public void afterClick() {
                    finish();
                }
            });
        }

        initRadioButton(myNewsList);
        initIntents(myNewsList);

        if (len >= 1)
            mHost.addTab(mHost.newTabSpec("ONE" + switchAppState).setIndicator("ONE" + switchAppState)
                    .setContent(intent_0));

        if (len >= 2)
            mHost.addTab(mHost.newTabSpec("TWO" + switchAppState).setIndicator("TWO" + switchAppState)
                    .setContent(intent_1));

        if (len >= 3)
            mHost.addTab(mHost.newTabSpec("THREE" + switchAppState).setIndicator("THREE" + switchAppState)
                    .setContent(intent_2));

        if (len >= 4)
            mHost.addTab(mHost.newTabSpec("FOUR" + switchAppState).setIndicator("FOUR" + switchAppState)
                    .setContent(intent_3));

        if (len >= 5)
            mHost.addTab(mHost.newTabSpec("FIVE" + switchAppState).setIndicator("FIVE" + switchAppState)
                    .setContent(intent_4));

        radioderGroup.setOnCheckedChangeListener(this);
        mainLayoutEnabled(false);
    }

    /**
     * Enables or disables the radio group and tab host together.
     */
    private void mainLayoutEnabled(boolean b) {
        radioderGroup.setEnabled(b);
        mHost.setEnabled(b);
    }

    /**
     * Visible buttons in tab order, rebuilt by initRadioButton. Its indices match myNewsList and
     * the positions used by setRadioBtnTextColor.
     */
    private List<RadioButton> radioButtons;
    private RadioButton radioButton_first;
    private RadioButton radioButton_second;
    private RadioButton radioButton_third;
    private RadioButton radioButton_fourth;
    private RadioButton radioButton_fifth;
    /**
     * All five inflated buttons, whether visible or not. initDefaultRadioButton styles each of
     * them.
     */
    private List<RadioButton> radioBtnList;

    private RadioGroup radioderGroup;

    /**
     * Tab label size in sp, applied to both the placeholders and the item titles.
     */
    private int radioBtn_size_sp = 10;

    /**
     * Gives every button a placeholder look until item icons load: the default tab icon bounded as
     * a tabIconSize square, the tabbar_first string, and the theme text color (the alt color for
     * the Chihuo variants).
     */
    private void initDefaultRadioButton() {
        int size = radioBtnList.size();
        for (int i = 0; i < size; i++) {
            RadioButton radioButton = radioBtnList.get(i);
            Drawable homeDrawable = getResources().getDrawable(
                    AppConfig.defaultTabIcon);
            int width = AppConfig.tabIconSize;
            int height = width;
            homeDrawable.setBounds(0, 0, width, height);
            radioButton.setCompoundDrawables(null, homeDrawable, null, null);
            radioButton.setText(getResources().getString(
                    ResourceIndexer.getResourceId("R.string.tabbar_first")));
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, radioBtn_size_sp);
            int textColor = com.dalrator.apps.main.ThemeConfig.textColor;
            if (CurrentApp.currentAppIsChihuo() || CurrentApp.currentAppIsChihuo_booth()) {
                textColor = com.dalrator.apps.main.ThemeConfig.altTextColor;
            }
            radioButton.setTextColor(textColor);
        }
    }

    /**
     * The item's type string is parsed as an int to pick the activity class, so a non-numeric type
     * makes Integer.parseInt throw. For the Chihuo variants only the first tab gets the
     * showTitle_img_middle extra.
     */
    private Intent getIntentAtPosition(int position) {
        Intent intent = new Intent(this, SpotLiveEngine.instance
                .getLevelTypeInstanceClass(Integer.parseInt(myNewsList.get(position)
                        .getType())));

        if ((CurrentApp.currentAppIsChihuo() || CurrentApp.currentAppIsChihuo_booth()) && position == 0) {
            intent.putExtra("showTitle_img_middle", true);
        }

        return intent;
    }

    /**
     * Creates the intents and puts the first len buttons into the group, each with width screen
     * width divided by len. For example, a 1080 px screen with 3 items gives 360 px per button.
     * All views are removed first, so a reload does not leave old buttons behind.
     */
    private void initIntents(List<Item> myNewsList) {
        int len = myNewsList.size();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // Persists the first item's data only when there are at least two items.
        if (len > 1)
            saveNextLevelData(myNewsList.get(0));
        if (len > 0) {
            if (len > mostSize) {
                len = mostSize;
            }

            layoutParams = getRadioP(len);
        }

        radioderGroup.removeAllViewsInLayout();

        switch (len) {
            case 0:
                radioButton_first.setVisibility(View.GONE);
                radioButton_second.setVisibility(View.GONE);
                radioButton_third.setVisibility(View.GONE);
                radioButton_fourth.setVisibility(View.GONE);
                radioButton_fifth.setVisibility(View.GONE);
                break;
            case 1:
                radioButton_first.setVisibility(View.VISIBLE);
                radioButton_first.setLayoutParams(layoutParams);
                intent_0 = getIntentAtPosition(0);
                radioButton_second.setVisibility(View.GONE);
                radioButton_third.setVisibility(View.GONE);
                radioButton_fourth.setVisibility(View.GONE);
                radioButton_fifth.setVisibility(View.GONE);
                radioderGroup.addView(radioButton_first, layoutParams);
                break;
            case 2:
                radioButton_third.setVisibility(View.GONE);
                radioButton_fourth.setVisibility(View.GONE);
                radioButton_fifth.setVisibility(View.GONE);
                intent_0 = getIntentAtPosition(0);
                intent_1 = getIntentAtPosition(1);
                radioButton_first.setVisibility(View.VISIBLE);
                radioButton_second.setVisibility(View.VISIBLE);
                radioButton_first.setLayoutParams(layoutParams);
                radioButton_second.setLayoutParams(layoutParams);
                radioderGroup.addView(radioButton_first, layoutParams);
                radioderGroup.addView(radioButton_second, layoutParams);
                break;
            case 3:
                radioButton_fourth.setVisibility(View.GONE);
                radioButton_fifth.setVisibility(View.GONE);
                intent_0 = getIntentAtPosition(0);
                intent_1 = getIntentAtPosition(1);
                intent_2 = getIntentAtPosition(2);
                radioButton_first.setVisibility(View.VISIBLE);
                radioButton_second.setVisibility(View.VISIBLE);
                radioButton_third.setVisibility(View.VISIBLE);
                radioButton_first.setLayoutParams(layoutParams);
                radioButton_second.setLayoutParams(layoutParams);
                radioButton_third.setLayoutParams(layoutParams);
                radioderGroup.addView(radioButton_first, layoutParams);
                radioderGroup.addView(radioButton_second, layoutParams);
                radioderGroup.addView(radioButton_third, layoutParams);
                break;
            case 4:
                intent_0 = getIntentAtPosition(0);
                intent_1 = getIntentAtPosition(1);
                intent_2 = getIntentAtPosition(2);
                intent_3 = getIntentAtPosition(3);
                radioButton_fifth.setVisibility(View.GONE);
                radioButton_first.setVisibility(View.VISIBLE);
                radioButton_second.setVisibility(View.VISIBLE);
                radioButton_third.setVisibility(View.VISIBLE);
                radioButton_fourth.setVisibility(View.VISIBLE);
                radioButton_first.setLayoutParams(layoutParams);
                radioButton_second.setLayoutParams(layoutParams);
                radioButton_third.setLayoutParams(layoutParams);
                radioButton_fourth.setLayoutParams(layoutParams);
                radioderGroup.addView(radioButton_first, layoutParams);
                radioderGroup.addView(radioButton_second, layoutParams);
                radioderGroup.addView(radioButton_third, layoutParams);
                radioderGroup.addView(radioButton_fourth, layoutParams);
                break;
            case 5:
                intent_0 = getIntentAtPosition(0);
                intent_1 = getIntentAtPosition(1);
                intent_2 = getIntentAtPosition(2);
                intent_3 = getIntentAtPosition(3);
                intent_4 = getIntentAtPosition(4);
                radioButton_fifth.setVisibility(View.VISIBLE);
                radioButton_first.setVisibility(View.VISIBLE);
                radioButton_second.setVisibility(View.VISIBLE);
                radioButton_third.setVisibility(View.VISIBLE);
                radioButton_fourth.setVisibility(View.VISIBLE);
                radioButton_first.setLayoutParams(layoutParams);
                radioButton_second.setLayoutParams(layoutParams);
                radioButton_third.setLayoutParams(layoutParams);
                radioButton_fourth.setLayoutParams(layoutParams);
                radioButton_fourth.setLayoutParams(layoutParams);
                radioderGroup.addView(radioButton_first, layoutParams);
                radioderGroup.addView(radioButton_second, layoutParams);
                radioderGroup.addView(radioButton_third, layoutParams);
                radioderGroup.addView(radioButton_fourth, layoutParams);
                radioderGroup.addView(radioButton_fifth, layoutParams);
                break;
        }

    }

    /**
     * size is at least 1 here, because initIntents calls this only when len is greater than 0. A
     * screen width of 0, with nothing persisted yet, yields zero-width buttons.
     */
    private LayoutParams getRadioP(int size) {
        // 此处取手机宽度
        int screenWidth = getScreenWidth();
        int width = screenWidth / size;
        return new LayoutParams(width, LayoutParams.FILL_PARENT);
    }

    /**
     * Picks the first len buttons and then loads each one's icon and title. A length of 0 or above
     * 5 leaves the list empty; cutMoreItems has already capped it at 5.
     */
    private void initRadioButton(List<Item> myNewsList) {
        int len = myNewsList.size();
        radioButtons.clear();
        switch (len) {
            case 1:
                radioButtons.add(radioButton_first);
                break;
            case 2:
                radioButtons.add(radioButton_first);
                radioButtons.add(radioButton_second);
                break;
            case 3:
                radioButtons.add(radioButton_first);
                radioButtons.add(radioButton_second);
                radioButtons.add(radioButton_third);
                break;
            case 4:
                radioButtons.add(radioButton_first);
                radioButtons.add(radioButton_second);
                radioButtons.add(radioButton_third);
                radioButtons.add(radioButton_fourth);
                break;
            case 5:
                radioButtons.add(radioButton_first);
                radioButtons.add(radioButton_second);
                radioButtons.add(radioButton_third);
                radioButtons.add(radioButton_fourth);
                radioButtons.add(radioButton_fifth);
                break;
        }


        int size = radioButtons.size();
        for (int i = 0; i < size; i++) {
            setRadioButton(myNewsList, i, radioButtons.get(i));
        }
    }

    /**
     * Builds the icon request for the item, with id and sid both set to the item sid, type item
     * and size imageSize. It starts the asynchronous icon load and sets the title and label size.
     */
    private void setRadioButton(List<Item> myNewsList, int index,
                                RadioButton radioButton) {

        Item item = myNewsList.get(index);

        PostImageState imagePis = new PostImageState();
        imagePis.setId(item.getItemSid());
        imagePis.setSid(item.getItemSid());
        imagePis.setAyNative("1");
        int size = AppConfig.imageSize;
        imagePis.setSize(size);
        imagePis.setType("item");
        getTabBarItemIcon(item, radioButton, imagePis);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, radioBtn_size_sp);
        try {
            radioButton.setText(item.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 means no tab has been colored yet. The next setRadioBtnTextColor then takes the branch
     * that repaints every button.
     */
    private int lastPosition = -1;

    /**
     * 设置矩形tabbar的文字颜色
     *
     * @param position
     */
    private void setRadioBtnTextColor(int position) {

        // Same position as last time means no change.
        if (position == lastPosition) {
            return;
        }

        int textColor = com.dalrator.apps.main.ThemeConfig.textColor;
        int defaultColor = com.dalrator.apps.main.ThemeConfig.textColor;
        if (CurrentApp.currentAppIsChihuo() || CurrentApp.currentAppIsChihuo_booth()) {
            defaultColor = com.dalrator.apps.main.ThemeConfig.altTextColor;
        }

        // Normal switch: only the old and new buttons change. For example, moving from tab 0 to
        // tab 2 gives button 0 the default color and its cached unselected icon. Button 2 gets its
        // cached selectColor and selected icon. Items whose icons have not loaded are skipped, and
        // any exception in this block is swallowed.
        if (lastPosition != -1) {
            radioButtons.get(lastPosition).setTextColor(defaultColor);
            try {

                if (tabBarDrawables != null && myNewsList.size() > 0) {
                    long itemIdFo_current = myNewsList.get(position)
                            .getItemId();
                    HomeTabBarDrawable homeTabBarDrawable_current = tabBarDrawables
                            .get(itemIdFo_current);

                    if (homeTabBarDrawable_current != null) {

                        Drawable selectD = homeTabBarDrawable_current.getSelect();

                        textColor = homeTabBarDrawable_current.selectColor;
                        radioButtons.get(position).setTextColor(textColor);

                        int h = homeTabBarDrawable_current.getH();
                        int w = homeTabBarDrawable_current.getW();
                        selectD.setBounds(0, 0, w, h);
                        radioButtons.get(position).setCompoundDrawables(null,
                                selectD, null, null);
                    }

                    long itemIdFo_last = myNewsList.get(lastPosition).getItemId();
                    HomeTabBarDrawable homeTabBarDrawable_last = tabBarDrawables
                            .get(itemIdFo_last);
                    if (homeTabBarDrawable_last != null) {
                        Drawable unSelect = homeTabBarDrawable_last.getUnselect();

                        int h = homeTabBarDrawable_last.getH();
                        int w = homeTabBarDrawable_last.getW();
                        unSelect.setBounds(0, 0, w, h);
                        radioButtons.get(lastPosition).setCompoundDrawables(null,
                                unSelect, null, null);
                    }

                }
            } catch (Exception e) {
            }
        } else {
            // First paint after lastPosition was reset. The first item's cached select color goes
            // to button 0 and its select icon to the button at position. Every other button gets
            // the default color.
            int size = radioButtons.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {

                    if (i == 0) {
                        if (myNewsList.size() > 0) {
                            long itemIdFo_current = myNewsList.get(i).getItemId();
                            HomeTabBarDrawable homeTabBarDrawable_current = tabBarDrawables
                                    .get(itemIdFo_current);

                            textColor = homeTabBarDrawable_current.selectColor;
                            Drawable selectD = homeTabBarDrawable_current.getSelect();

                            int h = homeTabBarDrawable_current.getH();
                            int w = homeTabBarDrawable_current.getW();
                            selectD.setBounds(0, 0, w, h);
                            radioButtons.get(position).setCompoundDrawables(null,
                                    selectD, null, null);
                        }

                        radioButtons.get(i).setTextColor(textColor);
                    } else {
                        radioButtons.get(i).setTextColor(defaultColor);
                    }

                }
            }
        }

        // Remembered so the next call knows which button to revert.
        lastPosition = position;

    }

    /**
     * 切换tab item
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each button id minus radio_firstId is the tab index. For example, radio_firstId + 2
        // selects item 2 and tag THREE plus switchAppState. The recolor is queued before the size
        // check. A valid tab updates key, resets the favorite path, persists the item and switches
        // tabs. A button without a matching item shows the no-data toast.
        if (checkedId == radio_firstId) {
            sendUpdateTabBarMsg(0);
            if (myNewsList.size() >= 1) {
                key = 0;

                Item item = myNewsList.get(0);
                FavoriteTools.initFavoritePath();
                saveNextLevelData(item);
                mHost.setCurrentTabByTag(
                        "ONE" + switchAppState);
            } else {
                toastNoDataInfo();
            }
        } else if (checkedId == radio_firstId + 1) {
            sendUpdateTabBarMsg(1);
            if (myNewsList.size() >= 2) {
                key = 1;
                Item item = myNewsList.get(1);
                FavoriteTools.initFavoritePath();
                saveNextLevelData(item);
                mHost.setCurrentTabByTag(
                        "TWO" + switchAppState);
            } else {
                toastNoDataInfo();
            }
        } else if (checkedId == radio_firstId + 2) {
            sendUpdateTabBarMsg(2);
            if (myNewsList.size() >= 3) {
                key = 2;
                Item item = myNewsList.get(2);
                FavoriteTools.initFavoritePath();
                saveNextLevelData(item);
                mHost.setCurrentTabByTag(
                        "THREE" + switchAppState);
            } else {
                toastNoDataInfo();
            }
        } else if (checkedId == radio_firstId + 3) {
            sendUpdateTabBarMsg(3);
            if (myNewsList.size() >= 4) {
                key = 3;
                Item item = myNewsList.get(3);
                FavoriteTools.initFavoritePath();
                saveNextLevelData(item);
                mHost.setCurrentTabByTag(
                        "FOUR" + switchAppState);

            } else {
                toastNoDataInfo();
            }
        } else if (checkedId == radio_firstId + 4) {
            sendUpdateTabBarMsg(4);
            if (myNewsList.size() >= 5) {
                key = 4;
                Item item = myNewsList.get(4);
                FavoriteTools.initFavoritePath();
                saveNextLevelData(item);
                mHost.setCurrentTabByTag(
                        "FIVE" + switchAppState);
            } else {
                toastNoDataInfo();
            }
        }
    }

    /**
     * Shows the server_no_data text when a tab has no backing item.
     */
    private void toastNoDataInfo() {
        MousekeTools.showToast(MousekeTools.getTextFromResId(
                getApplicationContext(), "server_no_data"),
                getApplicationContext());
    }

    /**
     * Opens the next_ui preferences on first use. It stores the item's parent id, item id, numeric
     * type, option1 under theme, and spot layout, each through its own edit and apply. A
     * non-numeric type makes parseInt throw.
     */
    private void saveNextLevelData(Item item) {
        if (SpotLiveEngine.userInfo == null)
            SpotLiveEngine.userInfo = getSharedPreferences("next_ui", MODE_PRIVATE);
        SpotLiveEngine.userInfo.edit().putLong("parentId", item.getParentId())
                .apply();
        SpotLiveEngine.userInfo.edit().putLong("itemId", item.getItemId()).apply();
        SpotLiveEngine.userInfo.edit().putInt("type", Integer.parseInt(item.getType()))
                .apply();
        SpotLiveEngine.userInfo.edit().putString("theme", item.getOption1())
                .apply();
        SpotLiveEngine.userInfo.edit()
                .putLong("spotlayout", item.getSpotLayout()).apply();
    }

    /**
     * Loads the item's icon asynchronously. On success the icon is scaled with getAyBitmap to
     * tabIconSize and cached under the item id. The button gets the selected or unselected
     * drawable depending on whether the item is the current tab. Failed or cancelled loads keep
     * the placeholder icon.
     */
    private void getTabBarItemIcon(final Item item,
                                   final RadioButton radioButton, final PostImageState imagePis) {

        if (tabBarDrawables == null)
            tabBarDrawables = new HashMap<Long, HomeTabBarDrawable>();

        LoadImage.loadImage(MousekeTools.makeImageUrl(null, item.getTime(),
                imagePis), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
            }

            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {

                if (loadedImage == null) {
                } else {
                    int size = AppConfig.tabIconSize;

                    loadedImage = MousekeTools.getAyBitmap(loadedImage, size, 0);
                    int h = loadedImage.getHeight();
                    int w = loadedImage.getWidth();

                    HomeTabBarDrawable homeTabBarDrawable = new HomeTabBarDrawable();
                    // 高度超过宽度1.5倍时，上半部分为未选中图，下半部分为选中图
                    if (h > 1.5 * w) {
                        // Example after scaling: with w 48 and h 100, 100 > 72, so the top 48x50
                        // half becomes the unselected icon and the bottom half the selected one,
                        // and H is stored as 50.
                        Bitmap unselect = MousekeTools.cutBitmap(loadedImage, 0, 0,
                                w, h / 2);
                        Bitmap select = MousekeTools.cutBitmap(loadedImage, 0, h / 2,
                                w, h / 2);

                        Drawable selectD = new BitmapDrawable(select);
                        selectD.setBounds(0, 0, w, h / 2);
                        Drawable unSelect = new BitmapDrawable(unselect);
                        unSelect.setBounds(0, 0, w, h / 2);

                        homeTabBarDrawable.setSelect(selectD);
                        homeTabBarDrawable.setUnselect(unSelect);
                        homeTabBarDrawable.setW(w);
                        homeTabBarDrawable.setH(h / 2);
                    } else {
                        // Not a sprite: one drawable serves both states inside a w by w square.
                        // For example, 48x60 is drawn into 48x48 bounds.
                        Drawable selectD = new BitmapDrawable(loadedImage);
                        selectD.setBounds(0, 0, w, w);
                        homeTabBarDrawable.setSelect(selectD);
                        homeTabBarDrawable.setUnselect(selectD);
                        homeTabBarDrawable.setW(w);
                        homeTabBarDrawable.setH(w);
                    }

                    tabBarDrawables.put(item.getItemId(), homeTabBarDrawable);

                    // key is the current tab, so only the icon of the selected item gets its
                    // select color and drawable.
                    if (myNewsList.get(key).getItemId().longValue() == item.getItemId().longValue()) {
                        radioButton.setTextColor(homeTabBarDrawable.selectColor);

                        Drawable selectD = homeTabBarDrawable.getSelect();
                        selectD.setBounds(0, 0, homeTabBarDrawable.getW(), homeTabBarDrawable.getH());

                        radioButton.setCompoundDrawables(null, selectD,
                                null, null);
                    } else {
                        Drawable unSelect = homeTabBarDrawable.getUnselect();
                        unSelect.setBounds(0, 0, homeTabBarDrawable.getW(), homeTabBarDrawable.getH());

                        radioButton.setCompoundDrawables(null, unSelect,
                                null, null);
                    }

                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * Reuses the last saved host when there is one; otherwise the device language decides.
     */
    private void initHostFromSharedPreferences() {
        String lastHost = MousekeTools.getLastHost(this);
        if (lastHost == null
                || "".equals(lastHost)) {

            initHostFromLang();
        } else
            MousekeTools.initInterfaceWithNewHost(this, lastHost);
    }

    private void initCookies() {
        initCookiesOnAPPstart();
        SpotLiveEngine.instance.mountGpsAdapter(this);
    }

    /**
     * Restores the saved cookie string only when one exists.
     */
    private void initCookiesOnAPPstart() {
        String cookieLastSave = DalratorLoginAdapter.getCookieLastSave();
        if (!TextUtils.isEmpty(cookieLastSave)) {
            DalratorLoginAdapter.initStaticCookies(cookieLastSave);
        }
    }

    private int checkGoogleMapClass() {
        return 0;
    }

    /**
     * On the first start it records firstStartKey and stores the current locale language. Later
     * starts reuse the stored language, so a later locale change does not move the host. zh
     * selects the China host with mapMethod 0; any other value, such as en, selects the other host
     * with mapMethod 1.
     */
    private void initHostFromLang() {
        if (SpotLiveEngine.userInfo == null)
            SpotLiveEngine.userInfo = getSharedPreferences("next_ui", MODE_PRIVATE);
        String language = "";
        boolean first_start = SpotLiveEngine.userInfo
                .getBoolean(AppConfig.firstStartKey, false);
        if (first_start == false) {
            SpotLiveEngine.userInfo.edit()
                    .putBoolean(AppConfig.firstStartKey, true).apply();
            language = Locale.getDefault().getLanguage();
            SpotLiveEngine.userInfo
                    .edit()
                    .putString(
                            AppConfig.languageKey,
                            language).apply();
        } else
            language = SpotLiveEngine.userInfo.getString(
                    AppConfig.languageKey, "");
        String host;
        if (language.equals("zh")) {
            host = "https://mob.platform-cn.example";
            AppConfig.mapMethod = 0;
        } else {
            host = "https://mob.platform.example";
            AppConfig.mapMethod = 1;
        }
        MousekeTools.initInterfaceWithNewHost(this, host);
    }

    /**
     * viewPager换页监听
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // The enter button appears only on the last banner; with three drawables, that is
            // index 2.
            currentIndex = position;
            viewPager.setCurrentItem(position);
            if (position == resArray.length - 1) {
                ayButton.setVisibility(View.VISIBLE);
            } else {
                ayButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Banner page index shared by startAyanimBottom2Up and pageListener.
     */
    int currentIndex = 0;

    /**
     * Banner drawable ids, resolved when the activity is constructed. Their count sets the number
     * of banner pages.
     */
    Integer[] resArray = new Integer[]{ResourceIndexer
            .getResourceId("R.drawable.md_banner_1"), ResourceIndexer
            .getResourceId("R.drawable.md_banner_2"), ResourceIndexer
            .getResourceId("R.drawable.md_banner_3"),};

    /**
     * Implemented by the static onReloadListener. The caller passes the progress dialog that
     * updateList dismisses when the rebuild starts.
     */
    public interface OnReloadListener {
        public void onReload(CustomProgressDialog switchLoadingDialog);
    }

    /**
     * Pager adapter over a fixed list of prebuilt views. instantiateItem adds the page view and
     * returns the view itself as the key, which is why isViewFromObject compares by identity;
     * destroyItem removes the same view.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }
}
