package com.dalrator.sdk.beans.merchants;

import android.content.Context;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsProductDetailsModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the server sends it. JSON keys (the field names): id, name, sku, description,
 * shortDescription, htmlPageUID, spotLayout, priority, eDelivery (1 = no home delivery),
 * totalMainSold, weight, shippingPrice, price, specialPrice, sellPrice, showPrice, meituanPrice,
 * newFrom / endOfTime / fromTime / toTime (Unix seconds as text), cloudBoothId (the booth it
 * belongs to), cloudAuthor (the user who posted it, a user object), images (MerchantsImage
 * array), pricing (MerchantsPricing object), inventory (MerchantsInventory object), valueSet (a
 * MerchantsAttributes object), relatedProductSet (product array), xOptions (XOptions array) and
 * registry {"properties": {KEY: {"sortOrder": n, "value": ...}}}, where MODEL, SPECIFICATION,
 * REAL_RELATED and PRODUCT_CLASSIFY are read into the fields of those names. A list of products
 * (a reply's "options") is a JSON array of these objects.
 */
public class MerchantsProduct implements Serializable {
	private static final long serialVersionUID = 1L;
	/** Type code of the product details screen that reads BaseProductDetailsModule's statics. */
	private static final int TYPE_PRODUCT_DETAILS = 10292;
	private static final int TYPE_MIAOMU_PRODUCT_DETAILS = 10234;

	long id;
	String name = "";
	String sku = "";
	String description = "";
	String shortDescription = "";
	String htmlPageUID;
	int spotLayout;
	int priority;
	int eDelivery;
	int totalMainSold;
	double weight;
	double shippingPrice;
	double price;
	double specialPrice;
	double sellPrice;
	double showPrice;
	double meituanPrice;
	String newFrom;
	String endOfTime;
	public String fromTime;
	public String toTime;
	long cloudBoothId;
	String cloudAuthor;
	String propertiesJson = "{}";
	List<MerchantsImage> images = new ArrayList<MerchantsImage>();
	MerchantsPricing pricing;
	MerchantsInventory inventory;
	List<MerchantsProduct> relatedProductSet;
	List<XOptions> xOptions;
	/** The chosen attribute set that an order line holds. */
	public MerchantsAttributes valueSet;

	public String MODEL = "";	//型号
	public String SPECIFICATION = "";	//规格
	public String REAL_RELATED = "";	//关联型号,逗号分隔
	public String registry_PRODUCTCLASSIFY = "";	//商品分类

	/** Set after the manager edited or deleted it, so lists can refresh. */
	public boolean beEditByManager = false;
	public boolean delete = false;

	/**
	 * Null or empty input gives an empty list. Each chunk from MerStringOperator is parsed as one
	 * product; a chunk that fails is skipped.
	 */
	public static List<MerchantsProduct> getMerchantsProductsFromStr(String productsStr) {
		return getMerchantsProductsFromStr(productsStr, false);
	}

	/**
	 * With isBrief true the related products are not read.
	 */
	public static List<MerchantsProduct> getMerchantsProductsFromStr(String productsStr, boolean isBrief) {
		List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();
		if (productsStr == null || productsStr.equals("")) {
			return products;
		}
		MerStringOperator merStringOperator = new MerStringOperator(productsStr);
		while (merStringOperator.hasNext()) {
			try {
				JSONObject object = new JSONObject(merStringOperator.getStringBetweenTag());
				MerchantsProduct product = new MerchantsProduct();
				clone2Product(object, product, isBrief);
				products.add(product);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return products;
	}

	/**
	 * Null or empty input gives an empty list. A JSONException ends the loop with the products
	 * read so far.
	 */
	public static List<MerchantsProduct> getMerchantsProductsFromJsonArray(String str) {
		List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();
		if (str == null || str.equals("")) {
			return products;
		}
		try {
			JSONArray jsonArray = new JSONArray(str);
			for (int i = 0, count = jsonArray.length(); i < count; i++) {
				products.add(getMerchantsProduct(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return products;
	}

	/**
	 * Reads the "options" of a whole response; anything else gives an empty list.
	 */
	public static List<MerchantsProduct> getMerchantsProductsFromOptions(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("options")) {
				return getMerchantsProductsFromStr(jsonObject.getString("options"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new ArrayList<MerchantsProduct>();
	}

	/**
	 * Reads a list of {"object": product} entries; entries without "object" are skipped.
	 */
	public static List<MerchantsProduct> getProductList(String content) {
		List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();
		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				if (object.has("object")) {
					products.add(getMerchantsProduct(new JSONObject(object.getString("object"))));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return products;
	}

	public static MerchantsProduct getMerchantsProduct(JSONObject object) {
		MerchantsProduct product = new MerchantsProduct();
		clone2Product(object, product);
		return product;
	}

	/**
	 * Writes the keys present in object over the fields of product; absent keys keep their values.
	 */
	public static void clone2Product(JSONObject object, MerchantsProduct product) {
		clone2Product(object, product, false);
	}

	private static void clone2Product(JSONObject object, MerchantsProduct product, boolean isBrief) {
		try {
			if (object.has("id")) product.id = object.getLong("id");
			if (object.has("name")) product.name = object.getString("name");
			if (object.has("sku")) product.sku = object.getString("sku");
			if (object.has("description")) product.description = object.getString("description");
			if (object.has("shortDescription")) product.shortDescription = object.getString("shortDescription");
			if (object.has("htmlPageUID")) product.htmlPageUID = object.getString("htmlPageUID");
			if (object.has("spotLayout")) product.spotLayout = object.getInt("spotLayout");
			if (object.has("priority")) product.priority = object.getInt("priority");
			if (object.has("eDelivery")) product.eDelivery = object.getInt("eDelivery");
			if (object.has("totalMainSold")) product.totalMainSold = object.getInt("totalMainSold");
			if (object.has("weight")) product.weight = object.getDouble("weight");
			if (object.has("shippingPrice")) product.shippingPrice = object.getDouble("shippingPrice");
			if (object.has("price")) product.price = object.getDouble("price");
			if (object.has("specialPrice")) product.specialPrice = object.getDouble("specialPrice");
			if (object.has("sellPrice")) product.sellPrice = object.getDouble("sellPrice");
			if (object.has("showPrice")) product.showPrice = object.getDouble("showPrice");
			if (object.has("meituanPrice")) product.meituanPrice = object.getDouble("meituanPrice");
			if (object.has("newFrom")) product.newFrom = object.getString("newFrom");
			if (object.has("endOfTime")) product.endOfTime = object.getString("endOfTime");
			if (object.has("fromTime")) product.fromTime = object.getString("fromTime");
			if (object.has("toTime")) product.toTime = object.getString("toTime");
			if (object.has("cloudBoothId")) product.cloudBoothId = object.getLong("cloudBoothId");
			if (object.has("cloudAuthor")) product.cloudAuthor = object.getString("cloudAuthor");
			if (object.has("images")) {
				product.images = MerchantsImage.getMerchantsImages(object.getString("images"));
			}
			if (object.has("pricing")) {
				product.pricing = MerchantsPricing.getMerchantsPricing(object.getString("pricing"));
			}
			if (object.has("inventory")) {
				product.inventory = MerchantsInventory.getMerchantsInventory(object.getString("inventory"));
			}
			if (object.has("valueSet")) {
				product.valueSet = MerchantsAttributes.getSingleMerchantsAttributes(object.getString("valueSet"));
			}
			if (object.has("xOptions")) {
				product.xOptions = XOptions.getXOptionsList(object.getString("xOptions"));
			}
			if (object.has("registry")) {
				JSONObject registry = new JSONObject(object.getString("registry"));
				if (registry.has("properties")) {
					product.propertiesJson = registry.getString("properties");
				}
				product.MODEL = product.getValueOtherAttr("MODEL");
				product.SPECIFICATION = product.getValueOtherAttr("SPECIFICATION");
				product.REAL_RELATED = product.getValueOtherAttr("REAL_RELATED");
				product.registry_PRODUCTCLASSIFY = product.getValueOtherAttr("PRODUCT_CLASSIFY");
			}
			if (!isBrief && object.has("relatedProductSet")) {
				product.relatedProductSet = getMerchantsProductsFromJsonArray(object.getString("relatedProductSet"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The "value" of a registry property, "" when the product has no such property.
	 */
	public String getValueOtherAttr(String key) {
		try {
			JSONObject properties = new JSONObject(propertiesJson);
			if (properties.has(key)) {
				return new JSONObject(properties.getString(key)).optString("value");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The body that deletes this product: requestData {"pid", "delete": "yes"} plus the booth's id
	 * as boundBoothId when merchants is given.
	 */
	public static Map<String, String> getMySelfPostMap(MerchantsProduct product, Merchants merchants) {
		Map<String, String> postMap = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("pid", product.getId());
			json.put("delete", "yes");
			if (merchants != null) {
				json.put("boundBoothId", merchants.getId());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postMap.put("requestData", json.toString());
		return postMap;
	}

	/**
	 * Asks the server for the product with this id; the reply ({"options": products}) goes to the
	 * listener.
	 */
	public static void syncCurrentProduct(Context context, String productId, BaseTask.ResponseListener listener) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(AppConfig.merchantsApiUrl, TaskJsonBody.json_GetProductDetailsById(productId));
		task.hideDialog(true);
		task.setResponseListener(listener);
		task.execute();
	}

	/**
	 * Reloads this product from the server and copies the reply over its fields.
	 */
	public void syncCurrentProduct(Context context) {
		syncCurrentProduct(context, "" + id, new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					MerStringOperator operator = new MerStringOperator(json.optString("options"));
					if (operator.hasNext()) {
						clone2Product(new JSONObject(operator.getStringBetweenTag()), MerchantsProduct.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String response) {
			}
		});
	}

	/**
	 * Opens the product details screen, which loads the product by id.
	 */
	public static void showProductDetailsById(Context context, String productId) {
		BaseProductDetailsModule.currentProductId = productId;
		MousekeTools.displayNextUi(TYPE_PRODUCT_DETAILS, context);
	}

	/**
	 * Opens the details screen that this product's layout names: 177 and 178 are the machine
	 * sale and rental pages, any other layout the common product page. The Miaomu app shows its
	 * products on its own page, which loads the product's booth.
	 */
	public void showProductDetailsBySpotlayout(Context context) {
		BaseProductDetailsModule.currentProduct = this;
		if (CurrentApp.currentAppIsMiaomu()) {
			MMMerchantsProductDetailsModule.currentProduct = this;
			MMMerchantsProductDetailsModule.currentMerchants = null;
			MousekeTools.displayNextUi(TYPE_MIAOMU_PRODUCT_DETAILS, context);
			return;
		}
		switch (spotLayout) {
		case 177:
			MousekeTools.displayNextUi(10146, context);
			break;
		case 178:
			MousekeTools.displayNextUi(10148, context);
			break;
		default:
			MousekeTools.displayNextUi(TYPE_PRODUCT_DETAILS, context);
		}
	}

	/**
	 * Opens the common product page with this product.
	 */
	public static void showProductDetails(Context context, MerchantsProduct product) {
		BaseProductDetailsModule.currentProduct = product;
		MousekeTools.displayNextUi(TYPE_PRODUCT_DETAILS, context);
	}

	public MerchantsImage getFirstImg() {
		return images != null && images.size() > 0 ? images.get(0) : null;
	}

	public MerchantsImage getProductImg() {
		return getFirstImg();
	}

	public UserInfo getCloudAuthor() {
		return cloudAuthor == null ? null : UserInfo.getUserInfo(cloudAuthor);
	}

	/** The least quantity one order takes, 1 without inventory data. */
	public int getMinQty() {
		return inventory != null ? inventory.minimumQty : 1;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/** The registry properties as JSON text, "{}" when the product has none. */
	public String getPropertiesJson() {
		return propertiesJson;
	}

	public String getName() {
		return name;
	}

	public String getSku() {
		return sku;
	}

	public String getDescription() {
		return description;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public String getHtmlPageUID() {
		return htmlPageUID;
	}

	public int getSpotLayout() {
		return spotLayout;
	}

	public int getPriority() {
		return priority;
	}

	public int geteDelivery() {
		return eDelivery;
	}

	public int getTotalMainSold() {
		return totalMainSold;
	}

	public double getWeight() {
		return weight;
	}

	public double getShippingPrice() {
		return shippingPrice;
	}

	public double getPrice() {
		return price;
	}

	public double getSpecialPrice() {
		return specialPrice;
	}

	public double getSellPrice() {
		return sellPrice;
	}

	public double getShowPrice() {
		return showPrice;
	}

	public double getMeituanPrice() {
		return meituanPrice;
	}

	public String getNewFrom() {
		return newFrom;
	}

	public String getEndOfTime() {
		return endOfTime;
	}

	public long getCloudBoothId() {
		return cloudBoothId;
	}

	public void setCloudBoothId(long cloudBoothId) {
		this.cloudBoothId = cloudBoothId;
	}

	public List<MerchantsImage> getProductImgs() {
		return images;
	}

	public void setProductImgs(List<MerchantsImage> productImgs) {
		this.images = productImgs;
	}

	public MerchantsPricing getPricing() {
		return pricing;
	}

	public MerchantsInventory getInventory() {
		return inventory;
	}

	public List<MerchantsProduct> getRelatedProductSet() {
		return relatedProductSet;
	}

	public List<XOptions> getxOptionsList() {
		return xOptions;
	}
}
