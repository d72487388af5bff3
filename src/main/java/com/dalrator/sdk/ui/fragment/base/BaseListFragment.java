/*
 * Base for pull-to-refresh list fragments that page through results. Subclasses implement the
 * fetch methods, read getCurrentPage for the page to request, and report back through
 * notifySuccessResult or notifyFailedResult. Those methods update allList and showList, let
 * filterShowList adjust showList, push it to the adapter, toggle the empty-data text and end the
 * pull gesture. currentState, set to REFRESH or LoadMore before each fetch, selects both the page
 * requested and how results are merged, and the first fetch is started from setUserVisibleHint.
 */
package com.dalrator.sdk.ui.fragment.base;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment<T> extends BaseFragment {

	public static final int LoadMore = 2;
	public static final int REFRESH = 1;
	RelativeLayout mainLayout;//整个fragment的根布局
	private TextView noDate;//没有数据的时候显示
	private PullToRefreshLayout refreshLayout;//上扩下拉的布局
	protected PullableListView pullableListView;//listview控件
	protected ListAdapter listViewAdapter;//listview的适配器
	public List<T> showList;//listview显示的列表，会添加到listviewAdapter上
	public List<T> allList;//所有列表的总和
	/**
	 * Read when a fetch reports back, so it must still hold the state of the request whose results
	 * are being reported.
	 */
	public int currentState = REFRESH;
	public int firstPage = 1;
	/**
	 * The page the next load-more requests; a refresh result resets it to firstPage + 1.
	 */
	public int nextPage = firstPage;
	private boolean canRefresh = true;// 可不可以刷新
	private boolean canLoadMore = true;// 可不可以加载
	protected boolean hasSync = false;
	private boolean contralVisibleHint = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showList = new ArrayList<T>();
		allList = new ArrayList<T>();
	}

	protected void setContralVisibleHint(boolean visibleHint) {
		contralVisibleHint = visibleHint;
	}

	public void syncOver() {
		hasSync = true;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loads once, the first time the fragment becomes visible. While AppConfig.needRefresh is
		// set, it loads on any hint change, even when hidden, then clears the flag. Turning
		// contralVisibleHint off disables both.
		if (contralVisibleHint
				&& ((getUserVisibleHint() && !hasSync) || AppConfig.needRefresh)) {
			currentState = REFRESH;
			firstGetData(false, null);
			syncOver();
			AppConfig.needRefresh = false;
		}
	}
	
	protected void setCanRefresh(boolean b){
		this.canRefresh = b;
	}
	
	protected void setCanLoadMore(boolean b){
		this.canLoadMore=b;
	}
	
	public void setListViewDividerHeight(int h){
		pullableListView.setDividerHeight(h);
	}

	private void initRefreshListView() {
		mainLayout = (RelativeLayout) View.inflate(getActivity(),
				ResourceIndexer.getResourceId("R.layout.pull_list_fragment"),
				null);
		noDate = (TextView) mainLayout
				.findViewById(ResourceIndexer
						.getResourceId("R.id.pull_list_fragment_nodate"));
		refreshLayout = (PullToRefreshLayout) mainLayout
				.findViewById(ResourceIndexer.getResourceId("R.id.personal_space"));
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				if (canRefresh) {
					// currentState is set before getData because getCurrentPage and the result
					// handlers read it.
					currentState = REFRESH;
					getData(true, pullToRefreshLayout);
				} else {
					// A disabled refresh still tells the pull layout at once that the refresh
					// finished; onLoadMore does the same for load-more.
					pullToRefreshLayout.refreshFinish(0);
				}
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				if (canLoadMore) {
					currentState = LoadMore;
					getData(true, pullToRefreshLayout);
				} else {
					pullToRefreshLayout.loadmoreFinish(0);
				}
			}
		});

		pullableListView = (PullableListView) refreshLayout
				.findViewById(ResourceIndexer.getResourceId("R.id.personal_space_listview"));
	}

	@Override
	public View initMySelfView() {
		initRefreshListView();
		return mainLayout;
	}

	@Override
	public View initCustomHeadView() {
		return null;
	}

	protected void notifyAdapter() {
		if (listViewAdapter != null) {
			// Passes showList to the adapter before redrawing; nothing happens until
			// setListAdapter has run.
			listViewAdapter.setProducts(showList);
			listViewAdapter.notifyDataSetChanged();
		}
	}
	
	protected void setListAdapter(ListAdapter listAdapter){
		listViewAdapter = listAdapter;
		pullableListView.setAdapter(listViewAdapter);
	}

	protected void notifySuccessResult(List<T> myList, PullToRefreshLayout pullToRefreshLayout) {
		if (myList != null) {
			// An empty page marks the end of the list on the pull layout.
			refreshLayout.isTheEnd = myList.size() == 0 ? true : false;
			switch (currentState) {
			case REFRESH:
				// A refresh replaces both lists with this page. For example, 10 items with
				// firstPage 1 leave showList at 10 and nextPage at 2.
				allList.clear();
				showList.clear();
				for (T product : myList) {
					showList.add(product);
					allList.add(product);
				}
				nextPage = firstPage + 1;
				break;

			case LoadMore:
				// While nextPage still equals firstPage, a load-more result is discarded.
				if (nextPage == firstPage) {
					// 不可加载更多时
				} else {
					for (T product : myList) {
						allList.add(product);
					}
					// Only a non-empty page advances nextPage, so after an empty page the same
					// page number is requested again. For example, nextPage 2 receiving 10 items
					// becomes 3, and showList is rebuilt to hold all 20.
					if (myList.size() > 0) {
						nextPage = nextPage + 1;
						showList.clear();
						for (T product : allList) {
							showList.add(product);
						}
					}
				}
				break;

			default:
				break;
			}
			// Subclass filtering runs on showList after the merge and before the adapter sees it.
			filterShowList();
			notifyAdapter();
		}
		// Runs even when myList is null, so the pending gesture is still ended.
		afterOperationList(pullToRefreshLayout);
	}

	protected void notifyFailedResult(PullToRefreshLayout pullToRefreshLayout) {
		// Both lists are left unchanged; the adapter is re-bound to the current showList and the
		// gesture is ended.
		notifyAdapter();
		afterOperationList(pullToRefreshLayout);
	}

	protected int getCurrentPage() {
		// Any state other than REFRESH or LoadMore yields page 0.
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

	protected void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		checkForums();
		// Null for loads not started by a pull gesture, such as the first load from
		// setUserVisibleHint, which passes null.
		if (pullToRefreshLayout != null) {
			switch (currentState) {
			case LoadMore:
				pullToRefreshLayout.loadmoreFinish(0);
				break;

			case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				break;
			}
		}
	}

	protected void checkForums() {
		if (showList != null && showList.size() > 0) {
			noDate.setVisibility(View.GONE);
		} else {
			noDate.setVisibility(View.VISIBLE);
		}
	}

	public abstract void firstGetData(boolean needLoadingDlg, PullToRefreshLayout pullToRefreshLayout);

	public abstract void getData(boolean needHasNext, PullToRefreshLayout pullToRefreshLayout);
	
	protected abstract void filterShowList();
	
}
