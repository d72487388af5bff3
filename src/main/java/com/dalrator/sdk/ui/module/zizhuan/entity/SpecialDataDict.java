package com.dalrator.sdk.ui.module.zizhuan.entity;

import com.dalrator.sdk.pay.paymoduleitem.ChooseOption;
import com.dalrator.sdk.ui.module.lazyboss.bean.SysconfigControl;

import java.util.List;

/**
 * The app's special settings from the backend ("specialDataDict" of the app info and of each
 * city of the city list): prices and withdrawal limits, links, the member service entry and the
 * rules other variants read.
 */
public class SpecialDataDict {
	public double MinSharedPrice;
	public double MaxSharedPrice;
	public double MinCPMPrice;
	public double MaxCPMPrice;
	public double MinWithdrawAffiliateEarning;
	public double MinWithdrawAdvertiserFee;
	public double MinWithdrawMoney;

	/** The product category of the membership packages. */
	public String AssetCategoryId;
	public String userRecommendURL;
	public String registrationAgreementURL;
	public String orderSendEmail;

	public AddMissionHelpH5 addMissionHelpH5;
	public DefaltShareInfor defaltShareInfor;
	public StatisticsBreakPoint statisticsBreakPoint;
	public MemberServiceList memberServiceList;
	public List<ChooseOption> rdPayTypeArray;
	public SysconfigControl sysconfigControl;

	public static class AddMissionHelpH5 {
		public String url;
	}

	public static class DefaltShareInfor {
		public String title;
	}

	public static class StatisticsBreakPoint {
		public String alert;
		/** A JSON array of two time strings. */
		public String android;
	}

	/** The item that opens the member service screen. */
	public static class MemberServiceList {
		public Long itemId;
		public Long parentId;
		public Long spotLayout;
		public String title;
		public String type;
	}
}
