/*
 * Shows the signed-in user's own forum posts in a pull-to-refresh list. setAndStart builds the
 * adapter and the list view and attaches them. On resume, once logged in, nextOperation loads the
 * local user profile (fetching it first if it is absent) and requests page 1, only once per module
 * instance. Pull-down reloads page 1 and replaces the lists, while pull-up requests nextPage and
 * appends. showMessages is the list the adapter displays, allMessages gathers every loaded
 * message, and currentState tells the shared response handler which mode a reply belongs to.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.view.View;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class PersonalForumModule extends SpotliveModule implements GetUserInfoInterface {

	private ForumMessageBaseAdapter forumAdapter;
	/**
	 * Set by the pull listener just before each request and read when the reply arrives, so it
	 * must match the request in flight.
	 */
	private int currentState = REFRESH;
	private static final int REFRESH = 1;
	private static final int LoadMore = 2;
	/**
	 * Pages are 1-based. After a refresh nextPage becomes 2, and each load-more that returns
	 * messages adds one.
	 */
	private int firstPage = 1;
	private int nextPage = firstPage;
	private PullableListView pullableListView;
	private PullToRefreshLayout refreshLayout;
	private long forumId = 0;

	public PersonalForumModule(Context context) {
		super(context);
	}

	/**
	 * onDeleteLast swaps in the empty-list placeholder when the last shown post is deleted.
	 */
	private void initCurrentAdapterKind() {
		forumAdapter = new ForumMessageXingNormalAdapter(context);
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
	 * Both pull callbacks pass the layout to getMessages, so the matching spinner can be stopped
	 * when the reply arrives.
	 */
	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;
				// 下拉刷新操作
				getMessages(true, pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = LoadMore;
				boolean hideDialog = true;
				getMessages(hideDialog, pullToRefreshLayout);
			}
		});
		// 获取listView
		pullableListView = (PullableListView) findViewById(refreshLayout,
				ResourceIndexer.getResourceId("R.id.personal_space_listview"));
		pullableListView.setDividerHeight(0);
	}

	/**
	 * Guards nextOperation so the first load runs once; it is never reset here, so later resumes
	 * do not reload.
	 */
	boolean hasGetMsg = false;

	private UserInfo currentInfoTemp;

	@Override
	public void setAndStart(AyTransaction transaction) {
		DalratorLoginAdapter.tagEditUserInfo();
		this.transaction = transaction;
		mustLogin = true;
		if (DalratorLoginAdapter.needLogin(transaction, null, mustLogin)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		}
		item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
		if (item != null)
			setTitle(item.getTitle());

		try {
			forumId = Long.parseLong(item.getOption2());
		} catch (Exception e) {

		}
		forumId = ForumTools.appForumId;
		initCurrentAdapterKind();
		initRefreshListView();
		currentLayout.addView(refreshLayout, params);
		// The adapter gets the same showMessages instance that notifySuccessResult later clears
		// and refills.
		forumAdapter.setMessages(showMessages);
		forumAdapter.setForumId(forumId);
		pullableListView.setAdapter(forumAdapter);
	}

	private List<ForumMessage> showMessages = new ArrayList<ForumMessage>();
	private List<ForumMessage> allMessages = new ArrayList<ForumMessage>();

	@Override
	public void updateList() {
		super.updateList();

		hideNodataLayout();

	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (!DalratorLoginAdapter.hasLogin())
			showLoginUi();
		else {
			hideLoginUi();
			nextOperation();
		}
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		DalratorLoginAdapter.tagEditUserInfo();
		DalratorLoginAdapter.saveUserInfo(context, this);
	}

	@Override
	public void afterGetUserInfo(String returnStr) {
		nextOperation();
	}

	/**
	 * If no profile is stored locally, it fetches one and loads messages in that callback.
	 * hasGetMsg is set before the async fetch returns, so a second call in between starts nothing
	 * new.
	 */
	private void nextOperation() {
		if (!hasGetMsg) {
			currentInfoTemp = DalratorLoginAdapter.getUserInfoFromLocal();
			if (currentInfoTemp != null) {
				getMessages(false, null);
			} else {

				DalratorLoginAdapter.tagEditUserInfo();
				DalratorLoginAdapter.saveUserInfo(context, new GetUserInfoInterface() {
					@Override
					public void afterGetUserInfo(String returnStr) {
						currentInfoTemp = DalratorLoginAdapter.getUserInfoFromLocal();
						getMessages(false, null);
					}
				});
			}
			hasGetMsg = true;
		}
	}


	/**
	 * REFRESH replaces both lists with the reply. LoadMore appends to allMessages and rebuilds
	 * showMessages only for a non-empty page, so an empty page keeps nextPage and the next pull-up
	 * asks for the same page again. Example: after a refresh nextPage is 2, and a load-more
	 * returning 10 messages moves it to 3.
	 */
	private void notifySuccessResult(String returnStr) {
		List<ForumMessage> forumMessages = ForumMessage.getForumMessages(returnStr);
		switch (currentState) {
			case REFRESH:
				allMessages.clear();
				showMessages.clear();
				for (ForumMessage message : forumMessages) {
					showMessages.add(message);
					allMessages.add(message);
				}
				nextPage = firstPage + 1;
				break;
			case LoadMore:
				for (ForumMessage message : forumMessages) {
					allMessages.add(message);
				}
				if (forumMessages.size() > 0) {
					nextPage = nextPage + 1;
					showMessages.clear();
					for (ForumMessage message : allMessages) {
						showMessages.add(message);
					}
				}
				break;
			default:
				break;
		}
		forumAdapter.setMessages(showMessages);
		forumAdapter.notifyDatas();
		// Passing null only toggles the empty placeholder; the caller stops the spinner
		// afterwards.
		afterOperationList(null);
	}


	private void notifyFailedResult() {
		forumAdapter.setMessages(showMessages);
		forumAdapter.notifyDatas();
		afterOperationList(null);
	}

	/**
	 * Maps the mode to a page: REFRESH gives 1, LoadMore gives nextPage, and any other state gives
	 * 0.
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
			default:
				break;
		}
		return page;

	}

	/**
	 * refreshFinish and loadmoreFinish end the matching gesture; the initial load passes null and
	 * skips this.
	 */
	private void afterOperationList(PullToRefreshLayout refreshLayout) {
		checkForums();
		if (refreshLayout != null) {
			switch (currentState) {
				case REFRESH:
					refreshLayout.refreshFinish(0);
					break;
				case LoadMore:
					refreshLayout.loadmoreFinish(0);
					break;
				default:
					break;
			}
		}
	}

	private void checkForums() {
		if (showMessages == null || showMessages.size() <= 0) {
			showNoForumLayout();
		} else {
			hideNodataLayout();
		}
	}

	private void showNoForumLayout() {
		showNodataLayout();
		setNodataDesc("暂无帖子");
	}


	/**
	 * Picks the user id from id, then followerUserId, then userId, treating null, "" and the
	 * literal "null" as missing. currentInfoTemp must be non-null. Each callback calls
	 * afterOperationList twice, first with null inside notify and then with the layout.
	 */
	private void getMessages(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
		String userId = currentInfoTemp.getId();
		if (userId == null || userId.equals("") || userId.equals("null")) {
			userId = currentInfoTemp.followerUserId;
		}
		if (userId == null || userId.equals("null") || userId.equals("")) {
			userId = currentInfoTemp.userId;
		}
		ForumTools.getPersonalMessages(context, forumId, getCurrentPage(), hideDialog, userId, new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String returnStr) {
				notifySuccessResult(returnStr);
				afterOperationList(pullToRefreshLayout);
			}

			@Override
			public void onFailed(String errorMsg) {
				notifyFailedResult();
				afterOperationList(pullToRefreshLayout);
			}

		});
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		forumAdapter.clear();
	}

}
