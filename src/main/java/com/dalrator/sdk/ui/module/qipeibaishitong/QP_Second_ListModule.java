/*
 * Shows a two-level item list: the groups under the current transaction become section headers,
 * and their child items fill a pinned-header list with an alphabet bar on the right. setAndStart
 * inflates the layout before building the lists, and updateList rebuilds them and then toggles the
 * no-data view. The lists menuList (groups) and allList (all children, flattened) are shared by
 * the adapter, the item click handler and the alphabet bar, so each must be rebuilt together with
 * the other. The alphabet bar maps a touched title to the first child row of the matching group.
 */
package com.dalrator.sdk.ui.module.qipeibaishitong;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.contacts.AlphabetScrollBar;
import com.dalrator.sdk.ui.module.fastorder.PinnedHeaderListView;
import com.dalrator.sdk.ui.module.subsidy.SubsidyItemListAdapter;
import com.dalrator.sdk.ui.module.subsidy.SubsidyMainListAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class QP_Second_ListModule extends SpotliveModule {

	SubsidyItemListAdapter itemListAdapter;
	Item selectParentItem;
	Animation in, out;

	/**
	 * Groups fetched for the current transaction; the alphabet bar's letters and the section
	 * headers both come from this list.
	 */
	List<Item> menuList;
	/**
	 * Children of every group in menuList, appended group by group, so a list position equals an
	 * index here.
	 */
	List<Item> allList;
	FrameLayout mainLayout;
	SubsidyMainListAdapter sortAdapter;

	PinnedHeaderListView pinnedHeaderListView;
	private AlphabetScrollBar m_asb; // 右边的字母列表
	TextView m_letterNotice;

	public QP_Second_ListModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		// parentItem is inherited; it is looked up from the transaction id and parent id before
		// any view is built.
		parentItem = MousekeTools.getItemFromItemId(
				transaction.getTransactionId(), transaction.getParentId());
		// The layout must be inflated first because initList reads m_asb and pinnedHeaderListView.
		initMainLayout();
		initList();
	}

	private void initMainLayout() {
		mainLayout = (FrameLayout) View
				.inflate(context, ResourceIndexer
						.getResourceId("R.layout.qp_second_list_layout"), null);
		currentLayout.addView(mainLayout, params);

		pinnedHeaderListView = (PinnedHeaderListView) findViewById(mainLayout,
				ResourceIndexer
						.getResourceId("R.id.qp_second_main_list"));
		pinnedHeaderListView.setVerticalScrollBarEnabled(false);

		m_asb = (AlphabetScrollBar) findViewById(mainLayout,
				ResourceIndexer
						.getResourceId("R.id.qp_second_right_list"));
		m_asb.setOnTouchBarListener(new ScrollBarListener());
		m_letterNotice = (TextView) findViewById(mainLayout,
				ResourceIndexer
						.getResourceId("R.id.qp_second_letter_notice"));
		m_asb.setTextView(m_letterNotice);
	}

	@Override
	public void updateList() {
		super.updateList();
		initList();
		// Runs after initList so the no-data view reflects the newly fetched menuList.
		check();
	}

	private void check() {
		if (menuList.size() == 0) {
			showNodataLayout();
		} else {
			hideNodataLayout();
		}
	}

	private void initList() {
		// The old list is cleared in place before menuList is reassigned below, so an adapter
		// still holding the old reference sees it empty.
		if (menuList != null) {
			menuList.clear();
		}
		if (allList != null) {
			allList.clear();
		} else {
			allList = new ArrayList<Item>();
		}
		menuList = MousekeTools.getShowItems(transaction.getTransactionId(), 0,
				1);
		int count = menuList.size();
		// With no groups the alphabet bar is hidden, and an existing adapter is handed the empty
		// lists so stale rows disappear.
		if (count == 0) {
			m_asb.setVisibility(View.GONE);
			if (sortAdapter != null) {
				sortAdapter.setList(menuList, allList);
				sortAdapter.notifyDataSetChanged();
			}
		} else {
			m_asb.setVisibility(View.VISIBLE);
			m_asb.setMAlphabet(menuList);
			List<Item> childList;
			// For groups A and B with 3 and 2 children, allList holds A's 3 children at indexes 0
			// to 2, then B's at 3 and 4.
			for (int i = 0; i < count; i++) {
				childList = MousekeTools.getShowItems(
						menuList.get(i).getItemId(), 0, 1);
				for (Item item : childList) {
					allList.add(item);
				}
			}
			// The adapter, pinned header and click listener are set up only on the first non-empty
			// load; later loads just swap the lists and notify.
			if (sortAdapter == null) {
				sortAdapter = new SubsidyMainListAdapter(context);
				sortAdapter.setList(menuList, allList);
				sortAdapter.setImgWidth(mainListImg_w);
				pinnedHeaderListView.setAdapter(sortAdapter);

				pinnedHeaderListView.setOnScrollListener(sortAdapter);
				pinnedHeaderListView
						.setPinnedHeaderView(((Activity) context)
								.getLayoutInflater()
								.inflate(
										ResourceIndexer
												.getResourceId("R.layout.fast_order_sort_title"),
										pinnedHeaderListView, false));
				pinnedHeaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						if(AvoidDoubleClick.clickAble()){
							// The clicked position indexes allList directly, which relies on the
							// flattened order built above.
							Item item = allList.get(position);
							MousekeTools.displayNextUi(item.getItemId(),
									item.getParentId(),
									Integer.parseInt(item.getType()),
									item.getOption1(), item.getSpotLayout(),
									SpotLiveEngine.userInfo, context);
						}
					}
				});
			} else {
				sortAdapter.setList(menuList, allList);
				sortAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Thumbnail width for list rows is one fifth of the screen, e.g. 216 px on a 1080 px wide
	 * screen.
	 */
	int mainListImg_w = SpotliveTabBarRootActivity.getScreenWidth() / 5;

	private class ScrollBarListener implements
			AlphabetScrollBar.OnTouchBarListener {
		@Override
		public void onTouch(String str) {
			int size = menuList.size();
			int selectPosion = -1;
			// Only checks whether any group has this exact title; scrolling is skipped when none
			// does.
			for (int i = 0; i < size; i++) {
				if (menuList.get(i).getTitle().equals(str)) {
					selectPosion = i;
				}
			}

			// 每次点击都要滚动
			if (selectPosion != -1) {
				int posion = getCurrentPositionWithTitle(str);
				pinnedHeaderListView.setSelection(posion);
			}
		}
	}

	/**
	 * Returns the allList index of the first child whose parentId is the id of the last group
	 * titled str, or -1 when nothing matches. Example: if group B has id 9 and its children sit at
	 * indexes 3 and 4, "B" gives 3.
	 */
	public int getCurrentPositionWithTitle(String str) {
		int size = menuList.size();
		Item item;
		long pointItemId = 0;
		// 取最后一个标题匹配的分组
		for (int i = 0; i < size; i++) {
			item = menuList.get(i);
			if (item.getTitle().equals(str)) {
				pointItemId = item.getItemId();
			}
		}
		int allSize = allList.size();
		// A group with no children, or an unmatched title that leaves pointItemId at 0, falls
		// through to -1 unless a child has parentId 0.
		for (int i = 0; i < allSize; i++) {
			if (pointItemId == allList.get(i).getParentId()) {
				return i;
			}
		}
		return -1;
	}
}
