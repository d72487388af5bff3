/*
 * Collects a car owner's name, phone, registration date, engine number, frame number and
 * brand/model, and turns them into an order for one merchant product. setAndStart takes the
 * product from the static handoff field, then builds and styles the form. updateList can replace
 * that product with one parsed from the transaction's item. The submit button runs checkInfo and
 * then appointment, which sends the order with the form values as options. If the server returns
 * an order number, it shows a success dialog and prepares a payment object for that order.
 */
package com.dalrator.sdk.ui.module.quanminmianfei;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.tools.ShapeTool;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module screen for the appointment form; it relies on the base class for context, transaction,
 * item, currentLayout, params and currentTxtSize.
 */
public class QuanminAppointmentNewModule extends SpotliveModule {

	/**
	 * Product the order is built from; appointment does nothing while this is null.
	 */
	private MerchantsProduct product;
	private LinearLayout mainLayout;
	private LinearLayout nameLayout, phoneLayout, dateLayout, engineLayout,
			chejiaLayout, typeLayout;
	private TextView nameTxt, phoneTxt, dateTxt, engineTxt, chejiaTxt, typeTxt;
	private EditText nameEdit, phoneEdit, dateEdit, engineEdit, chejiaEdit,
			typeEdit;
	private AyButton submit;
	/**
	 * Static handoff set before the module starts; setAndStart takes it once and clears it so a
	 * later instance does not pick up the same product.
	 */
	public static MerchantsProduct productInstance;
	/**
	 * Order number from the latest submit response, reset before each parse.
	 */
	private String orderNumber;
	/**
	 * The length a frame number must have; also shown in the hint and prompt text.
	 */
	private static int chejiaNumCount=17;//车架号的数量
	public QuanminAppointmentNewModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;

		// If login is needed, the login UI is shown and the flag is set instead of starting the
		// base module; the form below is built in both cases.
		if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {
			super.setAndStart(transaction);
		}

		if (null != productInstance) {
			product = productInstance;
			productInstance = null;
		}

		initMainLayout();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Checked again on every resume, so coming back from a successful login hides the login
		// UI.
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
		}
	}
	
	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
		// With no item for the transaction, product keeps whatever setAndStart gave it.
		item = MousekeTools.getItemWithTransaction(transaction);
		if (null != item) {
			initProduct(item);
		}
	}

	private void initProduct(Item productItem) {
		String options = productItem.getOptions();

		// Only the first parsed product is used; an empty list, null or any parse exception leaves
		// product unchanged.
		try {
			List<MerchantsProduct> list = MerchantsProduct
					.getMerchantsProductsFromStr(options);
			if (null != list && list.size() > 0) {
				product = list.get(0);
			}
		} catch (Exception e) {
		}
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(
				context,
				ResourceIndexer
						.getResourceId("R.layout.quanmin_appointment_new"),
				null);
		// The inflated form is added to the base module's container with the base layout params.
		currentLayout.addView(mainLayout, params);

		nameLayout = (LinearLayout) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.quanmin_appoint_new_namelayout"));
		phoneLayout = (LinearLayout) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.quanmin_appoint_new_phonelayout"));
		dateLayout = (LinearLayout) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.quanmin_appoint_new_datelayout"));
		nameTxt = (TextView) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.quanmin_appoint_new_name"));
		phoneTxt = (TextView) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.quanmin_appoint_new_phone"));
		dateTxt = (TextView) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.quanmin_appoint_new_date"));

		nameEdit = (EditText) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.quanmin_appoint_new_name_value"));
		phoneEdit = (EditText) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.quanmin_appoint_new_phone_value"));
		dateEdit = (EditText) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.quanmin_appoint_new_date_value"));

		engineLayout = (LinearLayout) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.quanmin_appoint_new_enginelayout"));
		chejiaLayout = (LinearLayout) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.quanmin_appoint_new_chejialayout"));
		typeLayout = (LinearLayout) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.quanmin_appoint_new_typelayout"));

		engineTxt = (TextView) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.quanmin_appoint_new_engine"));
		chejiaTxt = (TextView) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.quanmin_appoint_new_chejia"));
		typeTxt = (TextView) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.quanmin_appoint_new_type"));

		engineEdit = (EditText) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.quanmin_appoint_new_engine_value"));
		chejiaEdit = (EditText) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.quanmin_appoint_new_chejia_value"));
		typeEdit = (EditText) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.quanmin_appoint_new_type_value"));

		submit = (AyButton) findViewById(
				mainLayout,
				ResourceIndexer
						.getResourceId("R.id.quanmin_appoint_new_submit_soon"));

		// One drawable instance is set as the background of all six rows.
		GradientDrawable shape = ShapeTool.getNormalBtnShape(context,
				ThemeColors.titleBackgroundColor, ThemeColors.borderColor);

		nameLayout.setBackground(shape);
		phoneLayout.setBackground(shape);
		dateLayout.setBackground(shape);
		engineLayout.setBackground(shape);
		chejiaLayout.setBackground(shape);
		typeLayout.setBackground(shape);

		int padding = DensityUtil.dip2px(context, 10);

		nameLayout.setPadding(padding, padding, padding, padding);
		phoneLayout.setPadding(padding, padding, padding, padding);
		dateLayout.setPadding(padding, padding, padding, padding);
		engineLayout.setPadding(padding, padding, padding, padding);
		chejiaLayout.setPadding(padding, padding, padding, padding);
		typeLayout.setPadding(padding, padding, padding, padding);

		List<TextView> list = new ArrayList<TextView>();
		list.add(nameTxt);
		list.add(phoneTxt);
		list.add(dateTxt);
		list.add(engineTxt);
		list.add(chejiaTxt);
		list.add(typeTxt);
		MousekeTools.setTextViewsSizeAndColor(list, ThemeColors.textColor,
				currentTxtSize);

		List<EditText> elist = new ArrayList<EditText>();
		elist.add(nameEdit);
		elist.add(phoneEdit);
		elist.add(dateEdit);
		elist.add(engineEdit);
		elist.add(chejiaEdit);
		elist.add(typeEdit);
		MousekeTools.setEditTextsSizeAndColor(elist, ThemeColors.textColor,
				currentTxtSize);

		submit.setSpecialBtnByTitleLayoutColor(context, ThemeColors.titleBackgroundColor,
				ThemeColors.buttonTextColor, ThemeColors.borderColor);

		// The name label text is set before measuring, because its measured width sets the width
		// of every label.
		nameTxt.setText("车主姓名:");
		nameTxt.measure(0, 0);
		// Gap of one eightieth of the screen width; e.g. on a 1080 px screen, 1080 / 80 = 13 by
		// integer division, and a 150 px label gives labels 163 px wide with a 13 px right margin.
		int left = SpotliveTabBarRootActivity.getScreenWidth() / 80;
		int leftPadding = nameTxt.getMeasuredWidth() + left;
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				leftPadding, LinearLayout.LayoutParams.WRAP_CONTENT);
		p.setMargins(0, 0, left, 0);

		// All six labels share the same params object, so their input fields start at the same x
		// position.
		for (TextView v : list) {
			v.setLayoutParams(p);
		}

		// Called after sizing, so the remaining labels do not affect the width computed from the
		// name label.
		updateUiViewValue();
		setViewClick();
	}

	private void updateUiViewValue() {
		phoneTxt.setText("电话:");
		dateTxt.setText("注册日期:");
		engineTxt.setText("发动机号:");
		chejiaTxt.setText("车架号:");
		typeTxt.setText("品牌型号:");

		submit.setText("立即预约");

		nameEdit.setHint("请填写车主姓名");
		phoneEdit.setHint("请填写联系电话");
		dateEdit.setHint("请填写车辆注册日期");
		engineEdit.setHint("请填写发动机号");
		// The hint includes the required frame-number length, matching the check in checkInfo.
		chejiaEdit.setHint("请填写" + chejiaNumCount + "位车架号");
		typeEdit.setHint("请填写品牌型号");
	}

	private void setViewClick() {
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores rapid repeat taps, so one tap sends at most one order.
				if (AvoidDoubleClick.clickAble()) {
					if(checkInfo()){
						appointment();
					}
				}
			}
		});
	}

	/**
	 * check user info
	 */
	private boolean checkInfo() {
		// Fields are checked in form order; the first failing one shows a dialog naming it, and
		// only whitespace counts as empty because of trim.
		if ("".equals(nameEdit.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请填写车主姓名");
			return false;
		} else if ("".equals(phoneEdit.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请填写联系电话");
			return false;
		} else if ("".equals(dateEdit.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请填写车辆注册日期");
			return false;
		} else if ("".equals(engineEdit.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请填写发动机号");
			return false;
		} else if (chejiaEdit.getText().toString().trim().length() != chejiaNumCount) {
			AyDialog.showSimpleMsgOnlyOk(context, "请填写" + chejiaNumCount + "位车架号");
			return false;
		} else if ("".equals(typeEdit.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请填写品牌型号");
			return false;
		}
		// The trimmed text is used only for these checks; makeSubmitOptionsJson sends the raw
		// text.
		return true;
	}

	private void appointment() {
		// Without a product, the tap does nothing and shows no message.
		if (null == product) {
			return;
		}
		Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(
				product, null);
		// An appointment always orders a quantity of one.
		goods.setGoodsNum(1);
		List<Goods> goodss = new ArrayList<Goods>();
		goodss.add(goods);
		OrderSubmitItem submitItem = MakeProductOrderTask.getOrderSubmitItem(
				goodss, null);// 封装需要提交的PRODUCT及值
		// The form values go with the order as its options JSON.
		submitItem.setOptions(makeSubmitOptionsJson());

		SuyunSubmitTask submitTask = new SuyunSubmitTask(context, submitItem);
		submitTask.setRequestUrl(AppConfig.submitOrderUrl);
		submitTask
				.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener() {

					@Override
					public void onSuccess(String submitResult,
							double submitOrderPrice) {
						try {
							JSONObject result = new JSONObject(submitResult);
							// Cleared first, so a number from an earlier submit never remains when
							// the response has none.
							orderNumber = null;
							if (result.has("orderNumber")) {
								orderNumber = result.getString("orderNumber");
							}

							// Only a non-empty order number counts as success; otherwise the user
							// sees no message.
							if (orderNumber != null && !orderNumber.equals("")) {
								AyDialog.showSimpleMsgOnlyOk(context, "预约成功",
										new AyDialog.AyDialogListener() {

											@Override
											public void afterClick() {
												// The screen closes only after the user confirms the
												// success dialog.
												AppNavigator.closeCurrentUi();
											}
										});
								
								String merchantsName = product.getName();

								// The context must be an Activity for this cast; the payment
								// object gets the order number and the product name.
								Fiap alipay = new Fiap((Activity) context,
										orderNumber, merchantsName.toString(),
										true);
								alipay.setAlipayListener(new Fiap.AlipayListener() {

									@Override
									public void onSuccess() {

									}

									@Override
									public void onFailed() {
										// Payment failure and cancel each show a dialog; success
										// does nothing here.
										AyDialog.showSimpleMsgOnlyOk(context,
												"支付失败");
									}

									@Override
									public void onCancel() {
										AyDialog.showSimpleMsgOnlyOk(context,
												"取消支付");
									}
								});
								
							}
						} catch (JSONException e) {
								// A response that is not valid JSON is only logged, and no dialog
								// appears.
								e.printStackTrace();
						}

					}

					@Override
					public void onFailed(String submitResult) {
						// Any failed submit shows the same short toast, whatever the result text
						// is.
						Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
		// Starts the request; the listener above handles the response.
		submitTask.execute();
	}

	private JSONObject makeSubmitOptionsJson() {
		// Keys are the form's own labels, and values are the raw field text, including any spaces
		// around it.
		JSONObject options = null;
		try {
			options = new JSONObject();
			options.put("电话", phoneEdit
					.getText().toString());
			options.put("车主姓名", nameEdit
					.getText().toString());
			options.put("车架号", chejiaEdit
					.getText().toString());
			options.put("发动机号", engineEdit
					.getText().toString());
			options.put("品牌型号", typeEdit
					.getText().toString());
			options.put("注册日期", dateEdit
					.getText().toString());
		} catch (Exception e) {
		}
		return options;
	}
}
