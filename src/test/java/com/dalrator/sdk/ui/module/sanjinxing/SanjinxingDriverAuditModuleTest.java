/*
 * Takes the driver sign-up form through each refusal in turn: no photos, then photos but no car
 * type, then a short plate, then success. submit taps the submit button, waits for a non-empty
 * alert, dismisses it and returns its text, so each step is one assertion. Each of the three photo
 * rows goes through the picker dialog, gallery pick and crop screen, and back returns to the form.
 * After success the test checks the stored upload comment and the collected plate and car type. It
 * also checks that some category belongs to one of the user's booths and that the member level is
 * set.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.wuliushijie.FreightTestCase;
import com.dalrator.testing.VariantTabs;

import java.util.concurrent.Callable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SanjinxingDriverAuditModuleTest extends FreightTestCase {

	/**
	 * Reads the alert text before pressing OK, because pressing it clears the alert that the next
	 * step waits on.
	 */
	private static String submit(Activity audit) throws Exception {
		tapLater(audit, "提交");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !VariantTabs.alert().equals("");
			}
		});
		String alert = VariantTabs.alert();
		VariantTabs.pressAlertOk();
		return alert;
	}

	@Test
	public void aDriverSignsUpWithThreePhotosCarTypeAndPlateAfterTheFormRefusedWhatWasMissing() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_47";
		login("13800000001", "123456");
		Activity tab = VariantTabs.openTab(context, "车主");
		tapRowLater(tab, "司机认证");
		Activity audit = startNext(tab);
		assertEquals("请上传相应证件图片", submit(audit));

		tapLater(audit, "车主注册合作协议");
		// The agreement text is a link that opens its own page titled with the agreement name.
		assertTrue(screen(startNext(audit)).startsWith("车主注册合作协议"));

		// One gallery picture is reused for all three required photos.
		String picture = VariantTabs.picture(context, "licence.jpg");
		for (String photo : new String[] { "*驾驶证", "*行驶证", "*车身照" }) {
			tapRowLater(audit, photo);
			VariantTabs.tapInDialog("从相册中获取");
			VariantTabs.pickFromGallery(audit, picture);
			Activity crop = startNext(audit);
			tapLater(crop, "确定");
			// Returns from the crop screen to the form so the next photo row can be tapped.
			back(crop, audit);
		}
		assertEquals("请输入车型", submit(audit));
		type(audit, "sanjinxing_driver_audit_choose_context", "大众帕萨特");
		type(audit, "sanjinxing_driver_audit_car_number", "沪A1234");
		// A plate one character shorter than the accepted one is refused.
		assertEquals("请输入正确车牌号", submit(audit));
		type(audit, "sanjinxing_driver_audit_car_number", "沪A12345");
		assertEquals("资料上传成功，请等待审核结果", submit(audit));

		JSONObject user = backend.getStore().userByPhone("13800000001");
		assertEquals("大众帕萨特，沪A12345，安卓", user.getJSONArray("uploads").getJSONObject(0).getJSONObject("requestData").getString("comment"));
		// Compared as exact JSON text, so field order and the stored plate value must match the
		// store character for character.
		assertEquals("[{\"label\":\"车牌号\",\"value\":\"6CAAA12345\",\"operation\":\"write\",\"status\":0},{\"label\":\"车型\",\"value\":\"大众帕萨特\",\"operation\":\"write\",\"status\":0}]",
				user.getJSONArray("collections").toJSONString());
		// Collects the ids of the booths owned by the user, then requires at least one category to
		// point at one of them.
		List<String> ownBooths = new ArrayList<String>();
		for (Object booth : backend.getStore().seed.getJSONArray("booths"))
			if (user.getString("id").equals(((JSONObject) booth).getString("ownerId")))
				ownBooths.add(((JSONObject) booth).getString("id"));
		boolean ownCategory = false;
		for (Object category : backend.getStore().seed.getJSONArray("categories"))
			ownCategory |= ownBooths.contains(((JSONObject) category).getString("boothId"));
		assertTrue(ownCategory);
		assertEquals("[\"会员\"]", user.getJSONArray("huiyuanLevelName").toJSONString());
	}
}
