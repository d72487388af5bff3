/*
 * Builds a service appointment form from the product carried in the transaction's item and submits
 * it as a one-item order. Service type choices come from the product description split on commas
 * and semicolons. The time arrives through sendInitImageMessage after ChoosTimeActivity returns,
 * and the address is reloaded from ShoppingPeople's stored address on each resume. On submit,
 * after the login check and field checks, appointment wraps the product in Goods and an
 * OrderSubmitItem carrying the form values as options, then posts it with SuyunSubmitTask. A
 * returned order number closes this screen and opens the payment callback module.
 */
package com.dalrator.sdk.ui.module.shangchengguanjia;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.AddressInfo;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.customaddress.AyAddress;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.ChoosTimeActivity;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SCGJServiceModule extends SpotliveModule implements ActionSheet.ActionSheetListener{

	public SCGJServiceModule(Context context) {
		super(context);
	}
	
	private LinearLayout mainLayout;
	private TextView timeTitle;
	private TextView time;
	private TextView addressTitle;
	private TextView address;
	private TextView typeTitle;
	private TextView type;
	private TextView needTitle;
	private EditText needContext;
	private AyButton submit;
	/**
	 * Service type choices. This stays null until a product has been loaded, and while it is null
	 * the action sheet is not shown.
	 */
	private String[] typeArray;
	
	/**
	 * The first product parsed from the item's options; it stays null if none parse.
	 */
	private MerchantsProduct currentProduct;
	
	/**
	 * A reused list that holds at most one address and is rebuilt by initAddressList before each
	 * submit.
	 */
	private List<SuyunSingleAddressInfo> addressList;
	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		//设置跳转传过来的参数
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			setTitle(item.getTitle());
			initCurrentProduct(item);
		}
		//初始化views（用xml方法）
		initMainLayout();
		//设置views的默认值
		setDefaultValueOfViews();
		//为views添加各种方法
		setViewClick();
	}
	
	/**
	 * Holds the chosen time with its last colon-separated part removed.
	 */
	String chooseTime = "";
	@Override
	public void sendInitImageMessage(String msg) {
		super.sendInitImageMessage(msg);
		//截取到最后一个冒号之前的部分
		chooseTime = msg.substring(0, msg.lastIndexOf(':'));
		time.setText(chooseTime);
	}
	
	private void initTypeArray(MerchantsProduct product) {
		// Full-width semicolons, full-width commas and ASCII commas all become ';' before the
		// split, so "A，B,C" gives three types. split drops trailing empty strings, but an empty
		// segment in the middle stays as an empty choice.
		String des = product.getDescription().replaceAll("；", ";").replaceAll("，", ";").replaceAll(",", ";");
		typeArray = des.split(";");
	}
	
	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
		// Re-reads the item from the current inherited transaction, so currentProduct and
		// typeArray follow the latest transaction.
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			setTitle(item.getTitle());
			initCurrentProduct(item);
		}
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Refreshing on every resume shows any address saved while another screen was in front.
		updateAddress();
	}
	
	private boolean checkInfo() {
		// Fields are checked in the order time, address, type, and only the first empty one gets a
		// dialog. The free-text need may stay empty.
		boolean flag = false;
		if ("".equals(time.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择预约时间");
		} else if ("".equals(address.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择服务地址");
		} else if ("".equals(type.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择服务类型");
		} else {
			flag = true;
		}
		return flag;
	}
	
	private void setViewClick() {
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) return;
				// When this returns true the click ends here, with no field checks and no
				// submission.
				boolean fromLoginAc = LoginUiActivity.needLoginFromLoginActivity(context);
				if (fromLoginAc) return;
				boolean editInfoSuccess = checkInfo();
				if (editInfoSuccess) {
					appointment();
				}
			}
		});
		time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) return;
				Intent intent = new Intent();
				intent.setClass(context, ChoosTimeActivity.class);
				((FragmentActivity)context).startActivityForResult(intent, DazibaoModule.RESULT_Suyun_Time);
			}
		});
		type.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) return;
				showActionSheet(typeArray);
			}
		});
		address.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) return;
				AyAddress.showAddressUi(context);
			}
		});
	}
	
	private void initMainLayout() {
		// Views are found by resource-name strings through ResourceIndexer. Every later method
		// uses these fields, so this must run before setDefaultValueOfViews and setViewClick.
		mainLayout = (LinearLayout)View.inflate(context, ResourceIndexer.getResourceId("R.layout.shangcheng_service"), null);
		currentLayout.addView(mainLayout, params);
		timeTitle = (TextView)findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.shangcheng_s_time"));
		time = (TextView)findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.shangcheng_s_time_value"));
		addressTitle = (TextView)findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.shangcheng_s_address"));
		address = (TextView)findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.shangcheng_s_address_value"));
		typeTitle = (TextView)findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.shangcheng_s_type"));
		type = (TextView)findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.shangcheng_s_type_value"));
		needTitle = (TextView)findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.shangcheng_s_need_title"));
		needContext = (EditText)findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.shangcheng_s_need_context"));
		submit = (AyButton)findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.shangcheng_s_submit"));
		submit.setDefaultView(context);
	}
	
	private void setDefaultValueOfViews(){
		timeTitle.setText("预约时间:");
		time.setHint("请选择");
		addressTitle.setText("服务地址:");
		address.setHint("请选择");
		typeTitle.setText("服务类型:");
		type.setHint("请选择");
		needTitle.setText("个性需求");
		needContext.setHint("请输入");
		needContext.setLines(5);
		submit.setText("立即预约");
	}
	
	private void initCurrentProduct(Item item) {
		// Only the first product is used. A null or empty list leaves any earlier currentProduct
		// and typeArray in place.
		List<MerchantsProduct> products = MerchantsProduct.getMerchantsProductsFromStr(item.getOptions());
		if (products != null && products.size() > 0) {
			currentProduct = products.get(0);
			initTypeArray(currentProduct);
		}
	}
	
	private void updateAddress() {
		// Guards against a resume before the form has been built.
		if (address != null) {
			AddressInfo info = ShoppingPeople.shoppingPeople
					.getAddressInfoFromShared();
			if (info != null) {
				// Shown as "name,phone,address". With no stored address the field is cleared,
				// which makes checkInfo refuse to submit.
				String text = info.username + ",";
				text += info.phone + ",";
				text += info.address;
				address.setText(text);
			} else {
				address.setText("");
			}
		}
	}
	
	private String orderNumber;
	private void initAddressList() {
		if (addressList == null) {
			addressList = new ArrayList<SuyunSingleAddressInfo>();
		}
		// Cleared on each call so that repeated submits never stack addresses. With no stored
		// address, the list is sent empty.
		addressList.clear();
		AddressInfo info = ShoppingPeople.shoppingPeople
				.getAddressInfoFromShared();
		if (info != null) {
			SuyunSingleAddressInfo singleAddressInfo = new SuyunSingleAddressInfo();
			singleAddressInfo.firstname = info.username;
			singleAddressInfo.phone = info.phone;
			singleAddressInfo.street = info.address;
			addressList.add(singleAddressInfo);
		}
	}
	
	private void appointment() {
		initAddressList();
		// checkInfo requires a type, and a type can only be picked once initCurrentProduct has set
		// currentProduct, so currentProduct is non-null here. The quantity is fixed at one.
		Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(currentProduct, null);
		goods.setGoodsNum(1);
		List<Goods> goodsList = new ArrayList<Goods>();
		goodsList.add(goods);
		OrderSubmitItem item = MakeProductOrderTask.getOrderSubmitItem(goodsList, addressList);
		// Options carry the four trimmed form values, keyed by the form's labels.
		item.setOptions(makeSubmitOptionsJson());
		SuyunSubmitTask task = new SuyunSubmitTask(context, item);
		task.setRequestUrl(AppConfig.submitOrderUrl);
		task.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener() {
			
			@Override
			public void onSuccess(String json, double price) {
				try {
					JSONObject object = new JSONObject(json);
					if (object.has("orderNumber")) {
						orderNumber = object.getString("orderNumber");
					}
					// Only a non-empty order number closes this screen and opens the payment
					// callback, with 1, the task's price and the order number.
					if (orderNumber != null && !orderNumber.equals("")) {
						AppNavigator.closeCurrentUi();
						ShoppingPeople.shoppingPeople.showPayCallBackModule(1,
								price, orderNumber);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailed(String result) {
				Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}
	
	private JSONObject makeSubmitOptionsJson() {
		// Values are the trimmed field texts. A JSONException from put is swallowed, and whatever
		// object exists at that point is returned.
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("预约时间", time.getText().toString().trim());
			object.put("服务地址", address.getText().toString().trim());
			object.put("服务类型", type.getText().toString().trim());
			object.put("个性需求", needContext.getText().toString().trim());
		} catch (Exception e) {
		}
		return object;
	}
	
	private void showActionSheet(String[] array) {
		if (array != null) {
			ActionSheet.createBuilder(context, ((FragmentActivity)context).getSupportFragmentManager())
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles(array)
					.setCancelableOnTouchOutside(true).setListener(this).show();
		}
	}
	
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// index counts the sheet's other buttons, which were created from typeArray in the same
		// order.
		type.setText(typeArray[index]);
	}

}
