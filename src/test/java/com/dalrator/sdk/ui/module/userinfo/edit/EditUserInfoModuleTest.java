/*
 * Drives the user centre's edit screen end to end: log in, open the 我的 tab, tap the avatar to
 * reach the edit screen, change the name, hand a photo back as the gallery's result, then save. It
 * then checks the backend store, the resumed centre, the locally kept user's icon URL and the
 * image loader's disk cache. The steps must run in this order, because each screen is started from
 * the one before it. pause() comes before every tap so that the tap is not dropped as a double
 * tap.
 */
package com.dalrator.sdk.ui.module.userinfo.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.userinfo.UserTestCase;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.testing.VariantTabs;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

public class EditUserInfoModuleTest extends UserTestCase {

	@Test
	public void theChangedNameAndAvatarAreStoredByTheBackendAndShownInTheUserCentre() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_56";
		login("13800000001", "123456");
		final UIViewAcitivity centre = (UIViewAcitivity) VariantTabs.openTab(context, "我的");
		ImageView avatar = (ImageView) centre.findViewById(id(centre, "user_info_icon"));
		// The avatar is clicked directly rather than through a helper, so the pause has to be
		// called by hand here.
		pause();
		avatar.performClick();
		final UIViewAcitivity edit = (UIViewAcitivity) startNext(centre);
		assertTrue(screen(edit).contains("张三\n手机号\n13800000001"));

		type(edit, "user_edit_name", "张小三");
		pause();
		edit.findViewById(id(edit, "user_edit_icon")).performClick();
		tapInDialog("从相册选择");
		File photo = File.createTempFile("avatar", ".jpg");
		// Only the round trip of these bytes is checked: the backend's stored image and the
		// loader's cached file must both equal this array byte for byte.
		byte[] bytes = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };
		Files.write(photo.toPath(), bytes);
		// The picker was started for a result; handing its intent back with a file Uri as data
		// gives the edit screen the photo as if the gallery had returned it.
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		tapAfterPause(edit, "保存");
		// The save finishes only after the backend answers, so the test polls until the alert
		// shows the success message instead of checking right after the tap.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "保存成功".equals(alert());
			}
		});
		confirm();
		assertTrue(edit.isFinishing());

		JSONObject user = backend.getStore().userByPhone("13800000001");
		assertEquals("张小三", user.getString("displayName"));
		assertArrayEquals(bytes, backend.getStore().images.get("avatar/1001"));
		// A new upload changes the stored avatar field; the centre's image URL and the local
		// user's icon URL both end with "&ts=" plus this value, which is how the new picture is
		// told from the seeded one.
		assertNotEquals("1718000000", user.getString("avatar"));
		// The centre is resumed by hand so it loads the user again; the wait below then looks for
		// the new name.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(centre);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen(centre).contains("张小三\n");
			}
		});
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(avatar)
				.contains("&ts=" + user.getString("avatar")));
		final String shown = DalratorLoginAdapter.getUserInfoFromLocal().getOttUserIconImageUrl();
		assertTrue(shown.endsWith("&ts=" + user.getString("avatar")));
		// The disk cache is written after the load, so the test waits for the file to exist before
		// reading it back.
		waitUntil(() -> ImageLoader.getInstance().getDiskCache().get(shown).exists());
		assertArrayEquals(bytes, Files.readAllBytes(ImageLoader.getInstance().getDiskCache().get(shown).toPath()));
	}

	/**
	 * Resolves a view id from its resource name at run time; getIdentifier returns 0 when no id
	 * has that name.
	 */
	private static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}
}
