/*
 * Drives a membership screen where the user binds a referrer code and sees their own sponsorship
 * code. setAndStart inflates the layout and reads the item's nested buyPermissions JSON to show
 * the group type and fetch the product price. It then requests a new sponsorship code, shown as
 * text and as a QR bitmap, and sends a sponsor-list request. The referrer code can be typed,
 * scanned with the camera or read from a picked image, and the submit button posts it. The
 * action_current field records which action sheet or activity result is pending, and
 * onOtherButtonClick and sendInitImageMessage dispatch on it. The qrBitmap field is shared by code
 * generation, saving to the album and recycling.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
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
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YXAsaMemberModule extends SpotliveModule {
	/**
	 * These are the values action_current can take; -1 means no action is pending.
	 */
	private static final int action_qrcode_soon = 1;
	private static final int action_qrcode_img = 2;
	private static final int action_save_img = 3;
	private static final int action_choose_way = 4;
	private int action_current = -1;

	private EditText tuijianRen;// 推荐人
	private TextView myCode;
	private ImageView chooseWayBtn;

	private SpotliveImageView codeImg;
	private TextView payMoney;
	private MerchantsProduct product;

	public static final String backCodeKey = "yx_backCodeKey";

	public YXAsaMemberModule(Context context) {
		super(context);
	}

	/**
	 * The layout must be built first, because sponsorshipNew writes into myCode and codeImg, which
	 * initMainLayout binds.
	 */
	public void setAndStart(AyTransaction t) {
		item = MousekeTools.getItemWithTransaction(t);
		initMainLayout(item);
		sponsorshipNew();
		sponsorshipWho();
	}

	private void initMainLayout(Item item) {
		ScrollView scrollView = (ScrollView) View.inflate(context, ResourceIndexer
				.getResourceId("R.layout.yx_asamember"), null);
		// Uses the params layout parameters inherited from the module base class.
		currentLayout.addView(scrollView, params);

		myCode = (TextView) findViewById(scrollView,
				ResourceIndexer.getResourceId("R.id.yx_asamember_my"));
		codeImg = (SpotliveImageView) findViewById(scrollView,
				ResourceIndexer.getResourceId("R.id.yx_asamember_code_img"));
		chooseWayBtn = (ImageView) findViewById(scrollView,
				ResourceIndexer.getResourceId("R.id.yx_asamember_choose"));
		tuijianRen = (EditText) findViewById(scrollView,
				ResourceIndexer.getResourceId("R.id.yx_asamember_people"));
		TextView huiyuan = (TextView) findViewById(scrollView,
				ResourceIndexer.getResourceId("R.id.yx_asamember_huiyuan"));
		payMoney = (TextView) findViewById(scrollView,
				ResourceIndexer.getResourceId("R.id.yx_asamember_money"));
		AyButton submitbtn = (AyButton) findViewById(scrollView,
				ResourceIndexer.getResourceId("R.id.yx_asamember_submit"));

		if (item != null) {
			String subtitle = item.getSubtitle();
			if (MousekeTools.isJsonString(subtitle)) {
				try {
					JSONObject json = new JSONObject(subtitle);
					// The buyPermissions value is read as a string and parsed again. This works
					// whether it is stored as a nested object or as an escaped JSON string, e.g.
					// {"buyPermissions":{"groupType":"...","productId":"..."}}.
					if (json.has("buyPermissions")) {
						String buyPermissions = json.getString("buyPermissions");
						JSONObject json1 = new JSONObject(buyPermissions);
						if (json1.has("groupType")) {
							String groupType = json1.getString("groupType");
							huiyuan.setText(groupType);
						}
						if (json1.has("productId")) {
							String productId = json1.getString("productId");
							// The placeholder remains if the product request fails or returns no
							// product, since getProductById only overwrites it on success.
							payMoney.setText("获取中...");
							payMoney.setTextColor(ThemeColors.hintTextColor);
							getProductById(productId);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		submitbtn.setSpecialBtnByTitleLayoutColor(context,
				ThemeColors.titleBackgroundColor, ThemeColors.hintTextColor,
				ThemeColors.buttonNormalColor);
		submitbtn.setText("提\t\t交");
		submitbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If login is still needed, the click stops here and nothing is submitted.
				boolean needLoginFromLoginActivity = LoginUiActivity
						.needLoginFromLoginActivity(context);
				if (needLoginFromLoginActivity) {
					return;
				}

				submit();
			}
		});

		chooseWayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mode is set before the sheet opens, so onOtherButtonClick reads index 0 or 1
				// as scan choices.
				action_current = action_choose_way;
				showActionSheet(chooseArray);
			}
		});
		codeImg.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The mode is switched so that the single sheet entry, index 0, saves qrBitmap.
				action_current = action_save_img;
				showActionSheet(new String[] { "保存到相册" });
				return true;
			}
		});
	}

	/**
	 * Runs without a progress dialog. On success, the first entry of the response's options list
	 * becomes product and its sell price is shown highlighted. An empty list, missing options or a
	 * failure leaves the price text unchanged.
	 */
	private void getProductById(String productId) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		JSONObject json = TaskJsonBody.json_GetProductDetailsById(productId);
		task.setRequestUrl(AppConfig.merchantsApiUrl, json);
		task.hideDialog(true);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.has("options")) {
						String options = json.getString("options");
						List<MerchantsProduct> dataList = MerchantsProduct
								.getMerchantsProductsFromStr(options);
						if (dataList != null && dataList.size() > 0) {
							product = dataList.get(0);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (product != null) {
					payMoney.setTextColor(ThemeColors.highlightColor);
					payMoney.setText(String.valueOf(product.getSellPrice()));
				}
			}

			@Override
			public void onFailed(String errorMsg) {

			}
		});
		task.execute();
	}

	private void submit() {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		JSONObject json = new JSONObject();
		try {
			// The code is trimmed, and an empty field is still sent as an empty string.
			json.put("code", tuijianRen.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task.setRequestUrl(AppConfig.URL_BIND_SPONSOR, json);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				// 弹出提示框
				AyDialog.showSimpleMsgOnlyOk(context, "绑定成功",
						new AyDialog.AyDialogListener() {
							@Override
							public void afterClick() {
								// The screen closes only after the user dismisses the success
								// dialog.
								AppNavigator.closeCurrentUi();
							}
						});

			}

			@Override
			public void onFailed(String errorMsg) {
				AyDialog.showSimpleMsgOnlyOk(context, "绑定推荐人失败");
			}
		});
		task.execute();

	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		// qrBitmap stays null if the code request never succeeded.
		MousekeTools.recycleBitmap(qrBitmap);
	}

	private Bitmap qrBitmap;

	// 生成新推荐码
	private void sponsorshipNew() {
		myCode.setText("获取中...");
		myCode.setTextColor(ThemeColors.hintTextColor);
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(AppConfig.URL_NEW_SPONSORSHIP_CODE, null);
		task.hideDialog(true);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// A response without code leaves the loading text and an empty QR image.
					if (!json.has("code"))
						return;
					String code = json.getString("code").trim();

					myCode.setText(code);
					myCode.setTextColor(Color.BLACK);

					// The generated bitmap is kept in a field so the long-press save and ayRecycle
					// can use it later.
					qrBitmap = ZXingT
							.generateQRCode(code);
					codeImg.setImageBitmap(qrBitmap);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String errorMsg) {
				myCode.setText("获取失败");
			}
		});
		task.execute();
	}

	/**
	 * The first page of the sponsor list is requested, but no response listener is set, so the
	 * result is not used in this class.
	 */
	private void sponsorshipWho() {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.hideDialog(true);
		JSONObject dataFilter = new JSONObject();
		try {
			dataFilter.put("page", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task.setRequestUrl(AppConfig.URL_SPONSORSHIP_LIST, dataFilter);
		task.hideDialog(true);
		task.execute();
	}

	/**
	 * The order matters: index 0 runs scanner() and index 1 runs scannerImg() in
	 * onOtherButtonClick.
	 */
	String[] chooseArray = new String[] { "直接扫描", "选图扫描" };

	private void showActionSheet(String[] others) {
		if (others == null)
			return;
		// The cast requires the hosting context to be a FragmentActivity. Passing this as the
		// listener routes button taps to onOtherButtonClick.
		ActionSheet
				.createBuilder(
						context,
						((FragmentActivity) context)
								.getSupportFragmentManager())
				.setCancelButtonTitle("Cancel")
				.setOtherButtonTitles(others)
				.setCancelableOnTouchOutside(true)
				.setListener(this)
				.show();
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (action_current) {
		case action_choose_way:
			switch (index) {
			case 0:
				scanner();
				return;
			case 1:
				scannerImg();
				return;
			default:
				return;
			}
		case action_save_img:
			// The current time in whole seconds is turned into a date string for the file name;
			// the result ends in ".jpeg".
			String currentTimeMillis = String.valueOf(System
					.currentTimeMillis() / 1000);
			String dateFromTime = MousekeTools
					.getDateFromTime(currentTimeMillis);
			String fileName = dateFromTime + ".jpeg";
			boolean saveBitmapToSDCardCamera = SDCardHelper
					.saveBitmapToSDCardCamera(qrBitmap, fileName);
			if (saveBitmapToSDCardCamera) {
				MousekeTools.showToast("保存成功", context);
			} else {
				MousekeTools.showToast("保存失败", context);
			}
			break;
		default:
			break;
		}
	}

	private void scanner() {
		// This replaces the choose-way mode, so the later result in sendInitImageMessage is
		// treated as scanned text.
		action_current = action_qrcode_soon;
		Intent intent = new Intent();
		intent.setClass(context, QrCodeScannerActivity.class);
		intent.putExtra("qrcode_action_key", 6);
		((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_YX_CODE_tuijian);
	}

	private void scannerImg() {
		// This replaces the choose-way mode, so the later result in sendInitImageMessage is
		// treated as an image path to decode.
		action_current = action_qrcode_img;
		// 打开图片
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_DECODE_IMAGE_ZXING);
	}

	@Override
	public void sendInitImageMessage(String imagePath) {
		// The base class handles the result first. This method then uses action_current to decide
		// how imagePath is interpreted.
		super.sendInitImageMessage(imagePath);
		switch (action_current) {
		case action_qrcode_soon:
			// In camera-scan mode the received value is put straight into the referrer field as
			// the code.
			tuijianRen.setText(imagePath);
			break;
		case action_qrcode_img:
			Bitmap imgCode = BitmapFactory.decodeFile(imagePath);
			String str = AyQrcodeModule.readQRImage(imgCode);
			// If the picked image yields no QR text, a toast is shown and the referrer field keeps
			// its previous content.
			if (str == null) {
				Toast.makeText(context,
						getResources().getString(ResourceIndexer.getResourceId("R.string.scanner_no_parsing")),
						Toast.LENGTH_SHORT).show();
			} else {
				tuijianRen.setText(str);
			}
			break;
		default:
			break;
		}
	}
}
