package com.dalrator.sdk.beans;

import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.loadimg.LoadImage;

import java.util.List;

/**
 * A user as the backend describes it (the user-info reply, forum authors, order parties, fans).
 * Parsed with fastjson, so the JSON keys are the property names below.
 */
public class UserInfo {

	private String id;
	public String userId;
	public String followerUserId;
	private String phone;
	private String displayName;
	/** Image time stamp of the avatar. */
	private String avatar;
	private String carType;
	private String carNumber;
	/** Names of the member groups the user belongs to. */
	private List<String> huiyuanLevelName;
	private double mainBonusPoint;
	private double mainCredit;
	private double mainSponsorIncome;
	public String tieDate;
	public double total;
	public int totalFollowers;
	public int totalPosts;
	public int totalUserFollowed;
	public boolean iFollowHim;

	/**
	 * Null when the string is null or no JSON object.
	 */
	public static UserInfo getUserInfo(String json) {
		if (json == null)
			return null;
		try {
			return JSON.parseObject(json, UserInfo.class);
		} catch (Exception e) {
			return null;
		}
	}

	public static void showPersonImg(UserInfo userInfo, ImageView view) {
		if (userInfo != null)
			userInfo.showPersonImg(view);
	}

	public void showPersonImg(ImageView view) {
		LoadImage.displayUserInfoImg(this, view);
	}

	/**
	 * circle shows the avatar round; clickable sets whether the view takes taps.
	 */
	public void showPersonImg(ImageView view, boolean circle, boolean clickable) {
		if (circle)
			LoadImage.displayCircleImage(getOttUserIconImageUrl(), view, 0);
		else
			showPersonImg(view);
		view.setClickable(clickable);
	}

	/**
	 * A plate as an ASCII key: letters and digits stay, every other character becomes its
	 * hexadecimal code, e.g. "京A12345" gives "4EACA12345".
	 */
	public static String exChange2(String carNumber) {
		StringBuilder sb = new StringBuilder();
		for (char c : carNumber.toCharArray()) {
			if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))
				sb.append(c);
			else
				sb.append(Integer.toHexString(c).toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * A plate: a province character, a letter, then five letters or digits.
	 */
	public static boolean isCarnumberNO(String carNumber) {
		return carNumber != null && carNumber.matches("[\\u4e00-\\u9fa5][A-Za-z][A-Za-z0-9]{5}");
	}

	/**
	 * The same user: equal ids (id, else followerUserId, else userId).
	 */
	public boolean theSameUserInfo(UserInfo other) {
		return other != null && anyId() != null && anyId().equals(other.anyId());
	}

	private String anyId() {
		if (id != null && !id.equals("") && !id.equals("null"))
			return id;
		if (followerUserId != null && !followerUserId.equals("") && !followerUserId.equals("null"))
			return followerUserId;
		return userId;
	}

	/**
	 * A copy whose null texts are "", so every key is written when it is serialised.
	 */
	public UserInfo zhuanHuanNull2Str() {
		UserInfo u = JSON.parseObject(JSON.toJSONString(this), UserInfo.class);
		if (u.id == null) u.id = "";
		if (u.userId == null) u.userId = "";
		if (u.followerUserId == null) u.followerUserId = "";
		if (u.phone == null) u.phone = "";
		if (u.displayName == null) u.displayName = "";
		if (u.avatar == null) u.avatar = "";
		if (u.carType == null) u.carType = "";
		if (u.carNumber == null) u.carNumber = "";
		if (u.tieDate == null) u.tieDate = "";
		return u;
	}

	public String getShowName() {
		return getShowName(false);
	}

	/**
	 * The display name; without one the phone, with its middle four digits hidden when hidePhone.
	 */
	public String getShowName(boolean hidePhone) {
		if (displayName != null && !displayName.trim().equals(""))
			return displayName;
		if (phone == null)
			return "";
		if (hidePhone && phone.length() >= 11)
			return phone.substring(0, 3) + "****" + phone.substring(7);
		return phone;
	}

	public String getOttUserIconImageUrl() {
		return MousekeTools.makeImageUrl(null, avatar,
				MousekeTools.getImagePis(anyId(), "0", AppConfig.imageSize, "avatar"));
	}

	public String getFormUserIconImageUrl() {
		return getOttUserIconImageUrl();
	}

	private boolean inGroup(String group) {
		return huiyuanLevelName != null && huiyuanLevelName.contains(group);
	}

	public boolean isChaoshi() {
		return inGroup("超市");
	}

	public boolean isHigpaTeacher() {
		return inGroup("老师");
	}

	public boolean isHuiyuanOfXing() {
		return inGroup("会员");
	}

	public boolean isKayidaiHuiyuan() {
		return inGroup("会员");
	}

	public boolean isSijiInWLSJ() {
		return inGroup("司机");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public List<String> getHuiyuanLevelName() {
		return huiyuanLevelName;
	}

	public void setHuiyuanLevelName(List<String> huiyuanLevelName) {
		this.huiyuanLevelName = huiyuanLevelName;
	}

	public double getMainBonusPoint() {
		return mainBonusPoint;
	}

	public void setMainBonusPoint(double mainBonusPoint) {
		this.mainBonusPoint = mainBonusPoint;
	}

	public double getMainCredit() {
		return mainCredit;
	}

	public void setMainCredit(double mainCredit) {
		this.mainCredit = mainCredit;
	}

	public double getMainSponsorIncome() {
		return mainSponsorIncome;
	}

	public void setMainSponsorIncome(double mainSponsorIncome) {
		this.mainSponsorIncome = mainSponsorIncome;
	}
}
