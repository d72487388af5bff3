/*
 * Builds a form to release or edit one booth product, finds the user's booth, and posts the form
 * to releaseProductUrl. setAndStart moves the static editProduct into product, clears the static,
 * and builds the layout from it. getBooth runs at once when the user is logged in, or later from
 * loginSuccess. Taps on the picture or the category set currentAction, which tells
 * sendInitImageMessage how to read the message that comes back. The cropped picture path in
 * imagesUrl is uploaded with getPostMap's requestData. A successful edit or delete marks the
 * product object beEditByManager before the page closes.
 */
package com.dalrator.sdk.ui.module.chucheng;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseKindActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The booth app's product page (type 10127, Chucheng and LoveTheCity booth apps): releases a new
 * product of the user's booth, or, when the product list set editProduct before opening it,
 * changes or deletes that product. Needs a logged-in user. The product (name, price, category,
 * description, pictures) goes to releaseProductUrl as requestData, the pictures as files.
 */
public class ChuchengReleaseProductModule extends SpotliveModule {

	/** The product to edit, set by the product list before it opens this page; read once. */
	public static MerchantsProduct editProduct;

	/**
	 * Values of currentAction, the picker opened last; sendInitImageMessage reads it to tell a
	 * picture path from a category.
	 */
	private static final int action_photo = 1;
	private static final int action_type = 2;
	/** Stock of a released product; the booth apps keep no stock count. */
	private static final int quantity = 9999;

	/**
	 * The product being edited, or null when releasing a new one. It sets the titles, the button
	 * texts, whether delete shows, and whether pid is sent.
	 */
	private MerchantsProduct product;
	/**
	 * Set from getBooth's response; while it is null, checkEditInfoSuccess stops every submit with
	 * a message.
	 */
	private Merchants currentMerchants;
	private EditText productName, productPrice, productCate, productDesc;
	private SpotliveImageView productImg;
	private AyButton submit, delete;
	private int currentAction = action_photo;
	/**
	 * Local path of the cropped picture; holds at most one, since each crop clears it first. Stays
	 * empty when no picture was cropped.
	 */
	private List<String> imagesUrl = new ArrayList<String>();

	public ChuchengReleaseProductModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// Reading and then clearing the static means a later open without editProduct releases a
		// new product instead of editing the old one.
		product = editProduct;
		editProduct = null;
		syncDate(false);
		forceLogin(true);
		// Runs after product is set, because the layout reads it for the button texts, the delete
		// button and the prefilled fields.
		initMainLayout();
		super.setAndStart(transaction);
		setTitle(product == null ? "发布商品" : "编辑商品");
		// When initLoginUserInfo reports true the booth is fetched now; otherwise loginSuccess
		// fetches it after the login.
		if (initLoginUserInfo())
			getBooth();
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		getBooth();
	}

	private void initMainLayout() {
		// The layout and its views are found by name through ResourceIndexer.
		View mainLayout = View.inflate(context, ResourceIndexer.getResourceId("R.layout.chucheng_release_product"), null);
		currentLayout.addView(mainLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		productImg = (SpotliveImageView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.chucheng_release_product_img"));
		productName = (EditText) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.chucheng_release_product_name"));
		productPrice = (EditText) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.chucheng_release_product_price"));
		productCate = (EditText) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.chucheng_release_product_type"));
		productDesc = (EditText) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.chucheng_release_product_desc"));
		submit = (AyButton) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.chucheng_release_product_submit"));
		delete = (AyButton) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.chucheng_release_product_delete"));

		productImg.setImageResource(ResourceIndexer.getResourceId("R.drawable.add_image"));
		productImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Opens the photo source sheet with this module as its listener, so the chosen index
		// reaches onOtherButtonClick.
		productImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentAction = action_photo;
				ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
						.setCancelButtonTitle("Cancel").setOtherButtonTitles(AppConfig.photoSourceTitles)
						.setCancelableOnTouchOutside(true).setListener(ChuchengReleaseProductModule.this).show();
			}
		});
		// Not focusable, so nobody types a category: it is filled only by the category picker or
		// from the edited product.
		productCate.setFocusable(false);
		productCate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentAction = action_type;
				Intent i = new Intent(context, MMChooseKindActivity.class);
				i.putExtra("danxuan_tag", true);
				((FragmentActivity) context).startActivityForResult(i, DazibaoModule.RESULT_MM_choose_kind);
			}
		});
		submit.setDefaultView(context);
		submit.setText(product == null ? "发\t\t布" : "保\t\t存");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A repeated tap is dropped first; the form is checked only after that, and submit
				// runs only when every check passes.
				if (AvoidDoubleClick.clickAble() && checkEditInfoSuccess())
					submit();
			}
		});
		delete.setSpecialBtnByTitleLayoutColor(context, ThemeColors.deleteBtnColor, ThemeColors.buttonTextColor,
				ThemeColors.btnPressedTextColor);
		delete.setText("删\t\t除");
		// Deleting needs an existing product, so the button is hidden when releasing.
		delete.setVisibility(product == null ? View.GONE : View.VISIBLE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					AyDialog.showSimpleMsg(context, "确认删除该商品吗？", new AyDialog.AyDialogListener() {
						@Override
						public void afterClick() {
							deleteProduct();
						}
					});
			}
		});

		// Prefills the form from the edited product; the price goes through getShowDouble, the
		// same formatting the product rows use.
		if (product != null) {
			productName.setText(product.getName());
			productPrice.setText(MousekeTools.getShowDouble(product.getSellPrice()));
			productCate.setText(product.registry_PRODUCTCLASSIFY);
			productDesc.setText(product.getShortDescription());
			MerchantsImage.showPimgthumb(product.getFirstImg(), productImg);
		}
	}

	/**
	 * The user's booth (the first of getAllBoothsUrl's {"object": booth} list); without one the
	 * user is sent back to release the booth first.
	 */
	private void getBooth() {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(AppConfig.getAllBoothsUrl, null);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				List<Merchants> booths = Merchants.getBoothList(response);
				// Only the first booth is used, even when the list holds several.
				if (booths.size() > 0) {
					currentMerchants = booths.get(0);
				} else {
					AyDialog.showSimpleMsgOnlyOk(context, "请您先提交商家信息", new AyDialog.AyDialogListener() {
						@Override
						public void afterClick() {
							AppNavigator.closeCurrentUi();
						}
					});
				}
			}

			// A failed request leaves currentMerchants null, so every later submit stops at the
			// booth message.
			@Override
			public void onFailed(String response) {
			}
		});
		task.executeFirst(taskTag);
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		startPhotoSource(index);
	}

	/**
	 * A picture to crop, or the chosen category as "name-id".
	 */
	@Override
	public void sendInitImageMessage(String message) {
		super.sendInitImageMessage(message);
		// currentAction comes from the last tap: the picture tap sends the path to cropping, and
		// the category tap gives a category.
		if (currentAction == action_photo) {
			Intent intent = new Intent(context, CropImageActivity.class);
			intent.putExtra("before_crop_image", message);
			((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
		} else {
			// Example: "Fruit-12" splits into two parts and shows "Fruit"; "A-B-3" splits into
			// three, so the whole message is shown.
			String[] nameAndId = message.split("-");
			productCate.setText(nameAndId.length == 2 ? nameAndId[0] : message);
		}
	}

	@Override
	public void sendCropImageMessage(String path) {
		super.sendCropImageMessage(path);
		// Only one picture is kept; each crop replaces the path before it.
		imagesUrl.clear();
		imagesUrl.add(path);
		productImg.setImageBitmap(WebImageCache.readBitMap(path));
	}

	private boolean checkEditInfoSuccess() {
		String msg = null;
		// Checks run in form order and the first empty field sets the message; text that is only
		// spaces counts as empty. The booth is checked last.
		if ("".equals(productName.getText().toString().trim()))
			msg = "请输入商品名";
		else if ("".equals(productPrice.getText().toString().trim()))
			msg = "请输入销售价";
		else if ("".equals(productCate.getText().toString().trim()))
			msg = "请选择分类";
		else if ("".equals(productDesc.getText().toString().trim()))
			msg = "请输入描述";
		else if (currentMerchants == null)
			msg = "没有商家信息";
		if (msg != null)
			AyDialog.showSimpleMsgOnlyOk(context, msg);
		return msg == null;
	}

	private void submit() {
		// The cropped picture, if any, goes up as files next to the requestData map.
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, UploadFile.getUploadFiles(imagesUrl),
				getPostMap());
		task.setCurrentUrl(AppConfig.releaseProductUrl);
		task.setTag(taskTag);
		task.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject object = new JSONObject(response);
					// A missing err counts as -1, so only an explicit err of 0 is a success.
					if (object.optInt("err", -1) != 0) {
						AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
						return;
					}
					// The edited product is refreshed only when editing and the response has
					// productHandler. Its pictures are replaced only when the response lists at
					// least one image.
					if (product != null && object.has("productHandler")) {
						MerchantsProduct.clone2Product(new JSONObject(object.getString("productHandler")), product);
						List<MerchantsImage> images = MerchantsImage.getMerchantsImages(object.optString("images"));
						if (images.size() > 0)
							product.setProductImgs(images);
						// Marks the product object this page was opened with as changed here.
						product.beEditByManager = true;
					}
					AyDialog.showSimpleMsgOnlyOk(context, product == null ? "发布成功" : "修改成功",
							new AyDialog.AyDialogListener() {
								@Override
								public void afterClick() {
									AppNavigator.closeCurrentUi();
								}
							});
				} catch (JSONException e) {
					// A response that is not valid JSON ends with the same failure message as a
					// failed request.
					e.printStackTrace();
					AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
				}
			}

			@Override
			public void onFailed() {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});
		task.executeFirst(taskTag);
	}

	/**
	 * requestData: the product's fields; "pid" when editing; the booth's own category
	 * (categoryId {name, boundBoothId}); the category text as the PRODUCT_CLASSIFY property.
	 */
	private Map<String, String> getPostMap() {
		Map<String, String> map = new HashMap<String, String>();
		JSONObject obj = new JSONObject();
		try {
			// pid is present only when editing; a release sends none.
			if (product != null)
				obj.put("pid", product.getId());
			String name = productName.getText().toString().trim();
			JSONObject categoryId = new JSONObject();
			// currentMerchants is not null here, because submit runs only after
			// checkEditInfoSuccess has passed.
			categoryId.put("name", currentMerchants.getName());
			categoryId.put("boundBoothId", currentMerchants.getId());
			obj.put("categoryId", categoryId);
			obj.put("name", name);
			// The trimmed name is also sent as metaKeywords.
			obj.put("metaKeywords", name);
			obj.put("price", productPrice.getText().toString().trim());
			// Always 9999 for a new or edited product.
			obj.put("quantity", quantity);
			// startDate is in whole seconds: 12345678 ms gives 12345.
			obj.put("startDate", System.currentTimeMillis() / 1000);
			obj.put("shortDescription", productDesc.getText().toString().trim());
			// When editing a product with a non-empty description, that description is kept and
			// the form's text goes only to shortDescription. Otherwise the form's text fills both
			// fields.
			obj.put("description", product == null || "".equals(product.getDescription()) ? productDesc.getText()
					.toString().trim() : product.getDescription());
			// A new product sends spotLayout 0; an edit keeps the product's own value.
			obj.put("spotLayout", product == null ? 0 : product.getSpotLayout());
			obj.put("attrList", new JSONArray());
			// The category text goes in as the PRODUCT_CLASSIFY property of the registry, with
			// sortOrder 1.
			JSONObject classify = new JSONObject();
			classify.put("sortOrder", 1);
			classify.put("value", productCate.getText().toString().trim());
			JSONObject properties = new JSONObject();
			properties.put("PRODUCT_CLASSIFY", classify);
			JSONObject registry = new JSONObject();
			registry.put("discardForgotten", 1);
			registry.put("properties", properties);
			obj.put("registry", registry);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("requestData", obj.toString());
		return map;
	}

	private void deleteProduct() {
		// Sends no files; the map comes from MerchantsProduct.getMySelfPostMap for this product
		// and booth.
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, null,
				MerchantsProduct.getMySelfPostMap(product, currentMerchants));
		task.setCurrentUrl(AppConfig.releaseProductUrl);
		task.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {
			@Override
			public void onSuccess(String response) {
				// Unlike submit, errors here are judged by AyResponseTool.hasError and not by err.
				if (AyResponseTool.hasError(response)) {
					AyDialog.showSimpleMsg(context, "删除失败");
					return;
				}
				// Flags the product object the page was opened with as deleted and changed here.
				product.delete = true;
				product.beEditByManager = true;
				AyDialog.showSimpleMsgOnlyOk(context, "删除成功", new AyDialog.AyDialogListener() {
					@Override
					public void afterClick() {
						AppNavigator.closeCurrentUi();
					}
				});
			}

			@Override
			public void onFailed() {
				AyDialog.showSimpleMsg(context, "删除失败");
			}
		});
		task.executeFirst(taskTag);
	}
}
