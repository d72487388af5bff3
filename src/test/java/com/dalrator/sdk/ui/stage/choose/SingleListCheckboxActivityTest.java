package com.dalrator.sdk.ui.stage.choose;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.miaomu.MM_Kind;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseKindActivity;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SingleListCheckboxActivityTest extends AppTestCase {

	private String key;

	@Before
	public void keepVariant() {
		key = SpotLiveEngine.SecretKey;
	}

	@After
	public void reset() {
		SpotLiveEngine.SecretKey = key;
		MM_Kind.ChuchengClassifyData = null;
		MMChooseKindActivity.kindData = null;
	}

	@Test
	public void kindsPickedInEitherListReachTheFormThatAsked() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_53";
		// nothing in the app loads the classes and kinds yet
		MM_Kind.ChuchengClassifyData = Arrays.asList("一级", "二级", "三级");
		MMChooseKindActivity.kindData = JSON.parseArray(
				"[{\"kindName\":\"乔木\",\"trees\":[{\"name\":\"银杏\"},{\"name\":\"香樟\"}]}]", MM_Kind.class);
		login("13800000001", "123456");
		UIViewAcitivity form = openModule(10249, null);
		TextView grades = (TextView) Screens.byId(form.getWindow().getDecorView(), "sape_release_booth_dangci");
		grades.setText("二级");
		Screens.click(grades);
		Activity kinds = startNext(form);
		Screens.tapRow(kinds, "一级");
		Screens.tapRow(kinds, "三级");
		Screens.tapRow(kinds, "二级");
		Screens.tapRow(kinds, "确定");
		shadowOf(form).receiveResult(kinds.getIntent(), shadowOf(kinds).getResultCode(),
				shadowOf(kinds).getResultIntent());
		settle();
		assertEquals("一级;三级", grades.getText().toString());

		TextView types = (TextView) Screens.byId(form.getWindow().getDecorView(), "sape_release_booth_type");
		types.setText("银杏");
		Screens.click(types);
		kinds = startNext(form);
		Screens.tapRow(kinds, "香樟");
		Screens.click(Screens.byId(kinds.getWindow().getDecorView(), "pick_kind_ok"));
		shadowOf(form).receiveResult(kinds.getIntent(), shadowOf(kinds).getResultCode(),
				shadowOf(kinds).getResultIntent());
		settle();
		assertEquals("银杏;香樟", types.getText().toString());
	}
}
