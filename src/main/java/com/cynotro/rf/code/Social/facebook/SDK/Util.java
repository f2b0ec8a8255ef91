/*
 * Shows simple alert dialogs with a single OK button; each overload passes its arguments on to the
 * four-argument method, which builds and shows the dialog at once.
 */
package com.cynotro.rf.code.Social.facebook.SDK;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cynotro.rf.version.normal.R;

/**
 * Alert helpers: a message with one OK button.
 */
public class Util {
	public static void showAlert(Context context, String title, String message) {
		// With a null listener, OK just closes the dialog.
		showAlert(context, title, message, null);
	}

	public static void showAlert(Context context, String title, String message, DialogInterface.OnClickListener onOk) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.lab_ok, onOk)
				.show();
	}

	public static void showAlertNoTitle(Context context, String message, DialogInterface.OnClickListener onOk) {
		// The title is null, so the dialog shows only the message.
		showAlert(context, null, message, onOk);
	}
}
