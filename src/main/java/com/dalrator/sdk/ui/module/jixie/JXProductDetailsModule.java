/*
 * Shows one machinery ad. setAndStart takes the product or only its id from the shared
 * currentProduct and currentProductId fields and clears them, so a later opening does not reuse
 * them. It then builds the page at once, or after fetching the product by id. initMainLayout fills
 * the photo slide, the name, price and date, one row per non-empty property in attrTitles order,
 * the description and a call button tied to the phone property.
 */
package com.dalrator.sdk.ui.module.jixie;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule;
import com.dalrator.sdk.ui.module.jixie.release.JXReleaseModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The details of a machinery ad (10146 for rent and job ads, 10148 for sale ads): its photos,
 * title, kind and price, the properties it was posted with, the description and a call button.
 * The ad comes from the statics a list set (the product, or only its id).
 */
public class JXProductDetailsModule extends BaseProductDetailsModule {

	/**
	 * Pairs a property key with the label shown before its value. The array order is the row order
	 * on the page.
	 */
	private static final String[][] attrTitles = { { JXReleaseModule.KEY_LEI_BIE, "类别" },
			{ JXReleaseModule.KEY_JI_XING, "机型" }, { JXReleaseModule.KEY_PIN_PAI, "品牌" },
			{ JXReleaseModule.KEY_DA_XIAO, "大小" }, { JXReleaseModule.KEY_ZHI_WEI, "职位" },
			{ JXReleaseModule.KEY_RI_QI, "日期" }, { JXReleaseModule.KEY_REGION, "所在地" },
			{ JXReleaseModule.KEY_LIAN_XI_REN, "联系人" }, { JXReleaseModule.KEY_DIAN_HUA, "电话" } };

	public JXProductDetailsModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);
		// The shared fields are copied before they are cleared, so the rest of the page works from
		// the copies.
		tempProduct = currentProduct;
		tempProductId = currentProductId;
		currentProduct = null;
		currentProductId = null;
		// A full product is used as it is. With only an id, the product is fetched first.
		if (tempProduct != null) {
			initMainLayout();
		} else if (tempProductId != null) {
			MerchantsProduct.syncCurrentProduct(context, tempProductId, new BaseTask.ResponseListener() {
				@Override
				public void onSuccess(String response) {
					try {
						// The page is built from the first product in the response's options. With
						// none, initMainLayout is not called.
						List<MerchantsProduct> products = MerchantsProduct
								.getMerchantsProductsFromStr(new JSONObject(response).optString("options"));
						if (products.size() > 0) {
							tempProduct = products.get(0);
							initMainLayout();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed(String response) {
				}
			});
		}
	}

	private void initMainLayout() {
		setTitle(tempProduct.getName());
		View main = View.inflate(context, ResourceIndexer.getResourceId("R.layout.jx_product_details"), null);
		currentLayout.addView(main, params);

		LinearLayout slideLayout = (LinearLayout) findViewById(main,
				ResourceIndexer.getResourceId("R.id.jx_product_details_slide"));
		// The slide is added only when the product has at least one image.
		if (tempProduct.getProductImgs() != null && tempProduct.getProductImgs().size() > 0) {
			slideViewModule = new SlideViewModule(context);
			slideViewModule.setMerchantsImages(tempProduct.getProductImgs());
			slideLayout.addView(slideViewModule, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			slideViewModule.setAndStart(null, context);
		}

		((TextView) findViewById(main, ResourceIndexer.getResourceId("R.id.jx_product_details_name")))
				.setText(tempProduct.getName());
		TextView price = (TextView) findViewById(main, ResourceIndexer.getResourceId("R.id.jx_product_details_price"));
		price.setTextColor(ThemeColors.highlightColor);
		// The price is shown as the stored text of the price property, with no formatting.
		price.setText(tempProduct.getValueOtherAttr(JXReleaseModule.KEY_JIA_GE));
		((TextView) findViewById(main, ResourceIndexer.getResourceId("R.id.jx_product_details_time")))
				.setText(MousekeTools.getStandardDate(tempProduct.getNewFrom()));

		LinearLayout attrs = (LinearLayout) findViewById(main,
				ResourceIndexer.getResourceId("R.id.jx_product_details_attrs"));
		for (String[] attr : attrTitles) {
			String value = tempProduct.getValueOtherAttr(attr[0]);
			// Properties with an empty value get no row.
			if (!value.equals("")) {
				TextView row = new TextView(context);
				row.setTextColor(ThemeColors.contentTextColor);
				row.setPadding(0, 6, 0, 6);
				row.setText(attr[1] + " : " + value);
				attrs.addView(row);
			}
		}

		String description = tempProduct.getDescription();
		((TextView) findViewById(main, ResourceIndexer.getResourceId("R.id.jx_product_details_desc")))
				.setText(description.equals("description") ? "" : description);

		final String phone = tempProduct.getValueOtherAttr(JXReleaseModule.KEY_DIAN_HUA);
		AyButton call = (AyButton) findViewById(main, ResourceIndexer.getResourceId("R.id.jx_product_details_call"));
		call.setSpecialBtn(context, ThemeColors.specialBtnNormalColor, ThemeColors.specialBtnPressedColor,
				ThemeColors.specialBtnTextColor);
		call.setText("联系TA");
		// The call button is hidden when the phone property is empty. phone is final so the click
		// handler can use it.
		call.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores a repeated tap so the call dialog does not open twice.
				if (AvoidDoubleClick.clickAble())
					AyDialog.showCallPhoneDialog(context, phone);
			}
		});
	}
}
