/*
 * Holds the text, links, images and flags of one share and carries them as JSON. toJsonObject
 * writes the fields, and jsonToShareBody reads them back into a new instance. A key is read only
 * when present, so absent keys keep the field defaults. bigImageUrl, uploadImgUrlList and
 * operation are never written, so they are lost on a round trip. getIconName and refreshUploadImg
 * are helpers over the image fields.
 */
package com.dalrator.sdk.tools.ayshare;

import android.text.TextUtils;

import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity.Mission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareBody {

	public String title;
	public String subTitle;
	public String imageUrl;
	public String shareUrl;
	public String shareUrl_weixin;
	public String message;
	public String readMoreUrl;
	public String badgeTitle;
	public String badgeDescription;
	public String bigImageUrl;
	public String scode;

	public List<String> uploadImgUrlList;

	public boolean copyUrl = false;

	public boolean fromEdit = false;

	public String oldShareUrl;
	public String editShareUrl;
	public String oldShareUrl_edit;
	public String sid;

	public boolean hasUserAd = false;

	public int showType = 6;
	public boolean isQipeiShareBooth = false;

	public boolean canGetMoney = false;

	/**
	 * These are the possible values of operation; a new body starts at operation_yulan.
	 */
	public static final int operation_yulan = 1;
	public static final int operation_share = 2;
	public static final int operation_share_oldUrl = 3;

	public int operation = operation_yulan;

	public Mission mission;

	/**
	 * Leaves the list holding exactly imgUrl, reusing the existing list if there is one. A null
	 * imgUrl is still added.
	 */
	public void refreshUploadImg(String imgUrl) {
		if (uploadImgUrlList != null) {
			uploadImgUrlList.clear();
		} else {
			uploadImgUrlList = new ArrayList<String>();
		}
		uploadImgUrlList.add(imgUrl);
	}

	/**
	 * Maps imageUrl to its cached path through LoadImage and returns only the file name. A null
	 * imageUrl or any exception gives null.
	 */
	public String getIconName() {

		try {
			if (imageUrl != null) {
				String imgUrl = LoadImage.getImageCacheUrl(imageUrl);

				File file = new File(imgUrl);

				return file.getName();
			}
		} catch (Exception e) {
		}
		return null;
	}

	public JSONObject toJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			// org.json drops a key whose value is put as null. Unset string fields are therefore
			// absent from the output and come back null when read.
			jsonObject.put("isQipeiShareBooth", isQipeiShareBooth);

			jsonObject.put("canGetMoney", canGetMoney);
			jsonObject.put("badgeTitle", badgeTitle);
			jsonObject.put("badgeDescription", badgeDescription);
			jsonObject.put("title", title);
			jsonObject.put("subTitle", subTitle);
			jsonObject.put("imageUrl", imageUrl);
			jsonObject.put("shareUrl", shareUrl);
			jsonObject.put("message", message);
			jsonObject.put("readMoreUrl", readMoreUrl);
			jsonObject.put("copyUrl", copyUrl);
			jsonObject.put("fromEdit", fromEdit);
			jsonObject.put("hasUserAd", hasUserAd);
			jsonObject.put("oldShareUrl", oldShareUrl);
			jsonObject.put("editShareUrl", editShareUrl);
			jsonObject.put("oldShareUrl_edit", oldShareUrl_edit);
			jsonObject.put("sid", sid);
			jsonObject.put("showType", showType);

			// scode and shareUrl_weixin are skipped when null or empty, so an empty string does
			// not survive the round trip. mission is stored as a nested object.
			if (!TextUtils.isEmpty(scode)) {
				jsonObject.put("scode", scode);
			}
			if (mission != null) {
				jsonObject.put("mission", mission.toJsonObject());
			}
			if (!TextUtils.isEmpty(shareUrl_weixin)) {
				jsonObject.put("shareUrl_weixin", shareUrl_weixin);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public static ShareBody jsonToShareBody(JSONObject jsonObject) {
		ShareBody shareBody = new ShareBody();
		// All keys are read in this order inside one try block. A value of the wrong type stops
		// the remaining reads, and those fields keep their defaults.
		try {

			if (jsonObject.has("scode")) {
				shareBody.scode = jsonObject.getString("scode");
			}

			if (jsonObject.has("shareUrl_weixin")) {
				shareBody.shareUrl_weixin = jsonObject.getString("shareUrl_weixin");
			}

			if (jsonObject.has("canGetMoney")) {
				shareBody.canGetMoney = jsonObject.getBoolean("canGetMoney");
			}

			if (jsonObject.has("isQipeiShareBooth")) {
				shareBody.isQipeiShareBooth = jsonObject.getBoolean("isQipeiShareBooth");
			}

			if (jsonObject.has("hasUserAd")) {
				shareBody.hasUserAd = jsonObject.getBoolean("hasUserAd");
			}

			if (jsonObject.has("sid")) {
				shareBody.sid = jsonObject.getString("sid");
			}

			if (jsonObject.has("oldShareUrl_edit")) {
				shareBody.oldShareUrl_edit = jsonObject.getString("oldShareUrl_edit");
			}

			if (jsonObject.has("oldShareUrl")) {
				shareBody.oldShareUrl = jsonObject.getString("oldShareUrl");
			}

			if (jsonObject.has("editShareUrl")) {
				shareBody.editShareUrl = jsonObject.getString("editShareUrl");
			}

			if (jsonObject.has("badgeTitle")) {
				shareBody.badgeTitle = jsonObject.getString("badgeTitle");
			}
			if (jsonObject.has("fromEdit")) {
				shareBody.fromEdit = jsonObject.getBoolean("fromEdit");
			}

			if (jsonObject.has("copyUrl")) {
				shareBody.copyUrl = jsonObject.getBoolean("copyUrl");
			}
			if (jsonObject.has("badgeDescription")) {
				shareBody.badgeDescription = jsonObject.getString("badgeDescription");
			}

			if (jsonObject.has("title")) {
				shareBody.title = jsonObject.getString("title");
			}
			if (jsonObject.has("subTitle")) {
				shareBody.subTitle = jsonObject.getString("subTitle");
			}
			if (jsonObject.has("imageUrl")) {
				shareBody.imageUrl = jsonObject.getString("imageUrl");
			}
			if (jsonObject.has("shareUrl")) {
				shareBody.shareUrl = jsonObject.getString("shareUrl");
			}
			if (jsonObject.has("message")) {
				shareBody.message = jsonObject.getString("message");
			}
			if (jsonObject.has("readMoreUrl")) {
				shareBody.readMoreUrl = jsonObject.getString("readMoreUrl");
			}
			if (jsonObject.has("showType")) {
				shareBody.showType = jsonObject.getInt("showType");
			}
			if (jsonObject.has("mission")) {
				// getString returns the nested mission object as JSON text, which Mission.parse
				// reads.
				shareBody.mission = Mission.parse(jsonObject.getString("mission"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shareBody;
	}
}
