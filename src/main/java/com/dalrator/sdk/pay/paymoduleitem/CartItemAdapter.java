/*
 * Shows the shopping cart as a list with one row per booth, read from the shared
 * ShoppingPeople.shoppingPeople through initCartItemList. Every edit in a row follows the same
 * path: the change is written into the Goods object and the shared cart, then
 * notifyCartItemAdapter reads the cart again, rebuilds every row and calls the listener, so booth
 * totals and any outside summary move together. Because the constructor reads the cart at once,
 * ShoppingPeople must be ready before the adapter is created. The listener only hears of changes
 * made after it is set.
 */
package com.dalrator.sdk.pay.paymoduleitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShopNumPriceInterface;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart by booth: one row per booth with its lines (check, name, attributes, price, count),
 * the checked lines' goods sum, postage, tax and total by ShoppingPeople's rules, and a button
 * that checks the booth's checked lines out: products on the checkout screen (10033), item goods
 * on the old order form (CheckOrderModule, 10286). A count set to 0 takes the line out of the cart.
 */
public class CartItemAdapter extends BaseAdapter {

	public interface CheckAdapterListener {
		void onCheck();
	}

	/**
	 * Kept for inflating rows and for starting the checkout screen from a booth's pay button.
	 */
	private Context context;
	/**
	 * Replaced as a whole on each reload, never edited in place. The empty list only lasts until
	 * the constructor reads the cart.
	 */
	private List<CartItem> cartItems = new ArrayList<CartItem>();
	private CheckAdapterListener checkAdapterListener;

	public CartItemAdapter(Context context) {
		this.context = context;
		// Reading at construction lets the first getCount already see the booths.
		cartItems = ShoppingPeople.shoppingPeople.initCartItemList();
	}

	public void setCheckAdapterListener(CheckAdapterListener listener) {
		checkAdapterListener = listener;
	}

	/** Reads the cart again, redraws and tells the listener. */
	public void notifyCartItemAdapter() {
		// The list is swapped before notifyDataSetChanged, so the redraw that follows calls
		// getCount and getView on the new cart.
		cartItems = ShoppingPeople.shoppingPeople.initCartItemList();
		notifyDataSetChanged();
		if (checkAdapterListener != null)
			checkAdapterListener.onCheck();
	}

	@Override
	public int getCount() {
		return cartItems.size();
	}

	@Override
	public Object getItem(int position) {
		return cartItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Looks up view ids by name through ResourceIndexer instead of the generated R class.
	 */
	private int id(String name) {
		return ResourceIndexer.getResourceId("R.id." + name);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and the convertView is not reused, so each redraw
		// builds every goods line again from the current Goods state.
		View view = View.inflate(context, ResourceIndexer.getResourceId("R.layout.pay_cart_item"), null);
		final CartItem cartItem = cartItems.get(position);
		TextView booth = (TextView) view.findViewById(id("pay_cart_item_booth"));
		booth.setTextColor(ThemeColors.textColor);
		booth.setText(cartItem.boothName);
		LinearLayout goodsLayout = (LinearLayout) view.findViewById(id("pay_cart_item_goods"));
		for (Goods goods : cartItem.goodsList) {
			goodsLayout.addView(getGoodsView(goods));
		}
		// The checked list is captured once for this row. It stays current because any check
		// change rebuilds the row and its click handler.
		final List<Goods> checked = new ArrayList<Goods>();
		for (Goods goods : cartItem.goodsList) {
			if (goods.isCheck)
				checked.add(goods);
		}
		ShoppingPeople people = ShoppingPeople.shoppingPeople;
		double postage = people.getPriceForPostage(checked);
		// The total passes the goods price plus postage through checkTotalPrice, while the goods
		// sum and the tax shown beside it come from their own ShoppingPeople methods.
		double total = people.checkTotalPrice(people.getPriceForShops(checked) + postage);
		TextView totalText = (TextView) view.findViewById(id("pay_cart_item_total"));
		totalText.setTextColor(ThemeColors.textColor);
		totalText.setText("小计:" + ShoppingPeople.RMB + MousekeTools.getShowDouble(people.getShopsTotalPrice(checked))
				+ "  运费:" + ShoppingPeople.RMB + MousekeTools.getShowDouble(postage) + "  税费:"
				+ ShoppingPeople.RMB + MousekeTools.getShowDouble(people.getGoodsTaxNeedToPay(checked))
				+ "\n合计:" + ShoppingPeople.RMB + MousekeTools.getShowDouble(total));
		view.findViewById(id("pay_cart_item_pay")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps within 500 ms of the last accepted tap are dropped, and so is a booth with
				// nothing checked.
				if (!AvoidDoubleClick.clickAble() || checked.size() == 0)
					return;
				ShoppingPeople.shoppingPeople.addShopsToBuyShops(checked);
				// Only the first checked line decides the screen, so all of the booth's checked
				// lines go to the screen that fits that line.
				MousekeTools.displayNextUi(ShoppingPeople.shoppingPeople.isNewProduct(checked.get(0)) ? 10033 : 10286,
						context);
			}
		});
		return view;
	}

	private View getGoodsView(final Goods goods) {
		View view = View.inflate(context, ResourceIndexer.getResourceId("R.layout.pay_cart_goods_item"), null);
		CheckBox check = (CheckBox) view.findViewById(id("pay_cart_goods_check"));
		TextView name = (TextView) view.findViewById(id("pay_cart_goods_name"));
		TextView attr = (TextView) view.findViewById(id("pay_cart_goods_attr"));
		TextView price = (TextView) view.findViewById(id("pay_cart_goods_price"));
		final ControlNumberButton numberButton = (ControlNumberButton) view.findViewById(id("pay_cart_goods_num"));
		name.setTextColor(ThemeColors.textColor);
		price.setTextColor(ThemeColors.accentColor);
		name.setText(goods.getGoodsName());
		attr.setText(ShoppingPeople.shoppingPeople.getAttrText(goods));
		price.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(MousekeTools.atod(goods.getGoodsPrice())));
		// The saved state is set before the listener is attached, so filling the box does not
		// start a save and redraw.
		check.setChecked(goods.isCheck);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				goods.isCheck = isChecked;
				// The check state is saved with the cart before the reload, so initCartItemList
				// returns it and it survives restarts.
				ShoppingPeople.saveShoppingCatContext2SharedP();
				notifyCartItemAdapter();
			}
		});
		// The count and its ceiling, the goods' inventory, are set before the listener, so this
		// setup does not count as a user change.
		numberButton.setCount(goods.getGoodsNum());
		numberButton.setMaxNumber(goods.getGoodsInventory());
		numberButton.setPriceListener(new ShopNumPriceInterface() {
			@Override
			public void setItemTotalPrice() {
				// The button's count is written into the Goods, then addFastGoodsToShoppingCart
				// stores that line in the cart.
				goods.setGoodsNum(numberButton.getCount());
				ShoppingPeople.shoppingPeople.addFastGoodsToShoppingCart(goods);
			}

			@Override
			public void setAllTotalPrice() {
				// Reloading here redraws every booth's sums from the stored counts.
				notifyCartItemAdapter();
			}
		});
		return view;
	}
}
