/*
 * Covers the credit card tool: adding a card with its sums, due day and reminder, editing it with
 * a second repayment record, and deleting it. It also covers a membership purchase whose payment
 * is cancelled, the scroll lock that only members escape, and a card refresh that fails. Cards are
 * stored for the user as a collection whose value is a JSON string, which cards() parses, and
 * reminders land in the user's pushSchedules.
 */
package com.dalrator.sdk.ui.module.kayidai;

import static com.dalrator.testing.VariantTabs.forgetBroadcastListeners;
import static com.dalrator.testing.VariantTabs.forgetHandOffs;
import static com.dalrator.testing.VariantTabs.backTo;
import static com.dalrator.testing.VariantTabs.forgetLastTap;
import static com.dalrator.testing.VariantTabs.openTab;
import static com.dalrator.testing.VariantTabs.pause;
import static com.dalrator.testing.VariantTabs.tapInDialog;
import static com.dalrator.testing.VariantTabs.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class KayidaiTest extends AppTestCase {

	/**
	 * Runs on both sides of each test, so broadcast listeners and hand-offs from other tests'
	 * screens cannot act during this one.
	 */
	@Before
	@After
	public void forgetOpenScreens() throws Exception {
		forgetBroadcastListeners();
		forgetHandOffs();
	}

	@Before
	public void freshTaps() throws Exception {
		forgetLastTap();
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_17";
	}

	/**
	 * Looks a view up by its resource id name in the activity's package; findViewById gives null
	 * when no view carries it.
	 */
	private static View byId(Activity activity, String name) {
		return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}

	/**
	 * Reads the first collection labelled 信用卡 of the seeded user and parses its value string into
	 * a JSON array; null when the user has none.
	 */
	private JSONArray cards() {
		for (Object o : backend.getStore().userByPhone("13800000001").getJSONArray("collections"))
			if ("信用卡".equals(((JSONObject) o).getString("label")))
				return JSONArray.parseArray(((JSONObject) o).getString("value"));
		return null;
	}

	@Test
	public void cardAddedWithItsSumsAndReminderEditedRecordedAndSwipedAway() throws Exception {
		login("13800000001", "123456");
		Activity list = openTab(context, "我的卡");
		tap(list, "添加信用卡");
		Activity card = startNext(list);
		type(card, "kyd_card_num", "6222021234567890");
		type(card, "kyd_card_yinhang", "招商银行");
		type(card, "kyd_card_name", "张三");
		type(card, "kyd_card_edu", "10000");
		type(card, "kyd_card_yinghuan", "3000");
		type(card, "kyd_card_yihuan", "1000");
		type(card, "kyd_card_yichu", "500");
		byId(card, "kyd_card_choose_yue").performClick();
		tapInDialog("6月");
		byId(card, "kyd_card_chuzhang").performClick();
		tapInDialog("每月5日");
		byId(card, "kyd_card_huankuan").performClick();
		Intent date = shadowOf(card).getNextStartedActivity();
		shadowOf(card).receiveResult(date, Activity.RESULT_OK, new Intent().putExtra("date_choosed", "2030-06-25"));
		settle();
		// The shown sums fit the typed ones: 3000 due − 1000 repaid leaves 2000.0, and the 10000
		// limit − 3000 + 1000 − 500 spent leaves 7500.0.
		assertTrue(screen(card).contains("还需还款\n2000.0\n剩余额度\n7500.0"));
		pause();
		tap(card, "完成");
		waitUntil(() -> card.isFinishing());
		assertEquals(2000.0, cards().getJSONObject(0).getDoubleValue("stillNeedPayment"), 0);
		JSONObject push = backend.getStore().userByPhone("13800000001").getJSONArray("pushSchedules").getJSONObject(0);
		// The reminder carries only the last four digits of the card number: 7890 from
		// 6222021234567890.
		assertEquals("7890", push.getJSONObject("tokens").getString("CARDNUM"));
		long dayStart = MousekeTools.getTime_long("2030-06-25 00:00:00");
		// The reminder must fall strictly within the three days before midnight of the repayment
		// day, counting 86400 per day in the unit getTime_long returns.
		assertTrue(push.getLongValue("scheduleTs") < dayStart && push.getLongValue("scheduleTs") > dayStart - 3 * 86400);

		backTo(list);
		assertTrue(screen(list).contains("招商银行  张三\n尾号 7890\n还需还款: 2000.0\n剩余额度: 7500.0"));
		pause();
		tapRow(list, "招商银行  张三");
		Activity edit = startNext(list);
		pause();
		tap(edit, "查看记录");
		Activity records = startNext(edit);
		assertTrue(screen(records).contains("第1次    已还款: 1000.0    已出账: 500.0"));
		records.onBackPressed();
		backTo(edit);
		type(edit, "kyd_card_yihuan", "500");
		type(edit, "kyd_card_yichu", "0");
		pause();
		// The figures now add the new entries to the first record: 3000 − (1000 + 500) leaves
		// 1500.0 due, and 10000 − 3000 + 1500 − (500 + 0) leaves 8000.0; saving stores a second
		// operation record.
		assertTrue(screen(edit).contains("还需还款\n1500.0\n剩余额度\n8000.0"));
		tap(edit, "完成");
		waitUntil(() -> edit.isFinishing());
		assertEquals(2, cards().getJSONObject(0).getJSONArray("operationRecords").size());

		backTo(list);
		pause();
		tap(list, "删除");
		// Deletion shows in the store once the card array is empty, after which the add entry is
		// still on screen.
		waitUntil(() -> cards().isEmpty());
		assertTrue(screen(list).contains("添加信用卡"));
	}

	@Test
	public void paidMembershipIsLeftUnpaidAndOnlyMembersScrollTheFlyer() throws Exception {
		login("13800000002", "abcdef");
		Activity flyer = openTab(context, "卡易贷");
		assertEquals(View.VISIBLE, byId(flyer, "kayidai_flyer_more").getVisibility());
		// A non-member sees the more button, and the flyer page consumes move events.
		assertTrue("a non-member cannot scroll", scrollBlocked(flyer));

		Activity pay = openTab(context, "会员服务");
		pause();
		tap(pay, "年度会员");
		Activity buy = startNext(pay);
		assertTrue(screen(buy).contains("卡易贷年度会员\n¥99.00\n立即支付"));
		WebView page = com.dalrator.testing.Screens.first(buy.getWindow().getDecorView(), WebView.class);
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/zapp/cms/h5?uid=kyd-member"));
		pause();
		tap(buy, "立即支付");
		waitUntil(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
		// The cancelled payment still leaves the order it created as the last in the store, with
		// the buyer's id and payment status 200, and the purchase page stays open.
		JSONObject order = backend.getStore().seed.getJSONArray("orders")
				.getJSONObject(backend.getStore().seed.getJSONArray("orders").size() - 1);
		assertEquals("1002", order.getString("buyerId"));
		assertEquals(200, order.getIntValue("paymentStatus"));
		assertFalse(buy.isFinishing());

		login("13800000001", "123456");
		// The switch of user counts as done only once the locally stored user has changed, so the
		// test waits for that before going back to the flyer.
		waitUntil(() -> "13800000001".equals(DalratorLoginAdapter.getUserInfoFromLocal().getPhone()));
		backTo(flyer);
		assertEquals(View.GONE, byId(flyer, "kayidai_flyer_more").getVisibility());
		assertFalse("a member scrolls", scrollBlocked(flyer));
	}

	/**
	 * Sends one synthetic ACTION_MOVE to the touch listener of the web view inside the flyer; a
	 * true return means the listener consumed the move, which the tests read as scrolling being
	 * blocked.
	 */
	private static boolean scrollBlocked(Activity flyer) {
		WebView page = (WebView) ((android.view.ViewGroup) byId(flyer, "kayidai_flyer")).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		return shadowOf(page).getOnTouchListener().onTouch(page,
				MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0));
	}

	@Test
	public void aRefreshOfTheCardsThatFailsStopsSpinning() throws Exception {
		// Seeds one card so the list has content; the collection's value is itself a JSON string,
		// hence the escaped quotes.
		backend.getStore().userByPhone("13800000001").put("collections", JSONArray.parseArray(
				"[{\"label\":\"信用卡\",\"value\":\"[{\\\"bankCardNumber\\\":\\\"6222021234567890\\\",\\\"bankName\\\":\\\"招商银行\\\"}]\"}]"));
		login("13800000001", "123456");
		final Activity list = openTab(context, "我的卡");
		assertTrue(screen(list), screen(list).contains("招商银行"));
		// With the backend stopped, the pull-to-refresh request fails, and the test passes only
		// once the refreshing label leaves the screen.
		backend.stop();
		Screens.pull(Screens.first(list.getWindow().getDecorView(), PullToRefreshLayout.class), true);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !screen(list).contains("正在刷新");
			}
		});
	}
}
