/*
 * Hosts one SpotliveModule as a pager page and uses the module itself as the fragment's view.
 * onCreate calls initModule, which reads the arguments set by LableModule.initFragment and builds
 * an AyTransaction. It writes the ids, layout, type and theme to the "next_ui" preferences and
 * asks SpotLiveEngine.instance for a module of that type. The module is then started once, with
 * its dialog hidden for pages that are not visible. The owner calls recycle and recycleListener on
 * teardown, and onDestroyView pauses the module.
 */
package com.dalrator.sdk.ui.module.lable;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

public class NewsFragment extends Fragment {

	/**
	 * Serves as both the controller and the view returned by onCreateView. It stays null when the
	 * fragment has no arguments.
	 */
	private SpotliveModule spotliveModule;
	private int fragment_type;
	private String fragment_theme;
	private Long fragment_transactionId;
	private Long fragment_parentId;
	private Long fragment_spotLayout;
	private AyTransaction transaction;
	private boolean hideLoginTitleLayout = false;
	private boolean hideDialog = false;

	public void updateUi() {
		if (spotliveModule != null)
			spotliveModule.spotliveOnResume();
	}

	public void hideLoginTitleLayout() {
		hideLoginTitleLayout = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initModule();
		// The module is started only when it has not already been added, so a recreated fragment
		// does not start it twice.
		if (spotliveModule != null && !spotliveModule.spotliveModuleHasAdd()) {
			// A page the pager creates beside the shown one (user-visible hint false) never shows
			// the dialog.
			spotliveModule.hideDialog(hideDialog || !getUserVisibleHint());
			spotliveModule.setAndStart(transaction);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initModule() {
		// Without a running engine the app is started again and this activity is finished, but the
		// rest of initModule still runs.
		if (SpotLiveEngine.instance == null) {
			MousekeTools.startDalrator(getActivity());
			getActivity().finish();
		}

		Bundle bundle = getArguments();
		if (bundle != null) {
			fragment_type = bundle.getInt("fragment_type");
			fragment_theme = bundle.getString("fragment_theme");
			fragment_transactionId = bundle
					.getLong("fragment_transactionId");
			fragment_parentId = bundle.getLong("fragment_parentId");
			fragment_spotLayout = bundle.getLong("fragment_spotLayout");
			transaction = new AyTransaction(fragment_transactionId,
					fragment_parentId);
			transaction.setSpotLayout(fragment_spotLayout);

			// Save the module's item id, parent id, layout, type and theme for the next UI
			if (SpotLiveEngine.userInfo == null) {
				// The "next_ui" preferences are opened on first use and shared through
				// SpotLiveEngine.userInfo.
				SpotLiveEngine.userInfo = getActivity().getSharedPreferences(
						"next_ui", Context.MODE_PRIVATE);
			}

			if (SpotLiveEngine.instance == null) {
				SpotLiveEngine.instance = SpotLiveEngine
						.getInstance(getActivity());
			}
			// Each value is committed in its own edit, so each write is persisted separately.
			SpotLiveEngine.userInfo
					.edit()
					.putLong(
							"itemId",
							fragment_transactionId == null ? AppConfig.defaultItemId
									: fragment_transactionId).commit();
			SpotLiveEngine.userInfo.edit()
					.putLong("parentId",fragment_parentId == null ? AppConfig.defaultItemId
					: fragment_parentId).commit();
			SpotLiveEngine.userInfo.edit().putLong("spotlayout",fragment_spotLayout == null ? 0
					: fragment_spotLayout).commit();
			SpotLiveEngine.userInfo.edit().putInt("type",fragment_type)
					.commit();
			SpotLiveEngine.userInfo.edit().putString("theme", fragment_theme).commit();
			spotliveModule = SpotLiveEngine.instance.makeModuleTypeInstance(
					fragment_type, fragment_theme, fragment_spotLayout, getActivity());
			// Gives the module a task tag taken from the current time in milliseconds.
			spotliveModule.setTaskTag("" + System.currentTimeMillis());
			spotliveModule.initSpotliveModuleUi();
			spotliveModule.setFragmentManager(getChildFragmentManager());
			hideTitle();
			spotliveModule.hideLoginTitleLayout();
		}
	}

	public void sendImagePath(String uri) {
		// This needs the module to exist, which means the fragment was created with arguments.
		spotliveModule.sendInitImageMessage(uri);
	}

	public void showTitle() {
		spotliveModule.showTitle();
	}

	private void hideTitle() {
		spotliveModule.hideTitle();
	}

	public void recycleListener() {
		// Removes this page's transaction from the engine's handler; LableModule calls this after
		// recycle.
		SpotLiveEngine.spotliveModelHandler.unRegisterLevel(transaction);
	}

	@Override
	public void onDestroyView() {
		// Pauses the module before the view is torn down.
		spotliveModule.spotliveOnPause();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void recycle() {
		if (spotliveModule != null)
			spotliveModule.ayRecycle();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the module created in onCreate as the page's view.
		return spotliveModule;
	}

	/**
	 * This only has an effect when called before onCreate, which is the only place the flag is
	 * read.
	 */
	public void hideDialog(boolean isHindDialog) {
		this.hideDialog = isHindDialog;
	}

}
