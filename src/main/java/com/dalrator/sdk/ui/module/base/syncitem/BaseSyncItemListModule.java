/*
 * Shows locally stored items in a pull-to-refresh list with a slide view as its header row. Items
 * may be narrowed to the IDs a subclass puts in selectItemIDs. A pull-to-refresh calls syncData. A
 * load-more runs a LoadMoreDataTask that starts from the last shown item. This class is that
 * task's callback, and updateList and afterLoadMoreData reload or re-filter showItems, refresh the
 * adapter and stop the pull indicator. The layout from the latest gesture is kept in a field so
 * those later callbacks can finish it.
 */
package com.dalrator.sdk.ui.module.base.syncitem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.LoadMoreDataTask;
import com.dalrator.sdk.ui.stage.protocole.UpdateAndLoadMoreInterface;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSyncItemListModule extends SpotliveModule implements UpdateAndLoadMoreInterface {
	private BaseSyncItemAdapter listViewAdapter;
	protected PullableListView pullableListView;
	
	public static final int REFRESH = 1;
	public static final int LoadMore = 2;
	public int currentState = REFRESH;
	
	private LoadMoreDataTask moreDataTask;
	/**
	 * When null, no filtering is done; when empty, every item is filtered out.
	 */
	protected List<Long> selectItemIDs;
	
	private List<Item> showItems = new ArrayList<Item>();
	
	/**
	 * Holds the layout from the most recent gesture; it stays null until the first pull, so
	 * updates before then only refresh the no-data view.
	 */
	private PullToRefreshLayout pullToRefreshLayout;
	
	public BaseSyncItemListModule(Context context) {
		super(context);
	}
	
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		initLoginUserInfo();
		initSelectItems();
		// The list view is created here, so setListAdapter can only be called after setAndStart.
		initRefreshListView();
	}
	
	protected abstract void initSelectItems();
	
	public void setListViewDividerHeight(int height) {
		pullableListView.setDividerHeight(height);
	}
	
	private void initRefreshListView() {
		slideViewModule = new SlideViewModule(context);
		slideViewModule.hideBottomLine();
		showSlide();
		// The slide view is shown as a list header instead of in its own layout.
		hasSlideLayout.setVisibility(View.GONE);
		PullToRefreshLayout refreshLayout = (PullToRefreshLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.personal_space"), null);
		currentLayout.addView(refreshLayout, params);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			public void onRefresh(PullToRefreshLayout p) {
				pullToRefreshLayout = p;
				currentState = REFRESH;
				hideDialog(true);
				syncData();
			}
			
			public void onLoadMore(PullToRefreshLayout p) {
				pullToRefreshLayout = p;
				currentState = LoadMore;
				// With no items there is no last item to page from, so the indicator is finished
				// straight away.
				if (showItems == null)
					afterOperationList();
				else {
					int listSize = showItems.size();
					if (listSize == 0)
						afterOperationList();
					else {
						Item lastItem = showItems.get(listSize - 1);
						if (lastItem != null && transaction != null) {
							// Paging starts from the last shown item. The task also receives that
							// item's parent ID, the transaction's parent ID and the child-change
							// date of that parent item.
							moreDataTask = new LoadMoreDataTask("", lastItem.getItemId(), BaseSyncItemListModule.this, context, lastItem.getParentId(),
									transaction.getParentId(), MousekeTools.getItemFromItemId(lastItem.getParentId(), transaction.getParentId()).getChildChangedDate());
							moreDataTask.execute();
						} else
							afterOperationList();
					}
				}
			}
		});
		pullableListView = (PullableListView) findViewById(refreshLayout, ResourceIndexer.getResourceId("R.id.personal_space_listview"));
		Drawable drawable = new ColorDrawable(Color.GRAY);
		drawable.setAlpha(50);
		pullableListView.setDivider(drawable);
		pullableListView.setDividerHeight(1);
		pullableListView.addHeaderView(slideViewModule);
		pullableListView.canPullLeft(false);
		pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (AvoidDoubleClick.clickAble()) {
					// The header occupies position 0, so with one header a tap at position 3 opens
					// showItems index 2. A tap on the header gives -1, the lookup throws, and the
					// exception is caught, so nothing happens.
					position = position - pullableListView.getHeaderViewsCount();
					try {
						Item item = showItems.get(position);
						item.displayNextModule(context);
					} catch (Exception e) {
					}
				}
			}
		});
	}
	
	public void setListAdapter(BaseSyncItemAdapter listViewAdapter) {
		this.listViewAdapter = listViewAdapter;
		// The adapter is given the current showItems list. initItems later replaces that list,
		// which is why updateList passes it again.
		this.listViewAdapter.setItems(showItems);
		pullableListView.setAdapter(this.listViewAdapter);
	}
	
	private void initItems() {
		showItems = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);
	}
	
	public void updateList() {
		initItems();
		// The selection filter is applied to the freshly loaded list before the adapter sees it.
		selectFromShowItems();
		listViewAdapter.setItems(showItems);
		listViewAdapter.notifyDataSetChanged();
		afterOperationList();
		super.updateList();
	}
	
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Data is only synced on resume once a user is logged in and data has not been mounted
		// yet.
		if (DalratorLoginAdapter.hasLogin() && !hasMountData) {
			initLoginUserInfo();
			initSelectItems();
			syncData();
		}
	}
	
	public void afterUpdateData() {
	}
	
	public void afterLoadMoreData() {
		selectFromShowItems();
		listViewAdapter.setItems(showItems);
		listViewAdapter.notifyDataSetChanged();
		afterOperationList();
	}
	
	private void selectFromShowItems() {
		if (selectItemIDs != null) {
			List<Item> items = new ArrayList<Item>();
			for (Item item : showItems) {
				if (selectItemIDs.contains(item.getItemId()))
					items.add(item);
			}
			// The list is cleared and refilled rather than replaced, so the adapter keeps holding
			// the same list object. The items that stay keep their order.
			showItems.clear();
			for (Item i : items) {
				showItems.add(i);
			}
		}
	}
	
	private void afterOperationList() {
		checkForums();
		if (pullToRefreshLayout != null) {
			switch (currentState) {
				case BaseSyncItemListModule.REFRESH:
					pullToRefreshLayout.refreshFinish(0);
					break;
				case BaseSyncItemListModule.LoadMore:
					pullToRefreshLayout.loadmoreFinish(0);
					break;
				
			}
		}
	}
	
	private void checkForums() {
		if (showItems != null && showItems.size() > 0)
			hideNodataLayout();
		else {
			showNodataLayout();
			setNodataDesc(MousekeTools.getTextFromResId(context, "_ui_no_data_"));
		}
	}
	
	public void loginSuccess() {
		super.loginSuccess();
		// Rebuilds the selection after login, because the selected IDs may depend on the user.
		initSelectItems();
	}
}
