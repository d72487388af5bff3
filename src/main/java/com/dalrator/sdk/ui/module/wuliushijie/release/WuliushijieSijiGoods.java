package com.dalrator.sdk.ui.module.wuliushijie.release;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A post a driver has bid on, with the driver's own bid. The driver's goods reply
 * (driverGoodsUrl) is a JSON array of {"productInfo": product, "goodsBid": bid}.
 */
public class WuliushijieSijiGoods {
	public MerchantsProduct productInfo;
	public WuliushijieGoodsBid goodsBid;

	/**
	 * Never null; entries without a product are skipped.
	 */
	public static List<WuliushijieSijiGoods> getWuliushijieSijiGoodsList(String response) {
		List<WuliushijieSijiGoods> goodsList = new ArrayList<WuliushijieSijiGoods>();
		try {
			JSONArray array = new JSONArray(response);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				JSONObject product = object.optJSONObject("productInfo");
				if (product == null)
					continue;
				WuliushijieSijiGoods goods = new WuliushijieSijiGoods();
				goods.productInfo = MerchantsProduct.getMerchantsProduct(product);
				goods.goodsBid = WuliushijieGoodsBid.getWuliushijieGoodsBid(object.optJSONObject("goodsBid"));
				goodsList.add(goods);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return goodsList;
	}
}
