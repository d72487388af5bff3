/*
 * Builds the rating screen from values that RateTools puts in the public statics. setAndStart
 * copies them into instance fields, inflates the layout, shows the form and a send button only
 * when rating is allowed, then loads the first page of existing ratings. A photo comes from the
 * source picked in an ActionSheet, goes through CropImageActivity, and returns as a path in
 * sendCropImageMessage. sendRate posts that photo with the JSON on a ThreadEngine thread, and the
 * AfterRateListener hears of success only after the user confirms the dialog.
 */
package com.dalrator.sdk.ui.module.rate;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.thread.UploadRunnable;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ratings of one booth, product or user (RateTools hands it over in the statics), and, when
 * canRate, the form that rates it with stars, text and a photo. A rating is sent to
 * AppConfig.rateUrl as the upload field "requestData" {operation "write", id 0, appId, type, pid,
 * orderNumber?, rating, message} with the photo as "images"; the list comes from
 * AppConfig.ratingsUrl?page=1&type=&pid= as [{"rating", "message", "userName"}].
 */
public class RateWithImageModule extends SpotliveModule implements ActionSheet.ActionSheetListener {

	public static final int TYPE_PRODUCT = 1;
	public static final int TYPE_BOOTH = 2;
	public static final int TYPE_USER = 3;

	/**
	 * These are hand-over slots written by RateTools.showRateUi just before displayNextUi, and
	 * takeStatics reads them once.
	 */
	public static int rateType;
	public static String rateId;
	public static boolean canRate;
	public static String orderNumber;
	public static AfterRateListener afterRateListener;

	/**
	 * These are this screen's own copies, so a later RateTools call for another screen cannot
	 * change what this one sends.
	 */
	private int type;
	private String id;
	private boolean rateAble;
	private String order;
	private AfterRateListener listener;

	private RatingBar ratingBar;
	private EditText content;
	private ImageView photo;
	private String photoPath;
	private LinearLayout ratingsLayout;
	private TextView ratingsTitle;

	public RateWithImageModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);
		// takeStatics must run before initMainLayout and editRightBtn2Send, which read rateAble,
		// and before getRatings, which uses type and id.
		takeStatics();
		setTitle("评价");
		initMainLayout();
		if (rateAble) {
			editRightBtn2Send();
		}
		getRatings();
	}

	/**
	 * Takes over what RateTools set and clears it, so the next screen does not reuse it.
	 */
	private void takeStatics() {
		type = rateType;
		id = rateId;
		rateAble = canRate;
		order = orderNumber;
		listener = afterRateListener;
		// rateType and canRate are left in place; showRateUi writes all five slots before each
		// opening, so no stale value is read.
		rateId = null;
		orderNumber = null;
		afterRateListener = null;
	}

	private void initMainLayout() {
		LinearLayout main = (LinearLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.merchants_rate_with_image"), null);
		currentLayout.addView(main, params);
		View form = main.findViewById(ResourceIndexer.getResourceId("R.id.merchants_rate_form"));
		ratingBar = (RatingBar) main.findViewById(ResourceIndexer.getResourceId("R.id.merchants_rate_bar"));
		content = (EditText) main.findViewById(ResourceIndexer.getResourceId("R.id.merchants_rate_content"));
		photo = (ImageView) main.findViewById(ResourceIndexer.getResourceId("R.id.merchants_rate_photo"));
		ratingsTitle = (TextView) main.findViewById(ResourceIndexer.getResourceId("R.id.merchants_rate_list_title"));
		ratingsLayout = (LinearLayout) main.findViewById(ResourceIndexer.getResourceId("R.id.merchants_rate_list"));
		// Without rateAble the form is gone and no send button is set, so the screen only lists
		// ratings.
		form.setVisibility(rateAble ? View.VISIBLE : View.GONE);
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast needs context to be a FragmentActivity. The picked source comes back
				// through onOtherButtonClick.
				ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
						.setCancelButtonTitle("Cancel")
						.setOtherButtonTitles(AppConfig.photoSourceTitles)
						.setCancelableOnTouchOutside(true).setListener(RateWithImageModule.this).show();
			}
		});
	}

	private void editRightBtn2Send() {
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setTranBgBtn(context);
		title_right_btn.setText("发送");
		title_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = content.getText().toString().trim();
				// Only the text is required, not the stars or the photo; text that is blank or
				// only whitespace stops here with a toast.
				if (message.equals("")) {
					MousekeTools.showToast("请输入评价内容", context);
					return;
				}
				sendRate(message);
			}
		});
	}

	private void sendRate(String message) {
		List<UploadFile> fileList = new ArrayList<UploadFile>();
		// Without a cropped photo the upload goes out with an empty file list.
		if (photoPath != null) {
			UploadFile uploadFile = new UploadFile();
			uploadFile.fileName = "images";
			uploadFile.filePath = photoPath;
			fileList.add(uploadFile);
		}
		Map<String, String> postMap = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("operation", "write");
			json.put("id", 0);
			json.put("appId", SpotLiveEngine.AppId);
			json.put("type", type);
			json.put("pid", id);
			// orderNumber is added only when RateTools was given one, as in the user path with
			// orderSerialNumber.
			if (order != null) {
				json.put("orderNumber", order);
			}
			json.put("rating", ratingBar.getRating());
			json.put("message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postMap.put("requestData", json.toString());
		UploadRunnable uploadRunnable = new UploadRunnable(context, AppConfig.rateUrl, fileList, postMap);
		uploadRunnable.hideDialog(false);
		uploadRunnable.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				// A reply that arrives as a success can still carry an error, and it is routed to
				// onFailed so the user sees the failure dialog and the listener is told.
				if (AyResponseTool.hasError(response)) {
					onFailed(response);
					return;
				}
				AyDialog.showSimpleMsgOnlyOk(context, "评价成功", new AyDialog.AyDialogListener() {
					@Override
					public void afterClick() {
						// Nothing happens until the dialog is confirmed; then the listener runs
						// and the screen closes.
						if (listener != null) {
							listener.onSuccess();
						}
						AppNavigator.closeCurrentUi();
					}
				});
			}

			@Override
			public void onFailed(String exception) {
				// The screen stays open with the text and photo kept, so the user can send again.
				AyDialog.showSimpleMsgOnlyOk(context, "评价失败");
				if (listener != null) {
					listener.onFailed();
				}
			}
		});
		ThreadEngine.getTe().postRunnable(uploadRunnable);
	}

	/**
	 * Lists the first page of ratings under the form; none shows "暂无评价".
	 */
	private void getRatings() {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		// Only page 1 is fetched, and type and id go into the query string unencoded.
		task.setRequestUrl(AppConfig.ratingsUrl + "?page=1&type=" + type + "&pid=" + id, null);
		task.hideDialog(true);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				// Old rows are removed before parsing. If the reply is not a JSON array nothing is
				// listed and the title reads 暂无评价, and rows parsed before a bad element stay.
				ratingsLayout.removeAllViews();
				try {
					JSONArray array = new JSONArray(response);
					for (int i = 0; i < array.length(); i++) {
						JSONObject rating = array.getJSONObject(i);
						TextView row = new TextView(context);
						// Example: {"rating":4,"userName":"a","message":"ok"} gives "4.0分  a :
						// ok"; a missing rating shows 0.0 and a missing name shows empty.
						row.setText(rating.optDouble("rating", 0) + "分  " + rating.optString("userName") + " : "
								+ rating.optString("message"));
						ratingsLayout.addView(row);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ratingsTitle.setText(ratingsLayout.getChildCount() == 0 ? "暂无评价" : "全部评价");
			}

			@Override
			public void onFailed(String response) {
			}
		});
		task.execute();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// index is the position in AppConfig.photoSourceTitles and is passed as it is to
		// startPhotoSource.
		startPhotoSource(index);
	}

	@Override
	public void sendInitImageMessage(String imgUri) {
		super.sendInitImageMessage(imgUri);
		// The picked image's uri goes to CropImageActivity under the key before_crop_image, with
		// DazibaoModule's crop request code.
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", imgUri);
		((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
	}

	@Override
	public void sendCropImageMessage(String imgUrl) {
		super.sendCropImageMessage(imgUrl);
		// Only the last cropped image is kept; it is shown here and uploaded by sendRate.
		photoPath = imgUrl;
		photo.setImageBitmap(WebImageCache.readBitMap(imgUrl));
	}

	/**
	 * Told whether the rating was taken; onSuccess runs before the screen closes.
	 */
	public interface AfterRateListener {
		void onSuccess();

		void onFailed();
	}
}
