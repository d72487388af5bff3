/*
 * Builds a screen of three tabs on a FragmentTabHost, one per label in the shared static texts
 * array, each backed by a fragment class from fragmentArray. setAndStart may swap the labels, then
 * inflates the host layout and adds the tabs. The selected tab's label becomes the screen title.
 * TudiFragment reads the same array by its level, so label changes made here reach its titles too.
 */
package com.dalrator.sdk.ui.module.zizhuan.mytudi;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

public class M_ZZ_MyTudi extends SpotliveModule{
	
	/**
	 * Static and mutable: once rewritten in setAndStart the new labels stay for the whole process
	 * and are also read by TudiFragment. Its length drives the tab loop and must match
	 * fragmentArray's three entries.
	 */
	public static String[] texts = {"一级徒弟","二级徒弟","三级徒弟"};
	private FragmentTabHost fragmentTabHost;
	private TudiFragment[] fragmentArray;
	private String currentTitleMain;

	public M_ZZ_MyTudi(Context context) {
		super(context);
	}
	
	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);
		// Runs before initMainLayout so the tabs and their ids are built from the swapped labels.
		if (CurrentApp.cAisKayidai() || CurrentApp.cAisRuide()) {
			texts[0] = "一级会员";
			texts[1] = "二级会员";
			texts[2] = "三级会员";
		}
		initMainLayout();
	}
	
	private void initMainLayout() {
		setTitle(MousekeTools.getTextFromResId(context, "_my_duti_"));
		hideTitle();
		LinearLayout fragmentHost = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.zizhuan_tribute"), null);
		fragmentTabHost = (FragmentTabHost) fragmentHost.findViewById(android.R.id.tabhost);
		// The context must be a FragmentActivity; tab fragments are placed in the container with
		// id maincontent.
		fragmentTabHost.setup(context, ((FragmentActivity) context).getSupportFragmentManager(), ResourceIndexer.getResourceId("R.id.maincontent"));
		addTabs();
		currentLayout.addView(fragmentHost,params);
	}
	
	private void initFragmentArray(){
		fragmentArray = new TudiFragment[]{ new Tudi1Fragment(), new Tudi2Fragment(), new Tudi3Fragment()};
	}
	
	private void addTabs() {
		initFragmentArray();
		for(int i = 0;i < texts.length;i++){
			TabSpec tab = fragmentTabHost.newTabSpec(texts[i]).setIndicator(getView(i));
			// Only the class is handed over, so the host creates its own fragment instance for
			// each tab.
			fragmentTabHost.addTab(tab, fragmentArray[i].getClass(), null);
		}
		fragmentTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Tab ids are the label texts, so the title simply becomes the selected label.
				currentTitleMain = tabId;
				setTitle(currentTitleMain);
			}
		});
	}
	
	private View getView(int i) {
		LinearLayout view = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.tribute_btn_layout"), null);
		TextView textView = (TextView) view.findViewById(ResourceIndexer.getResourceId("R.id.tribute_btn_txt"));
		currentTitleMain = texts[i];
		textView.setText(currentTitleMain);
		// Only the last of the three tabs hides its divider line.
		if(i == 2){
			view.findViewById(ResourceIndexer.getResourceId("R.id.tribute_btn_line")).setVisibility(View.GONE);
		}else{
			view.findViewById(ResourceIndexer.getResourceId("R.id.tribute_btn_line")).setVisibility(View.VISIBLE);
		}
		return view;
	}
}
