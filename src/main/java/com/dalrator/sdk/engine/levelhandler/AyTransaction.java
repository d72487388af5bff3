/*
 * Holds the ids and display options of one level of the item tree behind plain getters and
 * setters. spotLayout starts at 0 unless the three-argument constructor sets it, useAsMacro starts
 * null and ayforce starts false.
 */
package com.dalrator.sdk.engine.levelhandler;

/**
 * One level of the item tree: the item shown (transactionId) under its parent, with the layout
 * it is shown in.
 */
public class AyTransaction {

	private Long transactionId;
	private Long parentId;
	private Long spotLayout = 0L;
	private String useAsMacro;
	private boolean ayforce = false;

	public AyTransaction(Long transactionId, Long parentId) {
		this.transactionId = transactionId;
		this.parentId = parentId;
	}

	public AyTransaction(Long transactionId, Long parentId, int spotLayout) {
		this(transactionId, parentId);
		// The two-argument constructor sets both ids first; the int layout is then boxed into a
		// Long, so 3 becomes 3L.
		this.spotLayout = Long.valueOf(spotLayout);
	}

	public Long getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(Long transactionId) {
		this.transactionId = transactionId;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public Long getSpotLayout() {
		return spotLayout;
	}

	public void setSpotLayout(Long spotLayout) {
		this.spotLayout = spotLayout;
	}

	public String getUseAsMacro() {
		return useAsMacro;
	}

	public boolean isAyforce() {
		return ayforce;
	}

}
