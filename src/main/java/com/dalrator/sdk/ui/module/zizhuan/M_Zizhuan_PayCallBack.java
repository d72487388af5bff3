/*
 * Shows a payment result with an amount, a date and a description, plus an OK button that closes
 * the current UI. setAndStart inflates the layout first and then sends the update message.
 * updateChildUiByHandler reads the Transmit JSON and fills the text views, so it needs the views
 * found in initMainLayout. Each of the three keys is optional, and a missing key leaves its view
 * as the layout defined it.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.AyButton;

import org.json.JSONException;
import org.json.JSONObject;

public class M_Zizhuan_PayCallBack extends SpotliveModule {
	private TextView total;
	private TextView time;
	private TextView desc;
	
	/**
	 * Keys expected in the transmitted JSON.
	 */
	public static final String key_total = "key_total";
	public static final String key_time = "key_time";
	public static final String key_desc = "key_desc";
	
	public M_Zizhuan_PayCallBack(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction tran) {
		syncDate(false);
		super.setAndStart(tran);
		initMainLayout();
		sentUpdateMainUiMessage();
	}
	
	private void initMainLayout() {
		LinearLayout zizhuan_callback = (LinearLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.zizhuan_callback"), null);
		currentLayout.addView(zizhuan_callback, params);
		
		total = (TextView) findViewById(zizhuan_callback,ResourceIndexer.getResourceId("R.id.zizhuan_callback_total"));
		time = (TextView) findViewById(zizhuan_callback,ResourceIndexer.getResourceId("R.id.zizhuan_callback_date"));
		desc = (TextView) findViewById(zizhuan_callback,ResourceIndexer.getResourceId("R.id.zizhuan_callback_desc"));
		AyButton ok = (AyButton) findViewById(zizhuan_callback,ResourceIndexer.getResourceId("R.id.zizhuan_callback_ok"));
		
		ok.setText("确\t\t认");
		ok.setSpecialBtn(context,
				ThemeColors.specialBtnNormalColor,
				ThemeColors.specialBtnPressedColor,
				ThemeColors.specialBtnTextColor);
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// OK only closes the UI; nothing is sent.
				AppNavigator.closeCurrentUi();
			}
		});
		
	}
	
	@Override
	protected void updateChildUiByHandler() {
		super.updateChildUiByHandler();
		// getTranObjAndInit writes into total, time and desc, so it relies on initMainLayout
		// having run first.
		getTranObjAndInit();
		
	}

	private void getTranObjAndInit() {
		Transmit transIns = (Transmit)getObject();
		if(transIns!=null&&transIns.jsonString!=null){
			String jsonString = transIns.jsonString;
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if(jsonObject.has(key_total)){
					// The amount is shown after ShoppingPeople.RMB and a tab; for example, "12.50"
					// becomes RMB + "\t12.50".
					String totalStr = ShoppingPeople.RMB + "\t" + jsonObject.getString(key_total);
					total.setText(totalStr);
				}
				
				if(jsonObject.has(key_time)){
					// key_time is read as a string and formatted by MousekeTools.getDateFromTime.
					String timeStr = MousekeTools.getDateFromTime(jsonObject.getString(key_time));
					time.setText(timeStr);
				}
				
				if(jsonObject.has(key_desc)){
					desc.setText(jsonObject.getString(key_desc));
				}
				
			} catch (JSONException e) {
				// Invalid JSON fails in the JSONObject constructor, so no view changes and the
				// error is only printed.
				e.printStackTrace();
			}
		}
	}
	
}
