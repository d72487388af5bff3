package com.dalrator.sdk.beans.merchants;

import java.io.Serializable;

/**
 * One entry of a package group (XOptions): what it holds, how many and its price. Keys: name,
 * quantity, price.
 */
public class Options implements Serializable{
	private static final long serialVersionUID = 1L;
	public String name = "";	//套餐内容名
	public int quantity;	//份数
	public double price;	//价格
}
