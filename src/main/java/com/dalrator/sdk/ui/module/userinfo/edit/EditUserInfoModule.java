/*
 * Lets the logged-in user change the avatar and display name and sends both to the backend. On
 * start it fills the form from the locally stored user info, then asks for fresh info, and
 * afterGetUserInfo fills the form again. Tapping the avatar opens an action sheet. The chosen
 * source index goes to startPhotoSource, and the picked path comes back in sendInitImageMessage,
 * which keeps it in avatarPath. save posts the name, and the avatar if one was picked, on
 * ThreadEngine. A successful answer is stored as the user's info before the screen closes.
 */
package com.dalrator.sdk.ui.module.userinfo.edit;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.AddressInfo;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.thread.UploadRunnable;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's own info: the avatar (camera or gallery) and the display name are sent to the
 * backend (userInfoUrl, operation "edit"), which answers with the user's info as saved.
 */
public class EditUserInfoModule extends SpotliveModule implements GetUserInfoInterface {

	private SpotliveImageView icon;
	private EditText name;
	private TextView phone;
	/** The avatar the user picked, sent with the next save. */
	private String avatarPath;

	public EditUserInfoModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);
		// A title passed in by the opening screen wins; the default title is only used when none
		// was given.
		if (titleName == null)
			setTitle("个人资料");
		initMainLayout();
		// The form shows the stored info at once, so it is not blank while the backend call runs.
		if (DalratorLoginAdapter.hasLogin()) {
			showUserInfo();
			DalratorLoginAdapter.getUserInfoInfo(context, true, this);
		} else {
			// Without a login only the log-in panel shows; loginSuccess then loads the info that
			// was skipped here.
			showLoginUi();
		}
	}

	/**
	 * Builds the form into currentLayout. This must run before showUserInfo, because that method
	 * writes into the views looked up here.
	 */
	private void initMainLayout() {
		LinearLayout layout = (LinearLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.user_edit_info"), null);
		currentLayout.addView(layout, params);
		icon = (SpotliveImageView) findViewById(layout, ResourceIndexer.getResourceId("R.id.user_edit_icon"));
		name = (EditText) findViewById(layout, ResourceIndexer.getResourceId("R.id.user_edit_name"));
		phone = (TextView) findViewById(layout, ResourceIndexer.getResourceId("R.id.user_edit_phone"));
		AyButton submit = (AyButton) findViewById(layout, ResourceIndexer.getResourceId("R.id.user_edit_submit"));
		submit.setText("保存");
		submit.setSpecialBtn(context, ThemeColors.themeColor, ThemeColors.buttonPressedColor, ThemeColors.buttonTextColor);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The double-click guard keeps a fast second tap from opening two action sheets or
				// sending two saves.
				if (AvoidDoubleClick.clickAble())
					ActionSheet.createBuilder(context, getFragmentManager()).setCancelButtonTitle("取消")
							.setOtherButtonTitles(AppConfig.photoSourceTitles).setCancelableOnTouchOutside(true)
							.setListener(EditUserInfoModule.this).show();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					save();
			}
		});
	}

	private void showUserInfo() {
		UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		// With nothing stored locally the fields keep their current text.
		if (userInfo == null)
			return;
		name.setText(userInfo.getDisplayName());
		phone.setText(userInfo.getPhone());
		// Once the user has picked an avatar, a reload of the info does not replace the local
		// preview with the server image before it is saved.
		if (avatarPath == null)
			LoadImage.displayCircleImage(userInfo.getOttUserIconImageUrl(), icon,
					ResourceIndexer.getResourceId("R.drawable.profile"));
	}

	/**
	 * Ignores the JSON it is given and reads the locally stored info through showUserInfo.
	 */
	@Override
	public void afterGetUserInfo(String userInfoJson) {
		showUserInfo();
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		DalratorLoginAdapter.getUserInfoInfo(context, true, this);
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// The index is the position of the tapped title in AppConfig.photoSourceTitles.
		startPhotoSource(index);
	}

	@Override
	public void sendInitImageMessage(String path) {
		super.sendInitImageMessage(path);
		avatarPath = path;
		LoadImage.displayLocalImage(path, icon, 0);
	}

	private void save() {
		String displayName = name.getText().toString().trim();
		// The name is trimmed first, so a name of only spaces counts as empty and nothing is sent.
		if (TextUtils.isEmpty(displayName)) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入昵称");
			return;
		}
		Map<String, String> postMap = new HashMap<String, String>();
		postMap.put("operation", "edit");
		postMap.put("displayName", displayName);
		List<UploadFile> files = new ArrayList<UploadFile>();
		// If only the name changed, the file list stays empty and the request carries just
		// operation and displayName.
		if (avatarPath != null) {
			UploadFile avatar = new UploadFile();
			avatar.fileName = "avatar";
			avatar.filePath = avatarPath;
			files.add(avatar);
		}
		UploadRunnable runnable = new UploadRunnable(context, AppConfig.userInfoUrl, files, postMap);
		runnable.hideDialog(false);
		runnable.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				// A response that reaches onSuccess can still report an error, and then nothing is
				// stored.
				if (AyResponseTool.hasError(response)) {
					AyDialog.showSimpleMsgOnlyOk(context, "保存失败");
					return;
				}
				DalratorLoginAdapter.saveUserInfoStr(response);
				DalratorLoginAdapter.tagEditUserInfo();
				AyDialog.showSimpleMsgOnlyOk(context, "保存成功", new AyDialog.AyDialogListener() {
					@Override
					public void afterClick() {
						// The screen closes only after the user confirms the success message.
						AppNavigator.closeCurrentUi();
					}
				});
			}

			@Override
			public void onFailed(String response) {
				AyDialog.showSimpleMsgOnlyOk(context, "保存失败");
			}
		});
		ThreadEngine.getTe().postRunnable(runnable);
	}

	/**
	 * Makes the shipping address of the user's saved info ("shippingAddress": username, phone,
	 * address) the default address of checkout, unless one is kept already.
	 */
	public static void saveShippingAddress(UserInfo userInfo) {
		// Leaves things alone when there is no user info, no checkout holder, or an address is
		// already saved. An address the user set is therefore never overwritten.
		if (userInfo == null || ShoppingPeople.shoppingPeople == null
				|| ShoppingPeople.shoppingPeople.getAddressInfoFromShared() != null)
			return;
		JSONObject saved = JSON.parseObject(DalratorLoginAdapter.getUserInfoStr());
		AddressInfo address = saved == null ? null : saved.getObject("shippingAddress", AddressInfo.class);
		// An address needs both a street address and a phone number; the username may be empty.
		if (address == null || TextUtils.isEmpty(address.address) || TextUtils.isEmpty(address.phone))
			return;
		address.defaultAddress = true;
		// The timeTag is the current time in milliseconds, as text.
		address.timeTag = String.valueOf(System.currentTimeMillis());
		ShoppingPeople.shoppingPeople.saveOneAddress2SharedP(address);
	}
}
