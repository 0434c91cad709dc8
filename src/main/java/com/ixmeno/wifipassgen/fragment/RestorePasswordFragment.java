/*
 * Lets the user reset the login by answering the stored secret question. onCreateView puts the
 * question from SimpleDataCommon into a text field and caches the stored answer. restorePassword
 * compares the typed answer with that cached value. On a match it clears the stored password,
 * question and answer, then calls onRestoreSuccess on the host. onAttach requires that host to
 * implement LoginCallback.
 */
package com.ixmeno.wifipassgen.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.ixmeno.wifipassgen.R;
import com.ixmeno.wifipassgen.util.LoginCallback;
import com.ixmeno.wifipassgen.util.SimpleDataCommon;

/**
 * Фрагмент экрана с полем для ввода ответа на секретный вопрос для
 * восстановления пароля
 */
public class RestorePasswordFragment extends Fragment implements
		OnClickListener {

	private EditText mEditSecretAnswer;
	/**
	 * Read once in onCreateView; restorePassword compares against this copy rather than reading
	 * the store again.
	 */
	private String mSecretAnswer;
	private LoginCallback mLoginCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time with a message naming the activity if the host lacks
			// LoginCallback.
			mLoginCallback = (LoginCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement LoginCallback");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_restore, container,
				false);
		EditText editSecretQuestion = (EditText) rootView
				.findViewById(R.id.ed_question);
		mEditSecretAnswer = (EditText) rootView.findViewById(R.id.ed_answer);
		mEditSecretAnswer.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's Done action submits; other actions return false and keep
				// their default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					restorePassword();
					handled = true;
				}
				return handled;
			}
		});
		rootView.findViewById(R.id.btnRestore).setOnClickListener(this);
		SimpleDataCommon simpleDataCommon = SimpleDataCommon
				.getInstance(getActivity());
		// The question is shown in an editable field, but nothing reads that field back.
		editSecretQuestion.setText(simpleDataCommon.getLoginSecretQuestion());
		mSecretAnswer = simpleDataCommon.getLoginSecretAnswer();
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRestore:
			restorePassword();
			break;
		}
	}

	private void restorePassword() {
		Context context = getActivity();
		SimpleDataCommon simpleDataCommon = SimpleDataCommon
				.getInstance(context);
		String answer = mEditSecretAnswer.getText().toString();
		// An empty answer shows a toast and is never compared.
		if (TextUtils.isEmpty(answer)) {
			Toast t = Toast.makeText(context, R.string.secret_answer_not_entered,
					Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		} else {
			// The comparison is exact and case-sensitive, so "Rex" does not match "rex".
			if (answer.equals(mSecretAnswer)) {
				// All three values are cleared before the callback, so the host already sees the
				// reset state when onRestoreSuccess runs.
				simpleDataCommon.setLoginPass(null);
				simpleDataCommon.setLoginSecretQuestion(null);
				simpleDataCommon.setLoginSecretAnswer(null);
				mLoginCallback.onRestoreSuccess();
			} else {
				Toast t = Toast.makeText(context,
						R.string.wrong_secret_answer, Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				// A wrong answer clears the field for the next attempt.
				mEditSecretAnswer.setText("");
			}
		}
	}
}
