package com.dalrator.sdk.pay.paymoduleitem;

import com.dalrator.sdk.pay.Goods;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart lines of one booth (ShoppingPeople.initCartItemList).
 */
public class CartItem {
	public String boothId;
	public String boothName;
	public List<Goods> goodsList = new ArrayList<Goods>();
}
