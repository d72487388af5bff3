/*
 * Opens the card form module directly while logged out and checks that the repayment date chosen
 * in the date picker comes back to the form. It then fills in the rest of the form and saves,
 * expecting a login prompt and no request to store the card.
 */
package com.dalrator.sdk.ui.module.kayidai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.view.pickview.ChooseDateActivity;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;
import com.dalrator.testing.VariantTabs;

import org.junit.Test;

public class M_KYDCard_DetailsTest extends AppTestCase {

	private static android.view.View byId(Activity screen, String id) {
		return Screens.byId(screen.getWindow().getDecorView(), id);
	}

	@Test
	public void theRepaymentDayPickedComesBackAndSavingLoggedOutAsksToLogIn() throws Exception {
		UIViewAcitivity form = openModule(10183, null);
		Screens.click(byId(form, "kyd_card_huankuan"));
		Activity picker = startNext(form);
		assertEquals(ChooseDateActivity.class, picker.getClass());
		((DatePicker) byId(picker, "pick_date_picker")).updateDate(2030, 6, 15);
		Screens.click(byId(picker, "pick_date_ok"));
		// The picker's result is handed to the form by hand, using the intent, the result code and
		// the data the picker set.
		shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		settle();
		assertEquals("2030-07-15", ((TextView) byId(form, "kyd_card_huankuan")).getText().toString());

		type(form, "kyd_card_num", "6222020012345678");
		type(form, "kyd_card_yinhang", "工商银行");
		type(form, "kyd_card_name", "张三");
		type(form, "kyd_card_edu", "10000");
		type(form, "kyd_card_yinghuan", "500");
		// A lone "." is typed first, so the form must cope with a value that is not a number
		// before the real one is entered.
		type(form, "kyd_card_yihuan", ".");
		type(form, "kyd_card_yihuan", "100");
		type(form, "kyd_card_yichu", "200");
		Screens.click(byId(form, "kyd_card_chuzhang"));
		VariantTabs.tapInDialog("每月5日");
		Screens.click(byId(form, "kyd_card_choose_yue"));
		VariantTabs.tapInDialog("7月");
		Screens.click(byId(form, "kyd_card_ok"));
		assertEquals("请先登录", VariantTabs.alert());
		// Nothing may be sent to collectUrl while the user is logged out.
		assertTrue(backend.requestsTo("collectUrl").isEmpty());
	}
}
