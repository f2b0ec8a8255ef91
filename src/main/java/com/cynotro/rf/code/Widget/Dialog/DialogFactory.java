package com.cynotro.rf.code.Widget.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.cynotro.rf.code.HostelView.HostelView;
import com.cynotro.rf.version.normal.GalleryActivity;

/**
 * Makes the share dialog: for the project open in the editor, or for a saved project.
 */
public class DialogFactory {
	public static ShareDialog createShareDialog(Activity activity, HostelView view) {
		// The dialog is for the project open in the given HostelView.
		return new ShareDialog(activity, view);
	}

	public static Dialog createShareDialog(GalleryActivity activity, int viewId, DialogInterface.OnDismissListener onDismiss) {
		ShareDialog dialog = new ShareDialog(activity, viewId);
		// Only the gallery variant sets a dismiss listener. The editor's dialog gets none here.
		dialog.setOnDismissListener(onDismiss);
		return dialog;
	}
}
