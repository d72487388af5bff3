/*
 * Checks which stored address the order reads. Addresses are added, picked and edited, each time
 * on a fresh address screen opened from a bare activity. After each step, the address
 * ShoppingPeople reads from shared preferences is compared with the one acted on last.
 */
package com.dalrator.sdk.tools.customaddress;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dalrator.sdk.pay.PayTestCase;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.testing.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AyAddressTest extends PayTestCase {

	/**
	 * Builds a plain Robolectric activity, shows the address UI from it and returns the activity
	 * that starts next, so every call gives a newly opened address screen.
	 */
	private Activity addresses() throws Exception {
		Activity checkout = Robolectric.buildActivity(Activity.class).setup().get();
		AyAddress.showAddressUi(checkout);
		return startNext(checkout);
	}

	/**
	 * Every address added here uses the same phone number; only the name and detail change.
	 */
	private void add(String name, String detail) throws Exception {
		Activity screen = addresses();
		Screens.tapRow(screen, "新增收货地址");
		type(screen, "pick_address_name", name);
		type(screen, "pick_address_phone", "13900000002");
		type(screen, "pick_address_detail", detail);
		Screens.tapRow(screen, "保存并使用");
	}

	@Test
	public void theAddressTappedOrEditedLastIsTheOneTheOrderReads() throws Exception {
		add("李四", "长江路12号");
		add("王五", "黄河路3号");
		// Saving with "保存并使用" makes the latest entry the current one, so the second address wins.
		assertEquals("黄河路3号", ShoppingPeople.shoppingPeople.getAddressInfoFromShared().address);

		Activity screen = addresses();
		Screens.tapRow(screen, "长江路12号");
		assertEquals("李四", ShoppingPeople.shoppingPeople.getAddressInfoFromShared().username);

		screen = addresses();
		tapInRow(screen, "黄河路3号", "pick_address_item_edit");
		type(screen, "pick_address_detail", "黄河路5号");
		Screens.tapRow(screen, "保存并使用");
		// Editing an entry replaces it in place, so the stored list still holds two addresses, not
		// three.
		assertEquals(2, ShoppingPeople.shoppingPeople.getAddressInfosFromSharedP().size());
		assertEquals("王五", ShoppingPeople.shoppingPeople.getAddressInfoFromShared().username);
		assertEquals("黄河路5号", ShoppingPeople.shoppingPeople.getAddressInfoFromShared().address);
	}
}
