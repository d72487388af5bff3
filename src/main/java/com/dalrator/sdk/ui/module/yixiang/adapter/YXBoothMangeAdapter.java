package com.dalrator.sdk.ui.module.yixiang.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantAdapter;
import com.dalrator.sdk.ui.module.yixiang.YXManageBooth;

import java.util.List;

/**
 * The user's own booths (icon, name, description, address); a tap opens the booth in the booth
 * form (YXManageBooth) to be changed.
 */
public class YXBoothMangeAdapter extends MMMerchantAdapter {

	/** The type code the rows open the booth form with. */
	public static final int TYPE_MANAGE_BOOTH = 10332;

	public YXBoothMangeAdapter(List<Merchants> list) {
		super(list);
	}

	@Override
	public View getView(int position, View v, final ViewGroup parent) {
		v = super.getView(position, v, parent);
		final Merchants booth = (Merchants) getItem(position);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!AvoidDoubleClick.clickAble())
					return;
				// The form reads the booth from its static field.
				YXManageBooth.boothStatic = booth;
				MousekeTools.displayNextUi(TYPE_MANAGE_BOOTH, parent.getContext());
			}
		});
		return v;
	}
}
