package com.dalrator.sdk.ui.module.subsidy;

import com.dalrator.sdk.beans.merchants.MerchantsAttribute;
import com.dalrator.sdk.beans.merchants.MerchantsAttributes;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsInventory;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.sdk.pay.Goods;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a merchants product into a cart line.
 */
public class MerchantsGoodsDetailsModule {

	/**
	 * A new-product line of one unit at the sell price. With an attribute set, its id, its stock
	 * and its price attribute (type "60") are taken, and its other attributes become the line's
	 * attribute text. Stock that the booth does not manage counts as unlimited.
	 */
	public static Goods getGoodsFromMerchantsGoods(MerchantsProduct product, MerchantsAttributes attributes) {
		Goods goods = new Goods();
		goods.goodsType = Goods.goodsType_new;
		goods.setPid((int) product.getId());
		goods.setGoodsName(product.getName());
		goods.setSku(product.getSku());
		goods.setGoodsSerialnumber(String.valueOf(product.getId()));
		MerchantsImage image = product.getFirstImg();
		if (image != null) {
			goods.setGoodsImageId(image.id);
			goods.setModifyTime(image.ts);
			goods.setHasImage("true");
		}
		goods.setGoodsPrice(String.valueOf(product.getSellPrice()));
		goods.setOriginalPrice(String.valueOf(product.getPrice()));
		goods.setGoodsShippingFee(String.valueOf(product.getShippingPrice()));
		goods.seteDelivery(product.geteDelivery());
		goods.setBoothId(String.valueOf(product.getCloudBoothId()));
		goods.setStartTime(product.getNewFrom());
		goods.setEndTime(product.getEndOfTime());
		goods.setOtherAttrJsonStr(product.getPropertiesJson());
		goods.qtyAbove = Math.max(1, product.getMinQty());
		goods.setGoodsNum(1);
		MerchantsInventory inventory = product.getInventory();
		boolean managed = inventory != null && inventory.manageStock != 0;
		int stock = managed ? inventory.quantity : ControlNumberButton.unLimitedNumber;
		if (attributes != null) {
			goods.setValueSetId(attributes.getValueSetId());
			if (managed)
				stock = attributes.getQuantity();
			JSONObject attr = new JSONObject();
			if (attributes.getAttributeList() != null) {
				for (MerchantsAttribute attribute : attributes.getAttributeList()) {
					try {
						if (MerchantsAttribute.TYPE_Price.equals(attribute.type))
							goods.setGoodsPrice(attribute.value);
						else
							attr.put(attribute.label != null ? attribute.label : attribute.valueName, attribute.value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			goods.setAttrJsonStr(attr);
		}
		goods.setGoodsInventory(stock);
		return goods;
	}
}
