/*
 * Shows a drop-down picker in a PopupWindow with a list of first-level keys on the left and the
 * second-level keys of the chosen one on the right, or the right list alone. setL1List or
 * setL2List loads data and sizes the lists. showAsDropDown shows the window and records the
 * clickLayout that is passed back with each choice. Choosing a first-level key that has no
 * children, or any second-level key, reports value, title and field through PopChooseListener and
 * dismisses; each dismissal also calls onDismiss. Both adapters read the l1List and l2List fields
 * directly, so replacing a field and calling notifyDataSetChanged is how a pane is refreshed.
 */
package com.dalrator.sdk.ui.module.aizhecheng;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.ayfo.AyfoBoothKeysL1;
import com.dalrator.sdk.beans.ayfo.AyfoBoothKeysL2;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

public class LoveCityPopWindow {
	private Context context;
	private PopupWindow popupWindow;
	private LinearLayout clickLayout;

	private List<AyfoBoothKeysL1> l1List = new ArrayList<AyfoBoothKeysL1>();
	private List<AyfoBoothKeysL2> l2List = new ArrayList<AyfoBoothKeysL2>();
	/**
	 * True after setL2List and false after setL1List; it picks the right pane's background colour.
	 */
	private boolean singleList = false;

	private L1Adapter l1Adapter;
	private L2Adapter l2Adapter;

	private BaseListView leftListView;
	private BaseListView rightListView;

	/**
	 * onChoose receives the chosen value, its display title, its field (passed as sort) and the
	 * layout given to showAsDropDown.
	 */
	public interface PopChooseListener {
		void onChoose(String value, String showTitle, String sort,
				LinearLayout clickLayout);

		void onDismiss();
	}

	private PopChooseListener chooseListener;

	public LoveCityPopWindow(Context context) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(
				ResourceIndexer.getResourceId("R.layout.merchants_pop"), null);
		leftListView = (BaseListView) view
				.findViewById(ResourceIndexer
						.getResourceId("R.id.merchants_left_list"));
		rightListView = (BaseListView) view
				.findViewById(ResourceIndexer
						.getResourceId("R.id.merchants_right_list"));

		l1Adapter = new L1Adapter();
		l2Adapter = new L2Adapter();
		leftListView.setAdapter(l1Adapter);
		rightListView.setAdapter(l2Adapter);
		MousekeTools.setListViewHeightBasedOnChildren(leftListView);

		leftListView.setFocusableInTouchMode(true);
		leftListView.setFocusable(true);

		rightListView.setFocusableInTouchMode(true);
		rightListView.setFocusable(true);
		// A touch that reaches the root view closes the window; returning false lets the event
		// keep propagating.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return false;
			}
		});
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// A non-null background is what lets outside touches and the back key close a PopupWindow
		// on older platform versions; clearViews removes it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		setListViewClick();
	}

	private void setListViewClick() {
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// The tapped key is marked first so that l1Adapter draws it as chosen; l2List then
				// becomes that key's own list object.
				choosePositionForL1(l1List, position);
				AyfoBoothKeysL1 l1 = l1List.get(position);
				l2List = l1.l2List;
				// A key without children reports its noData value and field instead of opening the
				// right pane.
				if (l2List.size() == 0) {
					if (chooseListener != null)
						chooseListener.onChoose(l1.noDataActionValue,
								l1.showTitle, l1.noDataActionField, clickLayout);
					dismiss();
				} else {
					l2Adapter.notifyDataSetChanged();
				}
				l1Adapter.notifyDataSetChanged();
			}
		});

		rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// Entries are read from the l2List currently shown, which is the list of the last
				// tapped key or the list given to setL2List.
				String value = l2List.get(position).actionValue;
				if (chooseListener != null)
					chooseListener.onChoose(value,
							l2List.get(position).showTitle,
							l2List.get(position).actionField, clickLayout);
				dismiss();
			}
		});
	}

	public void setPopChooseListener(PopChooseListener chooseListener) {
		this.chooseListener = chooseListener;
	}

	/**
	 * Row backgrounds follow singleList, matching the colour updateListViewLayoutP gives the right
	 * list.
	 */
	private final class L2Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return l2List.size();
		}

		@Override
		public Object getItem(int position) {
			return l2List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(context);
				convertView = layoutInflater.inflate(
						ResourceIndexer
								.getResourceId("R.layout.popmenu_city_item"),
						null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.groupItem = (TextView) convertView
						.findViewById(ResourceIndexer
								.getResourceId("R.id.popmenu_city_item_txt"));
				holder.groupItem.setTextColor(ThemeColors.textColor);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AyfoBoothKeysL2 byFilter = l2List.get(position);
			holder.groupItem.setText(byFilter.showTitle);
			if (singleList) {
				convertView
						.setBackgroundColor(ThemeColors.singleListBackgroundColor);
			} else {
				convertView
						.setBackgroundColor(ThemeColors.multiListBackgroundColor);
			}
			return convertView;
		}
	}

	/**
	 * Both adapters inflate the same row layout, so one holder type serves them.
	 */
	private class ViewHolder {
		TextView groupItem;
	}

	private final class L1Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return l1List.size();
		}

		@Override
		public Object getItem(int position) {
			return l1List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(context);
				convertView = layoutInflater.inflate(
						ResourceIndexer.getResourceId("R.layout.popmenu_city_item"),
						null);
				convertView.setBackgroundResource(ResourceIndexer.getResourceId("R.drawable.menu_item_bg"));
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.groupItem = (TextView) convertView.findViewById(ResourceIndexer
								.getResourceId("R.id.popmenu_city_item_txt"));
				holder.groupItem.setTextColor(ThemeColors.textColor);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AyfoBoothKeysL1 byFilter = l1List.get(position);
			holder.groupItem.setText(byFilter.showTitle);
			// The chosen row gets the multi-list colour, the same colour the right list has in
			// two-pane mode.
			if (byFilter.isChoose) {
				holder.groupItem.setTextColor(ThemeColors.selectedTextColor);
				convertView
						.setBackgroundColor(ThemeColors.multiListBackgroundColor);
			} else {
				holder.groupItem.setTextColor(ThemeColors.textColor);
				convertView
						.setBackgroundColor(ThemeColors.singleListBackgroundColor);
			}
			return convertView;
		}
	}

	/**
	 * With position in range exactly one key is flagged; an out-of-range position clears all
	 * flags.
	 */
	private void choosePositionForL1(List<AyfoBoothKeysL1> list, int position) {
		for (int i = 0, size = list.size(); i < size; i++) {
			AyfoBoothKeysL1 c = list.get(i);
			if (i == position) {
				c.isChoose = true;
			} else {
				c.isChoose = false;
			}
		}
	}

	/**
	 * Selects the first key, shows its children on the right and splits the width 4/9 to 5/9: for
	 * 1080 px, 480 left and 600 right.
	 */
	public void setL1List(List<AyfoBoothKeysL1> list) {
		this.l1List = list;
		singleList = false;
		int size = list.size();
		// For an empty list both panes are emptied and this returns before any resize.
		if (size == 0) {
			l2List = new ArrayList<AyfoBoothKeysL2>();
			l2Adapter.notifyDataSetChanged();
			l1Adapter.notifyDataSetChanged();
			return;
		}
		choosePositionForL1(list, 0);
		int width = SpotliveTabBarRootActivity.getScreenWidth();
		int leftWidth = width * 4 / 9;
		int rightWidth = width - leftWidth;
		if (size > 0) {
			l2List = list.get(0).l2List;
			l2Adapter.notifyDataSetChanged();
		}
		l1Adapter.notifyDataSetChanged();
		int showLines = getShowLines(list);
		updateListViewLayoutP(leftWidth, rightWidth, showLines);
	}

	/**
	 * Single-list mode: the left list gets width 0 and the right list takes the full screen width.
	 */
	public void setL2List(List<AyfoBoothKeysL2> list) {
		this.l2List = list;
		singleList = true;
		int width = SpotliveTabBarRootActivity.getScreenWidth();
		l2Adapter.notifyDataSetChanged();
		int showLines = getShowLinesOnlyL2(list);
		updateListViewLayoutP(0, width, showLines);
	}

	/**
	 * Returns the larger of the key count and the biggest child count, capped at 7: three keys
	 * with 2, 9 and 4 children give 9, then 7.
	 */
	private int getShowLines(List<AyfoBoothKeysL1> list) {
		int size = list.size();
		int max = 0;
		for (int i = 0; i < size; i++) {
			AyfoBoothKeysL1 l1 = list.get(i);
			int l2Size = l1.l2List.size();
			max = l2Size > max ? l2Size : max;
		}
		max = size > max ? size : max;
		max = max > 7 ? 7 : max;
		return max;
	}

	private static final int maxLines = 7;

	/**
	 * Caps the row count at 7, so 10 entries give 7.
	 */
	private int getShowLinesOnlyL2(List<AyfoBoothKeysL2> list) {
		int size = list.size();
		size = size > 7 ? 7 : size;
		return size;
	}

	/**
	 * Height of both lists is the average measured row height times showLines. The left list is
	 * measured first; when it has no rows the right list is measured instead. Five 60 px rows with
	 * 1 px dividers give 304, an average of 60, and 420 for seven lines.
	 */
	private void updateListViewLayoutP(int leftWidth, int rightWidth,
			int showLines) {
		leftListView.setBackgroundResource(ResourceIndexer.getResourceId("R.drawable.menu_item_bg"));
		if (singleList) {
			rightListView
					.setBackgroundColor(ThemeColors.singleListBackgroundColor);
		} else {
			rightListView
					.setBackgroundColor(ThemeColors.multiListBackgroundColor);
		}
		int totalHeight = getTotalHeightofListView(leftListView);
		int adapterCount = l1Adapter.getCount();
		if (adapterCount == 0) {
			totalHeight = getTotalHeightofListView(rightListView);
			adapterCount = l2Adapter.getCount();
		}
		// With no rows the height becomes 0, avoiding a division by zero.
		int avg = adapterCount == 0 ? 0 : totalHeight / adapterCount;
		int viewHeight = avg * showLines;
		leftListView.setLayoutParams(new LinearLayout.LayoutParams(leftWidth,
				viewHeight));
		rightListView.setLayoutParams(new LinearLayout.LayoutParams(rightWidth,
				viewHeight));
	}

	/**
	 * Measures every row unconstrained and adds count - 1 dividers; as a side effect it writes
	 * that height into the list's layout params, which the caller then overrides.
	 */
	private int getTotalHeightofListView(ListView listView) {
		ListAdapter mAdapter = listView.getAdapter();
		if (mAdapter == null) {
			return 0;
		}
		int totalHeight = 0;

		for (int i = 0; i < mAdapter.getCount(); i++) {
			View mView = mAdapter.getView(i, null, listView);
			mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += mView.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (mAdapter.getCount() - 1));
		totalHeight = params.height;
		listView.setLayoutParams(params);
		listView.requestLayout();
		return totalHeight;
	}

	/**
	 * Only drops the window background; the window is not dismissed.
	 */
	public void clearViews() {
		if (popupWindow != null) {
			popupWindow.setBackgroundDrawable(null);
		}
	}

	public void showAsDropDown(LinearLayout clickLayout, View parent) {
		this.clickLayout = clickLayout;
		// The vertical offset comes from a dimension resource; focus and outside touch are set
		// after showing, and update applies them.
		popupWindow.showAsDropDown(parent, 0, context.getResources()
				.getDimensionPixelSize(ResourceIndexer.getResourceId("R.dimen.popmenu_yoff")));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();

		// The dismiss listener is installed again on each show, so each dismissal reports to the
		// current chooseListener.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (chooseListener != null) {
					chooseListener.onDismiss();
				}
			}
		});
	}

	/**
	 * Does nothing when the window is not showing, so click handlers and the touch listener can
	 * call it freely.
	 */
	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public boolean isShowing() {
		if (popupWindow != null && popupWindow.isShowing())
			return true;
		return false;
	}

}
