/*
 * Shows a property fee payment screen: after login it fetches the fee products, displays the first
 * product's name and default price, and pays for it through ShoppingPeople. setAndStart builds the
 * views and then either shows the login UI or starts getMcategory, and loginSuccess starts the
 * same request once login succeeds. The pay button adds the product to ShoppingPeople's buy list
 * as one goods item and starts payment, closing the screen on success.
 */
package com.dalrator.sdk.ui.module.shangchengguanjia;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SCSHPayCostModule extends SpotliveModule{

	public SCSHPayCostModule(Context context) {
		super(context);
	}
	private LinearLayout mainLayout;
	private TextView addressTitle;
	private TextView address;
	private TextView moneyTitle;
	private TextView money;
	private AyButton pay;
	
	@Override
	public void setAndStart(AyTransaction transaction) {
		DalratorLoginAdapter.tagEditUserInfo();
		this.transaction = transaction;
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			setTitle(item.getTitle());
		}
		initMainLayout();
		setViewAttr();
		setViewClick();
		// When login is needed, the product request waits for loginSuccess.
		// UserInfoModule.isLogining is set so that spotliveOnResume skips saveUserInfo.
		if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {
			getMcategory(false);
		}
	}
	
	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}
	
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// The login UI is shown or hidden to match the login state on every resume.
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
		}
		if (!UserInfoModule.isLogining) {
			DalratorLoginAdapter.saveUserInfo(context, null);
		}
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		getMcategory(false);
	}

	private void setViewClick() {
		pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) return;
				payCost();
			}
		});
	}
	
	private void payCost() {
		// payProduct is null until a product request succeeds, so pressing pay before then does
		// nothing.
		if (payProduct != null) {
			Goods goods = MerchantsGoodsDetailsModule
					.getGoodsFromMerchantsGoods(payProduct, null);
			goods.setGoodsNum(1);
			// The goods must be in the buy list before payForNewProducts runs. Only a successful
			// payment closes the screen.
			ShoppingPeople.shoppingPeople.addSingleShopToBuyShops(goods);
			ShoppingPeople.shoppingPeople.payForNewProducts(context, new ShoppingPeople.PaySuccessListener() {
				
				@Override
				public void onPaySuccess() {
					AppNavigator.closeCurrentUi();
				}
				
				@Override
				public void onPayFailed() {
				}
				
				@Override
				public void onPayCancel() {
				}
			});
		}
	}
	
	private void updateInfo() {
		if (payProduct != null) {
			address.setText(payProduct.getName());
			try {
				// Shows the default price followed by 元. If anything in the pricing chain throws,
				// the money field keeps its previous text.
				money.setText(payProduct.getPricing().getDefaultPrice().price+"元");
			} catch (Exception e) {
			}
		}
	}
	
	private void initMainLayout() {
		mainLayout = (LinearLayout)View.inflate(context, ResourceIndexer.getResourceId("R.layout.shangcheng_paycost"), null);
		currentLayout.addView(mainLayout, params);
		addressTitle = (TextView)findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.shangcheng_paycost_address_title"));
		address = (TextView)findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.shangcheng_paycost_address"));
		moneyTitle = (TextView)findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.shangcheng_paycost_money_title"));
		money = (TextView)findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.shangcheng_paycost_money"));
		pay = (AyButton)findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.shangcheng_paycost_pay"));
		pay.setDefaultView(context);
	}
	
	private void setViewAttr() {
		addressTitle.setText("住户信息:");
		moneyTitle.setText("物业费用:");
		pay.setText("立即支付");
	}
	
	/**
	 * Set from the first parsed product on each successful request.
	 */
	private MerchantsProduct payProduct;

	private void getMcategory(boolean hide) {
		Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
		entity.setRequestUrl(AppConfig.payCostProductsUrl, null);
		entity.hideDialog(hide);
		entity.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				List<MerchantsProduct> products = getProductList(result);
				// An empty list, including one produced by a parse error, shows the no-data dialog
				// and keeps any earlier payProduct.
				if (products != null && products.size() > 0) {
					payProduct = products.get(0);
					updateInfo();
				} else {
					AyDialog.showSimpleMsgOnlyOk(context, "暂无物业缴费信息");
				}
			}

			@Override
			public void onFailed(String result) {
			}
		});
		// Unlike the merchant request, the task tag is passed to executeFirst rather than set
		// beforehand.
		entity.executeFirst(taskTag);
	}

	private List<MerchantsProduct> getProductList(String content) {
		// Parses, in order, each array element that has an "object" string and skips the others.
		// On a JSON error, the products parsed so far are returned, so the result is never null.
		List<MerchantsProduct> mcategories = new ArrayList<MerchantsProduct>();
		try {
			JSONArray array = new JSONArray(content);
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject object = array.getJSONObject(i);
				if (object.has("object")) {
					String str = object.getString("object");
					JSONObject object2 = new JSONObject(str);
					MerchantsProduct mcategory = MerchantsProduct.getMerchantsProduct(object2);
					mcategories.add(mcategory);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mcategories;
	}
}
