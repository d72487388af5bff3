/*
 * A saved edit entry, plus static helpers that keep the entire entry list as one fastjson string
 * in preferences under the key zizhuan_edit_his. Every save or delete reads the whole list,
 * changes it in memory and writes it all back. Calls are therefore not atomic with respect to each
 * other.
 */
package com.dalrator.sdk.ui.module.zizhuan.entity;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.tools.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class EditHistory {
	public String title;
	public String subTitle;
	public String linkUrl;
	public String imgPath;
	public boolean isSelect;

	/**
	 * linkUrl starts as an empty string rather than null, and entries start unselected.
	 */
	public EditHistory() {
		this.linkUrl = "";
		this.isSelect = false;
	}

	/**
	 * Marks the stored entry equal to newHis as selected and clears the flag on all others. If
	 * nothing matches, newHis is appended with its own isSelect value, which is false by default.
	 */
	public static void saveOneEditHistory(Context context, EditHistory newHis) {
		List<EditHistory> lists = getHistories(context);
		boolean isNewOne = true;
		for (EditHistory eidt : lists) {
			if (isTheSame(newHis, eidt)) {
				isNewOne = false;
				eidt.isSelect = true;
			} else {
				eidt.isSelect = false;
			}
		}
		if (isNewOne) {
			lists.add(newHis);
		}
		saveEditHistories(context, lists);
	}

	/**
	 * All four text fields must match. TextUtils.equals counts two nulls as equal, so entries that
	 * both lack a title can still match.
	 */
	public static boolean isTheSame(EditHistory newHis, EditHistory oldHis) {
		boolean samePath = TextUtils.equals(oldHis.imgPath, newHis.imgPath);
		boolean sameTitle = TextUtils.equals(oldHis.title, newHis.title);
		boolean sameSubTitle = TextUtils.equals(oldHis.subTitle, newHis.subTitle);
		boolean sameLinkUrl = TextUtils.equals(oldHis.linkUrl, newHis.linkUrl);
		return samePath && sameTitle && sameSubTitle && sameLinkUrl;
	}

	/**
	 * A match here needs only path, title and subtitle, and linkUrl is ignored. Because check()
	 * rejects null, an entry with any of those three fields null can never be deleted. Only the
	 * first match is removed. The break is required, since continuing the for-each after remove
	 * would throw ConcurrentModificationException.
	 */
	public static void deleteOneEditHistory(Context context, EditHistory eh) {
		List<EditHistory> lists = getHistories(context);
		String path = eh.imgPath;
		String ti = eh.title;
		String sub = eh.subTitle;

		for (EditHistory edit : lists) {
			String path_old = edit.imgPath;
			String ti_old = edit.title;
			String sub_old = edit.subTitle;
			boolean isSamePath = check(path, path_old);
			boolean isSameTitle = check(ti, ti_old);
			boolean isSameSub = check(sub, sub_old);
			if (isSamePath && isSameTitle && isSameSub) {
				lists.remove(edit);
				break;
			}
		}
		saveEditHistories(context, lists);
	}

	/**
	 * Unlike TextUtils.equals, this returns false when either side is null, even if both are.
	 */
	private static boolean check(String path, String path_old) {
		return path != null && path_old != null && path.equals(path_old);
	}

	public static List<EditHistory> getHistories(Context context) {
		PreferenceUtil.init(context);
		String editHis = PreferenceUtil.getString("zizhuan_edit_his", "");
		// An empty string means nothing has been saved yet. A new mutable list is returned so that
		// saveOneEditHistory can add to it.
		if (editHis.equals("")) {
			return new ArrayList<EditHistory>();
		}
		return JSON.parseArray(editHis, EditHistory.class);
	}

	public static void saveEditHistories(Context context, List<EditHistory> editHistories) {
		String editHis = JSON.toJSONString(editHistories);
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("zizhuan_edit_his", editHis);
	}

}
