/*
 * Shows a web page taken from this screen's items, with a title-bar button that opens the comment
 * screen. setAndStart inflates the layout and sets the title and button. The page appears only
 * when updateList finds an item of type 12 and creates the ProgressWebView on first use. Each
 * resume and list update re-runs updateMore, which uses login state, membership and an app flag to
 * decide whether the button shows. It also decides whether the page scrolls freely or stays locked
 * with a "more" link to the member service.
 */
package com.dalrator.sdk.ui.module.kayidai;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

import java.util.List;

public class M_Kyd_Flyer extends SpotliveModule {
    protected ProgressWebView webView;
    /**
     * The first item of type 12 found for this transaction. It is null until one is found and is
     * kept when a later lookup returns nothing.
     */
    private Item webViewItem;
    private LinearLayout webLayout;
    private TextView more;

    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
    }

    public M_Kyd_Flyer(Context context) {
        super(context);
    }

    public void setAndStart(AyTransaction transaction1) {
        super.setAndStart(transaction1);
        initMainlayout();
        setFlyerTitle();
        editQrcode2Rating();
    }

    private void editQrcode2Rating() {
        title_right_btn.setVisibility(View.VISIBLE);
        title_right_btn.setText("评论");
        title_right_btn.setTranBgBtn(context);
        title_right_btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The click is ignored when AvoidDoubleClick blocks it or
                // needLoginFromLoginActivity returns true. Otherwise next UI 10019 opens under
                // this transaction and its parent.
                if (AvoidDoubleClick.clickAble() && !LoginUiActivity.needLoginFromLoginActivity(context))
                    MousekeTools.displayNextUi(transaction.getTransactionId(), transaction.getParentId(), 10019, "", null, context);
            }
        });
    }

    @SuppressLint("NewApi")
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // The web view is only created once an item is found, so it may still be null here.
        if (webView != null) {
            webView.onResume();
        }

        updateMore();
    }

    private boolean showRatBtnAlways() {
        return CurrentApp.cAisDuolacaiquan();
    }

    private void updateMore() {
        // The button shows for a logged-in user, or whenever CurrentApp.cAisDuolacaiquan() is
        // true.
        if (DalratorLoginAdapter.hasLogin() || showRatBtnAlways())
            title_right_btn.setVisibility(View.VISIBLE);
        else
            title_right_btn.setVisibility(View.GONE);

        final UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
        // Read as (userInfo non-null and a member) or the app flag. With no local user info, only
        // the app flag unlocks the page.
        if (userInfo != null && userInfo.isKayidaiHuiyuan() || showRatBtnAlways()) {
            more.setVisibility(View.GONE);
            if (webView != null) {
                // Returning false leaves every touch, scrolling included, to the web view. The
                // listener is replaced on each call, so the page unlocks as soon as the state
                // changes.
                webView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }

        } else {
            more.setVisibility(View.VISIBLE);
            if (webView != null) {
                webView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only ACTION_MOVE is consumed, so taps still reach the page but it cannot
                        // scroll; the "more" link is shown instead.
                        switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            return true;// 禁止滑动
                        }
                        return false;
                    }
                });
            }
        }
    }

    public void updateList() {
        super.updateList();
        // The web view is set up first so that setFlyerTitle can use the item it found.
        showWebView();
        setFlyerTitle();
        updateMore();
    }

    private void setFlyerTitle() {
        if (webViewItem != null) {
            setTitle(webViewItem.getScreentitle());
        } else {
            setTitle("");// 兼容可能出现的异步
        }
    }

    @SuppressLint("NewApi")
    public void spotliveOnPause() {
        super.spotliveOnPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    protected void showWebView() {
        List<Item> note = MousekeTools.getItemsFromType(transaction.getTransactionId(), String.valueOf(12), 0);
        if (note != null && note.size() > 0) {
            webViewItem = note.get(0);
        }

        if (webViewItem == null) {
            AyLog.d("SpotliveWebpageModule", "note为空");
        } else {
            // Created only once, so later updates neither reload the page nor pick up a changed
            // item's URL.
            if (webView == null) {
                webView = new ProgressWebView(context, null);
                webView.setVerticalScrollBarEnabled(false);
                webView.setHorizontalScrollBarEnabled(false);
                webLayout.addView(webView);
                MousekeTools.initWebView(webView, context, true);
                displayCustomHtml();
            }
        }
    }

    private void initMainlayout() {
        // Inflated without a parent, then added to currentLayout with the base params.
        LinearLayout ll = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.kayidai_flyer"), null);

        currentLayout.addView(ll, params);
        webLayout = (LinearLayout) findViewById(ll, ResourceIndexer.getResourceId("R.id.kayidai_flyer"));
        more = (TextView) findViewById(ll, ResourceIndexer.getResourceId("R.id.kayidai_flyer_more"));
        more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Item memberItem = new Item();
                // Without the special data dictionary or its member-service entry, the click does
                // nothing. Otherwise a new Item copies that entry, with spotLayout also stored as
                // option1 text, and opens with payModuleFromHomePage false.
                if(ZZT.specialDataDict != null && ZZT.specialDataDict.memberServiceList!=null){
                    memberItem.setParentId(ZZT.specialDataDict.memberServiceList.parentId);
                    memberItem.setItemId(ZZT.specialDataDict.memberServiceList.itemId);
                    memberItem.setSpotLayout(ZZT.specialDataDict.memberServiceList.spotLayout);
                    memberItem.setOption1(String.valueOf(ZZT.specialDataDict.memberServiceList.spotLayout));
                    memberItem.setTitle(ZZT.specialDataDict.memberServiceList.title);
                    memberItem.setType(ZZT.specialDataDict.memberServiceList.type);
                    memberItem.payModuleFromHomePage = false;
                    memberItem.displayNextModule(context);
                }
            }
        });

    }

    private void displayCustomHtml() {
        int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
        // The URL is built from the item and the screen width, then loaded into the web view.
        String fileName = MousekeTools.makeDescWebViewUrl(webViewItem, screenWidth);
        webView.loadUrl(fileName);
    }

}
