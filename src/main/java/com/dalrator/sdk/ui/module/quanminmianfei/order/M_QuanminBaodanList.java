/*
 * Hosts the policy list screen: a strip of two fixed tabs, unpaid and covered, over a ViewPager
 * with one QuanminOrderListFragment per tab. setAndStart sets the reload flag, inflates the layout
 * and fills groupList. It then builds the tabs and fragments in that order, since both rely on
 * groupList's size. A tab tap moves the pager, and the pager's onPageSelected calls selectTab,
 * which records columnSelectIndex, scrolls the strip and moves the underline. On resume, only the
 * selected fragment is told to refresh.
 */
package com.dalrator.sdk.ui.module.quanminmianfei.order;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class M_QuanminBaodanList extends SpotliveModule{
	/**
	 * Tab labels; the list's size decides both the number of tabs and the number of fragments.
	 */
	protected List<String> groupList;
	protected int mScreenWidth = 0;
	/**
	 * Width of each tab, set in initMain to half the screen width.
	 */
	protected int mItemWidth = 0;
	
	boolean hasInitLayout = false;

	// 自定义HorizontalScrollView
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private LinearLayout mRadioGroup_content;
	private LinearLayout ll_more_columns;
	private RelativeLayout rl_column;
	private ViewPager mViewPager;
	public ImageView shade_left;
	public ImageView shade_right;
	private QMOrderFragmentPagerAdapter mAdapetr;
	// 当前选中的栏目
	private int columnSelectIndex = 0;

	// 使用Fragment填充ViewPager
	private List<QuanminOrderListFragment> fragments = new ArrayList<QuanminOrderListFragment>();
	
	protected LinearLayout lableMainLayout;
	private LinearLayout lable_rlayout;
	private LinearLayout.LayoutParams lable_rlayoutParams;
	
	public M_QuanminBaodanList(Context context) {
		super(context);
	}
	
	/*
	 * 设置tab栏目
	 */
	private void initGroupListByGroupType() {
		// The list is cleared rather than replaced, so repeated calls keep one instance. It always
		// ends with exactly these two labels in this order, matching fragment tags 1 and 2.
		if (groupList == null) {
			groupList = new ArrayList<String>();
		} else
			groupList.clear();

			groupList.add("未付款");
			groupList.add("保障中");
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		super.setAndStart(ayTransaction);
		setTitle("我的保单");
		// Marks the lists as changed; the details screen sets the same static flag after a
		// successful Alipay payment.
		QuanminOrderListFragment.baodan_change = true;
		initMain();
	}
	
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		notifyFragment();
	}

	private void notifyFragment() {
		// Returns early on a resume that comes before the fragments exist, or when the index is
		// past the end of the list.
		if (fragments == null || fragments.size() <= columnSelectIndex) {
			return;
		}
		fragments.get(columnSelectIndex).notifyFragment();
	}

	private void initMain() {
		mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// E.g. a screen 1080 px wide gives 540 px per tab, so the two tabs exactly fill one screen
		// width.
		mItemWidth = mScreenWidth / 2;// 一个Item宽度为屏幕的1/2

		lableMainLayout = (LinearLayout)View.inflate(context, ResourceIndexer.getResourceId("R.layout.lable_on_title"), null);
		currentLayout.addView(lableMainLayout, params);
		initGroupList();
		initChildView();
	}

	/**
	 * 初始化栏目数据
	 */
	protected void initGroupList() {
		initGroupListByGroupType();
	}

	
	/**
	 * 绑定layout里面的各个控件
	 */
	protected void initChildView() {
		// The layout stays hidden until initTabColumn confirms there is at least one tab.
		currentLayout.setVisibility(View.GONE);
		mRadioGroup_content = (LinearLayout) lableMainLayout.findViewById(ResourceIndexer.getResourceId("R.id.lable_title_mRadioGroup_content"));
		lable_rlayout = (LinearLayout)lableMainLayout.findViewById(ResourceIndexer.getResourceId("R.id.lable_title_scroll_layout"));
		lable_rlayout.setVisibility(View.VISIBLE);
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) lableMainLayout.findViewById(ResourceIndexer.getResourceId("R.id.lable_title_mColumnHorizontalScrollView"));
		rl_column = (RelativeLayout) lableMainLayout.findViewById(ResourceIndexer.getResourceId("R.id.lable_title_rl_column"));
		mViewPager = (ViewPager) lableMainLayout.findViewById(ResourceIndexer.getResourceId("R.id.lable_ontitle_mViewPager"));
		// ViewPager raises a limit below 1 to 1, so the neighbouring page is still kept alive.
		mViewPager.setOffscreenPageLimit(0);
		setChangelView();
	}

	private void setChangelView() {
		initTabColumn();
		initFragment();
	}

	/**
	 * 设置可以横向滑动的项（横向tab）
	 */
	private void initTabColumn() {
		// 清除已有的栏目项
		mRadioGroup_content.removeAllViews();

		int count = groupList.size();
		if (count == 0) {
			currentLayout.setVisibility(View.GONE);
		} else {
			currentLayout.setVisibility(View.VISIBLE);
		}
		// The strip is as wide as all tabs together and one fifteenth of the screen height tall.
		// E.g. two 540 px tabs on a screen 1920 px tall give a strip of 1080 by 128.
		int lable_rwidth = SpotliveTabBarRootActivity.getScreenHeight()/15;
		lable_rlayoutParams = new LinearLayout.LayoutParams(mItemWidth*count, lable_rwidth);
		lable_rlayoutParams.gravity = Gravity.CENTER;
		lable_rlayout.setLayoutParams(lable_rlayoutParams);
		
		mColumnHorizontalScrollView.setParam((FragmentActivity) context, mScreenWidth, mRadioGroup_content, null, null, rl_column);
		
		// One hundredth of the screen width, e.g. 10 px on a 1080 px screen; the text gets twice
		// that on the left and right.
		int padding = SpotliveTabBarRootActivity.getScreenWidth()/100;
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LayoutParams.MATCH_PARENT);
			RelativeLayout layout =(RelativeLayout)View.inflate(context, ResourceIndexer.getResourceId("R.layout.lable_item_title_layout"), null);
			params.leftMargin = 0;
			params.rightMargin = 0;
			TextView localTextView = (TextView) layout.findViewById(ResourceIndexer.getResourceId("R.id.lable_title"));
			localTextView.setTextAppearance(context, ResourceIndexer.getResourceId("R.style.top_category_scroll_view_item_text"));
			localTextView.setGravity(Gravity.CENTER);
			localTextView.setSingleLine();
			localTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			// The tab's id is its index, 0 or 1.
			layout.setId(i); // 设置标识，用于一些操作
			localTextView.setText(groupList.get(i));
			
			localTextView.setPadding(padding*2, padding, padding*2, padding);
			
			View lineView = layout.findViewById(ResourceIndexer.getResourceId("R.id.lable_line"));
			lineView.setBackgroundColor(ThemeColors.dividerColor);
			localTextView.setTextColor(ThemeColors.getTabTextColors(true));
			
			// A 2 px underline as wide as the tab, placed at its bottom. Only tab 0 shows it at
			// first, matching the default columnSelectIndex of 0.
			RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(mItemWidth, 2);
			pp.addRule( RelativeLayout.CENTER_HORIZONTAL );
			pp.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM , RelativeLayout.TRUE );
			
			lineView.setLayoutParams(pp);
			
			if (i == 0) {
				lineView.setVisibility(View.VISIBLE);
			} else {
				lineView.setVisibility(View.INVISIBLE);
			}

			if (columnSelectIndex == i) {
				layout.setSelected(true);
			}
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The inner index shadows the outer one. The child that is the tapped view
					// gets selected, and its index goes to the pager, which calls onPageSelected
					// when the page actually changes.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View localView = mRadioGroup_content.getChildAt(i);
						if (localView != v) {
							localView.setSelected(false);
							View lineView = localView.findViewById(ResourceIndexer.getResourceId("R.id.lable_line"));
							lineView.setVisibility(View.INVISIBLE);
						} else {
							localView.setSelected(true);
							View lineView = localView.findViewById(ResourceIndexer.getResourceId("R.id.lable_line"));
							lineView.setVisibility(View.VISIBLE);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			// Inserted at index i, so the order of the children matches groupList and the pager
			// positions.
			mRadioGroup_content.addView(layout, i, params);
		}
	}

	/**
	 * 填充ViewPager
	 */
	private void initFragment() {
		int count = groupList.size();
		// Old fragments are dropped so that repeated setup gives one fragment per label. The
		// adapter receives this same list without a copy.
		fragments.clear();
		for (int i = 0; i < count; i++) {
			QuanminOrderListFragment fragment = new QuanminOrderListFragment();
			// Tag 1 goes with the first label (未付款) and tag 2 with the second (保障中), following
			// groupList's order.
			if (i==0){
				fragment.setTag(1);
			}else if (i == 1) {
				fragment.setTag(2);
			}
			fragments.add(fragment);
		}
		mAdapetr = new QMOrderFragmentPagerAdapter(((FragmentActivity) context).getSupportFragmentManager(), fragments);

		mViewPager.setAdapter(mAdapetr);
		
		mViewPager.setOnPageChangeListener(pageListener);
	}

	/**
	 * ViewPager切换监听方法
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}
	};

	/**
	 * 选择的Column里面的Tab
	 */
	private void selectTab(int tab_postion) {
		// Stored so that spotliveOnResume refreshes the fragment currently shown.
		columnSelectIndex = tab_postion;
		boolean isSelect;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int k = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			// Scroll offset that centres the chosen tab: its left edge plus half its width minus
			// half the screen width. E.g. left 540, width 540 and screen 1080 give 270.
			int i2 = l + k / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(i2, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			isSelect = j == tab_postion;
			checkView.setSelected(isSelect);
			if (isSelect) {
				View lineView = checkView.findViewById(ResourceIndexer.getResourceId("R.id.lable_line"));
				lineView.setVisibility(View.VISIBLE);
			} else {
				View lineView = checkView.findViewById(ResourceIndexer.getResourceId("R.id.lable_line"));
				lineView.setVisibility(View.INVISIBLE);
			}
		}
	}
}
