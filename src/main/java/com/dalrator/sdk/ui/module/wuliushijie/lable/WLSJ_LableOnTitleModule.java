/*
 * Builds a tab strip in the title bar and pairs it with a ViewPager of order-list fragments,
 * choosing which tabs exist from the current app and freight role. The constructor fills tagList
 * with two tag constants; setAndStart inflates the page and either shows the login UI or builds
 * it. The build runs once, through initMainLayout, either from setAndStart or from
 * afterGetUserInfo once a login has saved the user info. Tab taps and swipes both end in
 * pageListener, which calls selectTab to update columnSelectIndex, the title, the tab backgrounds
 * and the strip scroll.
 */
package com.dalrator.sdk.ui.module.wuliushijie.lable;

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
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.ShapeTool;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.SanFragmentStatePagerAdapter;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.SanjinxingBaseFragment;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.San_BidsOfDriverFragment;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.San_FetchOrderFragment;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.San_UserAssetFragment;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class WLSJ_LableOnTitleModule extends SpotliveModule implements GetUserInfoInterface {

	private LinearLayout lableMainLayout;
	/**
	 * 自定义HorizontalScrollView在xml中更新顶部菜单的实例
	 */
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	/**
	 * 存储标题的布局
	 */
	private LinearLayout mRadioGroup_content;
	private LinearLayout ll_more_columns;
	private RelativeLayout rl_column;
	public ImageView shade_left;// 头部菜单两侧的渐变色
	public ImageView shade_right;
	private ViewPager mViewPager;
	private LinearLayout lable_rlayout;
	private RelativeLayout.LayoutParams lable_rlayoutParams;

	// 选中下标
	private int columnSelectIndex = 0;
	private SanFragmentStatePagerAdapter mAdapetr;
	private GradientDrawable bg_select;
	private GradientDrawable bg_unselect;

	// 屏幕步长
	private int mScreenWidth = 0;
	private int mItemWidth = 0;
	private List<SanjinxingBaseFragment> fragments = new ArrayList<SanjinxingBaseFragment>();

	/**
	 * The tag values only need to be distinct; getLableTitle and getCurrentFragmentByTag map each
	 * one to a title and a fragment.
	 */
	private static final int fragmentTag_person_bidding = 1;
	private static final int fragmentTag_person_order = 2;
	private static final int fragmentTag_driver_bidding = 3;
	private static final int fragmentTag_driver_order = 4;
	private static final int fragmentTag_sjx_person_trip = 5;
	private static final int fragmentTag_sjx_order = 6;
	private static final int fragmentTag_sjx_driver_bidding = 7;
	private static final int showMaxItemCount = 3;
	/**
	 * Static and public, so it is set outside this class; while it is true, each resume jumps to
	 * the last tab.
	 */
	public static boolean hasNewOrder = false;
	private List<Integer> tagList;

	/**
	 * The roles are checked in order and only the first match adds tabs. If none matches, tagList
	 * stays empty and initTabColumn hides the layout.
	 */
	public WLSJ_LableOnTitleModule(Context context) {
		super(context);

		if (tagList == null) {
			tagList = new ArrayList<Integer>();
		} else
			tagList.clear();

		if (WuliushijieTools.isHuozhuOnWuliushijie()) {
			tagList.add(fragmentTag_person_bidding);
			tagList.add(fragmentTag_person_order);
		} else if (WuliushijieTools.isSijiOnWuliushijie()) {
			tagList.add(fragmentTag_driver_bidding);
			tagList.add(fragmentTag_driver_order);
		} else if (CurrentApp.currentAppIsSanjinxing()) {
			tagList.add(fragmentTag_sjx_person_trip);
			tagList.add(fragmentTag_sjx_order);
		} else if (CurrentApp.currentAppIsSanjinxing_Driver()) {
			tagList.add(fragmentTag_sjx_driver_bidding);
			tagList.add(fragmentTag_sjx_order);
		}
	}

	/**
	 * The two freight roles use the same two titles. An unknown tag gives an empty string.
	 */
	private String getLableTitle(int tag) {
		String tagTitle = "";
		switch (tag) {
		case fragmentTag_person_bidding:
			tagTitle = "竞价中";
			break;
		case fragmentTag_person_order:
			tagTitle = "已中标";
			break;
		case fragmentTag_driver_bidding:
			tagTitle = "竞价中";
			break;
		case fragmentTag_driver_order:
			tagTitle = "已中标";
			break;
		case fragmentTag_sjx_person_trip:
			tagTitle = "我的行程";
			break;
		case fragmentTag_sjx_order:
			tagTitle = "我的订单";
			break;
		case fragmentTag_sjx_driver_bidding:
			tagTitle = "我的竞价";
			break;
		}
		return tagTitle;
	}

	@Override
	public void clearChildMemery() {
		// Adds this module's views to the inherited allViewsInLayout list after the base call has
		// run.
		super.clearChildMemery();
		allViewsInLayout.add(lableMainLayout);
		allViewsInLayout.add(mColumnHorizontalScrollView);
		allViewsInLayout.add(mRadioGroup_content);
		allViewsInLayout.add(ll_more_columns);
		allViewsInLayout.add(rl_column);
		allViewsInLayout.add(shade_left);
		allViewsInLayout.add(shade_right);
		allViewsInLayout.add(lable_rlayout);
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (!DalratorLoginAdapter.hasLogin())
			showLoginUi();
		else
			hideLoginUi();

		// The size check keeps columnSelectIndex inside the list, including when fragments is
		// still empty before the layout is built.
		if (fragments != null && fragments.size() >= columnSelectIndex + 1) {
			fragments.get(columnSelectIndex).updateUiView();
			if (hasNewOrder) {
				int index = fragments.size() - 1;
				mViewPager.setCurrentItem(index);
				selectTab(index);
			}
		}
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		DalratorLoginAdapter.tagEditUserInfo();
		this.transaction = transaction;
		mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// Each tab is a quarter of the screen wide, for example 1080 / 4 = 270 px.
		mItemWidth = mScreenWidth / 4;
		lableMainLayout = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.lable_on_title"), null);
		currentLayout.addView(lableMainLayout, params);
		// When a login is needed the pages are not built here; loginSuccess and then
		// afterGetUserInfo build them later.
		if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else
			initMainLayout();
	}

	/**
	 * Guards initView so the tabs and fragments are created once, even if both setAndStart and
	 * afterGetUserInfo reach initMainLayout.
	 */
	boolean hasInitLayout = false;

	private void initMainLayout() {
		if (!hasInitLayout) {
			initView();
			hasInitLayout = true;
		}
	}

	private void initView() {
		currentLayout.setVisibility(View.GONE);
		// The tab views belong to the inherited title_layout, not to lableMainLayout, so this
		// module writes into the shared title bar and hides its plain title text.
		mRadioGroup_content = (LinearLayout) title_layout.findViewById(ResourceIndexer.getResourceId("R.id.title_mRadioGroup_content"));
		lable_rlayout = (LinearLayout) title_layout.findViewById(ResourceIndexer.getResourceId("R.id.title_scroll_layout"));
		lable_rlayout.setVisibility(View.VISIBLE);
		hideTitleTxt();
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) title_layout.findViewById(ResourceIndexer
				.getResourceId("R.id.title_mColumnHorizontalScrollView"));
		rl_column = (RelativeLayout) title_layout.findViewById(ResourceIndexer.getResourceId("R.id.title_rl_column"));

		mViewPager = (ViewPager) lableMainLayout.findViewById(ResourceIndexer.getResourceId("R.id.lable_ontitle_mViewPager"));
		mViewPager.setOffscreenPageLimit(0);
		// Must run after mViewPager is found, because initFragment sets its adapter and listener.
		setChangelView();
	}

	private void setChangelView() {
		initTabColumn();
		initFragment();
	}

	/**
	 * 初始化头部的标题tab
	 */
	@SuppressWarnings("deprecation")
	private void initTabColumn() {
		mRadioGroup_content.removeAllViews();
		// With two tabs on a 1080 x 1920 screen, the centred tab container is 2 * 270 = 540 px
		// wide and 1920 / 13 = 147 px high.
		int count = tagList.size();
		if (count == 0)
			currentLayout.setVisibility(View.GONE);
		else
			currentLayout.setVisibility(View.VISIBLE);
		int screenHeight = SpotliveTabBarRootActivity.getScreenHeight();
		int scrollHeight = screenHeight / 13;
		int itemWith = count * mItemWidth;
		lable_rlayoutParams = new RelativeLayout.LayoutParams(itemWith, scrollHeight);
		lable_rlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lable_rlayout.setLayoutParams(lable_rlayoutParams);
		mColumnHorizontalScrollView.setParam((FragmentActivity) context, mScreenWidth, mRadioGroup_content, null, null, rl_column);
		// On a 1080 px screen selectedPad is 13, so each title gets 26 px of horizontal padding
		// and 13 px of vertical padding.
		int selectedPad = SpotliveTabBarRootActivity.getScreenWidth() / 80 + 0;
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			final RelativeLayout rLayout = (RelativeLayout) View.inflate(context,
					ResourceIndexer.getResourceId("R.layout.lable_item_title_layout"), null);
			params.leftMargin = 0;
			params.rightMargin = 0;
			final TextView localTextView = (TextView) rLayout.findViewById(ResourceIndexer.getResourceId("R.id.lable_title"));
			localTextView.setTextAppearance(context, ResourceIndexer.getResourceId("R.style.top_category_scroll_view_item_text"));
			localTextView.setGravity(Gravity.CENTER);
			localTextView.setTextSize(currentTxtSize);
			localTextView.setSingleLine();
			localTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			// Each tab's view id equals its position in the strip.
			rLayout.setId(i);
			localTextView.setText(getLableTitle(tagList.get(i)));
			// The two backgrounds are made once, from the first title's measured height, and every
			// tab shares them. A height of 40 gives a corner value of (40 + 8) / 2 = 24.
			if (bg_select == null) {
				localTextView.measure(0, 0);
				int w = localTextView.getMeasuredHeight();
				bg_select = ShapeTool.getNormalBtnShape(context, ThemeColors.themeColor, 0, 8, (w + 8) / 2);
				bg_unselect = ShapeTool.getNormalBtnShape(context, 0, 0, 8, (w + 8) / 2);
			}
			localTextView.setPadding(selectedPad * 2, selectedPad, selectedPad * 2, selectedPad);
			// The first tab starts with the selected background, while the selected state follows
			// columnSelectIndex.
			if (i == 0)
				localTextView.setBackground(bg_select);
			else
				localTextView.setBackground(bg_unselect);
			View lineView = rLayout.findViewById(ResourceIndexer.getResourceId("R.id.lable_line"));
			lineView.setBackgroundColor(ThemeColors.dividerColor);
			lineView.setVisibility(View.GONE);
			localTextView.setTextColor(ThemeColors.getTabTextColors(true));
			localTextView.measure(0, 0);
			RelativeLayout.LayoutParams lineP = new RelativeLayout.LayoutParams(localTextView.getMeasuredWidth(), 2);
			lineP.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lineP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			lineView.setLayoutParams(lineP);
			if (columnSelectIndex == i) {
				rLayout.setSelected(true);
			}
			rLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The inner i shadows the loop index and gives the clicked child's position.
					// setCurrentItem then fires pageListener when the page changes, which runs
					// selectTab.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View localView = mRadioGroup_content.getChildAt(i);
						if (localView != v) {
							localView.setSelected(false);
							localView.findViewById(ResourceIndexer.getResourceId("R.id.lable_title")).setBackground(bg_unselect);
						} else {
							localView.setSelected(true);
							localView.findViewById(ResourceIndexer.getResourceId("R.id.lable_title")).setBackground(bg_select);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			mRadioGroup_content.addView(rLayout, i, params);
		}
	}

	/**
	 * 页面切换后
	 * 
	 * @param tab_postion
	 */
	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		// The title bar text is set to the selected tab's label.
		setTitle(getLableTitle(tagList.get(tab_postion)));
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int k = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			// Aims to centre the tab on screen. For a tab at left 270 with width 270 on a 1080 px
			// screen, 270 + 135 - 540 = -135.
			int i2 = l + k / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(i2, 0);

		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;

				checkView.findViewById(ResourceIndexer.getResourceId("R.id.lable_title")).setBackground(bg_select);
			} else {
				ischeck = false;
				checkView.findViewById(ResourceIndexer.getResourceId("R.id.lable_title")).setBackground(bg_unselect);
			}
			checkView.setSelected(ischeck);
		}
	}

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Forwards the new page to selectTab, so swipes and tab taps reach the same selection
			// code.
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}
	};

	/**
	 * 初始化Fragment
	 */
	private void initFragment() {
		int count = tagList.size();
		// Clearing first means a rebuild does not keep fragments from an earlier tag list.
		fragments.clear();// 清空
		for (int i = 0; i < count; i++) {
			// tagList only ever holds the tag constants, so this never gets the null default case.
			SanjinxingBaseFragment fragment = getCurrentFragmentByTag(tagList.get(i));
			// The order tags of the two freight roles create the same fragment class, so this tag
			// is what tells those instances apart.
			fragment.setFragmentTag(tagList.get(i));
			fragments.add(fragment);
		}

		// The adapter gets the same fragments list that spotliveOnResume indexes, so page
		// positions match tab positions.
		mAdapetr = new SanFragmentStatePagerAdapter(((FragmentActivity) context).getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
	}

	// 创建fragment
	private SanjinxingBaseFragment getCurrentFragmentByTag(int tag) {
		// An unknown tag leaves this null.
		SanjinxingBaseFragment fragment = null;
		switch (tag) {
		case fragmentTag_person_bidding:
			fragment = new WLSJ_UserAssetFragment();
			break;
		case fragmentTag_person_order:
			fragment = new WLSJ_FetchOrderFragment();
			break;
		case fragmentTag_driver_bidding:
			fragment = new WLSJ_BidsOfDriverFragment();
			break;
		case fragmentTag_driver_order:
			fragment = new WLSJ_FetchOrderFragment();
			break;
		case fragmentTag_sjx_person_trip:
			fragment = new San_UserAssetFragment();
			break;
		case fragmentTag_sjx_order:
			fragment = new San_FetchOrderFragment();
			break;
		case fragmentTag_sjx_driver_bidding:
			fragment = new San_BidsOfDriverFragment();
			break;
		}
		return fragment;
	}

	@Override
	public void afterGetUserInfo(String info) {
		initMainLayout();
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		// Passes this module as the GetUserInfoInterface callback, whose afterGetUserInfo builds
		// the layout.
		DalratorLoginAdapter.saveUserInfo(context, this);
	}

}
