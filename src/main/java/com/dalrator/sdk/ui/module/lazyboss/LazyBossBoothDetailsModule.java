/*
 * Shows one booth's detail page: a header with the booth's image, image count, name, rating and
 * description, then rows for address, phone and a link to all products, all above a
 * pull-to-refresh product list. setAndStart takes the booth or booth id left in the static handoff
 * fields. If both are empty, it takes an id from the transaction item or from the search
 * selection. It then loads the booth with getBooth when needed, and then its categories with
 * getBoothCates, which in turn loads products. Header text is filled in updateChildUiByHandler
 * after sentUpdateMainUiMessage, and the cart count is refreshed on resume and whenever the
 * product adapter reports a cart change.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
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
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.ShapeTool;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.SearchModule;
import com.dalrator.sdk.ui.module.base.merchants.BaseCategoryProductModule;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.SearchEditViewMaker;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LazyBossBoothDetailsModule extends BaseCategoryProductModule {

	/**
	 * Per-instance copies of the booth and its id, used for the whole life of this page; tempBooth
	 * stays null until it is handed in or fetched.
	 */
	private Merchants tempBooth;
	private String tempBoothId;

	/**
	 * Static handoff: the opening screen sets one of these before this module starts, and
	 * initTempFromStatic copies and clears them so a later instance cannot pick up a stale booth.
	 */
	public static Merchants currentBooth;
	public static String boothId;

	public LazyBossBoothDetailsModule(Context context) {
		super(context);
	}

	/**
	 * Overridden with an empty body, so this hook does nothing for this module.
	 */
	@Override
	protected void runOnSapeBoothDetails(List<MerchantsProduct> list) {
	}

	@Override
	public void spotliveOnResume() {
		// Refreshes the cart count and redraws the product list on each resume; the null checks
		// cover a resume that happens before initMainLayout has created the adapter.
		super.spotliveOnResume();
		if (null != cat) {
			cat.updateShoppingCatNum();
		}
		if (null != lbProductAdapter) {
			lbProductAdapter.notifyDatas(pullableListView);
		}
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// Set before super.setAndStart, so the flag is already in place while the base setup runs.
		showCat = true;
		super.setAndStart(transaction);

		// Must run before the branch below, which decides what to load from tempBooth and
		// tempBoothId.
		initTempFromStatic();

		neverShowNoDataLayout(true);

		initMainLayout();

		// If a booth was handed in, nothing is fetched and categories load directly; if only an id
		// was handed in, the booth is fetched first. If neither was handed in, the id comes from
		// the transaction item, else from SearchModule.selectItem, which is cleared after use so
		// it is not reused. If none of these exist, nothing is loaded.
		if (tempBooth == null) {
			if (tempBoothId == null) {
				Item item = MousekeTools.getItemWithTransaction(transaction);
				if (item != null) {
					initMerchantsId(item);
					getBooth();
				} else {
					if (SearchModule.selectItem != null) {
						initMerchantsId(SearchModule.selectItem);
						SearchModule.selectItem = null;
						getBooth();
					}
				}
			} else {
				getBooth();
			}
		} else {
			// getBoothCates builds its request filter from tempBoothId, so the id must be copied
			// from the booth first.
			tempBoothId = tempBooth.getId();
			sentUpdateMainUiMessage();
			getBoothCates(false);
		}
	}

	/**
	 * Reads option8 as a JSON array and keeps its first element as the booth id, so ["b7","b9"]
	 * gives "b7". An empty array or text that is not valid JSON leaves tempBoothId unchanged.
	 */
	private void initMerchantsId(Item item) {

		String opt = item.getOption8();

		try {
			JSONArray ja = new JSONArray(opt);
			if (ja.length() > 0) {
				tempBoothId = ja.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initTempFromStatic() {
		tempBooth = currentBooth;
		tempBoothId = boothId;

		currentBooth = null;
		boothId = null;
	}

	/**
	 * Categories of this booth, set by the getBoothCates response from its option9 field; null
	 * until that response arrives.
	 */
	private List<MerchantsCategory> cates;

	/**
	 * Joins the category ids into a bracketed list in categoryIds: ids c1, c2, c3 give
	 * "[c1,c2,c3]", and a single id c1 gives "[c1]". A null or empty list returns early and leaves
	 * categoryIds as it was. The header search box sends this value.
	 */
	@Override
	public void resetCategoryIds() {
		if (cates == null) {
			return;
		}
		int length = cates.size();
		if (length == 0) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		String aCate;
		for (int i = 0; i < length; i++) {
			aCate = cates.get(i).getId();
			if (i == 0) {
				sb.append("[").append(aCate);
			} else {
				sb.append(",").append(aCate);
			}
			if (i == length - 1) {
				sb.append("]");
			}
		}
		categoryIds = sb.toString();
	}

	/**
	 * Requests the categories of tempBoothId and then starts the product load. The flag is passed
	 * straight to hideDialog, and every caller here passes false.
	 */
	private void getBoothCates(boolean showDialog) {

		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);

		JSONObject json = TaskJsonBody
				.json_GetCateNamesWithBoothIdAndCateId("boothIds=[" + tempBoothId + "]", 1);

		task.hideDialog(showDialog);

		task.setRequestUrl(AppConfig.merchantsApiUrl, json);

		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String responseBody) {
				try {
					JSONObject json = new JSONObject(responseBody);
					if (json.has("option9")) {
						String jsonArray = json.getString("option9");
						cates = MerchantsCategory.getMerchantsCategoriesFromJsonArray(jsonArray);
					}
					// Runs whether or not option9 was present; without it, cates keeps its
					// previous value. A JSON parse error skips the product load.
					getProducts(true, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String msg) {
			}
		});
		task.executeFirst(taskTag);

	}

	/**
	 * Given to the product adapter in initMainLayout; each onUpdateCate call refreshes the cart
	 * count.
	 */
	LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener = new LazyBossProductFragment.LazyBossShoppingCatListener() {

		@Override
		public void onUpdateCate() {
			if (null != cat) {
				cat.updateShoppingCatNum();
			}
		}
	};

	private LazyBossAttrProductAdapter lbProductAdapter;

	/**
	 * Pushes the current showProducts list into the adapter and redraws; it does nothing before
	 * initMainLayout has created the adapter.
	 */
	@Override
	public void notifyAdapter() {
		if (null != lbProductAdapter) {
			lbProductAdapter.setProducts(showProducts);
			lbProductAdapter.notifyDatas(pullableListView);
		}
	}

	/**
	 * Fetches the booth by tempBoothId, asking for its cloudProducts and booths references. Only
	 * the first entry of the options array is kept. On success, it fills the header through the UI
	 * message and then loads categories. A parse error or a failed request is ignored, so the
	 * header stays empty.
	 */
	private void getBooth() {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);

		String filter = "boothIds=[" + tempBoothId + "]";
		String refer = "cloudProducts,booths";

		JSONObject json = TaskJsonBody.json_GetBoothByFilterAndTrim(filter, refer, 1);

		task.setRequestUrl(AppConfig.merchantsApiUrl, json);
		task.hideDialog(false);

		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String responseBody) {

				try {

					JSONObject json = new JSONObject(responseBody);
					String array;
					if (json.has("options")) {
						array = json.getString("options");
						List<Merchants> booths = Merchants.getMerchantsFromJsonArray(array);
						if (booths != null && booths.size() > 0) {
							tempBooth = booths.get(0);
							sentUpdateMainUiMessage();
							getBoothCates(false);
						}
					}
				} catch (Exception e) {

				}

			}

			@Override
			public void onFailed(String msg) {
			}
		});

		task.executeFirst(taskTag);
	}

	/**
	 * Header views, all found inside mainLayout by initBoothBaseInfoLayout and
	 * initBoothAddress_Phone_ToViewLayout.
	 */
	private LinearLayout mainLayout;
	private LinearLayout headLayout;
	private RelativeLayout iconLayout;
	private SpotliveImageView boothIcon;
	private TextView boothIconCount;
	private TextView boothName;
	private RatingBar ratbar;
	private TextView boothShortDesc;

	private TextView ratTitle;
	private TextView ratValue;

	private LinearLayout addressLayout;
	private LinearLayout addressMainLayout;
	private SpotliveImageView addressIcon;
	private TextView address;
	private SpotliveImageView addressRightIcon;

	private LinearLayout phoneLayout;
	private LinearLayout phoneMainLayout;
	private SpotliveImageView phoneIcon;
	private TextView phone;
	private SpotliveImageView phoneRightIcon;

	private LinearLayout toViewLayout;
	private LinearLayout toViewMainLayout;
	private SpotliveImageView toViewIcon;
	private TextView toView;
	private SpotliveImageView toViewRightIcon;

	/**
	 * The header must be built before it is added to the list, and initRefreshListView must run
	 * first because it creates pullableListView. The header view is added before setAdapter, which
	 * older ListView versions require.
	 */
	private void initMainLayout() {
		initListViewHeadLayout();
		initRefreshListView();

		pullableListView.addHeaderView(mainLayout);
		currentLayout.addView(refreshLayout, params);
		lbProductAdapter = new LazyBossAttrProductAdapter(showProducts);
		lbProductAdapter.setShoppingCatListener(shoppingCatListener);
		lbProductAdapter.showProductDetailsAndHideEditNum();
		pullableListView.setAdapter(lbProductAdapter);
	}

	/**
	 * Runs on the handler after sentUpdateMainUiMessage. Address and phone come from the booth's
	 * first address; if there is none, the hints set at layout time stay visible.
	 */
	@Override
	protected void updateChildUiByHandler() {
		super.updateChildUiByHandler();

		if (tempBooth != null) {
			MerchantsAddress ad = tempBooth.getFirstAddress();
			if (ad != null) {
				address.setText(ad.streetAddress);
				phone.setText(ad.contactTelephone);
			}
			toView.setText("查看全部商品");
		}

		setBoothBaseInfoValue();
	}

	/**
	 * Inflates the list header and puts a search box in it. The box is not focusable, so a tap
	 * acts as a button: it opens the next screen with a transmitKeywords value of "categoryIds="
	 * followed by whatever categoryIds holds at the time of the tap.
	 */
	private void initListViewHeadLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.lazyboss_booth_details"), null);

		initBoothBaseInfoLayout();
		initBoothAddress_Phone_ToViewLayout();

		SearchEditViewMaker searchEditViewMaker = new SearchEditViewMaker(context);
		searchEditViewMaker.setFocusable(false);
		searchEditViewMaker.setBackgroundColor(ThemeColors.themeColor);
		searchEditViewMaker.setHintText("搜索本店商品");
		LinearLayout searchLayout = (LinearLayout) mainLayout.findViewById(ResourceIndexer
				.getResourceId("R.id.lb_booth_details_search"));
		searchLayout.addView(searchEditViewMaker.getSearchLayout());
		searchEditViewMaker.setOnnClickSearchEditListener(new SearchEditViewMaker.onClickSearchEditListener() {
			@Override
			public void onClick() {
				if (AvoidDoubleClick.clickAble()) {
					JSONObject son = new JSONObject();
					String sonString = "categoryIds=" + categoryIds;
					try {
						son.put("transmitKeywords", sonString);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					MousekeTools.displayNextUi(context, null, null, 10096, "", null, son);
				}
			}
		});

	}

	/**
	 * Before getProducts runs, currentState is set to 1 on pull-down and 2 on load-more, for the
	 * base class to read.
	 */
	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = 1;
				getProducts(true, pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = 2;
				getProducts(true, pullToRefreshLayout);
			}
		});
		pullableListView = ((PullableListView) findViewById(refreshLayout,
				ResourceIndexer.getResourceId("R.id.personal_space_listview")));

		pullableListView.setDividerHeight(1);
		pullableListView.canPullLeft(false);
	}

	private void initBoothBaseInfoLayout() {
		headLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.lb_booth_details_head"));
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

		// The background colour is set first so that getBackground returns a drawable; alpha 100
		// out of 255 makes the black count label translucent.
		iconLayout.setBackgroundColor(ThemeColors.themeColor);
		boothIconCount.setBackgroundColor(Color.BLACK);
		boothIconCount.getBackground().setAlpha(100);
		boothIconCount.setTextColor(ThemeColors.themeColor);
		ratTitle.setTextColor(ThemeColors.subTextColor);
		ratValue.setTextColor(ThemeColors.highlightColor);
		boothShortDesc.setTextColor(ThemeColors.subTextColor);

		// A tap opens the booth's images full-screen starting at the first one; taps before the
		// booth has loaded are ignored.
		iconLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (AvoidDoubleClick.clickAble()) {
					if (tempBooth == null) {
						return;
					}
					MousekeTools.showBigPicture(context, tempBooth.getImages(), 0);
				}
			}
		});
	}

	/**
	 * Called from updateChildUiByHandler and does nothing until the booth is loaded. The rating
	 * text is taken from the RatingBar's current value, not from booth data, so a bar at 4.5 shows
	 * 4.5 followed by the unit.
	 */
	private void setBoothBaseInfoValue() {
		if (tempBooth != null) {
			MerchantsImage.showPimgthumb(tempBooth.getFirstImg(), boothIcon);

			String countText = "";

			int count = tempBooth.getImages().size();
			countText = count + "";

			boothIconCount.setText(countText);

			boothName.setText(tempBooth.getName());

			ratTitle.setText("评分:");
			ratValue.setText(ratbar.getRating() + "分");

			boothShortDesc.setText(tempBooth.getDescription());
		}
	}

	/**
	 * Sizes scale with screen width. On a 1080-pixel screen, the right arrows are 54 px square and
	 * the left icons are 72 px with a 24 px right margin. The padding variable is then reused as
	 * the row padding, which is 1080/30 = 36 px.
	 */
	private void initBoothAddress_Phone_ToViewLayout() {
		int padding = SpotliveTabBarRootActivity.getScreenWidth() / 20;
		LinearLayout.LayoutParams rightIconParams = new LinearLayout.LayoutParams(padding, padding);
		int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 15;
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconWidth, iconWidth);
		iconParams.setMargins(0, 0, iconWidth / 3, 0);
		padding = SpotliveTabBarRootActivity.getScreenWidth() / 30;

		// One drawable instance is used as the background of all three rows.
		GradientDrawable normalShape = ShapeTool.getNormalBtnShape(context, ThemeColors.themeColor,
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

		addressMainLayout.setBackgroundDrawable(normalShape);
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

		phoneMainLayout.setBackgroundDrawable(normalShape);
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

		toViewMainLayout.setBackgroundDrawable(normalShape);
		toViewMainLayout.setPadding(padding, padding, padding, padding);

		address.setHint("商家未设置地址");
		phone.setHint("商家未设置联系方式");

		addressIcon.setLayoutParams(iconParams);
		phoneIcon.setLayoutParams(iconParams);
		toViewIcon.setLayoutParams(iconParams);

		addressIcon.setImageResource(ResourceIndexer.getResourceId("R.drawable.lazy_address"));
		phoneIcon.setImageResource(ResourceIndexer.getResourceId("R.drawable.lazy_phone"));
		toViewIcon.setImageResource(ResourceIndexer.getResourceId("R.drawable.lazy_toview"));

		addressRightIcon.setImageResource(MousekeTools.getRightIconRes());
		phoneRightIcon.setImageResource(MousekeTools.getRightIconRes());
		toViewRightIcon.setImageResource(MousekeTools.getRightIconRes());

		addressRightIcon.setLayoutParams(rightIconParams);
		phoneRightIcon.setLayoutParams(rightIconParams);
		toViewRightIcon.setLayoutParams(rightIconParams);

		// Coordinates come from the booth's first address and are passed to daohang. A missing
		// address, or a coordinate that does not parse as a double, lands in the catch and shows a
		// message dialog instead.
		addressMainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble()) {
					if (tempBooth == null) {
						return;
					}
					MerchantsAddress ad = tempBooth.getFirstAddress();
					double lng, lat;
					try {
						lng = Double.parseDouble(ad.latitude);
						lat = Double.parseDouble(ad.longitude);
						daohang(lng, lat);
					} catch (Exception e) {
						AyDialog.showSimpleMsgOnlyOk(context, "商家暂未设置具体坐标");
					}

				}
			}
		});
		// Reads the number from the displayed text, so when no phone is set (only the hint shows),
		// the trimmed text is empty and nothing happens.
		phoneMainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (AvoidDoubleClick.clickAble()) {
					String aPhone = phone.getText().toString().trim();
					if (!aPhone.equals("")) {
						call(aPhone);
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

	/**
	 * Skips navigation only when both values are exactly 0.0.
	 */
	private void daohang(double lng, double lat) {
		if (lng - 0.0 == 0.0 && lat - 0.0 == 0.0) {
			return;
		}

		MapNaviTools.startNavi(context, lng, lat);
	}

	private void call(String aPhone) {
		AyDialog.showCallPhoneDialog(context, aPhone);
	}

	/**
	 * Hands the booth to the next module through its static field and then opens that screen;
	 * tempBooth may still be null if the booth has not loaded.
	 */
	private void toViewAllProducts() {
		LazyBossTwoLevelCateModule.currentBooth = tempBooth;
		MousekeTools.displayNextUi(null, null, 10123, "", null, SpotLiveEngine.userInfo, context);
	}

}
