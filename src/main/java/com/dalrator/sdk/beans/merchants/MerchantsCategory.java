/*
 * Models a product category and parses it from JSON, together with nested lists of images,
 * products, cloud products and booths. Each nested list is handed to the MerchantsImage,
 * MerchantsProduct or Merchants parser. Categories can come from a JSON array or from tagged text
 * that MerStringOperator cuts into separate JSON objects, and the brief form of the parser skips
 * every nested list. getAllProducts and getFrontProducts merge the two product lists for display,
 * with cloud products first.
 */
package com.dalrator.sdk.beans.merchants;

import com.dalrator.sdk.tools.AyLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsCategory implements Serializable{
	String id;
	String name;
	String tag;
	int priority;
	int suggestionLevel;
	String disabled;
	String description;
	List<MerchantsImage> categoryImgs;
	List<MerchantsProduct> products;
	/**
	 * Kept apart from products; the two are joined only by getAllProducts.
	 */
	List<MerchantsProduct> cloudProducts;
	/**
	 * Filled from the "booths" key through Merchants.getMerchantsFromJsonArray.
	 */
	List<Merchants> boothsList;
	
	
	/**
	 * Takes pieces from MerStringOperator until hasNext is false and parses each piece as a
	 * separate JSON object. A piece that fails to parse is logged and not added, and the loop goes
	 * on, so other categories still load. Null or empty input returns an empty list without
	 * creating the operator.
	 */
	public static List<MerchantsCategory> getMerchantsCategoriesFromStr(String boothsCategoryStr) {
		List<MerchantsCategory> boothsCategories = new ArrayList<MerchantsCategory>();
		if(boothsCategoryStr==null||(boothsCategoryStr!=null&&boothsCategoryStr.equals(""))){
			return boothsCategories;
		}
		MerStringOperator merStringOperator = new MerStringOperator(
				boothsCategoryStr);
		while (merStringOperator.hasNext()) {
			MerchantsCategory merchantsCategory = null;
			String responseContent;
			try {
				responseContent = merStringOperator.getStringBetweenTag();
				JSONObject object = new JSONObject(responseContent);
				// getMerchantsCategory handles its own JSONException, so the catch below only
				// receives failures from reading or parsing the piece itself.
				merchantsCategory = getMerchantsCategory(object);
				boothsCategories.add(merchantsCategory);
			} catch (JSONException e) {
				e.printStackTrace();
				AyLog.d("Merchants", "categories e => " + e.getMessage());
			}
		}
		AyLog.d("Merchants", "categories size => " + boothsCategories.size());
		return boothsCategories;
	}
	
	/**
	 * Parses a JSON array of category objects. When isBrief is true, only the scalar fields are
	 * filled. Because getMerchantsCategory catches its own errors, text that is not a JSON array
	 * is the only case that returns an empty list here. Null or empty input also returns an empty
	 * list.
	 */
	public static List<MerchantsCategory> getMerchantsCategoriesFromJsonArray(String str,boolean isBrief){
		List<MerchantsCategory> merchantsCategories = new ArrayList<MerchantsCategory>();
		if (str==null||(str!=null&&str.equals(""))){
			return merchantsCategories;
		}
		try {
			JSONArray jsonArray = new JSONArray(str);
			for (int i = 0, count = jsonArray.length();i < count; i++) {
				JSONObject object = (JSONObject) jsonArray.opt(i);
				merchantsCategories.add(getMerchantsCategory(object ,isBrief));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return merchantsCategories;
	}
	
	/**
	 * Behaves like the two-argument form with isBrief false, and returns full categories with
	 * their nested lists.
	 */
	public static List<MerchantsCategory> getMerchantsCategoriesFromJsonArray(String str){
		List<MerchantsCategory> merchantsCategories = new ArrayList<MerchantsCategory>();
		if (str==null||(str!=null&&str.equals(""))){
			return merchantsCategories;
		}
		try {
			JSONArray jsonArray = new JSONArray(str);
			for (int i = 0, count = jsonArray.length();i < count; i++) {
				JSONObject object = (JSONObject) jsonArray.opt(i);
				merchantsCategories.add(getMerchantsCategory(object));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return merchantsCategories;
	}
	
	/**
	 * Fields are read in order. A JSONException on one field, such as a non-numeric priority,
	 * skips every later key, including the nested lists, and the partly filled category is still
	 * returned, never null. Nested values are read with getString and passed to their parsers as
	 * text.
	 */
	public static MerchantsCategory getMerchantsCategory(JSONObject category,boolean isBrief) {
		MerchantsCategory merchantsCategory = new MerchantsCategory();
		try {
			if (category.has("id")) {
				merchantsCategory.setId(category.getString("id"));
			}
			if (category.has("name")) {
				merchantsCategory.setName(category.getString("name"));
			}
			if (category.has("priority")) {
				merchantsCategory.setPriority(category.getInt("priority"));
			}
			if (category.has("tag")) {
				merchantsCategory.setTag(category.getString("tag"));
			}
			if (category.has("suggestionLevel")) {
				merchantsCategory.setSuggestionLevel(category.getInt("suggestionLevel"));
			}
			if (category.has("disabled")) {
				merchantsCategory.setDisabled(category.getString("disabled"));
			}
			if (category.has("description")) {
				merchantsCategory.setDescription(category.getString("description"));
			}
			// In brief mode the method returns before the nested keys are read, so images,
			// products, cloudProducts and booths stay null rather than empty.
			if(isBrief)return merchantsCategory;
			if (category.has("images")) {
				merchantsCategory.setCategoryImgs(MerchantsImage.getMerchantsImages(category
						.getString("images")));
			}
			if (category.has("products")) {
				merchantsCategory.setProducts(MerchantsProduct
						.getMerchantsProductsFromJsonArray(category.getString("products")));
			}
			if (category.has("cloudProducts")) {
				merchantsCategory.setCloudProducts(MerchantsProduct
						.getMerchantsProductsFromJsonArray(category.getString("cloudProducts")));
			}
			if (category.has("booths")) {
				merchantsCategory.setBoothsList(Merchants.getMerchantsFromJsonArray(category
						.getString("booths")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return merchantsCategory;
	}
	
	/**
	 * Follows the same steps as the isBrief version with the nested lists always read. Any change
	 * to field handling must be made in both methods to keep them in step.
	 */
	public static MerchantsCategory getMerchantsCategory(JSONObject category) {
		MerchantsCategory merchantsCategory = new MerchantsCategory();
		try {
			if (category.has("id")) {
				merchantsCategory.setId(category.getString("id"));
			}
			if (category.has("name")) {
				merchantsCategory.setName(category.getString("name"));
			}
			if (category.has("priority")) {
				merchantsCategory.setPriority(category.getInt("priority"));
			}
			if (category.has("tag")) {
				merchantsCategory.setTag(category.getString("tag"));
			}
			if (category.has("suggestionLevel")) {
				merchantsCategory.setSuggestionLevel(category.getInt("suggestionLevel"));
			}
			if (category.has("disabled")) {
				merchantsCategory.setDisabled(category.getString("disabled"));
			}
			if (category.has("description")) {
				merchantsCategory.setDescription(category.getString("description"));
			}
			if (category.has("images")) {
				merchantsCategory.setCategoryImgs(MerchantsImage.getMerchantsImages(category
						.getString("images")));
			}
			if (category.has("products")) {
				merchantsCategory.setProducts(MerchantsProduct
						.getMerchantsProductsFromJsonArray(category.getString("products")));
			}
			if (category.has("cloudProducts")) {
				merchantsCategory.setCloudProducts(MerchantsProduct
						.getMerchantsProductsFromJsonArray(category.getString("cloudProducts")));
			}
			if (category.has("booths")) {
				merchantsCategory.setBoothsList(Merchants.getMerchantsFromJsonArray(category
						.getString("booths")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return merchantsCategory;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getSuggestionLevel() {
		return suggestionLevel;
	}

	public void setSuggestionLevel(int suggestionLevel) {
		this.suggestionLevel = suggestionLevel;
	}

	public String getDisabled() {
		return disabled;
	}

	public void setDisabled(String disabled) {
		this.disabled = disabled;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<MerchantsImage> getCategoryImgs() {
		return categoryImgs;
	}

	public void setCategoryImgs(List<MerchantsImage> categoryImgs) {
		this.categoryImgs = categoryImgs;
	}

	public List<MerchantsProduct> getProducts() {
		return products;
	}

	public void setProducts(List<MerchantsProduct> products) {
		this.products = products;
	}

	public List<Merchants> getBoothsList() {
		return boothsList;
	}

	public void setBoothsList(List<Merchants> boothsList) {
		this.boothsList = boothsList;
	}

	public List<MerchantsProduct> getCloudProducts() {
		return cloudProducts;
	}

	public void setCloudProducts(List<MerchantsProduct> cloudProducts) {
		this.cloudProducts = cloudProducts;
	}
	
	/**
	 * Builds a new list with cloudProducts first and then products. Either list may be null, for
	 * example after a brief parse, and is then skipped. With 2 cloud products and 3 products the
	 * result has 5 items, and the cloud products sit at index 0 and 1. Adding to or removing from
	 * the result does not change the category's own lists, but the elements are shared.
	 */
	public List<MerchantsProduct> getAllProducts(){
		List<MerchantsProduct> merchantsProducts = new ArrayList<MerchantsProduct>();
		if(cloudProducts!=null&&cloudProducts.size()>0){
			for(MerchantsProduct merchantsProduct:cloudProducts){
				merchantsProducts.add(merchantsProduct);
			}
		}
		if(products!=null&&products.size()>0){
			for(MerchantsProduct merchantsProduct:products){
				merchantsProducts.add(merchantsProduct);
			}
		}
		return merchantsProducts;
	}
	
	/**
	 * Returns the first frontSize items of getAllProducts, keeping its order. With 2 cloud
	 * products, 3 products and frontSize 3, the result is both cloud products followed by the
	 * first regular product. If the total is at most frontSize, the whole merged list is returned.
	 * A frontSize of 0 or below always yields an empty list.
	 */
	public List<MerchantsProduct> getFrontProducts(int frontSize){
		List<MerchantsProduct> merchantsProducts = getAllProducts();
		if(merchantsProducts.size()>frontSize){
			List<MerchantsProduct> resultMP = new ArrayList<MerchantsProduct>();
			for(int i=0;i<frontSize;i++){
				resultMP.add(merchantsProducts.get(i));
			}
			merchantsProducts = resultMP;
		}
		return merchantsProducts;
	}
}
