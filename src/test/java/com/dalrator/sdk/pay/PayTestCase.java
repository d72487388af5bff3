package com.dalrator.sdk.pay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;

import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

/**
 * The cart's tests: each starts with this test's preferences and an empty cart, as a fresh start
 * of the app does; restart() ends the process (the cart's statics go) and starts it again.
 */
public abstract class PayTestCase extends AppTestCase {

	@Before
	public void startWithAnEmptyCart() {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY";
		SpotLiveEngine.userInfo = context.getSharedPreferences("next_ui", Context.MODE_PRIVATE);
		restart();
	}

	@After
	public void forgetTheCart() {
		for (String field : new String[] { "shoppingPeople", "shops", "buyShops", "shops_has_buy" })
			ReflectionHelpers.setStaticField(ShoppingPeople.class, field, null);
		SpotLiveEngine.userInfo = null;
	}

	/** The process ends and the application starts again (CrashApplication.onCreate's cart). */
	protected void restart() {
		for (String field : new String[] { "shoppingPeople", "shops", "buyShops", "shops_has_buy" })
			ReflectionHelpers.setStaticField(ShoppingPeople.class, field, null);
		ShoppingPeople.initShoppingInstance(context);
	}

	/** Taps [+] (or [-]) of the count buttons in the row showing the text. */
	protected static void count(Activity screen, String rowText, boolean plus) throws Exception {
		ControlNumberButton button = null;
		for (View view = text(screen, rowText); button == null; view = (View) view.getParent())
			button = Screens.first(view, ControlNumberButton.class);
		Screens.click(((ViewGroup) button).getChildAt(plus ? 2 : 0));
	}

	/** Taps the view of the id name in the row showing the text. */
	protected static void tapInRow(Activity screen, String rowText, String idName) throws Exception {
		View target = null;
		for (View view = text(screen, rowText); target == null; view = (View) view.getParent())
			target = Screens.byId(view, idName);
		Screens.click(target);
	}

	/** 立即购买, then the PIN typed on the password screen goes back to the checkout. */
	protected static void payWithPin(Activity checkout, String pin) throws Exception {
		Screens.tapRow(checkout, "立即购买");
		Activity pad = startNext(checkout);
		type(pad, "input_psd_mima", pin);
		Screens.tapRow(pad, "确定");
		assertTrue(pad.isFinishing());
		shadowOf(checkout).receiveResult(shadowOf(checkout).getNextStartedActivityForResult().intent,
				shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
		settle();
	}

	/** The value field of the checkout's row of the title. */
	protected static EditText value(Activity checkout, String title) {
		return (EditText) Screens.byId((android.view.View) find(checkout.getWindow().getDecorView(), title).getParent(),
				"pay_module_value");
	}

	private static View text(Activity screen, String text) {
		View view = find(screen.getWindow().getDecorView(), text);
		if (view == null)
			throw new AssertionError("no \"" + text + "\" on screen:\n" + screen(screen));
		return view;
	}
}
