/*
 * Collects a name for a password and, when OK is pressed with a non-empty name, passes a new
 * Password record to the hosting MainActivity and closes. The password text is written under the
 * "pass" key when state is saved, and onCreate reads it back before any view exists.
 */
package com.ixmeno.wifipassgen.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmeno.wifipassgen.R;
import com.ixmeno.wifipassgen.activity.MainActivity;
import com.ixmeno.wifipassgen.util.DataBaseHelper;

/**
 * Dialog that asks for a name to store the given password under. On OK it builds a Password and
 * hands it to MainActivity.addPassword. mPass is set by the two-argument constructor, and kept in
 * the saved state for the framework's no-argument one.
 */
@SuppressLint("ValidFragment")
public class AddPassDialogFragment extends DialogFragment implements
		OnClickListener {

	private String mPass = null;
	private Context mContext = null;
	private EditText mNameEditText;

	public AddPassDialogFragment() {

	}

	public AddPassDialogFragment(Context context, String currentPass) {
		this.mContext = context;
		this.mPass = currentPass;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog rebuilt through the no-argument constructor starts with mPass null, so
		// restoring it here, before onCreateView, puts the password back before OK can be pressed.
		if (savedInstanceState != null) mPass = savedInstanceState.getString("pass");
		setStyle(DialogFragment.STYLE_NORMAL, R.style.SimpleNoTitleDialog);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("pass", mPass);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's XML layout parameters are ignored and the
		// dialog window sizes the view.
		View oAddPassDialogView = inflater.inflate(R.layout.dialog_add_pass,
				null);
		oAddPassDialogView.findViewById(R.id.btnOk).setOnClickListener(this);
		mNameEditText = (EditText) oAddPassDialogView.findViewById(R.id.ed_name);
		return oAddPassDialogView;

	}

	@Override
	public void onClick(View v) {

		// The cast requires a MainActivity host; any other activity would throw ClassCastException
		// here.
		MainActivity main = (MainActivity) getActivity();
		switch (v.getId()) {
		case R.id.btnOk: {
			String name = mNameEditText.getText().toString();

			// An empty name only shows a short toast and leaves the dialog open so the user can
			// type one and press OK again.
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(main, getString(R.string.add_name), Toast.LENGTH_SHORT).show();
			} else {
				DataBaseHelper.Password pass = new DataBaseHelper.Password();
				pass.setName(name);
				pass.setPass(mPass);
				main.addPassword(pass);
				// Dismissed only after addPassword has returned, so the record is handed over
				// before the dialog goes away.
				dismiss();
			}
		}
			break;

		default:
			break;
		}
	}
}
