/*
 * Wraps a pull-to-refresh list view with page tracking so that subclasses only fetch data and
 * report it back. A pull gesture sets currentState and calls getDataByFilterAndSortWith, which
 * calls the subclass's getData. The subclass then calls notifySuccessResult or notifyFailedResult.
 * Those methods merge the page into allList and showList, let filterShowList trim the result, push
 * showList to the adapter and stop the pull indicator. The subclass must call setListAdapter after
 * initMySelfView has built the list view.
 */
package com.dalrator.sdk.ui.module.base.refreshlist;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.ControlByOption7Module;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

/** 对列表的下拉刷新进行封装, 便于使用. */
public abstract class ListViewModule<T> extends ControlByOption7Module {
	
	protected PullableListView pullableListView;
	protected PullToRefreshLayout refreshLayout;
	/**
	 * Holds the rows the adapter shows; it is rebuilt from allList on each successful page and
	 * then trimmed by filterShowList.
	 */
	public List<T> showList = new ArrayList<T>();
	/**
	 * Holds every row fetched since the last refresh or filter change, page after page.
	 */
	public List<T> allList = new ArrayList<T>();
	protected ListAdapter listViewAdapter;
	
	public static final int REFRESH = 1;
	public static final int LoadMore = 2;
	
	/**
	 * Decides which page getCurrentPage asks for and whether afterOperationList ends a refresh or
	 * a load-more.
	 */
	public int currentState = REFRESH;
	public int firstPage = 1;
	/**
	 * The page the next load-more will request; a refresh resets it to firstPage + 1.
	 */
	public int nextPage = firstPage;
	
	private boolean canRefresh = true;
	private boolean canLoadMore = true;
	
	/**
	 * Read only inside setListAdapter, so it must be set before the adapter is attached.
	 */
	boolean canDeleteByPull = false;
	
	/**
	 * When true, the no-data layout stays hidden even if showList is empty.
	 */
	boolean mustHideNodataLayout = false;
	
	public ListViewModule(Context context) {
		super(context);
	}
	
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
	}
	
	public View initMySelfView() {
		initRefreshListView();
		return refreshLayout;
	}
	
	public void toTop() {
		addMove2TopBtn(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Jumps to the first row of the list.
				pullableListView.setSelection(0);
			}
		});
	}
	
	protected void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}
	
	protected void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
	}
	
	protected void setListViewDividerHeight(int height) {
		// Needs pullableListView, so it only works after initMySelfView has run.
		pullableListView.setDivider(new ColorDrawable(ThemeColors.dividerColor));
		pullableListView.setDividerHeight(height);
	}
	
	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// When refresh is turned off, the indicator is finished at once so the gesture
				// does not hang.
				if (canRefresh) {
					currentState = REFRESH;
					// Passes forceRequest as false, so every gesture fetches data whether or not
					// the filter changed.
					getDataByFilterAndSortWith(true, false, pullToRefreshLayout);
				} else {
					pullToRefreshLayout.refreshFinish(0);
				}
			}
			
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				if (canLoadMore) {
					currentState = LoadMore;
					getDataByFilterAndSortWith(true, false, pullToRefreshLayout);
				} else {
					pullToRefreshLayout.loadmoreFinish(0);
				}
			}
		});
		final PullableListView pullableListView = (PullableListView) findViewById(refreshLayout,
				ResourceIndexer.getResourceId("R.id.personal_space_listview"));
		this.pullableListView = pullableListView;
	}
	
	protected void setCanDeleteByPull(boolean can) {
		this.canDeleteByPull = can;
	}
	
	/**
	 * 若 forceRequest 为 true, 先与上次的筛选、排序和距离对比, 有变化时才调用 getData() 方法; 否则直接调用 getData() 方法.
	 */
	public void getDataByFilterAndSortWith(boolean showDialog, boolean forceRequest, PullToRefreshLayout pullToRefreshLayout) {
		hasSyncSearchData = true;
		if (forceRequest) {
			String keywords = getFilter(needAddCityKeyword);
			String sortWith = getSortWith();
			// When the filter, sort and distance are all unchanged, nothing is requested and the
			// pull indicator is not finished here.
			if (keywords.equals(lastKeywords) && sortWith.equals(lastSortWith)
					&& distance.equals(lastDistance)) {
				move2topWithChangeKeyword = false;
			} else {
				// Restart paging and drop old rows so results for the new filter are not appended
				// to the old ones; the new filter loads as a refresh.
				currentState = REFRESH;
				nextPage = firstPage;
				refreshLayout.isTheEnd = false;
				allList.clear();
				showList.clear();
				move2topWithChangeKeyword = true;
				getData(showDialog, pullToRefreshLayout);
				// The new values are stored only after getData starts, so the next forced call
				// compares against this request.
				lastKeywords = keywords;
				lastSortWith = sortWith;
				lastDistance = distance;
			}
		} else {
			move2topWithChangeKeyword = false;
			getData(showDialog, pullToRefreshLayout);
		}
	}
	
	/** 因为是多泛型, 所以要你自己去获取数据, 然后调用 notifySuccessResult 或者 notifyFailedResult 来改变 ui. */
	public abstract void getData(boolean showDialog, PullToRefreshLayout pullToRefreshLayout);
	
	/** 子类必须重写, 对获取结果的二次加工. */
	protected abstract void filterShowList();
	
	protected void notifyAdapter() {
		if (listViewAdapter != null) {
			listViewAdapter.setProducts(showList);
			listViewAdapter.notifyDataSetChanged();
			// Scrolls to the top only after a filter change, and only if there are rows to scroll
			// to.
			if (move2topWithChangeKeyword && listViewAdapter.getCount() > 0)
				pullableListView.setSelection(0);
			checkForums();
		}
	}
	
	protected void setListAdapter(ListAdapter adapter) {
		this.listViewAdapter = adapter;
		// The canDeleteByPull flag is read at this point; changing it later has no effect on this
		// list.
		pullableListView.setAdapter(listViewAdapter);
		pullableListView.canPullLeft(canDeleteByPull);
	}
	
	protected void notifySuccessResult(List<T> showData, PullToRefreshLayout pullToRefreshLayout) {
		// An empty page marks the end of the data for the layout, whatever currentState is.
		refreshLayout.isTheEnd = showData.size() == 0;
		switch (currentState) {
			case REFRESH:
				allList.clear();
				showList.clear();
				for (T object : showData) {
					showList.add(object);
					allList.add(object);
				}
				// For example, with firstPage 1 the first load-more after a refresh asks for page
				// 2.
				nextPage = firstPage + 1;
				
				break;
			case LoadMore:
				// When nextPage still equals firstPage, no refresh has succeeded since paging was
				// reset, so a load-more result is ignored.
				if (nextPage != firstPage) {
					for (T object : showData) {
						allList.add(object);
					}
					// An empty page leaves nextPage where it is. After pages 1 and 2, nextPage is
					// 3, and it stays 3 until a non-empty page arrives.
					if (showData.size() > 0) {
						nextPage++;
						showList.clear();
						for (T object : allList) {
							showList.add(object);
						}
					}
				}
				break;
		}
		// filterShowList runs before notifyAdapter, so the adapter only ever receives the trimmed
		// list.
		filterShowList();
		notifyAdapter();
		afterOperationList(pullToRefreshLayout);
	}
	
	protected void notifyFailedResult(PullToRefreshLayout pullToRefreshLayout) {
		notifyAdapter();
		afterOperationList(pullToRefreshLayout);
	}
	
	/**
	 * Returns 0 if currentState holds any value other than REFRESH or LoadMore.
	 */
	protected int getCurrentPage() {
		int currentPage = 0;
		switch (currentState) {
			case ListViewModule.REFRESH:
				currentPage = firstPage;
				break;
			case ListViewModule.LoadMore:
				currentPage = nextPage;
				break;
		
		}
		return currentPage;
	}
	
	protected void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		checkForums();
		// A null layout means the load was not started by a gesture, such as a first load, so only
		// the no-data view is updated.
		if (pullToRefreshLayout != null) {
			switch (currentState) {
				case ListViewModule.REFRESH:
					pullToRefreshLayout.refreshFinish(0);
					break;
				case ListViewModule.LoadMore:
					pullToRefreshLayout.loadmoreFinish(0);
					break;
				default:
					break;
			}
		}
	}
	
	protected void checkForums() {
		if (mustHideNodataLayout) {
			hideNodataLayout();
		} else if (showList != null && showList.size() > 0) {
			hideNodataLayout();
		} else {
			showNodataLayout();
			setNodataDesc(MousekeTools.getTextFromResId(context, "_ui_no_data_"));
		}
	}
	
	protected void setMustHideNodataLayout(boolean mustHideNodataLayout) {
		this.mustHideNodataLayout = mustHideNodataLayout;
	}
}
