/*
 * A product-list module that forces login before its transaction starts, shows its product list
 * through a mixed product adapter, and leaves the shown list unfiltered.
 */
package com.dalrator.sdk.ui.module.jixie;

import android.content.Context;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.jixie.adapter.JXMixProductAdapter;
import com.dalrator.sdk.ui.module.jixie.productlist.JXBaseProductListModule;

public class JXNearByProductModule extends JXBaseProductListModule {

  public JXNearByProductModule(final Context context) {
    super(context);
  }

  @Override
  public void setAndStart(final AyTransaction transaction) {
    // The login requirement is set before the base start runs, so it already applies when the
    // transaction is handled.
    forceLogin(true);
    super.setAndStart(transaction);
  }

  @Override
  protected void filterShowList() {

  }

  @Override
  protected void setProductAdapter() {
    setListAdapter(new JXMixProductAdapter(showList));
  }

}
