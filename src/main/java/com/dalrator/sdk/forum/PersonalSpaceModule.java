/*
 * Shows a user's personal page in a forum: a header with avatar, name, three counts and a
 * follow-or-edit button, above a pull-to-refresh list of that user's posts. show() stores the
 * target user, the related users and the forum id in static fields and opens the page. setAndStart
 * copies those values into instance fields, builds the layout and requests page one; when no user
 * was given, it first fetches the logged-in user's info. Each server response replaces
 * relatedUsersTemp, and every count and the follow state are read from it by matching the shown
 * user. Refresh and load-more share one request path, with currentState choosing the page and how
 * results are merged.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class PersonalSpaceModule extends SpotliveModule {
    private PullableListView pullableListView;
    /**
     * Set by show() and read once in setAndStart; null means the logged-in user's own page.
     */
    public static UserInfo currentInfo;
    /**
     * Forum id passed to follow/unfollow requests, to the post request and to each list adapter.
     */
    public static long forumId = 0L;

    private PullToRefreshLayout refreshLayout;

    private LinearLayout headView;
    private SpotliveImageView userIcon;
    private TextView userName;
    private AyButton guanzhuBtn;
    private TextView forumTitle;
    private TextView forumCount;
    private TextView guanzhuzheTitle;
    private TextView guanzhuzheCount;
    private TextView guanzhuTitle;
    private TextView guanzhuCount;
    private AyButton chooseGridBtn;
    private AyButton chooseListBtn;
    /**
     * Per-page copy of currentInfo, so a later show() that overwrites the static does not change
     * an open page.
     */
    private UserInfo currentInfoTemp;
    private List<UserInfo> relatedUsersTemp;
    /**
     * Set by show(); copied into relatedUsersTemp, which each successful response then replaces.
     */
    public static List<UserInfo> relatedUsers;

    private LinearLayout.LayoutParams iconP;
    private LinearLayout.LayoutParams infoP;
    /**
     * Layout chosen by the grid/list buttons; setForumAdapter builds the matching adapter.
     */
    private int style_current = style_Grid;
    private static final int style_Grid = 1;
    private static final int style_List = 2;

    private ForumMessageBaseAdapter forumAdapter;

    /**
     * Decides the page requested and how a response is merged; it must be set before getMessages
     * is called.
     */
    private int currentState = REFRESH;
    private static final int REFRESH = 1;
    private static final int LoadMore = 2;
    private int firstPage = 1;
    /**
     * Page for the next load-more. A refresh resets it to 2 and each non-empty load-more adds one,
     * so it lags one page ahead of what is shown.
     */
    private int nextPage = firstPage;

    /**
     * List handed to the adapter. After each successful merge it holds the same messages as
     * allMessages.
     */
    private List<ForumMessage> showMessages = new ArrayList<ForumMessage>();
    /**
     * Every message loaded since the last refresh, in arrival order.
     */
    private List<ForumMessage> allMessages = new ArrayList<ForumMessage>();

    /** This page's type code in SpotLiveEngine's registry. */
    public static final int type = 10202;

    /**
     * Opens the space of user (null: the logged-in user's); users are the forum users its counts
     * come from, forum the board its follow requests name.
     */
    public static void show(Context context, UserInfo user, List<UserInfo> users, long forum) {
	currentInfo = user;
	relatedUsers = users;
	forumId = forum;
	MousekeTools.displayNextUi(null, null, type, "", null, SpotLiveEngine.userInfo, context);
    }

    public PersonalSpaceModule(Context context) {
	super(context);
	// The header's size derives from a quarter of the screen width: a 720-pixel screen gives a
	// 180x180 icon, an info row 180 high and a 45-pixel left margin.
	int userInfoWidth = SpotliveTabBarRootActivity.getScreenWidth();
	int p = userInfoWidth / 4;
	iconP = new LinearLayout.LayoutParams(p, p);
	infoP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, p);
	infoP.leftMargin = p / 4;
    }

    @Override
    public void setAndStart(AyTransaction tran) {
	setTitle("个人主页");
	// Reads the statics once here; everything below uses only the copies.
	currentInfoTemp = currentInfo;
	relatedUsersTemp = relatedUsers;
	// The views and adapter must exist before a response arrives, because notifySuccessResult
	// writes to them.
	initMainLayout();
	if (currentInfoTemp != null)
	    getMessages(false, null);
	else {
	    // No user was given, so the logged-in user's info is fetched and saved locally, then read
	    // back as the shown user before the posts are requested.
	    DalratorLoginAdapter.tagEditUserInfo();
	    DalratorLoginAdapter.saveUserInfo(context, new GetUserInfoInterface() {

		@Override
		public void afterGetUserInfo(String result) {
		    currentInfoTemp = DalratorLoginAdapter.getUserInfoFromLocal();
		    getMessages(false, null);
		}
	    });
	}

	// Resets every count to "0". It must run before updateViewClick, which fills the counts from
	// relatedUsersTemp.
	setViewValue();
	updateViewClick();
	setViewClick();
    }

    private void setViewClick() {
	guanzhuzheTitle.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		if (currentInfoTemp != null && AvoidDoubleClick.clickAble()) {
		    // The static fields of FollowersModule are set before displayNextLevel opens page
		    // 10116; the following title below uses state 1 and page 10115.
		    FollowersModule.currentFollowState = 2;
		    FollowersModule.who = currentInfoTemp.getId();
		    displayNextLevel(null, null, "10116", "", null);
		}
	    }
	});
	guanzhuTitle.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		if (currentInfoTemp != null && AvoidDoubleClick.clickAble()) {
		    FollowersModule.currentFollowState = 1;
		    FollowersModule.who = currentInfoTemp.getId();
		    displayNextLevel(null, null, "10115", "", null);
		}

	    }
	});
    }

    private void updateViewClick() {
	UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
	// The shown user is the logged-in user, so the button opens the edit page (10029) instead of
	// toggling a follow.
	if (currentInfoTemp != null && userInfo != null
		&& userInfo.theSameUserInfo(currentInfoTemp)) {
	    guanzhuBtn.setText("编辑个人主页");
	    guanzhuBtn.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
		    if (AvoidDoubleClick.clickAble()) {
			displayNextLevel(null, null, "10029", "", null);
		    }
		}
	    });
	} else {
	    guanzhuBtn.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
		    if (currentInfoTemp == null)
			return;
		    // The button toggles: a follow is removed if present, otherwise one is added.
		    if (hasFollow()) {
			ForumTools.unFollow(context, forumId,
				currentInfoTemp.getId(),
				new ForumTools.FollowListener() {

				    @Override
				    public void onLocalModifyOk() {
					// The change was accepted, so the local follow flag and follower count are
					// updated to match.
					afterUnFollow();
				    }

				    @Override
				    public void onLocalModifyCancel() {
					// The removal was cancelled, so the follow is applied again locally to undo
					// it.
					afterFollow();
				    }
				});
		    } else {
			ForumTools.follow(context, forumId,
				currentInfoTemp.getId(),
				new ForumTools.FollowListener() {

				    @Override
				    public void onLocalModifyOk() {
					afterFollow();
				    }

				    @Override
				    public void onLocalModifyCancel() {
					// The follow was cancelled, so the local state is rolled back as an unfollow.
					afterUnFollow();
				    }
				});
		    }
		}
	    });
	}
	// Runs on both branches, so counts are refreshed whenever the listeners are rebound.
	updateCount();
    }

    private void updateCount() {
	// With no related users the header keeps the zeros set by setViewValue.
	if (relatedUsersTemp != null) {
	    updateGuanzhuCount();
	    updateGuanzhuzheCount();
	    updateForumsCount();
	}
    }

    private void updateForumsCount() {
	forumCount.setText("" + getTotalForums());
    }

    private void updateGuanzhuzheCount() {
	// guanzhuCount shows totalUserFollowed; the next method puts totalFollowers in
	// guanzhuzheCount.
	guanzhuCount.setText("" + getTotalUserFollowed());
    }

    private void updateGuanzhuCount() {
	guanzhuzheCount.setText("" + getTotalFollowers());
    }

    private int getTotalUserFollowed() {
	// The first entry matching the shown user wins; null or empty lists, a null user or no match
	// all give 0.
	if (relatedUsersTemp != null && relatedUsersTemp.size() > 0
		&& currentInfoTemp != null) {
	    for (UserInfo userInfo : relatedUsersTemp) {
		if (userInfo.theSameUserInfo(currentInfoTemp)) {
		    return userInfo.totalUserFollowed;
		}
	    }
	}
	return 0;
    }

    private void updateAfterDeleteForum() {
	if (relatedUsersTemp != null && relatedUsersTemp.size() > 0
		&& currentInfoTemp != null) {
	    for (UserInfo userInfo : relatedUsersTemp) {
		// Every matching entry is decremented, and only while above zero, so the post count never
		// goes below 0.
		if (userInfo.theSameUserInfo(currentInfoTemp)
			&& userInfo.totalPosts > 0) {
		    userInfo.totalPosts--;
		    updateForumsCount();
		}
	    }
	}
    }

    private int getTotalForums() {
	if (relatedUsersTemp != null && relatedUsersTemp.size() > 0
		&& currentInfoTemp != null) {
	    for (UserInfo userInfo : relatedUsersTemp) {
		if (userInfo.theSameUserInfo(currentInfoTemp)) {
		    return userInfo.totalPosts;
		}
	    }
	}
	return 0;
    }

    private int getTotalFollowers() {
	if (relatedUsersTemp != null && relatedUsersTemp.size() > 0
		&& currentInfoTemp != null) {
	    for (UserInfo userInfo : relatedUsersTemp) {
		if (userInfo.theSameUserInfo(currentInfoTemp)) {
		    return userInfo.totalFollowers;
		}
	    }
	}
	return 0;
    }

    /**
     * Follows the same order as afterUnFollow: change the data, then the button text, then the
     * counts.
     */
    private void afterFollow() {
	modifyFollow(true);
	updateGuanzhu();
	updateCount();
    }

    private void afterUnFollow() {
	modifyFollow(false);
	updateGuanzhu();
	updateCount();
    }

    private void updateGuanzhu() {
	if (hasFollow()) {
	    guanzhuBtn.setText("已关注");
	} else {
	    guanzhuBtn.setText("关注");
	}
    }

    private void modifyFollow(boolean iFollowHim) {
	if (relatedUsersTemp != null && relatedUsersTemp.size() > 0
		&& currentInfoTemp != null) {
	    for (UserInfo userInfo : relatedUsersTemp) {
		// Each call moves totalFollowers by exactly one; there is no break, so every matching
		// entry is changed.
		if (userInfo.theSameUserInfo(currentInfoTemp)) {
		    userInfo.iFollowHim = iFollowHim;
		    if (iFollowHim)
			userInfo.totalFollowers++;
		    else
			userInfo.totalFollowers--;
		}
	    }
	}
    }

    private boolean hasFollow() {
	if (relatedUsersTemp != null && relatedUsersTemp.size() != 0
		&& currentInfoTemp != null) {
	    for (UserInfo userInfo : relatedUsersTemp) {
		// Matches on getId() equality, unlike the other lookups, which use theSameUserInfo.
		if (userInfo.getId().equals(currentInfoTemp.getId())) {
		    return userInfo.iFollowHim;
		}
	    }
	}
	return false;

    }

    private boolean hideChoose() {
	// The chooser is hidden only for the app that CurrentApp identifies here.
	return CurrentApp.currentAppIsShigewanlixing();
    }

    private void hideChooseLayout() {
	View chooseLayout = headView
		.findViewById(ResourceIndexer
			.getResourceId("R.id.personal_space_head_choose_all"));
	chooseLayout.setVisibility(View.GONE);
    }

    private void initHeadView() {
	headView = (LinearLayout) View.inflate(
		context,
		ResourceIndexer.getResourceId("R.layout.personal_space_head"),
		null);
	headView.setBackgroundColor(ThemeColors.backgroundColor);
	headView.findViewById(
		ResourceIndexer
			.getResourceId("R.id.personal_space_head_infolayout"))
		.setLayoutParams(infoP);
	userIcon = (SpotliveImageView) findViewById(
		headView,
		ResourceIndexer.getResourceId("R.id.personal_space_head_icon"));
	userName = (TextView) findViewById(
		headView,
		ResourceIndexer.getResourceId("R.id.personal_space_head_name"));
	forumTitle = (TextView) findViewById(headView,
		ResourceIndexer
			.getResourceId("R.id.personal_space_head_forum"));
	forumCount = (TextView) findViewById(
		headView,
		ResourceIndexer
			.getResourceId("R.id.personal_space_head_forum_count"));
	guanzhuzheTitle = (TextView) findViewById(
		headView,
		ResourceIndexer
			.getResourceId("R.id.personal_space_head_guanzhuzhe"));
	guanzhuzheCount = (TextView) findViewById(
		headView,
		ResourceIndexer
			.getResourceId("R.id.personal_space_head_guanzhuzhe_count"));
	guanzhuTitle = (TextView) findViewById(headView,
		ResourceIndexer
			.getResourceId("R.id.personal_space_head_guanzhu"));
	guanzhuCount = (TextView) findViewById(
		headView,
		ResourceIndexer
			.getResourceId("R.id.personal_space_head_guanzhu_count"));
	guanzhuBtn = (AyButton) findViewById(headView, ResourceIndexer
		.getResourceId("R.id.personal_space_head_guanzhu_btn"));
	guanzhuBtn.setSpecialBtn(context, ThemeColors.themeColor, ThemeColors.buttonNormalColor,
		ThemeColors.backgroundColor);
	chooseGridBtn = (AyButton) findViewById(headView, ResourceIndexer
		.getResourceId("R.id.personal_space_head_grid"));
	chooseListBtn = (AyButton) findViewById(headView, ResourceIndexer
		.getResourceId("R.id.personal_space_head_list"));
	guanzhuBtn.setText("关注");
	chooseGridBtn.setText("宫格");
	chooseListBtn.setText("列表");
	chooseGridBtn.setTranBgBtn(context, ThemeColors.buttonNormalColor, ThemeColors.themeColor);
	chooseListBtn.setTranBgBtn(context, ThemeColors.buttonNormalColor, ThemeColors.themeColor);
	chooseGridBtn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		if (AvoidDoubleClick.clickAble()) {
		    // Switching is ignored while no posts are loaded or when that style is already active.
		    if (showMessages.size() == 0
			    || style_current == style_Grid)
			return;
		    style_current = style_Grid;
		    setForumAdapter();
		}
	    }
	});
	chooseListBtn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		if (AvoidDoubleClick.clickAble()) {
		    if (showMessages.size() == 0 || style_current == style_List)
			return;
		    style_current = style_List;
		    setForumAdapter();
		}
	    }
	});
    }

    private void setForumAdapter() {
	// A new adapter is built on each call and given the same showMessages list, replacing the one
	// on the list view.
	switch (style_current) {
	case style_Grid:
	    forumAdapter = new PersonalSpaceGridAdapter(context);
	    forumAdapter.setForumId(forumId);
	    break;
	case style_List:
	    if (CurrentApp.currentAppIsSAPE())
		forumAdapter = new ForumMessageSapeAdapter(context);
	    else
		forumAdapter = new ForumMessageXingNormalAdapter(context);
	    // Only list adapters get the delete listener; the grid adapter reports no deletions to
	    // this page.
	    forumAdapter
		    .setDeleteForumListener(new ForumMessageBaseAdapter.DeleteForumListener() {

			@Override
			public void onDeleteLast() {
			    // The last post was deleted, so the empty-state message is shown.
			    showNoForumLayout();
			}

			@Override
			public void onDeleteSuccess() {
			    // A single deletion lowers the post count in the header by one.
			    updateAfterDeleteForum();

			}

		    });
	    forumAdapter.setForumId(forumId);
	    break;
	}
	forumAdapter.setMessages(showMessages);
	forumAdapter.setUserIconCanClick(false);
	pullableListView.setAdapter(forumAdapter);
    }

    private void setViewValue() {
	// Avatar and name are set only when the user is known; after the login fetch they are filled
	// by notifySuccessResult.
	if (currentInfoTemp != null) {
	    currentInfoTemp.showPersonImg(userIcon, true, true);
	    userName.setText(currentInfoTemp.getShowName(true));
	}
	userIcon.setLayoutParams(iconP);
	userName.setTextColor(ThemeColors.textColor);
	forumCount.setTextColor(ThemeColors.highlightColor);
	forumTitle.setTextColor(ThemeColors.secondaryTextColor);
	guanzhuzheCount.setTextColor(ThemeColors.highlightColor);
	guanzhuzheTitle.setTextColor(ThemeColors.secondaryTextColor);
	guanzhuCount.setTextColor(ThemeColors.highlightColor);
	guanzhuTitle.setTextColor(ThemeColors.secondaryTextColor);
	forumTitle.setText("帖子");
	forumCount.setText("0");
	guanzhuzheTitle.setText("关注者");
	guanzhuzheCount.setText("0");
	guanzhuTitle.setText("关注");
	guanzhuCount.setText("0");
    }

    private void initMainLayout() {
	initHeadView();
	refreshLayout = (PullToRefreshLayout) View
		.inflate(context, ResourceIndexer
			.getResourceId("R.layout.personal_space"), null);
	// The refresh layout is added to the module's currentLayout, which the base class supplies.
	currentLayout.addView(refreshLayout, params);
	refreshLayout
		.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
		    @Override
		    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// A pull-down sets REFRESH, so page one is requested and the list is replaced.
			currentState = REFRESH;
			getMessages(true, pullToRefreshLayout);
		    }

		    @Override
		    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// A pull-up sets LoadMore, so nextPage is requested and the results are appended.
			currentState = LoadMore;
			getMessages(true, pullToRefreshLayout);
		    }
		});
	pullableListView = (PullableListView) findViewById(
		refreshLayout,
		ResourceIndexer
			.getResourceId("R.id.personal_space_listview"));
	pullableListView.setDividerHeight(0);
	// The header is added before setForumAdapter sets the adapter, since older ListView versions
	// accept headers only before an adapter is set.
	pullableListView.addHeaderView(headView);
	// This forces the list style before the first adapter is built, so the hidden chooser cannot
	// be bypassed.
	if (hideChoose()) {
	    style_current = style_List;
	    hideChooseLayout();
	}
	setForumAdapter();
    }

    private void notifySuccessResult(String iceData) {
	// The header is refreshed first, because the shown user may have been filled in only after the
	// login fetch.
	if (currentInfoTemp != null) {
	    currentInfoTemp.showPersonImg(userIcon, true, true);
	    userName.setText(currentInfoTemp.getShowName(true));
	}
	List<ForumMessage> temp = ForumMessage.getForumMessages(iceData);
	if (temp != null) {
	    // An empty page still carries the forum users; otherwise they are taken from the first
	    // message.
	    if (temp.size() == 0)
		relatedUsersTemp = ForumMessage.getForumUsers(iceData);
	    else
		relatedUsersTemp = temp.get(0).getUserInfos();
	    updateGuanzhu();
	    updateViewClick();
	}
	// A response that cannot be parsed is treated as a failure, leaving the current list as it
	// was.
	if (temp == null) {
	    notifyFailedResult();
	    return;
	}
	switch (currentState) {
	case REFRESH:
	    // A refresh discards everything and restarts paging: page 1 is shown and nextPage becomes
	    // 2.
	    allMessages.clear();
	    showMessages.clear();
	    for (ForumMessage message : temp) {
		showMessages.add(message);
		allMessages.add(message);
	    }
	    nextPage = firstPage + 1;
	    break;
	case LoadMore:
	    for (ForumMessage message : temp) {
		allMessages.add(message);
	    }
	    // An empty load-more leaves nextPage and showMessages unchanged. For example, after a
	    // refresh nextPage is 2; ten new messages make it 3, and a following empty reply keeps it
	    // at 3.
	    if (temp.size() > 0) {
		nextPage++;
		showMessages.clear();
		for (ForumMessage schoolForum : allMessages) {
		    showMessages.add(schoolForum);
		}
	    }
	    break;
	}
	forumAdapter.setMessages(showMessages);
	forumAdapter.notifyDatas();
	afterOperationList();
    }

    private void notifyFailedResult() {
	// The adapter is re-bound to the unchanged list, so a failed request only re-renders and
	// rechecks the empty state.
	forumAdapter.setMessages(showMessages);
	forumAdapter.notifyDatas();
	afterOperationList();
    }

    /**
     * REFRESH always asks for firstPage and LoadMore for nextPage; with any other state the page
     * is 0.
     */
    private int getCurrentPage() {
	int page = 0;
	switch (currentState) {
	case REFRESH:
	    page = firstPage;
	    break;
	case LoadMore:
	    page = nextPage;
	    break;
	}
	return page;
    }

    private void afterOperationList() {
	checkForums();
    }

    private void checkForums() {
	// An empty list shows the no-posts message; any message hides it.
	if (showMessages != null && showMessages.size() > 0)
	    hideNodataLayout();
	else
	    showNoForumLayout();
    }

    private void showNoForumLayout() {
	showNodataLayout();
	this.setNodataDesc("暂无帖子");
    }

    private void getMessages(boolean isShowProgress,
	    final PullToRefreshLayout pullToRefreshLayout) {
	// fall back to the other user id fields when the id is missing
	String forumUserId = currentInfoTemp.getId();
	// The literal string "null" is also treated as a missing id.
	if (forumUserId == null || forumUserId.equals("")
		|| forumUserId.equals("null")) {
	    forumUserId = currentInfoTemp.followerUserId;
	}
	if (forumUserId == null || forumUserId.equals("null")
		|| forumUserId.equals(""))
	    forumUserId = currentInfoTemp.userId;
	// The initial load passes false and no layout, so no progress is shown and no pull animation
	// is finished; pulls pass true with their layout.
	ForumTools.getPersonalMessages(context, forumId, getCurrentPage(),
		isShowProgress, forumUserId, new BaseTask.ResponseListener() {

		    @Override
		    public void onSuccess(String iceData) {
			notifySuccessResult(iceData);
			// currentState is read again when the reply arrives, so the animation that ends
			// matches the state at that time.
			if (pullToRefreshLayout != null)
			    switch (currentState) {
			    case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				break;
			    case LoadMore:
				pullToRefreshLayout.loadmoreFinish(0);
				break;
			    }
		    }

		    @Override
		    public void onFailed(String iceData) {
			// A failure ends the pull animation the same way a success does, so the
			// pull-to-refresh layout is left in its finished state.
			notifyFailedResult();
			if (pullToRefreshLayout != null)
			    switch (currentState) {
			    case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				break;
			    case LoadMore:
				pullToRefreshLayout.loadmoreFinish(0);
				break;
			    }
		    }
		});
    }
}
