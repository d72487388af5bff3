/*
 * Lists the favourites kept on the device by MMDJFavoriteLocalTool and opens a product's details
 * when its row is tapped. setAndStart builds the list view, adapter and tool, and every
 * spotliveOnResume reloads the list from the local file into the adapter. The resume step uses
 * objects created in initMainLayout, so setAndStart must have run before it.
 */
package com.dalrator.sdk.ui.module.mmdj;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsProductAdapter;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.List;

public class MMDJMerchantsProductFavoriteModule extends
                                               SpotliveModule {

    MMMerchantsProductAdapter productAdapter;
    MMDJFavoriteLocalTool favoriteLocalTool;
    List<MerchantsProduct> products;

    public MMDJMerchantsProductFavoriteModule(Context context) {
        super(context);
        // The list view is created up front so that initMainLayout can add it to the layout.
        this.listView = new RefreshListView(context);
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        this.transaction = transaction;
        this.setTitle("我的收藏");
        initMainLayout();
    }

    private void initMainLayout() {
        currentLayout.addView(listView, params);
        // The adapter starts without products; they are supplied on each resume.
        productAdapter = new MMMerchantsProductAdapter(null);
        favoriteLocalTool = new MMDJFavoriteLocalTool(context);
        listView.setAdapter(productAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                // Guards both the time before the first resume and a null result from
                // readyToReader after a failed read.
                if (null == products)
                    return;

                // Header rows are subtracted so the position indexes the products list.
                int index = position - listView.getHeaderViewsCount();
                // The id is turned into a string by concatenating it with an empty string.
                MerchantsProduct.showProductDetailsById(context, ""
                        + products.get(index).getId());
            }
        });
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // The list is read from the file again on every resume, so it reflects the file's current
        // contents, and it may be null.
        products = favoriteLocalTool.readyToReader();
        productAdapter.setProducts(products);
        productAdapter.notifyDataSetChanged();
    }

}
