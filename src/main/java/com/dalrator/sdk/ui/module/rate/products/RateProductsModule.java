/*
 * Screen where the user rates each product of an order and may attach up to three photos per
 * product. On start it creates one ProductRate per entry of the static products list, with a score
 * of 5, and shows them through RateProductAdapter. Tapping an image slot records the row and slot,
 * shows a photo source sheet, then starts the camera or gallery and a crop activity;
 * sendCropImageMessage stores the cropped path in the recorded slot. The send button checks that
 * each rate has text, then posts every rate not yet accepted as its own upload, tracking the round
 * with two counters and sentRates until a success dialog closes the screen.
 */
package com.dalrator.sdk.ui.module.rate.products;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.thread.UploadRunnable;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.BaseListView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RateProductsModule extends SpotliveModule implements ActionSheet.ActionSheetListener {
	
	/** Action: choose an image for a product rating */
	private static final int action_takePhoto = 1;
	/**
	 * Action the open sheet and the image callbacks belong to; -1 means none, and then both image
	 * callbacks only run the base class code.
	 */
	protected int action_current = -1;
	protected String[] currentStr;
	
	private RateProductAdapter rateProductAdapter;
	
	/**
	 * Row and slot (1 to 3) from the last tap, read later when the cropped image arrives.
	 */
	private int itemPosition = 0;
	private int imgPosition = 1;
	/**
	 * Requests started in the current send round, against responses received for it (success,
	 * error reply or failure alike).
	 */
	private int needSendCount = 0;
	private int hasSendCount = 0;
	/**
	 * Rates the server accepted; later rounds skip them, so a retry posts only the rest.
	 */
	private List<ProductRate> sentRates = new ArrayList<ProductRate>();
	
	/**
	 * Must be set before the module starts; when it is null the screen shows no rows.
	 */
	public static List<MerchantsProduct> products;
	
	/**
	 * Optional; added to each request only when not null.
	 */
	public static String orderNumber;

	public RateProductsModule(Context context) {
		super(context);
	}
	
	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);
		setTitle("");
		initMainLayout();
		editRightBtn2Send();
	}
	
	private void initMainLayout() {
		// The adapter is given the rates list itself, so row edits land in the same objects that
		// checkInfo and sendRats read.
		initProductRates();
		BaseListView baseListView = new BaseListView(context);
		baseListView.setDividerHeight(0);
		baseListView.setFocusable(false);
		currentLayout.addView(baseListView, params);
		rateProductAdapter = new RateProductAdapter();
		rateProductAdapter.setChooseImgListener(chooseImgListener);
		rateProductAdapter.setList(rates);
		baseListView.setAdapter(rateProductAdapter);
	}
	
	private void editRightBtn2Send() {
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setTranBgBtn(context);
		title_right_btn.setText("发送");
		title_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checkRes = checkInfo();
				if (checkRes) {
					// Ignores taps while responses of the previous round are still outstanding.
					// Example: 3 rates, 2 accepted and 1 error reply gives hasSendCount 3 and
					// needSendCount 3, so the next tap sets needSendCount to 3 - 2 = 1 and posts
					// only the remaining rate.
					if (hasSendCount < needSendCount) {
						return;
					}
					// Set before the loop so the completion check in the callbacks compares
					// against the number of requests sent in this round.
					hasSendCount = 0;
					needSendCount = rates.size() - sentRates.size();
					for (ProductRate rate : rates) {
						if (!sentRates.contains(rate)) {
							sendRats(rate);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Returns false with no rates (sending then does nothing, silently) or when any rate has null
	 * or empty text, after a toast for the first such rate.
	 */
	private boolean checkInfo() {
		if (rates == null || rates.size() == 0) {
			return false;
		}
		for (ProductRate rate : rates) {
			if (rate.rateContent == null || rate.rateContent.equals("")) {
				MousekeTools.showToast(
						"请输入评价内容", context);
				return false;
			}
		}
		return true;
	}
	
	private void sendRats(final ProductRate rate) {
		List<UploadFile> fileList = new ArrayList<UploadFile>();
		
		// Counts non-empty slot paths to pick the form field name: one image gives "images", two
		// or three give "images[]", none gives a null name and an empty file list. Example: slots
		// 1 and 3 set gives imgCount 2, so both files go as "images[]".
		int imgCount = 0;
		if (rate.imgUrl_1 != null && !rate.imgUrl_1.equals("")) {
			imgCount++;
		}
		if (rate.imgUrl_2 != null && !rate.imgUrl_2.equals("")) {
			imgCount++;
		}
		if (rate.imgUrl_3 != null && !rate.imgUrl_3.equals("")) {
			imgCount++;
		}
		
		String imgName = null;
		if (imgCount == 1) {
			imgName = "images";
		} else if (imgCount > 1) {
			imgName = "images[]";
		} else {
			imgName = null;
		}
		if (rate.imgUrl_1 != null && !rate.imgUrl_1.equals("")) {
			UploadFile uploadFile = new UploadFile();
			uploadFile.fileName = imgName;
			uploadFile.filePath = rate.imgUrl_1;
			fileList.add(uploadFile);
		}

		if (rate.imgUrl_2 != null && !rate.imgUrl_2.equals("")) {
			UploadFile uploadFile = new UploadFile();
			uploadFile.fileName = imgName;
			uploadFile.filePath = rate.imgUrl_2;
			fileList.add(uploadFile);
		}

		if (rate.imgUrl_3 != null && !rate.imgUrl_3.equals("")) {
			UploadFile uploadFile = new UploadFile();
			uploadFile.fileName = imgName;
			uploadFile.filePath = rate.imgUrl_3;
			fileList.add(uploadFile);
		}

		UploadRunnable uploadRunnable = new UploadRunnable(context, AppConfig.rateProductUrl, fileList, getPostMap(rate));
		uploadRunnable.hideDialog(false);
		uploadRunnable.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				// A reply carrying an error still counts toward hasSendCount but does not mark the
				// rate as sent, so the next round posts it again.
				if (!AyResponseTool.hasError(response)) {
					sentRates.add(rate);
					hasSendCount++;
					// hasSendCount grows on every response. The dialog appears only when all
					// responses have arrived and every rate has been sent successfully.
					if (hasSendCount > 0 && hasSendCount == needSendCount && sentRates.size() == rates.size()) {
	    					AyDialog.showSimpleMsgOnlyOk(context, "评价成功", new AyDialog.AyDialogListener() {
							@Override
							public void afterClick() {
								AppNavigator.closeCurrentUi();
							}
	    					});
					}

				} else {
					hasSendCount++;
					MousekeTools.showToast("评价失败", context);
				}
			}
			@Override
			public void onFailed(String exception) {
				// A failed request only counts as a response; no message is shown and the rate
				// stays unsent.
				hasSendCount++;
			}
		});
		ThreadEngine.getTe().postRunnable(uploadRunnable);
	}
	
	/**
	 * Builds the single form field "requestData" holding JSON; price and quality rating both take
	 * the one score, and message is added only when the text is not empty. After a JSONException
	 * the partly filled JSON is still sent.
	 */
	private Map<String, String> getPostMap(ProductRate rate) {
		Map<String, String> postMap = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("operation", "write");
			json.put("id", 0);
			json.put("appId", SpotLiveEngine.AppId);
			if (orderNumber != null) {
				json.put("orderNumber", orderNumber); 
			}
			json.put("priceRating", rate.rateSocre);
			json.put("qualityRating", rate.rateSocre);
			json.put("product", rate.product.getId());
			if (rate.rateContent != null && rate.rateContent.length() > 0) {
				json.put("message", rate.rateContent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postMap.put("requestData", json.toString());
		return postMap;
	}
	
	private List<ProductRate> rates = new ArrayList<ProductRate>();
	
	/**
	 * Each product gets a rate with score 5 and no images.
	 */
	private void initProductRates() {
		if (products != null) {
			for (MerchantsProduct product : products) {
				ProductRate rate = new ProductRate();
				rate.product = product;
				rate.rateSocre = 5;
				rates.add(rate);
			}
		}
	}
	
	/**
	 * The module is its own sheet listener, so the choice arrives in onOtherButtonClick; context
	 * must be a FragmentActivity for the cast.
	 */
	private void showActionSheet() { 
		initCurrentStr();
		ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
		.setCancelButtonTitle("Cancel")
		.setOtherButtonTitles(currentStr)
		.setCancelableOnTouchOutside(true).setListener(RateProductsModule.this).show();
	}
	
	/**
	 * Only action_takePhoto sets titles; any other value keeps the previous currentStr.
	 */
	private void initCurrentStr() {
		switch (action_current) {
		case action_takePhoto:
			currentStr = AppConfig.photoSourceTitles;
			break;
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (action_current) {
		case action_takePhoto:
			switch (index) {
			// Index 0 opens the in-app camera and index 1 opens the gallery picker. This order
			// must match AppConfig.photoSourceTitles.
			case 0:
				// Camera, gallery and crop results use the request codes of DazibaoModule.
				Intent intent = new Intent();
				intent.setClass(context, DalratorCamera.class);
				((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
				break;
			case 1:
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context).startActivityForResult(i, DazibaoModule.RESULT_LOAD_IMAGE);
				break;
			}
			break;
		}
	}

	/**
	 * For a photo action the raw image is passed on for cropping; the slot is filled only from the
	 * cropped path.
	 */
	@Override
	public void sendInitImageMessage(String imgUri) { 
		super.sendInitImageMessage(imgUri);
		switch (action_current) {
		case action_takePhoto:
			editImage(imgUri);
			break;
		}
	}

	@Override
	public void sendCropImageMessage(String imgUrl) {
		super.sendCropImageMessage(imgUrl);
		switch (action_current) {
		case action_takePhoto:
			// Uses the row recorded by choose; a slot number outside 1 to 3 leaves the rate
			// unchanged.
			ProductRate rate = rates.get(itemPosition);
			switch (imgPosition) {
			case 1:
				rate.imgUrl_1 = imgUrl;
				break;
			case 2:
				rate.imgUrl_2 = imgUrl;
				break;
			case 3:
				rate.imgUrl_3 = imgUrl;
				break;
			}
			if (rateProductAdapter != null) {
				// Passes the same list again and redraws, so the slot now shows the bitmap read
				// from the stored path.
				rateProductAdapter.setList(rates);
				rateProductAdapter.notifyDataSetChanged();
			}
			break;
		}
	}
	
	/**
	 * The adapter position indexes rates directly, since the adapter holds the same list.
	 */
	RateProductAdapter.ChooseImgListener chooseImgListener = new RateProductAdapter.ChooseImgListener() {
		@Override
		public void choose(int position, int imgPos) {
			action_current = action_takePhoto;
			itemPosition = position;
			imgPosition = imgPos;
			showActionSheet();
		}
	};
	
	private void editImage(String imgUri) {
		Intent intent = new Intent(context, CropImageActivity.class);
        // The crop activity gets the source image under the extra "before_crop_image".
        intent.putExtra("before_crop_image", imgUri);
        ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
	}
}
