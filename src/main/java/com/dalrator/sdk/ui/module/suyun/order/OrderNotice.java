package com.dalrator.sdk.ui.module.suyun.order;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One step of an order's history. An order's notice text holds the steps one a line, each as
 * "<date>;<text>".
 */
public class OrderNotice implements Serializable {
	private static final long serialVersionUID = 1L;

	public String date;
	public String content;

	/** A line without ';' is all content. Empty lines are skipped. */
	public static List<OrderNotice> getOrderNotices(String notice) {
		List<OrderNotice> notices = new ArrayList<OrderNotice>();
		if (notice == null)
			return notices;
		for (String line : notice.split("\n")) {
			if (line.trim().equals(""))
				continue;
			OrderNotice orderNotice = new OrderNotice();
			int index = line.indexOf(';');
			orderNotice.date = index < 0 ? "" : line.substring(0, index).trim();
			orderNotice.content = line.substring(index + 1).trim();
			notices.add(orderNotice);
		}
		return notices;
	}
}
