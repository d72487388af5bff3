/*
 * Shows one merchant's detail page as a ListView: a header with the merchant's name, rating,
 * hours, address, phone and description, then one row per product category. setAndStart resolves
 * the merchant id, builds the list and header, then starts a MerchantsTask. When the task
 * succeeds, the first parsed merchant goes into currentMerchants and an update message runs
 * updateUi, which fills the header and attaches BusinessMainAdapter. Each category row is itself a
 * list of products whose pay button starts a single-item purchase. The address chosen in updateUi
 * is shared state, read by the navigation and phone click handlers.
 */
package com.dalrator.sdk.ui.module.business_sales;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsCategory;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.beans.merchants.MerchantsTool;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.html.HtmlDescModule;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.subsidy.MerchantsFragment;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

public class BusinessSaleModule extends SpotliveModule {

    /**
     * Static, so every instance shares it. setAndStart writes it and getMerchantsData reads it.
     * When parentItem or its option8 is null, the value left by an earlier page is used.
     */
    public static String merchantsId;

    /**
     * Stays null until a request succeeds with at least one merchant. updateUi relies on it being
     * set; the click handlers that can run earlier either check it or tolerate null.
     */
    private Merchants currentMerchants;

    /**
     * The title size comes from the base module's currentTxtSize, and the subtitle is two smaller,
     * so 16 gives 14.
     */
    private int txtSize_title;
    private int txtSize_subtitle;
    int drawableSize;
    LinearLayout.LayoutParams head_icon_p;

    ListView businessListView;
    BusinessMainAdapter businessMainAdapter;

    LinearLayout headView;
    SpotliveImageView head_icon;
    TextView head_name;
    TextView head_rating_title;
    TextView head_rating_value;
    TextView head_customer;
    TextView head_state;
    TextView head_time;
    TextView head_certification;
    TextView head_address;
    TextView head_navigation;
    TextView head_phone;
    TextView head_Introduction;
    UpdateUiHander updateUiHander;
    MerchantsAddress address = null;

    public BusinessSaleModule(Context context) {
	super(context);
	this.txtSize_title = this.currentTxtSize;
	this.txtSize_subtitle = this.txtSize_title - 2;
	this.businessListView = new ListView(context);
	// With a screen width of 1080 pixels, drawableSize is 72 and the header icon is 180 pixels
	// square.
	this.drawableSize = SpotliveTabBarRootActivity.getScreenWidth() / 15;
	int icon_size = SpotliveTabBarRootActivity.getScreenWidth() / 6;
	this.head_icon_p = new LinearLayout.LayoutParams(icon_size, icon_size);
    }

    MerchantsTask mt;

    /**
     * If the response holds no merchants, or the task fails, nothing changes and the header stays
     * unfilled.
     */
    private void getMerchantsData() {
	mt = new MerchantsTask(context, merchantsId, 4, null, -1);
	mt.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

	    @Override
	    public void onSuccess(String response) {
		response = MerchantsFragment.getMerchantsJsonStr(response);
		List<Merchants> list = Merchants.getMerchants(response);
		if (list.size() > 0) {
		    currentMerchants = list.get(0);
		    titleName = currentMerchants.getName();
		    setTitle(titleName);
		    // updateUi is not called directly from the callback; it is reached through the
		    // handler's onUpdateUi listener.
		    updateUiHander.sendUpdateUiMsg();
		}
	    }

	    @Override
	    public void onStart() {}

	    @Override
	    public void onFailed() {}
	});
	mt.execute();
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
	this.transaction = ayTransaction;
	// parentItem is resolved before the layout is built and before data is requested. Opened from
	// the item tree, the merchant is the first id of its option8 ("[230]").
	parentItem = MousekeTools.getItemFromItemId(this.transaction.getTransactionId(), this.transaction.getParentId());
	if (parentItem != null && parentItem.getOption8() != null)
	    merchantsId = parentItem.getOption8().replaceAll("[\\[\\]\\s\"]", "").split(",")[0];
	initMainLayout();
	getMerchantsData();
	initUpdateUiHander();
    }

    /**
     * Wraps updateUi in the listener that sendUpdateUiMsg triggers.
     */
    private void initUpdateUiHander() {
	updateUiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {

	    @Override
	    public void onUpdateUi() {
		updateUi();
	    }
	});
    }

    /**
     * Precondition: currentMerchants is non-null, which holds because only the success callback
     * posts this update. A new adapter is built at the end, so each call re-reads the merchant's
     * categories.
     */
    private void updateUi() {
	this.head_name.setText(currentMerchants.getName());
	List<MerchantsAddress> addressList = currentMerchants.getAddressesList();
	head_certification.setText(currentMerchants.getLable());
	if (addressList != null && addressList.size() > 0) {
	    int size = addressList.size();
	    // With a single address there is no need to measure distances.
	    if (size == 1) {
		this.address = addressList.get(0);
	    } else {
		// pick the address nearest to the user
		MerchantsAddress tmp = null;
		// tmp is null until the first address has been measured. With distances 500, 120 and 300 the loop keeps
		// 120. On a tie the earlier address stays.
		int minDistance = 0;
		for (int i = 0; i < size; i++) {
		    MerchantsAddress item = addressList.get(i);
		    int distance = MerchantsTool.getIntDistanceToSaleAddress(item);
		    if (tmp == null || minDistance > distance) {
			tmp = item;
			minDistance = distance;
		    }
		}
		this.address = tmp;
	    }
	}
	// When the merchant has no addresses, address keeps its previous value, which is null on the
	// first run, and the state and hours rows are hidden.
	if (address != null) {
	    head_state.setVisibility(View.VISIBLE);
	    head_time.setVisibility(View.VISIBLE);
	    head_address.setText(address.streetAddress == null ? "暂无" : address.streetAddress);
	    // The four entries are used as morning open, morning close, afternoon open and afternoon
	    // close, with "-1" marking a missing value. For example, 08:00, 12:00, -1, 18:00 shows the
	    // morning as 08:00-12:00 and the afternoon as the placeholder.
	    String[] timeList = MerchantsAddress.getBusinessHours(address);
	    String state = MerchantsFragment.getBusinessMFState(timeList);
	    head_state.setText(state);
	    String morning = "";
	    String afternoon = "";
	    if (timeList[0].equals("-1") || timeList[1].equals("-1")) {
		morning = "暂无";
	    } else {
		morning = timeList[0] + "-" + timeList[1];
	    }
	    if (timeList[2].equals("-1") || timeList[3].equals("-1")) {
		afternoon = "暂无";
	    } else {
		afternoon = timeList[2] + "-" + timeList[3];
	    }
	    head_time.setText("上午:" + morning + " 下午:" + afternoon);
	} else {
	    head_state.setVisibility(View.GONE);
	    head_time.setVisibility(View.GONE);
	}
	MerchantsImage mi = null;
	List<MerchantsImage> listMerchantsImage = currentMerchants.getImages();
	// getImages is read without a null check. The first image becomes the thumbnail; an empty list
	// falls back to the default image resource.
	if (listMerchantsImage.size() > 0) {
	    mi = listMerchantsImage.get(0);
	}
	if (mi != null) {
	    MerchantsImage.showPimgthumb(mi, head_icon);
	} else {
	    head_icon.setImageResource(AppConfig.defaultImageResId);
	}
	businessMainAdapter = new BusinessMainAdapter();
	this.businessListView.setAdapter(businessMainAdapter);
    }

    /**
     * Runs when the navigation text is clicked. Before any merchant has loaded, currentMerchants
     * is null and the click does nothing.
     */
    private void navigation() {
	List<MerchantsAddress> addresslist = currentMerchants == null ? null : currentMerchants.getAddressesList();
	if (addresslist != null && addresslist.size() != 0) {
	    // Navigation uses the address chosen as nearest in updateUi. If
	    // either coordinate is null, nothing happens. Non-numeric text makes parseDouble throw
	    // NumberFormatException.
	    MerchantsAddress merchantsAddress = address != null ? address : addresslist.get(0);
	    String longitudeStr = merchantsAddress.longitude;
	    String latitudeStr = merchantsAddress.latitude;
	    if (longitudeStr != null && latitudeStr != null) {
		double longitude = Double.parseDouble(longitudeStr);
		double latitude = Double.parseDouble(latitudeStr);
		// startNavi takes latitude first, even though the fields are read longitude first.
		MapNaviTools.startNavi(context, latitude, longitude);
	    }
	}
    }

    /**
     * The list fills currentLayout using the base class's params. The divider is gray at alpha 25
     * of 255, and its height is the size from getRightSize(16, 0, 0). A transparent selector hides
     * the press highlight on rows.
     */
    private void initMainLayout() {
	currentLayout.addView(businessListView, params);
	int padding = (int) MousekeTools.getRightSize(16, 0, 0);

	Drawable drawable = new ColorDrawable(Color.GRAY);
	drawable.setAlpha(25);

	businessListView.setDivider(drawable);
	businessListView.setDividerHeight(padding);
	businessListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

	initHeadView();
	// The header is added here, before updateUi sets any adapter. Older Android versions reject
	// addHeaderView once an adapter is set.
	businessListView.addHeaderView(headView);
    }

    /**
     * Layouts, ids and drawables are looked up by resource name through ResourceIndexer. The
     * header view fields are bound first, then theme colors, text sizes and click listeners are
     * applied.
     */
    private void initHeadView() {
	headView = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.business_details_head"), null);
	head_icon = (SpotliveImageView) findViewById(headView, ResourceIndexer.getResourceId("R.id.business_details_head_icon"));
	head_name = (TextView) findViewById(headView, ResourceIndexer.getResourceId("R.id.business_details_head_name"));
	head_rating_title = (TextView) findViewById(headView, ResourceIndexer.getResourceId("R.id.business_details_head_rating_title"));
	head_rating_value = (TextView) findViewById(headView, ResourceIndexer.getResourceId("R.id.business_details_head_rating_value"));
	head_customer = (TextView) findViewById(headView, ResourceIndexer.getResourceId("R.id.business_details_head_rating_customer"));
	head_state = (TextView) findViewById(headView, ResourceIndexer.getResourceId("R.id.business_details_head_state"));
	head_time = (TextView) findViewById(headView, ResourceIndexer.getResourceId("R.id.business_details_head_time"));
	head_certification = (TextView) findViewById(headView, ResourceIndexer.getResourceId("R.id.business_details_head_certification"));
	head_address = (TextView) findViewById(headView, ResourceIndexer.getResourceId("R.id.business_details_head_address"));
	head_navigation = (TextView) findViewById(headView, ResourceIndexer.getResourceId("R.id.business_details_head_navigation"));

	head_phone = (TextView) findViewById(headView, ResourceIndexer.getResourceId("R.id.business_details_head_phone"));
	Drawable phone = getResources().getDrawable(ResourceIndexer.getResourceId("R.drawable.phone_marchants"));
	// setCompoundDrawables draws a drawable at its own bounds, so without setBounds the icon would
	// have no size.
	phone.setBounds(0, 0, drawableSize, drawableSize);
	head_phone.setCompoundDrawables(phone, null, null, null);
	head_Introduction = (TextView) findViewById(headView, ResourceIndexer.getResourceId("R.id.business_details_head_Introduction"));
	Drawable desc = getResources().getDrawable(ResourceIndexer.getResourceId("R.drawable.short_desc_marchants"));
	desc.setBounds(0, 0, drawableSize, drawableSize);
	head_Introduction.setCompoundDrawables(desc, null, null, null);

	head_navigation.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		navigation();
	    }
	});

	head_state.setBackgroundColor(ThemeColors.accentColor);
	head_name.setTextColor(ThemeColors.textColor);
	head_rating_title.setTextColor(ThemeColors.textColor);
	head_rating_value.setTextColor(ThemeColors.textColor);
	head_customer.setTextColor(ThemeColors.linkTextColor);
	head_state.setTextColor(ThemeColors.backgroundColor);
	head_time.setTextColor(ThemeColors.textColor);
	head_certification.setTextColor(ThemeColors.accentColor);
	head_address.setTextColor(ThemeColors.textColor);
	head_navigation.setTextColor(ThemeColors.textColor);
	head_phone.setTextColor(ThemeColors.linkTextColor);
	head_Introduction.setTextColor(ThemeColors.linkTextColor);

	head_name.setTextSize(txtSize_title);
	head_rating_title.setTextSize(txtSize_subtitle);
	head_rating_value.setTextSize(txtSize_subtitle);
	head_customer.setTextSize(txtSize_title);
	// The state label is drawn one size smaller than the subtitles.
	head_state.setTextSize(txtSize_subtitle - 1);
	head_time.setTextSize(txtSize_subtitle);
	head_certification.setTextSize(txtSize_subtitle);
	head_address.setTextSize(txtSize_subtitle);
	head_navigation.setTextSize(txtSize_title);
	head_phone.setTextSize(txtSize_title);
	head_Introduction.setTextSize(txtSize_title);
	head_icon.setLayoutParams(head_icon_p);
	head_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
	head_customer.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// The double-click guard is checked first, then the login check; either one can stop the
		// rating screen from opening.
		if (!AvoidDoubleClick.clickAble())
		    return;
		if (LoginUiActivity.needLoginFromLoginActivity(context))
		    return;
		RateTools.evaluation(context, currentMerchants);
	    }
	});
	head_phone.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// Uses the address picked in updateUi. Until one is picked, or when it has no telephone, a
		// toast is shown instead of dialing.
		if (address == null || address.contactTelephone == null) {
		    toast("未设置联系电话");
		    return;
		}
		AppConfig.callPhone(address.contactTelephone, context);
	    }
	});
	head_Introduction.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (currentMerchants == null)
		    return;
		// The description module reads this static uid, so it must be set before the next UI
		// opens. The literal text "null" counts as missing, just like null or an empty string.
		HtmlDescModule.uid = currentMerchants.getHtmlPageUID();

		if (HtmlDescModule.uid == null || HtmlDescModule.uid.equals("") || HtmlDescModule.uid.equals("null")) {
		    AyDialog.showSimpleMsgOnlyOk(context, "暂无详描");
		} else {
		    MousekeTools.displayNextUi(null, null, 10072, "", null, SpotLiveEngine.userInfo, context);
		}
	    }
	});
    }

    /**
     * 以Toast的方式弹出信息
     * 
     * @param msg
     */
    private void toast(String msg) {
	Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Holds one product row's views. It is stored with setTag so recycled rows skip inflation and
     * lookups.
     */
    static class ItemViewHolder {
	TextView title;
	TextView subtitle;
	TextView price_current;
	TextView price_old;
	AyButton pay;
    }

    /**
     * Lists the products of one category. The list passed to setMainItem is kept by reference, and
     * getCount reads its current size.
     */
    class BusinessItemAdapter extends BaseAdapter {
	List<MerchantsProduct> childData;

	public BusinessItemAdapter() {
	    this.childData = new ArrayList<MerchantsProduct>();
	}

	/**
	 * The list must not be null, because getCount calls size on it; BusinessMainAdapter passes an
	 * empty list instead of null.
	 */
	public void setMainItem(List<MerchantsProduct> mainData) {
	    this.childData = mainData;
	}

	@Override
	public int getCount() {
	    return childData.size();
	}

	@Override
	public Object getItem(int position) {
	    return position;
	}

	@Override
	public long getItemId(int position) {
	    return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
	    ItemViewHolder childViewHolder;
	    if (view == null) {
		childViewHolder = new ItemViewHolder();
		view = View.inflate(context, ResourceIndexer.getResourceId("R.layout.business_item_list_item"), null);
		childViewHolder.title = (TextView) view.findViewById(ResourceIndexer.getResourceId("R.id.business_item_list_item_title"));
		childViewHolder.subtitle = (TextView) view.findViewById(ResourceIndexer.getResourceId("R.id.business_item_list_item_subtitle"));
		childViewHolder.price_current = (TextView) view.findViewById(ResourceIndexer.getResourceId("R.id.business_item_list_item_price"));
		childViewHolder.price_old = (TextView) view.findViewById(ResourceIndexer.getResourceId("R.id.business_item_list_item_price_old"));
		// The strike-through is set only when the row is created, and recycled rows keep it.
		childViewHolder.price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		childViewHolder.pay = (AyButton) view.findViewById(ResourceIndexer.getResourceId("R.id.business_item_list_item_pay"));
		childViewHolder.title.setTextSize(txtSize_title);
		childViewHolder.subtitle.setTextSize(txtSize_subtitle);
		childViewHolder.price_current.setTextSize(txtSize_title);
		childViewHolder.price_old.setTextSize(txtSize_subtitle);
		childViewHolder.price_current.setTextColor(ThemeColors.accentColor);
		childViewHolder.subtitle.setTextColor(ThemeColors.textColor);
		childViewHolder.price_old.setTextColor(ThemeColors.textColor);
		view.setBackgroundColor(ThemeColors.backgroundColor);
		childViewHolder.pay.setDefaultView(context);
		childViewHolder.pay.setText("支付");
		view.setTag(childViewHolder);
	    } else {
		childViewHolder = (ItemViewHolder) view.getTag();
	    }
	    final MerchantsProduct child = childData.get(position);
	    childViewHolder.title.setText(child.getName());
	    childViewHolder.subtitle.setText(child.getShortDescription());
	    String price_current;
	    String price_old;
	    // Any exception along the pricing chain, such as a missing pricing or default price, shows
	    // the placeholder and hides the old price. A price of 99 is shown as the RMB symbol
	    // followed by 99.
	    try {
		price_current = ShoppingPeople.RMB + child.getPricing().getDefaultPrice().price;
		price_old = ShoppingPeople.RMB + child.getPricing().getDefaultPrice().manufacturerRetailPrice;
	    } catch (Exception e) {
		price_current = "暂无";
		price_old = null;
	    }
	    childViewHolder.price_current.setText(price_current);
	    if (price_old != null) {
		childViewHolder.price_old.setVisibility(View.VISIBLE);
		childViewHolder.price_old.setText(price_old);
	    } else {
		childViewHolder.price_old.setVisibility(View.GONE);
	    }
	    // Both listeners are set again on every bind, so a recycled row always acts on the product
	    // it currently shows.
	    childViewHolder.pay.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    payForShopSoon(MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(child, null));
		}
	    });
	    view.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    if (!AvoidDoubleClick.clickAble()) return;
		    // In the Meimei app, tapping a row opens product details by id; otherwise it opens the
		    // HTML description page.
		    if (CurrentApp.currentAppIsMeimei()) {
			MerchantsProduct.showProductDetailsById(context, child.getId() + "");
		    } else {
			HtmlDescModule.uid = child.getHtmlPageUID();

			if (HtmlDescModule.uid == null || HtmlDescModule.uid.equals("") || HtmlDescModule.uid.equals("null")) {
			    AyDialog.showSimpleMsgOnlyOk(context, "暂无详描");
			} else {
			    MousekeTools.displayNextUi(null, null, 10072, "", null, SpotLiveEngine.userInfo, context);
			}
		    }
		}
	    });
	    return view;
	}
    }

    /**
     * 支付
     * 
     * @param goods
     */
    private void payForShopSoon(Goods goods) {
	if (goods != null) {
	    goods.setGoodsNum(1);
	    goods.setServiceTag("服务类型商品");
	    ShoppingPeople.shoppingPeople.addSingleShopToBuyShops(goods);
	    MousekeTools.displayNextUi(null, null, 10033, "", null, SpotLiveEngine.userInfo, context);
	}
    }

    /**
     * Holds the views of one category row; the row's root view is the nested list itself.
     */
    static class MainViewHolder {
	SpotliveImageView head_icon;
	TextView head_name;
	LinearLayout headView;
	AyListView listView;
	PostImageState pis;
	BusinessItemAdapter itemAdapter;
    }

    /**
     * Renders one row per merchant category: a header with the category's icon and name, and a
     * nested list of its products below it.
     */
    class BusinessMainAdapter extends BaseAdapter {
	LinearLayout.LayoutParams iconParams;
	List<MerchantsCategory> mainData;

	public BusinessMainAdapter() {
	    final int iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 15;
	    iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
	    mainData = new ArrayList<MerchantsCategory>();
	    // Built by updateUi once currentMerchants is set. The categories list is taken here and
	    // not re-read later, and getCount assumes it is non-null.
	    if (currentMerchants != null) {
		mainData = currentMerchants.getCategories();
	    }
	}

	@Override
	public int getCount() {
	    return mainData.size();
	}

	@Override
	public Object getItem(int position) {
	    return mainData.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
	    MainViewHolder viewHolder;
	    if (view == null) {
		viewHolder = new MainViewHolder();
		// The header goes onto the nested list before its adapter is set, in the same order
		// initMainLayout uses.
		viewHolder.listView = new AyListView(context);

		viewHolder.headView = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.business_details_item_head"), null);
		viewHolder.headView.setBackgroundColor(ThemeColors.backgroundColor);
		viewHolder.listView.addHeaderView(viewHolder.headView);
		viewHolder.head_icon = (SpotliveImageView) viewHolder.headView.findViewById(ResourceIndexer
			.getResourceId("R.id.business_details_item_head_icon"));
		viewHolder.head_icon.setLayoutParams(iconParams);
		viewHolder.head_name = (TextView) viewHolder.headView.findViewById(ResourceIndexer.getResourceId("R.id.business_details_item_head_title"));
		viewHolder.head_name.setSingleLine();
		viewHolder.head_name.setEllipsize(TextUtils.TruncateAt.END);
		viewHolder.head_name.setTextSize(txtSize_title);
		viewHolder.itemAdapter = new BusinessItemAdapter();

		view = viewHolder.listView;
		view.setTag(viewHolder);
	    } else {
		viewHolder = (MainViewHolder) view.getTag();
	    }
	    MerchantsCategory merchantsCategory = mainData.get(position);
	    viewHolder.head_name.setText(merchantsCategory.getName());
	    MerchantsImage mi = null;
	    List<MerchantsImage> listMerchantsImage = merchantsCategory.getCategoryImgs();
	    // getCategoryImgs is read without a null check. Its first image is shown, or the default
	    // image when the list is empty.
	    if (listMerchantsImage.size() > 0) {
		mi = listMerchantsImage.get(0);
	    }
	    if (mi != null) {
		MerchantsImage.showPimgthumb(mi, viewHolder.head_icon);
	    } else {
		viewHolder.head_icon.setImageResource(AppConfig.defaultImageResId);
	    }
	    List<MerchantsProduct> goodsList = merchantsCategory.getProducts();
	    // A null product list shows no products.
	    if (goodsList != null) {
		viewHolder.itemAdapter.setMainItem(goodsList);
	    } else {
		viewHolder.itemAdapter.setMainItem(new ArrayList<MerchantsProduct>());
	    }
	    // Setting the adapter again on each bind makes a recycled nested list redraw with this
	    // category's products.
	    viewHolder.listView.setAdapter(viewHolder.itemAdapter);
	    return view;
	}

    }

}
