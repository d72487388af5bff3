/*
 * Fills the community message form as a logged-in user. A submit without a phone number is refused
 * with a toast. Once the phone is added, a touch on the message field is followed by a check for
 * the email's format error. The malformed email is still sent and stored by the backend, and
 * confirming the success dialog clears the fields.
 */
package com.dalrator.sdk.ui.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SpotliveMessageModuleNewTest extends AppTestCase {

	@Test
	public void formWithoutPhoneIsRefusedAndAMalformedEmailIsMarkedButSentAndStored() throws Exception {
		login("13800000001", "123456");
		final Activity form = Screens.open(context, "社区", "留言反馈");
		type(form, "spotlive_message_name_value", "王小明");
		type(form, "spotlive_message_email_value", "wang@");
		type(form, "spotlive_message_context", "小区路灯坏了。");
		// The phone field is still empty here, so submitting only gives the "信息不完整" toast.
		Screens.tapRow(form, "提交");
		assertEquals("信息不完整", ShadowToast.getTextOfLatestToast());

		type(form, "spotlive_message_phone_value", "13900000009");
		EditText message = (EditText) Screens.byId(form.getWindow().getDecorView(), "spotlive_message_context");
		long t = SystemClock.uptimeMillis();
		// A single touch-down on the message field, with down time and event time both set to now,
		// comes before the email field's error is read.
		message.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		EditText email = (EditText) Screens.byId(form.getWindow().getDecorView(), "spotlive_message_email_value");
		assertEquals("邮箱格式不正确", email.getError().toString());
		Screens.tapRow(form, "提交");
		// The form is sent asynchronously, so the test polls until the backend holds exactly one
		// stored form.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return backend.getStore().messageForms.size() == 1;
			}
		});
		JSONObject sent = backend.getStore().messageForms.get(0);
		assertEquals("message", sent.getString("formname"));
		assertEquals(9004, sent.getJSONObject("data").getLongValue("item_id"));
		// The email is sent exactly as typed, despite the error shown on its field.
		assertEquals("wang@", sent.getJSONObject("data").getString("email"));
		assertEquals("13800000001", sent.getString("user"));
		Screens.tapInDialog("确定");
		// After "确定" is confirmed, the email and message fields are both empty again.
		assertEquals("", email.getText().toString());
		assertTrue(message.getText().toString().isEmpty());
	}
}
