/*
 * Fragment base that stores the cart button subclasses update and the flag for showing a
 * move-to-top button.
 */
package com.dalrator.sdk.ui.module.abreast;

import android.support.v4.app.Fragment;

import com.dalrator.sdk.pay.ShoppingCatButton;

public class ProductFragment extends Fragment {
	private ShoppingCatButton shoppingCatButton;
	protected boolean toTop = false;

	public void setShoppingCatView(ShoppingCatButton shoppingCatButton) {
		this.shoppingCatButton = shoppingCatButton;
	}

	public ShoppingCatButton getShoppingCat() {
		return shoppingCatButton;
	}

	public void setToTop(boolean toTop) {
		this.toTop = toTop;
	}
}
