/*
 * First-run screen where the user either sets a login password with a secret question and answer,
 * or skips. Two password fields, a spinner of preset questions whose last entry reveals a
 * free-text question field, and an answer field feed createPassword, which runs from the Create
 * button or the answer field's Done key. createPassword checks the fields in a fixed order, stops
 * at the first problem with a centred toast, then writes everything to the shared SimpleDataCommon
 * store. Both the create and skip paths set the first-start flag and finish the host activity with
 * RESULT_OK, copying the launch intent's extras into the result.
 */
package com.ixmeno.wifipassgen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeno.wifipassgen.R;
import com.ixmeno.wifipassgen.util.SimpleDataCommon;

public class CreatePasswordFragment extends Fragment implements OnClickListener, OnItemSelectedListener {

	private Context mContext;
	private EditText mEditPassword1;
	private EditText mEditPassword2;
	private EditText mEditSecretQuestion;
	private EditText mEditSecretAnswer;
	/**
	 * Filled from the default_secret_questions array; its last element stands for entering an own
	 * question.
	 */
	private String mQuestions[];
	private Spinner mQuestionSpinner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.fragment_create_password, container, false);
		// The host activity, kept for the spinner adapter and the toasts in createPassword.
		mContext = getActivity();

		mEditPassword1 = (EditText) rootView.findViewById(R.id.ed_pass1);
		mEditPassword2 = (EditText) rootView.findViewById(R.id.ed_pass2);
		mEditSecretQuestion = (EditText) rootView.findViewById(R.id.ed_question);
		mEditSecretAnswer = (EditText) rootView.findViewById(R.id.ed_answer);
		// Done in the answer field submits like the Create button; any other IME action returns
		// false so the keyboard handles it as usual.
		mEditSecretAnswer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					createPassword();
					handled = true;
				}
				return handled;
			}
		});

		rootView.findViewById(R.id.btnCreate).setOnClickListener(this);
		rootView.findViewById(R.id.btnWithoutPass).setOnClickListener(this);

		mQuestionSpinner = (Spinner) rootView.findViewById(R.id.sp_questions);
		mQuestions = getResources().getStringArray(R.array.default_secret_questions);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, mQuestions);
		mQuestionSpinner.setAdapter(spinnerAdapter);
		mQuestionSpinner.setPromptId(R.string.secret_question);
		mQuestionSpinner.setOnItemSelectedListener(this);

		if (savedInstanceState != null) {
			String pass1 = savedInstanceState.getString("pass1");
			String pass2 = savedInstanceState.getString("pass2");
			String secretQuestion = savedInstanceState.getString("secretQuestion");
			String answer = savedInstanceState.getString("answer");
			int question = savedInstanceState.getInt("question");
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnCreate: {
				createPassword();
			}
			break;

			case R.id.btnWithoutPass: {
				signInWithoutPass();
			}
			break;

			default:
				break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		// The own-question case is recognised by string equality with the last array entry.
		String question = (String) mQuestionSpinner.getItemAtPosition(position);
		if (question.equals(mQuestions[mQuestions.length - 1])) {
			mEditSecretQuestion.setVisibility(View.VISIBLE);
		} else {
			// Clearing the hidden field keeps an earlier custom question out of the saved state.
			mEditSecretQuestion.setText("");
			mEditSecretQuestion.setVisibility(View.GONE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("pass1", mEditPassword1.getText().toString());
		outState.putString("pass2", mEditPassword2.getText().toString());
		outState.putString("secretQuestion", mEditSecretQuestion.getText().toString());
		outState.putString("answer", mEditSecretAnswer.getText().toString());
		outState.putInt("question", mQuestionSpinner.getSelectedItemPosition());
	}

	/**
	 * Order of checks: non-empty password, matching confirmation, custom question text when the
	 * last entry is chosen, then non-empty answer. Each failure shows a centred long toast and
	 * returns before anything is stored, so settings are written only when all four pass.
	 */
	private void createPassword() {

		String pass1 = mEditPassword1.getText().toString();

		//check if password is set
		if (TextUtils.isEmpty(pass1)) {
			Toast t = Toast.makeText(mContext, R.string.password_hint, Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
			return;
		}

		//check confirmation of entered password
		String pass2 = mEditPassword2.getText().toString();
		// Exact, case-sensitive comparison; "abc" and "abc " count as different.
		if (!pass1.equals(pass2)) {
			Toast t = Toast.makeText(mContext, R.string.password_confirm_fail, Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
			return;
		}

		//check if secret question is entered
		String ownQuestion = mQuestions[mQuestions.length - 1];
		// secretQuestion starts as the chosen preset text and is replaced by the typed text only
		// for the own-question entry.
		String selectedQuestion = (String) mQuestionSpinner.getSelectedItem();
		String secretQuestion = selectedQuestion;
		if (selectedQuestion.equals(ownQuestion)) {
			String enteredQuestion = mEditSecretQuestion.getText().toString();
			if (TextUtils.isEmpty(enteredQuestion)) {
				Toast t = Toast.makeText(mContext, R.string.secret_question_not_selected, Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				return;
			}
			secretQuestion = enteredQuestion;
		}

		//check if secret answer is entered
		String secretAnswer = mEditSecretAnswer.getText().toString();
		if (TextUtils.isEmpty(secretAnswer)) {
			Toast t = Toast.makeText(mContext, R.string.secret_answer_not_entered, Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
			return;
		}

		SimpleDataCommon simpleDataCommon = SimpleDataCommon.getInstance(mContext);
		simpleDataCommon.setLoginPass(pass1);
		simpleDataCommon.setLoginSecretQuestion(secretQuestion);
		simpleDataCommon.setLoginSecretAnswer(secretAnswer);
		// The first-start flag is set here and on the skip path alike.
		simpleDataCommon.setFisrtStart(true);

		Intent result = new Intent();
		Bundle oExtras = getActivity().getIntent().getExtras();	//закинем в результат то что пришло в интенте
		if(oExtras != null)
			result.putExtras(oExtras);
		// setResult comes before finish so the result reaches the caller when the activity closes.
		getActivity().setResult(Activity.RESULT_OK, result);
		getActivity().finish();
	}

	/**
	 * Leaves password, question and answer unchanged and only sets the first-start flag before
	 * returning RESULT_OK the same way as createPassword.
	 */
	private void signInWithoutPass() {
		SimpleDataCommon.getInstance(mContext).setFisrtStart(true);
		Intent result = new Intent();
		Bundle oExtras = getActivity().getIntent().getExtras();	//закинем в результат то что пришло в интенте
		if(oExtras != null)
			result.putExtras(oExtras);
		getActivity().setResult(Activity.RESULT_OK, result);
		getActivity().finish();
	}
}
