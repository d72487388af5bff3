/*
 * Provides the shared base for these list fragments: a layout with a no-data label and a
 * pull-to-refresh list, plus the paging state that subclasses read and advance. Pull gestures set
 * currentState and then call the abstract sendRefreshRequest or sendLoadMoreRequest.
 * setUserVisibleHint starts a refresh on the first visible hint or whenever AppConfig.needRefresh
 * is set. The view is inflated once in onCreate, and onCreateView returns that same view.
 */
package com.dalrator.sdk.ui.module.sanjinxing.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

public abstract class SanjinxingBaseFragment extends Fragment {

	protected RelativeLayout mainLayout;

	protected PullToRefreshLayout refreshLayout;
	protected PullableListView pullableListView;

	/**
	 * Subclasses read currentState when a response arrives to decide whether to replace the list
	 * or append to it.
	 */
	public static final int REFRESH = 1;
	public static final int LoadMore = 2;
	public int currentState = REFRESH;

	public int firstPage = 1;
	/**
	 * nextPage starts equal to firstPage; subclasses move it forward as pages load.
	 */
	public int nextPage = firstPage;

	protected int currentTxtSize = AppConfig.baseTextSize - 3;

	private TextView noData;

	private int currentTag;

	public void setFragmentTag(int currentTag) {
		this.currentTag = currentTag;
	}

	/**
	 * Once set, a later visible hint alone no longer starts a refresh.
	 */
	protected boolean hasSync = false;

	public void syncOver() {
		hasSync = true;
	}

	public void updateUiView() {
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Returns the layout built in onCreate instead of inflating a new one.
		return mainLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMainLayout();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Parsed as (visible && not yet synced) || needRefresh, so a pending sync triggers a
		// refresh even when the fragment is not visible.
		if (getUserVisibleHint() && !hasSync || AppConfig.needRefresh) {

			// The state is set before the request so the subclass asks for the first page; the
			// null layout means there is no pull animation to end.
			currentState = REFRESH;
			sendRefreshRequest(false, null);

			syncOver();
			// The global flag is cleared so the next hint change does not refresh again unless
			// something sets it.
			AppConfig.needRefresh = false;
		}
	}

	private void initMainLayout() {
		mainLayout = (RelativeLayout) View.inflate(getActivity(),
				ResourceIndexer.getResourceId("R.layout.sanjinxing_base_fragment"),
				null);

		// refreshLayout must exist before it is added to the body below.
		initRefreshListView();

		noData = (TextView) mainLayout.findViewById(ResourceIndexer
				.getResourceId("R.id.sjx_base_fragment_nodata"));
		LinearLayout body = (LinearLayout) mainLayout.findViewById(ResourceIndexer
				.getResourceId("R.id.sjx_base_fragment_main"));
		body.addView(refreshLayout);

		// The label starts hidden until a subclass reports its first result.
		hideNodataLayout();

		noData.setTextSize(currentTxtSize);
		noData.setTextColor(ThemeColors.textColor);
	}

	protected void showNodataLayout(String value) {
		noData.setVisibility(View.VISIBLE);
		// A null or empty value falls back to the default no-data text.
		if (value == null || value.equals("")) {
			noData.setText(MousekeTools.getTextFromResId(getActivity(), "_ui_no_data_"));
		} else {
			noData.setText(value);
		}
	}

	protected void hideNodataLayout() {
		noData.setVisibility(View.GONE);
	}

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(getActivity(),
				ResourceIndexer.getResourceId("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;
				sendRefreshRequest(true, pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				currentState = LoadMore;
				sendLoadMoreRequest(true, pullToRefreshLayout);
			}
		});

		pullableListView = (PullableListView) refreshLayout.findViewById(ResourceIndexer
				.getResourceId("R.id.personal_space_listview"));

		ColorDrawable colorDrawable = new ColorDrawable(ThemeColors.dividerColor);
		pullableListView.setDivider(colorDrawable);
		int dividerHeight;
		// That app gets a divider one thirtieth of the screen width (720 / 30 = 24 px); every
		// other app gets 1 px.
		if (CurrentApp.currentAppIsWuliushijie()) {
			dividerHeight = SpotliveTabBarRootActivity.getScreenWidth() / 30;
		} else {
			dividerHeight = 1;
		}
		pullableListView.setDividerHeight(dividerHeight);
	}

	public abstract void sendRefreshRequest(Boolean hideDialog,
			PullToRefreshLayout pullToRefreshLayout);

	public abstract void sendLoadMoreRequest(Boolean hideDialog,
			PullToRefreshLayout pullToRefreshLayout);

}
