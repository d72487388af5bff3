package com.dalrator.sdk.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

/**
 * A dialog with a title and one input line. OK hands the typed text to the listener; cancel
 * closes it without a call.
 */
public class AyEditDialog {

	public interface AyEditDialogListener {
		void afterClick(String data);
	}

	/** Asks for a number (an amount or a count). */
	public static void showEditDialog(Context context, String title, AyEditDialogListener listener) {
		show(context, title, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, listener);
	}

	/** Asks for free text. */
	public static void showEditDialogInputText(Context context, String title, AyEditDialogListener listener) {
		show(context, title, InputType.TYPE_CLASS_TEXT, listener);
	}

	private static void show(Context context, String title, int inputType, final AyEditDialogListener listener) {
		final EditText edit = new EditText(context);
		edit.setInputType(inputType);
		new AlertDialog.Builder(context).setTitle(title).setView(edit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.afterClick(edit.getText().toString());
						}
					}
				}).setNegativeButton("取消", null).show();
	}
}
