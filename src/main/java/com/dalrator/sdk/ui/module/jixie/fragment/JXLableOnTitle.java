/*
 * Builds a tab strip in the module's title bar above a ViewPager of JXListFragment pages, with the
 * tabs chosen by the integer stored under jx_zu_shou_tag in the module's JSON object. setAndStart
 * drives the order: initMain inflates the page layout, initGroupList fills groupList, and
 * initChildView finds the title views and then builds one tab and one fragment per groupList
 * entry. A tab click moves the pager, and the page listener then updates the highlight, the scroll
 * position and the title, so columnSelectIndex follows the shown page. On resume, only the
 * selected fragment is asked to refresh.
 */
package com.dalrator.sdk.ui.module.jixie.fragment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.ShapeTool;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JXLableOnTitle extends SpotliveModule {
	public static final String jx_zu_shou_tag = "jx_zu_shou_tag";

	public static final int type_zu = 1;
	public static final int type_shou = 2;
	public static final int type_qiuzhi = 3;

	/**
	 * Stays type_zu unless the JSON carries the tag; initFragment reads it to pick each page's
	 * fragment tag.
	 */
	private int type_current = type_zu;

	protected LinearLayout lableMainLayout;

	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private LinearLayout mRadioGroup_content;
	public ImageView shade_left;
	public ImageView shade_right;
	private LinearLayout ll_more_columns;
	private RelativeLayout rl_column;
	private ViewPager mViewPager;
	private LinearLayout lable_rlayout;
	private RelativeLayout.LayoutParams lable_rlayoutParams;
	private JXFragmentStatePagerAdapter mAdapetr;
	private GradientDrawable bg_select;
	private GradientDrawable bg_unselect;

	boolean hasInitLayout = false;

	/**
	 * mItemWidth is a quarter of the screen, so a 1080-pixel screen gives 270-pixel tabs.
	 */
	protected int mScreenWidth = 0;
	protected int mItemWidth = 0;

	protected List<String> groupList;
	private int columnSelectIndex = 0;

	private List<JXListFragment> fragments = new ArrayList<JXListFragment>();

	public JXLableOnTitle(Context context) {
		super(context);
	}

	/**
	 * A missing tag, or a value other than 1, 2 or 3, leaves groupList empty, so no tabs or pages
	 * are built and initTabColumn hides the module.
	 */
	private void initGroupListByGroupType() {
		if (groupList == null) {
			groupList = new ArrayList<String>();
		} else {
			groupList.clear();
		}
		// Assumes the module's object is a non-null JSONObject; anything else makes the cast or
		// the has call throw.
		JSONObject jsonObject = (JSONObject) getObject();
		if (jsonObject.has(jx_zu_shou_tag)) {
			try {
				type_current = jsonObject.getInt(jx_zu_shou_tag);
				switch (type_current) {
				case type_zu:
					groupList.add("求租");
					groupList.add("出租");
					break;
				case type_shou:
					groupList.add("求售");
					groupList.add("出售");
					break;
				case type_qiuzhi:
					groupList.add("求职");
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		initMain();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		notifyFragment();
	}

	private void notifyFragment() {
		// Guards against an empty fragment list or an index past its end; otherwise get would
		// throw.
		if (fragments != null && fragments.size() > columnSelectIndex) {
			fragments.get(columnSelectIndex).notifyFragment();
		}
	}

	private void initMain() {
		mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		mItemWidth = mScreenWidth / 4;
		lableMainLayout = (LinearLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.lable_on_title"), null);
		currentLayout.addView(lableMainLayout, params);
		initGroupList();
		initChildView();
	}

	protected void initGroupList() {
		initGroupListByGroupType();
	}

	protected void initChildView() {
		// Hidden here; initTabColumn makes the layout visible again once it knows groupList is
		// non-empty.
		currentLayout.setVisibility(View.GONE);
		mRadioGroup_content = (LinearLayout) title_layout
				.findViewById(ResourceIndexer
						.getResourceId("R.id.title_mRadioGroup_content"));
		lable_rlayout = (LinearLayout) title_layout
				.findViewById(ResourceIndexer
						.getResourceId("R.id.title_scroll_layout"));
		lable_rlayout.setVisibility(View.VISIBLE);
		hideTitleTxt();
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) title_layout
				.findViewById(ResourceIndexer
						.getResourceId("R.id.title_mColumnHorizontalScrollView"));
		rl_column = (RelativeLayout) title_layout
				.findViewById(ResourceIndexer
						.getResourceId("R.id.title_rl_column"));
		mViewPager = (ViewPager) lableMainLayout.findViewById(ResourceIndexer
				.getResourceId("R.id.lable_ontitle_mViewPager"));
		// ViewPager raises any limit below 1 to 1, so one neighbouring page on each side is still
		// kept alive.
		mViewPager.setOffscreenPageLimit(0);
		setChangelView();
	}

	/**
	 * Tabs are built before fragments; both are indexed by groupList position, so tab i and page i
	 * match.
	 */
	private void setChangelView() {
		initTabColumn();
		initFragment();
	}

	private void initTabColumn() {
		mRadioGroup_content.removeAllViews();
		int count = groupList.size();
		if (count == 0) {
			currentLayout.setVisibility(View.GONE);
		} else {
			currentLayout.setVisibility(View.VISIBLE);
		}
		// Strip height is a thirteenth of the screen height, and its width is one item per tab.
		// For example, two tabs on a 1080 by 1920 screen give a 540 by 147 strip, centred in its
		// parent.
		int height = SpotliveTabBarRootActivity.getScreenHeight() / 13;
		int weight = mItemWidth * count;
		lable_rlayoutParams = new RelativeLayout.LayoutParams(weight, height);
		lable_rlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lable_rlayout.setLayoutParams(lable_rlayoutParams);
		mColumnHorizontalScrollView.setParam(
				(FragmentActivity) context,
				mScreenWidth, mRadioGroup_content, null, null, rl_column);
		// On a 1080-pixel screen this is 13, giving each label 26 pixels of horizontal padding and
		// 13 of vertical padding.
		int padding = SpotliveTabBarRootActivity.getScreenWidth() / 80;
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout mRelativeLayout = (RelativeLayout) View.inflate(
					context, ResourceIndexer
							.getResourceId("R.layout.lable_item_title_layout"),
					null);
			params.leftMargin = 0;
			params.rightMargin = 0;
			TextView tv = (TextView) mRelativeLayout
					.findViewById(ResourceIndexer
							.getResourceId("R.id.lable_title"));
			tv.setTextAppearance(context,
					ResourceIndexer
							.getResourceId("R.style.top_category_scroll_view_item_text"));
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine();
			tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			mRelativeLayout.setId(i);
			tv.setText(groupList.get(i));

			// Both backgrounds are made once, from the first label's measured height, and shared
			// by every tab; the last argument is (height + 8) / 2, so a height of 40 gives 24.
			if (bg_select == null) {
				tv.measure(0, 0);
				int heights = tv.getMeasuredHeight();
				bg_select = ShapeTool.getNormalBtnShape(context,
						ThemeColors.highlightColor, 0, 8, (heights + 8) / 2);
				bg_unselect = ShapeTool.getNormalBtnShape(context, 0, 0, 8,
						(heights + 8) / 2);
			}

			tv.setPadding(padding * 2, padding, padding * 2, padding);
			// Tab 0 always starts with the highlighted background, while the selected state below
			// follows columnSelectIndex.
			if (i == 0) {
				tv.setBackground(bg_select);
			} else {
				tv.setBackground(bg_unselect);
			}

			View lineView = mRelativeLayout.findViewById(ResourceIndexer.getResourceId("R.id.lable_line"));
			lineView.setBackgroundColor(ThemeColors.dividerColor);
			lineView.setVisibility(View.GONE);
			tv.setTextColor(ThemeColors.getTabTextColors(true));
			// Measured again after padding, so the 2-pixel underline matches the padded label
			// width; the underline stays hidden anyway.
			tv.measure(0, 0);

			RelativeLayout.LayoutParams vgParams = new RelativeLayout.LayoutParams(
					tv.getMeasuredWidth(), 2);
			vgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			vgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			lineView.setLayoutParams(vgParams);

			if (columnSelectIndex == i) {
				mRelativeLayout.setSelected(true);
			}
			// The handler walks every tab and compares view identity, so the loop index i of the
			// clicked view equals its page index. setCurrentItem fires onPageSelected when the
			// page changes, which lets selectTab set the title and scroll.
			mRelativeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View localView = mRadioGroup_content.getChildAt(i);
						if (localView != v) {
							localView.setSelected(false);
							localView.findViewById(
									ResourceIndexer
											.getResourceId("R.id.lable_title"))
									.setBackground(bg_unselect);
						} else {
							localView.setSelected(true);
							localView.findViewById(
									ResourceIndexer
											.getResourceId("R.id.lable_title"))
									.setBackground(bg_select);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			// Inserting at i keeps the child order equal to the groupList order and to the page
			// order.
			mRadioGroup_content.addView(mRelativeLayout, i, params);
		}
	}

	private void initFragment() {
		int count = groupList.size();
		// Rebuilt from scratch on each call, with a new adapter around the same list object.
		fragments.clear();
		for (int i = 0; i < count; i++) {
			JXListFragment listFragment = new JXListFragment();
			// Position 0 gets the first tag of each type and position 1 the second; any other
			// position keeps the fragment's default tag.
			switch (type_current) {
			case type_zu:
				if (i == 0) {
					listFragment.setTag(JXListFragment.tag_qiuzu);
				} else if (i == 1) {
					listFragment.setTag(JXListFragment.tag_chuzu);
				}
				break;
			case type_shou:
				if (i == 0) {
					listFragment.setTag(JXListFragment.tag_qiushou);
				} else if (i == 1) {
					listFragment.setTag(JXListFragment.tag_chushou);
				}
				break;
			case type_qiuzhi:
				if (i == 0) {
					listFragment.setTag(JXListFragment.tag_qiuzhi);
				}
				break;
			}
			fragments.add(listFragment);
		}

		mAdapetr = new JXFragmentStatePagerAdapter(
				((FragmentActivity) context).getSupportFragmentManager(),
				fragments);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
	}

	/**
	 * Centres the selected tab: scroll x is left + width / 2 - screenWidth / 2. For example, left
	 * 270, width 270 and screen 1080 give -135, so the strip scrolls to its start.
	 */
	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		setTitle(groupList.get(tab_postion));
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int k = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			int i2 = l + k / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(i2, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			// Only the chosen tab gets the highlighted background and the selected state; all
			// others are reset.
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
				checkView.findViewById(
						ResourceIndexer.getResourceId("R.id.lable_title"))
						.setBackground(bg_select);
			} else {
				ischeck = false;
				checkView.findViewById(
						ResourceIndexer.getResourceId("R.id.lable_title"))
						.setBackground(bg_unselect);
			}
			checkView.setSelected(ischeck);
		}
	}

	/**
	 * ViewPager切换监听方法
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		// Runs for both swipes and tab clicks, so it is the single place that updates
		// columnSelectIndex.
		@Override
		public void onPageSelected(int position) {
			// 设置position对应的集合中的Fragment
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};
}
