/*
 * Turns a web page into a shareable link with an optional ad, over four pages in one pager: page 0
 * shows the page, page 1 edits the ad, page 2 picks an icon from the page's images, and page 3
 * previews the generated link. On start, the page HTML is fetched, Base64-encoded and posted to a
 * check-in endpoint. Depending on the reply, either the images it lists are downloaded, or its
 * goto URLs are requested and their answers posted to a check-out endpoint. The flags initComplete
 * and hasVideo record how far that work got, and the share actions wait on them. Sharing uploads
 * files and parameters to a booth endpoint, which returns a sid and a link path; the link is then
 * previewed, shared or promoted. Back navigation replays the stack of pages left by forward moves.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.BaseNetBean;
import com.dalrator.sdk.beans.NoNetWebViewClient;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.thread.AyGetRunnable;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.thread.UploadRunnable;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.ayshare.Items.DalratorShare;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask.ResponseListener;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zizhuan.adapter.WebViewImageAdapter;
import com.dalrator.sdk.ui.module.zizhuan.entity.CheckInResult;
import com.dalrator.sdk.ui.module.zizhuan.entity.CheckoutResult;
import com.dalrator.sdk.ui.module.zizhuan.entity.EditHistory;
import com.dalrator.sdk.ui.module.zizhuan.entity.MyPlan;
import com.dalrator.sdk.ui.module.zizhuan.entity.Taocan;
import com.dalrator.sdk.ui.module.zizhuan.popwindow.EditHistoryPopWindow;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity.Mission;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.IndexViewPager;
import com.dalrator.sdk.ui.view.ProgressWebView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Module state lives in plain fields written from the main thread, Jsoup threads and network or
 * image-loader callbacks, so the order of writes matters more than the order of the methods below.
 * shareBody is the object every step reads and fills; the pages and title-bar widgets are created
 * once in initMainLayout.
 */
public class ZizhuanShareModule extends SpotliveModule {
    private LoginViewPagerAdapter loginViewPagerAdapter;
    private IndexViewPager viewPager;
    private LinearLayout part1Layout, part4Layout;
    /**
     * Index of the visible pager page, 0 to 3. Only move2partx changes it; setCurrentTitle,
     * shareNew, clickShareSoon and controlBack all branch on it.
     */
    private int viewPagerPosition = 0;

    private LinearLayout image;
    AyButton part3Ok;

    /**
     * Gate for share actions: false while the page is still being analysed, and true once any
     * check-in, check-out or download path finishes or fails, or when the 20 s timer from
     * setTimeOut fires. shareNew and the edit entry only show a waiting toast while it is false.
     */
    private boolean initComplete = false;
    /**
     * Set true only when check-in yields a result with err 0 and goto requests are sent.
     * editQrcode2Share and clickShareSoon wait for initComplete only while this is true.
     */
    private boolean hasVideo = false;

    private ShareBody shareBody;
    boolean showChongzhiModule = false;
    private ProgressWebView webView;
    /**
     * Filled by initMyTag from the started object. Together with isWebViewVc it makes setAndStart
     * defer building the layout until updateList has created shareBody from the transaction items.
     */
    private boolean isMySelfVideoLink = false;
    private boolean isWebViewVc = false;

    /**
     * Makes showShareDialog show its dialog at most once per module instance.
     */
    boolean hasShow = false;
    /**
     * URL fragment. When oldShareUrl contains it, the checkUrl callback in initPart1Layout does
     * not restart check-in for links opened inside the page.
     */
    String youku = "/m.youku.com/";
    /**
     * Batch state for sendGotoUrlRequest: gotoArray holds the URLs sent, resultArray the parsed
     * successful replies, and failedLength the replies that failed or would not parse. All three
     * are reset at the start of each batch.
     */
    int failedLength = 0;
    JSONArray gotoArray;
    JSONArray resultArray;

    /**
     * The check-in reply that drives the goto requests. getBoothPostMap later copies its kind,
     * gotoUrl and videoUrl into htmlContent.
     */
    CheckInResult checkInResult;
    CheckoutResult checkoutResult;

    /**
     * Counts finished image loads in downLoadWeixinImg, whether they succeeded, failed or were
     * cancelled. It is compared with the folder length to know when all are done.
     */
    int has_down_weixin_img_count = 0;
    /**
     * Result of a check-in reply whose status is "stop". Its folder and folderHash arrays list
     * downloadable images and their hash names; when it is non-null, the booth request uses it
     * instead of checkoutResult.
     */
    CheckoutResult checkoutResult_weixin;
    /**
     * Maps a folderHash entry to the local path of the copy saved by downLoadWeixinImg. getFiles
     * uploads these copies, and getWeixinIconName picks the icon among them.
     */
    Map<String, String> weixinImgPath = new HashMap<String, String>();

    private LinearLayout layout;
    private ProgressBar progressBar;

    private ProgressWebView yulanWebView;

    public ZizhuanShareModule(Context context) {
        super(context);

    }

    /**
     * Creates shareBody once from the started Transmit's jsonString. If it already exists, or the
     * string is null or bad JSON, nothing changes, and a parse error leaves shareBody null.
     */
    private void initShareBody() {
        if (shareBody == null) {
            Object tempObject = getObject();
            if (tempObject != null) {
                Transmit transmit = (Transmit) tempObject;
                if (transmit != null) {
                    if (transmit.jsonString != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(transmit.jsonString);
                            shareBody = ShareBody.jsonToShareBody(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
    }

    /**
     * Sets the title bar for the current page. Page 0 shows the share icon and the badge title
     * (empty when none) and rebinds the icon to sharing. Page 1 shows the history button and binds
     * it. Pages 2 and 3 only set texts and visibility.
     */
    private void setCurrentTitle() {
        switch (viewPagerPosition) {
            case 0:
                showRightShare();
                hideRightBtn();
                if (shareBody != null && shareBody.badgeTitle != null)
                    setTitle(shareBody.badgeTitle);
                else {
                    setTitle("");

                }
                // Rebinding is needed because title_qrcode is shared with other code paths such as
                // displayCustomHtml, which hides it.
                editQrcode2Share();
                break;
            case 1:
                hideRightShare();
                showRightBtn();
                setTitle("广告设置");
                editQrcode2CheckHis();
                break;
            case 2:
                hideRightShare();
                hideRightBtn();
                setTitle("分享设置");
                break;
            case 3:
                showRightShare();
                hideRightBtn();
                setTitle("预览广告");
                break;
            default:
                setTitle("");
                break;
        }
    }

    /**
     * Hides the edit-ad entry on page 0 when the content came from editing or is the user's own
     * video link, because those flows share without creating an ad.
     */
    private void isHideEditLayout() {

        if (shareBody != null && shareBody.fromEdit) {
            image.setVisibility(View.GONE);
        }

        if (isMySelfVideoLink) {
            image.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the two boolean tags when the started object is a JSONObject. A missing key keeps the
     * default false, and any exception is logged and leaves the flags as they were.
     */
    private void initMyTag() {
        try {
            Object tempObject = getObject();
            if (tempObject instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) tempObject;
                if (jsonObject.has(tag_Video)) {
                    isMySelfVideoLink = jsonObject.getBoolean(tag_Video);
                }
                if (jsonObject.has(tag_WebViewVc)) {
                    isWebViewVc = jsonObject.getBoolean(tag_WebViewVc);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The item and tags must be resolved before syncDate and super.setAndStart, because the flag
     * passed to syncDate comes from initMyTag. Ordinary pages build the layout here; tagged ones
     * wait for updateList.
     */
    @Override
    public void setAndStart(AyTransaction transaction) {
        item = MousekeTools.getItemWithTransaction(transaction);
        initMyTag();
        syncDate(isMySelfVideoLink || isWebViewVc ? true : false);
        super.setAndStart(transaction);
        if (!isMySelfVideoLink && !isWebViewVc) {
            initMainLayout();
            editLeftIcon(title_back);
        }


    }

    /**
     * After the base refresh, rebuilds shareBody from the transaction's items. Only when that
     * produced a shareBody are the pages inflated and the title set.
     */
    @Override
    public void updateList() {
        super.updateList();
        initShareBodyByWebPage();
        if (shareBody != null) {
            initMainLayout();
            editLeftIcon(title_back);
            setCurrentTitle();
        }
    }

    /**
     * 从当前条目的url中初始化配置分享参数
     */
    private void initShareBodyByWebPage() {
        // Only the first item of type "2" is used. With no such item, shareBody stays as it was
        // and updateList builds nothing.
        List<Item> items = MousekeTools.getItemsFromType(transaction.getTransactionId(), "2", 0);
        if (items.size() != 0) {
            Item item = items.get(0);

            // A fresh ShareBody replaces any earlier one, so previous edits and generated links
            // are discarded.
            shareBody = new ShareBody();
            if (isMySelfVideoLink)
                shareBody.fromEdit = true;

            String webPageUrl = MousekeTools.getUrl(item);
            // Items without their own URL fall back to a generated description page sized to the
            // screen width.
            if (TextUtils.isEmpty(webPageUrl)) {
                webPageUrl = MousekeTools.makeDescWebViewUrl(item, SpotliveTabBarRootActivity.getScreenWidth());
            }
            shareBody.shareUrl = webPageUrl;
            // oldShareUrl keeps the source page for check-in, check-out and the booth's newsUrl,
            // while shareUrl is later replaced by the generated link.
            shareBody.oldShareUrl = webPageUrl;
            shareBody.badgeTitle = item.getTitle();
            shareBody.badgeDescription = item.getDescription();

            // The item's image URL is built from its sid and time and preloaded into the image
            // cache. The listener is empty because only the cached copy is needed later, for
            // example by initImageUrlByImgInWebView.
            PostImageState pis = MousekeTools.getImagePis(item.getItemSid(), "0", AppConfig.imageSize,
                    "explorer");
            String imageUrl = MousekeTools.makeImageUrl(null, item.getTime(), pis);
            shareBody.imageUrl = imageUrl;
            LoadImage.loadImage(imageUrl, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    /**
     * 判断是否需要显示介绍广告的弹窗
     */
    private void showShareDialog() {
        // The intro dialog appears only on page 0, before the user has acted, for non-edit content
        // that is not shown as a local page, and only once per module.
        boolean shouldShowDialog = shareBody != null && !shareBody.fromEdit && !hasShow && viewPagerPosition == 0
                && !userHasOperation && !displayLocalH5;

        if (shouldShowDialog) {
            ZizhuanDialog.showSimpleMsg(context, new ZizhuanDialog.ZizhuanListener() {

                @Override
                public void shareSoon() {
                    if (!AvoidDoubleClick.clickAble()) {
                        return;
                    }
                    if (LoginUiActivity.needLoginFromLoginActivity(context))
                        return;

                    clickShareSoon();
                }

                @Override
                public void insertAd() {
                    if (!AvoidDoubleClick.clickAble()) {
                        return;
                    }
                    move2partx(1, true);
                }
            });
            hasShow = true;
        }
    }

    /**
     * The four pages are added in the order that viewPagerPosition uses, 0 to 3. Swiping is
     * disabled, so pages change only through move2partx. The 20 s timer starts here so that the
     * share actions are released even if analysis never answers.
     */
    private void initMainLayout() {
        LinearLayout view = (LinearLayout) View.inflate(context,
                ResourceIndexer.getResourceId("R.layout.quanmin_chexian"), null);

        viewPager = (IndexViewPager) findViewById(view, ResourceIndexer.getResourceId("R.id.quanmin_chexian_pager"));
        currentLayout.addView(view, params);
        viewPager.setScanScroll(false);

        List<View> views = new ArrayList<View>();
        initPart1Layout();
        views.add(part1Layout);
        initPart2Layout();
        views.add(part2Layout);
        initPart3Layout();
        views.add(part3Layout);
        initPart4Layout();
        views.add(part4Layout);
        loginViewPagerAdapter = new LoginViewPagerAdapter(views);
        viewPager.setAdapter(loginViewPagerAdapter);
        setTimeOut(20000);
    }

    /**
     * After time milliseconds, forces hasVideo false and initComplete true, whatever state the
     * requests are in. With 20000 the share buttons stop waiting 20 s after the layout is built.
     */
    private void setTimeOut(int time) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hasVideo = false;
                initComplete = true;
            }
        }, time);
    }

    /**
     * Always consumes the back press, so the host never handles it directly; controlBack decides
     * between changing page and leaving.
     */
    @Override
    public boolean goBack() {
        controlBack();
        return true;
    }

    /**
     * Stack of pages the user left while moving forward, filled by move2partx and popped by
     * controlBack.
     */
    private List<Integer> pagerPositionArray = new ArrayList<Integer>();

    /**
     * On a later page, returns to the page on top of the stack and pops it. For example,
     * clickShareSoon jumps from 0 to 2 and pushes 0; back from 2 then sees 2 - 0 = 2 > 1 and
     * switches without animation. Going 1 to 2 gives a difference of 1 and animates.
     */
    private void controlBack() {
        int pagerPositionArrayLength = pagerPositionArray.size();
        int lastPagerPosition = viewPagerPosition;
        int fastPagerPosition = 0;
        if (pagerPositionArrayLength > 0) {
            fastPagerPosition = pagerPositionArray.get(pagerPositionArrayLength - 1);
        }
        if (lastPagerPosition > 0) {
            int temp = lastPagerPosition - fastPagerPosition;
            if (temp > 1)
                move2partx(fastPagerPosition, false);
            else
                move2partx(fastPagerPosition, true);
            pagerPositionArray.remove(pagerPositionArrayLength - 1);
        } else {
            // On page 0 the module itself is left. As the main screen, only the two special app
            // types navigate to another UI, using fixed codes; any other app type does nothing.
            // Otherwise the current UI is closed.
            boolean isRootModule = AppConfig.isMainVisible;

            if (isRootModule) {
                if (CurrentApp.currentAppIsKuaigou()) { // 跳到 快购主页
                    MousekeTools.displayNextUi(null, null, 10064, "", null,
                            SpotLiveEngine.userInfo, context);
                } else if (CurrentApp.currentAppIsQrcode()) { // 二维码手机端 返回到 扫描二维码界面
                    MousekeTools.displayNextUi(null, null, 10016, "", null,
                            SpotLiveEngine.userInfo, context);
                }
            } else {
                AppNavigator.closeCurrentUi();
            }
        }
    }

    /**
     * Sets the title's left icon. On the main screen it becomes the home icon for the two special
     * app types and is hidden for others; elsewhere it is a visible back icon. Either way a click
     * runs controlBack after the double-click guard.
     */
    private void editLeftIcon(ImageView img) {
        img.setEnabled(true);
        img.setClickable(true);
        if (AppConfig.isMainVisible) {
            boolean isSpecialApp = CurrentApp.currentAppIsKuaigou() || CurrentApp.currentAppIsQrcode();
            if (isSpecialApp) {
                img.setImageResource(AppConfig.homeIcon);
            } else {
                img.setVisibility(View.GONE);
            }
        } else {
            img.setVisibility(View.VISIBLE);
            img.setImageResource(AppConfig.backIconResource);
        }
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                } else
                    controlBack();
            }
        });
    }

    /**
     * Tags that choose what showNextModule does once a link exists: 1 previews it on page 3, 2
     * opens the share activity, and 3 opens the promotion UI.
     */
    private static final int tag_yulan = 1;
    private static final int tag_share = 2;
    private static final int tag_tuiguang = 3;

    /**
     * Builds page 0. shareBody must be created first, because the title, the WebView URL and the
     * choice between the edit, copy-URL and remote paths all read it.
     */
    private void initPart1Layout() {
        initShareBody();
        editQrcode2Share();
        if (shareBody != null && shareBody.title != null) {
            setTitle(shareBody.title);
        }

        part1Layout = (LinearLayout) View.inflate(context,
                ResourceIndexer.getResourceId("R.layout.zizhuan_share_module"), null);

        layout = (LinearLayout) part1Layout.findViewById(ResourceIndexer
                .getResourceId("R.id.zizhuan_share_webview"));
        // The WebView is made with the application context and added by code. ayRecycle later
        // removes it from `layout` through MousekeTools.clearWebView.
        webView = new ProgressWebView(context.getApplicationContext(), null);
        layout.addView(webView, params);

        progressBar = (ProgressBar) part1Layout.findViewById(ResourceIndexer
                .getResourceId("R.id.zizhuan_share_webview_bar"));
        webView.setProgressbar(progressBar);

        image = (LinearLayout) part1Layout.findViewById(ResourceIndexer.getResourceId("R.id.zizhuan_share_img"));
        // The edit-ad entry checks, in order: the double-click guard, analysis still running
        // (toast), login, and balance (opens the recharge UI). Only then does it move to page 1.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                if (!initComplete) {
                    showLoading();
                    return;
                }
                if (LoginUiActivity.needLoginFromLoginActivity(context))
                    return;

                // 判断钱够不够 不够就显示充值界面
                if (!moneyIsEnough(context)) {
                    showChongzhiModule();
                    return;
                }

                move2partx(1, true);
            }
        });

        isHideEditLayout();
        String tempUrl = null;
        if (shareBody != null)
            tempUrl = shareBody.shareUrl;
        if (shareBody != null)
            AyLog.d("网页图片链接", "shareBody url => " + shareBody.shareUrl);

        // checkUrl fires for URLs the page navigates to. When a non-edit page first reaches a URL
        // containing the fixed path fragment, and the original URL had neither that fragment nor
        // the `youku` one, that URL becomes oldShareUrl and check-in restarts on it.
        MousekeTools.initWebView(webView, context, false, new NoNetWebViewClient.LoadWebViewListener() {
            @Override
            public void loadSuccess(String url) {

            }

            @Override
            public void checkUrl(String url) {
                if (shareBody != null && !shareBody.fromEdit && !shareBody.oldShareUrl.contains("/mp.weixin.qq.com/")
                        && url.contains("/mp.weixin.qq.com/") && !shareBody.oldShareUrl.contains(youku)) {
                    shareBody.oldShareUrl = url;
                    getWebViewH5(url, true);
                }
            }
        });

        webView.setFocusable(false);
        // Non-edit content is loaded, as a copied URL or as a remote page after clearing cookies,
        // and then analysed by getWebViewH5. Edit content is only loaded, so for it initComplete
        // becomes true only through the setTimeOut timer.
        if (shareBody == null || !shareBody.fromEdit) {
            if (shareBody != null && shareBody.copyUrl) {
                displayCopyUrl(tempUrl);
            } else { // 显示 远程H5
                // Cookies are cleared and synced before the load, so the page is fetched with only
                // the headers from DalratorLoginAdapter and no earlier session.
                CookieManager.getInstance().removeAllCookie();
                CookieSyncManager.createInstance(context).sync();
                webView.loadUrl(tempUrl, DalratorLoginAdapter.getWebViewHeaders());
            }
            getWebViewH5(tempUrl, true);
        } else {
            webView.loadUrl(tempUrl);
        }
    }

    /**
     * Posts the goto results to the check-out endpoint together with oldShareUrl. A JSON reply
     * without an error goes to uploadIconImg. A network failure ends analysis; an error reply
     * changes nothing, so the timer then releases the gate.
     */
    private void checkOutRequest(Object object, CheckInResult checkContent, boolean hideDialog) {
        UploadRunnable checkOut = new UploadRunnable(this.context, AppConfig.checkOutUrl, null,
                getCheckOutPostMap(object, shareBody.oldShareUrl, checkContent));
        checkOut.hideDialog(hideDialog);
        checkOut.setResponseListener(new ResponseListener() {

            @Override
            public void onSuccess(String message) {
                AyLog.d("check-result", "check-out-result => " + message);
                if (MousekeTools.isJsonString(message) && !AyResponseTool.hasError(message)) {
                    // 解析下载图片
                    uploadIconImg(message);
                }
            }

            @Override
            public void onFailed(String message) {
                hasVideo = false;
                initComplete = true;
            }
        });
        ThreadEngine.getTe().postRunnable(checkOut);
    }

    /**
     * Two modes. A gotoUrl holding a JSON array is fanned out as one GET per URL, and the
     * check-out waits until every reply is counted. A plain gotoUrl becomes one request whose
     * reply is posted to check-out directly.
     */
    private void sendGotoUrlRequest(final CheckInResult checkContent, final boolean hideDialog) {
        String gotoUrl = checkContent.gotoUrl;
        if (MousekeTools.isJsonArrayString(gotoUrl)) {
            try {
                // The batch fields are reset before any request is posted. Replies from an earlier
                // batch would otherwise be counted toward the new total.
                gotoArray = new JSONArray(gotoUrl);
                resultArray = new JSONArray();
                failedLength = 0;
                int gotoLen = gotoArray.length();
                AyLog.d("搜狐视频", "gotoUrl = " + gotoUrl);
                // Each element must be a string; a JSONException stops the loop, and URLs already
                // posted still report into the same counters.
                for (int k = 0; k < gotoLen; k++) {
                    String tempUrl = gotoArray.getString(k);
                    AyLog.d("搜狐视频", "tempUrl = " + tempUrl);
                    sendSingleGotoUrl(true, checkContent, tempUrl, hideDialog, new ResponseListener() {
                        @Override
                        public void onSuccess(String message) {
                            AyLog.d("check-result", "gotourl-request => " + message);
                            try {
                                JSONObject tempJsonObject = new JSONObject(message);
                                resultArray.put(tempJsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ++failedLength;
                            }

                            int resultLen = resultArray.length();
                            int gotoLen = gotoArray.length();
                            AyLog.d("搜狐视频", "result success = " + message);
                            AyLog.d("搜狐视频", "resultLen = " + resultLen);
                            AyLog.d("搜狐视频", "failedLength = " + failedLength);
                            AyLog.d("搜狐视频", "gotoLen = " + gotoLen);
                            // A batch finishes only when successes plus failures equal the number
                            // of goto URLs, and the response that arrives last triggers the check-out. For
                            // example, with 3 URLs, 2 successes and 1 earlier failure, the second
                            // success sees 2 + 1 == 3 and posts resultArray.
                            if (resultLen + failedLength == gotoLen) {
                                checkOutRequest(resultArray.toString(), checkContent, hideDialog);
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            AyLog.d("搜狐视频", "result failed = " + message);
                            // Failures are counted here, and a failure that arrives last also
                            // starts the check-out.
                            ++failedLength;
                            if (resultArray.length() + failedLength == gotoArray.length()) {
                                checkOutRequest(resultArray.toString(), checkContent, hideDialog);
                            }
                        }
                    });
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // The single request posts its reply to check-out whether or not it is JSON. JSON is
            // parsed and re-serialised, and a parse failure sends the raw text. A failure is only
            // logged, leaving initComplete to the timer.
            sendSingleGotoUrl(false, checkContent, gotoUrl, hideDialog, new ResponseListener() {

                @Override
                public void onSuccess(String message) {
                    AyLog.d("check-result", "sendSingleGotoUrl => " + message);
                    try {
                        if (MousekeTools.isJsonString(message)) {
                            JSONObject parentObject = new JSONObject(message);
                            checkOutRequest(parentObject.toString(), checkContent, hideDialog);
                        } else
                            checkOutRequest(message, checkContent, hideDialog);
                    } catch (Exception e) {
                        e.printStackTrace();
                        checkOutRequest(message, checkContent, hideDialog);
                    }
                }

                @Override
                public void onFailed(String message) {
                    AyLog.d("check-result", "gotourl-onFailed-request => " + message);
                }
            });
        }

    }

    /**
     * Both request types carry the check-in result's custom headers and the caller's listener.
     * isSohu selects an AyGetRunnable on the ThreadEngine queue; otherwise a Task_Body_JsonEntity
     * is executed.
     */
    private void sendSingleGotoUrl(boolean isSohu, CheckInResult checkContent, String gotoUrl, boolean hideDialog,
                                   ResponseListener listener) {
        if (isSohu) {
            AyGetRunnable ayGetRunnable = new AyGetRunnable(context, gotoUrl, null);
            ayGetRunnable.setCustomHeaders(checkContent.headers);
            ayGetRunnable.hideDialog(hideDialog);
            ayGetRunnable.setResponseListener(listener);
            ThreadEngine.getTe().postRunnable(ayGetRunnable);
        } else {
            Task_Body_JsonEntity uploadImgBody = new Task_Body_JsonEntity(context);
            uploadImgBody.setRequestUrl(gotoUrl, null);
            uploadImgBody.hideDialog(hideDialog);
            uploadImgBody.setCustomHeaders(checkContent.headers);
            uploadImgBody.setResponseListener(listener);
            uploadImgBody.execute();
        }
    }

    /**
     * Clears initComplete, then downloads the raw HTML with Jsoup on a new thread, because network
     * access must stay off the main thread. A fetch or check-in setup error restores initComplete
     * but leaves hasVideo unchanged.
     */
    private void getWebViewH5(final String url, final boolean hideDialog) {
        initComplete = false;
        new Thread() {
            public void run() {
                try {
                    String htmlContent = Jsoup.connect(url).execute().body();
                    sendCheckInRequest(htmlContent, hideDialog);
                } catch (Exception e) {
                    e.printStackTrace();
                    initComplete = true;
                }
            }
        }.start();
    }

    /**
     * Copies src to dst in 1024-byte chunks until read returns zero or less, then closes both
     * streams. An existing dst is overwritten.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * The HTML is encoded with Base64.DEFAULT, which wraps lines, and posted with oldShareUrl and
     * a fixed mobile-browser User-Agent. The reply is handled in one of three ways: plain text, a
     * JSON "stop" status carrying image data, or a check-in result whose goto URLs are requested
     * next.
     */
    private void sendCheckInRequest(String htmlText, final boolean hideDialog) {
        String encodedStr = new String(Base64.encode(htmlText.getBytes(), Base64.DEFAULT));
        UploadRunnable uploadImgRun = new UploadRunnable(this.context, AppConfig.checkInUrl, null, getCheckInPostMap(
                encodedStr, shareBody.oldShareUrl));
        uploadImgRun
                .setHeader(
                        "User-Agent",
                        "Mozilla/5.0 (iPhone; CPU iPhone OS 9_3_2 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13F69 Safari/601.1");

        uploadImgRun.hideDialog(hideDialog);
        uploadImgRun.setResponseListener(new ResponseListener() {
            @Override
            public void onSuccess(String message) {
                AyLog.d("check-result", "check-in-result => " + message);
                if (!MousekeTools.isJsonString(message)) {
                    // A non-JSON reply ends analysis for ordinary links. For links matching
                    // isWeixinLink the flags stay untouched, so only the timer releases the share
                    // actions.
                    if (isWeixinLink(shareBody.shareUrl)) { // 微信链接
                        ;
                    } else { // 其他链接
                        hasVideo = false;
                        initComplete = true;
                    }
                    return;
                }

                try {
                    JSONObject parentObject = new JSONObject(message.trim());
                    if (parentObject.has("status")) {
                        String status = parentObject.getString("status");
                        // A "stop" reply carries its image list inside data.info. Its kind and the
                        // whole reply are kept on checkoutResult_weixin for getBoothPostMap.
                        if (status != null && status.equals("stop")) {
                            BaseNetBean bean = JSON.parseObject(message, BaseNetBean.class);
                            JSONObject data = new JSONObject(bean.data);
                            if (data.has("info")) {
                                String info = data.getString("info");
                                checkoutResult_weixin = CheckoutResult.getReadContentResult(info);
                                checkoutResult_weixin.infoStr = new JSONObject(message);
                                checkoutResult_weixin.kind = bean.kind;

                                if (shareBody != null) {
                                    shareBody.badgeTitle = checkoutResult_weixin.title;
                                    shareBody.imageUrl = checkoutResult_weixin.img.small;
                                    shareBody.bigImageUrl = checkoutResult_weixin.img.large;

                                    // folderHash and folder are parallel arrays: index k pairs a
                                    // hash name with an image URL. img.small and img.large are
                                    // given as hashes and replaced by the matching folder URL; if
                                    // img.small equals folderHash[2], imageUrl becomes folder[2].
                                    // Without a match the value from img stays.
                                    int folderLength = checkoutResult_weixin.folderHash.length();
                                    for (int k = 0; k < folderLength; k++) {
                                        if (checkoutResult_weixin.img.small.equals(checkoutResult_weixin.folderHash
                                                .getString(k))) {
                                            shareBody.imageUrl = checkoutResult_weixin.folder.getString(k);
                                            break;
                                        }
                                    }
                                    for (int k = 0; k < folderLength; k++) {
                                        if (checkoutResult_weixin.img.large.equals(checkoutResult_weixin.folderHash
                                                .getString(k))) {
                                            shareBody.bigImageUrl = checkoutResult_weixin.folder.getString(k);
                                            break;
                                        }
                                    }
                                    // The large image is only preloaded into the cache; no
                                    // listener is needed.
                                    LoadImage.loadImage(shareBody.bigImageUrl, null);

                                    // Failure, completion and cancellation do the same three
                                    // things: put the icon first in the page-2 list, refresh page
                                    // 2, and start downloading every folder image. Any outcome of
                                    // the icon load therefore continues the flow.
                                    LoadImage.loadImage(shareBody.imageUrl, new ImageLoadingListener() {

                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                            imgsInWebView.add(0, shareBody.imageUrl);
                                            updatePart3Layout();
                                            downLoadWeixinImg(checkoutResult_weixin);
                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            imgsInWebView.add(0, shareBody.imageUrl);
                                            updatePart3Layout();
                                            downLoadWeixinImg(checkoutResult_weixin);
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {
                                            imgsInWebView.add(0, shareBody.imageUrl);
                                            updatePart3Layout();
                                            downLoadWeixinImg(checkoutResult_weixin);
                                        }

                                    });
                                    // Returning here skips the generic exception handling below.
                                    // initComplete is now set later by downLoadWeixinImg when the
                                    // last image finishes.
                                    return;
                                }
                            }

                        } else { // 视频
                            // Any other status is treated like a reply without a status: a
                            // check-in result with err 0 starts the goto requests and marks the
                            // content as video, while anything else ends analysis.
                            checkInResult = CheckInResult.getCheckContent(message);
                            if (checkInResult != null && checkInResult.err == 0) {
                                sendGotoUrlRequest(checkInResult, hideDialog);
                                hasVideo = true;
                            } else {
                                hasVideo = false;
                                initComplete = true;
                            }
                        }
                    } else {
                        if (MousekeTools.isJsonString(message)) {
                            checkInResult = CheckInResult.getCheckContent(message);
                            if (checkInResult != null && checkInResult.err == 0) {
                                sendGotoUrlRequest(checkInResult, hideDialog);
                                hasVideo = true;
                            } else {
                                hasVideo = false;
                                initComplete = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hasVideo = false;
                    initComplete = true;
                    AyLog.d("check-result", "check-in-result-JSONException=> " + e.getMessage());
                }
            }

            @Override
            public void onFailed(String message) {
                initComplete = true;
                hasVideo = false;
            }
        });
        ThreadEngine.getTe().postRunnable(uploadImgRun);
    }

    /**
     * True only when data has a "status" string equal to "stop". A missing or non-string status
     * gives false.
     */
    private boolean stopCheckOut(JSONObject data) {
        if (data.has("status")) {
            try {
                String status = data.getString("status");
                return status.equals("stop");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The check-out reply's "data" is itself a JSON string, parsed a second time. Its info becomes
     * checkoutResult and fills the badge title and both images. Analysis ends when the small image
     * has loaded, unless data said "stop", in which case only the timer releases the gate.
     */
    private void uploadIconImg(String content) {
        try {
            JSONObject parentObject = new JSONObject(content);

            if (parentObject.has("data")) {
                String data = parentObject.getString("data");

                JSONObject tempParentObject = new JSONObject(data);
                final boolean stop = stopCheckOut(tempParentObject);

                if (tempParentObject.has("info")) {
                    String info = tempParentObject.getString("info");
                    checkoutResult = CheckoutResult.getReadContentResult(info);
                    // The whole reply object is kept, because getBoothPostMap sends it as
                    // htmlContent.info.
                    checkoutResult.info = parentObject;
                    if (shareBody != null) {
                        shareBody.badgeTitle = checkoutResult.title;
                        shareBody.imageUrl = checkoutResult.img.small;
                        shareBody.bigImageUrl = checkoutResult.img.large;
                        LoadImage.loadImage(shareBody.bigImageUrl, null);
                        LoadImage.loadImage(shareBody.imageUrl, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // The check-out icon is put in front of the page-2 images, so it
                                // becomes the first choice on page 2.
                                imgsInWebView.add(0, checkoutResult.img.small);
                                updatePart3Layout();
                                if (!stop) {
                                    MousekeTools.showToast(
                                            MousekeTools.getTextFromResId(context, "_load_video_success_"), context);
                                    initComplete = true;
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }

                        });
                    }
                }
            } else {
                hasVideo = false;
                initComplete = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hasVideo = false;
            initComplete = true;
        }
    }

    /**
     * Appends every folder URL to imgsInWebView and loads each one. Each load counts once, whether
     * it fails, completes or is cancelled, and the load that brings the count to the folder length
     * ends analysis. With 3 images, 2 completing and 1 failing, the third callback sees 3 == 3. An
     * empty or null folder starts no loads, so the timer ends analysis.
     */
    private void downLoadWeixinImg(CheckoutResult result) {
        has_down_weixin_img_count = 0;
        if (result != null) {
            if (result.folder != null) {
                final int shouldDownCount = result.folder.length();
                for (int k = 0; k < shouldDownCount; k++) {
                    try {
                        String tempImgUrl = result.folder.getString(k);
                        imgsInWebView.add(tempImgUrl);

                        LoadImage.loadImage(tempImgUrl, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                ++has_down_weixin_img_count;
                                AyLog.d("下载微信图片", "onLoadingFailed = " + imageUri);
                                if (shouldDownCount == has_down_weixin_img_count) {
                                    initComplete = true;
                                    MousekeTools.showToast(
                                            MousekeTools.getTextFromResId(context, "_load_imgs_success_"), context);
                                }
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                ++has_down_weixin_img_count;
                                AyLog.d("下载微信图片", "onLoadingComplete = " + imageUri);
                                // The cached file is copied next to itself under its hash name,
                                // and the copy is recorded in weixinImgPath for getFiles and
                                // getWeixinIconName. A cache path ending in 123 with hash h1
                                // yields the same directory ending in h1. A failed copy is logged,
                                // but the path is still recorded.
                                String tempImgPath = LoadImage.getImageCacheUrl(imageUri);
                                File file = new File(tempImgPath);
                                String filePath = file.getPath();
                                int resultLength = checkoutResult_weixin.folderHash.length();
                                for (int k = 0; k < resultLength; k++) {
                                    try {
                                        if (imageUri.equals(checkoutResult_weixin.folder.getString(k))) {
                                            String hashName = checkoutResult_weixin.folderHash.getString(k);
                                            String localFileName = file.getName();

                                            String newFilePath = filePath.replaceAll(localFileName, hashName);
                                            File newFlie = new File(newFilePath);
                                            try {
                                                copy(file, newFlie);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            weixinImgPath.put(checkoutResult_weixin.folderHash.getString(k), newFlie
                                                    .getPath());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (shouldDownCount == has_down_weixin_img_count) {
                                    initComplete = true;
                                    MousekeTools.showToast(
                                            MousekeTools.getTextFromResId(context, "_load_imgs_success_"), context);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                ++has_down_weixin_img_count;
                                AyLog.d("下载微信图片", "onLoadingCancelled = " + has_down_weixin_img_count);
                                if (shouldDownCount == has_down_weixin_img_count) {
                                    initComplete = true;
                                    MousekeTools.showToast(
                                            MousekeTools.getTextFromResId(context, "_load_imgs_success_"), context);
                                }
                            }

                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * A URL counts as this kind of link when it contains both "weixin" and "wid=wechat", or the
     * fixed path fragment. Null gives false.
     */
    private boolean isWeixinLink(String url) {
        if (url != null) {
            if ((url.contains("weixin") && url.contains("wid=wechat")) || url.contains("/mp.weixin.qq.com/"))
                return true;
        }
        return false;
    }

    /**
     * The endpoint takes a single form field, requestData, holding a JSON object with version 1,
     * the API key, the encoded HTML and the page URL.
     */
    private Map<String, String> getCheckInPostMap(String htmlContent, String htmlUrl) {
        Map<String, String> postPapram = new HashMap<String, String>();
        JSONObject params = new JSONObject();
        try {
            params.put("version", 1);
            params.put("key", "YOUR_API_KEY");
            params.put("htmlContent", htmlContent);
            params.put("htmlUrl", htmlUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String string = params.toString();

        postPapram.put("requestData", string);
        AyLog.d("check-result", "check-in-request-url => " + htmlUrl);
        return postPapram;
    }

    /**
     * jsonContent is the string built by sendGotoUrlRequest: the result array or the single reply.
     * kind is sent only when non-empty. jsonUrl prefers gotoUrlArray and falls back to the raw
     * gotoUrl.
     */
    private Map<String, String> getCheckOutPostMap(Object object, String htmlUrl, CheckInResult checkContent) {
        Map<String, String> postPapram = new HashMap<String, String>();
        JSONObject params = new JSONObject();
        try {
            params.put("key", "YOUR_API_KEY");
            params.put("jsonContent", object);
            if (checkContent.kind != null && !"".equals(checkContent.kind))
                params.put("kind", checkContent.kind);
            params.put("htmlUrl", htmlUrl);
            if (checkContent.gotoUrlArray != null)
                params.put("jsonUrl", checkContent.gotoUrlArray);
            else
                params.put("jsonUrl", checkContent.gotoUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String string = params.toString();
        AyLog.d("check-result", "gotoUrl content = " + htmlUrl);
        postPapram.put("requestData", string);
        return postPapram;
    }

    /**
     * A URL that is neither accepted by MousekeTools.checkUrl nor http(s) is replaced by the local
     * description page. displayLocalH5 then also keeps the intro dialog from showing. A network
     * URL is loaded without extra headers and without clearing cookies.
     */
    private void displayCopyUrl(String url) {
        boolean hasNetUrl = MousekeTools.checkUrl(url) || url.startsWith("http://") || url.startsWith("https://");
        if (!hasNetUrl) { // 没有网络链接
            // 显示本地 H5
            displayLocalH5 = true;
            displayCustomHtml();
            return;
        }
        // 有网络链接
        webView.loadUrl(url, null);
    }

    /**
     * Chooses what the page-2 OK button does, set just before moving to page 2. It is tag_yulan or
     * tag_share and starts as tag_yulan.
     */
    int part3Tag = 1;

    boolean displayLocalH5 = false;

    /**
     * Written from Jsoup threads and image callbacks and read on the main thread in
     * updatePart3Layout. The copy-on-write list lets those overlap without a
     * ConcurrentModificationException. Duplicates are not filtered.
     */
    List<String> imgsInWebView = new CopyOnWriteArrayList<String>();
    String webViewTitle;
    String webViewDesc;

    private void parseDoc(Document doc) {
        if (shareBody != null && shareBody.imageUrl != null)
            imgsInWebView.add(shareBody.imageUrl);
        Elements ele_img = doc.select("img");

        boolean containsData_type = false;
        for (Element element : ele_img) {
            if (element.hasAttr("data-type")) {
                containsData_type = true;
                break;
            }
        }
        for (Element element : ele_img) {
            if (element.hasAttr("data-type")) {
                String data_type = element.attr("data-type");

                // 有 data-type 时只按图片类型接收 data-src
                if (data_type != null) {
                    String tdt = data_type.trim();
                    // The comparison is exact, so only these six spellings pass; a value such as
                    // "Jpg" is ignored.
                    if (tdt.equals("jpg") || tdt.equals("png") || tdt.equals("PNG") || tdt.equals("jpeg")
                            || tdt.equals("JPG") || tdt.equals("JPEG")) {
                        String imgUrl = element.attr("data-src");
                        if (imgUrl != null && !imgUrl.equals("") && imgUrl.trim().startsWith("http://")) {
                            imgsInWebView.add(imgUrl);
                            AyLog.d("网页图片链接", "img data-src imgUrl => " + imgUrl);
                        }
                    }
                }
            } else if (!containsData_type) { // 没有 data-type 元素，找 src

                String imgUrl = element.attr("src");
                AyLog.d("网页图片链接", "img src imgUrl => " + imgUrl);
                if (imgUrl != null && !imgUrl.equals("") && imgUrl.trim().startsWith("http://")) {
                    imgsInWebView.add(imgUrl);
                } else { // 其他尝试 --方法
                    imgUrl = element.attr("data-ke-src");
                    if (imgUrl != null && !imgUrl.equals("") && imgUrl.trim().startsWith("http://")) {
                        imgsInWebView.add(imgUrl);
                    }
                }
            }
        }

        // 解析xiss体系的data 配置
        Elements ele_scripts = doc.select("script");
        for (Element element : ele_scripts) {
            String html = element.html();
            if (html.contains("var xissJsonData =")) {
                String replaceAll = html;
                String[] split = replaceAll.split("var");
                if (split.length > 1) {
                    replaceAll = split[1];
                    String first = " xissJsonData = ";
                    replaceAll = replaceAll.replaceAll(first, "").trim();
                    String last = ";";
                    replaceAll = replaceAll.replaceAll(last, "");
                    try {
                        JSONObject tempParentObject = new JSONObject(replaceAll);
                        if (tempParentObject.has("images")) {
                            JSONArray tempImagesArray = tempParentObject.getJSONArray("images");
                            int length = tempImagesArray.length();
                            for (int k = 0; k < length; k++) {
                                JSONObject tempObject = tempImagesArray.getJSONObject(k);
                                if (tempObject.has("url")) {
                                    String imgUrl = tempObject.getString("url");
                                    if (imgUrl != null && !imgUrl.equals("") && imgUrl.trim().startsWith("http://")) {
                                        imgsInWebView.add(imgUrl);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        // The page title fills an empty badge title through setWebViewTitleByBadge.
        webViewTitle = doc.title();
        setWebViewTitleByBadge();
        AyLog.d("网页图片链接", "webViewTitle => " + webViewTitle);
        Elements ele_metas = doc.getElementsByTag("meta");
        // Only the first meta named description is used. It is cut to 100 characters, so a
        // 250-character description keeps its first 100, and an empty one leaves badgeDescription
        // unchanged.
        for (Element element : ele_metas) {
            String name = element.attr("name");
            if (name.equals("description")) {
                webViewDesc = element.attr("content");

                int lenth = webViewDesc.length();
                int shouldCut = 100;

                // The description is capped at 100 characters.
                if (lenth > shouldCut) {
                    lenth = shouldCut;
                }

                if (lenth > 0) {
                    webViewDesc = webViewDesc.substring(0, lenth);
                    AyLog.d("网页图片链接", "webViewDesc => " + webViewDesc);
                    shareBody.badgeDescription = webViewDesc;
                }

                break;
            }
        }
    }

    // 分享图为空或不在缓存中时，改用网页中已缓存的有效图片
    private void initImageUrlByImgInWebView() {
        boolean shouldChange = shareBody.imageUrl == null || "".equals(shareBody.imageUrl)
                || LoadImage.getImageFromAllCache(shareBody.imageUrl) == null;

        if (!shouldChange) {
            return;
        }

        int imgsSize = imgsInWebView.size();
        for (int index = 0; index < imgsSize; index++) {
            String imgUrl = imgsInWebView.get(index);
            Bitmap bitmap = LoadImage.getImageFromAllCache(imgUrl);
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if (width * height > 0) {
                    shareBody.imageUrl = imgUrl;
                }
            }
        }
    }

    /**
     * Non-network URLs return at once, and the listener is never called. Otherwise the page is
     * fetched and parsed on a new thread, and the listener runs there after parseDoc; a failure is
     * logged and the listener is skipped.
     */
    private void getImgUrlsFromHtml(final String url, final GetWebViewInfoListener listener) {
        boolean hasNetUrl = MousekeTools.checkUrl(url) || url.startsWith("http://") || url.startsWith("https://");
        if (!hasNetUrl) { // 没有网络链接
            return;
        }
        // 加载网络链接 提取图片路径
        new Thread() {
            public void run() {
                Document doc;
                try {
                    doc = Jsoup.connect(url).get();
                    parseDoc(doc);
                    if (listener != null)
                        listener.getOver();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }.start();
    }

    /**
     * Callback from getImgUrlsFromHtml, invoked on the fetching thread once parseDoc has filled
     * the image list and texts.
     */
    public interface GetWebViewInfoListener {
        void getOver();
    }

    /**
     * title_qrcode is the title bar's right icon, used as the share button.
     */
    private void showRightShare() {
        title_qrcode.setVisibility(View.VISIBLE);
    }

    private void hideRightShare() {
        title_qrcode.setVisibility(View.GONE);
    }

    private void hideEditImg() {
        image.setVisibility(View.GONE);
    }

    /**
     * Shows the item's generated description page instead of the remote page. The share icon and
     * the edit entry are hidden, since there is no source page to analyse.
     */
    private void displayCustomHtml() {
        item = MousekeTools.getItemWithTransaction(transaction);
        int width = SpotliveTabBarRootActivity.getScreenWidth();

        hideRightShare();
        hideEditImg();

        String tempHtml = MousekeTools.makeDescWebViewUrl(item, width);
        webView.loadUrl(tempHtml);
    }

    /**
     * Requires an ad image, a title and a description; the link may be empty. Only the first
     * missing field is reported, in that order, in an OK-only dialog.
     */
    private boolean checkPart2() {
        boolean isSuccess = false;
        if (part2EditImgUrl == null) {
            AyDialog.showSimpleMsgOnlyOk(context, "请编辑图片");
            return isSuccess;
        }
        if (adTitle.getText().toString().trim().equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请编辑广告标题");
            return isSuccess;
        }
        if (adDesc.getText().toString().trim().equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请编辑广告描述");
            return isSuccess;
        }
        return true;
    }

    EditHistoryPopWindow historyPopWindow;

    // 菜单列表点击事件监听器
    private void initPopWindow() {
        historyPopWindow = new EditHistoryPopWindow(context);
        List<EditHistory> histories = EditHistory.getHistories(context);
        historyPopWindow.setFunctions(histories);
        for (EditHistory editHistory : histories) {
            if (editHistory.isSelect) {
                chooseEditHis = editHistory;
                updatePart2ByChooseEditHis();
                chooseAgain = true;
                break;
            }
        }
        historyPopWindow.setOnPopItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks only the clicked entry as selected, saves the list, and fills the form
                // from it. chooseAgain becomes true only when the entry differs from the previous
                // choice; this assignment must follow updatePart2ByChooseEditHis, which resets the
                // flag.
                List<EditHistory> fcs = historyPopWindow.getFunctions();
                EditHistory alreadyChoose = null;
                for (int i = 0, size = fcs.size(); i < size; i++) {
                    EditHistory fc = fcs.get(i);
                    if (i == position) {
                        fc.isSelect = true;
                        alreadyChoose = fc;
                    } else {
                        fc.isSelect = false;
                    }
                }
                EditHistory.saveEditHistories(context, fcs);

                boolean isTheSame = EditHistory.isTheSame(alreadyChoose, chooseEditHis);
                chooseEditHis = historyPopWindow.getFunctions().get(position);
                updatePart2ByChooseEditHis();

                if (isTheSame)
                    chooseAgain = false;
                else
                    chooseAgain = true;

                historyPopWindow.dismiss();

            }
        });
        // Opening the list changes the title and hides the history button, so dismissing it
        // restores both.
        historyPopWindow.setOnDismisslistener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setTitle("广告设置");
                title_right_btn.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The history entry the form was last filled from. hisHasChange compares the form against it.
     */
    private EditHistory chooseEditHis;

    /**
     * Copies the entry into the form, the preview image and shareBody's ad fields (upload image,
     * title, message, read-more link). It also marks the selection as used by clearing
     * chooseAgain.
     */
    private void updatePart2ByChooseEditHis() {
        if (chooseEditHis != null) {
            part2EditImgUrl = chooseEditHis.imgPath;

            adTitle.setText(chooseEditHis.title);
            adDesc.setText(chooseEditHis.subTitle);
            linkUrl.setText(chooseEditHis.linkUrl);

            Bitmap bitmap = WebImageCache.readBitMap(part2EditImgUrl);
            part2_img.setImageBitmap(bitmap);
            if (shareBody != null) {
                shareBody.refreshUploadImg(part2EditImgUrl);
                shareBody.title = chooseEditHis.title;
                shareBody.message = chooseEditHis.subTitle;
                shareBody.readMoreUrl = chooseEditHis.linkUrl;
            }
            chooseAgain = false;
        }
    }

    AyButton btn_share;

    private ScrollView part2Layout;
    RelativeLayout imgLayout;
    private String part2EditImgUrl;

    SpotliveImageView part2_img;
    ImageView deleteLink, deleteTitle, deleteDesc;
    EditText adTitle, adDesc;
    EditText linkUrl;
    AyButton btn_view;
    AyButton btn_tuiguang;

    /**
     * Lets the multi-line description field scroll itself: the ScrollView may not intercept while
     * the finger is down or moving, and is allowed again on release. Returning false leaves the
     * normal EditText handling in place.
     */
    View.OnTouchListener part2EditListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 禁止ScrollView拦截事件，由输入框处理滑动
                    part2Layout.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    // 允许ScrollView拦截事件
                    part2Layout.requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 禁止ScrollView拦截事件，由输入框处理滑动
                    part2Layout.requestDisallowInterceptTouchEvent(true);
                    break;
            }
            return false;
        }
    };

    /**
     * Set once the user leaves page 0 or taps the share icon. After that the intro dialog is no
     * longer offered.
     */
    boolean userHasOperation = false;

    /**
     * Builds page 1: the ad image, link, title and description fields with their clear buttons,
     * and the promotion, preview and share buttons. It then loads the history list, which may fill
     * the form.
     */
    private void initPart2Layout() {
        part2Layout = (ScrollView) View.inflate(context,
                ResourceIndexer.getResourceId("R.layout.zizhuan_share_part2"), null);
        imgLayout = (RelativeLayout) findViewById(part2Layout, ResourceIndexer
                .getResourceId("R.id.zizhuan_share_part2_imglayout"));
        part2_img = (SpotliveImageView) findViewById(part2Layout, ResourceIndexer
                .getResourceId("R.id.zizhuan_share_part2_img"));
        linkUrl = (EditText) findViewById(part2Layout, ResourceIndexer
                .getResourceId("R.id.zizhuan_share_part2_url"));
        adTitle = (EditText) findViewById(part2Layout, ResourceIndexer
                .getResourceId("R.id.zizhuan_share_part2_title"));
        adDesc = (EditText) findViewById(part2Layout, ResourceIndexer
                .getResourceId("R.id.zizhuan_share_part2_desc"));

        btn_view = (AyButton) findViewById(part2Layout, ResourceIndexer
                .getResourceId("R.id.zizhuan_share_part2_view"));
        btn_share = (AyButton) findViewById(part2Layout, ResourceIndexer
                .getResourceId("R.id.zizhuan_share_part2_share"));
        btn_tuiguang = (AyButton) findViewById(part2Layout, ResourceIndexer.getResourceId("R.id.zizhuan_share_part2_tuiguang"));

        btn_tuiguang.setSpecialBtn(context, ThemeColors.themeColor, ThemeColors.buttonPressedColor,
                ThemeColors.textColor);
        btn_tuiguang.setText("付费推广");

        btn_view.setSpecialBtn(context, ThemeColors.themeColor, ThemeColors.buttonPressedColor,
                ThemeColors.textColor);
        btn_view.setText("预\t览");

        btn_share.setSpecialBtn(context, ThemeColors.themeColor, ThemeColors.buttonPressedColor,
                ThemeColors.textColor);
        btn_share.setText("分\t享");

        deleteLink = (ImageView) findViewById(part2Layout, ResourceIndexer
                .getResourceId("R.id.zizhuan_share_part2_deletelink"));
        deleteTitle = (ImageView) findViewById(part2Layout, ResourceIndexer
                .getResourceId("R.id.zizhuan_share_part2_deletetitle"));
        deleteDesc = (ImageView) findViewById(part2Layout, ResourceIndexer
                .getResourceId("R.id.zizhuan_share_part2_deletedesc"));

        adDesc.setOnTouchListener(part2EditListener);
        deleteLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkUrl.setText("");
            }
        });
        deleteTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adTitle.setText("");
            }
        });
        deleteDesc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adDesc.setText("");
            }
        });

        // Tapping the image area opens the camera-or-gallery sheet. The chosen picture comes back
        // through the crop flow into sendCropImageMessage.
        imgLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                showActionSheet();
            }
        });

        btn_tuiguang.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (LoginUiActivity.needLoginFromLoginActivity(context))
                    return;

                boolean checkPart2 = checkPart2();
                if (!checkPart2)
                    return;

                // Promotion first asks to save when the form differs from the selected history or
                // a history was just picked. Confirming saves and previews; the other choice saves
                // and requests a promotion link. With nothing to save, the link is requested at
                // once.
                boolean hisNeedSave = hisHasChange() || chooseAgain;
                if (hisNeedSave) {
                    AyDialog.showSimpleMsg(context, "建议您先预览效果,确认无误后再进行下一步", "预览", "推广",
                            new AyDialog.AyDialogLastListener() {

                                @Override
                                public void clickOk() {
                                    EditHistory editHistory = new EditHistory();
                                    editHistory.subTitle = adDesc.getText().toString().trim();
                                    editHistory.title = adTitle.getText().toString().trim();
                                    editHistory.imgPath = part2EditImgUrl;
                                    editHistory.isSelect = true;
                                    editHistory.linkUrl = linkUrl.getText().toString().trim();
                                    addNewHis(editHistory);
                                    chooseEditHis = editHistory;
                                    updatePart2ByChooseEditHis();

                                    // Clearing hasUserAd makes getShareUrlFromService upload the
                                    // new ad instead of reusing editShareUrl from an earlier
                                    // upload.
                                    if (shareBody != null)
                                        shareBody.hasUserAd = false;

                                    if (shareBody != null) {
                                        // Page 2 is offered only when no check-out result supplied
                                        // an icon and the page had images; otherwise the preview
                                        // link is requested directly.
                                        if (needChooseIconImg() && imgsInWebView.size() > 0) {
                                            move2partx(2, true);
                                            part3Tag = tag_yulan;
                                        } else {
                                            shareNew(tag_yulan, false);
                                        }
                                    }
                                }

                                @Override
                                public void clickCancel() {
                                    EditHistory editHistory = new EditHistory();
                                    editHistory.subTitle = adDesc.getText().toString().trim();
                                    editHistory.title = adTitle.getText().toString().trim();
                                    editHistory.imgPath = part2EditImgUrl;
                                    editHistory.isSelect = true;
                                    editHistory.linkUrl = linkUrl.getText().toString().trim();
                                    addNewHis(editHistory);
                                    chooseEditHis = editHistory;
                                    updatePart2ByChooseEditHis();

                                    if (shareBody != null)
                                        shareBody.hasUserAd = false;

                                    if (shareBody != null) {
                                        getShareUrlFromService(shareBody, tag_tuiguang, false);
                                    }
                                }
                            });
                } else {
                    if (shareBody != null) {
                        getShareUrlFromService(shareBody, tag_tuiguang, false);
                    }
                }
            }
        });

        // Preview saves a changed form as a new selected history, then either sends the user to
        // pick an icon on page 2 or requests a preview link. Preview never checks the balance.
        btn_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                if (LoginUiActivity.needLoginFromLoginActivity(context))
                    return;

                boolean checkPart2 = checkPart2();
                if (!checkPart2)
                    return;

                MousekeTools.hideSoftInputWindow(context);
                if (hisHasChange()) {
                    EditHistory editHistory = new EditHistory();
                    editHistory.subTitle = adDesc.getText().toString().trim();
                    editHistory.title = adTitle.getText().toString().trim();
                    editHistory.imgPath = part2EditImgUrl;
                    editHistory.isSelect = true;
                    editHistory.linkUrl = linkUrl.getText().toString().trim();
                    addNewHis(editHistory);
                    chooseEditHis = editHistory;
                    updatePart2ByChooseEditHis();

                    if (shareBody != null)
                        shareBody.hasUserAd = false;
                }
                if (shareBody != null) {
                    if (needChooseIconImg()) {
                        if (imgsInWebView.size() > 0) {
                            move2partx(2, true);
                            part3Tag = tag_yulan;
                            return;
                        }
                    }
                    shareNew(tag_yulan, false);
                }
            }
        });
        // Sharing saves changes like preview does, but ends in shareNew with the money check
        // enabled. When an icon must first be chosen, page 2 remembers tag_share for its OK
        // button.
        btn_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (LoginUiActivity.needLoginFromLoginActivity(context))
                    return;

                boolean checkPart2 = checkPart2();
                if (!checkPart2)
                    return;

                if (hisHasChange()) {
                    EditHistory editHistory = new EditHistory();
                    editHistory.subTitle = adDesc.getText().toString().trim();
                    editHistory.title = adTitle.getText().toString().trim();
                    editHistory.imgPath = part2EditImgUrl;
                    editHistory.isSelect = true;
                    editHistory.linkUrl = linkUrl.getText().toString().trim();
                    addNewHis(editHistory);
                    chooseEditHis = editHistory;
                    updatePart2ByChooseEditHis();

                    if (shareBody != null)
                        shareBody.hasUserAd = false;

                }
                if (shareBody != null) {
                    if (needChooseIconImg()) {
                        if (imgsInWebView.size() > 0) {
                            move2partx(2, true);
                            part3Tag = tag_share;
                            return;
                        }
                    }
                    shareNew(tag_share, true);

                }
            }
        });

        initPopWindow();
    }

    /**
     * 是否需要展示选择图标区域
     */
    private boolean needChooseIconImg() {
        return !(checkoutResult != null && !TextUtils.isEmpty(checkoutResult.img.small))
                && !(checkoutResult_weixin != null && !TextUtils.isEmpty(checkoutResult_weixin.img.small));
    }

    /**
     * Only forward moves push the old page, so controlBack can retrace them: going 1 to 2 pushes
     * 1, while moving back pushes nothing. Every move to a page other than 0 also counts as user
     * activity.
     */
    private void move2partx(int partx, boolean needAnim) {
        int lastPagerPosition = viewPagerPosition;
        if (partx > lastPagerPosition) {// 页面向下走了记录
            pagerPositionArray.add(lastPagerPosition);
        }

        viewPagerPosition = partx;
        viewPager.setCurrentItem(viewPagerPosition, needAnim);
        setCurrentTitle();

        if (partx != 0)
            userHasOperation = true;
    }

    /**
     * When true, the next promotion click asks to save even if the form matches the selected
     * history. It is cleared whenever the form is refilled from a history.
     */
    boolean chooseAgain = true;

    /**
     * With no selected history, any title counts as a change. Otherwise the image path must be
     * non-null and equal, and the trimmed link, title and description must equal the stored
     * values; any difference means the form changed.
     */
    private boolean hisHasChange() {

        String titleString = adTitle.getText().toString();
        if (chooseEditHis == null && !titleString.equals(""))
            return true;

        boolean imgSame = part2EditImgUrl != null && part2EditImgUrl.equals(chooseEditHis.imgPath);
        String link = linkUrl.getText().toString().trim();
        boolean linkSame = link.equals(chooseEditHis.linkUrl);
        String title = adTitle.getText().toString().trim();
        boolean titleSame = title.equals(chooseEditHis.title);
        String desc = adDesc.getText().toString().trim();
        boolean descSame = desc.equals(chooseEditHis.subTitle);

        boolean result;
        if (!imgSame || !linkSame || !titleSame || !descSame)
            result = true;
        else
            result = false;

        return result;
    }

    private void addNewHis(EditHistory editHistory) {
        EditHistory.saveOneEditHistory(context, editHistory);
    }

    /**
     * Posted to the main looper because it is reached from the Jsoup thread and image callbacks.
     * The adapter is created on the first call and refreshed afterwards. The image at currentIndex
     * is shown as the chosen icon, but it fills shareBody.imageUrl only when that is still null.
     */
    private void updatePart3Layout() {
        Looper looper = context.getMainLooper();
        Handler handler = new Handler(looper);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (imageAdapter == null) {
                    imageAdapter = new WebViewImageAdapter(((FragmentActivity) context).getSupportFragmentManager());
                    imageAdapter.setItems(imgsInWebView);
                    part3ViewPager.setAdapter(imageAdapter);
                    part3ViewPager.setOnPageChangeListener(pageListener);
                } else {
                    imageAdapter.setItems(imgsInWebView);
                    imageAdapter.notifyDataSetChanged();
                }

                if (imgsInWebView.size() > 0) {
                    part3ChooseImgUrl = imgsInWebView.get(currentIndex);
                    if (shareBody.imageUrl == null) {
                        shareBody.imageUrl = part3ChooseImgUrl;
                    }
                    LoadImage.displayImage(part3ChooseImgUrl, part3Icon);
                }

                if (webViewTitle != null) {
                    part3Title.setText(webViewTitle);
                    setWebViewTitleByBadge();
                }

                if (webViewDesc != null) {
                    part3Desc.setText(webViewDesc);
                    shareBody.badgeDescription = webViewDesc;
                }
            }
        });
    }

    private ScrollView part3Layout;

    /**
     * Position last selected in the page-2 image pager, and the index used to pick the chosen
     * icon.
     */
    int currentIndex = 0;

    IndexViewPager part3ViewPager;
    WebViewImageAdapter imageAdapter;
    String part3ChooseImgUrl = "";
    SpotliveImageView part3Icon;
    TextView part3Title, part3Desc;

    /**
     * Builds page 2. The scrape of shareUrl starts here, while shareUrl still points to the source
     * page, and its result reaches this page through updatePart3Layout.
     */
    private void initPart3Layout() {
        part3Layout = (ScrollView) View.inflate(context,
                ResourceIndexer.getResourceId("R.layout.zizhuan_share_part3"), null);
        part3ViewPager = (IndexViewPager) findViewById(part3Layout, ResourceIndexer
                .getResourceId("R.id.zizhuan_share_part3_imgs"));
        part3ViewPager.setScanScroll(true);
        part3Icon = (SpotliveImageView) findViewById(part3Layout, ResourceIndexer
                .getResourceId("R.id.zizhuan_share_part3_chooseimg"));
        part3Title = (TextView) findViewById(part3Layout, ResourceIndexer
                .getResourceId("R.id.zizhuan_share_part3_title"));
        part3Desc = (TextView) findViewById(part3Layout, ResourceIndexer
                .getResourceId("R.id.zizhuan_share_part3_desc"));
        part3Ok = (AyButton) findViewById(part3Layout, ResourceIndexer.getResourceId("R.id.zizhuan_share_part3_ok"));
        part3Ok.setSpecialBtn(context, ThemeColors.themeColor, ThemeColors.buttonPressedColor,
                ThemeColors.textColor);
        part3Ok.setText("确\t\t定");

        part3Ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // OK on page 2 runs the action chosen before arriving: sharing with the money
                // check, or preview without it.
                shareNew(part3Tag, part3Tag == tag_share ? true : false);
            }
        });
        if (shareBody != null && shareBody.shareUrl != null) {
            getImgUrlsFromHtml(shareBody.shareUrl, new GetWebViewInfoListener() {
                @Override
                public void getOver() {
                    updatePart3Layout();
                }
            });
        }
    }

    /**
     * Selecting an image makes it the share icon at once, overwriting shareBody.imageUrl.
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
            part3ViewPager.setCurrentItem(currentIndex);

            part3ChooseImgUrl = imgsInWebView.get(currentIndex);
            shareBody.imageUrl = part3ChooseImgUrl;
            LoadImage.displayImage(part3ChooseImgUrl, part3Icon);
        }

    };

    /**
     * Page 3 holds its own WebView, which showYulanModule loads with the generated link. ayRecycle
     * clears it from part4Layout.
     */
    private void initPart4Layout() {
        part4Layout = (LinearLayout) View.inflate(context,
                ResourceIndexer.getResourceId("R.layout.zizhuan_part4_yulan"), null);
        yulanWebView = new ProgressWebView(context.getApplicationContext(), null);
        part4Layout.addView(yulanWebView, params);
        MousekeTools.initWebView(yulanWebView, context, false);
    }

    /**
     * Binds the right title icon to sharing. Content being analysed as video must wait for
     * initComplete; any other content shares at once through clickShareSoon.
     */
    private void editQrcode2Share() {
        title_qrcode.setVisibility(View.VISIBLE);
        title_qrcode.setImageResource(ResourceIndexer.getResourceId("R.drawable.zizhuan_share_right"));
        title_qrcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;

                if (LoginUiActivity.needLoginFromLoginActivity(context))
                    return;

                userHasOperation = true;
                if (hasVideo) {
                    if (initComplete)
                        clickShareSoon();
                    else
                        showLoading();
                } else
                    clickShareSoon();
            }
        });
    }

    private void showLoading() {
        MousekeTools.showToast("网页加载中,请等待", context);
    }

    /**
     * Without a share image: on page 0, non-video content goes to page 2 to pick one, while video
     * content only shows the waiting toast and otherwise does nothing; on other pages it shares
     * with the money check. With an image, it shares, and the money check applies only on the
     * preview page 3.
     */
    private void clickShareSoon() {
        if (shareBody != null) {
            if (shareBody.imageUrl == null) {
                if (viewPagerPosition == 0) {
                    if (hasVideo) {
                        if (!initComplete) {
                            showLoading();
                        }
                    } else {
                        move2partx(2, true);
                    }
                } else {
                    shareNew(tag_share, true);
                }
            } else {
                shareNew(tag_share, viewPagerPosition == 3 ? true : false);
            }
        }
    }

    private void showRightBtn() {
        title_right_btn.setVisibility(View.VISIBLE);
    }

    private void hideRightBtn() {
        title_right_btn.setVisibility(View.GONE);
    }

    /**
     * Turns the right title button into the history button. Each open reloads the saved histories,
     * so entries saved since the last open appear.
     */
    private void editQrcode2CheckHis() {
        title_right_btn.setVisibility(View.VISIBLE);
        title_right_btn.setText("记录");
        title_right_btn.setTextColor(ThemeColors.textColor);
        title_right_btn.setTranBgBtn(context);
        title_right_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;

                List<EditHistory> histories = EditHistory.getHistories(context);
                historyPopWindow.setFunctions(histories);
                historyPopWindow.showAsDropDown(title_layout);
                setTitle("我的广告");
                title_right_btn.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Nothing is shared until analysis is over. On page 0 the source page is shared through a link
     * for the original URL (operation 3). Elsewhere, preview makes an ad link (operation 1).
     * Sharing from edit or without the money check opens the share activity directly; with the
     * check, a sid already saved skips the balance test before an ad link is made (operation 2).
     */
    private void shareNew(int tag, boolean mondyComsume) {
        if (!initComplete) {
            showLoading();
            return;
        }
        if (shareBody != null) {
            if (viewPagerPosition == 0) {
                shareBody.operation = 3;
                getShareUrlFromService(shareBody, tag, true);
            } else {
                AyLog.d("分享链接", "needMondy => " + mondyComsume);
                AyLog.d("分享链接", shareBody.shareUrl);
                switch (tag) {
                    case tag_yulan:
                        shareBody.operation = 1;
                        getShareUrlFromService(shareBody, tag, false);
                        break;
                    case tag_share:
                        if (shareBody.fromEdit) {
                            setWebViewTitleByBadge();
                            shareBody.badgeDescription = webViewDesc;
                            SpotLiveEngine.startShareActivity(context, shareBody);
                        } else if (mondyComsume) {
                            if (shareTheSameStory()) {
                                setWebViewTitleByBadge();
                                shareBody.badgeDescription = webViewDesc;
                                shareBody.operation = 2;
                                getShareUrlFromService(shareBody, tag, false);
                            } else {
                                // 判断钱够不够 不够就显示充值界面
                                if (!moneyIsEnough(context)) {
                                    showChongzhiModule();
                                    return;
                                }

                                setWebViewTitleByBadge();
                                shareBody.badgeDescription = webViewDesc;
                                shareBody.operation = 2;
                                getShareUrlFromService(shareBody, tag, false);
                            }
                        } else {
                            setWebViewTitleByBadge();
                            shareBody.badgeDescription = webViewDesc;
                            SpotLiveEngine.startShareActivity(context, shareBody);
                        }

                        break;
                }
            }
        }
    }

    /**
     * The flag lets spotliveOnResume continue to page 1 after a successful recharge. The UI code
     * 10163 is passed as is.
     */
    private void showChongzhiModule() {
        showChongzhiModule = true;
        MousekeTools.displayNextUi(10163, context);
    }

    /**
     * 判断套餐可用或余额不少于 1
     *
     * @param context
     * @return
     */
    private boolean moneyIsEnough(Context context) {
        Taocan taocan = ZZT.getTaocanFromLocal(context);
        boolean isEnough = false;
        if (taocan != null) {
            boolean isTaocanUse = false, isBalance = false;
            MyPlan myPlan = taocan.getMyPlan();
            if (myPlan != null)
                isTaocanUse = myPlan.canUse();
            if (taocan.balance != null && taocan.balance.RMB != null)
                isBalance = (taocan.balance.RMB.credit >= 1);
            isEnough = isTaocanUse || isBalance;
        }
        return isEnough;
    }

    /**
     * True when the current sid is one that ZZT has saved. shareNew then skips the balance test.
     */
    private boolean shareTheSameStory() {
        return shareBody != null && ZZT.hasThisSid(shareBody.sid);
    }

    @SuppressLint("NewApi")
    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();

        if (M_Zizhuan_chongzhi.userChongzhiJustNow && moneyIsEnough(context) && showChongzhiModule) {
            showChongzhiModule = false;
            if (viewPagerPosition == 0)
                move2partx(1, false);
        }

        if (webView != null) {
            webView.onResume();
        }
        if (yulanWebView != null) {
            yulanWebView.onResume();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void spotliveOnPause() {
        super.spotliveOnPause();

        if (webView != null) {
            webView.onPause();
        }
        if (yulanWebView != null) {
            yulanWebView.onPause();
        }
    }

    @Override
    public void ayRecycle() {
        super.ayRecycle();
        if (webView != null) {
            MousekeTools.clearWebView(webView, layout);
        }
        if (yulanWebView != null) {
            MousekeTools.clearWebView(yulanWebView, part4Layout);
        }
        ZZT.clearSids();
    }


    /**
     * The module itself is the sheet's listener. onOtherButtonClick treats index 0 as the camera
     * and 1 as the gallery, so AppConfig.photoSourceTitles must list them in that order.
     */
    private void showActionSheet() {
        ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
                .setCancelButtonTitle("Cancel").setOtherButtonTitles(AppConfig.photoSourceTitles)
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    /**
     * The activities are started for results with DazibaoModule's request codes.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        Intent intent;
        switch (index) {
            case 0: // take photo
                intent = new Intent();
                intent.setClass(context, DalratorCamera.class);
                ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
                break;
            case 1: // local picture
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_LOAD_IMAGE);
                break;
        }
    }

    @Override
    public void sendInitImageMessage(String path) {
        super.sendInitImageMessage(path);
        if (!TextUtils.isEmpty(path)) {
            editImage(path);
        }
    }

    @Override
    public void sendCropImageMessage(String path) {
        super.sendCropImageMessage(path);
        shareBody.refreshUploadImg(path);
        part2EditImgUrl = path;
        Bitmap bitmap = WebImageCache.readBitMap(path);
        part2_img.setImageBitmap(bitmap);
    }

    private void editImage(String path) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("before_crop_image", path);
        ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
    }

    // 预览分享模块
    private void showYulanModule() {
        move2partx(3, true);
        yulanWebView.loadUrl(shareBody.shareUrl);
    }

    /**
     * Makes sure the share image is cached first, because DalratorShare.getShareImgPath derives
     * the first path from shareBody. The uploaded ad images are appended only when hasImg is true.
     */
    private List<String> getImageUrls(ShareBody shareBody, boolean hasImg) {
        List<String> paths = new ArrayList<String>();

        initImageUrlByImgInWebView();

        String shareImgPath = DalratorShare.getShareImgPath(shareBody, context);
        paths.add(shareImgPath);
        if (hasImg && shareBody.uploadImgUrlList != null) {
            for (String imgUrl : shareBody.uploadImgUrlList) {
                paths.add(imgUrl);
            }
        }
        return paths;
    }

    /**
     * Runs the step chosen by tag once a link exists. Sharing first fills an empty badge title and
     * copies the page description. Promotion hands the sid, with operation 2, to the promotion UI.
     */
    private void showNextModule(ShareBody shareBody, int tag) {
        switch (tag) {
            case tag_yulan:
                showYulanModule();
                break;
            case tag_share:
                setWebViewTitleByBadge();
                shareBody.badgeDescription = webViewDesc;
                SpotLiveEngine.startShareActivity(context, shareBody);
                break;
            case tag_tuiguang:
                Mission mission = new Mission();
                mission.sid = shareBody.sid;
                mission.operation = 2;
                JSONObject jsonObject = mission.toJsonObject();
                MousekeTools.displayNextUi(10169, context, jsonObject);
                break;
        }
    }

    /**
     * Only an empty-string badge title is replaced by the page title; a null title stays null.
     */
    private void setWebViewTitleByBadge() {
        if (shareBody != null && shareBody.badgeTitle != null) {
            if (shareBody.badgeTitle.equals(""))
                shareBody.badgeTitle = webViewTitle;
        }
    }

    /**
     * Turns the downloaded copies into upload files, in folder order, skipping hashes with no
     * local copy. The field name depends on the folder length: 3 entries with 2 copies give 2
     * files named "images[]", and a single entry gives "images".
     */
    private List<UploadFile> getFiles() {
        List<UploadFile> files = new ArrayList<UploadFile>();
        if (checkoutResult_weixin != null) {
            int fileLength = checkoutResult_weixin.folder.length();
            String fileName = fileLength > 1 ? "images[]" : "images";
            for (int k = 0; k < fileLength; k++) {
                try {
                    String tempHashName = checkoutResult_weixin.folderHash.getString(k);
                    if (weixinImgPath.containsKey(tempHashName)) {
                        UploadFile uploadFile = new UploadFile();
                        uploadFile.fileName = fileName;
                        uploadFile.filePath = weixinImgPath.get(tempHashName);
                        files.add(uploadFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return files;
    }

    /**
     * Reuses a link already made for the same kind (ad or original) instead of uploading again.
     * Otherwise it uploads the images and parameters to the booth endpoint. On success the
     * returned path, with a fixed host prefix, becomes shareUrl, the sid is saved, and
     * showNextModule runs; failures are ignored.
     */
    private void getShareUrlFromService(final ShareBody shareBody, final int tag, final boolean shareOldLink) {
        // 已生成过广告链接时直接使用
        if (shareBody.hasUserAd && !shareOldLink) {
            shareBody.shareUrl = shareBody.editShareUrl;
            showNextModule(shareBody, tag);
            return;
        }
        // 原始链接已生成过时直接使用
        if (shareOldLink && shareBody.oldShareUrl_edit != null && !shareBody.oldShareUrl_edit.equals("")) {
            shareBody.shareUrl = shareBody.oldShareUrl_edit;
            showNextModule(shareBody, tag);
            return;
        }

        // Ad images are uploaded only for ad links, never for the original-page link.
        boolean needAdImgs = false;
        if (shareOldLink)
            needAdImgs = false;
        else
            needAdImgs = true;
        List<String> imageUrls = getImageUrls(shareBody, needAdImgs);
        List<UploadFile> files = UploadFile.getUploadFiles(imageUrls);
        List<UploadFile> files2 = getFiles();

        // When downloaded page images exist, the paths from getImageUrls are dropped. Only the ad
        // image, as "zz_xuanchuan" and only for ad links, is kept before the downloaded copies are
        // appended; without downloads the getImageUrls list is used as is.
        if (files2.size() > 0) {
            files.clear();
            if (part2EditImgUrl != null && !TextUtils.isEmpty(part2EditImgUrl)) {
                if (needAdImgs) {
                    UploadFile uploadFile = new UploadFile();
                    uploadFile.filePath = part2EditImgUrl;
                    uploadFile.fileName = "zz_xuanchuan";
                    files.add(uploadFile);
                }
            }
        }

        for (UploadFile f : files2) {
            files.add(f);
        }

        final UploadRunnable uploadImgRun = new UploadRunnable(this.context, AppConfig.boothUrl, files,
                getBoothPostMap(shareBody, needAdImgs));
        // The request shows its progress dialog, unlike the background check-in and check-out
        // requests.
        uploadImgRun.hideDialog(false);
        uploadImgRun.setResponseListener(new ResponseListener() {
            @Override
            public void onSuccess(String message) {
                boolean hasError = AyResponseTool.hasError(message);
                try {
                    if (!hasError) {
                        JSONObject object;
                        object = new JSONObject(message);
                        if (object.has("data")) {
                            JSONObject data = object.getJSONObject("data");
                            if (data.has("sid")) {
                                String tempSid = data.getString("sid");
                                if (data.has("url")) {
                                    String tempUrl = data.getString("url");
                                    // The two links are cached apart: editShareUrl with hasUserAd
                                    // for ad links, and oldShareUrl_edit for the original page.
                                    // The early returns above use them.
                                    if (!shareOldLink) {
                                        shareBody.hasUserAd = true;
                                        shareBody.editShareUrl = "http://my.share.example" + tempUrl;
                                        shareBody.shareUrl = shareBody.editShareUrl;
                                    } else {
                                        shareBody.oldShareUrl_edit = "http://my.share.example" + tempUrl;
                                        shareBody.shareUrl = shareBody.oldShareUrl_edit;
                                    }
                                }
                                // The sid is stored even when "url" is missing; shareUrl then
                                // keeps its previous value.
                                shareBody.sid = tempSid;
                                ZZT.saveSid(tempSid);
                                // Operation 2 checks the balance again after the link is made. A
                                // short balance opens the recharge UI instead of the share step.
                                switch (shareBody.operation) {
                                    case 2: // 准点分享
                                        // 判断钱够不够 不够就显示充值界面
                                        if (!moneyIsEnough(context)) {
                                            showChongzhiModule();
                                            return;
                                        }
                                        break;
                                }

                                showNextModule(shareBody, tag);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String message) {
            }
        });
        ThreadEngine.getTe().postRunnable(uploadImgRun);
    }

    /**
     * Starts from the small image name and replaces it with the local copy whose cached bitmap has
     * the largest area; a strict comparison keeps the first of equal areas, in HashMap order. Only
     * the file name of the winner is returned, so a path ending in h1 gives "h1".
     */
    private String getWeixinIconName() {
        String weixinIconName = "";
        if (checkoutResult_weixin != null) {
            if (checkoutResult_weixin.img != null) {
                int bitmapS = 0;

                Iterator<String> keySet = weixinImgPath.keySet().iterator();
                // 默认使用小图，再选缓存中面积最大的图片
                weixinIconName = checkoutResult_weixin.img.small;
                while (keySet.hasNext()) {
                    String tempHashKey = keySet.next();
                    String path = weixinImgPath.get(tempHashKey);

                    int resultLength = checkoutResult_weixin.folderHash.length();
                    for (int k = 0; k < resultLength; k++) {
                        try {
                            if (tempHashKey.equals(checkoutResult_weixin.folderHash.getString(k))) {
                                String imgUrl = checkoutResult_weixin.folder.getString(k);
                                Bitmap bitmap = LoadImage.getImageFromCache(imgUrl);
                                if (bitmap != null) {
                                    int bitW = bitmap.getWidth();
                                    int bitH = bitmap.getHeight();
                                    int thisS = bitW * bitH;
                                    if (thisS > bitmapS) {
                                        weixinIconName = path;
                                        bitmapS = thisS;
                                    }
                                }

                                break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
                if (TextUtils.isEmpty(weixinIconName)) {
                    weixinIconName = "";
                } else {
                    File file = new File(weixinIconName);
                    weixinIconName = file.getName();
                }

            }
        }
        return weixinIconName;
    }

    /**
     * Builds the booth request. Ad texts are sent only with hasAd and only when non-empty.
     * iconName comes from the image list, from shareBody, or from a saved logo. Empty badge texts
     * become a single space, and htmlContent carries the analysis result that was obtained.
     */
    private Map<String, String> getBoothPostMap(ShareBody shareBody, boolean hasAd) {
        Map<String, String> postPapram = new HashMap<String, String>();

        JSONObject params = new JSONObject();
        try {
            if (hasAd) {
                String adT = shareBody.title;
                if (adT != null && !"".equals(adT))
                    params.put("title", shareBody.title);
                String adD = shareBody.message;
                if (adD != null && !"".equals(adD))
                    params.put("message", adD);
                String adL = shareBody.readMoreUrl;
                if (adL != null && !adL.equals(""))
                    params.put("readMoreUrl", adL);
            }

            // The icon name must match an uploaded file. For the image-list case it is the chosen
            // copy; when that result has no img, the saved logo's file name is sent instead.
            if (checkoutResult_weixin != null) { // 微信链接
                if (checkoutResult_weixin.img != null) {
                    String weixinIconName = getWeixinIconName();
                    params.put("iconName", weixinIconName);
                } else {
                    String saveLogo2Local = DalratorShare.saveLogo2Local(context);
                    File file = new File(saveLogo2Local);
                    saveLogo2Local = file.getName();
                    params.put("iconName", saveLogo2Local);
                }
            } else {
                String iconName = shareBody.getIconName();
                if (iconName != null)
                    params.put("iconName", iconName);
                else {
                    String saveLogo2Local = DalratorShare.saveLogo2Local(context);
                    File file = new File(saveLogo2Local);
                    saveLogo2Local = file.getName();
                    params.put("iconName", saveLogo2Local);
                }
            }
            String badgeTitle = shareBody.badgeTitle;
            if (TextUtils.isEmpty(badgeTitle)) {
                badgeTitle = " ";
            }
            String badgeDescription = shareBody.badgeDescription;
            if (TextUtils.isEmpty(badgeDescription)) {
                badgeDescription = " ";
            }

            params.put("badgeTitle", badgeTitle);
            params.put("badgeDescription", badgeDescription);
            params.put("newsUrl", shareBody.oldShareUrl);
            params.put("newsType", "news");
            // The image-list result wins over the check-in result. Otherwise htmlContent is sent
            // only when a check-in result exists, with the check-out info attached when present.
            if (checkoutResult_weixin != null && checkoutResult_weixin.infoStr != null) {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("kind", checkoutResult_weixin.kind);
                String gotoUrl = shareBody.oldShareUrl;
                jsonObject.put("gotoUrl", gotoUrl);
                jsonObject.put("info", checkoutResult_weixin.infoStr);
                params.put("htmlContent", jsonObject);
            } else {
                params.put("myHtml", "");
                JSONObject jsonObject = null;
                if (checkInResult != null) {
                    jsonObject = new JSONObject();
                    jsonObject.put("kind", checkInResult.kind);
                    jsonObject.put("gotoUrl", checkInResult.gotoUrl);
                    jsonObject.put("videoUrl", checkInResult.videoUrl);
                }
                if (jsonObject != null && checkoutResult != null && checkoutResult.info != null)
                    jsonObject.put("info", checkoutResult.info);
                if (jsonObject != null)
                    params.put("htmlContent", jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String string = params.toString();
        AyLog.d("requestData", string);
        postPapram.put("requestData", string);

        return postPapram;
    }

    /**
     * Reads weixinShareCodeTag from JSON broadcasts. The switch has only a default branch, so no
     * value triggers any action, and a non-integer value is logged.
     */
    @Override
    public void getBroadCastMessage(Object msgO) {
        super.getBroadCastMessage(msgO);
        if (msgO instanceof JSONObject) {
            JSONObject object = (JSONObject) msgO;
            if (object.has("weixinShareCodeTag")) {
                try {
                    switch (object.getInt("weixinShareCodeTag")) {
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * After login, the plan and balance are fetched and stored through
     * ZZT.getMyTaocanAndSaveLocal; moneyIsEnough reads them back through ZZT.getTaocanFromLocal.
     */
    @Override
    public void loginSuccess() {
        super.loginSuccess();
        ZZT.getMyTaocanAndSaveLocal(context, false);
    }

    /**
     * Keys of the boolean flags that initMyTag reads from a started JSONObject.
     */
    public static final String tag_Video = "tag_Video";
    public static final String tag_WebViewVc = "tag_webview_vc";
}
