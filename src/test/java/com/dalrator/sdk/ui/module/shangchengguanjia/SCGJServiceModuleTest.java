/*
 * Books a home-cleaning service through the 社区服务 tab, then checks the submit request, the stored
 * order and the result page. The time is set by replying to the ChoosTimeActivity request
 * directly, while the address is added through its own screen. Picking a type and typing a note
 * complete the form before it is submitted. click() and id() look views up by resource name at
 * runtime.
 */
package com.dalrator.sdk.ui.module.shangchengguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.suyun.ChoosTimeActivity;
import com.dalrator.sdk.ui.module.userinfo.UserTestCase;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.testing.VariantTabs;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

import server.Request;

public class SCGJServiceModuleTest extends UserTestCase {

	@Test
	public void aServiceBookedWithTimeAddressAndTypeBecomesAnOrderAndTheResultPageShows() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_52";
		login("13800000001", "123456");
		Activity services = VariantTabs.openTab(context, "社区服务");
		tapRow(services, "家政预约");
		UIViewAcitivity booking = (UIViewAcitivity) startNext(services);

		click(booking, "shangcheng_s_time_value");
		// Records the intent started for a result, so its target can be checked and a reply
		// delivered to it.
		Intent pickTime = shadowOf(booking).getNextStartedActivityForResult().intent;
		assertEquals(ChoosTimeActivity.class.getName(), pickTime.getComponent().getClassName());
		shadowOf(booking).receiveResult(pickTime, Activity.RESULT_OK,
				new Intent().putExtra(ChoosTimeActivity.time_choosed, "2030-07-01 09:30:00"));
		click(booking, "shangcheng_s_address_value");
		Activity address = startNext(booking);
		click(address, "pick_address_add");
		type(address, "pick_address_name", "张三");
		type(address, "pick_address_phone", "13800000001");
		type(address, "pick_address_detail", "阳光小区3栋201");
		// Saves the new address on the address screen.
		address.findViewById(id(address, "pick_address_save", "id")).performClick();
		// Resumes the booking screen by hand before its text, including the address, is checked.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(booking);
		click(booking, "shangcheng_s_type_value");
		tapInDialog("深度保洁");
		type(booking, "shangcheng_s_need_context", "带上吸尘器");
		assertTrue(screen(booking).contains("2030-07-01 09:30\n服务地址:\n张三,13800000001,阳光小区3栋201\n服务类型:\n深度保洁\n"));

		tapAfterPause(booking, "立即预约");
		UIViewAcitivity result = (UIViewAcitivity) startNext(booking);
		// Exactly one order submission is expected.
		List<Request> submits = backend.requestsTo("submitOrderUrl");
		assertEquals(1, submits.size());
		// The booking fields travel as options keyed by their Chinese labels.
		JSONObject options = submits.get(0).json.getJSONObject("options");
		assertEquals("2030-07-01 09:30", options.getString("预约时间"));
		assertEquals("张三,13800000001,阳光小区3栋201", options.getString("服务地址"));
		assertEquals("深度保洁", options.getString("服务类型"));
		assertEquals("带上吸尘器", options.getString("个性需求"));
		// The cart holds the booked service, whose product id must be 16211.
		assertEquals(16211, submits.get(0).json.getJSONObject("cart").getJSONArray("products").getJSONObject(0)
				.getIntValue("productId"));
		List<Object> orders = backend.getStore().seed.getJSONArray("orders");
		// The new order is the last one in the seed.
		JSONObject order = (JSONObject) orders.get(orders.size() - 1);
		assertEquals("1001", order.getString("buyerId"));
		assertEquals(200, order.getIntValue("paymentStatus"));
		// The result page shows the new order's serial number and the amount ¥80.00.
		assertTrue(screen(result).contains("下单成功\n订单号: " + order.getString("orderSerialNumber") + "\n订单金额: ¥80.00\n"));
		assertTrue(booking.isFinishing());
	}

	private static void click(Activity activity, String idName) throws Exception {
		// Pauses before the click and settles after it, so queued UI work finishes before the next
		// step.
		pause();
		activity.findViewById(id(activity, idName, "id")).performClick();
		settle();
	}

	private static int id(Activity activity, String name, String kind) {
		// getIdentifier returns 0 for an unknown name, and findViewById(0) then finds no view.
		return activity.getResources().getIdentifier(name, kind, activity.getPackageName());
	}
}
