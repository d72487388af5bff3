/*
 * Shows the city names from AppConfig.cityNames as a list and hands the tapped name back to the
 * caller. onCreate sets the layout, styles the title bar and then builds the list. The row click
 * handler puts the chosen name under the chooseSingleCity key on the inherited mIntent, sets
 * RESULT_OK and finishes. The title bar's confirm button would return an empty string under the
 * same key, but it is hidden again as soon as its listener is attached.
 */
package com.dalrator.sdk.ui.stage.choose;

import android.content.Context;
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
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

public class ChooseSingleCityActivity extends DalratorActivity {
	BaseListView listView;
	RelativeLayout.LayoutParams params_title_icon_left;

	TextView login_title;
	ImageView login_back;
	RelativeLayout login_title_layout;
	AyButton title_right_btn;
	List<String> citys;
	/**
	 * Extra key under which the chosen city name, or an empty string from the confirm button, is
	 * returned.
	 */
	public static final String chooseSingleCity = "chooseSingleCity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initTitleLayout and initList, because both find their
		// views with findViewById.
		setContentView(ResourceIndexer.getResourceId("R.layout.choose_single_city"));
		initTitleLayout();
		initList();

	}

	/**
	 * Copies AppConfig.cityNames into citys in array order. A null array leaves the list empty, so
	 * the screen shows no rows instead of failing.
	 */
	private void initListData() {
		citys = new ArrayList<String>();
		if (AppConfig.cityNames != null) {
			int length = AppConfig.cityNames.length;
			for (int i = 0; i < length; i++) {
				citys.add(AppConfig.cityNames[i]);
			}
		}

	}

	private void initList() {
		listView = (BaseListView) findViewById(ResourceIndexer.getResourceId("R.id.choose_single_city"));
		CityAdapter adapter = new CityAdapter(this);
		// citys is filled here, before any click can read it by position, so row positions and
		// list indexes match one to one.
		initListData();
		adapter.setCitys(citys);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same citys list the adapter draws, so tapping the third row
				// returns cityNames[2].
				mIntent.putExtra(chooseSingleCity, citys.get(position));
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});
	}

	private void initTitleLayout() {

		// The icon side is 70% of the title bar height, using integer division; a height of 50
		// gives 35.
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
		title_right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {

					// Returns an empty string in place of a city name.
					mIntent.putExtra(chooseSingleCity, "");
					setResult(RESULT_OK, mIntent);
					finish();
				}
			}
		});
		// The button is hidden right after setup, so here a result is set only by a row tap. The
		// back icon finishes without setting one.
		title_right_btn.setVisibility(View.GONE);

	}

	/**
	 * Shows AppConfig.backIconResource unless AppConfig.hideBackIcon is set. The click handler
	 * checks the flag again, so a hidden icon never closes the screen.
	 */
	private void editLeftIcon(ImageView view) {

		view.setEnabled(true);

		view.setClickable(true);

		if (AppConfig.hideBackIcon) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setImageResource(AppConfig.backIconResource);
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
	 * Draws rows from whichever list setCitys last gave it. The constructor's empty list means
	 * zero rows if setCitys is never called. getItem returns the position itself and getItemId
	 * returns 0 for every row, so only the position identifies a row.
	 */
	class CityAdapter extends BaseAdapter {
		Context context;
		List<String> citys;

		public CityAdapter(Context context) {
			this.context = context;
			citys = new ArrayList<String>();
		}

		public void setCitys(List<String> citys) {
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
			ViewHolder holder = null;
			// Each row is inflated once and then reused through the ViewHolder stored as its tag.
			// On reuse only the text is refreshed, and the tick icon stays hidden because this
			// list has no selected state.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, ResourceIndexer.getResourceId("R.layout.wlsj_choosecity_item"), null);
				holder.name = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.wlsj_choosecity_item_txt"));
				holder.chooseIcon = (ImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.wlsj_choosecity_item_img"));
				holder.chooseIcon.setImageResource(ResourceIndexer.getResourceId("R.drawable.sf_select_red"));
				holder.chooseIcon.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String city = citys.get(position);
			holder.name.setText(city);

			return convertView;
		}
	}

	class ViewHolder {
		TextView name;
		ImageView chooseIcon;

	}

}
