package com.dalrator.sdk.ui.module.sape;

import static com.dalrator.testing.VariantTabs.alert;
import static com.dalrator.testing.VariantTabs.pressAlertOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class SapeOrderDetailsModuleTest extends AppTestCase {

	private final String key = SpotLiveEngine.SecretKey;

	@After
	public void reset() {
		SpotLiveEngine.SecretKey = key;
		SapeOrderDetailsModule.orderClass = null;
		PayTask.setPaid(false);
	}

	/**
	 * Opens the order as the code hands it on (no order list of the variant exists): the user's
	 * orders as buyer or as seller loaded and read as the order lists do, the one of the serial
	 * set as SapeOrderDetailsModule.orderClass, then its type code.
	 */
	private Activity open(String serial, boolean asBuyer) throws Exception {
		final List<OrderResponseItem> orders = new ArrayList<OrderResponseItem>();
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(AppConfig.orderListUrl, TaskJsonBody.makeNewOrderJson(asBuyer, 1, 0, null));
		task.hideDialog(true);
		task.setResponseListener(new BaseTask.ResponseListener() {
			public void onSuccess(String result) {
				orders.addAll(OrderResponseItem.getResponseOrders(result));
			}

			public void onFailed(String result) {
			}
		});
		task.execute();
		waitUntil(() -> !orders.isEmpty());
		for (OrderResponseItem order : orders) {
			order.setRole(asBuyer ? OrderResponseItem.isBuyer : OrderResponseItem.isBooth);
			if (order.orderSerialNumber.equals(serial))
				SapeOrderDetailsModule.orderClass = order;
		}
		return openModule(10248, null);
	}

	private JSONObject order(String serial) {
		for (Object o : backend.getStore().seed.getJSONArray("orders"))
			if (serial.equals(((JSONObject) o).getString("orderSerialNumber")))
				return (JSONObject) o;
		return null;
	}

	private static void assertState(Activity details, String state) {
		assertTrue(screen(details), screen(details).startsWith("订单详情\n订单状态\t:\t\n" + state + "\n"));
	}

	@Test
	public void theBuyerPaysConfirmsRatesAndDeletesAndTheBoothMakesTheService() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_53";
		login("13800005301", "123456");
		Activity unpaid = open("20245301", true);
		assertState(unpaid, "待付款");
		assertTrue(screen(unpaid).contains("量体数据\t:\t胸围96 腰围80"));
		Screens.tapRow(unpaid, "去支付");
		assertEquals("20245301", backend.requestsTo("sapeAlipayDownPaymentUrl").get(0).param("orderSerialNumber", ""));
		assertState(unpaid, "待付款");
		Screens.tapRow(unpaid, "删除订单");
		Screens.tapInDialog("确定");
		assertEquals("订单删除成功!", alert());
		pressAlertOk();
		assertTrue(unpaid.isFinishing());
		assertNull(order("20245301"));

		Activity made = open("20245302", true);
		assertState(made, "制作完成");
		assertTrue(screen(made).contains("已预付:\n¥1000.00\n剩余尾款:\n¥1000.00\n支付尾款"));
		Screens.tapRow(made, "支付尾款");
		assertState(made, "制作完成");
		PayTask.setPaid(true);
		Screens.tapRow(made, "支付尾款");
		waitUntil(() -> order("20245302").getIntValue("serviceStatus") == 30);
		settle();
		assertState(made, "已完成");
		assertEquals(14, order("20245302").getIntValue("shippingStatus"));
		Screens.tapRow(made, "去评价");
		Activity rate = startNext(made);
		((RatingBar) Screens.byId(rate.getWindow().getDecorView(), "merchants_rate_bar")).setRating(5);
		type(rate, "merchants_rate_content", "做工精细");
		Screens.tapRow(rate, "发送");
		waitUntil(() -> !alert().equals(""));
		pressAlertOk();
		com.alibaba.fastjson.JSONArray ratings = backend.getStore().seed.getJSONArray("ratings");
		JSONObject rating = ratings.getJSONObject(ratings.size() - 1);
		assertEquals("5420|做工精细", rating.getString("pid") + "|" + rating.getString("message"));
		assertFalse(screen(made).contains("去评价"));

		Activity booked = open("20245303", true);
		assertState(booked, "已支付");
		assertTrue(screen(booked).contains("预约时间\t:\t2024-07-01 10:00"));
		Screens.tapRow(booked, "确认完成");
		waitUntil(() -> order("20245303").getIntValue("serviceStatus") == 30);
		settle();
		assertState(booked, "已完成");

		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_54";
		DalratorLoginAdapter.clearCookies();
		login("13800005401", "123456");
		Activity sold = open("20245304", false);
		assertState(sold, "已预付");
		Screens.tapRow(sold, "开始制作");
		assertState(sold, "制作中");
		assertEquals(10, order("20245304").getIntValue("shippingStatus"));
		Screens.tapRow(sold, "制作完成");
		assertState(sold, "制作完成");
		assertEquals(11, order("20245304").getIntValue("shippingStatus"));
	}
}
