/*
 * Builds a tabbed screen: a horizontally scrolling row of title tabs above a NoPreloadViewPager
 * that holds one NewsFragment per item. setAndStart inflates the layout and binds its views.
 * updateList reloads the items for this transaction and rebuilds the tabs. It rebuilds the
 * fragments only when isUpdate() is true or there is no network. Tab clicks and page changes keep
 * the highlighted tab, its underline, the screen title and the scroll position in step, recording
 * the selected tab in columnSelectIndex. clearChildMemery recycles every fragment and empties both
 * lists.
 */
package com.dalrator.sdk.ui.module.lable;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.net.APNType;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;
import com.dalrator.sdk.ui.view.NoPreloadViewPager;

import java.util.ArrayList;
import java.util.List;

public class LableModule extends SpotliveModule {

	/**
	 * 上次选中的tab的位置
	 */
	private int columnSelectIndex = 0;

	private LinearLayout.LayoutParams lable_rlayoutParams;
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private LinearLayout mRadioGroup_content;
	private LinearLayout ll_more_columns;
	private RelativeLayout rl_column;
	private NoPreloadViewPager mViewPager;
	private NewsFragmentPagerAdapter mAdapetr;
	/**
	 * 手机宽度
	 */
	private int mScreenWidth = 0;
	/**
	 * Each fragment sits at the same index as its tab view and its pager page.
	 */
	private List<NewsFragment> fragments = new ArrayList<NewsFragment>();
	private LinearLayout lableMainLayout;
	private LinearLayout lable_rlayout;
	public ImageView shade_left;
	public ImageView shade_right;

	public LableModule(Context context) {
		super(context);
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		// Puts the module's views into the inherited allViewsInLayout list before the fragments
		// are released.
		allViewsInLayout.add(lableMainLayout);
		allViewsInLayout.add(mColumnHorizontalScrollView);
		allViewsInLayout.add(mRadioGroup_content);
		allViewsInLayout.add(ll_more_columns);
		allViewsInLayout.add(rl_column);
		allViewsInLayout.add(shade_left);
		allViewsInLayout.add(shade_right);
		allViewsInLayout.add(lable_rlayout);
		if (fragments != null) {
			for (NewsFragment fragment : fragments) {
				// Each fragment recycles its module and unregisters its transaction; the list is
				// then cleared so the next initFragment starts empty.
				fragment.recycle();
				fragment.recycleListener();
			}
			fragments.clear();
		}
		if (lableItemList != null) {
			lableItemList.clear();
		}
	}

	private List<Item> lableItemList = new ArrayList<Item>();

	private void initShowItemList() {
		// Loads the items to show for this module's transaction. Each item becomes one tab and one
		// page.
		lableItemList = MousekeTools.getShowItems(
				transaction.getTransactionId(), 20, 1);
	}

	@Override
	public void sendInitImageMessage(String uri) {
		super.sendInitImageMessage(uri);
		// This needs initFragment to have built a fragment at columnSelectIndex, because the image
		// path goes only to the selected page.
		fragments.get(columnSelectIndex).sendImagePath(uri);
	}

	@Override
	public void updateList() {
		super.updateList();
		setChangelView();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		int sdkVerson = Build.VERSION.SDK_INT;
		if (sdkVerson >= 11) {
		} else {
		}
		super.setAndStart(transaction);
		// The screen width is used later to center the selected tab in the scroll view.
		mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		lableMainLayout = (LinearLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.lable_layout"), null);
		currentLayout.addView(lableMainLayout, params);
		initView();
	}

	private void initView() {
		// The module stays hidden until initTabColumn finds at least one item.
		currentLayout.setVisibility(View.GONE);
		mRadioGroup_content = (LinearLayout) lableMainLayout
				.findViewById(ResourceIndexer
						.getResourceId("R.id.lable_mRadioGroup_content"));
		lable_rlayout = (LinearLayout) lableMainLayout
				.findViewById(ResourceIndexer
						.getResourceId("R.id.lable_scroll_layout"));
		// The tab bar is one fourteenth of the screen height; for example, 1400 px gives 100 px.
		int titleHeight = SpotliveTabBarRootActivity.getScreenHeight() / 14;
		lable_rlayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, titleHeight);

		lable_rlayout.setLayoutParams(lable_rlayoutParams);

		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) lableMainLayout
				.findViewById(ResourceIndexer
						.getResourceId("R.id.lable_mColumnHorizontalScrollView"));
		// When CurrentApp.cAisZhainan() is true, the tab row wraps its content and is centered in
		// its frame instead of using the layout's own sizing.
		if (CurrentApp.cAisZhainan()) {
			FrameLayout.LayoutParams mRadioGroup_contentlayoutParams = (FrameLayout.LayoutParams) mRadioGroup_content
					.getLayoutParams();
			mRadioGroup_contentlayoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
			mRadioGroup_contentlayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
			mRadioGroup_contentlayoutParams.gravity = Gravity.CENTER;
			mRadioGroup_content.setLayoutParams(mRadioGroup_contentlayoutParams);
		}
		rl_column = (RelativeLayout) lableMainLayout
				.findViewById(ResourceIndexer.getResourceId("R.id.lable_rl_column"));
		mViewPager = (NoPreloadViewPager) lableMainLayout
				.findViewById(ResourceIndexer.getResourceId("R.id.lable_nopreload"));
		// The no-preload pager is used with an offscreen limit of 0, and the other pager in the
		// layout (lable_mViewPager) is hidden.
		mViewPager.setVisibility(View.VISIBLE);
		mViewPager.setOffscreenPageLimit(0);
		View oldViewPager = lableMainLayout.findViewById(ResourceIndexer
				.getResourceId("R.id.lable_mViewPager"));
		oldViewPager.setVisibility(View.GONE);
		shade_left = (ImageView) lableMainLayout.findViewById(ResourceIndexer
				.getResourceId("R.id.lable_shade_left"));
		shade_right = (ImageView) lableMainLayout.findViewById(ResourceIndexer
				.getResourceId("R.id.lable_shade_right"));
	}

	private void setChangelView() {
		initShowItemList();
		initTabColumn();
		// Tabs are always rebuilt, but the pages are replaced only on update or when offline;
		// otherwise the existing fragments and adapter stay.
		if (isUpdate() || APNType.getAPNType(context) == APNType.NoNet)
			initFragment();
	}

	/**
	 * 初始化Column栏目项
	 */
	private void initTabColumn() {
		// The tab row is rebuilt from scratch each time, and the whole module is hidden when there
		// are no items.
		mRadioGroup_content.removeAllViews();
		int count = lableItemList.size();
		if (count == 0) {
			currentLayout.setVisibility(View.GONE);
		} else {
			currentLayout.setVisibility(View.VISIBLE);
		}
		mColumnHorizontalScrollView.setParam((FragmentActivity) context,
				mScreenWidth, mRadioGroup_content, shade_left, shade_right,
				rl_column);
		// Each tab gets this margin on both sides; for example, a 1080 px wide screen gives 27 px.
		int itemmargn = SpotliveTabBarRootActivity.getScreenWidth() / 40;
		for (int i = 0; i < count; i++) {
			RelativeLayout itemLayout = (RelativeLayout) View
					.inflate(
							context,
							ResourceIndexer
									.getResourceId("R.layout.lable_item_title_layout"),
							null);
			View line = itemLayout.findViewById(ResourceIndexer
					.getResourceId("R.id.lable_line"));
			// At build time only the first tab shows its underline, whatever columnSelectIndex
			// holds.
			if (i == 0) {
				line.setVisibility(View.VISIBLE);
			}
			TextView itemTextView = (TextView) itemLayout
					.findViewById(ResourceIndexer
							.getResourceId("R.id.lable_title"));
			itemTextView
					.setTextAppearance(
							context,
							ResourceIndexer
									.getResourceId("R.style.top_category_scroll_view_item_text"));
			itemTextView.setGravity(Gravity.CENTER);
			itemTextView.setSingleLine();
			itemTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			// The tab's view id is its index.
			itemLayout.setId(i);
			itemTextView.setText(lableItemList.get(i).getTitle());
			// measure(0, 0) measures with unspecified size, giving the text's natural width. That
			// width sizes both the tab and its underline.
			itemTextView.measure(0, 0);
			int width = itemTextView.getMeasuredWidth();
			LinearLayout.LayoutParams itemTextViewparams = new LinearLayout.LayoutParams(
					width, LinearLayout.LayoutParams.MATCH_PARENT);
			itemTextViewparams.leftMargin = itemmargn;
			itemTextViewparams.rightMargin = itemmargn;
			line.setBackgroundColor(ThemeColors.dividerColor);
			itemTextView.setTextColor(ThemeColors.getTabTextColors(false));
			RelativeLayout.LayoutParams leftParam = new RelativeLayout.LayoutParams(
					width, ThemeColors.getLineHeight());
			leftParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			leftParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			line.setLayoutParams(leftParam);
			if (columnSelectIndex == i) {
				itemLayout.setSelected(true);
			}
			itemLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Walks every tab: all others are deselected and their underline hidden, while
					// the clicked one is selected and the pager moves to its index.
					int cols = mRadioGroup_content.getChildCount();
					for (int i = 0; i < cols; i++) {
						View localView = mRadioGroup_content.getChildAt(i);
						View line = localView.findViewById(ResourceIndexer
								.getResourceId("R.id.lable_line"));
						if (localView != v) {
							localView.setSelected(false);
							line.setVisibility(View.INVISIBLE);
						} else {
							localView.setSelected(true);
							line.setVisibility(View.VISIBLE);
							mViewPager.setCurrentItem(i);
						}
					}

				}
			});
			// Inserting at index i keeps the child index equal to the item index, which the click
			// handler and selectTab depend on.
			mRadioGroup_content.addView(itemLayout, i, itemTextViewparams);
		}
	}

	/**
	 * 初始化Fragment
	 */
	private void initFragment() {
		int count = lableItemList.size();
		// The Bundle keys set here are the ones NewsFragment.initModule reads. A non-numeric item
		// type makes Integer.parseInt throw NumberFormatException.
		fragments.clear();// 清空原有数据
		for (int i = 0; i < count; i++) {
			Item item = lableItemList.get(i);
			Bundle data = new Bundle();
			data.putString("text", item.getTitle());
			data.putString("fragment_theme", item.getOption1());
			data.putInt("fragment_type", Integer.parseInt(item.getType()));
			data.putLong("fragment_transactionId", item.getItemId());
			data.putLong("fragment_parentId", item.getParentId());
			data.putLong("fragment_spotLayout", item.getSpotLayout());
			NewsFragment newfragment = new NewsFragment();
			newfragment.setArguments(data);
			newfragment.hideLoginTitleLayout();
			fragments.add(newfragment);
		}
		mAdapetr = new NewsFragmentPagerAdapter(
				((FragmentActivity) context).getSupportFragmentManager(),
				fragments);

		// A new adapter is made on every rebuild, replacing the old pages.
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
	}

	NoPreloadViewPager.OnPageChangeListener pageListener = new NoPreloadViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// A page change updates the tab row, the title and the scroll position through
			// selectTab.
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	};

	private void selectTab(int tab_postion) {
		// Tells the adapter which page is now selected, then records the index and shows that
		// item's screen title.
		mAdapetr.controlFragmentDialog(tab_postion);
		columnSelectIndex = tab_postion;
		setTitle(lableItemList.get(tab_postion).getScreentitle());
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int k = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			// Scrolls so the tab's center meets the screen's center: a tab with left 300 and width
			// 120 on a 720 px screen gives 300 + 60 - 360 = 0.
			int i2 = l + k / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(i2, 0);
		}
		// 判断是否选中
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			// Only the selected tab keeps its selected state and a visible underline; every other
			// tab is cleared.
			View checkView = mRadioGroup_content.getChildAt(i);
			boolean ischeck;
			if (i == tab_postion) {
				ischeck = true;
				View line = checkView.findViewById(ResourceIndexer
						.getResourceId("R.id.lable_line"));
				line.setVisibility(View.VISIBLE);
			} else {
				ischeck = false;
				View line = checkView.findViewById(ResourceIndexer
						.getResourceId("R.id.lable_line"));
				line.setVisibility(View.INVISIBLE);
			}
			checkView.setSelected(ischeck);
		}
	}
}
