/*
 * Shows one merchant booth on a single scrolling screen. A header carries the booth's picture,
 * name, rating, description and its address, phone and view-all rows, and a pull-to-refresh
 * product list sits below it. setAndStart takes the booth or its id from the static fields, which
 * the caller must set before the module starts. When only an id is given, the booth is first
 * fetched from the merchants API. initMainLayout then builds the views and requests the booth's
 * categories. The category response starts the inherited product loading, whose results reach the
 * list through resetCategoryIds and notifyAdapter.
 */
package com.dalrator.sdk.ui.module.chucheng;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsCategory;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.ShapeTool;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.merchants.BaseCategoryProductModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossTwoLevelCateModule;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChuchengBoothDetailsModule extends BaseCategoryProductModule {

	/**
	 * Categories of this booth, filled by the category response in getBoothCates and turned into
	 * the id string by resetCategoryIds; stays null until that response carries "option9".
	 */
	private List<MerchantsCategory> cates;

	@Override
	public void resetCategoryIds() {
		if (cates == null)
			return;
		int size = cates.size();
		if (size == 0)
			return;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size; i++) {
			String id = cates.get(i).getId();
			if (i == 0) {
				sb.append("[");
				sb.append(id);
			} else {
				sb.append(",");
				sb.append(id);
			}
			if (i == size - 1) {
				sb.append("]");
			}
		}
		categoryIds = sb.toString();
	}

	private SpotliveImageView boothIcon, addressIcon, phoneIcon, toViewIcon,
			addressRightIcon, phoneRightIcon, toViewRightIcon;

	private TextView boothIconCount, boothName, ratTitle, ratValue, phone,
			address, toView, boothShortDesc;
	private RatingBar ratbar;
	private LinearLayout mainLayout, infoNoImgLayout, addressMainLayout,
			phoneMainLayout, toViewMainLayout;
	private RelativeLayout iconLayout;
	private LinearLayout phoneLayout, addressLayout, toViewLayout;

	/**
	 * The booth shown on screen, either taken from currentBooth or filled by the fetch in
	 * getBooth; every view value and click handler reads it.
	 */
	private Merchants tempBooth;
	private String tempBoothId;

	/**
	 * Created in initMainLayout, so notifyAdapter only works once the layout has been built.
	 */
	private LazyBossProductAdapter productAdapter;

	@Override
	protected void runOnSapeBoothDetails(List<MerchantsProduct> sapeProducts) {
	}

	@Override
	public void notifyAdapter() {
		// Hands the inherited showProducts list to the adapter before notifying, so the list
		// redraws with whatever the base class last loaded.
		productAdapter.setProducts(showProducts);
		productAdapter.notifyDataSetChanged();
	}

	public ChuchengBoothDetailsModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		super.setAndStart(ayTransaction);
		setTitle("商家详情");
		initTempFromStatic();
		neverShowNoDataLayout(true);
		if (tempBooth == null) {
			getBooth();
		} else {
			tempBoothId = tempBooth.getId();
			initMainLayout();
		}
	}

	// Takes over the booth handed in through the static fields and clears them
	private void initTempFromStatic() {
		tempBooth = ChuchengBoothDetailsModule.currentBooth;
		tempBoothId = ChuchengBoothDetailsModule.boothId;
		// Clearing the statics means each handed-in booth is used by one module only, and a later
		// screen does not pick up an old booth.
		ChuchengBoothDetailsModule.currentBooth = null;
		ChuchengBoothDetailsModule.boothId = null;
	}

	/**
	 * Requests the booth by tempBoothId and keeps the first merchant of the "options" array. If
	 * the field is missing, the array is empty or parsing throws, initMainLayout is never called
	 * and the screen stays without content; onFailed does nothing either.
	 */
	private void getBooth() {
		Task_Body_JsonEntity task_JsonEntity = new Task_Body_JsonEntity(context);
		JSONObject json = TaskJsonBody.json_GetBoothDetailsById(tempBoothId,
				"booths");
		task_JsonEntity.setRequestUrl(AppConfig.merchantsApiUrl, json);
		task_JsonEntity.hideDialog(false);
		task_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject resultObj = new JSONObject(result);
					if (resultObj.has("options")) {
						String boothStr = resultObj.getString("options");
						List<Merchants> tempBooths = Merchants
								.getMerchantsFromJsonArray(boothStr);
						if (tempBooths != null && tempBooths.size() > 0) {
							tempBooth = tempBooths.get(0);
							initMainLayout();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}

			@Override
			public void onFailed(String result) {

			}
		});
		task_JsonEntity.executeFirst(taskTag);
	}

	/**
	 * Asks for the category names of this booth, sending the id wrapped as "boothIds=[id]".
	 * Products are requested after any successful parse, even without "option9", in which case
	 * cates keeps its old value. A failed request loads no products.
	 */
	private void getBoothCates() {
		Task_Body_JsonEntity task_JsonEntity = new Task_Body_JsonEntity(context);
		JSONObject json = TaskJsonBody.json_GetCateNamesWithBoothIdAndCateId(
				"boothIds=[" + tempBoothId + "]", 1);
		task_JsonEntity.hideDialog(false);
		task_JsonEntity.setRequestUrl(AppConfig.merchantsApiUrl, json);
		task_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject resultObj = new JSONObject(result);
					if (resultObj.has("option9")) {
						String cateStr = resultObj.getString("option9");
						cates = MerchantsCategory
								.getMerchantsCategoriesFromJsonArray(cateStr);
					}
					getProducts(true, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String result) {

			}
		});
		task_JsonEntity.execute();
	}

	/**
	 * The header must be inflated and filled before addHeaderView, and the header is added before
	 * setAdapter, which older ListView versions require. The category request is sent first, and
	 * its answer later loads products into the adapter created here.
	 */
	private void initMainLayout() {
		getBoothCates();
		initListViewHeadLayout();
		initRefreshListView();
		pullableListView.addHeaderView(mainLayout);
		currentLayout.addView(refreshLayout, params);
		productAdapter = new LazyBossProductAdapter(showProducts);
		productAdapter.showProductDetailsAndHideEditNum();
		pullableListView.setAdapter(productAdapter);
	}

	private void initListViewHeadLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.lazyboss_booth_details"), null);
		initBoothBaseInfoLayout();
		initBoothAddress_Phone_ToViewLayout();
		setBoothBaseInfoValue();
	}

	private void initRefreshListView() {

		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			// Both gestures reload through getProducts with the layout passed in; only
			// currentState tells the base class whether this is a refresh (1) or a load-more (2).
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				currentState = 1;
				getProducts(true, pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = 2;
				getProducts(true, pullToRefreshLayout);
			}
		});

		pullableListView = (PullableListView) findViewById(refreshLayout,
				ResourceIndexer.getResourceId("R.id.personal_space_listview"));
		// A one-pixel divider between product rows.
		pullableListView.setDividerHeight(1);
	}

	private void initBoothBaseInfoLayout() {

		infoNoImgLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.lb_booth_details_info_layout"));
		iconLayout = (RelativeLayout) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.lb_booth_details_icon_layout"));
		boothIcon = (SpotliveImageView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.lb_booth_details_icon"));
		boothIconCount = (TextView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.lb_booth_details_icon_count"));
		boothName = (TextView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.lb_booth_details_booth_name"));
		ratTitle = (TextView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.lb_booth_details_rat_title"));
		ratValue = (TextView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.lb_booth_details_rat_value"));
		ratbar = (RatingBar) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.lb_booth_details_rat"));
		boothShortDesc = (TextView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.lb_booth_details_booth_short_desc"));

		iconLayout.setBackgroundColor(ThemeColors.themeColor);

		boothIconCount.setBackgroundColor(Color.BLACK);
		// Alpha 100 of 255 makes the black behind the image count translucent, so the picture
		// shows through under the number.
		boothIconCount.getBackground().setAlpha(100);
		boothIconCount.setTextColor(ThemeColors.themeColor);

		boothName.setTextSize(currentTxtSize);
		// Secondary texts are drawn two units smaller than the inherited currentTxtSize, which the
		// booth name uses.
		boothIconCount.setTextSize(currentTxtSize - 2);
		ratTitle.setTextSize(currentTxtSize - 2);
		ratValue.setTextSize(currentTxtSize - 2);
		boothShortDesc.setTextSize(currentTxtSize - 2);

		ratTitle.setTextColor(ThemeColors.subTextColor);
		ratValue.setTextColor(ThemeColors.highlightColor);
		boothShortDesc.setTextColor(ThemeColors.subTextColor);

		iconLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble() && tempBooth != null) {
					// Opens the booth's images full size, starting at the first one; the
					// double-click guard and null check stop it before the booth is loaded.
					MousekeTools.showBigPicture(context,
							tempBooth.getImages(), 0);
				}

			}
		});

		infoNoImgLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping the text area opens the rating screen for the booth; unlike the image
				// tap, it has no double-click guard.
				RateTools.evaluation(context, tempBooth, false, null);
			}
		});

	}

	private void setBoothBaseInfoValue() {
		// The picture box is a quarter of the screen wide with a 5:4 ratio, with a 1% screen
		// margin on each side; on a 1080-pixel screen that gives 270 by 216 with a margin of 10.
		int width = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		int height = (width * 4) / 5;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		int margin = SpotliveTabBarRootActivity.getScreenWidth() / 100;
		params.setMargins(margin, margin, margin, margin);
		iconLayout.setLayoutParams(params);

		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(width, height);
		boothIcon.setLayoutParams(iconParams);
		boothIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

		if (tempBooth != null) {
			// The count is the size of the booth's image list, and the image shows the first of
			// them as a thumbnail.
			MerchantsImage.showPimgthumb(tempBooth.getFirstImg(), boothIcon);
			int count = tempBooth.getImages().size();
			boothIconCount.setText("" + count);
			boothName.setText(tempBooth.getName());
			ratTitle.setText("评分:");
			// The rating text is read from the bar's current rating, and nothing here sets that
			// rating from the booth.
			ratValue.setText(ratbar.getRating() + "分");
			boothShortDesc.setText(tempBooth.getDescription());
		}
	}

	private void initBoothAddress_Phone_ToViewLayout() {

		// Sizes follow screen width: arrows are 1/20, leading icons 1/15 with a right gap of a
		// third of an icon, and row padding 1/30; on 1080 pixels that is 54, 72 with a gap of 24,
		// and 36.
		int width = SpotliveTabBarRootActivity.getScreenWidth() / 20;
		LinearLayout.LayoutParams rightIconParams = new LinearLayout.LayoutParams(width, width);
		int iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 15;
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		iconParams.setMargins(0, 0, iconSize / 3, 0);
		int padding = SpotliveTabBarRootActivity.getScreenWidth() / 30;

		// One themed button shape object is set as the background of all three rows.
		GradientDrawable gd = ShapeTool.getNormalBtnShape(context, ThemeColors.themeColor,
				ThemeColors.themeColor);

		addressLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.lb_booth_details_address_layout"));
		addressMainLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.lb_booth_details_address_main"));
		addressIcon = (SpotliveImageView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.lb_booth_details_address_icon"));
		address = (TextView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.lb_booth_details_address"));
		addressRightIcon = (SpotliveImageView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.lb_booth_details_address_righticon"));

		addressMainLayout.setBackgroundDrawable(gd);
		addressMainLayout.setPadding(padding, padding, padding, padding);

		phoneLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.lb_booth_details_phone_layout"));
		phoneMainLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.lb_booth_details_phone_main"));
		phoneIcon = (SpotliveImageView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.lb_booth_details_phone_icon"));
		phone = (TextView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.lb_booth_details_phone"));
		phoneRightIcon = (SpotliveImageView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.lb_booth_details_phone_righticon"));

		phoneMainLayout.setBackgroundDrawable(gd);
		phoneMainLayout.setPadding(padding, padding, padding, padding);

		toViewLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.lb_booth_details_toview_layout"));
		toViewMainLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.lb_booth_details_toview_main"));
		toViewIcon = (SpotliveImageView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.lb_booth_details_toview_icon"));
		toView = (TextView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.lb_booth_details_toview"));
		toViewRightIcon = (SpotliveImageView) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.lb_booth_details_toview_righticon"));

		toViewMainLayout.setBackgroundDrawable(gd);
		toViewMainLayout.setPadding(padding, padding, padding, padding);

		// The view-all row is hidden, though its text and click handler are still set up below.
		toViewLayout.setVisibility(View.GONE);

		address.setTextSize(currentTxtSize - 2);
		phone.setTextSize(currentTxtSize - 2);
		toView.setTextSize(currentTxtSize - 2);

		// Hints show in place of the address and phone when the booth has no first address or
		// those fields are empty.
		address.setHint("商家未设置地址");
		phone.setHint("商家未设置联系方式");

		if (tempBooth != null) {
			MerchantsAddress hasAds = tempBooth.getFirstAddress();
			if (hasAds != null) {
				address.setText(hasAds.streetAddress);
				phone.setText(hasAds.contactTelephone);
			}
			toView.setText("查看全部商品");
		}

		addressIcon.setLayoutParams(iconParams);
		phoneIcon.setLayoutParams(iconParams);
		toViewIcon.setLayoutParams(iconParams);

		addressIcon
				.setImageResource(
						ResourceIndexer.getResourceId("R.drawable.lazy_address"));
		phoneIcon
				.setImageResource(ResourceIndexer.getResourceId("R.drawable.lazy_phone"));
		toViewIcon
				.setImageResource(
						ResourceIndexer.getResourceId("R.drawable.lazy_toview"));

		addressRightIcon.setImageResource(MousekeTools.getRightIconRes());
		phoneRightIcon.setImageResource(MousekeTools.getRightIconRes());
		toViewRightIcon.setImageResource(MousekeTools.getRightIconRes());

		addressRightIcon.setLayoutParams(rightIconParams);
		phoneRightIcon.setLayoutParams(rightIconParams);
		toViewRightIcon.setLayoutParams(rightIconParams);

		addressMainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Navigates to the first address's coordinates. A missing address or unparsable
				// latitude or longitude throws inside the try and is dropped, so the tap does
				// nothing.
				if (AvoidDoubleClick.clickAble() && tempBooth != null) {
					MerchantsAddress tempAddress = tempBooth.getFirstAddress();
					try {
						double latitude = Double
								.parseDouble(tempAddress.latitude);
						double longitude = Double
								.parseDouble(tempAddress.longitude);
						daohang(latitude, longitude);
					} catch (Exception e) {

					}
				}
			}
		});

		phoneMainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble()) {
					// The number is read back from the shown text, so an empty or blank phone
					// field never opens the call dialog.
					String phoneNumber = phone.getText().toString().trim();
					if (!phoneNumber.equals("")) {
						call(phoneNumber);
					}
				}
			}
		});

		toViewMainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble()) {
					toViewAllProducts();
				}
			}
		});

	}

	private void daohang(double latitude, double longitude) {
		// Navigation is skipped only when both coordinates are exactly zero; for example, (0, 0)
		// does nothing while (0, 120.5) still starts navigation.
		if (latitude - 0 != 0 || longitude - 0 != 0) {
			MapNaviTools.startNavi(context, latitude, longitude);
		}
	}

	private void call(String phoneNumber) {
		AyDialog.showCallPhoneDialog(context, phoneNumber);
	}

	private void toViewAllProducts() {
		// The booth is passed to the next screen through that module's static field, set before
		// the screen is opened, together with the fixed screen code and the current user info.
		LazyBossTwoLevelCateModule.currentBooth = tempBooth;
		MousekeTools.displayNextUi(null, null,
				10123, "", null,
				SpotLiveEngine.userInfo, context);
	}

	/**
	 * Set by callers before this module starts and read once, then cleared, by initTempFromStatic;
	 * boothId is used only when currentBooth is null.
	 */
	public static String boothId;
	public static Merchants currentBooth;
}
