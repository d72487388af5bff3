/*
 * Lets the user tick any number of names from MM_Kind.ChuchengClassifyData and returns the ticked
 * ones as a JSON array string. onCreate reads earlier choices, a ';'-separated string under the
 * singlelist_checkbox extra, and uses them to preselect rows while building mm_trees. Row taps
 * flip isSelect on the shared MM_Tree objects and redraw the list. The confirm button collects the
 * ticked names into JSON, puts them under "MM_chooseKind" on the launching intent and finishes
 * with RESULT_OK.
 */
package com.dalrator.sdk.ui.stage.choose;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.miaomu.MM_Kind;
import com.dalrator.sdk.ui.module.miaomu.MM_Tree;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SingleListCheckboxActivity extends DalratorActivity {
	BaseListView listView;
	RelativeLayout.LayoutParams params_title_icon_left;

	TextView login_title;
	Intent intent;
	ImageView login_back;
	RelativeLayout login_title_layout;
	AyButton title_right_btn;
	List<MM_Tree> mm_trees;

	/**
	 * Extra key for the incoming ';'-separated names to preselect. The result is returned under
	 * "MM_chooseKind" instead.
	 */
	public static final String singlelist_checkbox = "singlelist_checkbox";
	CityAdapter cityAdapter;
	String fromParent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceIndexer.getResourceId("R.layout.single_list_checkbox"));

		// The launching intent is kept and later passed to setResult, so the extras it arrived
		// with go back to the caller along with the result.
		intent = getIntent();
		fromParent = intent.getStringExtra(singlelist_checkbox);
		// Must run after fromParent is read, because hasChooseThis checks it for every name.
		initMMtrees();
		initTitleLayout();

		initOtherUi();
	}

	/**
	 * Builds one MM_Tree per source name, in source order, with its tick preset from fromParent. A
	 * null source leaves the list empty.
	 */
	private void initMMtrees() {
		mm_trees = new ArrayList<MM_Tree>();
		if (MM_Kind.ChuchengClassifyData != null) {
			int length = MM_Kind.ChuchengClassifyData.size();
			for (int i = 0; i < length; i++) {
				String temp = MM_Kind.ChuchengClassifyData.get(i);
				MM_Tree m = new MM_Tree();
				m.name = temp;
				m.isSelect = hasChooseThis(temp);
				mm_trees.add(m);
			}
		}
	}

	/**
	 * Matches each ';'-separated part exactly and with case. With fromParent "Pine;Oak", "Oak" is
	 * ticked but "oak" and "Oa" are not. An empty fromParent ticks nothing.
	 */
	private boolean hasChooseThis(String name) {
		if (!fromParent.equals("")) {
			String containsNames1[] = fromParent.split(";");
			for (String string : containsNames1) {
				if (string.equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	private void initOtherUi() {

		listView = (BaseListView) findViewById(ResourceIndexer.getResourceId("R.id.single_list_checkbox_view"));
		int oneThredWidth = SpotliveTabBarRootActivity.getScreenWidth() / 3;
		LinearLayout.LayoutParams listViewParam = new LinearLayout.LayoutParams(oneThredWidth, LinearLayout.LayoutParams.FILL_PARENT);
		cityAdapter = new CityAdapter(this);
		cityAdapter.setCitys(mm_trees);
		listView.setAdapter(cityAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles the same object the adapter holds, since setCitys stores the list
				// itself. notifyDataSetChanged is enough to redraw the new tick.
				MM_Tree m = mm_trees.get(position);
				if (m.isSelect) {
					m.isSelect = false;
				} else {
					m.isSelect = true;
				}
				cityAdapter.setCitys(mm_trees);
				cityAdapter.notifyDataSetChanged();
			}
		});

	}

	private void initTitleLayout() {

		int smallIconWidth = AppConfig.titleBarHeight * 7 / 10;
		params_title_icon_left = new RelativeLayout.LayoutParams(smallIconWidth, smallIconWidth);
		params_title_icon_left.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params_title_icon_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

		login_title = (TextView) findViewById(ResourceIndexer.getResourceId("R.id.title_aylist"));

		login_title_layout = (RelativeLayout) findViewById(ResourceIndexer.getResourceId("R.id.window_title_layout"));
		login_title_layout.setBackgroundColor(ThemeColors.titleBackgroundColor);

		login_title.setTextColor(ThemeColors.titleTextColor);

		LinearLayout.LayoutParams login_title_layout_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, AppConfig.titleBarHeight);

		login_back = (ImageView) login_title_layout.findViewById(ResourceIndexer.getResourceId("R.id.title_share"));
		editLeftIcon(login_back);

		login_back.setLayoutParams(params_title_icon_left);

		login_title_layout.setLayoutParams(login_title_layout_params);

		login_title.setTextSize(AppConfig.titleTextSize);
		login_title.setSingleLine();

		title_right_btn = (AyButton) login_title_layout.findViewById(ResourceIndexer.getResourceId("R.id.title_right"));
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText("确定");
		title_right_btn.setTranBgBtn(this);
		// The AvoidDoubleClick check keeps a quick second tap from setting the result and calling
		// finish twice.
		title_right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					intent.putExtra("MM_chooseKind", getKindArray());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

	}

	/**
	 * Ticked names keep mm_trees order, not tap order. With A and C ticked out of A, B and C the
	 * result is ["A","C"]; with none ticked it is "[]".
	 */
	private String getKindArray() {
		int length = mm_trees.size();
		List<String> kindlist = new ArrayList<String>();
		for (int i = 0; i < length; i++) {
			MM_Tree m = mm_trees.get(i);
			if (m.isSelect) {
				kindlist.add(m.name);
			}
		}

		JSONArray mJSONArray = new JSONArray();
		for (String kind : kindlist) {
			mJSONArray.put(kind);
		}
		return mJSONArray.toString();
	}

	private void editLeftIcon(ImageView view) {

		view.setEnabled(true);

		view.setClickable(true);

		if (AppConfig.hideBackIcon) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			// Two apps, chosen through CurrentApp, get a different back drawable; all others use
			// the default back_icon.
			if (CurrentApp.currentAppIsYangche() || CurrentApp.currentAppIsWuliushijie()) {
				view.setImageResource(ResourceIndexer.getResourceId("R.drawable.back_icon_car"));
			} else {
				view.setImageResource(ResourceIndexer.getResourceId("R.drawable.back_icon"));
			}

		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!AppConfig.hideBackIcon) {
					finish();
				}
			}
		});

	}

	/**
	 * Works like the city adapter on the other screen, but each row is an MM_Tree whose isSelect
	 * flag drives the tick icon. Positions match mm_trees indexes, which the click handler relies
	 * on.
	 */
	class CityAdapter extends BaseAdapter {
		Context context;
		List<MM_Tree> citys;

		public CityAdapter(Context context) {
			this.context = context;
			citys = new ArrayList<MM_Tree>();
		}

		public void setCitys(List<MM_Tree> citys) {
			this.citys = citys;
		}

		@Override
		public int getCount() {
			return citys.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and reused through the ViewHolder tag. The tick drawable is
			// set only at inflation, while its visibility is set on every call.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, ResourceIndexer.getResourceId("R.layout.wlsj_choosecity_item"), null);
				holder.name = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.wlsj_choosecity_item_txt"));
				holder.chooseIcon = (ImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.wlsj_choosecity_item_img"));
				holder.chooseIcon.setImageResource(ResourceIndexer.getResourceId("R.drawable.sf_select_red"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MM_Tree tree = citys.get(position);
			holder.name.setText(tree.name);

			// Visibility is set on every bind so a reused row never keeps the previous row's tick.
			// INVISIBLE rather than GONE keeps the icon's space, so the names stay aligned.
			if (tree.isSelect) {
				holder.chooseIcon.setVisibility(View.VISIBLE);
			} else {
				holder.chooseIcon.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	class ViewHolder {
		TextView name;
		ImageView chooseIcon;

	}

}
