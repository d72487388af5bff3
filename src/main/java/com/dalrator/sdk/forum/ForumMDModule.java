/*
 * Shows a paged list of forum posts in a pull-to-refresh list, with a floating button that opens
 * the posting screen. setAndStart takes the forum id from the item's option2 and builds the
 * adapter named in the module's JSON object. The first fetch waits until spotliveOnResume or
 * afterGetUserInfo finds the user logged in and not held back by the audit check. Pull gestures
 * set currentState and call getMessages, whose callback merges the page into showMessages and
 * allMessages. The adapter holds the same showMessages instance, so its deletions change the
 * module's list directly.
 */
package com.dalrator.sdk.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.system.ToastHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.dazibao.PostingActivity;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumMDModule extends SpotliveModule implements GetUserInfoInterface {

    /**
     * These are the two values of currentState. They decide which page getCurrentPage requests and
     * how notifySuccessResult merges the result.
     */
    private static final int REFRESH = 1;
    private static final int LoadMore = 2;
    private PullToRefreshLayout refreshLayout;
    private PullableListView pullableListView;
    private ForumMessageBaseAdapter forumAdapter;
    /**
     * Stays at adapter_MD when the JSON object has no key_whichAdapter entry.
     */
    private int currentAdapter = 1;
    private int currentState = 1;
    /**
     * firstPage is requested on every refresh. nextPage is requested by load-more and advances
     * only when a load-more returns posts.
     */
    private int firstPage = 1;
    private int nextPage = firstPage;

    /**
     * Values accepted under key_whichAdapter. initCurrentAdapterKind maps each one to its own
     * ForumMessageBaseAdapter subclass.
     */
    public static final int adapter_MD = 1;
    public static final int adapter_Sape = 2;
    public static final int adapter_Xing = 3;
    public static final int adapter_Xing_normal = 4;

    public static final int adapter_LoveCity_normal = 5;

    public static final String key_whichAdapter = "forum_adapter_kind";
    public static final String key_manager = "key_manager";

    /**
     * Read from key_manager and passed on only to the Xing normal and LoveCity adapters.
     */
    private boolean managerForum;
    /**
     * Created in the constructor so the login callbacks can toggle it before setAndStart adds it
     * to the layout.
     */
    private ImageView postTiezi;
    private final int initImage = 0;

    public ForumMDModule(Context context) {
        super(context);
        postTiezi = new ImageView(context);
        showMessages = new ArrayList<ForumMessage>();
        allMessages = new ArrayList<ForumMessage>();
    }

    /**
     * The stored value must be one of the five adapter constants, because forumAdapter is used
     * right after the switch. If getInt throws, the JSONException is printed and currentAdapter
     * keeps its default.
     */
    private void initCurrentAdapterKind() {
        JSONObject temp = (JSONObject) getObject();

        if (temp != null && temp.has(key_whichAdapter)) {
            try {
                currentAdapter = temp.getInt(key_whichAdapter);

                if (temp.has(key_manager))
                    managerForum = temp.getBoolean(key_manager);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        switch (currentAdapter) {
            case adapter_MD:
                forumAdapter = new ForumMessageMDAdapter(context);
                break;
            case adapter_Sape:
                forumAdapter = new ForumMessageSapeAdapter(context);
                break;
            case adapter_Xing:
                forumAdapter = new ForumMessageXingAdapter(context);
                break;
            case adapter_Xing_normal:
                forumAdapter = new ForumMessageXingNormalAdapter(context);
                forumAdapter.setManagerForum(managerForum);

                if (CurrentApp.cAisZizhuan())
                    forumAdapter.setUserIconCanClick(false);
                break;
            case adapter_LoveCity_normal:
                forumAdapter = new ForumMessageLoveCityAdapter(context);
                forumAdapter.setManagerForum(managerForum);
                break;
        }

        // Only onDeleteLast acts: when the adapter removes the final post, the empty-forum hint
        // appears.
        forumAdapter.setDeleteForumListener(new ForumMessageBaseAdapter.DeleteForumListener() {
            @Override
            public void onDeleteSuccess() {

            }

            @Override
            public void onDeleteLast() {
                showNoForumLayout();
            }
        });
    }

    /**
     * The posting button is visible only while the login UI is hidden.
     */
    @Override
    public void afterHideLoginUi() {
        super.afterHideLoginUi();
        if (postTiezi != null)
            postTiezi.setVisibility(View.VISIBLE);
    }

    @Override
    public void afterShowLoginUi() {
        super.afterShowLoginUi();
        if (postTiezi != null)
            postTiezi.setVisibility(View.GONE);
    }

    /**
     * Left empty, so a title passed here is ignored; setAndStart sets the title from the item
     * through setTitle instead.
     */
    @Override
    public void setAyTitle(String title) {

    }

    /**
     * Passes the string to the handler, so the "post_ok" check and the refresh it triggers run on
     * the handler's thread. The string must not be null, because the handler calls equals on it.
     */
    @Override
    public void sendInitImageMessage(String msg) {
        super.sendInitImageMessage(msg);
        Message message = new Message();
        message.what = initImage;
        message.obj = msg;
        handler.sendMessage(message);
    }
    /**
     * Set in setAndStart, then handed to the posting screen, the adapter and every fetch.
     */
    private long forumId = 0;
    /**
     * The inflated personal_space root is the PullToRefreshLayout, and the list view is looked up
     * inside it.
     */
    private void initRefreshListView() {
        refreshLayout = (PullToRefreshLayout) View.inflate(context,
                ResourceIndexer.getResourceId("R.layout.personal_space"), null);
        refreshLayout
                .setOnRefreshListener(new MyOnRefreshListener());
        pullableListView = (PullableListView) findViewById(refreshLayout,
                ResourceIndexer.getResourceId("R.id.personal_space_listview"));
        pullableListView.setDividerHeight(0);
    }
    /**
     * The order matters. forumId must be resolved before the adapter and the click handler use it,
     * and the adapter must exist before setMessages. No posts are fetched here; nextOperation does
     * that later.
     */
    @Override
    public void setAndStart(AyTransaction transaction) {
        // 编辑当前登录账号UserInfo的标志位
        DalratorLoginAdapter.tagEditUserInfo();

        this.transaction = transaction;
        mustLogin = true;
        if (DalratorLoginAdapter.needLogin(transaction, null, mustLogin)) {
            showLoginUi();

            UserInfoModule.isLogining = true;
        }

        item = MousekeTools.getItemFromItemId(
                transaction.getTransactionId(), transaction.getParentId());
        if (item != null) {
            setTitle(item.getTitle());
        }

        // If item is null or option2 does not parse as a long, the catch falls back to
        // ForumTools.appForumId.
        try {
            forumId = Long.parseLong(item.getOption2());
        } catch (Exception e) {
            forumId = ForumTools.appForumId;
        }

		initCurrentAdapterKind();
        initRefreshListView();
        currentLayout.addView(refreshLayout,
                params);

		addView(postTiezi);

        // The button is a square one sixth of the screen width. For example, on a 1080 px screen
        // it is 180 px, with 45 px right and bottom margins.
        int dazibaoHC = SpotliveTabBarRootActivity.getScreenWidth() / 6;

        if(CurrentApp.currentAppIsLvchenghui()||CurrentApp.cAisZizhuan()||CurrentApp.cAisKayidai()){
            postTiezi.setImageResource(ResourceIndexer.getResourceId("R.drawable.forum_add_blue"));
        }else{
            postTiezi.setImageResource(ResourceIndexer.getResourceId("R.drawable.add_dazibao"));
        }
        FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(dazibaoHC, dazibaoHC);
        newParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        newParams.bottomMargin = newParams.rightMargin = dazibaoHC / 4;

        postTiezi.setLayoutParams(newParams);

        // Opens PostingActivity for a result, using DazibaoModule.RESULT_posting_success as the
        // request code.
        postTiezi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, PostingActivity.class);
                intent.putExtra("currentPostForumId", forumId);
                intent.putExtra("currentPostWay", true);

                intent.putExtra("currentPostTopic", ForumTools.getFormTopic(item));
                ((Activity) context).startActivityForResult(intent, DazibaoModule.RESULT_posting_success);
            }
        });
        // The adapter gets the same list instance the module fills, so later merges appear after
        // notifyDatas.
        forumAdapter.setMessages(showMessages);
        forumAdapter.setForumId(forumId);
        pullableListView.setAdapter(forumAdapter);
	}

    @Override
    public void updateList() {
        super.updateList();
        hideNodataLayout();
    }

    /**
     * A static slot another screen can fill. On the next resume the post is deleted without a
     * confirmation dialog, and the slot is cleared so this happens once.
     */
    public static ForumMessage deleteFromDetails;
    @Override
    public void spotliveOnResume() {
		super.spotliveOnResume();

		// Login is checked again on every resume. hasGetMsg inside nextOperation ensures only the
		// first successful pass fetches posts.
		if (!DalratorLoginAdapter.hasLogin()) {
            showLoginUi();
		} else {
            hideLoginUi();
            nextOperation();
		}
        if (deleteFromDetails != null) {
            forumAdapter.deleteMsgWithOutDialog(deleteFromDetails);
            deleteFromDetails = null;
        }
	}

    @Override
    public void loginSuccess() {
        super.loginSuccess();
        // 编辑当前登录账号UserInfo的标志位
        DalratorLoginAdapter.tagEditUserInfo();
        // Passing this as the callback means afterGetUserInfo, and through it the first fetch,
        // runs once the user info is saved.
        DalratorLoginAdapter.saveUserInfo(context,this);
    }

    @Override
    public void afterGetUserInfo(String result) {
        nextOperation();
    }

    /**
     * When the audit check blocks the user, the button is hidden and nothing is loaded. Otherwise
     * the first page is fetched once, with no progress dialog and no layout, so there is no pull
     * animation to stop. currentState is still REFRESH at this point, so page 1 is requested.
     */
    private void nextOperation() {
        boolean jump2audit = jump2XingAudit();

        if (!jump2audit) {
            postTiezi.setVisibility(View.VISIBLE);
            if (!hasGetMsg) {
                getMessages(false, null);
                hasGetMsg = true;
            }
        } else {
            postTiezi.setVisibility(View.GONE);
        }
    }

    boolean hasGetMsg;
    private List<ForumMessage> showMessages, allMessages;

    /**
     * Handles only initImage. A successful post switches to REFRESH and reloads page 1 with a
     * progress dialog.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case initImage:
                    String result = (String) msg.obj;
                    if (result.equals("post_ok")) {
                        ToastHelper.show(context, ResourceIndexer.getResourceId("R.raw.android_success"));
                        currentState = REFRESH;
                        getMessages(true, null);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Applies only when currentAppIsShigewanlixing. The listed item ids are let through; otherwise
     * a stored local user who is not isHuiyuanOfXing gets an OK-only dialog that goes home and
     * opens another screen. Returns true to block. If there is no local user, it returns false.
     */
    private boolean jump2XingAudit() {
        boolean jump = false;
        if (CurrentApp.currentAppIsShigewanlixing()) {
            if (item != null) {
                long id = item.getItemId();
                // 这些版区无需审核
                if (id == 469010 || id == 469011 || id == 469726
                        || id == 469725 || id == 469724 || id == 469868)
                    return jump;
            }

            UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
            if (userInfo != null && !userInfo.isHuiyuanOfXing()) {
                jump = true;
                AyDialog.showSimpleMsgOnlyOk(context,
                        "请先提交审核,才能进行交流",
                        new AyDialog.AyDialogListener() {

                            @Override
                            public void afterClick() {
                                AppNavigator.goHome();
                                MousekeTools.displayNextUi(null, null, 10117, "", null
                                        , SpotLiveEngine.userInfo, context);
                            }
                        });
            }
        }
        return jump;
    }

    /**
     * REFRESH replaces both lists with the page and sets nextPage to 2. For load-more: with 20
     * posts shown and nextPage 2, a 10-post page gives allMessages and showMessages 30 posts and
     * nextPage 3. An empty page leaves showMessages and nextPage unchanged.
     */
    private void notifySuccessResult(String result) {

        List<ForumMessage> list = ForumMessage.getForumMessages(result);
        switch (currentState) {
            case REFRESH:
                allMessages.clear();
                showMessages.clear();

                for (ForumMessage msg : list) {
                    showMessages.add(msg);
                    allMessages.add(msg);
                }

                nextPage = firstPage + 1;

                break;
            case LoadMore:
                // Drops entries no longer in showMessages, such as posts the adapter deleted,
                // before the new page is appended.
                allMessages.retainAll(showMessages);
                for (ForumMessage msg : list) {
                    allMessages.add(msg);
                }

                if (list.size() > 0) {
                    nextPage += 1;
                    showMessages.clear();

                    for (ForumMessage msg : allMessages) {
                        showMessages.add(msg);
                    }
                }
                break;
        }
        forumAdapter.setMessages(showMessages);
        forumAdapter.notifyDatas();


        // With a null layout this only updates the empty hint. The getMessages callback calls
        // afterOperationList again with the layout to stop the pull animation.
        afterOperationList(null);
    }

    /**
     * On failure the lists stay as they were; they are only redrawn and the empty hint is
     * rechecked.
     */
    private void notifyFailedResult() {
        forumAdapter.setMessages(showMessages);
        forumAdapter.notifyDatas();
        afterOperationList(null);
    }

    /**
     * currentState is only ever assigned REFRESH or LoadMore, so the default of 0 is not reached.
     */
    private int getCurrentPage() {
        int currentPage = 0;
        switch (currentState) {
            case REFRESH:
                currentPage = firstPage;
                break;
            case LoadMore:
                currentPage = nextPage;
                break;
        }
        return currentPage;
    }

    private void afterOperationList(PullToRefreshLayout layout) {
        //异步刷新完成后，判断是否没有找到任何信息件，若没有，则显示提示信息
        checkForums();
        //停止上下拉刷新
        if (layout != null) {
            switch (currentState) {
                case REFRESH:
                    layout.refreshFinish(0);
                    break;
                case LoadMore:
                    layout.loadmoreFinish(0);
                    break;
            }
        }
    }

    /**
     * A null or empty showMessages shows the "post from the bottom-right button" hint; otherwise
     * the no-data layout is hidden.
     */
    private void checkForums() {
        if (showMessages == null || showMessages.size() <= 0) {
            showNoForumLayout();
        } else {
            hideNodataLayout();
        }
    }

    private void showNoForumLayout() {
        showNodataLayout();
        setNodataDesc("点击右下角按钮发帖");
    }

    /**
     * The page is read from currentState at call time, so callers set currentState first. layout
     * may be null for the initial load.
     */
    private void getMessages(boolean showProgressDialog, final PullToRefreshLayout layout) {
        ForumTools.toViewForums(context, forumId, ForumTools.getFormTopic(item),
                getCurrentPage(), showProgressDialog, new BaseTask.ResponseListener() {

                    @Override
                    public void onSuccess(String result) {
                        notifySuccessResult(result);
                        afterOperationList(layout);
                    }

                    @Override
                    public void onFailed(String error) {
                        notifyFailedResult();
                        afterOperationList(layout);
                    }
                });
    }

    /**
     * Each gesture sets currentState before fetching. That state then chooses the page, the merge
     * mode and which finish call stops the animation.
     */
    private class MyOnRefreshListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            currentState = REFRESH;
            getMessages(true, pullToRefreshLayout);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            currentState = LoadMore;
            getMessages(true, pullToRefreshLayout);
        }
    }

    @Override
    public void ayRecycle() {
        super.ayRecycle();
        // Lets the adapter release its own state after the module's recycle.
        forumAdapter.clear();
    }
}
