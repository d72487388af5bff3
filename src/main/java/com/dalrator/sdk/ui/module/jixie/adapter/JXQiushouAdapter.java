package com.dalrator.sdk.ui.module.jixie.adapter;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;

import java.util.List;

/**
 * Rows of the 求售 posts (the sale row layout); "编辑" opens the 求售 form (spotLayout 171).
 */
public class JXQiushouAdapter extends JXQiuzuAdapter {

  public JXQiushouAdapter(final List<MerchantsProduct> data) {
    super(data);
    layoutName = "jx_chushou_item";
    editSpotLayout = 171;
  }
}
