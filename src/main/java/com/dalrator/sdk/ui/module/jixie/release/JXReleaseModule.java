/*
 * Builds the post or edit form for a machinery ad, and cateName drives most of the later choices.
 * initMainLayout settles cateName first, and from it come the visible rows, the labels, the price
 * unit and the spotLayout that is sent. Each picker passes its action code, and
 * sendInitImageMessage writes the returned value into the field that matches action_current. On
 * submit, checkAndSubmit checks the title and the phone and may add a type picture. mergeRegistry
 * then turns the fields into registry attributes, and mergeProduct writes the product JSON.
 */
package com.dalrator.sdk.ui.module.jixie.release;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form that posts or edits a machinery ad. The item's spotLayout names the kind: 169 求租,
 * 170 出租, 171 求售, 172 出售, 173 求职 (an edited ad keeps its own kind). The kind decides the
 * fields shown; rent and job ads are posted with spotLayout 177, sale ads with 178. An ad posted
 * without a photo carries the picture of its machine type.
 */
public class JXReleaseModule extends JXBaseReleaseModule {

	/**
	 * Registry keys for the ad's properties. The adapters read P_LEI_BIE, P_JIA_GE and P_REGION
	 * back under the same strings.
	 */
	public static final String KEY_LEI_BIE = "P_LEI_BIE";
	public static final String KEY_JI_XING = "P_JI_XING";
	public static final String KEY_PIN_PAI = "P_PIN_PAI";
	public static final String KEY_DA_XIAO = "P_DA_XIAO";
	public static final String KEY_ZHI_WEI = "P_ZHI_WEI";
	public static final String KEY_JIA_GE = "P_JIA_GE";
	public static final String KEY_RI_QI = "P_RI_QI";
	public static final String KEY_LIAN_XI_REN = "P_LIAN_XI_REN";
	public static final String KEY_DIAN_HUA = "P_DIAN_HUA";
	public static final String KEY_REGION = "P_REGION";

	/**
	 * sendInitImageMessage matches action_current against these codes to pick the field that
	 * receives a chosen value.
	 */
	private static final int action_photo = 1;
	private static final int action_date = 2;
	private static final int action_jixing = 3;
	private static final int action_pinpai = 4;
	private static final int action_size = 5;
	private static final int action_zhiwei = 6;
	private static final int action_danwei = 7;

	/**
	 * Sale ads are always priced in this one unit; the unit picker row is hidden for them.
	 */
	private static final String saleUnit = "万元";

	/**
	 * Only a starting value; initMainLayout replaces it with getCateName().
	 */
	private String cateName = cateName_chuzu;

	private EditText title, price, contact, phone, desc;
	private TextView jixing, pinpai, size, zhiwei, danwei, date;

	public JXReleaseModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);
	}

	/** The kind of the ad: the edited ad's own, else the one the item's spotLayout names. */
	private String getCateName() {
		// An edited ad's stored kind wins over the spotLayout, so editing never changes an ad's
		// kind.
		if (editProduct != null && !editProduct.getValueOtherAttr(KEY_LEI_BIE).equals("")) {
			return editProduct.getValueOtherAttr(KEY_LEI_BIE);
		}
		// A missing transaction or spotLayout becomes 0 and falls to the default 出租, as 170 does.
		long spotLayout = transaction == null || transaction.getSpotLayout() == null ? 0
				: transaction.getSpotLayout();
		switch ((int) spotLayout) {
		case 169:
			return cateName_qiuzu;
		case 171:
			return cateName_qiushou;
		case 172:
			return cateName_chushou;
		case 173:
			return cateName_qiuzhi;
		default:
			return cateName_chuzu;
		}
	}

	private boolean isSale() {
		return cateName.equals(cateName_chushou) || cateName.equals(cateName_qiushou);
	}

	@Override
	protected void initMainLayout() {
		// This must come first, because every line below reads cateName.
		cateName = getCateName();
		// For example, a new 求租 ad gets the title "发布求租".
		setTitle((editProduct != null ? "编辑" : "发布") + cateName);
		View main = View.inflate(context, ResourceIndexer.getResourceId("R.layout.jx_release"), null);
		currentLayout.addView(main, params);

		title = (EditText) findViewById(main, ResourceIndexer.getResourceId("R.id.jx_release_title"));
		price = (EditText) findViewById(main, ResourceIndexer.getResourceId("R.id.jx_release_price"));
		contact = (EditText) findViewById(main, ResourceIndexer.getResourceId("R.id.jx_release_contact"));
		phone = (EditText) findViewById(main, ResourceIndexer.getResourceId("R.id.jx_release_phone"));
		desc = (EditText) findViewById(main, ResourceIndexer.getResourceId("R.id.jx_release_desc"));
		jixing = initChoice(main, "jixing", action_jixing, jixingArray);
		pinpai = initChoice(main, "pinpai", action_pinpai, pinpaiArray);
		size = initChoice(main, "size", action_size, sizeArray);
		zhiwei = initChoice(main, "zhiwei", action_zhiwei, zhiweiArray);
		danwei = initChoice(main, "danwei", action_danwei, danweiArray);
		date = (TextView) findViewById(main, ResourceIndexer.getResourceId("R.id.jx_release_date"));
		date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseDate(action_date);
			}
		});

		// Example for 求租 (offer false, job false): the photo part, brand and job rows hide, and
		// size, unit and date show. For 出售: photo, brand and date show, and size, job and unit
		// hide.
		boolean offer = cateName.equals(cateName_chuzu) || cateName.equals(cateName_chushou);
		boolean job = cateName.equals(cateName_qiuzhi);
		showRow(main, "jx_release_img_part", offer);
		showRow(main, "jx_release_row_pinpai", !job && !cateName.equals(cateName_qiuzu));
		showRow(main, "jx_release_row_size", !job && !isSale());
		showRow(main, "jx_release_row_zhiwei", job);
		showRow(main, "jx_release_row_danwei", !isSale());
		// The labels follow the same flags. 求售 gives the price label "预算(万元)" and 出租 gives "价格";
		// the date label is "出厂日期" for sale ads and "可租日期" for 出租.
		showRow(main, "jx_release_row_date", !job && !cateName.equals(cateName_qiushou));
		((TextView) findViewById(main, ResourceIndexer.getResourceId("R.id.jx_release_price_label")))
				.setText(job ? "期望薪资" : (offer ? "价格" : "预算") + (isSale() ? "(" + saleUnit + ")" : ""));
		((TextView) findViewById(main, ResourceIndexer.getResourceId("R.id.jx_release_date_label")))
				.setText(isSale() ? "出厂日期" : (offer ? "可租日期" : "需用日期"));

		initUploadImgLayout(main);
		setGridViewFunction(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the add cell reacts; taps on images already chosen do nothing here.
				if (imageAdapter.isAddCell(position)) {
					// Set before the sheet opens, so the picked image lands in imagesUrl through
					// sendInitImageMessage.
					action_current = action_photo;
					ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
							.setCancelButtonTitle("取消").setOtherButtonTitles(AppConfig.photoSourceTitles)
							.setCancelableOnTouchOutside(true).setListener(JXReleaseModule.this).show();
				}
			}
		});

		AyButton ok = (AyButton) findViewById(main, ResourceIndexer.getResourceId("R.id.jx_release_submit"));
		ok.setSpecialBtn(context, ThemeColors.specialBtnNormalColor, ThemeColors.specialBtnPressedColor,
				ThemeColors.specialBtnTextColor);
		ok.setText("发布");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					checkAndSubmit();
			}
		});
		// Called last, once every field it writes has been found.
		fillForm();
	}

	private TextView initChoice(View main, String name, final int action, final String[] choices) {
		TextView view = (TextView) findViewById(main, ResourceIndexer.getResourceId("R.id.jx_release_" + name));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseSingleBottom(action, choices);
			}
		});
		return view;
	}

	private void showRow(View main, String id, boolean show) {
		findViewById(main, ResourceIndexer.getResourceId("R.id." + id)).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** An edited ad fills the form; a new one starts with the user's phone and the first unit. */
	private void fillForm() {
		if (editProduct == null) {
			UserInfo user = DalratorLoginAdapter.getUserInfoFromLocal();
			if (user != null)
				phone.setText(user.getPhone());
			// A new ad starts on the first unit, and getPriceText appends whatever unit is shown.
			danwei.setText(danweiArray[0]);
			return;
		}
		title.setText(editProduct.getName());
		jixing.setText(editProduct.getValueOtherAttr(KEY_JI_XING));
		pinpai.setText(editProduct.getValueOtherAttr(KEY_PIN_PAI));
		size.setText(editProduct.getValueOtherAttr(KEY_DA_XIAO));
		zhiwei.setText(editProduct.getValueOtherAttr(KEY_ZHI_WEI));
		date.setText(editProduct.getValueOtherAttr(KEY_RI_QI));
		contact.setText(editProduct.getValueOtherAttr(KEY_LIAN_XI_REN));
		phone.setText(editProduct.getValueOtherAttr(KEY_DIAN_HUA));
		// A stored description equal to the literal "description" is shown as empty.
		desc.setText(editProduct.getDescription().equals("description") ? "" : editProduct.getDescription());
		// The price is stored with its unit, e.g. "300元/天".
		String jiage = editProduct.getValueOtherAttr(KEY_JIA_GE);
		// The unit is reset, then the first entry in array order that ends the stored price is cut
		// off. For example, if "元/天" is in danweiArray, "300元/天" gives price "300" with unit
		// "元/天"; a sale price "50万元" gives "50". If no unit matches, the whole string stays in the
		// price field.
		danwei.setText(danweiArray[0]);
		for (String unit : isSale() ? new String[] { saleUnit } : danweiArray) {
			if (jiage.endsWith(unit)) {
				jiage = jiage.substring(0, jiage.length() - unit.length());
				danwei.setText(unit);
				break;
			}
		}
		price.setText(jiage);
	}

	private void checkAndSubmit() {
		if (TextUtils.isEmpty(title.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请填写标题");
			return;
		}
		if (TextUtils.isEmpty(phone.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请填写联系电话");
			return;
		}
		// Without a photo the ad carries its machine type's picture (a new ad, or one without
		// any picture yet).
		if (imagesUrl.size() == 0 && (editProduct == null || editProduct.getFirstImg() == null)) {
			// The value save2Local returns for the machine-type text becomes the only image. It is
			// added before submit so that it is sent with the ad. An edited ad that already has a
			// picture gets nothing added.
			imagesUrl.add(save2Local(context, jixing.getText().toString()));
		}
		submit();
	}

	private String getPriceText() {
		String value = price.getText().toString().trim();
		if (value.equals(""))
			return "";
		// "300" with unit "元/天" gives "300元/天", and a sale price "50" gives "50万元". An empty price
		// stays empty, so a unit is never stored alone.
		return value + (isSale() ? saleUnit : danwei.getText().toString());
	}

	@Override
	protected JSONObject mergeRegistry() {
		List<ReleaseOtherAttr> attrs = new ArrayList<ReleaseOtherAttr>();
		attrs.add(new ReleaseOtherAttr(KEY_LEI_BIE, cateName));
		attrs.add(new ReleaseOtherAttr(KEY_JI_XING, jixing.getText().toString()));
		attrs.add(new ReleaseOtherAttr(KEY_PIN_PAI, pinpai.getText().toString()));
		attrs.add(new ReleaseOtherAttr(KEY_DA_XIAO, size.getText().toString()));
		attrs.add(new ReleaseOtherAttr(KEY_ZHI_WEI, zhiwei.getText().toString()));
		attrs.add(new ReleaseOtherAttr(KEY_JIA_GE, getPriceText()));
		attrs.add(new ReleaseOtherAttr(KEY_RI_QI, date.getText().toString()));
		attrs.add(new ReleaseOtherAttr(KEY_LIAN_XI_REN, contact.getText().toString().trim()));
		attrs.add(new ReleaseOtherAttr(KEY_DIAN_HUA, phone.getText().toString().trim()));
		// The city is dropped when it equals the province, so province "北京", city "北京" and
		// district "朝阳" give "北京朝阳". An empty region on an edit keeps the ad's stored region.
		String region = province + (city.equals(province) ? "" : city) + district;
		if (region.equals("") && editProduct != null)
			region = editProduct.getValueOtherAttr(KEY_REGION);
		attrs.add(new ReleaseOtherAttr(KEY_REGION, region));
		return getRegistryObj(attrs);
	}

	@Override
	protected void mergeProduct(JSONObject json) {
		try {
			json.put("name", title.getText().toString().trim());
			// The price is sent here without its unit; the registry's P_JIA_GE carries the unit.
			json.put("price", price.getText().toString().trim());
			String description = desc.getText().toString().trim();
			// An empty description is left out of the JSON rather than sent blank.
			if (!description.equals(""))
				json.put("description", description);
			json.put("shortDescription", cateName + " " + jixing.getText().toString());
			json.put("metaKeywords", JX_FixKeyWords + "," + JX_product_KeyWords + "," + cateName);
			// This pairs with JXMixProductAdapter, which shows 178 in the sale row and everything
			// else in the rent row.
			json.put("spotLayout", isSale() ? 178 : 177);
			JSONObject category = new JSONObject();
			category.put("name", cateName);
			category.put("boundBoothId", currentMerchants.getId());
			// The category goes as an object holding the kind and the current merchant's id.
			json.put("categoryId", category);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendInitImageMessage(String value) {
		super.sendInitImageMessage(value);
		switch (action_current) {
		case action_photo:
			// A photo picked once IMG_count images are already held is dropped without notice.
			if (imagesUrl.size() < IMG_count) {
				imagesUrl.add(value);
				imageAdapter.notifyDataSetChanged();
			}
			break;
		case action_date:
			date.setText(value);
			break;
		case action_jixing:
			jixing.setText(value);
			break;
		case action_pinpai:
			pinpai.setText(value);
			break;
		case action_size:
			size.setText(value);
			break;
		case action_zhiwei:
			zhiwei.setText(value);
			break;
		case action_danwei:
			danwei.setText(value);
			break;
		}
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// The sheet's button index is passed on as the photo source choice.
		startPhotoSource(index);
	}
}
