/*
 * Shows four required photo slots in a grid with a submit button, and fills a tapped slot with an
 * image the user takes or picks, after cropping. A tap records the slot in pointIndex and opens an
 * action sheet that starts either the in-app camera or the gallery picker. The new file path
 * arrives through sendInitImageMessage, which sends it to the cropper. The cropped path arrives
 * through sendCropImageMessage, which posts to handler, and handler stores the path in the slot
 * and refreshes the adapter.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.suyun.AuditPhotoItem;
import com.dalrator.sdk.ui.module.suyun.DriverAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.List;

public class YXFreeEntryModule extends SpotliveModule {

	public YXFreeEntryModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction trn) {
		syncDate(false);
		super.setAndStart(trn);
		// initMainLayout runs only after the base setAndStart, and it adds its view to
		// currentLayout with params.
		initMainLayout();
	}

	ScrollView main;

	private void initMainLayout() {
		main = (ScrollView) View.inflate(context, ResourceIndexer.getResourceId("R.layout.yx_free_entry"), null);

		currentLayout.addView(main, params);

		initGridView(main);

		submit = (AyButton) findViewById(main, ResourceIndexer.getResourceId("R.id.yx_release_booth_submit"));
		submit.setText("提\t\t交");
		submit.setSpecialBtn(context, ThemeColors.themeColor, ThemeColors.specialBtnPressedColor, ThemeColors.specialBtnTextColor);
	}

	private AyButton submit;
	LinearLayout.LayoutParams gridView1P;
	DalratorGridView gridView1;
	DriverAdapter view1Adapter;
	List<AuditPhotoItem> view1Data;

	private void initGridView(View view) {
		// Spacing is a twentieth of the screen width, and each icon gets half of what three gaps
		// leave: a width of 1080 gives space 54 and iconSize (1080 - 162) / 2 = 459.
		int space = SpotliveTabBarRootActivity.getScreenWidth() / 20;
		int iconSize = (SpotliveTabBarRootActivity.getScreenWidth() - space * 3) / 2;
		gridView1P = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		gridView1P.gravity = Gravity.CENTER_HORIZONTAL;
		gridView1 = (DalratorGridView) findViewById(view, ResourceIndexer.getResourceId("R.id.yx_release_booth_imgs"));
		gridView1.setLayoutParams(gridView1P);

		view1Adapter = new DriverAdapter(context);
		view1Adapter.setIconSize(iconSize);
		initView1Data();
		view1Adapter.setPhotoItems(view1Data);

		gridView1.setAdapter(view1Adapter);
		gridView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView1.setHorizontalSpacing(space);
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both the flag and the slot index must be set here, because handleMessage writes
				// the cropped image to view1Data at pointIndex only once clickGridView1 is true.
				clickGridView1();
				pointIndex = position;
				showActionSheet(AppConfig.photoSourceTitles);
				operation = op_take_photo;
			}
		});
	}

	/**
	 * Builds the slots in grid order, so a click position from 0 to 3 indexes this list; each slot
	 * starts without an image and is marked as required.
	 */
	private void initView1Data() {
		view1Data = new ArrayList<AuditPhotoItem>();
		AuditPhotoItem item1 = new AuditPhotoItem();
		item1.iconPath = null;
		item1.name = "门头照";
		item1.nameMustEnter = true;

		AuditPhotoItem item2 = new AuditPhotoItem();
		item2.iconPath = null;
		item2.name = "营业执照";
		item2.nameMustEnter = true;

		AuditPhotoItem item3 = new AuditPhotoItem();
		item3.iconPath = null;
		item3.name = "法人身份证";
		item3.nameMustEnter = true;

		AuditPhotoItem item4 = new AuditPhotoItem();
		item4.iconPath = null;
		item4.name = "法人手持身份证";
		item4.nameMustEnter = true;

		view1Data.add(item1);
		view1Data.add(item2);
		view1Data.add(item3);
		view1Data.add(item4);
	}

	private static final int op_take_photo = 1;
	private int operation = op_take_photo;
	private String imagePath;// 裁剪后的图片路径

	/**
	 * pointIndex holds the slot tapped last; clickGridView1 is only ever set to true in this class
	 * and never set back.
	 */
	int pointIndex = 0;
	boolean clickGridView1 = false;

	private void clickGridView1() {
		clickGridView1 = true;
	}

	/**
	 * The module is the sheet's listener, so the choice comes back through onOtherButtonClick;
	 * context must be a FragmentActivity for the cast to work.
	 */
	private void showActionSheet(String[] itmes) {
		ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles(itmes).setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (operation) {
		case op_take_photo:
			// The index is the position in AppConfig.photoSourceTitles, so that array must list
			// the camera first and the gallery second.
			switch (index) {
			case 0:
				// The camera screen starts 150 ms after the choice, while the gallery picker below
				// starts at once.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setClass(context, DalratorCamera.class);
						((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
					}
				}, 150L);
				break;
			case 1:
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_LOAD_IMAGE);
				break;
			}
			break;
		}
	}

	private final int initImage = 0;


	/**
	 * A null path leaves imagePath as it was; the message moves the slot update onto handler's
	 * looper.
	 */
	@Override
	public void sendCropImageMessage(String filePath) {
		super.sendCropImageMessage(filePath);
		Message msg = new Message();
		msg.what = initImage;
		if (filePath != null) {
			imagePath = filePath;
		}
		handler.sendMessage(msg);
	}

	/**
	 * Bound to the looper of the thread that builds the module; on initImage it puts imagePath
	 * into the tapped slot and hands the list back to the adapter before notifying it.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case initImage:
				if (imagePath != null && clickGridView1) {
					view1Data.get(pointIndex).iconPath = imagePath;
					view1Adapter.setPhotoItems(view1Data);
					view1Adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	private void editImage(String filePath) {
		// The file to crop travels under the before_crop_image extra, and the crop result comes
		// back with RESULT_CropImage.
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", filePath);
		((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
	}

	@Override
	public void sendInitImageMessage(String filePath) {
		super.sendInitImageMessage(filePath);
		// Only op_take_photo sends the new image on to cropping; any other operation value drops
		// it.
		switch (operation) {
		case op_take_photo:
			editImage(filePath);
			break;
		}
	}
}
