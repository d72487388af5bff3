/*
 * Shows a favorites screen as a tab host with four tabs, each starting an activity class that
 * SpotLiveEngine.instance picks from a level-type number, and a radio group that switches between
 * them. onCreate leaves for MousekeTools.startDalrator and finishes when the engine instance is
 * null. Otherwise it inflates the layout, then builds the title and radio buttons, and only after
 * that adds the tabs. Each radio selection commits itemId, type and an empty theme into
 * SpotLiveEngine.userInfo before switching tabs, so the shared preferences carry the chosen
 * favorites type to the tab's activity.
 */
package com.dalrator.sdk.ui.stage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_weidao;
import com.dalrator.sdk.ui.stage.base.BaseTabActivity;

public class DalratorFavorites extends BaseTabActivity implements RadioGroup.OnCheckedChangeListener {

    private TabHost mHost;
    /**
     * Radio button text is three points smaller than the title text, for example 15 when
     * AppConfig.titleTextSize is 18.
     */
    private int currentTxtSize = AppConfig.titleTextSize - 3;

    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // Without the engine instance, initTabhost could not resolve the tab activity classes, so
        // the app restarts through MousekeTools and this screen closes before any layout work.
        if (null == SpotLiveEngine.instance) {
            MousekeTools.startDalrator(this);
            this.finish();
            return;
        }
        setContentView(ResourceIndexer
                .getResourceId("R.layout.dalrator_favorites"));
        // The order below matters: findAndSetRadioButtons assigns mHost, and initTabhost then adds
        // tabs to it.
        initWindow();
        findAndSetRadioButtons();// 找到并设置radiobutton
        initTabhost();// 初始化TAB
    }

    protected void onResume() {
        super.onResume();
    }

    public void initTitle() {
        RelativeLayout windowTitle = (RelativeLayout) findViewById(ResourceIndexer.getResourceId(
                "R.id.window_title_layout"));
        windowTitle.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, AppConfig.titleBarHeight));
        TextView favorites = (TextView) findViewById(ResourceIndexer.getResourceId(
                "R.id.title_aylist"));
        // The argument is a resource id, so the text comes from the string resource rather than
        // from a number.
        favorites.setText(ResourceIndexer.getResourceId("R.string.myFavorite"));
        favorites.setTextSize(AppConfig.titleTextSize);
        ImageView ivShare = (ImageView) windowTitle.findViewById(ResourceIndexer.getResourceId(
                "R.id.title_share"));
        ivShare.setEnabled(true);
        ivShare.setClickable(true);
        // The default title colors are set first so that the Kuaigou branch below can override
        // them.
        windowTitle.setBackgroundColor(ThemeColors.titleBackgroundColor);
        favorites.setTextColor(ThemeColors.titleTextColor);
        ivShare.setImageResource(AppConfig.backIconResource);
        if (CurrentApp.currentAppIsKuaigou()) {
            windowTitle.setBackgroundColor(ThemeColors.kuaigouTitleColor);
            favorites.setTextColor(ThemeColors.lightTextColor);
        }
        // The image shows the back icon, so tapping it closes the screen, with AvoidDoubleClick
        // filtering repeated taps.
        ivShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    finish();
                }
            }
        });
    }

    private void findAndSetRadioButtons() {
        // Builds the title bar as well, because onCreate calls only this method and initTabhost.
        initTitle();
        RadioGroup group = (RadioGroup) findViewById(ResourceIndexer.getResourceId(
                "R.id.favorites_radiogroup"));
        RadioButton r2 = (RadioButton) findViewById(ResourceIndexer.getResourceId(
                "R.id.favorites_yaoyiyao"));
        RadioButton r3 = (RadioButton) findViewById(ResourceIndexer.getResourceId(
                "R.id.favorites_goods"));
        RadioButton r4 = (RadioButton) findViewById(ResourceIndexer.getResourceId(
                "R.id.favorites_picture"));
        RadioButton r5 = (RadioButton) findViewById(ResourceIndexer.getResourceId(
                "R.id.favorites_flyer"));
        r2.setTextSize(currentTxtSize);
        r3.setTextSize(currentTxtSize);
        r4.setTextSize(currentTxtSize);
        r5.setTextSize(currentTxtSize);

        // The yaoyiyao button is always hidden, although onCheckedChanged still handles it and its
        // tab TWO is still added.
        r2.setVisibility(View.GONE);
        // The goods button appears only when the weidao user-info module set favoriteFromWeidao
        // before opening this screen.
        if (UserInfo_weidao.favoriteFromWeidao) {
            r3.setVisibility(View.VISIBLE);
        } else {
            r3.setVisibility(View.GONE);
        }
        // The flag is cleared right after it is read, so a later opening that does not set it
        // again shows no goods button.
        UserInfo_weidao.favoriteFromWeidao = false;
        // mHost must be set before group.check, because a check that changes the selection fires
        // onCheckedChanged, which uses mHost. This happens before initTabhost adds any tab.
        mHost = getTabHost();
        group.setOnCheckedChangeListener(this);
        group.check(ResourceIndexer.getResourceId("R.id.favorites_picture"));
    }

    private void initTabhost() {
        // Each tab's activity class comes from the engine by type number. The numbers match those
        // that onCheckedChanged writes for the tab with the same tag: ONE 10010, TWO 10015, THREE
        // 10014, FOUR 10037.
        Intent tabOne = new Intent(this, SpotLiveEngine.instance.getLevelTypeInstanceClass(10010));
        Intent tabTwo = new Intent(this, SpotLiveEngine.instance.getLevelTypeInstanceClass(10015));
        Intent tabTherr = new Intent(this, SpotLiveEngine.instance.getLevelTypeInstanceClass(10014));
        Intent tabFour = new Intent(this, SpotLiveEngine.instance.getLevelTypeInstanceClass(10037));

        // The tags "ONE" to "FOUR" are the keys onCheckedChanged uses in setCurrentTabByTag, so
        // renaming a tag here means changing it there too.
        mHost.addTab(mHost.newTabSpec("ONE").setIndicator("ONE")
                .setContent(tabOne));

        mHost.addTab(mHost.newTabSpec("TWO").setIndicator("TWO")
                .setContent(tabTwo));

        mHost.addTab(mHost.newTabSpec("THREE").setIndicator("THREE")
                .setContent(tabTherr));

        mHost.addTab(mHost.newTabSpec("FOUR").setIndicator("FOUR")
                .setContent(tabFour));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The ids are looked up at runtime through ResourceIndexer rather than as constants, so an
        // if/else chain compares them. An id that matches none of the four changes nothing.
        if (checkedId == ResourceIndexer.getResourceId("R.id.favorites_picture")) {
            // Each value is written in its own edit and commit, so itemId, type and theme are
            // stored before the tab switch below runs. Picture maps to type 10010 and tab ONE.
            SpotLiveEngine.userInfo.edit().putLong("itemId", AppConfig.favoritesItemId)
                    .commit();
            SpotLiveEngine.userInfo.edit()
                    .putInt("type", 10010)
                    .commit();
            SpotLiveEngine.userInfo.edit().putString("theme", "").commit();
            mHost.setCurrentTabByTag("ONE");
        } else if (checkedId == ResourceIndexer.getResourceId("R.id.favorites_yaoyiyao")) {
            SpotLiveEngine.userInfo.edit().putLong("itemId", AppConfig.favoritesItemId)
                    .commit();
            SpotLiveEngine.userInfo.edit().putInt("type", 10015)
                    .commit();
            SpotLiveEngine.userInfo.edit().putString("theme", "").commit();
            mHost.setCurrentTabByTag("TWO");
        } else if (checkedId == ResourceIndexer.getResourceId("R.id.favorites_flyer")) {
            SpotLiveEngine.userInfo.edit().putLong("itemId", AppConfig.favoritesItemId)
                    .commit();
            SpotLiveEngine.userInfo.edit().putInt("type", 10014)
                    .commit();
            SpotLiveEngine.userInfo.edit().putString("theme", "").commit();
            mHost.setCurrentTabByTag("THREE");
        } else if (checkedId == ResourceIndexer.getResourceId("R.id.favorites_goods")) {
            SpotLiveEngine.userInfo.edit().putLong("itemId", AppConfig.favoritesItemId)
                    .commit();
            SpotLiveEngine.userInfo.edit().putInt("type", 10037)
                    .commit();
            SpotLiveEngine.userInfo.edit().putString("theme", "").commit();
            mHost.setCurrentTabByTag("FOUR");
        }
    }
}
