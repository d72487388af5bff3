package com.dalrator.sdk.ui.module.lazyboss.bean;

import java.io.Serializable;

/**
 * The order rule of the special data (ZZT.specialDataDict.sysconfigControl): an order without a
 * delivery tag is not sent; the user is asked to call the service line instead.
 */
public class SysconfigControl implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The text of the call dialog. */
	public String alertMessage;
	/** The number the dialog calls. */
	public String serviceCellphone;
}
