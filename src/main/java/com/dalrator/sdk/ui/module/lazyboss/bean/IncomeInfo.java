/*
 * Plain data holder for one income record: a date string, the amount due, the amount actually
 * received and an order number, with getters, setters and two text forms.
 */
package com.dalrator.sdk.ui.module.lazyboss.bean;

public class IncomeInfo {

	String date;
	double dueFrom;
	double realIncome;
	String orderNumber;

	public IncomeInfo() {
	}

	public IncomeInfo(String date, double dueFrom, double realIncome,
			String orderNumber) {
		super();
		this.date = date;
		this.dueFrom = dueFrom;
		this.realIncome = realIncome;
		this.orderNumber = orderNumber;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public double getDueFrom() {
		return dueFrom;
	}

	public void setDueFrom(double dueFrom) {
		this.dueFrom = dueFrom;
	}

	public double getRealIncome() {
		return realIncome;
	}

	public void setRealIncome(double realIncome) {
		this.realIncome = realIncome;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	/**
	 * Builds the display line from the date, due amount and received amount, leaving out the order
	 * number; the doubles use Java's default formatting, so 100 prints as 100.0.
	 */
	public String toShowString() {
		return this.date + "应收" + this.dueFrom + ",实收" + this.realIncome;
	}

	@Override
	public String toString() {
		return "IncomeInfo [date=" + date + ", dueFrom=" + dueFrom
				+ ", realIncome=" + realIncome + ", orderNumber=" + orderNumber
				+ "]";
	}
}
