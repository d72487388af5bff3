/*
 * Builds a reward-details screen with a strip of tabs in the title bar and a pager of fragments
 * below it. setAndStart calls initMain, which inflates the pager layout and fills groupList with
 * the tab labels. initMain then calls initChildView, which finds the title-bar views and builds
 * both the tab strip and the pager adapter. A tab click moves the pager, and a page change returns
 * through pageListener into selectTab, which updates the title, the underlines and the strip's
 * scroll position. Tab i and the fragment at index i of fragments are paired only by their shared
 * order.
 */
package com.dalrator.sdk.ui.module.zizhuan.reward;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.fragment.base.BaseFragment;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;
import com.dalrator.sdk.ui.view.NoPreloadViewPager;

import java.util.ArrayList;
import java.util.List;

public class M_ZZ_RewardDetails extends SpotliveModule {
	public M_ZZ_RewardDetails(Context context) {
		super(context);
	}

	public static final String jx_zu_shou_tag = "jx_zu_shou_tag";

	boolean hasInitLayout = false;

	protected int mScreenWidth = 0;
	/**
	 * Width of one tab: a quarter of the screen. For example, a 1080 px screen gives 270 px per
	 * tab.
	 */
	protected int mItemWidth = 0;

	private LinearLayout mRadioGroup_content;
	private LinearLayout lable_rlayout;
	private RelativeLayout.LayoutParams lable_rlayoutParams;
	private LinearLayout ll_more_columns;
	private RelativeLayout rl_column;
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private NoPreloadViewPager mViewPager;
	/**
	 * Index of the selected tab. initTabColumn reads it to mark the starting tab, and selectTab
	 * updates it.
	 */
	private int columnSelectIndex = 0;

	private ZZRewardFragmentStatePagerAdapter mAdapetr;

	public ImageView shade_left;
	public ImageView shade_right;

	protected LinearLayout lableMainLayout;

	@Override
	public void setAndStart(final AyTransaction ayTransaction) {
		// Runs before the base class starts the module and before the title and views are built.
		syncDate(false);
		super.setAndStart(ayTransaction);
		setTitle("奖励明细");
		// initMain must run after super.setAndStart, because it adds its layout to the inherited
		// currentLayout.
		initMain();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
	}

	private void initMain() {
		mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		mItemWidth = mScreenWidth / 4;
		lableMainLayout = (LinearLayout) View
				.inflate(context, ResourceIndexer.getResourceId("R.layout.lable_on_title"), null);
		currentLayout.addView(lableMainLayout, params);
		// groupList has to be filled before initChildView, since initTabColumn sizes the strip
		// from groupList's length.
		initGroupList();
		initChildView();
	}

	protected List<String> groupList;

	protected void initGroupList() {
		initGroupListByGroupType();
	}

	private void initGroupListByGroupType() {
		if (groupList == null)
			groupList = new ArrayList<String>();
		else
			groupList.clear();
		groupList.add("我的转发");
		groupList.add("徒弟入会");
		groupList.add("徒弟转发");
	}

	protected void initChildView() {
		// Starts hidden; initTabColumn shows currentLayout again only when there is at least one
		// tab label.
		currentLayout.setVisibility(View.GONE);
		mRadioGroup_content = (LinearLayout) title_layout
				.findViewById(ResourceIndexer.getResourceId("R.id.title_mRadioGroup_content"));
		lable_rlayout = (LinearLayout) title_layout
				.findViewById(ResourceIndexer.getResourceId("R.id.title_scroll_layout"));
		lable_rlayout.setVisibility(View.VISIBLE);
		hideTitleTxt();
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) title_layout
				.findViewById(ResourceIndexer.getResourceId("R.id.title_mColumnHorizontalScrollView"));
		rl_column = (RelativeLayout) title_layout.findViewById(ResourceIndexer
				.getResourceId("R.id.title_rl_column"));
		
		
		
		// The layout holds two pagers; this step hides the plain one and uses the
		// NoPreloadViewPager instead.
		lableMainLayout.findViewById(ResourceIndexer.getResourceId("R.id.lable_ontitle_mViewPager"))
				.setVisibility(View.GONE);
		mViewPager = (NoPreloadViewPager) lableMainLayout
				.findViewById(ResourceIndexer.getResourceId("R.id.lable_ontitle_nopreload"));
		mViewPager.setVisibility(View.VISIBLE);
		mViewPager.setOffscreenPageLimit(0);
		setChangelView();
	}

	private void setChangelView() {
		initTabColumn();
		initFragment();
	}

	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

	private void initTabColumn() {

		mRadioGroup_content.removeAllViews();
		// With no labels, the strip width is 0 and no tab views are created.
		int count = groupList.size();
		if (count == 0) {
			currentLayout.setVisibility(View.GONE);
		}else{
			currentLayout.setVisibility(View.VISIBLE);
		}

		int screenHeght = SpotliveTabBarRootActivity.getScreenHeight();
		// Strip height is a thirteenth of the screen height, using integer division. For example,
		// 1920 / 13 gives 147 px. Three tabs at 270 px give a strip 810 px wide, centred in its
		// parent.
		int height = screenHeght / 13;
		int columnWidth;
		columnWidth = (mItemWidth);
		int w = columnWidth * count;
		lable_rlayoutParams = new RelativeLayout.LayoutParams(w, height);
		lable_rlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lable_rlayout.setLayoutParams(lable_rlayoutParams);
		mColumnHorizontalScrollView.setParam((FragmentActivity) context, mScreenWidth, mRadioGroup_content, null, null, rl_column);
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth,
					ViewGroup.LayoutParams.MATCH_PARENT);
			final RelativeLayout rlyt = (RelativeLayout) View.inflate(context,
					ResourceIndexer.getResourceId("R.layout.lable_item_title_layout"), null);
			params.leftMargin = 0;
			params.rightMargin = 0;
			final TextView columnTextView = (TextView) rlyt
					.findViewById(ResourceIndexer.getResourceId("R.id.lable_title"));
			columnTextView.setTextAppearance(context,
					ResourceIndexer.getResourceId("R.style.top_category_scroll_view_item_text"));
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setSingleLine();
			columnTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			// The view id equals the tab index, so ids run 0, 1, 2 for three labels.
			rlyt.setId(i);
			
			columnTextView.setText(groupList.get(i));
			final View line = rlyt.findViewById(ResourceIndexer.getResourceId("R.id.lable_line"));
			line.setBackgroundColor(ThemeColors.themeColor);			//初始化时默认第一个textview下的line显示
			if(i==0){
				line.setVisibility(View.VISIBLE);
			}
			columnTextView.setTextColor(ThemeColors.getTabTextColors(true));
			columnTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					15);
			// Measuring with a spec of 0 (unspecified) gives the text's natural width. The
			// underline below is then sized to that width and 2 px tall, so it matches the label
			// rather than the whole tab.
			columnTextView.measure(0, 0);
			RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
					columnTextView.getMeasuredWidth(), 2);
	        linearParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        linearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
	        line.setLayoutParams(linearParams);
	        
			if (columnSelectIndex == i) {
				rlyt.setSelected(true);
			}
			rlyt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This loop's i shadows the outer one and counts the strip's children. When
					// the clicked view is found, that i is its position, and the pager moves to
					// the same page.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View childView = mRadioGroup_content.getChildAt(i);
						if (childView != v) {
							childView.setSelected(false);
							View line = childView.findViewById(ResourceIndexer.getResourceId("R.id.lable_line"));
							line.setVisibility(View.INVISIBLE);
						} else {
							childView.setSelected(true);
							View line = childView.findViewById(ResourceIndexer.getResourceId("R.id.lable_line"));
							line.setVisibility(View.VISIBLE);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			// Inserting at index i keeps child order equal to groupList order, which both click
			// handling and selectTab depend on.
			mRadioGroup_content.addView(rlyt, i, params);
		}
	}

	private void initFragment() {
		// Clearing first stops the list from gaining duplicate pages if the fragments are built
		// again. The order of the three fragments must match groupList, because page i is shown
		// for tab i.
		fragments.clear();
		BaseFragment frag1 = new ZZReward_Share_ListFragment();
		fragments.add(frag1);
		BaseFragment frag2 = new ZZ_ChongzhiFragment();
		fragments.add(frag2);
		BaseFragment frag3 = new ZZ_JingongFragment();
		fragments.add(frag3);
		// The adapter keeps this same list object rather than a copy, so later changes to
		// fragments are seen by the adapter.
		mAdapetr = new ZZRewardFragmentStatePagerAdapter(((FragmentActivity) context).getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);

	}

	/** * ViewPager切换监听方法 * */
	NoPreloadViewPager.OnPageChangeListener pageListener = new NoPreloadViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			mViewPager.setCurrentItem(position);
			// Swipes reach the tab strip only through this method, which moves the underline and
			// updates the title to the page's label.
			selectTab(position);
		}
	};

	private void selectTab(int position) {
		columnSelectIndex = position;
		setTitle(groupList.get(position));
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView =  mRadioGroup_content.getChildAt(position);
			int k = checkView.getMeasuredWidth();
			// Computes the scroll offset that centres the selected tab on screen. For example, a
			// tab at left 540 and width 270 on a 1080 px screen gives 540 + 135 - 540 = 135.
			k = checkView.getLeft() + k / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(k, 0);
		}
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView =  mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == position) {
				ischeck = true;
				View line = checkView.findViewById(ResourceIndexer.getResourceId("R.id.lable_line"));
				line.setVisibility(View.VISIBLE);
			} else {
				View line = checkView.findViewById(ResourceIndexer.getResourceId("R.id.lable_line"));
				line.setVisibility(View.INVISIBLE);
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}
}
