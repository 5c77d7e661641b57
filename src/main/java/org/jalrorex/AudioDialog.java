/*
 * Adds no behaviour to AlertDialog.Builder; the constructor passes the context on, so the dialog
 * takes that context's default alert theme.
 */
package org.jalrorex;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 应用的对话框: an AlertDialog.Builder, so title, message, icon, buttons and view chain as usual
 * and show() gives the AlertDialog.
 */
public class AudioDialog extends AlertDialog.Builder {

	public AudioDialog(Context context) {
		super(context);
	}
}
