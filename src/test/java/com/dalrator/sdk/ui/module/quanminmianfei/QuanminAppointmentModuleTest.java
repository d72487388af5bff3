/*
 * Checks the validation of the two vehicle appointment forms and the orders they create. On the
 * plate form, a too-short plate is refused with no submitOrderUrl request, then a valid plate
 * books successfully. On the new-car form reached through "新车未上牌?", an 11-character frame number
 * is refused and a 17-character one is accepted. book taps the submit button and checks the alert
 * it produces, and lastOrder reads the newest stored order, so every assertion about stored data
 * must come after a successful booking.
 */
package com.dalrator.sdk.ui.module.quanminmianfei;

import static com.dalrator.testing.VariantTabs.alert;
import static com.dalrator.testing.VariantTabs.openTab;
import static com.dalrator.testing.VariantTabs.pressAlertOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;

import org.junit.After;
import org.junit.Test;

public class QuanminAppointmentModuleTest extends AppTestCase {

	/**
	 * Read before the test assigns its own key, so reset can put the earlier value back.
	 */
	private final String key = SpotLiveEngine.SecretKey;

	@After
	public void reset() {
		SpotLiveEngine.SecretKey = key;
	}

	/**
	 * Waits for any non-empty alert rather than a particular text, so one helper serves both
	 * refusals and successes; the exact text is then compared and the alert dismissed so the next
	 * tap reaches the form.
	 */
	private static void book(Activity form, String message) throws Exception {
		Screens.tapRow(form, "立即预约");
		waitUntil(() -> !alert().equals(""));
		assertEquals(message, alert());
		pressAlertOk();
	}

	/**
	 * Returns the last entry of the store's orders array, which this test treats as the order just
	 * placed; it would fail with an index of -1 if the array were empty.
	 */
	private JSONObject lastOrder() {
		return backend.getStore().seed.getJSONArray("orders").getJSONObject(
				backend.getStore().seed.getJSONArray("orders").size() - 1);
	}

	@Test
	public void aBadPlateOrAShortFrameNumberIsRefusedAndValidAppointmentsArePlaced() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_40";
		login("13800004001", "123456");
		Activity form = openTab(context, "车辆预约");
		type(form, "quanmin_appoint_name_value", "刘车主");
		type(form, "quanmin_appoint_phone_value", "13800004001");
		type(form, "quanmin_appoint_carnumber_value", "沪A123");
		book(form, "请输入正确的车牌号");
		// The refused plate must never reach the backend, so no order request may exist yet.
		assertTrue(backend.requestsTo("submitOrderUrl").isEmpty());
		type(form, "quanmin_appoint_carnumber_value", "沪A12345");
		book(form, "预约成功");
		JSONObject order = lastOrder();
		// Buyer id, product name from the first item of the stored itemsJson, and payment status
		// are joined into one string so a single assertion covers all three.
		assertEquals("4001|汽车年检代办|200", order.getString("buyerId") + "|"
				+ JSON.parseArray(order.getString("itemsJson")).getJSONObject(0).getJSONObject("product").getString("name")
				+ "|" + order.getString("paymentStatus"));
		// The form fields are stored as a JSON string keyed by their Chinese labels, compared here
		// as exact text, so key order matters.
		assertEquals("{\"姓名\":\"刘车主\",\"电话\":\"13800004001\",\"车牌号\":\"沪A12345\"}", order.getString("options"));

		Screens.tapRow(form, "新车未上牌?");
		Activity newCar = startNext(form);
		type(newCar, "quanmin_appoint_new_name_value", "刘车主");
		type(newCar, "quanmin_appoint_new_phone_value", "13800004001");
		type(newCar, "quanmin_appoint_new_date_value", "2024-06-01");
		type(newCar, "quanmin_appoint_new_engine_value", "E123456");
		type(newCar, "quanmin_appoint_new_type_value", "大众 朗逸");
		type(newCar, "quanmin_appoint_new_chejia_value", "LSVAB4182E2");
		book(newCar, "请填写17位车架号");
		// The count stays at 1, from the plate form's booking, which shows the short frame number
		// was refused before any request went out.
		assertEquals(1, backend.requestsTo("submitOrderUrl").size());
		type(newCar, "quanmin_appoint_new_chejia_value", "LSVAB4182E2123456");
		book(newCar, "预约成功");
		// A successful new-car booking closes its screen.
		assertTrue(newCar.isFinishing());
		JSONObject options = JSON.parseObject(lastOrder().getString("options"));
		assertEquals("LSVAB4182E2123456|E123456|大众 朗逸|2024-06-01", options.getString("车架号") + "|"
				+ options.getString("发动机号") + "|" + options.getString("品牌型号") + "|" + options.getString("注册日期"));
	}
}
