package com.dalrator.sdk.ui.module.jixie.adapter;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;

import java.util.List;

/**
 * Rows of the 求职 posts (the rent row layout); "编辑" opens the 求职 form (spotLayout 173).
 */
public class JXQiuzhiAdapter extends JXQiuzuAdapter {

  public JXQiuzhiAdapter(final List<MerchantsProduct> data) {
    super(data);
    editSpotLayout = 173;
  }
}
