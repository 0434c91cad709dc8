/*
 * Shows a borderless box with a title, the name and password on two lines, and a visible OK
 * button. The title resource id, name and password come from the three-argument constructor and
 * are saved to the bundle, so a recreated instance rebuilds the same text in onCreateView. A
 * caller may attach a ClickListener through the chainable setClickListener, and OK notifies it
 * before dismissing.
 */
package com.ixmeno.wifipassgen.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixmeno.wifipassgen.R;

public class CreatePasswordViewDialog extends DialogFragment {

	/**
	 * A string resource id, not text; it is handed to TextView.setText(int).
	 */
	private int title;
	private String name;
	private String password;

	/**
	 * Not written to the saved state, so it is null after the framework recreates the dialog.
	 */
	private ClickListener mCallbacks;

	/** Used by the framework when it restores the dialog; onCreateView then reads the saved fields. */
	public CreatePasswordViewDialog() {
	}

	public CreatePasswordViewDialog(int title, String name, String password) {
		this.title = title;
		this.name = name;
		this.password = password;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("title", title);
		outState.putString("name", name);
		outState.putString("password", password);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Restored here rather than in onCreate; a freshly constructed dialog has no bundle and
		// keeps its constructor values.
		if (savedInstanceState != null) {
			title = savedInstanceState.getInt("title");
			name = savedInstanceState.getString("name");
			password = savedInstanceState.getString("password");
		}
		Window window = getDialog().getWindow();
		// Window features must be requested before content is set, which happens after
		// onCreateView returns; the transparent background leaves only the layout's own drawing
		// visible.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View v = inflater.inflate(R.layout.create_password_view_dialog, container);
		TextView tv_title = (TextView) v.findViewById(R.id.help_dialog_title);
		TextView content = (TextView) v.findViewById(R.id.help_dialog_content);
		tv_title.setText(title);
		// For example, name "Home" and password "Ab3$" are shown as "Home" on one line and "Ab3$"
		// on the next.
		content.setText(name + "\n" + password);
		Button btn_Ok = (Button) v.findViewById(R.id.help_dialog_btn_ok);
		btn_Ok.setText(android.R.string.ok);
		btn_Ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A dialog restored by the framework has no listener, so OK only closes it.
				if (mCallbacks != null) mCallbacks.onConfirmClick();
				dismiss();
			}
		});

		Button btn_Cancel = (Button) v.findViewById(R.id.help_dialog_btn_cancel);
		btn_Cancel.setText(android.R.string.no);
		btn_Cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallbacks.onCancelClick();
				dismiss();
			}
		});
		// Cancel is wired but hidden, so OK is the only button the user can reach.
		btn_Cancel.setVisibility(View.GONE);
		return v;
	}

	/**
	 * Callback pair for the two buttons; onCancelClick is only tied to the hidden Cancel button.
	 */
	public static interface ClickListener {
		public void onConfirmClick();

		public void onCancelClick();
	}

	/**
	 * Returns this so it can be chained straight after the constructor, e.g. new
	 * CreatePasswordViewDialog(title, name, pass).setClickListener(listener).
	 */
	public CreatePasswordViewDialog setClickListener(ClickListener callbacks) {
		mCallbacks = callbacks;
		return this;
	}
}
