/*
 * Builds the detail screen for one group-buy product and fills it from the server. setAndStart
 * first moves the product or product id handed over through the inherited currentProduct and
 * currentProductId fields into this module's own fields. It then does one of three things: uses
 * that product directly, fetches it by id, or fetches it with a filter built from the
 * transaction's item. Once tempProduct is set, initMainLayout inflates one scroll layout and fills
 * it section by section: slider, prices, booth, notes, rating link and package lists. Every
 * section and click handler reads the shared tempProduct.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.beans.merchants.MerchantsTool;
import com.dalrator.sdk.beans.merchants.XOptions;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.SimplePayModule;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule;
import com.dalrator.sdk.ui.module.html.HtmlDescModule;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.yixiang.adapter.TaocanAdapter;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YXProductDetailsModule extends BaseProductDetailsModule {

	/**
	 * Product being shown. It is set by static2Normal or by a successful response, and read by
	 * every init method and click handler.
	 */
	private MerchantsProduct tempProduct;
	/**
	 * Id used to fetch the product when no product object was handed over; only read when
	 * tempProduct is null.
	 */
	private String tempProductId;

	/**
	 * Root of the inflated detail layout. Every findViewById lookup below searches inside it, so
	 * initMainLayout assigns it before any section initialiser runs.
	 */
	private ScrollView mainLayout;
	
	/**
	 * View references for the price block, filled by initProductBaseInfoLayout; the groups below
	 * belong to the booth, package, notes and rating sections.
	 */
	TextView sellPrice_tag;
	TextView sellPrice;
	TextView showPrice;
	TextView sellCount;
	TextView meituanPrice;
	TextView returnOutDate;
	TextView returnAny;
	
	AyButton paySoon;
	
	LinearLayout booth_part_layout;
	LinearLayout boothPhone;
	TextView boothName;
	TextView street;
	TextView distance;
	
	LinearLayout taocanLayout;
	LinearLayout descLayout;
	TextView descText;
	
	LinearLayout inDateLayout;
	TextView inDate;
	LinearLayout notUseLayout;
	TextView notUse;
	LinearLayout useTimeLayout;
	TextView useTime;
	LinearLayout useRuleLayout;
	TextView useRule;
	
	LinearLayout ratLayout;
	TextView ratText;
	
	public YXProductDetailsModule(Context mContext) {
		super(mContext);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// Share data is synced before the base class starts; static2Normal then runs before
		// getProductOrnot, so the choice of loading path sees the copied values.
		syncShareBoxData(false);
		super.setAndStart(transaction);
		static2Normal();
		setTitle("团购详情");
		getProductOrnot();
	}

	/**
	 * Picks the loading path. With a product already in hand the layout is built at once. With
	 * only an id it is fetched by id. With neither, the item attached to the transaction is used;
	 * a null item leaves the screen without content.
	 */
	private void getProductOrnot() {
		if (tempProduct == null) {
			if (tempProductId == null) {
				Item item = MousekeTools.getItemWithTransaction(transaction);
				if (item != null) {
					getProduct(item);
				}
			} else {
				getCurrentProduct(tempProductId);
			}
		} else {
			initMainLayout();
		}
	}

	/**
	 * Copies the inherited product and id into instance fields, then nulls the inherited ones, so
	 * a handed-over value is consumed once by this module.
	 */
	private void static2Normal() {
		tempProduct = currentProduct;
		tempProductId = currentProductId;
		currentProduct = null;
		currentProductId = null;
	}
	
	/**
	 * Each call inflates and attaches a new layout, and every call site reaches it only after
	 * tempProduct is non-null. initBoothInfo, initNotes2Buy and initTaocan dereference tempProduct
	 * without checking.
	 */
	private void initMainLayout(){
		mainLayout = (ScrollView) View.inflate(context, ResourceIndexer.getResourceId("R.layout.product_details_yx"), null);
		currentLayout.addView(mainLayout,params);
		
		initSlideLayout();
		initProductBaseInfoLayout();
		
		initBoothInfo();
		
		initNotes2Buy();
		
		initRatlayout();
		
		initTaocan();
	}
	
	/**
	 * Fetches by id with executeFirst under taskTag and with its dialog not hidden. On success the
	 * first product under "options" becomes tempProduct and the layout is built. A missing key, an
	 * empty list, any exception or a failed request leaves the screen empty.
	 */
	private void getCurrentProduct(String productId) {
		if (productId == null)
			return;

		Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
		JSONObject body = TaskJsonBody
				.json_GetProductDetailsById(productId);
		entity.setRequestUrl(AppConfig.merchantsApiUrl, body);
		entity.hideDialog(false);
		entity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String responseStr) {
				try {
					JSONObject jsonObj = new JSONObject(responseStr);
					if (jsonObj.has("options")) {
						List<MerchantsProduct> products = MerchantsProduct
								.getMerchantsProductsFromStr(jsonObj
										.getString("options"));
						if (products != null && products.size() > 0) {
							tempProduct = products.get(0);
							initMainLayout();
						}
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onFailed(String result) {

			}
		});
		entity.executeFirst(taskTag);
	}


	/**
	 * Builds a filter string from the item's option8, read as a JSON array of ints, using only the
	 * first element. For example "[57,12]" gives "productIds=[57]". A non-numeric first entry
	 * becomes 0 through optInt, and a null item, empty array or unparseable text returns null.
	 */
	private String getFilter(Item item) {
		String filter = null;
		if (item != null) {
			String option8 = item.getOption8();
			List<Integer> list = new ArrayList<Integer>();
			try {
				JSONArray jsonObj = new JSONArray(option8);
				int len = jsonObj.length();
				for (int i = 0; i < len; i++) {
					list.add(jsonObj.optInt(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (list.size() != 0) {
				int tempId = list.get(0);
				StringBuffer buffer = new StringBuffer();
				buffer.append("productIds=[").append(tempId + "]");
				filter = buffer.toString();
			}
		}
		return filter;
	}

	/**
	 * Fetches products matching getFilter(item) and builds the layout from the first one. This
	 * path uses execute() rather than executeFirst and does not set the dialog visibility;
	 * failures are ignored.
	 */
	private void getProduct(Item item) {
		Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
		JSONObject body = TaskJsonBody.json_GetProductsByFilter(
				getFilter(item), null, 1);
		entity.setRequestUrl(AppConfig.merchantsApiUrl, body);
		entity.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String responseStr) {
				tempProduct = initCurrentProduct(responseStr);
				if (tempProduct != null) {
					initMainLayout();
				}
			}

			@Override
			public void onFailed(String result) {

			}

		});
		entity.execute();
	}
	
	/**
	 * Returns the first product parsed from the "options" field. It returns null when the key is
	 * missing, the list is empty or null, or the JSON is malformed.
	 */
	private MerchantsProduct initCurrentProduct(String responseStr) {
		try {
			JSONObject jsonObj = new JSONObject(responseStr);
			if (jsonObj.has("options")) {
				List<MerchantsProduct> products = MerchantsProduct
						.getMerchantsProductsFromStr(jsonObj
								.getString("options"));
				if (products != null && products.size() > 0)
					return products.get(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 1、slider图片
	 */
	private void initSlideLayout() {
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		// Slider: images are set and started only when a product exists, and slideLayoutHasShow
		// records that the slider was filled.
		showSlide(true);
		LinearLayout slideLayout = (LinearLayout) findViewById(
				mainLayout, ResourceIndexer.getResourceId("R.id.product_details_yx_slidelayout"));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The slider fills the width of its container and takes the height of its content.
		slideLayout.addView(slideViewModule, params);
		if (tempProduct != null) {
			slideViewModule.setMerchantsImages(tempProduct
					.getProductImgs());
			slideViewModule.setAndStart(null, context);
			slideLayoutHasShow = true;
		}
	}

	/**
	 * 2、商品基本信息
	 */
	 private void initProductBaseInfoLayout() {
		
		// Price block: the RMB tag and the sell price share the theme colour, and the texts are
		// filled only when tempProduct is non-null.
		sellPrice_tag = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.product_yx_info_price_tag"));
		sellPrice = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.product_yx_info_sellprice"));
		showPrice = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.product_yx_info_showprice"));
		returnOutDate = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.product_yx_info_return_timeout"));
		returnAny = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.product_yx_info_return_any"));
		sellCount = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.product_yx_info_sellcount"));
		
		paySoon = (AyButton) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.product_yx_info_paysoon"));
		paySoon.setSpecialBtn(context, ThemeColors.specialBtnNormalColor, ThemeColors.specialBtnPressedColor, ThemeColors.specialBtnTextColor);
		paySoon.setText("立即购买");
		// Horizontal padding is 12dp in pixels and vertical padding is two thirds of it with
		// integer division. If dip2px yields 24, the vertical value is 24*2/3 = 16; with 25 it is
		// 16 as well.
		int defPadding = DensityUtil.dip2px(context, 12.0F);
		paySoon.setAyPadding(defPadding, defPadding * 2/3, defPadding, defPadding * 2/3);
		paySoon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click passes only when AvoidDoubleClick allows it. The goods built from
				// tempProduct are stored in the static SimplePayModule.currentGoods before screen
				// 10137 is opened.
				if(AvoidDoubleClick.clickAble()){
					SimplePayModule.currentGoods = MerchantsGoodsDetailsModule
						.getGoodsFromMerchantsGoods(tempProduct, null);
					MousekeTools.displayNextUi(null, null, 10137, null,
						null, context);
				}
			}
		});
		meituanPrice = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.product_yx_info_meituanprice"));
		
		sellPrice_tag.setTextColor(ThemeColors.themeColor);
		sellPrice.setTextColor(ThemeColors.themeColor);
		if (tempProduct != null) {
			sellPrice_tag.setText(ShoppingPeople.RMB);
			// The leading tab separates the number from the RMB tag shown in its own view.
			String sellPriceStr = "\t" + String.valueOf(tempProduct.getSellPrice());
            sellPrice.setText(sellPriceStr);
			String showPriceStr = "门市价\t:\t" + ShoppingPeople.RMB + String.valueOf(tempProduct.getShowPrice())  ;
			showPrice.setText(showPriceStr);
			String meituanPriceStr = "美团价\t:\t" + ShoppingPeople.RMB + String.valueOf(tempProduct.getMeituanPrice());
			meituanPrice.setText(meituanPriceStr);
			
			// Both refund labels are fixed texts, not taken from the product.
			returnOutDate.setText("过期退");
			returnAny.setText("随时退");

			String sellCountStr = "已售\t" + String.valueOf(tempProduct.getTotalMainSold());
			sellCount.setText(sellCountStr);
		}
		
	}
	
	/**
	 * Booth section: it stays hidden until a booth comes back from the request below, so a failed
	 * or empty response leaves it out of the screen.
	 */
	private void initBoothInfo(){
		booth_part_layout = (LinearLayout) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.product_yx_booth_info_layout"));
		booth_part_layout.setVisibility(View.GONE);
		boothName = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.product_yx_booth_info_name"));
		street = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.product_yx_booth_info_address"));
		distance = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.product_yx_booth_info_distance"));
		boothPhone = (LinearLayout) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.product_yx_booth_info_phone"));
		
		Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
		// Requests the booth by the product's cloud booth id with its dialog hidden; tempProduct
		// must already be set here.
		JSONObject body = TaskJsonBody.json_GetBoothDetailsById(String.valueOf(tempProduct.getCloudBoothId()), "cloudProducts,booths");
		entity.setRequestUrl(AppConfig.merchantsApiUrl, body);
		entity.hideDialog(true);
		entity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String responseStr) {
				try {
					JSONObject jsonObj = new JSONObject(responseStr);
					if (jsonObj.has("options")) {
						List<Merchants> merchants = Merchants
								.getMerchants(jsonObj.getString("options"));
						if (merchants != null && merchants.size() > 0) {
							Merchants booth = merchants.get(0);
							if (booth != null) {
								// Only the first merchant in "options" is shown. The street,
								// distance and phone click are set only when the booth has a first
								// address.
								booth_part_layout.setVisibility(View.VISIBLE);
								boothName.setText(booth.getName());
								final MerchantsAddress address = booth.getFirstAddress();
								if (address != null) {
									street.setText(address.streetAddress);
									boothPhone.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The dialog uses the telephone captured from that address
									// when the listener was created.
									AyDialog.showCallPhoneDialog(context,
											address.contactTelephone);
								}
							});

									distance.setText(MerchantsTool
											.getDistanceToSaleAddress(address));
								}
							}
						}
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onFailed(String result) {
				
			}
		});
		entity.executeFirst(taskTag);
	}
	
	private void initTaocan(){
		taocanLayout = (LinearLayout) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.product_details_yx_taocan"));
		descLayout = (LinearLayout) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.product_yx_check_desc_layout"));
		descText = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.product_yx_check_desc"));
		descText.setTextColor(ThemeColors.themeColor);
		// One inflated item per XOptions entry, each with its name as the title and its options in
		// a TaocanAdapter; a null list adds no items.
		List<XOptions> xOptionsList = tempProduct.getxOptionsList();
		if(xOptionsList != null){
			for(XOptions xOptions : xOptionsList){
				LinearLayout rootLayout = (LinearLayout) View.inflate(context,
						ResourceIndexer.getResourceId("R.layout.product_details_yx_taocan_item"), null);
				taocanLayout.addView(rootLayout);
				TextView title = (TextView) rootLayout.findViewById(ResourceIndexer.getResourceId("R.id.taocan_item_name"));
				AyListView taocanListView = (AyListView) rootLayout.findViewById(ResourceIndexer.getResourceId("R.id.taocan_item_products"));
				
				
				title.setText(xOptions.name);
				TaocanAdapter taocanAdapter = new TaocanAdapter(xOptions.options);
				taocanListView.setAdapter(taocanAdapter);
			}
		}
		descLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The HTML page uid is passed through the static HtmlDescModule.uid, and screen
				// 10072 opens only when the uid is not null, not empty and not the literal text
				// "null".
				HtmlDescModule.uid = tempProduct.getHtmlPageUID();
				if( HtmlDescModule.uid != null && !HtmlDescModule.uid.equals("") && ! HtmlDescModule.uid.equals("null"))
					MousekeTools.displayNextUi(null, null, 10072, "", null,
					SpotLiveEngine.userInfo, context);
			}
		});
	}
	
	/**
	 * Purchase notes: each of the four rows is shown only when its text is non-empty, otherwise it
	 * is set to GONE.
	 */
	private void initNotes2Buy(){
		inDateLayout = (LinearLayout) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.product_yx_notes_indate"));
		notUseLayout = (LinearLayout) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.product_yx_notes_notuse"));
		useTimeLayout = (LinearLayout) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.product_yx_notes_usetime"));
		useRuleLayout = (LinearLayout) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.product_yx_notes_userule"));
		
		inDate = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.product_yx_notes_indate_value"));
		notUse = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.product_yx_notes_notuse_vaule"));
		useTime = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.product_yx_notes_usetime_value"));
		useRule = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.product_yx_notes_userule_value"));
		
		StringBuilder sb = new StringBuilder();
		// Literal "null" strings are skipped like nulls. With only toTime present the text starts
		// with the "至" separator, and with only fromTime it is a single date.
		if(tempProduct.fromTime != null && ! tempProduct.fromTime.equals("null"))
			sb.append(MousekeTools.getDateFromTime(tempProduct.fromTime, "yyyy-MM-dd"));
		if(tempProduct.toTime != null && ! tempProduct.toTime.equals("null"))
			sb.append("\t至\t").append(MousekeTools.getDateFromTime(tempProduct.toTime, "yyyy-MM-dd"));
		String inDateStr = sb.toString();
		if(inDateStr.length() > 0){
			inDateLayout.setVisibility(View.VISIBLE);
			inDate.setText(inDateStr);
		}else{
			inDateLayout.setVisibility(View.GONE);
		}

		String notUseStr = getNOT_AVAILABLE_DATE();
		if(notUseStr.length() > 0){
			notUseLayout.setVisibility(View.VISIBLE);
			notUse.setText(notUseStr);
		}else{
			notUseLayout.setVisibility(View.GONE);
		}

		String useTimeStr = getUseDate();
		if(useTimeStr.length() > 0){
			useTimeLayout.setVisibility(View.VISIBLE);
			useTime.setText(useTimeStr);
		}else{
			useTimeLayout.setVisibility(View.GONE);
		}

		String useRuleStr = getUseRule();
		
		if(useRuleStr.length() > 0){
			useRuleLayout.setVisibility(View.VISIBLE);
			useRule.setText(useRuleStr);
		}else{
			useRuleLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Collects buy-info texts for a fixed list of 14 keys in this order, skipping empty ones. A
	 * newline follows each non-empty text unless its key is the last in the list. With contents
	 * only at indexes 0 and 5 the result is "A\nB\n".
	 */
	private String getUseRule() {
		StringBuilder sb = new StringBuilder();
		
		List<String> list = new ArrayList<String>();
		list.add("P_NUMBER_OF_MEALS");
		list.add("P_WHETHER_APPOINTMENT");
		list.add("P_LIMITED_PURCHASING");
		list.add("P_LIMITED_USING_PEOPLE");
		list.add("P_LIMITED_USING_COUPON");
		list.add("P_SHOW_INVOICE_INFOR");
		list.add("P_PACKING_SERVICE");
		list.add("P_TAKE_FOOD_AWAY");
		list.add("P_NAPKINS_SERVICE");
		list.add("P_WIFI_SERVICE");
		list.add("P_PARKING_SERVICE");
		list.add("P_OTHER_PREFERENTIAL");
		list.add("P_PACKAGE_MORE_INFOR");
		list.add("P_PROTOCOL_MORE_INFOR");
		int len = list.size();
		for(int i =0;i<len;i++){
			String key = list.get(i);
			String content = YXTools.getBuyInfoContent(tempProduct, key);
			if(content.length()>0){
				sb.append(content);
				if(i< len-1)sb.append("\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Service-time text. For type "all" it returns the 24-hour text and ignores range. For type
	 * "some" it lists from/to pairs joined by "、" and then the tips after "，". Any other type, or
	 * source text that is not JSON, gives an empty string.
	 */
	private String getUseDate() {
		String jsonSrc = tempProduct.getValueOtherAttr("P_SERVICE_TIME");
		// Expected: {"type":"all"|"some", "range":{"data":[{"from":..., "to":...}], "tips":...}}
		StringBuilder sb = new StringBuilder();
		
		if(MousekeTools.isJsonString(jsonSrc)){
			try {
				JSONObject jo = new JSONObject(jsonSrc);
				if(jo.has("type")){
					String type = jo.getString("type");
					if(type.equals("all")){
						sb.append("24小时可用");
					}else if(type.equals("some")){
						if(jo.has("range")){
							JSONObject jo_range = jo.getJSONObject("range");
							if(jo_range.has("data")){
								JSONArray ja = jo_range.getJSONArray("data");
								int len = ja.length();
								// For data [{"from":"a","to":"b"},{"from":"c"}] with tips "t" the
								// text is "a\t至\tb、c，t". An entry without "from" still gets a
								// separator unless it is last.
								for(int i =0;i<len;i++){
									JSONObject jodata = ja.getJSONObject(i);
									if(jodata.has("from")){
										sb.append(jodata.getString("from"));
										if(jodata.has("to")){
											sb.append("\t至\t").append(jodata.getString("to"));
										}
									}
									if(i < len-1){
										sb.append("、");
									}
								}
							}
							if(jo_range.has("tips")){
								String tips = jo_range.getString("tips");
								if(sb.length()>0 && tips.length()>0){
									sb.append("，");
								}
								sb.append(tips);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Unavailable-date text: weekday codes mapped to Chinese day names first, then "others"
	 * ranges. For week ["mon","sat"] and others [{"from":"A","to":"B"}] the trace is "星期一", then
	 * "、", then "星期六", then a "、" because the builder is non-empty at the first range, giving
	 * "星期一、星期六、A\t至\tB".
	 */
	private String getNOT_AVAILABLE_DATE() {
		String jsonSrc = tempProduct.getValueOtherAttr("P_NOT_AVAILABLE_DATE");
		// Expected: {"list":{"week":["mon", ...], "others":[{"from":..., "to":...}, ...]}}
		StringBuilder sb = new StringBuilder();
		
		if(MousekeTools.isJsonString(jsonSrc)){
			try {
				JSONObject jo = new JSONObject(jsonSrc);
				if(jo.has("list")){
					JSONObject jo_list = jo.getJSONObject("list");
					if(jo_list.has("week")){
						JSONArray week = jo_list.getJSONArray("week");
						int len = week.length();

						for(int i = 0;i<len;i++){
							String weekStr = week.getString(i);
							if(weekStr.equals("mon"))sb.append("星期一");
							else if(weekStr.equals("tue"))sb.append("星期二");
							else if(weekStr.equals("wed"))sb.append("星期三");
							else if(weekStr.equals("thu"))sb.append("星期四");
							else if(weekStr.equals("fri"))sb.append("星期五");
							else if(weekStr.equals("sat"))sb.append("星期六");
							else if(weekStr.equals("sun"))sb.append("星期日");
							// An unrecognised non-empty code appends no name but still adds a
							// separator when not last.
							if(i < len-1 && weekStr.length()>0){sb.append("、");}
						}
					}
					if(jo_list.has("others")){
						JSONArray others = jo_list.getJSONArray("others");
						int othersLen = others.length();
						for(int i =0;i<othersLen;i++){
							String otherSrc = others.getString(i);
							// Each range is read back through its string form and parsed again as
							// an object; an entry that is not an object ends parsing through the
							// caught exception.
							JSONObject otherObj = new JSONObject(otherSrc);
							// The joining separator is added only before the first range and only
							// when weekdays produced text.
							if(sb.length()>0 && i==0) 	sb.append("、");
							if(otherObj.has("from")){
								sb.append(otherObj.getString("from"));
								if(otherObj.has("to")){
									sb.append("\t至\t").append(otherObj.getString("to"));
								}
							}
							if(i < othersLen-1){
								sb.append("、");
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Rating link: after the double-click guard, the click stops when needLoginFromLoginActivity
	 * returns true. Otherwise, and only with a product loaded, it calls RateTools.evaluation.
	 */
	private void initRatlayout(){
		ratLayout = (LinearLayout) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.booth_details_rat_layout_checkalllayout"));
		ratText = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.booth_details_rat_layout_checkall"));
		ratText.setTextColor(ThemeColors.themeColor);
		ratLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(AvoidDoubleClick.clickAble()){
					if (LoginUiActivity.needLoginFromLoginActivity(context))
						return;
					if (tempProduct != null)
						RateTools.evaluation(context, tempProduct);
				}
			}
		});
	}

}
