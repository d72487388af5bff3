/*
 * Common base for the jixie product adapters. It turns the base adapter's shopping-cart, detail
 * and edit hooks into no-ops. It also holds an edit-mode flag, a button padding unit and a delete
 * callback, which subclasses read when binding rows.
 */
package com.dalrator.sdk.ui.module.jixie.adapter;

import android.view.View;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.adapters.BaseProductAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;

import java.util.List;

public class JXBaseProductAdapter extends BaseProductAdapter {

  /**
   * Subclasses read this to swap a row's date for its edit buttons and to stop row taps from
   * opening details.
   */
  protected boolean showEditView = false;

  /**
   * Padding unit for the row buttons. Subclasses apply it as 30 horizontal and 10 vertical.
   */
  protected int aybtnPad = 10;

  public JXBaseProductAdapter(final List<MerchantsProduct> data) {
    super(data);
  }

  public void setShowEditView(final boolean showEditView) {
    this.showEditView = showEditView;
  }

  /**
   * Package-private so adapters in this package can call it. It may stay null.
   */
  DeleteProductListener deleteProductListener;

  @Override
  public void setShoppingCatListener(
      final LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener) {
  }

  @Override
  public void showProductDetailsAndHideEditNum() {
  }

  @Override
  public void showProductDetailsAndShowEditNum() {
  }

  @Override
  public void canEditProductDetails() {
  }

  @Override
  public void notifyDatas(View view) {

  }

  public static interface DeleteProductListener {
    public void delete(MerchantsProduct product);
  }

  public void setDeleteProductListener(
      final DeleteProductListener deleteProductListener) {
    this.deleteProductListener = deleteProductListener;
  }

}
