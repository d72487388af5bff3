/*
 * Shows one category's products in a list inside a pager page, loading them through the merchants
 * task when the page becomes visible. onCreate reads the category id and task tag from the
 * arguments, builds the list view and its adapter once, and onCreateView only returns that
 * prebuilt view. A load starts either from onCreate, if the page was already marked visible, or
 * from setUserVisibleHint once the adapter exists. Each load replaces the adapter's products with
 * those of the first category in the response. The cart listener and cloud-product flag are read
 * while the adapter is built, so they must be set before onCreate.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.sdk.beans.merchants.MerchantsCategory;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LazyBossProductFragment extends Fragment {
    private List<MerchantsProduct> showProducts;
    private String categoryId;
    private LazyBossShoppingCatListener catListener;

    private RefreshListView refreshListView;

    private LazyBossAttrProductAdapter lbProductAdapter;
    private String taskTag;

    /**
     * Picks which adapter mode initMainLayout switches on; it is read only there, so changing it
     * after onCreate does not reach an existing adapter.
     */
    private boolean showCloudProduct = false;

    public LazyBossProductFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        // With no arguments the category id falls back to an empty string and the task tag to
        // null; both are passed unchanged to every load.
        categoryId = args != null ? args.getString("categoryId") : "";
        taskTag = args != null ? args.getString("taskTag") : null;
        // The empty list goes to the adapter at once, so the list can render before the first
        // response arrives.
        showProducts = new ArrayList<MerchantsProduct>();
        initMainLayout();
        // A page marked visible before it was created loads now.
        if (getUserVisibleHint()) getProducts(false);
    }

    public void setLazyBossShoppingCatListener(LazyBossShoppingCatListener catListener) {
        this.catListener = catListener;
    }

    public static interface LazyBossShoppingCatListener {
        public void onUpdateCate();
    }

    public void showCloudProduct(boolean showCloudProduct) {
        this.showCloudProduct = showCloudProduct;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view was built in onCreate, so each call returns the same list instance instead of
        // inflating a new one.
        return refreshListView;
    }

    private void initMainLayout() {
        refreshListView = new RefreshListView(getActivity());
        lbProductAdapter = new LazyBossAttrProductAdapter(showProducts);
        if (showCloudProduct) lbProductAdapter.canEditProductDetails();
        else lbProductAdapter.showProductDetailsAndShowEditNum();
        if (catListener != null) lbProductAdapter.setShoppingCatListener(catListener);
        lbProductAdapter.setProducts(showProducts);
        refreshListView.setAdapter(lbProductAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter check skips hints that arrive before onCreate has built it, since onCreate
        // checks the hint itself; every later visible hint reloads, so returning to a page fetches
        // again.
        if (getUserVisibleHint() && lbProductAdapter != null) getProducts(false);
    }

    private void getProducts(boolean hideDialog) {
        // Each call builds a fresh task, and hideDialog is forwarded to it unchanged.
        MerchantsTask task = new MerchantsTask(getActivity(), categoryId, 6, null, -1);
        task.hideDialog(hideDialog);
        task.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject mJSONObject = new JSONObject(result);
                    // Only the "options" string is used; a missing key, an empty category list or
                    // malformed JSON leaves the current products on screen.
                    if (mJSONObject.has("options")) {
                        String productsCategoryStr = mJSONObject.getString("options");
                        List<MerchantsCategory> productCategorys =
                                MerchantsCategory.getMerchantsCategoriesFromStr(productsCategoryStr);
                        if (productCategorys != null && productCategorys.size() > 0) {
                            MerchantsCategory mCategory = productCategorys.get(0);
                            if (showCloudProduct) {
                                showProducts = mCategory.getAllProducts();
                            }
                            else {
                                showProducts = mCategory.getAllProducts();
                            }
                            lbProductAdapter.setProducts(showProducts);
                            lbProductAdapter.notifyDatas(refreshListView);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
            }
        });
        // The tag comes from the arguments and is null when none were given.
        task.executeFirst(taskTag);
    }
}
