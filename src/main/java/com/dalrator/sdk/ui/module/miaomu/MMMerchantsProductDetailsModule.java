/*
 * Shows a product detail screen with an optional block for the merchant who sells it. setAndStart
 * inflates the layout and looks up its views, fills them from the static currentProduct, then
 * attaches click handlers; the first step must come first because the other two use the views it
 * assigns. Other screens hand data in through the public static fields before this one starts. The
 * merchant block starts hidden and is shown once merchant data is present, taken either from the
 * static currentMerchants or from a MerchantsTask keyed by the product's booth id, and only while
 * showBooth is true.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsFragment;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.List;

public class MMMerchantsProductDetailsModule extends SpotliveModule {
	ScrollView mainLayout;
	LinearLayout slideLayout;
	LinearLayout merchantsInfoLayout;
	TextView productName;
	TextView productPrice;
	TextView productLable;
	TextView productNumTitle;
	TextView productNum;
	TextView productShortDescTitle;
	TextView productShortDesc;
	TextView merchantsDescTitle;
	TextView merchantsNameTitle;
	TextView merchantsName;
	TextView merchantsContactTitle;
	TextView merchantsContact;
	TextView merchantsPhoneTitle;
	TextView merchantsPhone;
	TextView merchantsAddressTitle;
	TextView merchantsAddress;

	/**
	 * Static, so it is shared by every instance; when false the merchant block stays hidden and no
	 * merchant request is sent.
	 */
	public static boolean showBooth = true;

	/**
	 * Set only in updateMerchantsUi from the merchant's first address; it stays null when there is
	 * no address, so tapping the call link then does nothing.
	 */
	String phoneNumber;
	TextView call;

	TextView gotoMerchants;

	/**
	 * Static input read by updateUiView and by the gotoMerchants handler.
	 */
	public static MerchantsProduct currentProduct;
	/**
	 * Static input; a successful fetch in getMerchantsData overwrites it, so the fetched merchant
	 * is still here when a later instance starts.
	 */
	public static Merchants currentMerchants;
	/**
	 * Copy of currentMerchants taken before any fetch; non-null means a merchant was supplied on
	 * entry, and gotoMerchants then closes this screen instead of opening a new one.
	 */
	private Merchants tempMerchants;

	MerchantsTask merchantsTask;

	public MMMerchantsProductDetailsModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		// Must run first: updateUiView and setViewControl dereference the views assigned here.
		initMainLayout();
		updateUiView();
		setViewControl();
	}

	private void initMainLayout() {
		int mainId = ResourceIndexer
				.getResourceId("R.layout.mm_merchant_product_details_layout");
		// Inflated without a parent, then attached to the inherited currentLayout using the
		// inherited params.
		mainLayout = (ScrollView) View.inflate(context, mainId, null);
		currentLayout.addView(mainLayout, params);

		int slideLayoutId = ResourceIndexer
				.getResourceId("R.id.mm_merchant_product_details_slide");
		slideLayout = (LinearLayout) findViewById(mainLayout, slideLayoutId);

		// Inherited field, created here before updateUiView passes it the product images.
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		showSlide(true);

		int merchantsInfoLayoutId = ResourceIndexer
				.getResourceId("R.id.mm_merchant_product_details_merchantinfo");
		merchantsInfoLayout = (LinearLayout) findViewById(mainLayout,
				merchantsInfoLayoutId);

		LinearLayout.LayoutParams slideParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		slideLayout.addView(slideViewModule, slideParam);

		int productNameId = ResourceIndexer
				.getResourceId("R.id.mm_merchant_product_details_name");
		productName = (TextView) findViewById(mainLayout, productNameId);

		int productPriceId = ResourceIndexer
				.getResourceId("R.id.mm_merchant_product_details_price");
		productPrice = (TextView) findViewById(mainLayout, productPriceId);

		int productLableId = ResourceIndexer
				.getResourceId("R.id.mm_merchant_product_details_lable");
		productLable = (TextView) findViewById(mainLayout, productLableId);

		int productNumTitleId = ResourceIndexer
				.getResourceId("R.id.mm_merchant_product_details_num_title");
		productNumTitle = (TextView) findViewById(mainLayout, productNumTitleId);

		int productNumId = ResourceIndexer
				.getResourceId("R.id.mm_merchant_product_details_num");
		productNum = (TextView) findViewById(mainLayout, productNumId);

		int productShortDescTitleId = ResourceIndexer
				.getResourceId("R.id.mm_merchant_product_details_short_desc_title");
		productShortDescTitle = (TextView) findViewById(mainLayout,
				productShortDescTitleId);

		int productShortDescId = ResourceIndexer
				.getResourceId("R.id.mm_merchant_product_details_short_desc");
		productShortDesc = (TextView) findViewById(mainLayout,
				productShortDescId);

		int merchantsDescTitleId = ResourceIndexer
				.getResourceId("R.id.mm_merchant_product_details_desc_title");
		merchantsDescTitle = (TextView) findViewById(mainLayout,
				merchantsDescTitleId);

		int merchantsNameTitleId = ResourceIndexer
				.getResourceId("R.id.mm_merchant_product_details_shop_name_title");
		merchantsNameTitle = (TextView) findViewById(mainLayout,
				merchantsNameTitleId);

		int merchantsNameId = ResourceIndexer
				.getResourceId("R.id.mm_merchant_product_details_shop_name");
		merchantsName = (TextView) findViewById(mainLayout, merchantsNameId);

		int merchantsContactTitleId = ResourceIndexer
				.getResourceId("R.id.mm_merchant_product_details_contact_person_title");
		merchantsContactTitle = (TextView) findViewById(mainLayout,
				merchantsContactTitleId);

		int merchantsContactId = ResourceIndexer
				.getResourceId("R.id.mm_merchant_product_details_contact_person");
		merchantsContact = (TextView) findViewById(mainLayout,
				merchantsContactId);

		int merchantsPhoneTitleId = ResourceIndexer
				.getResourceId("R.id.mm_merchant_product_details_contact_phone_title");
		merchantsPhoneTitle = (TextView) findViewById(mainLayout,
				merchantsPhoneTitleId);

		int merchantsPhoneId = ResourceIndexer
				.getResourceId("R.id.mm_merchant_product_details_contact_phone");
		merchantsPhone = (TextView) findViewById(mainLayout, merchantsPhoneId);

		int merchantsAddressTitleId = ResourceIndexer
				.getResourceId("R.id.mm_merchant_product_details_shop_address_title");
		merchantsAddressTitle = (TextView) findViewById(mainLayout,
				merchantsAddressTitleId);

		int merchantsAddressId = ResourceIndexer
				.getResourceId("R.id.mm_merchant_product_details_shop_address");
		merchantsAddress = (TextView) findViewById(mainLayout,
				merchantsAddressId);

		int callId = ResourceIndexer
				.getResourceId("R.id.mm_merchant_product_details_call");
		call = (TextView) findViewById(mainLayout, callId);

		int gotoMerchantsId = ResourceIndexer
				.getResourceId("R.id.mm_merchant_product_details_goto_merchants");
		gotoMerchants = (TextView) findViewById(mainLayout, gotoMerchantsId);

		productPrice.setTextColor(ThemeColors.highlightColor);
		call.setTextColor(ThemeColors.linkTextColor);
		gotoMerchants.setTextColor(ThemeColors.linkTextColor);
	}

	private void setViewControl() {
		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that come too soon after the previous click are ignored.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}

				// The dialog opens only once a phone number has been loaded from a merchant
				// address.
				if (phoneNumber != null && !TextUtils.isEmpty(phoneNumber)) {
					AyDialog.showCallPhoneDialog(context, phoneNumber);
				}
			}
		});

		gotoMerchants.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No merchant was supplied on entry: the booth id is passed through
				// MMMerchantsDetailsModule's static merchantsId, then the screen with code 10090
				// is opened.
				if (tempMerchants == null) {
					MMMerchantsDetailsModule.merchantsId = currentProduct
							.getCloudBoothId() + "";
					MousekeTools
							.displayNextUi(null, null, 10090, "", null,
									SpotLiveEngine.userInfo, context);
				} else {
					AppNavigator.closeCurrentUi();
				}
			}
		});
	}

	private void updateUiView() {
		// Product views are filled only when a product was supplied; the merchant part below runs
		// either way.
		if (currentProduct != null) {
			setTitle(currentProduct.getName());
			slideViewModule.setMerchantsImages(currentProduct.getProductImgs());
			slideViewModule.setAndStart(null, context);
			slideLayoutHasShow = true;

			productName.setText(currentProduct.getName());
			// The price is the RMB prefix followed by String.valueOf of the sell price, with no
			// rounding or formatting added here.
			String price = ShoppingPeople.RMB
					+ String.valueOf(currentProduct.getSellPrice());
			productPrice.setText(price);
			productLable.setText(currentProduct.getShortDescription());

			// Defaults to "0" when reading the default inventory quantity throws, for example when
			// the inventory is null.
			String num = "0";
			try {
				num = String.valueOf(currentProduct.getInventory()
						.getDefaultInventory().quantity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			productNum.setText(num);
			productShortDesc.setText(currentProduct.getDescription());
		}

		// Hidden on every call; updateMerchantsUi is what makes it visible again.
		merchantsInfoLayout.setVisibility(View.GONE);
		// Taken before getMerchantsData can set currentMerchants, so a fetched merchant does not
		// change what gotoMerchants does.
		tempMerchants = currentMerchants;
		if (showBooth) {
			if (currentMerchants != null) {
				updateMerchantsUi();
			} else {
				getMerchantsData();
			}
		}
	}

	private void updateMerchantsUi() {
		merchantsInfoLayout.setVisibility(View.VISIBLE);
		merchantsName.setText(currentMerchants.getName());
		// Only the first address is used for contact, phone and street.
		MerchantsAddress address = currentMerchants.getFirstAddress();
		if (address != null) {
			phoneNumber = address.contactTelephone;
			String contactPerson = address.getContactName();
			merchantsContact.setText(contactPerson);
			merchantsPhone.setText(phoneNumber);
			merchantsAddress.setText(address.streetAddress);
		} else {
			// The same placeholder fills all three fields when there is no address, and
			// phoneNumber keeps its previous value.
			String text = "暂无";
			merchantsContact.setText(text);
			merchantsPhone.setText(text);
			merchantsAddress.setText(text);
		}
	}

	private void getMerchantsData() {
		long boothId = currentProduct.getCloudBoothId();
		// A booth id of 0 sends no request, so the merchant block stays hidden.
		if (boothId == 0) {
			return;
		}
		String merchantsID = boothId + "";
		merchantsTask = new MerchantsTask(context, merchantsID, 4, null, -1);
		// Tagged with the inherited taskTag, like the other requests this module makes.
		merchantsTask.setTag(taskTag);

		merchantsTask
				.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

					@Override
					public void onSuccess(String result) {
						// The raw result is unwrapped by the MerchantsFragment helper before
						// parsing; only the first merchant is kept, and an empty list leaves the
						// block hidden.
						String json = MerchantsFragment
								.getMerchantsJsonStr(result);
						List<Merchants> list = Merchants
								.getMerchants(json);
						if (list.size() > 0) {
							currentMerchants = list.get(0);
							updateMerchantsUi();
						}
					}

					@Override
					public void onStart() {
					}

					// A failure is ignored, which leaves the merchant block hidden.
					@Override
					public void onFailed() {
					}

				});

		merchantsTask.executeFirst();

	}
}
