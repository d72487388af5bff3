/*
 * Drives the order details screen for three roles (customer, merchant and courier), each logged in
 * under its own SecretKey, and follows a new order placed through shop, cart, checkout and
 * address. Each action is checked on screen and through the status codes of the seeded order,
 * which order() looks up by serial. details() opens an order from a list, and answer() fills the
 * input dialog that some actions show.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.stage.ModifyOrderActivity;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;
import com.dalrator.testing.VariantTabs;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LazyBossOrderDetailsModuleTest extends AppTestCase {

	@After
	public void forgetTheOrder() {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY";
		// Clears the static order state kept by the module, the adapter and the logistics module,
		// and the paid flag of PayTask, so the next test starts without this test's orders or
		// payment result.
		LazyBossOrderDetailsModule.orderClass = null;
		LazyBossOrderAdapter.invoiceNumber = null;
		LazyBossLogisticsOrderModule.scannerOrder = null;
		PayTask.setPaid(false);
	}

	@Test
	public void theCustomerCannotPayWithTheStandInCancelsACashOrderConfirmsReceiptAndAsksForAReturn() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_59";
		login("13800005901", "123456");
		// Sets the cash order's date to now, in seconds since the epoch, before the order list is
		// opened.
		order("20245902").put("orderDate", String.valueOf(System.currentTimeMillis() / 1000));
		Activity orders = VariantTabs.openTab(context, "我的订单");

		Activity unpaid = details(orders, "20245901");
		Screens.assertShows(unpaid, "待付款\n");
		Screens.tapRow(unpaid, "去付款");
		Screens.assertShows(unpaid, "待付款\n");
		// While PayTask is not marked as paid, paying leaves the order unpaid, with paymentStatus
		// at 200.
		assertEquals(200, order("20245901").getIntValue("paymentStatus"));
		PayTask.setPaid(true);
		Screens.tapRow(unpaid, "去付款");
		// Once PayTask reports success, the same button moves the order to paid and then
		// disappears.
		Screens.assertShows(unpaid, "已付款\n");
		assertFalse(screen(unpaid), screen(unpaid).contains("去付款"));

		Activity cash = details(orders, "20245902");
		Screens.tapRow(cash, "取消订单");
		assertEquals("您确定申请取消订单吗？", VariantTabs.alert());
		VariantTabs.pressAlertOk();
		Screens.assertShows(cash, "已取消\n");
		assertFalse(screen(cash), screen(cash).contains("取消订单"));
		// A cancelled order has orderStatus 4 and loses its cancel button.
		assertEquals(4, order("20245902").getIntValue("orderStatus"));

		Activity delivering = details(orders, "20245904");
		Screens.tapRow(delivering, "确认收货");
		Screens.assertShows(delivering, "已完成\n");
		// Confirming receipt sets shippingStatus 14 and serviceStatus 30.
		assertEquals(14, order("20245904").getIntValue("shippingStatus"));
		assertEquals(30, order("20245904").getIntValue("serviceStatus"));
		Screens.tapRow(delivering, "申请退货");
		answer("苹果有磕碰");
		Screens.assertShows(delivering, "申请退货中\n");
		Screens.assertShows(delivering, "苹果有磕碰\n");
		assertFalse(screen(delivering), screen(delivering).contains("申请退货\n"));
		assertEquals(20, order("20245904").getIntValue("shippingStatus"));
		// The return reason is appended to the order's notice after a semicolon, and
		// shippingStatus becomes 20.
		assertTrue(order("20245904").getString("notice").endsWith(";苹果有磕碰"));
	}

	@Test
	public void theMerchantOpensTheOrderEditorStartsPickingAndConfirmsAReturn() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_61";
		login("13800001801", "123456");
		Activity orders = VariantTabs.openTab(context, "店铺订单");

		Activity paid = details(orders, "20245903");
		Screens.assertShows(paid, "已付款\n");
		Screens.assertShows(paid, "修改订单\n开始拣货\n");
		Screens.tapRow(paid, "修改订单");
		Activity editor = startNext(paid);
		assertEquals(ModifyOrderActivity.class, editor.getClass());
		Screens.assertShows(editor, "订单修改\n");
		Screens.tapRow(paid, "开始拣货");
		// The picked count typed into the dialog shows up in the status line; picking sets
		// shippingStatus 10.
		answer("3");
		Screens.assertShows(paid, "拣货中\n");
		Screens.assertShows(paid, "商家(13800001801)已经打包完成3件\n");
		assertFalse(screen(paid), screen(paid).contains("开始拣货"));
		assertEquals(10, order("20245903").getIntValue("shippingStatus"));

		Activity agreed = details(orders, "20245906");
		Screens.tapRow(agreed, "确认退货");
		answer("已收到退货");
		Screens.assertShows(agreed, "退货完成\n");
		assertFalse(screen(agreed), screen(agreed).contains("确认退货"));
		// Confirming a return sets shippingStatus 23.
		assertEquals(23, order("20245906").getIntValue("shippingStatus"));
	}

	@Test
	public void theCourierTakesAnOrderWithItsFreightDeliversItAndAgreesToOrRefusesReturns() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_60";
		login("13800006001", "123456");
		Activity orders = VariantTabs.openTab(context, "配送订单");

		Activity picked = details(orders, "20245907");
		Screens.tapRow(picked, "开始运输");
		// The freight typed here, 8, is stored as shippingFee together with the courier's phone,
		// and shippingStatus becomes 11.
		answer("8");
		Screens.assertShows(picked, "送货中\n");
		Screens.assertShows(picked, "配送员(13800006001)即将为您配送,商家承担配送费8元\n");
		assertEquals(11, order("20245907").getIntValue("shippingStatus"));
		assertEquals("13800006001", order("20245907").getString("deliverymanPhone"));
		assertEquals(8, order("20245907").getDoubleValue("shippingFee"), 0.001);
		Screens.tapRow(picked, "确认送达");
		Screens.assertShows(picked, "已完成\n");
		assertEquals(14, order("20245907").getIntValue("shippingStatus"));
		assertEquals(30, order("20245907").getIntValue("serviceStatus"));
		// Delivery sets shippingStatus 14, serviceStatus 30 and paymentStatus 213.
		assertEquals(213, order("20245907").getIntValue("paymentStatus"));

		Activity asked = details(orders, "20245905");
		Screens.assertShows(asked, "拒绝退货\n同意退货\n");
		Screens.tapRow(asked, "同意退货");
		answer("同意");
		Screens.assertShows(asked, "已同意退货\n");
		// Agreeing to a return sets shippingStatus 21.
		assertEquals(21, order("20245905").getIntValue("shippingStatus"));

		Activity refused = details(orders, "20245908");
		Screens.tapRow(refused, "拒绝退货");
		Screens.assertShows(refused, "您的退货申请已经被配送员(13800006001)拒绝\n");
		assertFalse(screen(refused), screen(refused).contains("同意退货"));
		// Refusing a return sets shippingStatus 29 and removes the agree button.
		assertEquals(29, order("20245908").getIntValue("shippingStatus"));
	}

	@Test
	public void aNewOrderShowsItsNumberAndOpensForTheCustomerAndTheMerchant() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_59";
		login("13800005901", "123456");
		VariantTabs.startLocation(context);
		Activity tab = VariantTabs.openTab(context, "逛店");
		Screens.tapRow(tab, "搜小店");
		Activity search = startNext(tab);
		type(search, "list_search_edit", "粮油");
		Screens.tapRow(search, "搜索");
		Screens.tapRow(search, "周记粮油");
		Activity shop = startNext(search);
		Screens.click(Screens.byId(shop.getWindow().getDecorView(), "lazyboss_product_item_add"));
		Screens.click(Screens.byId(shop.getWindow().getDecorView(), "title_cat"));
		Activity cart = startNext(shop);
		Screens.tapRow(cart, "结算");
		Activity checkout = startNext(cart);
		Screens.tapRow(checkout, "请添加收货地址");
		Activity addresses = startNext(checkout);
		Screens.tapRow(addresses, "新增收货地址");
		type(addresses, "pick_address_name", "林小满");
		type(addresses, "pick_address_phone", "13800005901");
		type(addresses, "pick_address_detail", "长宁区天山路8弄3号");
		Screens.tapRow(addresses, "保存并使用");
		VariantTabs.backTo(checkout);
		// Counts the orders before buying; the new order is expected at that index once the count
		// has grown by one.
		final int placed = backend.getStore().seed.getJSONArray("orders").size();
		Screens.tapRow(checkout, "立即购买");
		waitUntil(() -> backend.getStore().seed.getJSONArray("orders").size() == placed + 1);
		String serial = backend.getStore().seed.getJSONArray("orders").getJSONObject(placed).getString("orderSerialNumber");

		Activity mine = VariantTabs.openTab(context, "我的订单");
		Screens.tapRow(mine, "订单编号: " + serial);
		Screens.assertShows(startNext(mine), "\n" + serial + "\n");
		// Switching to the merchant takes the merchant's key and cleared cookies before logging
		// in; the same order is then opened from the merchant's order module.
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_61";
		DalratorLoginAdapter.clearCookies();
		login("13800001801", "123456");
		Activity orders = openModule(10309, null);
		Screens.tapRow(orders, "订单编号: " + serial);
		Screens.assertShows(startNext(orders), "待付款\n");
	}

	/** Opens the order from its row of the list; the details fetch its state first. */
	private Activity details(Activity orders, String serial) throws Exception {
		// Prepends LB to the serial to match the seeded orders' rows; the new order in the last
		// test is found by its stored serial instead.
		Screens.tapRow(orders, "订单编号: LB" + serial);
		return startNext(orders);
	}

	/** Types the answer into the input dialog shown last and confirms it. */
	private static void answer(String text) throws Exception {
		// The dialog shown last is the one the tapped action opened; settle() after the click lets
		// the positive button's work finish before the test checks the screen.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Screens.first(dialog.getWindow().getDecorView(), EditText.class).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/**
	 * Linear search of the seeded orders by orderSerialNumber; returns null when none matches.
	 */
	private JSONObject order(String serial) {
		for (Object o : backend.getStore().seed.getJSONArray("orders"))
			if (serial.equals(((JSONObject) o).getString("orderSerialNumber")))
				return (JSONObject) o;
		return null;
	}
}
