/*
 * Shows paged items of type T in a pull-to-refresh grid that has one header view, and leaves the
 * actual request to a subclass's getData. A pull-down or pull-up sets currentState to REFRESH or
 * LoadMore and calls getDataByFilterAndSortWith, which calls getData. The subclass reads
 * getCurrentPage to pick the page, then reports back through notifySuccessResult or
 * notifyFailedResult. Those methods merge the page into allList and showList, advance nextPage,
 * push showList to the adapter and toggle the no-data layout. setListAdapter dereferences
 * gridView, so it must run after initMySelfView has built the views.
 */
package com.dalrator.sdk.ui.module.base.refreshgrid;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.ControlByOption7Module;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableHeaderGridView;

import java.util.ArrayList;
import java.util.List;

public abstract class GridViewModule<T> extends ControlByOption7Module {
	public static final int REFRESH = 1;
	public static final int LoadMore = 2;
	/**
	 * Set by the pull callbacks before each load; it decides both the page getCurrentPage returns
	 * and how notifySuccessResult merges the result.
	 */
	public int currentState = REFRESH;
	public int firstPage = 1;
	/**
	 * Page requested by the next load-more: a refresh result sets it to firstPage + 1, and each
	 * non-empty load-more result adds one.
	 */
	public int nextPage = firstPage;
	private boolean canShowNodataLayout = true;

	public void setCanShowNodataLayout(boolean canShowNodataLayout) {
		this.canShowNodataLayout = canShowNodataLayout;
	}

	@Override
	public void setAndStart(AyTransaction higherLevelTransaction) {
		super.setAndStart(higherLevelTransaction);
	}

	public GridViewModule(Context context) {
		super(context);
		// Example on a 1080px-wide screen: spacing is 1080 / 60 = 18, and item width is (1080 - 18
		// * 3) / 2 = 513, which splits the width left after three gaps between two items.
		verticalSpacing = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		orizontalSpacing = verticalSpacing;
		gridview_item_img_w = (SpotliveTabBarRootActivity.getScreenWidth() - orizontalSpacing * (2 + 1)) / 2;
		slideViewModule = new SlideViewModule(context);
	}

	@Override
	public View initMySelfView() {
		initRefreshListView();
		return refreshLayout;
	}

	protected View initGridHeadView() {
		return null;
	}

	@Override
	public void toTop() {
		// Registers a click handler on the move-to-top button that scrolls the grid back to its
		// first position.
		addMove2TopBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gridView.setSelection(0);
			}
		});
	}

	private PullToRefreshLayout refreshLayout;
	private PullableHeaderGridView gridView;

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.bluetwins_pull_module"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Both gestures pass moveToTop = false, so getDataByFilterAndSortWith always takes
				// its plain getData branch, and only currentState tells the two apart.
				currentState = REFRESH;
				getDataByFilterAndSortWith(true, false, pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = LoadMore;
				getDataByFilterAndSortWith(true, false, pullToRefreshLayout);
			}
		});
		gridView = (PullableHeaderGridView) findViewById(refreshLayout, ResourceIndexer.getResourceId("R.id.content_view"));
		// The header is added at most once, with slideViewModule as the fallback when the subclass
		// hook initGridHeadView returns null; the flag stops a second header if this method runs
		// again.
		if (!hasAddHeadView) {
			View getView = initGridHeadView();
			if (getView != null) {
				gridView.addHeaderView(getView, null, false);
				hasAddHeadView = true;
			} else {
				gridView.addHeaderView(slideViewModule, null, false);
				hasAddHeadView = true;
			}
		}
		initGridView();
	}

	private int verticalSpacing = 0;
	protected int orizontalSpacing = 0;
	private boolean hasAddHeadView = false;

	private void initGridView() {
		// A fully transparent selector removes the pressed highlight on grid items.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setVerticalSpacing(verticalSpacing);
		gridView.setHorizontalSpacing(orizontalSpacing);
	}

	@Override
	public void getDataByFilterAndSortWith(boolean showDialog, boolean moveToTop, PullToRefreshLayout pullToRefreshLayout) {
		hasSyncSearchData = true;
		// A move-to-top load only happens when keywords, sort or distance differ from the last
		// load. In that case it loads as a refresh, and paging, the end flag and both lists are
		// reset before the request. The new criteria are stored only after getData has been called.
		if (moveToTop) {
			String crtKeywords = getFilter(needAddCityKeyword);
			String crtSortWith = getSortWith();
			if (!crtKeywords.equals(lastKeywords) || !crtSortWith.equals(lastSortWith) || !distance.equals(lastDistance)) {
				currentState = REFRESH;
				nextPage = firstPage;
				refreshLayout.isTheEnd = false;
				allList.clear();
				showList.clear();
				move2topWithChangeKeyword = true;
				getData(showDialog, pullToRefreshLayout);
				lastKeywords = crtKeywords;
				lastSortWith = crtSortWith;
				lastDistance = distance;
			} else {
				move2topWithChangeKeyword = false;
			}
		} else {
			// A plain load keeps the current criteria and paging, and clearing the flag stops
			// notifyAdapter from jumping to the top.
			move2topWithChangeKeyword = false;
			getData(showDialog, pullToRefreshLayout);
		}
	}

	public List<T> showList = new ArrayList<T>();
	public List<T> allList = new ArrayList<T>();
	private int gridview_item_img_w;
	public abstract void getData(boolean showDialog, PullToRefreshLayout pullToRefreshLayout);

	protected ListAdapter listViewAdapter;
	/**
	 * Does nothing until setListAdapter has run. After a load that changed the criteria, it
	 * scrolls to the first item, but only if the adapter is not empty.
	 */
	protected void notifyAdapter() {
		if (null != listViewAdapter) {
			listViewAdapter.setProducts(showList);
			listViewAdapter.setShow();
			listViewAdapter.notifyDataSetChanged();
			if (move2topWithChangeKeyword) {
				if (0 < listViewAdapter.getCount()) {
					gridView.setSelection(0);
				}
			}
		}
	}

	/**
	 * adapter must not be null, because it is dereferenced before being attached; it also receives
	 * the item width computed in the constructor.
	 */
	protected void setListAdapter(ListAdapter adapter) {
		this.listViewAdapter = adapter;
		listViewAdapter.setImgWidth(gridview_item_img_w);
		listViewAdapter.setShow();
		gridView.setAdapter(adapter);
	}

	protected void notifySuccessResult(List<T> getList) {
		// The end flag is set from this page alone, so an empty refresh marks the end as well.
		refreshLayout.isTheEnd = (getList.size() == 0) ? true : false;
		switch (currentState) {
		// A refresh replaces both lists with the page. With firstPage = 1, the next load-more then
		// asks for page 2.
		case REFRESH:
			allList.clear();
			showList.clear();
			for (T t : getList) {
				showList.add(t);
				allList.add(t);
			}
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			// A load-more result is dropped while nextPage still equals firstPage, for example
			// after a move-to-top reset. An empty page leaves nextPage and showList unchanged; a
			// non-empty one advances the page and rebuilds showList as a copy of allList.
			if (nextPage != firstPage) {
				for (T t : getList) {
					allList.add(t);
				}
				if (getList.size() > 0) {
					nextPage++;
					showList.clear();
					for (T t : allList) {
						showList.add(t);
					}
				}
			}
			break;
		}
		notifyAdapter();
		// Passing null means only the no-data check runs here; no pull indicator is finished from
		// this call.
		afterOperationList(null);
	}

	protected void notifyFailedResult() {
		notifyAdapter();
		afterOperationList(null);
	}

	/**
	 * Example: after one refresh and then a load-more, this returns 2. Any other state value gives
	 * 0.
	 */
	protected int getCurrentPage() {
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

	/**
	 * Finishes the pull-down or pull-up indicator with code 0, chosen by currentState; a null
	 * layout skips this and only runs the no-data check.
	 */
	protected void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		checkForums();
		if (pullToRefreshLayout != null) {
			switch (currentState) {
			case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case LoadMore:
				pullToRefreshLayout.loadmoreFinish(0);
				break;
			}
		}
	}

	/**
	 * When canShowNodataLayout is false the layout is always hidden; otherwise it appears, with
	 * the resource text, whenever showList is null or empty.
	 */
	protected void checkForums() {
		if (!canShowNodataLayout) {
			hideNodataLayout();
		} else if (showList == null || showList.size() <= 0) {
			showNodataLayout();
			setNodataDesc(MousekeTools.getTextFromResId(context, "_ui_no_data_"));
		} else {
			hideNodataLayout();
		}
	}
}
