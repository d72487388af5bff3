/*
 * Builds a referral screen that shows the user's own referral code with a QR image, shows the
 * current referrer with a partly masked phone number, and lets the user bind a referrer by typing
 * or scanning a code. setAndStart inflates the layout and then starts three requests whose
 * callbacks fill views, set clientList and set canBand. The whole screen stays hidden until the
 * referrer request answers. updateViewByBand uses canBand and the local user's isChaoshi flag to
 * decide whether the code input and bind button appear. The shared field action_current records
 * which sheet or picker is open, so onOtherButtonClick and sendInitImageMessage know how to read
 * the button index or the returned string.
 */
package com.dalrator.sdk.ui.module.yuemei;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.SDCardHelper;
import com.dalrator.sdk.tools.ZXingT;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.qrcode.Zxing.QrCodeScannerActivity;
import com.dalrator.sdk.ui.module.AyQrcodeModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.yuemei.entity.Client;
import com.dalrator.sdk.ui.module.yuemei.entity.Shopper;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的推荐人
 */
public class YuemeiShoppersModule extends SpotliveModule {

	/**
	 * Values for action_current; each marks which flow started the last action sheet or activity,
	 * so the shared callbacks can branch on it.
	 */
	private final static int action_qrcode_soon = 1;
	private final static int action_qrcode_img = 2;
	private final static int action_save_img = 3;
	private final static int action_choose_way = 4;
	/**
	 * Starts at -1 so that, before any sheet is opened, a callback matches no case in either
	 * switch and does nothing.
	 */
	private int action_current = -1;

	/**
	 * Order matters: onOtherButtonClick maps index 0 to live scanning and index 1 to picking an
	 * image.
	 */
	String[] chooseArray = { "直接扫描", "选图扫描" };
	// yuemei
	ScrollView mainLayout;
	TableRow myCodeLayout;
	TableRow myTuijianrenLayout;
	AyButton submit;
	TextView myCodeImgLayout;
	private TextView myCode;
	private TextView myTuijianRen;
	private SpotliveImageView codeImg;
	private EditText tuijian_code;
	private ImageView chooseWayBtn;
	/**
	 * Assigned when the code request succeeds and freed in ayRecycle; it is also the image that
	 * the save action writes out.
	 */
	private Bitmap qrBitmap;// 用于生成图片, 当页面finish时及时回收， 否则占空间

	/**
	 * Stays null until getMyClients answers, and it is read by the bind check on each submit
	 * click.
	 */
	List<Client> clientList;// 我的客户列表

	public YuemeiShoppersModule(Context context) {
		super(context);
	}

	/**
	 * Starts false, so updateViewByBand hides the bind controls until sponsorshipWho reports that
	 * there is no referrer yet.
	 */
	private boolean canBand = false;// 是否可绑定推荐人

	@Override
	public void setAndStart(AyTransaction transaction) {
		// Runs before the base start, with the layout still unbuilt.
		syncDate(false);
		super.setAndStart(transaction);
		// The views must exist before the requests below, because their callbacks write straight
		// into them.
		initMainLayout();
		// 初始化界面
		sponsorshipNew();
		sponsorshipWho();
		getMyClients(true);
		controlCodeLayout();
	}

	private void initMainLayout() {
		mainLayout = (ScrollView) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.yuemei_shoppers"),
				null);
		currentLayout.addView(mainLayout, params);
		// Kept hidden until sponsorshipWho answers, so a half-filled screen is never shown.
		currentLayout.setVisibility(View.GONE);
		myCodeLayout = (TableRow) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.yuemei_shoppers_my_layout"));
		myTuijianrenLayout = (TableRow) findViewById(mainLayout,
				ResourceIndexer
						.getResourceId("R.id.yuemei_shoppers_mytuijianren_layout"));
		myCodeImgLayout = (TextView) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.yuemei_shoppers_my_codelayout"));
		myCode = (TextView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.yuemei_shoppers_my"));
		codeImg = (SpotliveImageView) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.yuemei_shoppers_code_img"));
		chooseWayBtn = (ImageView) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.yuemei_shoppers_choose"));
		tuijian_code = (EditText) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.yuemei_shoppers_tuijian_code"));
		submit = (AyButton) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.yuemei_shoppers_submit"));
		myTuijianRen = (TextView) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.yuemei_shoppers_my_tuijianren"));
		myTuijianRen.setHint("未绑定");
		submit.setSpecialBtnByTitleLayoutColor(context, ThemeColors.titleBackgroundColor,
				ThemeColors.titleTextColor, ThemeColors.titleBackgroundColor);
		submit.setText("绑\t\t定");
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When a login is still needed the click ends here, and no check or request is
				// made.
				if (LoginUiActivity.needLoginFromLoginActivity(context))
					return;

				// 不得绑定自己的被推荐人
				boolean onBandSelf = Client.canBand(tuijian_code.getText()
						.toString().trim(), clientList);
				// Client.canBand checks the typed code against clientList; only a true result goes
				// on to submit(), and anything else shows the refusal dialog.
				if (onBandSelf) {
					submit();
				} else {
					AyDialog.showSimpleMsgOnlyOk(context, "不能绑定自己的被推荐人!");
				}

			}
		});
		chooseWayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action_current = action_choose_way;
				showActionSheet(chooseArray);
			}
		});

		codeImg.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Setting the action before the sheet opens makes onOtherButtonClick treat the one
				// button, index 0, as "save".
				action_current = action_save_img;
				String[] save = new String[] { "保存到相册" };
				showActionSheet(save);
				return true;
			}
		});

	}

	/**
	 * For the app picked out by currentAppIsQuanminmianfei, the code section is shown only to a
	 * local user whose isChaoshi is true; a missing user or false isChaoshi hides it. For every
	 * other app the section is always shown. The referrer row stays visible in both cases.
	 */
	private void controlCodeLayout() {
		if (CurrentApp.currentAppIsQuanminmianfei()) {
			UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
			if (userInfo != null) {
				if (userInfo.isChaoshi()) {// 显示我的推荐码相关信息
					showTheLayoutIsChaoshi();
				} else {
					hideTheLayoutNotChaoshi();// 隐藏我的推荐码相关控件
				}
			} else {
				hideTheLayoutNotChaoshi();// 未登录, 隐藏我的推荐码相关控件
			}
		} else {
			showTheLayoutIsChaoshi();
		}
		// Runs with whatever value canBand has right now, and sponsorshipWho runs it again once
		// its answer comes in.
		updateViewByBand();
	}

	private void showTheLayoutIsChaoshi() {
		myCodeLayout.setVisibility(View.VISIBLE);// 我的推荐码
		myCodeImgLayout.setVisibility(View.VISIBLE);// 我的推荐码图片
		codeImg.setVisibility(View.VISIBLE);// 我的推荐码图片
		myTuijianrenLayout.setVisibility(View.VISIBLE);// 我的推荐人
	}

	private void hideTheLayoutNotChaoshi() {
		myCodeLayout.setVisibility(View.GONE);
		myCodeImgLayout.setVisibility(View.GONE);
		codeImg.setVisibility(View.GONE);
		myTuijianrenLayout.setVisibility(View.VISIBLE);
	}

	/*
	 * 提交
	 */
	private void submit() {
		// recommend() runs only when checkCode finds the trimmed text non-empty; the request gets
		// the trimmed text as typed.
		boolean canSubmit = checkCode();
		if (canSubmit) {
			recommend(false,
					tuijian_code.getText().toString().trim());
		}
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		// Frees the QR bitmap after the base cleanup; the save action depends on this bitmap up to
		// that point.
		MousekeTools.recycleBitmap(qrBitmap);
	}

	/* 检查是否可绑定推荐人 */
	private void getMyClients(final boolean hideDialog) {
		UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		// No request is made without a local user, so clientList stays null.
		if (userInfo == null)
			return;
		final Task_Body_JsonEntity ele = new Task_Body_JsonEntity(context);
		ele.hideDialog(hideDialog);
		String url = AppConfig.yuemeiGetMyClientsUrl;
		String userId = userInfo.getUserId();
		JSONObject json = TaskJsonBody.makeYuemeiGetMyClients(1, userId);
		ele.setRequestUrl(url, json);
		ele.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				// Overwrites clientList on every success; a failure leaves the earlier value,
				// which may be null.
				clientList = Client.getClients(response);
			}

			@Override
			public void onFailed(String response) {

			}
		});
		ele.execute();
	}

	/*
	 * 获取返点码
	 */
	private void sponsorshipNew() {
		// Placeholder that stays until the request succeeds with a "code" key or fails.
		myCode.setText("获取中...");
		Task_Body_JsonEntity ele = new Task_Body_JsonEntity(context);
		String url = AppConfig.URL_NEW_SPONSORSHIP_CODE;
		// The request is sent with no body.
		JSONObject json = null;
		ele.setRequestUrl(url, json);
		ele.hideDialog(true);
		ele.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.has("code")) {
						String code = obj.getString("code");
						// Trims and upper-cases the code, so " ab12 " becomes "AB12" in both the
						// text and the QR image.
						code = code.trim().toUpperCase();
						myCode.setText(code);
						qrBitmap = ZXingT.generateQRCode(code);
						codeImg.setImageBitmap(qrBitmap);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailed(String response) {
				myCode.setText("获取失败");
			}
		});
		ele.execute();
	}

	/**
	 * 获取我的推荐人
	 */
	private void sponsorshipWho() {
		Task_Body_JsonEntity ele = new Task_Body_JsonEntity(context);
		ele.hideDialog(true);
		String url = AppConfig.URL_SPONSORSHIP_LIST;
		JSONObject json = new JSONObject();
		try {
			json.put("page", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ele.setRequestUrl(url, json);
		ele.hideDialog(false);
		ele.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				// An empty or null list means no referrer is bound, so binding is allowed.
				// Otherwise only the first entry's sponsor phone is shown, and any error reading
				// it is ignored, leaving the "未绑定" hint in place.
				List<Shopper> shoppers = Shopper.getShoppers(response);
				if (shoppers == null || shoppers.size() <= 0) {
					canBand = true;
				} else {
					canBand = false;
					Shopper shopper = shoppers.get(0);
					try {
						String phone = shopper.sponsorUser.getPhone();
						String hide_semi_phone = semiSpecialPhoneNumber(phone);
						myTuijianRen.setText(hide_semi_phone);
					} catch (Exception e) {
					}
				}
				updateViewByBand();
				// Reveals the screen only after canBand has been set and the views updated.
				currentLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailed(String response) {
				// A failure shows the screen too, with canBand still false, so the bind controls
				// stay hidden.
				currentLayout.setVisibility(View.VISIBLE);
			}
		});
		ele.execute();
	}

	// 将手机号隐去中间四位
	private String semiSpecialPhoneNumber(String number) {
		// Strings that are null, empty or no longer than six characters come back unchanged.
		String specialPhone = number;

		if (!TextUtils.isEmpty(number) && (number.length() > 6)) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < number.length(); i++) {
				char c = number.charAt(i);
				// Masks indexes 3 to 6. For example, 13812345678 becomes 138****5678, and a
				// 7-character 1234567 becomes 123****.
				if (i >= 3 && i <= 6) {
					sb.append('*');
				} else {
					sb.append(c);
				}
				specialPhone = sb.toString();
			}
		}
		return specialPhone;

	}

	/*
	 * 更新view状态
	 */
	private void updateViewByBand() {
		if (mainLayout != null) {
			UserInfo info = DalratorLoginAdapter.getUserInfoFromLocal();
			// Hides the input row, its divider line and the button when the local user is
			// isChaoshi or canBand is false. It shows them only for a non-isChaoshi or missing
			// user who can still bind.
			if ((info != null && info.isChaoshi()) || !canBand) {
				View tuijian_layout = mainLayout
						.findViewById(ResourceIndexer
								.getResourceId("R.id.yuemei_shoppers_tuijian_layout"));
				if (tuijian_layout != null) {
					tuijian_layout.setVisibility(View.GONE);
				}
				View tuijian_line = mainLayout
						.findViewById(ResourceIndexer
								.getResourceId("R.id.yuemei_shoppers_tuijian_line"));
				if (tuijian_line != null) {
					tuijian_line.setVisibility(View.GONE);
				}
				if (submit != null) {
					submit.setVisibility(View.GONE);
				}
			} else {
				View tuijian_layout = mainLayout
						.findViewById(ResourceIndexer
								.getResourceId("R.id.yuemei_shoppers_tuijian_layout"));
				if (tuijian_layout != null) {
					tuijian_layout.setVisibility(View.VISIBLE);
				}
				View tuijian_line = mainLayout
						.findViewById(ResourceIndexer
								.getResourceId("R.id.yuemei_shoppers_tuijian_line"));
				if (tuijian_line != null) {
					tuijian_line.setVisibility(View.VISIBLE);
				}
				if (submit != null) {
					submit.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/*
	 * 显示选择的action
	 */
	private void showActionSheet(String[] items) {
		if (items != null) {
			// Casts context to FragmentActivity, so it must be one. The module itself is the
			// listener, so the chosen index arrives in onOtherButtonClick.
			ActionSheet
					.createBuilder(context,
							((FragmentActivity) context)
									.getSupportFragmentManager())
					.setCancelButtonTitle("Cancel").setOtherButtonTitles(items)
					.setCancelableOnTouchOutside(true).setListener(this)
					.show();
		}
	}

	/*
	 * 监听扫描
	 */
	private void scanner() {
		action_current = action_qrcode_soon;
		Intent intent = new Intent();
		intent.setClass(context, QrCodeScannerActivity.class);
		// The result comes back to sendInitImageMessage with action_current set to
		// action_qrcode_soon.
		intent.putExtra("qrcode_action_key", 6);
		((FragmentActivity) context).startActivityForResult(intent,
				DazibaoModule.RESULT_YX_CODE_tuijian);
	}

	/*
	 * 监听选图扫描
	 */
	private void scannerImg() {
		// The chosen picture's path comes back to sendInitImageMessage, where it is decoded as a
		// QR image.
		action_current = action_qrcode_img;
		Intent innerIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		((FragmentActivity) context).startActivityForResult(innerIntent,
				DazibaoModule.RESULT_DECODE_IMAGE_ZXING);
	}

	@Override
	public void sendInitImageMessage(String picPath) {
		super.sendInitImageMessage(picPath);
		// In scan mode the returned string goes into the field as it is. In image mode it is
		// treated as a file path, decoded, and read for a QR code, and a null result shows a toast
		// instead. Any other action value is ignored.
		switch (action_current) {
		case action_qrcode_soon:// 扫描
			tuijian_code.setText(picPath);
			break;
		case action_qrcode_img:
			Bitmap bitmap = BitmapFactory.decodeFile(picPath);
			String result = AyQrcodeModule.readQRImage(bitmap);
			if (result == null) {
				Toast.makeText(
						context,
						getResources().getString(
								ResourceIndexer.getResourceId(
										"R.string.scanner_no_parsing")),
						Toast.LENGTH_SHORT).show();
			} else {
				tuijian_code.setText(result);
			}
			break;
		}
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (action_current) {
		case action_save_img:
			// The file name comes from the current time in seconds, with ".jpeg" added.
			String imgName = MousekeTools.getDateFromTime(String
					.valueOf(System.currentTimeMillis() / 1000));
			String formatName = imgName + ".jpeg";
			boolean success = SDCardHelper.saveBitmapToSDCardCamera(qrBitmap,
					formatName);
			if (success) {
				MousekeTools.showToast("保存成功", context);
			} else {
				MousekeTools.showToast("保存失败", context);
			}
			break;
		case action_choose_way:
			// Only index 0 (live scan) and index 1 (pick an image) start anything, matching the
			// order of chooseArray.
			switch (index) {
			case 0:
				scanner();
				break;
			case 1:
				scannerImg();
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 检查格式 大写 非空
	 */
	@SuppressLint("DefaultLocale")
	private boolean checkCode() {
		String code = tuijian_code.getText().toString().trim();
		if (code.isEmpty()) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入推荐码");
			return false;
		} else {
			// The upper-cased value stays inside this method; the caller reads the field again on
			// its own.
			code = code.toUpperCase();
			return true;
		}
	}

	/**
	 * Returns the response's "code" value, or "" when the key is missing or the JSON cannot be
	 * parsed.
	 */
	private String getCode(final String response) {
		String code = "";
		try {
			JSONObject obj = new JSONObject(response);
			if (obj.has("code")) {
				code = obj.getString("code");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	// @"推荐 CODE"
	private void recommend(final boolean hideDialog, final String code) {
		Task_Body_JsonEntity ele = new Task_Body_JsonEntity(context);
		ele.hideDialog(hideDialog);
		String url = AppConfig.URL_BIND_SPONSOR;
		JSONObject json = TaskJsonBody.makeYuemeiRecommend(code);
		ele.setRequestUrl(url, json);
		ele.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				AyDialog.showSimpleMsgOnlyOk(context, "绑定推荐人成功",
						new AyDialog.AyDialogListener() {

							@Override
							public void afterClick() {
								com.dalrator.myapp.AppNavigator.refresh();
								// After the user closes the success dialog, the app view is
								// refreshed and canBand is cleared, which hides the input and
								// button at once.
								canBand = false;
								updateViewByBand();
							}
						});
			}

			@Override
			public void onFailed(String response) {
				// A failure with error code 4560 is passed over silently, while every other
				// failure shows a generic message.
				int code = AyResponseTool.getErrorCode(response);
				if (code != 4560)
					AyDialog.showSimpleMsgOnlyOk(context, "绑定推荐人失败");
			}
		});
		ele.execute();
	}
}
