package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;
import android.text.TextUtils;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the user centre's function list: a name and an icon, and the screen a tap opens
 * (displayNextUi). The plain row opens its link page (M_ShowH5ByUrl, 10174) when a link is set;
 * the subclasses open their own screens.
 */
public class UserInfoFuctionMain {

	/** M_ShowH5ByUrl: a page by its URL. */
	private static final int TYPE_LINK_PAGE = 10174;

	protected Context context;
	protected String functionName = "";
	protected int iconRes = ResourceIndexer.getResourceId("R.drawable.user_function_icon");
	protected String linkUrl;
	/** The link page carries the invite strip that shares the user's recommendation code. */
	protected boolean clickYaoqing = false;
	protected String[] phoneNumbers;

	public UserInfoFuctionMain(Context context) {
		this.context = context;
	}

	public void displayNextUi() {
		if (TextUtils.isEmpty(linkUrl))
			return;
		JSONObject object = new JSONObject();
		try {
			object.put("tag_linkUrl", linkUrl);
			object.put("tag_ScreenTitle", functionName);
			object.put("tag_ClickYaoqing", clickYaoqing);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MousekeTools.displayNextUi(TYPE_LINK_PAGE, context, object);
	}

	/**
	 * Opens the screen of the type with this row's name as its title ("title_tag_from_parent").
	 */
	protected void openScreen(int type) {
		JSONObject object = new JSONObject();
		try {
			object.put("title_tag_from_parent", functionName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MousekeTools.displayNextUi(type, context, object);
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setClickYaoqing(boolean clickYaoqing) {
		this.clickYaoqing = clickYaoqing;
	}

	public void setPhoneNumbers(String[] phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}
}
