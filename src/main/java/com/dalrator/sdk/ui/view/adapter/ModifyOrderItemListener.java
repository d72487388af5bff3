package com.dalrator.sdk.ui.view.adapter;

/**
 * Told by ModifyOrderItemAdapter whenever a quantity in the order being edited changes.
 */
public interface ModifyOrderItemListener {
	void onItemChange();
}
