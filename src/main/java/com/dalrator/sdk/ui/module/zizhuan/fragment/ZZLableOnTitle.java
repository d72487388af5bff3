/*
 * A module that puts status tabs in the title bar and shows a pager of list fragments below them,
 * one fragment per tab. setAndStart drives setup: it inflates the main layout, fills groupList,
 * builds the tab views, then creates the fragments and the adapter. A tab click moves the pager.
 * Each page change calls selectTab, which updates the title, the scroll position, the selection
 * and the underline. The order of groupList fixes both the tab order and the fragment tags. On
 * resume, only the selected fragment is refreshed.
 */
package com.dalrator.sdk.ui.module.zizhuan.fragment;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;
import com.dalrator.sdk.ui.view.NoPreloadViewPager;

import java.util.ArrayList;
import java.util.List;

public class ZZLableOnTitle extends SpotliveModule {

	public static final String jx_zu_shou_tag = "jx_zu_shou_tag";

	protected List<String> groupList;
	protected LinearLayout lableMainLayout;
	boolean hasInitLayout = false;
	protected int mScreenWidth = 0;
	protected int mItemWidth = 0;
	/**
	 * Index of the selected tab, starting at 0 and changed only in selectTab. It is used both to
	 * mark the selected tab at build time and to pick the fragment to refresh.
	 */
	private int columnSelectIndex = 0;
	private NoPreloadViewPager mViewPager;
	private List<ZZListFragment> fragments = new ArrayList<ZZListFragment>();
	private ZZFragmentStatePagerAdapter mAdapetr;
	public ImageView shade_left;
	public ImageView shade_right;
	private RelativeLayout rl_column;
	private LinearLayout ll_more_columns;
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private LinearLayout mRadioGroup_content;
	private LinearLayout lable_rlayout;
	private RelativeLayout.LayoutParams lable_rlayoutParams;

	public ZZLableOnTitle(Context context) {
		super(context);
	}

	// 初始化分类列表
	private void initGroupListByGroupType() {
		// Reuses the list and clears it, so running setup again does not duplicate the three
		// groups.
		if (groupList == null)
			groupList = new ArrayList<String>();
		else
			groupList.clear();

		groupList.add("审核中");
		groupList.add("推广中");
		groupList.add("已完成");
	}

	@Override
	public void setAndStart(AyTransaction tran) {
		// initMain uses currentLayout, params, title_layout and context, which come from the
		// superclass, so the superclass setup runs first.
		super.setAndStart(tran);
		initMain();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		notifyFragment();
	}

	private void notifyFragment() {
		// The size check keeps a resume that arrives before the fragments exist from indexing an
		// empty list.
		if (fragments != null && fragments.size() > columnSelectIndex)
			fragments.get(columnSelectIndex).notifyFragment();
	}

	private void initMain() {
		mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// On a 1080px-wide screen each tab is 270px wide, so the three tabs span 810px.
		mItemWidth = mScreenWidth / 4; // 一个item宽度为屏幕宽度的1/4
		lableMainLayout = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.lable_on_title"), null);

		currentLayout.addView(lableMainLayout, params);
		initGroupList();
		initChildView();
	}

	/** 初始化分类列表 */
	protected void initGroupList() {
		initGroupListByGroupType();
	}

	protected void initChildView() {
		// The content stays hidden until initTabColumn finds at least one group.
		currentLayout.setVisibility(View.GONE);
		mRadioGroup_content = (LinearLayout) title_layout.findViewById(ResourceIndexer.getResourceId("R.id.title_mRadioGroup_content"));
		lable_rlayout = (LinearLayout) title_layout.findViewById(ResourceIndexer.getResourceId("R.id.title_scroll_layout"));
		lable_rlayout.setVisibility(View.VISIBLE);
		hideTitleTxt();

		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) title_layout.findViewById(ResourceIndexer
				.getResourceId("R.id.title_mColumnHorizontalScrollView"));
		rl_column = (RelativeLayout) title_layout.findViewById(ResourceIndexer.getResourceId("R.id.title_rl_column"));

		// The inflated layout holds two pagers. The standard one is hidden and the
		// NoPreloadViewPager is used instead.
		lableMainLayout.findViewById(ResourceIndexer.getResourceId("R.id.lable_ontitle_mViewPager")).setVisibility(View.GONE);
		mViewPager = (NoPreloadViewPager) lableMainLayout.findViewById(ResourceIndexer.getResourceId("R.id.lable_ontitle_nopreload"));
		mViewPager.setVisibility(View.VISIBLE);
		mViewPager.setOffscreenPageLimit(0);
		setChangelView();

	}

	/** 初始化栏目项及对应页面 */
	private void setChangelView() {
		initTabColumn();
		initFragment();
	}

	/** 初始化Column栏目项 */
	private void initTabColumn() {
		mRadioGroup_content.removeAllViews();
		// An empty groupList hides the content and builds no tabs, and the strip width becomes
		// zero.
		int count = groupList.size();
		if (count == 0)
			currentLayout.setVisibility(View.GONE);
		else
			currentLayout.setVisibility(View.VISIBLE);
		int screenHeight = SpotliveTabBarRootActivity.getScreenHeight();
		// The tab strip is one thirteenth of the screen height and mItemWidth times the tab count
		// wide. For example, on 1080x1920 it is 810x147 px, centered in its parent.
		int height = screenHeight / 13;
		int tabWidth = mItemWidth * count;
		lable_rlayoutParams = new RelativeLayout.LayoutParams(tabWidth, height);
		lable_rlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lable_rlayout.setLayoutParams(lable_rlayoutParams);
		mColumnHorizontalScrollView.setParam((FragmentActivity) context, mScreenWidth, mRadioGroup_content, null,
				null, rl_column);
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth,
					FrameLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout layout = (RelativeLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.lable_item_title_layout"), null);
			params.leftMargin = 0;
			params.rightMargin = 0;
			TextView tv = (TextView) layout.findViewById(ResourceIndexer.getResourceId("R.id.lable_title"));
			tv.setTextAppearance(context, ResourceIndexer.getResourceId("R.style.top_category_scroll_view_item_text"));
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine();
			tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			layout.setId(i);

			tv.setText(groupList.get(i));
			final View view = layout.findViewById(ResourceIndexer.getResourceId("R.id.lable_line"));
			view.setBackgroundColor(ThemeColors.indicatorColor);
			// At build time, only the underline of the first tab is made visible.
			if (i == 0) {
				view.setVisibility(View.VISIBLE);
			}
			tv.setTextColor(ThemeColors.getTabTextColors(true));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

			// measure(0, 0) uses unspecified specs, which gives the text's natural width. The
			// underline is then exactly as wide as the label, 2px high, and sits on the bottom
			// edge.
			tv.measure(0, 0);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(tv.getMeasuredWidth(), 2);
			p.addRule(RelativeLayout.CENTER_HORIZONTAL);
			p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

			view.setLayoutParams(p);
			if (columnSelectIndex == i) {
				layout.setSelected(true);
			}
			// Runs over every tab and selects the clicked one. The loop's i is the clicked tab's
			// child index, which is passed to setCurrentItem, so the pager's listener then runs
			// selectTab.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View localView = mRadioGroup_content.getChildAt(i);
						if (localView != v) {
							localView.setSelected(false);
							localView.findViewById(ResourceIndexer.getResourceId("R.id.lable_line")).setVisibility(View.INVISIBLE);
						} else {
							localView.setSelected(true);
							localView.findViewById(ResourceIndexer.getResourceId("R.id.lable_line")).setVisibility(View.VISIBLE);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			// Inserting at index i keeps each child index equal to its tab index, which selectTab
			// and the click handler both depend on.
			mRadioGroup_content.addView(layout, i, params);
		}
	}

	private void initFragment() {
		int count = groupList.size();
		fragments.clear();// 清空
		for (int i = 0; i < count; i++) {
			// Positions 0, 1 and 2 get tags 1, 2 and 3. Any further group would get a fragment
			// with no tag set.
			ZZListFragment mFragment = new ZZListFragment();
			if (i == 0) {
				mFragment.setTag(1);
			} else if (i == 1) {
				mFragment.setTag(2);
			} else if (i == 2) {
				mFragment.setTag(3);
			}
			fragments.add(mFragment);
		}
		// context must be a FragmentActivity, because both this cast and the one in initTabColumn
		// depend on it.
		mAdapetr = new ZZFragmentStatePagerAdapter(((FragmentActivity) context).getSupportFragmentManager(),
				fragments);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
	}

	/** 栏目item selected */
	private void selectTab(int currentIndex) {
		columnSelectIndex = currentIndex;
		// The title text follows the selected group name.
		setTitle(groupList.get(columnSelectIndex));
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(currentIndex);
			int itemWidth = checkView.getMeasuredWidth();
			// Scrolls so that the tab's center lines up with the screen center. For example, left
			// 540, width 270 and screen 1080 give 540 + 135 − 540 = 135. Every pass uses the same
			// child, so the target is the same each time.
			int scrollPos = checkView.getLeft() + itemWidth / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(scrollPos, 0);
		}

		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			boolean ischeck;
			View localView = mRadioGroup_content.getChildAt(i);
			if (i == currentIndex) {
				ischeck = true;
				localView.findViewById(ResourceIndexer.getResourceId("R.id.lable_line")).setVisibility(View.VISIBLE);
			} else {
				ischeck = false;
				localView.findViewById(ResourceIndexer.getResourceId("R.id.lable_line")).setVisibility(View.INVISIBLE);
			}
			localView.setSelected(ischeck);
		}
	}

	NoPreloadViewPager.OnPageChangeListener pageListener = new NoPreloadViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}
	};

}
