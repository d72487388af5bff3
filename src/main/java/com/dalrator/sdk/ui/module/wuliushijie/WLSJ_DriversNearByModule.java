/*
 * Shows a pull-to-refresh list of drivers near the device's last known location, fetched page by
 * page from the server URL in AppConfig.driversNearbyUrl. setAndStart reads the title and search
 * radius from the transaction's item and builds the list view. spotliveOnResume, loginSuccess and
 * the layout's refresh and load-more callbacks each set currentState and then call
 * getDriversNearBy. That state picks the requested page, decides whether notifyDrivers replaces or
 * extends the shared allDrivers and showDrivers lists, and tells afterOperationList which pull
 * animation to finish. The adapter renders showDrivers and works out each row's distance when the
 * row is drawn.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.maps.model.LatLng;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.map.tools.MapDistanceTools;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_DriverNearBy;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WLSJ_DriversNearByModule extends SpotliveModule {

	/**
	 * currentState holds one of these two values, and it must be set before each request because
	 * the response handlers read it later.
	 */
	private static final int REFRESH = 1;
	private static final int LoadMore = 2;

	private PullableListView pullableListView;

	private PullToRefreshLayout refreshLayout;
	private int currentState = REFRESH;

	/**
	 * A successful refresh sets nextPage to firstPage + 1 (2), and each non-empty load-more page
	 * adds one more.
	 */
	private int firstPage = 1;
	private int nextPage = firstPage;
	int listViewPad = 1;

	public WLSJ_DriversNearByModule(Context context) {
		super(context);
		// Replaces the default padding of 1 with a value that scales with the screen, for example
		// 720 px wide / 80 = 9 px on every side of each row.
		listViewPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
		showDrivers = new ArrayList<WLSJ_DriverNearBy>();
		allDrivers = new ArrayList<WLSJ_DriverNearBy>();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		Item item = MousekeTools.getItemFromItemId(
				transaction.getTransactionId(), transaction.getParentId());
		if (item != null) {
			setTitle(item.getTitle());
			int i = 0;

			try {
				// option7 holds the radius as text; a non-numeric value or one of 0 or less keeps
				// the default searchRadius of 5000.
				i = Integer.parseInt(item.getOption7());
			} catch (Exception e) {
			}

			if (i > 0) {
				searchRadius = i;
			}
		} else {
			setTitle("附近车主");
		}
		setNodataDesc("附近无车主");

		initMainLayout();
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
	}

	private void initMainLayout() {
		initRefreshListView();
		// currentLayout and params come from SpotliveModule, so the base class must have created
		// them before this runs.
		currentLayout.addView(refreshLayout, params);
	}

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;
				// Both gesture paths pass true, so no dialog is shown while the pull animation is
				// already visible.
				getDriversNearBy(true, pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = LoadMore;
				getDriversNearBy(true, pullToRefreshLayout);
			}
		});

		pullableListView = (PullableListView) findViewById(refreshLayout,
				ResourceIndexer.getResourceId("R.id.personal_space_listview"));
		Drawable divider = new ColorDrawable(Color.GRAY);
		divider.setAlpha(50);
		pullableListView.setDivider(divider);
		pullableListView.setDividerHeight(1);
		sijiAdapter = new SijiAdapter();
		pullableListView.setAdapter(sijiAdapter);
	}

	private void getDriversNearBy(boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		final Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.hideDialog(hideDialog);
		JSONObject oo = new JSONObject();
		try {
			// The last known location is read again for each request, so a pull always sends the
			// latest position the engine holds.
			oo.put("latitude", SpotLiveEngine.instance.readLastKnownLocation()
					.getLatitude());
			oo.put("longitude", SpotLiveEngine.instance.readLastKnownLocation()
					.getLongitude());
			oo.put("radius", searchRadius);
			oo.put("page", getCurrentPage());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If building the JSON fails, the stack trace is printed and whatever fields were already
		// added are still sent.
		task.setRequestUrl(AppConfig.driversNearbyUrl, oo);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				notifyDrivers(result);
				afterOperationList(pullToRefreshLayout);
			}

			@Override
			public void onFailed(String ErrorMsg) {
				// A failed refresh empties both lists and resets paging so the no-data view
				// appears, while a failed load-more keeps the rows already shown.
				switch (currentState) {
				case REFRESH:
					allDrivers.clear();
					nextPage = firstPage;
					showDrivers.clear();
					sijiAdapter.notifyDataSetChanged();
					break;
				case LoadMore:
				default:
					break;
				}

				afterOperationList(pullToRefreshLayout);
			}
		});
		task.executeFirst(taskTag);
	}

	/**
	 * REFRESH always asks for page 1 and LoadMore asks for nextPage.
	 */
	private int getCurrentPage() {
		int currentPage = 0;
		switch (currentState) {
		case REFRESH:
			currentPage = firstPage;
			break;
		case LoadMore:
			currentPage = nextPage;
			break;
		}
		return currentPage;
	}

	/**
	 * Sent unchanged as the radius field of the request.
	 */
	int searchRadius = 5000;

	private LatLng getCurrentLatLng() {

		// The location fields are strings, and Double.parseDouble throws if they are not numeric,
		// which would stop the row being drawn.
		double currentLat = Double.parseDouble(SpotLiveEngine.instance
				.readLastKnownLocation().getLatitude());
		double currentLon = Double.parseDouble(SpotLiveEngine.instance
				.readLastKnownLocation().getLongitude());

		return new LatLng(currentLat, currentLon);
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();

		// An empty list forces a reload on each resume, even if an earlier load already finished.
		if (showDrivers != null && showDrivers.size() == 0) {
			refresh = true;
		}

		// When login is needed and needLogin returns true, the load is skipped and loginSuccess
		// fetches the list instead.
		if (!DalratorLoginAdapter.hasLogin()) {
			if (DalratorLoginAdapter.needLogin(transaction, this, mustLogin)) {
				refresh = false;
			}
		}

		if (refresh) {
			currentState = REFRESH;
			// A null layout means no pull animation needs finishing, and false lets the task show
			// its dialog.
			getDriversNearBy(false, null);
			refresh = false;
		}
	}

	private void checkHasDriver() {
		// A null list counts as having data, so the no-data view is only shown for a list that
		// exists and is empty.
		if (showDrivers == null || showDrivers.size() != 0) {
			hideNodataLayout();
		} else {
			showNodataLayout();
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		currentState = REFRESH;
		getDriversNearBy(false, null);
	}

	class SijiAdapter extends BaseAdapter {
		LinearLayout.LayoutParams iconP;
		LinearLayout.LayoutParams phoneIconP;

		/**
		 * Icon sides are one fifth and one ninth of the screen width, for example 144 px and 80 px
		 * on a 720 px screen.
		 */
		public SijiAdapter() {
			int iconWidthHeight = SpotliveTabBarRootActivity.getScreenWidth()
					/ 5;
			int phoneIconWidthHeight = SpotliveTabBarRootActivity
					.getScreenWidth() / 9;

			iconP = new LinearLayout.LayoutParams(iconWidthHeight,
					iconWidthHeight);
			phoneIconP = new LinearLayout.LayoutParams(phoneIconWidthHeight,
					phoneIconWidthHeight);
		}

		@Override
		public int getCount() {
			return showDrivers.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// New rows are inflated, sized and styled once, and their views are cached in a
			// ViewHolder tag so recycled rows skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, ResourceIndexer
						.getResourceId("R.layout.wlsj_driver_nearby_item"),
						null);
				holder.icon = (SpotliveImageView) convertView
						.findViewById(ResourceIndexer
								.getResourceId("R.id.driver_nearby_item_icon"));
				holder.icon.setLayoutParams(iconP);
				holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.name = (TextView_Login) convertView
						.findViewById(ResourceIndexer
								.getResourceId("R.id.driver_nearby_item_name"));
				holder.carNumber = (TextView_Login) convertView
						.findViewById(ResourceIndexer
								.getResourceId("R.id.driver_nearby_item_carnum"));
				holder.dis = (TextView_Login) convertView
						.findViewById(ResourceIndexer
								.getResourceId("R.id.driver_nearby_dis"));
				holder.rightPhoneIcon = (SpotliveImageView) convertView
						.findViewById(ResourceIndexer
								.getResourceId("R.id.driver_nearby_item_right_icon"));
				holder.rightPhoneIcon.setImageResource(ResourceIndexer
						.getResourceId("R.drawable.wlsj_nearby_phone_icon"));
				holder.rightPhoneIcon.setLayoutParams(phoneIconP);

				holder.name.setTextColor(Color.BLACK);
				holder.dis.setTextColor(Color.GRAY);
				convertView.setPadding(listViewPad, listViewPad, listViewPad,
						listViewPad);
				convertView.setBackgroundResource(ResourceIndexer
						.getResourceId("R.drawable.listview_bg_item"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final WLSJ_DriverNearBy info = showDrivers.get(position);
			String type = info.user.getCarType();

			String name = info.user.getShowName();
			String typeAndName = "";
			// Joins name and car type: name "N" with type "T" gives "N(T)", an empty name gives
			// "(T)", an empty type gives "N", and both empty give "".
			if (name.equals("")) {
				if (!type.equals("")) {
					typeAndName = "(" + type + ")";
				}
			} else {
				if (type.equals("")) {
					typeAndName = name;
				} else {
					typeAndName = name + "(" + type + ")";
				}
			}

			holder.name.setText(typeAndName);

			// Distance is worked out again on each bind from the current location, so it follows
			// the device without a new request.
			LatLng currentLatLng = getCurrentLatLng();
			LatLng driverLatLng = new LatLng(info.lat, info.lon);
			holder.dis.setText("距离 : "
					+ MapDistanceTools.diskmBetween2Points(currentLatLng,
							driverLatLng) + "km");
			holder.dis.setVisibility(View.VISIBLE);

			String carNum = info.user.getCarNumber();
			// A missing, empty or literal "null" plate number is shown as the placeholder text
			// instead.
			if (carNum == null || carNum.equals("") || carNum.equals("null")) {
				carNum = "暂无";
			}
			holder.carNumber.setText("车牌号 : " + carNum);

			info.user.showPersonImg(holder.icon, false, false);
			// Listeners are set again on each bind so a recycled row acts on the driver it now
			// shows, not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()) {
						RateTools.evaluation(context, info.user, false);
					}
				}
			});

			holder.rightPhoneIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()) {
						AyDialog.showCallPhoneDialog(context,
								info.user.getPhone());
					}
				}
			});

			return convertView;
		}

	}

	class ViewHolder {
		SpotliveImageView icon;
		TextView_Login name;
		TextView_Login carNumber;
		TextView_Login dis;
		SpotliveImageView rightPhoneIcon;

	}

	SijiAdapter sijiAdapter;
	/**
	 * allDrivers collects every page received since the last refresh, and showDrivers is the copy
	 * the adapter reads.
	 */
	List<WLSJ_DriverNearBy> showDrivers;
	List<WLSJ_DriverNearBy> allDrivers;

	/**
	 * Starts true so the first resume loads the list.
	 */
	boolean refresh = true;

	private void notifyDrivers(String result) {
		List<WLSJ_DriverNearBy> driversNearBy = WLSJ_DriverNearBy
				.getWLSJ_DriversNearBy(result);
		switch (currentState) {
		case REFRESH:
			allDrivers.clear();
			showDrivers.clear();
			for (WLSJ_DriverNearBy info : driversNearBy) {
				showDrivers.add(info);
				allDrivers.add(info);
			}
			// Page 1 has just been loaded, so the next load-more asks for page 2.
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			for (WLSJ_DriverNearBy info : driversNearBy) {
				allDrivers.add(info);
			}
			// An empty page leaves nextPage and showDrivers unchanged, so a later load-more asks
			// for the same page again.
			if (driversNearBy.size() > 0) {
				nextPage++;
				showDrivers.clear();
				for (WLSJ_DriverNearBy info : allDrivers) {
					showDrivers.add(info);
				}
			}
			break;
		}
		sijiAdapter.notifyDataSetChanged();
		// Updates the no-data view at once, and the success handler then calls afterOperationList
		// again with the layout to end the animation.
		afterOperationList(null);
	}

	/**
	 * Only ends the pull or load-more animation when a layout is passed in, which the gesture
	 * callbacks do and resume and login do not.
	 */
	private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		checkHasDriver();
		if (pullToRefreshLayout != null) {
			switch (currentState) {
			case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case LoadMore:
				pullToRefreshLayout.loadmoreFinish(0);
				break;
			}
		}
	}
}
