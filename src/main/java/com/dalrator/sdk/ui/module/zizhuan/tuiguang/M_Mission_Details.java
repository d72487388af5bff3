/*
 * Shows one promotion mission. The mission arrives as JSON inside the transaction's Transmit
 * object and is parsed once in setAndStart, and a ShareBody built from it drives both the
 * title-bar share icon and the in-page share button. initMain inflates the layout and binds the
 * views before the handler-driven update fills them from the mission and loads the mission page
 * into the embedded web view. Share results come back through broadcasts into callback4Share,
 * which reports a share to the server only while that platform's flag in mission.platforms is not
 * positive. On an accepted share it sets the flag and raises the shown share count, on the same
 * object exposed through mission_modify_local.
 */
package com.dalrator.sdk.ui.module.zizhuan.tuiguang;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.ayshare.Items.DalratorShare;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity.Mission;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.ShareActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class M_Mission_Details extends SpotliveModule {

	/**
	 * Parsed from the incoming Transmit JSON; stays null when no JSON was passed, and most later
	 * UI and share steps check it first.
	 */
	private Mission mission;
	/**
	 * Share payload built in initMission; both share entry points set canGetMoney on it before
	 * starting the share activity, and sendInitImageMessage reads its scode.
	 */
	private ShareBody shareBody;
	SpotliveImageView userIcon;
	TextView displayName;
	TextView creatDate;
	TextView adTitle;
	TextView adTotalMoney;
	TextView ad_1;
	TextView ad_1000;
	TextView ad_share_count, ad_yuedu_count, ad_jiangchi, ad_bg_count;
	TextView ad_yuedu_title;
	AyButton shareBtn;
	LinearLayout bgAndJiangChiLayout, jiangchiLayout;

	ProgressWebView webView;
	LinearLayout webLayout;
	ProgressBar bar;

	/**
	 * Static reference to the mission parsed most recently. Because it is the same object this
	 * module later changes after an accepted share, M_Mission_Hall can copy its platform flags
	 * into the matching list row on resume and then clear it.
	 */
	public static Mission mission_modify_local;

	public M_Mission_Details(Context context) {
		super(context);
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		// Releases the embedded web view together with its container when the module's memory is
		// cleared.
		MousekeTools.clearWebView(webView, webLayout);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// Order matters: initMission must parse the mission before initMain reads
		// mission.operation, and initMain must bind the views before the update message leads to
		// them being filled.
		syncDate(false);
		super.setAndStart(transaction);

		initMission();

		initMain();

		editQrcode2Share();
		sentUpdateMainUiMessage();
	}

	private void editQrcode2Share() {
		// Reuses the title-bar QR code icon as a share icon; unlike the in-page share button, its
		// handler adds a double-click guard and a login check.
		title_qrcode.setVisibility(View.VISIBLE);
		title_qrcode.setImageResource(ResourceIndexer.getResourceId("R.drawable.zizhuan_share_right"));
		title_qrcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!AvoidDoubleClick.clickAble())
					return;
				// Returns early without sharing when needLoginFromLoginActivity reports that a
				// login is needed.
				if (LoginUiActivity.needLoginFromLoginActivity(context))
					return;

				if (shareBody != null) {
					shareBody.canGetMoney = true;
					SpotLiveEngine.startShareActivity(context, shareBody);
				}
			}
		});
	}

	private void initMission() {
		// The payload is cast to Transmit; when it or its JSON is null, mission and shareBody both
		// stay null, so the share handlers do nothing.
		Transmit object = (Transmit) getObject();
		if (object != null && object.jsonString != null) {
			mission = Mission.parse(object.jsonString);
			// Published right after parsing so that later counter increments and platform flags
			// set on this object are visible through the same reference.
			mission_modify_local = mission;

			shareBody = new ShareBody();

			shareBody.badgeTitle = mission.badgeTitle;
			shareBody.badgeDescription = mission.badgeDescription;
			shareBody.scode = mission.scode;

			// The thumbnail URL comes from a MerchantsImage built only to combine the mission's
			// icon id and creation time, using the pimgthumb variant.
			MerchantsImage image = new MerchantsImage();
			image.id = mission.iconId;
			image.ts = mission.created;
			shareBody.imageUrl = image.getImageUrl("pimgthumb");

			// The share link and the page later loaded into the web view are both built by
			// prefixing mission.url with the same fixed host.
			shareBody.shareUrl = "http://app.example" + mission.url;

			String oneTimeCode = mission.oneTimeCode;
			// A separate WeChat link is set only when the mission carries a non-empty one-time
			// code; otherwise shareUrl_weixin is left unset here.
			if (!TextUtils.isEmpty(oneTimeCode))
				shareBody.shareUrl_weixin = "http://app.example/zapp-back/" + oneTimeCode + "/story";
		}
	}

	@Override
	protected void updateChildUiByHandler() {
		super.updateChildUiByHandler();
		// Runs from the handler after sentUpdateMainUiMessage, and does nothing until a mission
		// has been parsed.
		if (mission != null) {
			UserInfo author = mission.author;
			// Falls back to the locally stored logged-in user when the mission has no author; if
			// both are null, the avatar and name keep their layout defaults.
			if (author == null) {
				author = DalratorLoginAdapter.getUserInfoFromLocal();
			}
			if (author != null) {
				UserInfo.showPersonImg(author, userIcon);
				displayName.setText(author.getDisplayName());
			}

			creatDate.setText(MousekeTools.getDateFromTime(mission.created, "yyyy-MM-dd HH:mm"));
			adTitle.setText(mission.badgeTitle);
			// The per-share price goes through getShowDouble, while the per-thousand price and the
			// total budget go through getIntFromDouble.
			ad_1.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(mission.sharedPrice) + "/次");
			ad_1000.setText(ShoppingPeople.RMB + MousekeTools.getIntFromDouble(mission.cpmPrice) + "/千次");
			adTotalMoney.setText(ShoppingPeople.RMB + MousekeTools.getIntFromDouble(mission.budgetTotal));

			// detials_Style picks what the count fields show. Style 1 shows monetized share and
			// view counts, fills the bgAndJiangChiLayout block, and hides both the share button
			// and jiangchiLayout. Style 2 shows monetized shares against the raw view count under
			// a replaced title. Style 3 shows the user's own counters. Styles 2 and 3 hide
			// bgAndJiangChiLayout, and any other value leaves the layout as inflated.
			switch (mission.detials_Style) {
			case 1:
				ad_share_count.setText(mission.monetizeSharedCounter + "次");
				ad_yuedu_count.setText(mission.monetizeViewCounter + "次");
				ad_jiangchi.setText(ShoppingPeople.RMB + MousekeTools.getIntFromDouble(mission.budgetTotal));
				ad_bg_count.setText(mission.viewCounter + "次");
				shareBtn.setVisibility(View.GONE);
				bgAndJiangChiLayout.setVisibility(View.VISIBLE);
				jiangchiLayout.setVisibility(View.GONE);
				break;
			case 2:
				ad_share_count.setText(mission.monetizeSharedCounter + "次");
				ad_yuedu_title.setText(MousekeTools.getTextFromResId(context, "zizhuan_has_baog_real"));
				ad_yuedu_count.setText(mission.viewCounter + "次");
				bgAndJiangChiLayout.setVisibility(View.GONE);
				break;
			case 3:
				ad_share_count.setText(mission.mySharedCounter + "次");
				ad_yuedu_count.setText(mission.myViewCounter + "次");
				bgAndJiangChiLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}

			String url = "http://app.example" + mission.url;
			// The mission page is loaded with the login headers from DalratorLoginAdapter, and is
			// loaded again each time this update runs.
			webView.loadUrl(url, DalratorLoginAdapter.getWebViewHeaders());
		}
	}

	private void updateUiByShareCallBack() {
		if (mission != null) {
			// Only the in-memory count is raised after the server accepts a share, with no
			// refetch; for example a shown count of 5 becomes 6.
			mission.monetizeSharedCounter++;
			ad_share_count.setText("" + mission.monetizeSharedCounter + "次");
		}
	}

	private void initMain() {
		setTitle(MousekeTools.getTextFromResId(context, "_renwu_xiangqing_"));
		LinearLayout layout = (LinearLayout) View
				.inflate(context, ResourceIndexer.getResourceId("R.layout.zizhuan_mission_details"), null);
		currentLayout.addView(layout, params);

		userIcon = (SpotliveImageView) layout.findViewById(ResourceIndexer.getResourceId("R.id.zz_mission_user_icon"));
		displayName = (TextView) layout.findViewById(ResourceIndexer.getResourceId("R.id.zz_mission_user_display"));
		creatDate = (TextView) layout.findViewById(ResourceIndexer.getResourceId("R.id.zz_mission_user_date"));
		adTitle = (TextView) layout.findViewById(ResourceIndexer.getResourceId("R.id.zz_mission_details_ad_title"));
		adTotalMoney = (TextView) layout.findViewById(ResourceIndexer
				.getResourceId("R.id.zz_mission_details_ad_total_money"));
		ad_1 = (TextView) layout.findViewById(ResourceIndexer.getResourceId("R.id.zz_mission_details_ad_1"));
		ad_1000 = (TextView) layout.findViewById(ResourceIndexer.getResourceId("R.id.zz_mission_details_ad_1000"));
		ad_share_count = (TextView) layout.findViewById(ResourceIndexer
				.getResourceId("R.id.zz_mission_details_ad_share_count"));
		ad_yuedu_count = (TextView) layout.findViewById(ResourceIndexer
				.getResourceId("R.id.zz_mission_details_ad_baoguang_count"));
		ad_yuedu_title = (TextView) layout.findViewById(ResourceIndexer
				.getResourceId("R.id.zz_mission_details_ad_baoguang_count_title"));
		
		jiangchiLayout = (LinearLayout) layout.findViewById(ResourceIndexer
				.getResourceId("R.id.zz_mission_details_ad_total_money_layout"));
		bgAndJiangChiLayout = (LinearLayout) layout.findViewById(ResourceIndexer
				.getResourceId("R.id.zz_mission_details_baoguanglayout"));

		ad_bg_count = (TextView) layout.findViewById(ResourceIndexer
				.getResourceId("R.id.zz_mission_details_baoguanglayout_baog"));
		ad_jiangchi = (TextView) layout.findViewById(ResourceIndexer
				.getResourceId("R.id.zz_mission_details_baoguanglayout_total"));

		shareBtn = (AyButton) layout.findViewById(ResourceIndexer.getResourceId("R.id.zz_mission_details_share"));
		shareBtn.setText(MousekeTools.getTextFromResId(context, "_share_zhuanqian_"));
		// The padding unit is one eightieth of the screen width: on a 1080-pixel screen, a is 13
		// by integer division, giving 26 px left and right and 13 px top and bottom.
		int a = SpotliveTabBarRootActivity.getScreenWidth() / 80;
		shareBtn.setSpecialBtn(context, ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor, ThemeColors.buttonTextColor);
		shareBtn.setAyPadding(a * 2, a, a * 2, a);

		webLayout = (LinearLayout) layout.findViewById(ResourceIndexer.getResourceId("R.id.zz_mission_details_web"));
		bar = (ProgressBar) findViewById(layout, ResourceIndexer.getResourceId("R.id.zz_mission_details_bar"));

		// The web view is created and attached to webLayout only when none exists yet; otherwise
		// the existing instance is kept.
		if (webView == null) {
			webView = new ProgressWebView(context, null);
			webView.setProgressbar(bar);
			webLayout.addView(webView, params);
			MousekeTools.initWebView(webView, context, false);
		}

		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareBody != null) {
					shareBody.canGetMoney = true;
					SpotLiveEngine.startShareActivity(context, shareBody);
				}
			}
		});

		// Operation 4 hides only the in-page share button; the title-bar share icon stays visible.
		switch (mission.operation) {
		case 4:
			shareBtn.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles a reported share for the three platform keys qqtm, weixintm and weibotm; an empty or
	 * other key is ignored. When the mission's flag for that platform is already positive, it only
	 * shows the fixed success message; otherwise it reports the share through hasShared2Platform.
	 */
	private void callback4Share(String platform) {
		if (!TextUtils.isEmpty(platform)) {
			if (platform.equals("qqtm")) {
				if (mission != null && mission.platforms != null && mission.platforms.sharedOnQqtm > 0)
					AyDialog.showSimpleMsgOnlyOk(context, "分享成功");
				else
					hasShared2Platform(platform);
			} else if (platform.equals("weixintm")) {
				if (mission != null && mission.platforms != null && mission.platforms.sharedOnWeixintm > 0)
					AyDialog.showSimpleMsgOnlyOk(context, "分享成功");
				else
					hasShared2Platform(platform);
			} else if (platform.equals("weibotm")) {
				if (mission != null && mission.platforms != null && mission.platforms.sharedOnWeibotm > 0)
					AyDialog.showSimpleMsgOnlyOk(context, "分享成功");
				else
					hasShared2Platform(platform);
			}
		}
	}

	private void hasShared2Platform(final String platform) {
		// Sends the platform key and mission scode to missionSharedUrl; a JSONException while
		// building the body is only printed, and the request is still sent.
		Task_Body_JsonEntity task_body_jsonEntity = new Task_Body_JsonEntity(context);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("platform", platform);
			jsonObject.put("scode", mission.scode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task_body_jsonEntity.setRequestUrl(AppConfig.missionSharedUrl, jsonObject);
		task_body_jsonEntity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				// An error response still shows the plain success message but sets no flag and
				// keeps the counter, so the same platform is reported again on its next callback.
				if (AyResponseTool.hasError(response)) {
					AyDialog.showSimpleMsgOnlyOk(context, "分享成功");
					return;
				}

				// On an accepted share, the platform's flag is set to 1 so later callbacks skip
				// the request, the shown share count rises by one, and the message includes
				// sharedPrice.
				if (mission != null && mission.platforms != null)
					if (platform.equals("qqtm")) {
						mission.platforms.sharedOnQqtm = 1;
						updateUiByShareCallBack();
						AyDialog.showSimpleMsgOnlyOk(context, "成功奖励" + ShoppingPeople.RMB + MousekeTools.getShowDouble(mission.sharedPrice));
					} else if (platform.equals("weixintm")) {
						mission.platforms.sharedOnWeixintm = 1;
						updateUiByShareCallBack();
						AyDialog.showSimpleMsgOnlyOk(context, "成功奖励" + ShoppingPeople.RMB + MousekeTools.getShowDouble(mission.sharedPrice));
					} else if (platform.equals("weibotm")) {
						mission.platforms.sharedOnWeibotm = 1;
						updateUiByShareCallBack();
						AyDialog.showSimpleMsgOnlyOk(context, "成功奖励" + ShoppingPeople.RMB + MousekeTools.getShowDouble(mission.sharedPrice));
					}
			}

			// Failures are dropped silently: no message is shown and the platform flag stays
			// unset.
			@Override
			public void onFailed(String errorString) {
			}
		});
		task_body_jsonEntity.execute();
	}

	@Override
	public void sendInitImageMessage(String path) {
		super.sendInitImageMessage(path);

		// The prepared image path is passed to DalratorShare with the mission scode only when
		// CurrentApp.cAisZizhuan() is true.
		if (CurrentApp.cAisZizhuan()) {
			DalratorShare.start2Share(context, shareBody.scode, path);
		}
	}

	@Override
	public void getBroadCastMessage(Object object) {
		super.getBroadCastMessage(object);
		// Only JSONObject broadcasts that carry weixinShareCodeTag are handled. Code 1 counts as a
		// share only while ShareActivity.clickShare2WeixinTM is set, and then takes the weixintm
		// path.
		if (object instanceof JSONObject) {
			JSONObject obj = (JSONObject) object;
			if (obj.has("weixinShareCodeTag")) {
				try {
					int code = obj.getInt("weixinShareCodeTag");
					switch (code) {
					case 1:
						if (ShareActivity.clickShare2WeixinTM) {
							callback4Share("weixintm");
						}
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// The web view exists only after initMain has run, hence the null checks here and on
		// pause.
		if (webView != null)
			webView.onResume();
	}

	@Override
	@SuppressLint("NewApi")
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (webView != null)
			webView.onPause();
	}
}
