/*
 * Shows a product detail screen whose price is paid partly in points and partly in money, lets the
 * user pick one value per attribute group, and sends the chosen goods on to checkout. setAndStart
 * finds the product in one of three ways: it is given directly, fetched by id, or fetched by a
 * filter built from the transaction item. init then builds the slide and the layout and asks
 * UpdateUiHander to run updateUiView. updateUiView derives the attribute names, the values of each
 * attribute and one Goods per attribute set, then builds the tag groups. Each tag click rebuilds
 * the selection from the checked tags, disables value combinations no goods has, and recomputes
 * the current goods, whose price, stock and point split are applied through the updateUi Handler.
 * Favorites are kept as a comma-separated id string that is read from and saved to local storage.
 */
package com.dalrator.sdk.ui.module.quanminmianfei;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.FavoriteProductTool;
import com.dalrator.sdk.beans.merchants.MerchantsAttribute;
import com.dalrator.sdk.beans.merchants.MerchantsAttributes;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.UpdateUiHander.UpdateUiListener;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule;
import com.dalrator.sdk.ui.module.html.HtmlDescModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.task.BaseTask.ResponseListener;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.tagview.Tag;
import com.dalrator.sdk.ui.view.tagview.TagListView;
import com.dalrator.sdk.ui.view.tagview.TagListView.OnTagClickListener;
import com.dalrator.sdk.ui.view.tagview.TagView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_Quanmin_PointAndMoney_PD extends BaseProductDetailsModule {

	LinearLayout descLayout;
	private LinearLayout layout;
	private String[] attrs;
	/**
	 * Currency prefix put before the sell price; nothing here changes it.
	 */
	private String currentDanwei = ShoppingPeople.RMB;
	ImageView favorite;
	TextView favorite_text;
	/**
	 * Maps each attribute name to its tag group. The selection and enable passes iterate it in
	 * HashMap order, not in attrs order.
	 */
	Map<String, TagListView> gridViews;
	Goods goods_current;
	TextView kucun_text;
	/**
	 * Maps each attribute name to the index of the tag last clicked in that group, or -1 until a
	 * click.
	 */
	Map<String, Integer> lastItem;
	TextView payMoney_text;
	AyButton paySoon;
	TextView payPoint_text;
	TextView price_sell;
	TextView descText;
	ControlNumberButton numberButton;
	TextView share_text;
	LinearLayout slideLayout;
	ImageView share;
	private UpdateUiHander updateUiHander;

	ScrollView myScrollView;
	LinearLayout mainlayout;
	TextView title;

	TextView myPointText;
	LinearLayout myPointLayout;

	ProgressBar loadPointBar;

	public M_Quanmin_PointAndMoney_PD(Context context) {
		super(context);
	}

	private void setProductDetailsTitle() {
		setTitle(MousekeTools.getTextFromResId(context, "pizzas_product_details_title"));
	}

	/**
	 * Comma-separated favorite ids, loaded in getCollections. The membership checks compare whole
	 * ids after splitting, so "1" does not match "12".
	 */
	String favoriteProductIds = "";

	/**
	 * Flips the current product in or out of the favorite list, switches the icon to match, then
	 * saves the new list locally and posts it to the service. It relies on getCollections having
	 * loaded the list first; otherwise the list is taken as empty.
	 */
	private void favoriteProduct() {
		boolean hasCollectioned = currentHasBeFavorite();

		if (hasCollectioned) {
			String shopId = tempProduct.getId() + "";
			favoriteProductIds = aftreRemoveCurrentId(shopId);
			favorite.setImageResource(ResourceIndexer.getResourceId("R.drawable.favorite_flyer_icon"));
		} else {
			String shopId = tempProduct.getId() + "";
			favoriteProductIds = aftreAddCurrentId(shopId);
			favorite.setImageResource(ResourceIndexer.getResourceId("R.drawable.favorite_success"));
		}

		FavoriteProductTool.saveFavoriteProductIds2Local(context, favoriteProductIds);
		FavoriteProductTool.postIds2Service(context);
	}

	/**
	 * Returns false when the list is empty or no product is loaded. Otherwise the product id must
	 * equal one entry after splitting on commas.
	 */
	private boolean currentHasBeFavorite() {
		boolean isHasFavorite = false;

		if (!favoriteProductIds.equals("") && tempProduct != null) {
			String shopId = tempProduct.getId() + "";
			String[] favoriteIdsArray = favoriteProductIds.split(",");
			List<String> favoriteIdsList = Arrays.asList(favoriteIdsArray);
			isHasFavorite = favoriteIdsList.contains(shopId);
		}

		return isHasFavorite;
	}

	/**
	 * Rebuilds the list without proId; List.remove(Object) drops only the first equal entry.
	 * Example: "3,7,9" with "7" gives "3,9", and removing the only id gives "".
	 */
	private String aftreRemoveCurrentId(String proId) {
		String backId = "";
		String[] favoriteIdsArray = favoriteProductIds.split(",");
		List<String> list = new ArrayList<String>();
		for (String s : favoriteIdsArray)
			list.add(s);
		list.remove(proId);

		int size = list.size();
		if (size == 0) {
			backId = "";
		} else {
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					stringBuffer.append(list.get(i));
				} else {
					stringBuffer.append("," + list.get(i));
				}
			}
			backId = stringBuffer.toString();
		}
		return backId;
	}

	/**
	 * Appends without a duplicate check; favoriteProduct calls it only when the id is absent.
	 * Example: "" with "5" gives "5", and "3,9" with "5" gives "3,9,5".
	 */
	private String aftreAddCurrentId(String proCode) {
		List<String> list = new ArrayList<String>();

		if (favoriteProductIds.equals("")) {
			list.add(proCode);
		} else {
			String[] favoriteIdsArray = favoriteProductIds.split(",");
			for (String s : favoriteIdsArray)
				list.add(s);
			list.add(proCode);
		}
		int size = list.size();

		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < size; i++) {
			if (i == 0) {
				stringBuffer.append(list.get(i));
			} else {
				stringBuffer.append("," + list.get(i));
			}
		}
		return stringBuffer.toString();
	}

	/**
	 * Reloads the list from local storage and sets the icon to match. afterGetCurrentProduct calls
	 * it after initLayout because the favorite view must exist.
	 */
	private void getCollections() {
		favoriteProductIds = FavoriteProductTool.getFavoriteProductIdsFromLocal(context);
		boolean hasCollectioned = currentHasBeFavorite();

		if (hasCollectioned) {
			favorite.setImageResource(ResourceIndexer.getResourceId("R.drawable.favorite_success"));
		} else {
			favorite.setImageResource(ResourceIndexer.getResourceId("R.drawable.favorite_flyer_icon"));
		}
	}

	/**
	 * Leaves attrs null, so the attribute methods below must not run again until initAttrsMap
	 * rebuilds it.
	 */
	private void clearList() {
		if (attrsMap != null) {
			attrsMap.clear();
		}

		if (allGoods != null) {
			allGoods.clear();
		}

		attrs = null;

		if (lastItem != null) {
			lastItem.clear();
		}

		if (gridViews != null) {
			gridViews.clear();
		}
	}

	/**
	 * Maps each attribute name to its distinct values, in the order first met across allGoods;
	 * getAttrNumber fills it.
	 */
	private Map<String, List<String>> attrsMap = new HashMap<String, List<String>>();
	/**
	 * Holds one Goods per attribute set of the product inventory; it stays empty when there are no
	 * attribute sets.
	 */
	private List<Goods> allGoods = new ArrayList<Goods>();

	/**
	 * Attribute names come only from the first attribute set. An entry counts when its type is
	 * present and not "60" and its value is non-empty; its label is then kept. Every attribute set
	 * then becomes a Goods. With no sets, attrs is empty and allGoods stays empty, which the goods
	 * lookups treat as a product without choices.
	 */
	private void initAttrsMap() {
		List<MerchantsAttributes> merchantsAttributes = tempProduct.getInventory().getAttributesList();

		MerchantsAttributes attributes = null;
		if (merchantsAttributes.size() > 0) {
			attributes = merchantsAttributes.get(0);
		}

		if (attributes == null) {
			attrs = new String[0];
		} else {
			List<MerchantsAttribute> merchantsAttributeList = attributes.getAttributeList();
			int merchantsAttributeSize = merchantsAttributeList.size();
			List<String> tempAttrsList = new ArrayList<String>();
			for (int i = 0; i < merchantsAttributeSize; i++) {
				MerchantsAttribute merchantsAttribute = merchantsAttributeList.get(i);
				boolean typeNotEmpty = merchantsAttribute.type != null;
				boolean typeNot60 = typeNotEmpty && !merchantsAttribute.type.equals("60");
				if (typeNotEmpty && typeNot60 && merchantsAttribute.value != null && !"".equals(merchantsAttribute.value)) {
					tempAttrsList.add(merchantsAttribute.label);
				}
			}

			int attrsSize = tempAttrsList.size();
			attrs = new String[attrsSize];

			for (int i = 0; i < attrsSize; i++) {
				attrs[i] = tempAttrsList.get(i);
			}

			int size = merchantsAttributes.size();
			for (int i = 0; i < size; i++) {
				MerchantsAttributes attr = merchantsAttributes.get(i);
				Goods shop = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(tempProduct, attr);
				allGoods.add(shop);
			}
		}
	}

	/**
	 * For each attribute name, collects the values the goods carry under that name in their
	 * attribute JSON, skipping repeats. A goods whose JSON lacks the name throws JSONException,
	 * which is logged, and that goods adds nothing for the name. Example: goods with colors red,
	 * blue, red give [red, blue].
	 */
	private void getAttrNumber() {
		int size = attrs.length;
		for (int i = 0; i < size; i++) {
			String attrName = attrs[i];
			List<String> attrValuesList = new ArrayList<String>();
			int size2 = allGoods.size();
			String attrValue = "null";
			for (int j = 0; j < size2; j++) {
				Goods shop = allGoods.get(j);
				try {
					String attrValue1 = shop.getAttrJsonStr().getString(attrName);
					if (!attrValue1.equals(attrValue) && !attrValuesList.contains(attrValue1)) {
						attrValue = attrValue1;
						attrValuesList.add(attrValue);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			attrsMap.put(attrName, attrValuesList);
		}
	}

	/**
	 * Chooses the goods whose price and stock the screen shows. With no attribute sets, or with
	 * not every attribute chosen, a goods built from the product alone is shown so a price still
	 * appears. With every attribute chosen, only a single matching goods is used; no match or
	 * several matches leave null, which hides price and stock.
	 */
	private Goods getGoodsWithUpdateUi() {
		Goods chooseGoods = null;

		if (allGoods.size() == 0) {
			chooseGoods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(tempProduct, null);
		} else if (attrs.length == 0) {
			// Nothing to choose: the first attribute set, with its price and stock, is the goods.
			chooseGoods = allGoods.get(0);
		} else {
			GoodAttr goodAttr = getGoodAttrByTagListView();

			int allAttrSize = attrs.length;
			int goodAttrSize = goodAttr.attrMap.size();

			// gridViews holds a group for every name in attrs, and the selection holds at most one
			// value per group. Reaching attrs.length therefore means every attribute has a checked
			// value.
			boolean hasSelectAllAttr = goodAttrSize >= allAttrSize;

			if (!hasSelectAllAttr) {
				chooseGoods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(tempProduct, null);
			} else {
				List<Goods> conformedGoods = getAllGoodsWithChooseAttr(goodAttr);
				int size = conformedGoods.size();
				if (size == 1) {
					chooseGoods = conformedGoods.get(0);
				}
			}
		}

		return chooseGoods;
	}

	/**
	 * Unlike getGoodsWithUpdateUi, this returns null until all attributes are chosen and exactly
	 * one goods matches. Only a product without selectable attributes can be bought without choosing.
	 */
	private Goods getGoods2Buy() {
		Goods good = null;

		if (allGoods.size() == 0) {
			good = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(tempProduct, null);
		} else if (attrs.length == 0) {
			good = allGoods.get(0);
		} else {
			GoodAttr goodAttr = getGoodAttrByTagListView();

			int allAttrSize = attrs.length;
			int goodAttrSize = goodAttr.attrMap.size();

			if (goodAttrSize >= allAttrSize) {
				List<Goods> conformedGoods = getAllGoodsWithChooseAttr(goodAttr);
				int size = conformedGoods.size();
				if (size == 1) {
					good = conformedGoods.get(0);
				}
			}
		}

		return good;
	}

	/**
	 * Points and money for one unit of the current goods. initPointAndMoney sets them and checkout
	 * receives them as they stand; payForShopSoon does not multiply them by the quantity.
	 */
	int needPayPoint=0;
	double needPayMoney=0.0;
	
	/**
	 * Points are the price times 0.3 as DoubleOperationUtil.mul computes it, truncated by the int
	 * cast; money is the price minus those points. Example: price 100.5 gives 30.15, so 30 points
	 * and 70.5 money. A price string that is not a number makes parseDouble throw.
	 */
	private void initPointAndMoney(Goods g){
		double price = Double.parseDouble(g.getGoodsPrice());
		needPayPoint = (int)DoubleOperationUtil.mul(price, 0.3);
		payPoint_text.setText("+"+String.valueOf(needPayPoint)+"积分");
		needPayMoney = DoubleOperationUtil.sub(price, needPayPoint);
		payMoney_text.setText(ShoppingPeople.RMB + String.valueOf(needPayMoney));
		
	}
	
	/**
	 * Works out the goods now, on the calling thread, and leaves the view changes to the handler
	 * message what=1, which reads goods_current.
	 */
	private void updateUiWithCurrentShop() {
 

		goods_current = getGoodsWithUpdateUi();

		Message msg = new Message();
		msg.what = 1;
		updateUi.sendMessage(msg);
	}

	/**
	 * The no-argument Handler uses the looper of the thread that builds this module, so the views
	 * are changed on that thread.
	 */
	Handler updateUi = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				 
				// With no single goods, price and stock are hidden and the quantity and its limit
				// are set to 0.
				if (goods_current == null) {
					
					price_sell.setVisibility(View.GONE);
					kucun_text.setVisibility(View.GONE);
					numberButton.setCount(0);
					numberButton.setMaxNumber(0);
				} else {
					
					// The goods quantity takes the current count, or 1 when the count is 0, before
					// the stock step below resets the count.
					int count_temp = numberButton.getCount();
					if (count_temp == 0) {
						goods_current.setGoodsNum(1);
					} else {
						goods_current.setGoodsNum(count_temp);
					}
					price_sell.setVisibility(View.VISIBLE);
					kucun_text.setVisibility(View.VISIBLE);

					String price_current = goods_current.getGoodsPrice();
					price_sell.setText(currentDanwei + price_current);
					
					initPointAndMoney(goods_current);

					if (kucun_text != null) {

						int kucun = goods_current.getGoodsInventory();
						
						// Stock of 0 or less forces the count and limit to 0 and shows the
						// out-of-stock text. Positive stock resets the count to 1 and caps it at
						// the stock, so changing goods drops an earlier quantity.
						if(kucun<=0){
							numberButton.setCount(0);
							kucun = 0;
						}else{
							numberButton.setCount(1);
						}
						
						String kucun_num = (kucun == 0) ? MousekeTools.getTextFromResId(context, "pizzas_product_not_cukun") : String.valueOf(kucun);

						kucun_text.setText(kucun_num);
						numberButton.setMaxNumber(kucun);
					}
				}

				break;
			default:
				break;
			}
		}

	};

	/**
	 * Finds the point views inside v. The user's remaining points are fetched only when the user
	 * is logged in; otherwise that row is hidden.
	 */
	private void initPointLayout(View v){
		
		payMoney_text = (TextView)findViewById(v, ResourceIndexer.getResourceId("R.id.qm_point_money_pay"));
		payPoint_text = (TextView)findViewById(v, ResourceIndexer.getResourceId("R.id.qm_point_money_pay_point"));
		myPointText = (TextView)findViewById(v, ResourceIndexer.getResourceId("R.id.qm_point_money_point"));
		myPointLayout = (LinearLayout)findViewById(v, ResourceIndexer.getResourceId("R.id.qm_point_money_point_layout"));
		loadPointBar = (ProgressBar)findViewById(v, ResourceIndexer.getResourceId("R.id.qm_point_money_bar"));
		if(DalratorLoginAdapter.hasLogin()){
			myPointLayout.setVisibility(View.VISIBLE);
			getCurrentPoint();
		}else{
			myPointLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The progress bar shows while the user info loads. The callback parses it and shows the main
	 * bonus points truncated to an int.
	 */
	private void getCurrentPoint(){
		loadPointBar.setVisibility(View.VISIBLE);
		myPointText.setVisibility(View.INVISIBLE);
		DalratorLoginAdapter.getUserInfoInfo(context, new GetUserInfoInterface(){

			@Override
			public void afterGetUserInfo(String info) {
				UserInfo user = UserInfo.getUserInfo(info);
				
				loadPointBar.setVisibility(View.GONE);
				myPointText.setVisibility(View.VISIBLE);
				String txt = "账户剩余积分: "+String.valueOf((int)user.getMainBonusPoint());
				myPointText.setText(txt);
			}
			
		});
	}
 
	/**
	 * Inflates the layout, attaches it to currentLayout and wires its views. It expects
	 * slideViewModule to exist already, as afterGetCurrentProduct arranges before calling it.
	 */
	private void initLayout() {

		layout = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.quanmin_point_money"), null);

		myScrollView = (ScrollView) findViewById(layout, ResourceIndexer.getResourceId("R.id.qm_point_money_scrollView"));
		mainlayout = (LinearLayout) findViewById(layout, ResourceIndexer.getResourceId("R.id.qm_point_money_main"));
		currentLayout.addView(layout, params);
		
		initPointLayout(mainlayout);

		slideLayout = (LinearLayout) findViewById(layout, ResourceIndexer.getResourceId("R.id.qm_point_money_slide"));
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		slideLayout.addView(slideViewModule, linearLayoutParams);

		descLayout = (LinearLayout) layout.findViewById(ResourceIndexer.getResourceId("R.id.qm_point_money_desc_layout"));
		descText = (TextView) findViewById(layout, ResourceIndexer.getResourceId("R.id.qm_point_money_desc"));
		descLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The html uid is passed through a static field of HtmlDescModule. The next screen
				// opens only for a non-empty uid that is not the text "null".
				HtmlDescModule.uid = tempProduct.getHtmlPageUID();

				if (HtmlDescModule.uid != null && !HtmlDescModule.uid.equals("") && !HtmlDescModule.uid.equals("null")) {
					MousekeTools.displayNextUi(10072, context);
				}
			}
		});

		share_text = (TextView) findViewById(layout, ResourceIndexer.getResourceId("R.id.qm_point_money_share_des"));
		share_text.setText(MousekeTools.getTextFromResId(context, "pizzas_product_details_share"));

		favorite_text = (TextView) findViewById(layout, ResourceIndexer.getResourceId("R.id.qm_point_money_favorite_des"));
		// The favorite label depends on the app variant checked through CurrentApp, and the pizzas
		// variant hides both text labels.
		if (CurrentApp.currentAppIsLanzhuanggui() || CurrentApp.currentAppIsLanzhuanggui_booth()) {
			favorite_text.setText("常购");
		} else {
			favorite_text.setText(MousekeTools.getTextFromResId(context, "pizzas_product_details_favorite"));
		}

		if (CurrentApp.currentAppIsPizzas()) {
			share_text.setVisibility(View.GONE);
			favorite_text.setVisibility(View.GONE);
		}

		share = (ImageView) layout.findViewById(ResourceIndexer.getResourceId("R.id.qm_point_money_share"));
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(AvoidDoubleClick.clickAble()){
					SpotLiveEngine.startShareActivity(context, null, null);
				}
			}
		});

		favorite = (ImageView) layout.findViewById(ResourceIndexer.getResourceId("R.id.qm_point_money_favorite"));
		favorite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(AvoidDoubleClick.clickAble()){
					// The favorite and exchange buttons act only when AvoidDoubleClick allows the
					// click and needLoginFromLoginActivity returns false; otherwise nothing here
					// runs.
					if (!LoginUiActivity.needLoginFromLoginActivity(context)) {
						favoriteProduct();
					}
				}
			}
		});

		price_sell = (TextView) layout.findViewById(ResourceIndexer.getResourceId("R.id.qm_point_money_price_current"));

		title = (TextView) layout.findViewById(ResourceIndexer.getResourceId("R.id.qm_point_money_title"));
		if (tempProduct != null) {
			title.setText(tempProduct.getName());
		}

		kucun_text = (TextView) layout.findViewById(ResourceIndexer.getResourceId("R.id.qm_point_money_kucun_context"));

		// The handler resets this quantity control's count and limit whenever the goods change.
		numberButton = (ControlNumberButton) layout.findViewById(ResourceIndexer.getResourceId("R.id.qm_point_money_control_num"));
		numberButton.setEditNumEnable(true);

		paySoon = (AyButton) layout.findViewById(ResourceIndexer.getResourceId("R.id.qm_point_money_soon"));
		paySoon.setText("立即兑换");

		paySoon.setSpecialBtn(context, ThemeColors.specialBtnNormalColor, ThemeColors.specialBtnPressedColor, ThemeColors.specialBtnTextColor);
		paySoon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(AvoidDoubleClick.clickAble()){
					if (!LoginUiActivity.needLoginFromLoginActivity(context)) {
						payForShopSoon();
					}
				}
			}
		});

	}

	boolean hasInitGridView = false;

	/**
	 * Builds one tag group per attribute name, in attrs order, under the attribute container. Each
	 * label uses the display name from ShoppingPeople.key_attr_value_Map when there is one, else
	 * the raw name. A name with no values is still registered in gridViews and lastItem but gets
	 * no tags or listener. Afterwards a default selection is applied and the screen is refreshed.
	 */
	private void initGridView() {
		hasInitGridView = true;
		lastItem = new HashMap<String, Integer>();
		gridViews = new HashMap<String, TagListView>();

		getAttrNumber();

		LinearLayout containerLayout = (LinearLayout) layout.findViewById(ResourceIndexer.getResourceId("R.id.qm_point_money_attr_layout"));

		int size = attrs.length;
		AyLog.d("initGridView", "size = " + size);

		for (int i = 0; i < size; i++) {
			AyLog.d("initGridView", attrs[i]);
			RelativeLayout temp = (RelativeLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.shop_detail_attrs_tagview"), null);
			containerLayout.addView(temp, params);

			TagListView tagListView = (TagListView) temp.findViewById(ResourceIndexer.getResourceId("R.id.pay_details_simple_taglistview"));

			TextView tv_shop_attr = (TextView) temp.findViewById(ResourceIndexer.getResourceId("R.id.pay_details_simple_shop_attr"));

			tv_shop_attr.setBackgroundResource(ResourceIndexer.getResourceId("R.drawable.bg_shop_details_goumai_unselect_no_bian"));

			String attrStr = ShoppingPeople.key_attr_value_Map.get(attrs[i]);
			String attrStr0 = (attrStr == null) ? attrs[i] + " : " : attrStr + " : ";
			tv_shop_attr.setText(attrStr0);
			gridViews.put(attrs[i], tagListView);
			lastItem.put(attrs[i], -1);

			List<String> attrValueList = attrsMap.get(attrs[i]);
			if(attrValueList.size()==0){
				continue;
			}
			final String attr = attrs[i];
			final List<Tag> mTags = getTags(attrValueList);

			if (tagListView != null) {
				tagListView.setTags(mTags, true);
				tagListView.setOnTagClickListener(new OnTagClickListener() {
					@Override
					public void onTagClick(TagView view, Tag tag) {

						// Disabled tags ignore clicks. Clicking a tag toggles it and unchecks the
						// others in its group, so a second click on the same tag clears the
						// choice.
						if (tag.isCanClick()) {
							int lastClickId = lastItem.get(attr);

							int clickId = tag.getId();
							int size = mTags.size();
							for (int j = 0; j < size; j++) {
								Tag tag2 = mTags.get(j);
								// clickId is the tag's position, set from its index in getTags, so
								// j == clickId singles out the clicked tag.
								if (j == clickId) {
									if (tag.isChecked()) {
										tag.setChecked(false);
									} else {
										tag.setChecked(true);
									}
								} else {
									tag2.setChecked(false);
								}
							}

							lastItem.put(attr, clickId);

							// The enable state is recomputed from the new selection before the
							// backgrounds are drawn, because updateTagListViewTagBg reads both the
							// checked and the enabled flags.
							GoodAttr goodAttr = getGoodAttrByTagListView();

							setTagListView(goodAttr);
							updateUiWithCurrentShop();

							updateTagListViewTagBg();
						}
					}
				});
			}
		}

		setDefaultGoods();// 这里会取第一个作为默认的
		updateUiWithCurrentShop();
		updateTagListViewTagBg();
	}

	/**
	 * Builds a default selection greedily. In attrs order, each attribute's first value is added
	 * and kept only if some goods still matches all kept values. If the goods list from the last
	 * attempt is non-empty, the values of its first goods are checked across all groups. Example:
	 * with goods S-red, S-blue and M-blue, S is kept, then red is kept, and S-red becomes the
	 * default.
	 */
	private void setDefaultGoods() {
		if (attrs == null || attrs.length == 0) {
			return;
		}

		Goods default_Goods = null;
		List<Goods> possibleGood = new ArrayList<Goods>();

		int size = attrs.length;

		GoodAttr temp_goodAttr = new GoodAttr();

		for (int i = 0; i < size; i++) {
			String temp_attrName = attrs[i];

			List<String> temp_attrValuesList = attrsMap.get(temp_attrName);

			if (temp_attrValuesList != null && temp_attrValuesList.size() > 0) {
				String temp_attrValue = temp_attrValuesList.get(0);
				temp_goodAttr.attrMap.put(temp_attrName, temp_attrValue);
				possibleGood = getAllGoodsWithChooseAttr(temp_goodAttr);

				int size2 = possibleGood.size();
				if (size2 == 0) {
					temp_goodAttr.attrMap.remove(temp_attrName);
				}
			}

		}

		if (possibleGood.size() > 0) {
			default_Goods = possibleGood.get(0);
			updateChooseAttr(default_Goods);
		}

		setTagListView(temp_goodAttr);
	}

	/**
	 * Checks every tag whose title equals the default goods' value under that group's attribute,
	 * and unchecks the rest.
	 */
	private void updateChooseAttr(Goods default_Goods) {
		for (Entry<String, TagListView> gridView : gridViews.entrySet()) {
			String key = gridView.getKey();
			TagListView gridView2 = gridView.getValue();

			List<Tag> tags2 = gridView2.getTags();

			int size = tags2.size();
			for (int i = 0; i < size; i++) {
				Tag tag = tags2.get(i);
				String value = tag.getTitle();
				boolean thisGoodsHasCurrentAttr = thisGoodsHasCurrentAttr(key, value, default_Goods);
				tag.setChecked(thisGoodsHasCurrentAttr);
			}
		}
	}

	/**
	 * For each chosen attribute, pairs its value with every value of every other group and
	 * disables that other value when no goods has both. A chosen attribute can thus be restricted
	 * by another chosen attribute but never by itself. Example: with goods S-red and M-blue and
	 * red chosen, M with red matches nothing, so M is disabled while S stays enabled. With nothing
	 * chosen, every tag is enabled.
	 */
	private void setTagListView(GoodAttr goodAttr) {
		List<String> allAttr = new ArrayList<String>();
		int size = attrs.length;
		for (int i = 0; i < size; i++) {
			allAttr.add(attrs[i]);
		}

		List<GoodAttr> impossibleAttr = new ArrayList<GoodAttr>();

		int size2 = allAttr.size();
		for (int i = 0; i < size2; i++) {
			List<String> temp_allAttr = new ArrayList<String>();
			for (int j = 0; j < size2; j++) {
				temp_allAttr.add(allAttr.get(j));
			}

			String currentKey = allAttr.get(i);

			if (!goodAttr.attrMap.containsKey(currentKey)) {
				continue;
			}

			String currentKeyValue = goodAttr.attrMap.get(currentKey);

			GoodAttr temp_goodAttr = new GoodAttr();
			temp_goodAttr.attrMap.put(currentKey, currentKeyValue);

			// Drops the current attribute by index so only the other groups are paired with its
			// value.
			temp_allAttr.remove(i);

			int temp_allAttr_size = temp_allAttr.size();

			for (int j = 0; j < temp_allAttr_size; j++) {
				String currentKey_other = temp_allAttr.get(j);

				List<String> attrList = getAttrValueList(currentKey_other);
				int attrList_size = attrList.size();
				for (int k = 0; k < attrList_size; k++) {
					String currentKey_other_value = attrList.get(k);
					temp_goodAttr.attrMap.put(currentKey_other, currentKey_other_value);

					List<Goods> allGoodsWithChooseAttr = getAllGoodsWithChooseAttr(temp_goodAttr);

					if (allGoodsWithChooseAttr.size() == 0) {
						GoodAttr temp_goodAttr2 = new GoodAttr();
						temp_goodAttr2.attrMap.put(currentKey_other, currentKey_other_value);
						impossibleAttr.add(temp_goodAttr2);
					}

					// Removes the other value again so each pairing tests exactly two attributes.
					temp_goodAttr.attrMap.remove(currentKey_other);
				}
			}
		}

		for (Entry<String, TagListView> gridView : gridViews.entrySet()) {
			String key = gridView.getKey().trim();
			TagListView gridView2 = gridView.getValue();

			List<Tag> tags2 = gridView2.getTags();

			int size3 = tags2.size();

			for (int i = 0; i < size3; i++) {
				Tag tag = tags2.get(i);
				String value = tag.getTitle().trim();

				if (impossibleAttr.size() == 0) {
					tag.setCanClick(true);
				} else {
					int size4 = impossibleAttr.size();
					// A tag ends up disabled when any impossible entry names its group and its
					// value, and enabled otherwise; the break stops a later non-match from
					// enabling it again.
					for (int j = 0; j < size4; j++) {
						GoodAttr goodAttr2 = impossibleAttr.get(j);

						boolean goodAttrHasTag = goodAttrHasTag(goodAttr2, tag, key);

						if (goodAttrHasTag) {
							tag.setCanClick(false);
							break;
						}

						tag.setCanClick(true);
					}
				}
			}
		}
	}

	// Only the first entry of the attribute map is compared
	private boolean goodAttrHasTag(GoodAttr goodAttr, Tag tag, String attrName) {
		// The entry's key and value are trimmed before they are compared with attrName and the tag
		// title; the tag title itself is not trimmed.
		String tagTitle = tag.getTitle();

		Set<Entry<String, String>> entrySet = goodAttr.attrMap.entrySet();
		for (Entry<String, String> entry : entrySet) {
			String key = entry.getKey();
			key = key.trim();
			String value = entry.getValue();
			value = value.trim();
			return key.equals(attrName) && value.equals(tagTitle);
		}

		return false;

	}

	/**
	 * Reads the values back from the group's tag titles, not from attrsMap; an unknown name gives
	 * an empty list.
	 */
	private List<String> getAttrValueList(String currentKey_other) {
		List<String> backList = new ArrayList<String>();
		if (gridViews.containsKey(currentKey_other)) {
			List<Tag> tags = gridViews.get(currentKey_other).getTags();
			int size = tags.size();
			for (int i = 0; i < size; i++) {
				backList.add(tags.get(i).getTitle());
			}
		}
		return backList;
	}

	/**
	 * Checked wins over enabled, and a tag that is neither checked nor enabled gets the no-click
	 * background.
	 */
	private void updateTagListViewTagBg() {
		for (Entry<String, TagListView> gridView : gridViews.entrySet()) {
			TagListView gridView2 = gridView.getValue();
			List<Tag> tags = gridView2.getTags();
			int size = tags.size();
			for (int i = 0; i < size; i++) {
				Tag tag = tags.get(i);
				boolean canClick = tag.isCanClick();
				boolean checked = tag.isChecked();

				TagView viewByTag = (TagView) gridView2.getViewByTag(tag);
				if (checked) {
					viewByTag.setBackgroundResource(ResourceIndexer.getResourceId("R.drawable.bg_shop_details_goumai_select"));
				} else if (canClick) {
					viewByTag.setBackgroundResource(ResourceIndexer.getResourceId("R.drawable.bg_shop_details_goumai_unselect"));
				} else {
					viewByTag.setBackgroundResource(ResourceIndexer.getResourceId("R.drawable.bg_shop_no_click"));
				}

			}
		}
	}

	/**
	 * Maps each attribute name to its checked title. Clicks keep at most one tag checked per
	 * group; if more were checked, the last in the list would win.
	 */
	private GoodAttr getGoodAttrByTagListView() {
		GoodAttr backGoodAttr = new GoodAttr();
		for (Entry<String, TagListView> tagGrid : gridViews.entrySet()) {
			String key = tagGrid.getKey();
			TagListView gridView2 = tagGrid.getValue();

			List<Tag> tags = gridView2.getTags();
			int size = tags.size();
			for (int i = 0; i < size; i++) {
				Tag tag = tags.get(i);
				boolean checked = tag.isChecked();
				if (checked) {
					String title = tag.getTitle();
					backGoodAttr.attrMap.put(key, title);
				}
			}
		}

		return backGoodAttr;
	}

	/**
	 * A goods matches when every entry of goodAttr is present in its attribute JSON with an equal
	 * value. An empty goodAttr matches nothing, because containedNum must be above 0. A
	 * JSONException ends the scan and returns the matches found so far.
	 */
	private List<Goods> getAllGoodsWithChooseAttr(GoodAttr goodAttr) {
		List<Goods> conformedGoods = new ArrayList<Goods>();
		int size = allGoods.size();
		for (int i = 0; i < size; i++) {
			try {
				Goods good = allGoods.get(i);
				JSONObject jsonObject = good.getAttrJsonStr();

				int containedNum = 0;

				Set<Entry<String, String>> entrySet = goodAttr.attrMap.entrySet();
				
				int entrySetSize = 0;
				
				for (Entry<String, String> entry : entrySet) {
					entrySetSize++;
					
					String key = entry.getKey();
					String value = entry.getValue();

					if (jsonObject.has(key)) {

						String string = jsonObject.getString(key);

						if (string != null && string.equals(value)) {
							containedNum++;
						}
					} 
				}
				
				if(containedNum>0 && entrySetSize==containedNum){
					conformedGoods.add(good);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}

		return conformedGoods;
	}

	/**
	 * Returns true only when the goods' attribute JSON has attrName with a value equal to value;
	 * JSON errors are logged and give false.
	 */
	private boolean thisGoodsHasCurrentAttr(String attrName, String value, Goods good) {
		boolean contains = false;
		try {
			JSONObject jsonObject = good.getAttrJsonStr();
			if (jsonObject.has(attrName)) {
				String string = jsonObject.getString(attrName);
				if (string != null && string.equals(value)) {
					contains = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return contains;
	}

	/**
	 * Tag ids are the list positions 0, 1, 2 and so on, which the click handler compares with its
	 * loop index. Every tag starts unchecked and enabled.
	 */
	private List<Tag> getTags(List<String> attrValues) {

		int size = attrValues.size();

		List<Tag> backList = new ArrayList<Tag>();
		for (int i = 0; i < size; i++) {
			Tag tag = new Tag();
			tag.setId(i);
			tag.setChecked(false);
			tag.setTitle(attrValues.get(i));
			tag.setCanClick(true);

			backList.add(tag);
		}

		return backList;
	}

	/**
	 * resetStaticTag first copies currentProduct and currentProductId into the working fields. A
	 * given product goes straight to init. Otherwise the product is fetched by id, or, when there
	 * is no id, by a filter from the transaction's item. With neither an id nor an item, nothing
	 * loads.
	 */
	@Override
	public void setAndStart(AyTransaction at) {
		transaction = at;
		resetStaticTag();
		if (tempProduct == null) {
			if (tempProductId == null) {
				Item item = MousekeTools.getItemWithTransaction(at);
				if (item != null) {
					getCategoryData(item);
				}
			} else {
				getCurrentProduct(tempProductId);
			}
		} else {
			init();
		}
	}

	/**
	 * Builds the filter from the first id in the item's option8 JSON array and ignores the rest.
	 * Example: option8 "[12,15]" gives "productIds=[12]". Unparseable or empty option8 gives null,
	 * and optInt turns a non-number entry into 0.
	 */
	private String getFilter(Item item) {
		String backStr = null;
		if (item != null) {
			String option8 = item.getOption8();
			List<Integer> pids = new ArrayList<Integer>();
			try {
				JSONArray jsonArray = new JSONArray(option8);
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					pids.add(jsonArray.optInt(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (pids.size() == 0) {
				return backStr;
			}

			int pid = pids.get(0);

			StringBuffer temp = new StringBuffer();

			String ids = pid + "";
			ids = "[" + ids + "]";

			backStr = temp.append("productIds=").append(ids).toString();
		}

		return backStr;
	}

	/**
	 * Takes the first product from the response's "options" field. A missing field, an empty list
	 * or bad JSON gives null, and init then shows the no-data layout.
	 */
	private MerchantsProduct initCurrentProduct(String json) {

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			if (jsonObject.has("options")) {
				String string = jsonObject.getString("options");
				List<MerchantsProduct> merchantsProductsFromStr = MerchantsProduct.getMerchantsProductsFromStr(string);
				if (merchantsProductsFromStr != null && merchantsProductsFromStr.size() > 0) {
					return merchantsProductsFromStr.get(0);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Fetches products matching the filter, passing 1 as the last argument. onFailed does nothing,
	 * so the screen stays as it was.
	 */
	private void getCategoryData(Item item) {
		String filter = getFilter(item);

		Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(context);
		JSONObject textArrayFile = TaskJsonBody.json_GetProductsByFilter(filter, null, 1);
		task_Body_JsonEntity.setRequestUrl(AppConfig.merchantsApiUrl, textArrayFile);
		task_Body_JsonEntity.setResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				tempProduct = initCurrentProduct(response);
				init();
			}

			@Override
			public void onFailed(String errInfo) {
			}
		});
		task_Body_JsonEntity.execute();

	}

	/**
	 * Fetches the product details by id; onFailed does nothing, so the screen stays as it was.
	 */
	private void getCurrentProduct(String tempProductId) {

		if (tempProductId != null) {

			Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(context);

			final JSONObject textArrayFile = TaskJsonBody.json_GetProductDetailsById(tempProductId);

			task_Body_JsonEntity.setRequestUrl(AppConfig.merchantsApiUrl, textArrayFile);
			task_Body_JsonEntity.hideDialog(false);
			task_Body_JsonEntity.setResponseListener(new ResponseListener() {

				@Override
				public void onSuccess(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);

						if (jsonObject.has("options")) {
							String string = jsonObject.getString("options");

							List<MerchantsProduct> merchantsProductsFromStr = MerchantsProduct.getMerchantsProductsFromStr(string);
							// init runs only when a product was parsed. Errors are logged and the
							// no-data layout is shown.
							if (merchantsProductsFromStr != null && merchantsProductsFromStr.size() > 0) {
								tempProduct = merchantsProductsFromStr.get(0);
								init();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						showNodataLayout();
					}

				}

				@Override
				public void onFailed(String errInfo) {
				}
			});
			task_Body_JsonEntity.executeFirst(taskTag);
		}

	}

	private void init() {
		afterGetCurrentProduct();
	}

	/**
	 * A fresh SlideViewModule is made on each call, before the null check, because initLayout adds
	 * it to the slide container. The attribute views are built when UpdateUiHander invokes
	 * updateUiView. getCollections follows initLayout because it sets the favorite icon.
	 */
	private void afterGetCurrentProduct() {
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);

		showSlide(true);

		if (CurrentApp.currentAppIsLanzhuanggui()) {
			slideViewModule.setShowShuiyinLayout(true);
		}

		if (tempProduct == null) {
			showNodataLayout();
			return;
		} else {
			tempProduct.syncCurrentProduct(context);
			hideNodataLayout();

			slideViewModule.setMerchantsImages(tempProduct.getProductImgs());
			slideViewModule.setAndStart(null, context);
			slideLayoutHasShow = true;

			initLayout();

			updateUiHander = new UpdateUiHander(new UpdateUiListener() {

				@Override
				public void onUpdateUi() {
					updateUiView();
				}
			});

			sendUpdateUiMsg();

			getCollections();

			title.setText(tempProduct.getName());
		}

	}

	/**
	 * Sets the title and asks the handler to run updateUiView. When the html uid is null, empty or
	 * the text "null", the no-description text is shown instead.
	 */
	private void sendUpdateUiMsg() {
		setProductDetailsTitle();
		updateUiHander.sendUpdateUiMsg();
		String htmlPageUID = tempProduct.getHtmlPageUID();
		if (htmlPageUID == null || "".equals(htmlPageUID) || "null".equals(htmlPageUID)) {
			descText.setText(MousekeTools.getTextFromResId(context, "pizzas_product_details_no_desc"));
		}

	}

	/**
	 * Order matters: initAttrsMap fills attrs and allGoods, which initGridView needs to build
	 * attrsMap and the tags. The last call refreshes the goods once more after the default
	 * selection.
	 */
	private void updateUiView() {
		initAttrsMap();
		initGridView();
		updateUiWithCurrentShop();
	}

	/**
	 * Clears the attribute data, leaving attrs null, and recycles updateUiHander when it was
	 * created.
	 */
	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		clearList();
		if (updateUiHander != null) {
			updateUiHander.recycle();
		}
	}

	/**
	 * A selection that maps each attribute name to a chosen value. It serves as the current
	 * choice, as the default candidate and as a one-pair impossible entry.
	 */
	static class GoodAttr {
		public Map<String, String> attrMap = new HashMap<String, String>();

		@Override
		public String toString() {
			return "GoodAttr [attrMap=" + attrMap + "]";
		}

	}

	/**
	 * Restores the working product and id from currentProduct and currentProductId; setAndStart
	 * relies on this before it decides how to load.
	 */
	private void resetStaticTag() {
		tempProduct = currentProduct;
		tempProductId = currentProductId;
	}

	/**
	 * Buys only a fully resolved goods (see getGoods2Buy) with a count above 0. The goods gets
	 * that count and is added to ShoppingPeople's buy list. The next screen then receives buy type
	 * 2 with the unit money and points.
	 */
	private void payForShopSoon() {

		Goods good = getGoods2Buy();

		if (good == null) {
			AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "shop_cat_choose_product_tishi"));
		} else {
			int num = numberButton.getCount();
			if (num == 0) {
				AyDialog.showSimpleMsgOnlyOk(context, "请选择商品数量");
			} else {

				good.setGoodsNum(num);

				ShoppingPeople.shoppingPeople.addSingleShopToBuyShops(good);

				JSONObject json = new JSONObject();
				try {
					json.put("quanmin_buy_type", 2);
					json.put("key_needPayMoney", needPayMoney);
					json.put("key_needPayPoint", needPayPoint);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				MousekeTools.displayNextUi(10099, context,json);
			}
		}
	}

	/**
	 * Hides the no-data layout and sets the title again after the base list update.
	 */
	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
		setProductDetailsTitle();
	}

}
