package com.dalrator.sdk.ui.module.base.merchants;

/**
 * The products (posts) found by BaseProductSearchListViewModule; subclasses build the rows.
 */
public class BaseProductSearchListViewAdapter extends BaseUserAssetListViewAdapter {
}
