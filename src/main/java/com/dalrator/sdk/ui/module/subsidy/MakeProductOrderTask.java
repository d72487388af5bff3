/*
 * Builds an OrderSubmitItem in the constructor from the goods, the points and the receiver fields
 * held by ShoppingPeople, then posts its JSON in doInBackground to url. The cart total is computed
 * up front, so the amount handed to ProductOrderListener is the total computed here, not one read
 * from the reply. setRequestUrl and setOrderListener take effect only if called before the task
 * runs, since doInBackground and onPostExecute read them.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Body_json;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.suyun.order.ProductOrder;
import com.dalrator.sdk.ui.module.suyun.order.SuyunOrderCart;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * Submits goods as a new order (the Alipay order endpoint unless setRequestUrl names another)
 * with the buyer's default address that ShoppingPeople loaded. The answer reaches the
 * ResponseListener as it is, and the ProductOrderListener with the amount due when it carries
 * no error.
 */
public class MakeProductOrderTask extends BaseTask {

	public interface ProductOrderListener {
		void onSuccess(String orderJsonInfo, double payMoney);

		void onFailed();
	}

	private String url = AppConfig.payOrderUrl;
	private OrderSubmitItem submitItem;
	private ProductOrderListener orderListener;

	public MakeProductOrderTask(Context context, List<Goods> goodsList) {
		this(context, goodsList, null, 0);
	}

	/**
	 * options: the order's form options (may be null); points: points paid with the order.
	 */
	public MakeProductOrderTask(Context context, List<Goods> goodsList, JSONObject options, int points) {
		super(context);
		List<SuyunSingleAddressInfo> addresses = new ArrayList<SuyunSingleAddressInfo>();
		// An address is added only when a street is set; a receiver name and phone alone give an
		// empty address list.
		if (ShoppingPeople.postShopAddress != null && !ShoppingPeople.postShopAddress.equals("")) {
			SuyunSingleAddressInfo address = new SuyunSingleAddressInfo();
			address.lastname = ShoppingPeople.receiveName;
			address.phone = ShoppingPeople.receivePhone;
			address.street = ShoppingPeople.postShopAddress;
			addresses.add(address);
		}
		submitItem = getOrderSubmitItem(goodsList, points, addresses);
		// options are applied after the totals are computed, so they do not change the amounts.
		if (options != null)
			submitItem.setOptions(options);
	}

	public void setRequestUrl(String url) {
		this.url = url;
	}

	public void setOrderListener(ProductOrderListener orderListener) {
		this.orderListener = orderListener;
	}

	public static OrderSubmitItem getOrderSubmitItem(List<Goods> goodsList,
			List<SuyunSingleAddressInfo> addresses) {
		// This is the points version with 0 points.
		return getOrderSubmitItem(goodsList, 0, addresses);
	}

	/**
	 * One line per goods at its price and count; total = goods + tax + shipping by ShoppingPeople's
	 * rules. Example: 2 x 10 and 1 x 5 with 8 shipping give subTotal 25 and total 33.
	 */
	public static OrderSubmitItem getOrderSubmitItem(List<Goods> goodsList, int points,
			List<SuyunSingleAddressInfo> addresses) {
		OrderSubmitItem item = new OrderSubmitItem();
		SuyunOrderCart cart = item.getCart();
		double subTotal = 0;
		// A null list gives an empty cart with subTotal 0, and tax and shipping are then not taken
		// from ShoppingPeople.
		if (goodsList != null) {
			for (Goods goods : goodsList) {
				ProductOrder product = new ProductOrder();
				product.productId = goods.getPid();
				product.valueSetId = goods.getValueSetId();
				product.groupPricingId = goods.getGroupPricingId();
				product.quantity = goods.getGoodsNum();
				// Prices arrive as strings and are parsed with atod, and each price times quantity
				// is summed through DoubleOperationUtil's mul and add.
				product.price = MousekeTools.atod(goods.getGoodsPrice());
				product.packageNote = getAttrNote(goods);
				cart.products.add(product);
				subTotal = DoubleOperationUtil.add(subTotal, DoubleOperationUtil.mul(product.price, product.quantity));
			}
			// Without a ShoppingPeople instance, tax and shipping keep the values the cart starts
			// with.
			if (ShoppingPeople.shoppingPeople != null) {
				cart.tax = ShoppingPeople.shoppingPeople.getGoodsTaxNeedToPay(goodsList);
				cart.shipping = ShoppingPeople.shoppingPeople.getPriceForPostage(goodsList);
			}
		}
		cart.subTotal = subTotal;
		// points are stored as they are and are not taken off the total.
		cart.points = points;
		// For the example above, checkDouble gets 25 + 0 tax + 8 = 33.
		cart.total = MousekeTools.checkDouble(subTotal + cart.tax + cart.shipping);
		if (addresses != null)
			item.setAddresses(addresses);
		return item;
	}

	/** The chosen attribute values, space separated. */
	private static String getAttrNote(Goods goods) {
		JSONObject attr = goods.getAttrJsonStr();
		if (attr == null)
			return "";
		StringBuilder sb = new StringBuilder();
		Iterator<String> keys = attr.keys();
		// Values follow the order that keys() returns, so {"color":"red","size":"L"} may give "red
		// L", and the trimming drops the trailing space.
		while (keys.hasNext())
			sb.append(attr.optString(keys.next())).append(' ');
		return sb.toString().trim();
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost post = new HttpPost(url);
		// The body is the OrderSubmitItem JSON built in the constructor, and params passed to
		// execute are not used.
		new Req_Body_json(submitItem.toJson()).processHttpParams(post, null);
		return MousekeTools.sendRequest(post, context);
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		// Without an orderListener only the base class handles the reply.
		if (orderListener == null)
			return;
		// Success needs a reply, result code 0 and no error in its content; anything else, a null
		// result included, calls onFailed.
		if (result != null && result.getResultCode() == 0 && !AyResponseTool.hasError(result.getContent())) {
			orderListener.onSuccess(result.getContent(), submitItem.getCart().total);
		} else {
			orderListener.onFailed();
		}
	}
}
