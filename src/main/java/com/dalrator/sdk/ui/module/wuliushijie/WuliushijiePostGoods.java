/*
 * Collects a post in one form and sends it as one request. The constructor fixes isTrip from the
 * current app, and initMainLayout shows either the goods fields or the trip fields. The route and
 * time fields open picker activities; tag_current remembers which field asked, and
 * sendInitImageMessage writes the returned value there. On submit, canSubmit checks the fields for
 * the current mode, getPostMap builds the JSON with getKeywords and the last known location, and
 * post uploads it and leaves the screen on success.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.suyun.ChoosTimeActivity;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.wuliushijie.lable.WLSJ_UserAssetFragment;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_ChooseCityActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a shipper's goods (freight app) or a trip (ride-sharing apps, passenger or driver) to
 * releaseProductUrl. Start and end cities come from Wlsj_ChooseCityActivity as the route search
 * builds them, so a post carries the keywords the lists and searches ask for (WuliushijieTools).
 * A goods post then shows the order-submitted screen, where the shipper is sent to the bids.
 */
public class WuliushijiePostGoods extends SpotliveModule {

	/** Edge of the icons of the route fields and of the goods rows. */
	public static int drawableSize = AppConfig.titleBarHeight * 2 / 5;
	/** OrderAllocationModule, the order-submitted screen. */
	private static final int TYPE_ORDER_ALLOCATION = 10360;

	/**
	 * tag_current records which picker was opened last; it starts at tag_start and only
	 * PickListener changes it.
	 */
	private static final int tag_start = 1, tag_end = 2, tag_time = 3;
	private int tag_current = tag_start;
	/**
	 * True for both ride-sharing apps; fixed in the constructor and read by the layout, the
	 * checks, the body and the reply handling.
	 */
	private boolean isTrip;
	private TextView start, end, time;
	/**
	 * Goods mode uses the street, car type, weight and volume fields, and trip mode uses count and
	 * price; note is sent in both.
	 */
	private EditText startStreet, endStreet, carType, weight, volume, count, price, note;

	public WuliushijiePostGoods(Context context) {
		super(context);
		isTrip = CurrentApp.currentAppIsSanjinxing() || CurrentApp.currentAppIsSanjinxing_Driver();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		forceLogin(true);
		super.setAndStart(transaction);
		setTitle(isTrip ? "发布行程" : "发布货源");
		initMainLayout();
	}

	/**
	 * A city picked (JSON with province and city) or a time picked ("date time").
	 */
	@Override
	public void sendInitImageMessage(String message) {
		super.sendInitImageMessage(message);
		// A time reply is written into the time field as it comes.
		if (tag_current == tag_time) {
			time.setText(message);
			return;
		}
		// Any other reply is parsed as JSON, and province and city are joined without a separator,
		// a missing key adding ""; text that is not JSON is logged and leaves the field unchanged.
		StringBuilder city = new StringBuilder();
		try {
			JSONObject object = new JSONObject(message);
			city.append(object.optString("province")).append(object.optString("city"));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		(tag_current == tag_start ? start : end).setText(city.toString());
	}

	private void initMainLayout() {
		View mainLayout = View.inflate(context, ResourceIndexer.getResourceId("R.layout.wlsj_post_goods"), null);
		currentLayout.addView(mainLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		start = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.wlsj_post_start"));
		end = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.wlsj_post_end"));
		time = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.wlsj_post_time"));
		startStreet = (EditText) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.wlsj_post_start_street"));
		endStreet = (EditText) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.wlsj_post_end_street"));
		carType = (EditText) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.wlsj_post_car_type"));
		weight = (EditText) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.wlsj_post_weight"));
		volume = (EditText) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.wlsj_post_volume"));
		count = (EditText) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.wlsj_post_count"));
		price = (EditText) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.wlsj_post_price"));
		note = (EditText) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.wlsj_post_note"));
		findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.wlsj_post_goods_layout")).setVisibility(isTrip ? View.GONE : View.VISIBLE);
		findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.wlsj_post_trip_layout")).setVisibility(isTrip ? View.VISIBLE : View.GONE);
		// The driver app asks for free seats, the passenger app for the number of riders; either
		// way the field is sent as quantity.
		count.setHint(CurrentApp.currentAppIsSanjinxing_Driver() ? "空余座位数" : "乘车人数");

		// One drawable of edge drawableSize is shared by all three picker fields.
		Drawable drawable = MousekeTools.setDrawableSize(context, ResourceIndexer.getResourceId("R.drawable.suyun_edit_address"), drawableSize);
		start.setCompoundDrawables(drawable, null, null, null);
		end.setCompoundDrawables(drawable, null, null, null);
		time.setCompoundDrawables(drawable, null, null, null);
		start.setOnClickListener(new PickListener(tag_start));
		end.setOnClickListener(new PickListener(tag_end));
		time.setOnClickListener(new PickListener(tag_time));

		AyButton submit = (AyButton) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.wlsj_post_submit"));
		submit.setText("发  布");
		submit.setSpecialBtnByTitleLayoutColor(context, ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor,
				ThemeColors.buttonTextColor);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clickAble is checked first, so a rejected tap shows no validation dialog.
				if (AvoidDoubleClick.clickAble() && canSubmit())
					post();
			}
		});
	}

	class PickListener implements View.OnClickListener {
		int tag;

		PickListener(int tag) {
			this.tag = tag;
		}

		@Override
		public void onClick(View v) {
			if (!AvoidDoubleClick.clickAble())
				return;
			// Recorded before the picker starts, so the reply lands in the field that was tapped.
			tag_current = tag;
			// The time field opens ChoosTimeActivity with RESULT_Suyun_Time, and the city fields
			// open Wlsj_ChooseCityActivity with RESULT_Common_Route; context must be a
			// FragmentActivity or the cast fails.
			Intent intent = new Intent(context, tag == tag_time ? ChoosTimeActivity.class : Wlsj_ChooseCityActivity.class);
			((FragmentActivity) context).startActivityForResult(intent,
					tag == tag_time ? DazibaoModule.RESULT_Suyun_Time : DazibaoModule.RESULT_Common_Route);
		}
	}

	/**
	 * Trimmed, so a field of spaces counts as empty.
	 */
	private static String text(TextView view) {
		return view.getText().toString().trim();
	}

	/**
	 * Anything that does not parse, an empty field included, reads as 0, which the checks treat as
	 * missing.
	 */
	private static double number(TextView view) {
		try {
			return Double.parseDouble(text(view));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Checks run in order and only the first failure is shown, e.g. with no start city and no time
	 * only the city message appears. Count is checked as a number, so "0.5" fails for being below
	 * 1.
	 */
	private boolean canSubmit() {
		String msg = null;
		if (text(start).equals("") || text(end).equals(""))
			msg = "请选择始发地和目的地";
		else if (text(time).equals(""))
			msg = "请选择用车时间";
		else if (isTrip && number(count) < 1)
			msg = "请输入人数";
		else if (isTrip && number(price) <= 0)
			msg = "请输入价格";
		else if (!isTrip && (text(startStreet).equals("") || text(endStreet).equals("")))
			msg = "请输入装货和卸货地址";
		else if (!isTrip && text(carType).equals(""))
			msg = "请输入车型";
		if (msg != null)
			AyDialog.showSimpleMsgOnlyOk(context, msg);
		// True only when no check failed.
		return msg == null;
	}

	private String getKeywords() {
		// The route is startTag, start, "-", endTag, end. The date is the time text up to its
		// first space, or all of it when there is none. The ride-sharing apps send three parts
		// joined by ";": their search total, their total tag plus the route, and the date. The
		// freight app sends only searchTotal and the route.
		String route = WuliushijieTools.startTag + text(start) + "-" + WuliushijieTools.endTag + text(end);
		String date = text(time).split(" ")[0];
		if (CurrentApp.currentAppIsSanjinxing())
			return WuliushijieTools.searchTotal_sanjinxing + ";" + WuliushijieTools.totalTag_sanjinxing + route + ";" + date;
		if (CurrentApp.currentAppIsSanjinxing_Driver())
			return WuliushijieTools.searchTotal_sanjinxing_driver + ";" + WuliushijieTools.totalTag_sanjinxing_driver + route + ";" + date;
		return WuliushijieTools.searchTotal + ";" + route;
	}

	private Map<String, String> getPostMap() throws JSONException {
		// May be null; then no coordinates are sent, neither the start point ones nor the post's
		// own.
		GpsLocation location = SpotLiveEngine.instance.readLastKnownLocation();
		JSONObject json = new JSONObject();
		JSONObject attr = new JSONObject();
		JSONObject attrSet = new JSONObject();
		if (isTrip) {
			json.put("name", text(start) + "-" + text(end));
			// The count is truncated, e.g. 2.9 becomes 2; the same value is copied into attrSet
			// below.
			json.put("quantity", (int) number(count));
			json.put("price", number(price));
			attr.put("TIME", text(time));
			attr.put("STARTPOINTNAME", text(start));
			if (location != null) {
				attr.put("STARTPOINTLAT", location.getLatitude());
				attr.put("STARTPOINTLON", location.getLongitude());
			}
			attr.put("ENDPOINTNAME", text(end));
			attrSet.put("attrSetId", "ORDERINFO");
		} else {
			List<SuyunSingleAddressInfo> addresses = new ArrayList<SuyunSingleAddressInfo>();
			// Each address is the city followed by the street typed, e.g. city "A" and street "B"
			// give street "AB"; no other address field is set.
			for (String street : new String[] { text(start) + text(startStreet), text(end) + text(endStreet) }) {
				SuyunSingleAddressInfo address = new SuyunSingleAddressInfo();
				address.street = street;
				addresses.add(address);
			}
			// A goods post has no separate name: the note is both name and description, quantity
			// is 1 and price 0.
			json.put("name", text(note));
			json.put("quantity", 1);
			json.put("price", 0);
			// The weight field is sent times 1000, e.g. 2.5 becomes 2500.0; the bid screen shows
			// getWeight() divided by 1000 followed by 吨.
			json.put("weight", number(weight) * 1000);
			attr.put("CARTYPE", text(carType));
			attr.put("USETIME", text(time));
			attr.put("VOLUME", text(volume));
			// The address array goes in as a string value, not as a nested JSON array.
			attr.put("ADDRESS", SuyunSingleAddressInfo.getAddressJsonArray(addresses).toString());
			attrSet.put("attrSetId", "OTHERINFO");
		}
		// getInt reads back the quantity set above: 1 for goods, or the truncated count for trips.
		attrSet.put("quantity", json.getInt("quantity"));
		attrSet.put("attr", attr);
		json.put("attrList", new JSONArray().put(attrSet));
		json.put("description", text(note));
		json.put("metaKeywords", getKeywords());
		// The start date is in seconds since the epoch, not milliseconds.
		json.put("startDate", System.currentTimeMillis() / 1000);
		if (location != null) {
			json.put("latitude", location.getLatitude());
			json.put("longitude", location.getLongitude());
		}
		Map<String, String> map = new HashMap<String, String>();
		// The whole post travels as one form value, requestData, holding the JSON text.
		map.put("requestData", json.toString());
		return map;
	}

	private void post() {
		Map<String, String> postMap;
		try {
			// A JSONException while building is logged and ends the call; nothing is sent.
			postMap = getPostMap();
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// No files, only the map.
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, null, postMap);
		task.setCurrentUrl(AppConfig.releaseProductUrl);
		task.setTag(taskTag);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				if (AyResponseTool.hasError(response)) {
					AyDialog.showSimpleMsgOnlyOk(context, "发布失败");
					return;
				}
				// Set on any successful post, goods or trip.
				WLSJ_UserAssetFragment.refreshBids = true;
				// A trip closes after the user presses OK; a goods post closes this form and at
				// once opens the order-submitted screen.
				if (isTrip) {
					AyDialog.showSimpleMsgOnlyOk(context, "发布成功", new AyDialog.AyDialogListener() {
						@Override
						public void afterClick() {
							AppNavigator.closeCurrentUi();
						}
					});
				} else {
					AppNavigator.closeCurrentUi();
					MousekeTools.displayNextUi(TYPE_ORDER_ALLOCATION, context);
				}
			}

			@Override
			public void onFailed(String response) {
				AyDialog.showSimpleMsgOnlyOk(context, "发布失败");
			}
		});
		task.executeFirst();
	}
}
