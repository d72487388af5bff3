/*
 * Sends a text share to the Weibo client, either for an Item looked up by id (showSendUi) or for a
 * prepared ShareBody (shareTo). Both paths build the same request: a message holding a text object
 * from one of the two getTextObject overloads, and a transaction stamped with the current time.
 * The request is sent with the context cast to Activity. When mWeiboShareAPI.a() returns false, a
 * toast is shown instead and nothing is sent.
 */
package com.dalrator.sdk.tools.ayshare.Items;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.ayshare.interfaces.AyShareItemFunctionInterface;
import com.dalrator.sdk.tools.ayshare.sina.AccessTokenKeeper;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.share.c;
import com.sina.weibo.sdk.api.share.e;
import com.sina.weibo.sdk.api.share.f;
import com.sina.weibo.sdk.api.share.h;
import com.sina.weibo.sdk.api.share.l;
import com.sina.weibo.sdk.auth.b;

public class AySina extends DalratorShare implements AyShareItemFunctionInterface, e.a_2 {

    private Context context;
    /**
     * Label and icon are set once in the constructor and returned unchanged by getAyTitle and
     * getBitmap.
     */
    private String name;
    private Bitmap bm;

    public AySina(Context context) {
        this.context = context;
        name = "新浪微博";
        // The drawable is found by its resource name through ResourceIndexer and decoded by
        // AppConfig.loadBitmap, using the constructor's context argument.
        bm = AppConfig.loadBitmap(context, ResourceIndexer.getResourceId("R.drawable.logo_sina"));
    }

    /**
     * Follows the same steps as shareTo apart from the text source and the logged result, so a
     * change to the request building in one should be mirrored in the other.
     */
    @Override
    public void showSendUi(Context context, Long uniId, Long appId) {

        // 1. 创建微博 API 接口类对象
        f mWeiboShareAPI = l.a(context, "");

        mWeiboShareAPI.b();

        // 2. 判断是否安装了微博客户端
        boolean isInstalledWeibo = mWeiboShareAPI.a();
        // A request is built and the context cast only when this boolean is true; otherwise the
        // user just sees the toast.
        if (isInstalledWeibo) {

            // 3. 创建 Weibo.Message 对象，分享文本
            com.sina.weibo.sdk.api.a_2 message = new com.sina.weibo.sdk.api.a_2();
            // Text comes from the id-based overload, which falls back to generic app text when no
            // Item is found.
            message.a = getTextObject(context, uniId, appId);

            // 4. 初始化从第三方到微博的消息请求
            h request = new h();
            // 用 transaction 唯一标识一个请求
            request.a = String.valueOf(System.currentTimeMillis());
            request.b = message;

            // 5. 创建授权信息并读取已保存的 token
            new com.sina.weibo.sdk.auth.a_2(context, "", "https://api.weibo.com/oauth2/default.html",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            // The saved token is read again on every share; a null result only skips the c() call,
            // and the share still goes ahead.
            b mAccessToken = AccessTokenKeeper.readAccessToken(context);
            if (null != mAccessToken) {
                mAccessToken.c();
            }
            // The cast requires callers to pass an Activity context; any other Context throws
            // ClassCastException here.
            boolean shareResult = mWeiboShareAPI.a((Activity) context, request);
            AyLog.d("微博分享", "shareResult = " + String.valueOf(shareResult));
        } else {
            MousekeTools.showToast("没有安装新浪微博客户端", context);
        }
    }

    /**
     * Unlike showSendUi, the text comes from the ShareBody overload, which also stores the body in
     * the inherited shareBody field.
     */
    @Override
    public void shareTo(Context context, ShareBody shareBody) {

        // 1. 创建微博 API 接口类对象
        f mWeiboShareAPI = l.a(context, "");

        mWeiboShareAPI.b();

        // 2. 判断是否安装了微博客户端
        boolean isInstalledWeibo = mWeiboShareAPI.a();
        if (isInstalledWeibo) {

            // 3. 创建 Weibo.Message 对象，分享文本
            com.sina.weibo.sdk.api.a_2 message = new com.sina.weibo.sdk.api.a_2();
            message.a = getTextObject(context, shareBody);

            // 4. 初始化从第三方到微博的消息请求
            h request = new h();
            // 用 transaction 唯一标识一个请求
            request.a = String.valueOf(System.currentTimeMillis());
            request.b = message;

            // 5. 创建授权信息并读取已保存的 token
            new com.sina.weibo.sdk.auth.a_2(context, "", "https://api.weibo.com/oauth2/default.html",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            b mAccessToken = AccessTokenKeeper.readAccessToken(context);
            if (null != mAccessToken) {
                mAccessToken.c();
            }
            boolean shareResult = mWeiboShareAPI.a((Activity) context, request);
        } else {
            MousekeTools.showToast("没有安装新浪微博客户端", context);
        }
    }

    /**
     * A null or empty shareUrl falls back to the fixed app page, and a null or empty badgeTitle
     * falls back to the app-name string resource.
     */
    private TextObject getTextObject(Context context, ShareBody shareBody) {
        this.shareBody = shareBody;
        String url = null;
        String title = null;
        String desc = null;
        if (shareBody.shareUrl == null || shareBody.shareUrl.equals("")) {
            url = "http://my.sharehub.example/zapp/app";
        } else {
            url = shareBody.shareUrl;
        }

        if (shareBody.badgeTitle == null || shareBody.badgeTitle.equals("")) {
            title = MousekeTools.getTextFromResId(context, ResourceIndexer.getResourceId("R.string.sanjinxing_app_name"));
        } else {
            title = shareBody.badgeTitle;
        }
        if (shareBody.badgeDescription == null) {
            desc = "";
        } else {
            desc = shareBody.badgeDescription;
        }
        getShareImgPath(shareBody, context);
        TextObject textObject = new TextObject();
        textObject.d = title;
        // The text is the title, two tab characters and the URL; title Foo with page U gives Foo,
        // two tabs, U.
        textObject.g = title + "\t\t" + url;
        return textObject;
    }

    /**
     * A missing Item and an Item with an empty desc_url both lead to the fixed app page as the
     * URL.
     */
    private TextObject getTextObject(Context context, Long uniId, Long appId) {
        Item item = MousekeTools.getItemFromItemId(uniId, appId);
        String url = null;
        String title = null;
        if (item != null) {
            url = item.getDesc_url();
            if (url == null || "".equals(url)) {
                url = "http://my.sharehub.example/zapp/app";
            } else {
                // desc_url is treated as a path appended to AppConfig.host, after the https scheme
                // with the mob prefix is rewritten to http with the my prefix; a host without that
                // prefix is used unchanged.
                url = AppConfig.host.replace("https://mob", "http://my") + url;
            }
        } else {
            url = "http://my.sharehub.example/zapp/app";
        }

        TextObject textObject = new TextObject();
        if (item != null) {
            title = item.getTitle();
            if (title == null || title.equals("")) {
                title = MousekeTools.getTextFromResId(context, ResourceIndexer.getResourceId("R.string.sanjinxing_app_name"));
            }
            textObject.d = title;
            textObject.g = title + "\t\t" + url;
        } else {
            // With no Item, the text depends on the app: when CurrentApp.currentAppIsWuliushijie()
            // is true, a fixed Chinese name and slogan are used; otherwise the app-name resource
            // serves as both the title and the start of the text.
            if (CurrentApp.currentAppIsWuliushijie()) {
                textObject.d = "运达通";
                textObject.g = "运达通，车主，货主，物流公司信息共享并支付平台! 体验好，定位准，有保障。" + "\t\t" + url;
            } else {
                textObject.d = MousekeTools.getTextFromResId(context, ResourceIndexer.getResourceId("R.string.sanjinxing_app_name"));
                textObject.g = MousekeTools.getTextFromResId(context, ResourceIndexer.getResourceId("R.string.sanjinxing_app_name")) + "\t\t"
                        + url;
            }
        }

        return textObject;
    }

    @Override
    public Bitmap getBitmap() {
        return bm;
    }

    @Override
    public String getAyTitle() {
        return name;
    }

    @Override
    public String getPlatform() {
        return "weibotm";
    }

    /**
     * 分享完成后的回调
     */
    @Override
    public void onResponse(c baseResponse) {
        if (baseResponse != null) {
            switch (baseResponse.b) {
            default:
                break;
            }
        }
    }
}
