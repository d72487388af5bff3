/*
 * Shows the details of one merchant, taken from the static currentMerchants field that must be set
 * before setAndStart runs (WLSJLinesModule sets it on a row tap). setAndStart first builds and
 * styles the views in initMainLayout. It then hands the fill step to an UpdateUiHander whose
 * listener calls updateUiView, which writes the label, name, description, badge and phone data.
 * Phone numbers from the merchant's first address are copied into allPhone. Tapping the phone text
 * reads that array: it dials directly for one number, or opens an action sheet whose button index
 * selects from the same array.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

public class WLSJBoothDetailsModule extends SpotliveModule implements ActionSheet.ActionSheetListener {
	private ScrollView mainLayout;
	private SpotliveImageView v_icon;
	private TextView name;
	private TextView shortDesc;
	private TextView desc;

	private LinearLayout phoneLayout;
	private TextView phoneText;
	private TextView callCountText;
	private TextView productsTitle;
	private LinearLayout slideLayout;
	private UpdateUiHander updateUiHander;
	/**
	 * Static, so it is shared by every instance. Both initMainLayout (slide images) and
	 * updateUiView read it, so it must hold the merchant to show before setAndStart.
	 */
	public static Merchants currentMerchants;
	/**
	 * Stays null until updateUiView finds at least one usable number. Its order is the order of
	 * the action sheet buttons, which is what lets onOtherButtonClick use the button index
	 * directly.
	 */
	String[] allPhone;

	public WLSJBoothDetailsModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// The views must exist before the update runs, because updateUiView writes into them
		// without null checks.
		initMainLayout();
		updateUiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {

			@Override
			public void onUpdateUi() {
				updateUiView();
			}

		});
		sendUpdateUiMsg();
	}

	private void sendUpdateUiMsg() {
		updateUiHander.sendUpdateUiMsg();
	}

	private void initMainLayout() {
		mainLayout = (ScrollView) View.inflate(context, ResourceIndexer.getResourceId("R.layout.merchant_details_layout"), null);
		currentLayout.addView(mainLayout, params);
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		showSlide(true);
		slideLayout = (LinearLayout) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.merchant_details_slide"));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		slideLayout.addView(slideViewModule, params);
		name = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.merchant_details_name"));
		shortDesc = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.merchant_details_short_desc"));
		v_icon = (SpotliveImageView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.merchant_details_v_icon"));
		desc = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.merchant_details_desc"));
		// The badge is one eighth of the screen wide, with a height of 5/12 of that width. For a
		// 720px screen that is 90 wide and 450/12 = 37 high, using integer division.
		int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 8;
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconWidth, iconWidth * 5 / 12);
		v_icon.setLayoutParams(iconParams);
		// The slides are only filled when a merchant is set; otherwise the slide module is added
		// but left empty.
		if (currentMerchants != null) {
			slideViewModule.setMerchantsImages(currentMerchants.getImages());
			slideViewModule.setAndStart(null, context);
		}
		phoneLayout = (LinearLayout) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.merchant_details_phones_layout"));
		phoneLayout.setBackgroundColor(ThemeColors.themeColor);
		phoneText = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.merchant_details_phone"));
		callCountText = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.merchant_details_call_count"));
		productsTitle = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.merchant_details_products_title"));
		productsTitle.setTextSize(currentTxtSize);
		name.setTextSize(currentTxtSize);
		shortDesc.setTextSize(currentTxtSize);
		// The description is drawn two sizes smaller than the other texts; for example, a size of
		// 16 gives 14.
		desc.setTextSize(currentTxtSize - 2);
		phoneText.setTextSize(currentTxtSize);
		callCountText.setTextSize(currentTxtSize);
		shortDesc.setTextColor(ThemeColors.descTextColor);
		desc.setTextColor(ThemeColors.descTextColor);
		productsTitle.setTextColor(ThemeColors.descTextColor);
		name.setTextColor(ThemeColors.titleTextColor);
		phoneText.setTextColor(ThemeColors.highlightColor);
		callCountText.setTextColor(ThemeColors.highlightColor);
		// The phone icon is a square of one fifteenth of the screen width, adjusted by
		// getRightSize (720 gives 48 before adjustment). setCompoundDrawables draws with the
		// drawable's own bounds, so setBounds must come first.
		int pad = SpotliveTabBarRootActivity.getScreenWidth() / 15;
		int imgPad = (int) MousekeTools.getRightSize(pad, 0, 0);
		Drawable d = getResources().getDrawable(ResourceIndexer.getResourceId("R.drawable.contacts_phone_img"));
		d.setBounds(0, 0, imgPad, imgPad);
		phoneText.setCompoundDrawables(d, null, null, null);
		// The row stays hidden until updateUiView finds a usable contact number.
		phoneLayout.setVisibility(View.GONE);
		phoneText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// More than one number opens the chooser and exactly one opens the call dialog.
				// With a null array the tap does nothing.
				if (allPhone != null && allPhone.length > 1) {
					showActionSheet();
				} else {
					if (allPhone != null && allPhone.length == 1) {
						AyDialog.showCallPhoneDialog(context, allPhone[0]);
					}
				}
			}
		});

	}

	private void updateUiView() {

		if (currentMerchants != null) {
			name.setText("专线: " + currentMerchants.getLable());
			shortDesc.setText(currentMerchants.getName());
			desc.setText(currentMerchants.getDescription());
			// addV decides whether the verified badge is shown or removed.
			if (currentMerchants.addV()) {
				v_icon.setVisibility(View.VISIBLE);
				v_icon.setImageResource(ResourceIndexer.getResourceId("R.drawable.v_wuliushijie"));
			} else {
				v_icon.setVisibility(View.GONE);
			}
			List<MerchantsAddress> addressesList = currentMerchants.getAddressesList();
			// Only the first address is used; a merchant with no addresses gets no phone data.
			if (addressesList.size() > 0) {
				MerchantsAddress merchantsAddress = addressesList.get(0);
				List<String> phones = new ArrayList<String>();
				String contactTiele = merchantsAddress.contactTelephone;
				// Empty text and the literal text "null" both count as missing. Only the contact
				// number makes the phone row visible and sets the contact name; the other number
				// is only added to the list.
				if (contactTiele != null && !"".equals(contactTiele) && !"null".equals(contactTiele)) {
					phoneLayout.setVisibility(View.VISIBLE);
					phoneText.setText("电话 : " + contactTiele);
					phones.add(contactTiele);
					callCountText.setText(merchantsAddress.getContactName());
				}
				String other = merchantsAddress.otherTelephone;
				if (other != null && !"".equals(other) && !"null".equals(other)) {
					phones.add(other);
				}
				// Numbers go in contact-first, then other, which fixes their order in the action
				// sheet.
				initAllPhone(phones);
			}
			// Scrolls back to the top so the details always open at the start of the page.
			mainLayout.fullScroll(View.FOCUS_UP);
		}
	}

	/**
	 * Copies the list into allPhone in the same order. An empty list returns early, leaving
	 * allPhone as it was.
	 */
	private void initAllPhone(List<String> phones) {
		int length = phones.size();
		if (length == 0) {
			return;
		}
		allPhone = new String[length];
		for (int i = 0; i < length; i++) {
			String mPhone = phones.get(i);
			allPhone[i] = mPhone;
		}
	}

	private void showActionSheet() {
		if (allPhone != null) {
			// The context is cast to FragmentActivity to get its fragment manager, so the host
			// must be one. Each entry of allPhone becomes one button.
			ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager()).setCancelButtonTitle("Cancel").setOtherButtonTitles(allPhone).setCancelableOnTouchOutside(true).setListener(this).show();
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// The index is the button's position, which matches the allPhone entry it was built from.
		AyDialog.showCallPhoneDialog(context, allPhone[index]);
	}

}
