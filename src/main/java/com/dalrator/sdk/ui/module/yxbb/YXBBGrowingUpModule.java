/*
 * Shows the growing-up page for the logged-in user: the name, the last member level name and the
 * points from the locally stored user info, plus one of the user's products. setAndStart builds
 * the views and draws if the user is logged in, and loginSuccess draws again. Resuming draws again
 * only when switchUserInfo is set; in that case showGrowingUp fetches the user info first, and
 * afterGetUserInfo draws. The product id is cached under one prefs key: a saved id loads that
 * product, and otherwise the product list is requested and the first id is saved.
 */
package com.dalrator.sdk.ui.module.yxbb;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;

import java.util.List;

import org.json.JSONObject;

/**
 * The growing-up page: the logged-in user's name, member level and points, and the user's own
 * product (its record), whose id is kept per user in the prefs.
 */
public class YXBBGrowingUpModule extends SpotliveModule implements GetUserInfoInterface {

	/** The user changed (log-out): the page loads the user's info again before it shows. */
	public static boolean switchUserInfo = false;

	/**
	 * An empty string under this key means no id is saved; clearMySelfProductId writes exactly
	 * that, so the next sync requests the product list again.
	 */
	private static final String mySelfProductIdKey = "yxbb_myself_product_id";

	private TextView userName;
	private TextView level;
	private TextView points;
	private SpotliveImageView productImg;
	private TextView productName;
	private TextView productDesc;

	public YXBBGrowingUpModule(Context c) {
		super(c);
	}

	public static void clearMySelfProductId(Context context) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString(mySelfProductIdKey, "");
	}

	private static void saveMySelfProductId(Context context, String productId) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString(mySelfProductIdKey, productId);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		forceLogin(true);
		LinearLayout main = (LinearLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.yxbb_growing_up"), null);
		currentLayout.addView(main, params);
		userName = (TextView) findViewById(main, ResourceIndexer.getResourceId("R.id.yxbb_growing_up_user"));
		level = (TextView) findViewById(main, ResourceIndexer.getResourceId("R.id.yxbb_growing_up_level"));
		points = (TextView) findViewById(main, ResourceIndexer.getResourceId("R.id.yxbb_growing_up_points"));
		productImg = (SpotliveImageView) findViewById(main,
				ResourceIndexer.getResourceId("R.id.yxbb_growing_up_img"));
		productName = (TextView) findViewById(main, ResourceIndexer.getResourceId("R.id.yxbb_growing_up_name"));
		productDesc = (TextView) findViewById(main, ResourceIndexer.getResourceId("R.id.yxbb_growing_up_desc"));
		// All view fields are found before super.setAndStart and showGrowingUp run, because
		// showGrowingUp writes into them.
		super.setAndStart(transaction);
		if (DalratorLoginAdapter.hasLogin())
			showGrowingUp();
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		showGrowingUp();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Resuming redraws only after a user switch; otherwise the page keeps what it already
		// shows.
		if (switchUserInfo && DalratorLoginAdapter.hasLogin())
			showGrowingUp();
	}

	private void showGrowingUp() {
		// With the flag set, nothing is drawn here: saveUserInfo receives this page as its
		// GetUserInfoInterface, and afterGetUserInfo clears the flag and draws both parts.
		if (switchUserInfo) {
			DalratorLoginAdapter.tagEditUserInfo();
			DalratorLoginAdapter.saveUserInfo(context, this);
			return;
		}
		showUserInfo();
		syncMySelfProduct();
	}

	@Override
	public void afterGetUserInfo(String userInfoJson) {
		// The flag is cleared first so that a later resume does not fetch the user info again.
		switchUserInfo = false;
		showUserInfo();
		syncMySelfProduct();
	}

	private void showUserInfo() {
		UserInfo info = DalratorLoginAdapter.getUserInfoFromLocal();
		if (info == null)
			return;
		userName.setText(info.getShowName());
		List<String> levels = info.getHuiyuanLevelName();
		// Shows the last entry of the level names, so [普通, 银卡] gives 银卡; a null or empty list
		// shows nothing.
		level.setText(levels != null && levels.size() > 0 ? levels.get(levels.size() - 1) : "");
		points.setText("积分: " + (int) info.getMainBonusPoint());
	}

	/**
	 * The saved id loads that product; without one, the user's own products are asked for and the
	 * first one's id is saved.
	 */
	private void syncMySelfProduct() {
		PreferenceUtil.init(context);
		String productId = PreferenceUtil.getString(mySelfProductIdKey, "");
		if (!"".equals(productId)) {
			MerchantsProduct.syncCurrentProduct(context, productId, new BaseTask.ResponseListener() {
				@Override
				public void onSuccess(String response) {
					try {
						List<MerchantsProduct> products = MerchantsProduct.getMerchantsProductsFromStr(new JSONObject(
								response).optString("options"));
						if (products.size() > 0)
							showProduct(products.get(0));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Failures are ignored in both branches, so the product area stays as it was.
				@Override
				public void onFailed(String response) {
				}
			});
			return;
		}
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(AppConfig.URL_MY_PRODUCTS, null);
		task.hideDialog(true);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				List<MerchantsProduct> products = MerchantsProduct.getProductList(response);
				if (products.size() > 0) {
					// Saving the first id sends every later sync to the saved-id branch; an empty
					// list saves nothing, so the list is requested again next time.
					saveMySelfProductId(context, "" + products.get(0).getId());
					showProduct(products.get(0));
				}
			}

			@Override
			public void onFailed(String response) {
			}
		});
		task.executeFirst(taskTag);
	}

	/**
	 * The product must be non-null; both callers pass the first entry of a non-empty list.
	 */
	private void showProduct(MerchantsProduct product) {
		MerchantsImage.showPimgthumb(product.getProductImg(), productImg);
		productName.setText(product.getName());
		productDesc.setText(product.getDescription());
	}
}
