package com.dalrator.sdk.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The app's message dialogs: a notice with OK, a question with OK and cancel, and the call
 * dialog that dials a phone number.
 */
public class AyDialog {

	public interface AyDialogListener {
		/** The user pressed OK. */
		void afterClick();
	}

	public interface AyDialogLastListener {
		/** The first button (okText) was pressed. */
		void clickOk();

		/** The second button (cancelText) was pressed. */
		void clickCancel();
	}

	private Context context;
	private AyDialogListener listener;
	private AlertDialog dialog;

	public AyDialog(Context context) {
		this.context = context;
	}

	public void setListener(AyDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Title and message with OK (calls the listener) and cancel.
	 */
	public void show(String title, String msg) {
		dismiss();
		dialog = builder(context, title, msg, current).setNegativeButton("取消", null).show();
	}

	/** OK calls the listener set when it is pressed, which a caller may set after show. */
	private final AyDialogListener current = new AyDialogListener() {
		public void afterClick() {
			if (listener != null)
				listener.afterClick();
		}
	};

	/**
	 * The message with OK only; OK calls the listener.
	 */
	public void showOnlyOk(String msg) {
		dismiss();
		dialog = builder(context, null, msg, current).show();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	private static AlertDialog.Builder builder(Context context, String title, String msg,
			final AyDialogListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null)
							listener.afterClick();
					}
				});
		if (title != null)
			builder.setTitle(title);
		return builder;
	}

	public static void showSimpleMsgOnlyOk(Context context, String msg) {
		showSimpleMsgOnlyOk(context, msg, null);
	}

	public static void showSimpleMsgOnlyOk(Context context, String msg, AyDialogListener listener) {
		builder(context, null, msg, listener).setCancelable(listener == null).show();
	}

	public static void showSimpleMsgOnlyOk(Context context, String title, String msg,
			AyDialogListener listener) {
		builder(context, title, msg, listener).setCancelable(listener == null).show();
	}

	/**
	 * A notice whose icon tells its kind (1 = warning).
	 */
	public static void showSimpleMsgOnlyOk(Context context, int kind, String msg) {
		AlertDialog.Builder builder = builder(context, null, msg, null);
		if (kind == 1)
			builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.show();
	}

	public static void showSimpleMsg(Context context, String msg) {
		showSimpleMsgOnlyOk(context, msg);
	}

	/**
	 * A question: OK calls the listener, cancel only closes.
	 */
	public static void showSimpleMsg(Context context, String msg, AyDialogListener listener) {
		builder(context, null, msg, listener).setNegativeButton("取消", null).show();
	}

	public static void showSimpleMsg(Context context, String msg, String okText, String cancelText,
			final AyDialogLastListener listener) {
		new AlertDialog.Builder(context).setMessage(msg)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.clickOk();
					}
				}).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.clickCancel();
					}
				}).show();
	}

	public static void showCallPhoneDialog(Context context, String phone) {
		showCallPhoneDialog(context, "拨打 " + phone + " ?", "拨打", phone);
	}

	/**
	 * The message with a call button that opens the dialer on the number, and cancel.
	 */
	public static void showCallPhoneDialog(final Context context, String msg, String callText,
			final String phone) {
		new AlertDialog.Builder(context).setMessage(msg)
				.setPositiveButton(callText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}).setNegativeButton("取消", null).show();
	}
}
