package com.dalrator.sdk.ui.view.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down menu under the title bar, one row (icon and name) per Function. A row tap reaches
 * the listener with the row's index in the list given to setFunctions.
 */
public class FunctionPopWindow {

	private final Context context;
	private final PopupWindow popupWindow;
	private final ListView listView;
	private final FunctionAdapter adapter = new FunctionAdapter();
	private List<Function> functions = new ArrayList<Function>();
	private final int width;

	public FunctionPopWindow(Context context) {
		this.context = context;
		width = context.getResources().getDisplayMetrics().widthPixels / 3;
		listView = new ListView(context);
		listView.setBackgroundColor(Color.rgb(0x44, 0x44, 0x44));
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}

	public void setFunctions(List<Function> functions) {
		this.functions = functions == null ? new ArrayList<Function>() : functions;
		adapter.notifyDataSetChanged();
	}

	public void setOnPopItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	/** Opens under the anchor, at its right edge. */
	public void showAsDropDown(View anchor) {
		popupWindow.showAsDropDown(anchor, anchor.getWidth() - width, 0);
	}

	public void dismiss() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	private class FunctionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return functions.size();
		}

		@Override
		public Object getItem(int position) {
			return functions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			float density = context.getResources().getDisplayMetrics().density;
			int pad = (int) (10 * density);
			int icon = (int) (24 * density);
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(context);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(pad, pad, pad, pad);
				row.addView(new ImageView(context), new LinearLayout.LayoutParams(icon, icon));
				TextView name = new TextView(context);
				name.setTextColor(Color.WHITE);
				name.setPadding(pad, 0, 0, 0);
				row.addView(name);
			}
			Function function = functions.get(position);
			((ImageView) row.getChildAt(0)).setImageResource(function.imgRes);
			((TextView) row.getChildAt(1)).setText(function.name);
			return row;
		}
	}
}
