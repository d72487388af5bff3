/*
 * Builds a two-pane category screen: a scrollable left column of level-2 category titles and a
 * container on the right that holds a TwoLevelChildFragment for the selected category. All views
 * are created in onCreate, so setCateLevel2List and setName must be called before it, and
 * setShoppingCatListener and canEditProduct before any child fragment is built. onCreate sizes the
 * cart button and column, inflates the layout, fills the title list, then picks the saved position
 * for this name from LazyBossTwoLevelCateModule.cateId_position and adds its child fragment.
 * Clicking a title restyles the titles, scrolls the chosen one toward the middle, saves the
 * position under the name and swaps in a new child fragment.
 */
package com.dalrator.sdk.ui.module.lazyboss.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossTwoLevelCateModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class TwoLevelFragment extends Fragment {

    private RelativeLayout mainLayout;
    private ScrollView scrollView;
    private ShoppingCatButton shopCat;
    private TextView[] toolsTextViews;
    private View[] views;
    RelativeLayout.LayoutParams catLayoutParams;
    int catSize;
    int toolsWidth;
    /**
     * Measured lazily; 0 means "not measured yet", so a height read before layout is retried on
     * the next call.
     */
    private int scrollViewHeight = 0;
    private int scrollViewMiddle = 0;
    int catPad;
    private int currentItem = 0;

    /**
     * Each title view's id is its list index (set in showToolsView), so the clicked id doubles as
     * the position in level2List.
     */
    private View.OnClickListener toolsItemListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Restyling and scrolling happen only when the selection changes, but the position is
            // saved and a new child fragment replaces the old one even when the current item is
            // clicked again.
            if (currentItem != id) {
                changeTextColor(id);
                changeTextLocation(id);
            }

            currentItem = id;
            // Keyed by name so that a later instance with the same name starts on this position in
            // initPager.
            LazyBossTwoLevelCateModule.cateId_position.put(name, currentItem);
            currentFragment = getFragment(currentItem);
            if (currentFragment != null) manager.beginTransaction().replace(ResourceIndexer
                    .getResourceId("R.id.jdshop_fl_container"), currentFragment).commit();
        }
    };

    FragmentManager manager;
    List<LazyBossCate_Level_2> level2List;
    String name;
    TwoLevelChildFragment currentFragment;
    private LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener;

    /**
     * Only the child fragment currently shown is told to refresh.
     */
    public void notifyFragment() {
        if (currentFragment != null) currentFragment.notifyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: init computes the sizes that initMainLayout uses for the cart button, and
        // initMainLayout creates toolsTextViews, whose length initPager checks.
        init();
        initMainLayout();
        initPager();
    }

    private void init() {
        // Example: a screen width of 1080 gives catSize 154 (1080/7 rounded down), toolsWidth 270
        // and catPad (270-154)/2 = 58.
        catSize = SpotliveTabBarRootActivity.getScreenWidth() / 7;
        catLayoutParams = new RelativeLayout.LayoutParams(catSize, catSize);
        toolsWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
        catPad = (toolsWidth - catSize) / 2;
    }

    public void setCateLevel2List(List<LazyBossCate_Level_2> cateLevel2List) {
        this.level2List = cateLevel2List;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void setName(String name2) {
        this.name = name2;
    }

    private void initMainLayout() {
        mainLayout = (RelativeLayout) View.inflate(getActivity(), ResourceIndexer.getResourceId(
                "R.layout.jdshop"), null);
        scrollView = (ScrollView) mainLayout.findViewById(ResourceIndexer.getResourceId(
                "R.id.jdshop_tools_scrlllview"));
        shopCat = (ShoppingCatButton) mainLayout.findViewById(ResourceIndexer.getResourceId(
                "R.id.jdshop_cat"));
        // The button starts hidden; it is handed to each child fragment through
        // setShoppingCatView.
        shopCat.setVisibility(View.GONE);

        // With a left margin of catPad, the button's centre falls at catPad + catSize/2, about
        // toolsWidth/2 (58 + 77 = 135 for a 270-wide column).
        catLayoutParams.setMargins(catPad, catPad, catPad, catPad);
        catLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        shopCat.setLayoutParams(catLayoutParams);
        shopCat.setShoppingCatImage(ResourceIndexer.getResourceId("R.drawable.jdshop_cat_icon"));
        showToolsView();
    }

    private void showToolsView() {
        LinearLayout layout = (LinearLayout) mainLayout.findViewById(ResourceIndexer
                .getResourceId("R.id.jdshop_tools"));
        // level2List must already be set; one title row is built per entry, in list order.
        int size = level2List.size();
        // Same quarter-width as toolsWidth, so the cart button sits centred under this column.
        int linearLayoutWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
        layout.setLayoutParams(new FrameLayout.LayoutParams(linearLayoutWidth,
                LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(ThemeColors.toolsBackgroundColor);
        toolsTextViews = new TextView[size];
        views = new View[size];
        for (int i = 0; i < size; i++) {
            LazyBossCate_Level_2 level2 = level2List.get(i);
            View leftView = View.inflate(getActivity(), ResourceIndexer.getResourceId(
                    "R.layout.jdshop_leftlist"), null);
            // The id is the index used by toolsItemListener and getFragment.
            leftView.setId(i);
            leftView.setOnClickListener(toolsItemListener);
            TextView titleView = (TextView) leftView.findViewById(ResourceIndexer.getResourceId(
                    "R.id.jdshop_leftlist_text"));

            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            String title = level2.cateLevel_2;
            titleView.setText(title);

            layout.addView(leftView);
            toolsTextViews[i] = titleView;
            views[i] = leftView;

        }
        // Highlights the first title by default; with an empty list, changeTextColor returns early
        // because 0 is greater than length - 1 = -1.
        changeTextColor(0);
    }

    boolean canEditProduct = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the layout already built in onCreate rather than inflating a new one.
        AyLog.d("商品管理", "canEditProduct => " + canEditProduct);
        return mainLayout;
    }

    private void initPager() {

        // A saved position is used only if it still fits the current list, so a shorter list falls
        // back to position 0.
        if (LazyBossTwoLevelCateModule.cateId_position.containsKey(name)
                && LazyBossTwoLevelCateModule.cateId_position.get(name) < toolsTextViews.length) {
            currentItem = LazyBossTwoLevelCateModule.cateId_position.get(name);
            AyLog.d("商品管理", "currentItem => " + currentItem);
            changeTextColor(currentItem);
            changeTextLocation(currentItem);
        }
        // The child manager keeps the category fragments scoped to this fragment.
        manager = getChildFragmentManager();
        currentFragment = getFragment(currentItem);
        // commitAllowingStateLoss lets the commit go through even if the host state has already
        // been saved.
        if (currentFragment != null) manager.beginTransaction().add(ResourceIndexer.getResourceId(
                "R.id.jdshop_fl_container"), currentFragment).commitAllowingStateLoss();

    }

    public void setShoppingCatListener(LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener) {
        this.shoppingCatListener = shoppingCatListener;
    }

    public void canEditProduct(boolean b) {
        this.canEditProduct = b;
    }

    /**
     * Builds a new child every call, passing the level-2 id as a String "categoryId" argument plus
     * the listener, the edit flag and the shared cart button; returns null for a null or empty
     * list, otherwise position must be a valid index.
     */
    private TwoLevelChildFragment getFragment(int position) {

        TwoLevelChildFragment fragment = null;

        if (level2List == null || level2List.size() == 0) return fragment;
        fragment = new TwoLevelChildFragment();
        Bundle bundle = new Bundle();
        bundle.putString("categoryId", level2List.get(position).id + "");
        fragment.setArguments(bundle);
        fragment.setShoppingCatListener(shoppingCatListener);
        fragment.canEditProductButHideEditNum(canEditProduct);
        fragment.setShoppingCatView(shopCat);
        return fragment;
    }

    private void changeTextColor(int position) {
        // An index past the end leaves all styles unchanged.
        if (position > toolsTextViews.length - 1) return;
        for (int i = 0; i < toolsTextViews.length; i++) {
            if (i != position) {
                toolsTextViews[i].setTextColor(ThemeColors.unselectedTextColor);
                toolsTextViews[i].setBackgroundResource(ResourceIndexer.getResourceId(
                        "R.drawable.quick_left_unselect"));
            }
        }
        // The selected style is applied after the loop, which has reset every other title to the
        // unselected look.
        toolsTextViews[position].setBackgroundResource(ResourceIndexer.getResourceId(
                "R.drawable.quick_left_select"));
        toolsTextViews[position].setTextColor(ThemeColors.selectedTextColor);
    }

    private void changeTextLocation(int position) {
        // Centres the item in the scroll view: with top 600, item height 100 and scroll height
        // 800, y = 600 - 400 + 50 = 250; smoothScrollTo keeps the result within the scrollable
        // range.
        int y = views[position].getTop() - getScrollViewMiddle() + getViewheight(views[position]) / 2;
        scrollView.smoothScrollTo(0, y);
    }

    private int getScrollViewMiddle() {
        // Cached only once the measured height is non-zero.
        if (scrollViewMiddle == 0) scrollViewMiddle = getScrollViewheight() / 2;
        return scrollViewMiddle;
    }

    private int getScrollViewheight() {
        if (scrollViewHeight == 0)
            scrollViewHeight = scrollView.getBottom() - scrollView.getTop();
        return scrollViewHeight;
    }

    private int getViewheight(View view) {
        return view.getBottom() - view.getTop();
    }

}
