/*
 * Search form where the user picks a start and an end region, plus an optional date in some apps,
 * and returns them as a WLSJ_SearchAddress JSON string. Tapping start or end records the field
 * being edited in tag_current and launches Wlsj_ChooseCityActivity; onActivityResult then writes
 * the returned province and city into that field. Tapping the date launches ChoosTimeActivity.
 * Submit checks both addresses, puts the search JSON under commonRoute with RESULT_OK, and
 * finishes.
 */
package com.dalrator.sdk.ui.stage.wlsj;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.suyun.ChoosTimeActivity;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijiePostGoods;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_SearchAddress;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class Wlsj_EnterCityActivity extends DalratorActivity {
    TextView login_title;
    RelativeLayout login_title_layout;
    ImageView login_back;
    RelativeLayout.LayoutParams params_title_icon_left;
    
    
    TextView start;
    TextView end;
    AyButton submit;
    
    Intent intent;
    TextView time;
    LinearLayout timeLayout;
    /**
     * Tags naming the field a pending picker result belongs to; onActivityResult switches on
     * tag_current to route the route result.
     */
    private final int tag_start = 1;
    private final int tag_end = 2;
    private final int tag_time = 3;
    
    private int tag_current = tag_start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(ResourceIndexer.getResourceId("R.layout.wlsj_enter_city"));
	initTitleLayout();
	initOtherUi();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Start and end both use this request code, so tag_current, set in their click handlers, is
	// the only thing that tells them apart.
	if (requestCode == DazibaoModule.RESULT_Common_Route && resultCode == RESULT_OK) {
	    String commonRoute = data.getStringExtra("WLSJ_chooseAddress");

	    // Province and city are appended with no separator; for example, province P and city C
	    // give PC. An empty city adds nothing, and a missing key is skipped.
	    StringBuffer routeBuffer = new StringBuffer();
	    try {
		JSONObject object = new JSONObject(commonRoute);
		if (object.has("province")) {
		    String proString = object.getString("province");
		    routeBuffer.append(proString);
		}
		if (object.has("city")) {
		    String proString = object.getString("city");
		    routeBuffer.append(proString);
		}
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	    // tag_time falls to default, so a route result never lands in the date field.
	    switch (tag_current) {
	    case tag_start:
		start.setText(routeBuffer.toString());
		break;
	    case tag_end:
		end.setText(routeBuffer.toString());
		break;
	    default:
		break;
	    }
	}else if(requestCode == DazibaoModule.RESULT_Suyun_Time && resultCode == RESULT_OK){
	    String dataString = data.getStringExtra("time_choosed");
	    // Only a value with exactly one space is used, and only the part before that space is
	    // shown; a value with no space or several spaces leaves the field unchanged.
	    String[] time_ = dataString.split(" ");
	    if (time_.length == 2) {
		time.setText(time_[0]);
	    }
	}
    }

    private void initOtherUi() {
	start = (TextView) findViewById(ResourceIndexer.getResourceId("R.id.wlsj_enter_city_start"));
	end = (TextView) findViewById(ResourceIndexer.getResourceId("R.id.wlsj_enter_city_end"));
	submit = (AyButton) findViewById(ResourceIndexer.getResourceId("R.id.wlsj_enter_city_submit"));
	timeLayout = (LinearLayout) findViewById(ResourceIndexer.getResourceId("R.id.wlsj_enter_city_time_layout"));
	time = (TextView) findViewById(ResourceIndexer.getResourceId("R.id.wlsj_enter_city_time"));
	// The date row is shown only for the two Sanjinxing app variants; elsewhere it stays hidden
	// and time stays empty.
	if (CurrentApp.currentAppIsSanjinxing()
		|| CurrentApp.currentAppIsSanjinxing_Driver()) {
	    timeLayout.setVisibility(View.VISIBLE);
	} else {
	    timeLayout.setVisibility(View.GONE);
	}
	submit.setSpecialBtnByTitleLayoutColor(Wlsj_EnterCityActivity.this,
		ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor, ThemeColors.lightTextColor);
	
	// One drawable instance, with square bounds of WuliushijiePostGoods.drawableSize, is set as
	// the left icon of all three fields.
	Drawable drawable = getResources().getDrawable(
		ResourceIndexer
			.getResourceId("R.drawable.suyun_edit_address"));
	drawable.setBounds(0, 0, WuliushijiePostGoods.drawableSize,
		WuliushijiePostGoods.drawableSize);
	start.setCompoundDrawables(drawable, null, null, null);
	end.setCompoundDrawables(drawable, null, null, null);
	time.setCompoundDrawables(drawable, null, null, null);
	start.setHint("请选择始发地");
	end.setHint("请选择目的地");
	time.setHint("请选择日期(选填)");
	submit.setText("搜索");
	
	time.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		if(!AvoidDoubleClick.clickAble()){
		    return;
		}
		tag_current = tag_time;
		Intent intent = new Intent();
		// Passes show_only_ymd set to true to ChoosTimeActivity; its answer is read back from
		// time_choosed in onActivityResult.
		intent.putExtra("show_only_ymd", true);
		intent.setClass(Wlsj_EnterCityActivity.this,
			ChoosTimeActivity.class);
		startActivityForResult(intent,
			DazibaoModule.RESULT_Suyun_Time);
	    }
	});

	start.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		tag_current = tag_start;
		// Replaces the intent field on each tap; submit later uses this same object as the result
		// intent.
		intent = new Intent(Wlsj_EnterCityActivity.this, Wlsj_ChooseCityActivity.class);
		startActivityForResult(intent, DazibaoModule.RESULT_Common_Route);
	    }
	});

	end.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		tag_current = tag_end;
		intent = new Intent(Wlsj_EnterCityActivity.this, Wlsj_ChooseCityActivity.class);
		startActivityForResult(intent, DazibaoModule.RESULT_Common_Route);
	    }
	});

	submit.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		String start_ = start.getText().toString();
		String end_ = end.getText().toString();
		String time_ = time.getText().toString();

		// Start and end texts are written only in onActivityResult, which follows a start or end
		// tap that assigned intent. This check therefore keeps submit from using intent before
		// then.
		if (start_.equals("") || end_.equals("")){
		    AyDialog.showSimpleMsgOnlyOk(Wlsj_EnterCityActivity.this,
			    "请选择地址");
		} else {
		    WLSJ_SearchAddress searchAddress = new WLSJ_SearchAddress();
		    searchAddress.startAddress = start_;
		    searchAddress.endAddress = end_;
		    searchAddress.time = time_;

		    // commonRoute carries WLSJ_SearchAddress.toJsonString with the raw start, end and time
		    // strings; time may be empty.
		    intent.putExtra("commonRoute",
			    searchAddress.toJsonString());
		    setResult(RESULT_OK, intent);
		    finish();
		}
	    }
	});
    }
    
    
    

    private void initTitleLayout() {
	int icon_size = AppConfig.titleBarHeight * 7 / 10;
	params_title_icon_left = new RelativeLayout.LayoutParams(icon_size, icon_size);
	params_title_icon_left.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	params_title_icon_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	
	login_title = (TextView) findViewById(ResourceIndexer.getResourceId("R.id.title_aylist"));
	login_title_layout = (RelativeLayout) findViewById(ResourceIndexer.getResourceId("R.id.window_title_layout"));
	
	// The title colour depends on the current app, or on SpotLiveEngine.SecretKey matching one of
	// two fixed strings. If none of these match, no background colour is set here.
	if(CurrentApp.currentAppIsYangche()) {
	    login_title_layout.setBackgroundColor(ThemeColors.yangcheTitleColor);
	    login_title.setTextColor(ThemeColors.lightTextColor);
	} else if(CurrentApp.currentAppIsKuaigou()) {
		login_title_layout.setBackgroundColor(ThemeColors.kuaigouTitleColor);
	    login_title.setTextColor(ThemeColors.lightTextColor);
	} else if(SpotLiveEngine.SecretKey.equals("APP_SECRET_KEY_PLACEHOLDER_1")){
		login_title_layout.setBackgroundColor(ThemeColors.alternateTitleColor);
	    login_title.setTextColor(ThemeColors.lightTextColor);
	} else if(SpotLiveEngine.SecretKey.equals("APP_SECRET_KEY_PLACEHOLDER_2")){
		login_title_layout.setBackgroundColor(ThemeColors.highlightColor);
	    login_title.setTextColor(ThemeColors.lightTextColor);
	}
	
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, AppConfig.titleBarHeight);
	
	login_back = (ImageView) login_title_layout.findViewById(ResourceIndexer.getResourceId("R.id.title_share"));
	
	editLeftIcon(login_back);
	login_back.setLayoutParams(params_title_icon_left);
	
	login_title_layout.setLayoutParams(params);
	login_title.setTextSize(AppConfig.titleTextSize);
	
	login_title.setText("搜索设置");
	login_title.setSingleLine();
    }
    
    private void editLeftIcon(ImageView left_icon_view) {
	left_icon_view.setEnabled(true);
	left_icon_view.setClickable(true);
	if (AppConfig.hideBackIcon == true) {
	    left_icon_view.setVisibility(View.GONE);
	} else {
	    left_icon_view.setVisibility(View.VISIBLE);
	    // Yangche and Wuliushijie variants get the car back icon; every other variant gets the
	    // default back icon.
	    int resourcesId = CurrentApp.currentAppIsYangche()
		    || CurrentApp.currentAppIsWuliushijie() ? ResourceIndexer
		    .getResourceId("R.drawable.back_icon_car")
		    : ResourceIndexer
			    .getResourceId("R.drawable.back_icon");
	    left_icon_view.setImageResource(resourcesId);
	}
	left_icon_view.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// With hideBackIcon set, the icon is gone and clicks are ignored; otherwise a tap finishes
		// without setting any result.
		if (AppConfig.hideBackIcon == true) {
		    
		} else {
		    finish();
		}
	    }
	});
    }
}
