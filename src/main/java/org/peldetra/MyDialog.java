/*
 * Cancelable message dialog whose title and body are set through the chainable setTitle and
 * setContent. onCreate inflates the activity_message layout, copies both strings into its text
 * views and passes them to Helper.textAddTypeface.
 */
package org.peldetra;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import org.dalravik.R;
import org.utils.Helper;

public class MyDialog extends Dialog {

	private String title;
	private String content;
	public Context context;

	public MyDialog(Context context,int theme) {
		super(context,theme);
		super.setCancelable(true);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_message);
		TextView msg = (TextView) findViewById(R.id.content);
		TextView t = (TextView) findViewById(R.id.title);
		msg.setText(content);
		t.setText(title);
		//加入Typeface
		Helper.textAddTypeface(t, context);
		Helper.textAddTypeface(msg, context);
	}

	/**
	 * Call this before the dialog is first shown, because the text is copied into the view only in
	 * onCreate.
	 */
	public MyDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public MyDialog setContent(String content) {
		this.content = content;
		return this;
	}

}
