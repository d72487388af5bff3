package com.dalrator.sdk.ui.stage.base;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;

import org.json.JSONObject;

/**
 * Shows one module: the one the caller described in the "next_ui" preferences (itemId,
 * parentId, type, theme, spotlayout), with the object displayNextUi handed on. Back goes to the
 * module first; activity results reach it as strings.
 */
public class UIViewAcitivity extends DalratorActivity {

	private SpotliveModule module;
	private AyTransaction transaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (SpotLiveEngine.instance == null) {
			MousekeTools.startDalrator(this);
			finish();
			return;
		}
		if (SpotLiveEngine.userInfo == null)
			SpotLiveEngine.userInfo = getSharedPreferences("next_ui", MODE_PRIVATE);
		long itemId = SpotLiveEngine.userInfo.getLong("itemId", 0);
		long parentId = SpotLiveEngine.userInfo.getLong("parentId", 0);
		int type = SpotLiveEngine.userInfo.getInt("type", 0);
		String theme = SpotLiveEngine.userInfo.getString("theme", "");
		long spotLayout = SpotLiveEngine.userInfo.getLong("spotlayout", 0);

		module = SpotLiveEngine.instance.makeModuleTypeInstance(type, theme, spotLayout, this);
		// A type with no module registered leaves the screen empty.
		if (module == null)
			return;
		module.setTaskTag(taskTag);
		// A tab's screen (inside the shell) hands nothing on and has no way back.
		if (getParent() == null) {
			Object object = MousekeTools.nextUiObject;
			MousekeTools.nextUiObject = null;
			if (object instanceof JSONObject) {
				Transmit transmit = new Transmit();
				transmit.jsonString = object.toString();
				object = transmit;
			}
			module.setObject(object);
		} else {
			module.hideBackBtn();
		}
		module.setSavedInstanceState(savedInstanceState);
		module.initSpotliveModuleUi();
		module.setFragmentManager(getSupportFragmentManager());
		setContentView(module);

		transaction = new AyTransaction(itemId, parentId);
		transaction.setSpotLayout(spotLayout);
		module.setAndStart(transaction);
	}

	public SpotliveModule getModuleLayout() {
		return module;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (module != null)
			module.spotliveOnResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (module != null)
			module.spotliveOnPause();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (module != null)
			module.watchHome();
	}

	@Override
	public void onBackPressed() {
		if (module == null || !module.goBack())
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (module != null) {
			module.ayRecycle();
			SpotLiveEngine.spotliveModelHandler.unRegisterLevel(transaction);
		}
		super.onDestroy();
	}

	/**
	 * A cropped image goes to sendCropImageMessage; any other result to sendInitImageMessage:
	 * a picked file's path, else a picker's answer, else the first text the result carries (a picker
	 * answers in the intent it was started with, so the texts it was given come back too).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (module == null || resultCode != RESULT_OK || data == null)
			return;
		String result = resultToString(data);
		if (result == null)
			return;
		if (requestCode == DazibaoModule.RESULT_CropImage)
			module.sendCropImageMessage(result);
		else
			module.sendInitImageMessage(result);
	}

	private static final String[] PICKER_ANSWERS = { "commonRoute", "WLSJ_chooseAddress", "MM_chooseKind",
			"chooseSingleCity", "time_choosed" };

	private String resultToString(Intent data) {
		Uri uri = data.getData();
		if (uri != null) {
			Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
					null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst() && cursor.getString(0) != null)
						return cursor.getString(0);
				} finally {
					cursor.close();
				}
			}
			return uri.getPath();
		}
		for (String key : PICKER_ANSWERS)
			if (data.hasExtra(key))
				return data.getStringExtra(key);
		Bundle extras = data.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				if (value instanceof String)
					return (String) value;
			}
		}
		return null;
	}
}
