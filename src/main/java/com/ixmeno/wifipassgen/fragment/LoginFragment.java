/*
 * Shows a password prompt and, when the typed text equals the login password stored in
 * SimpleDataCommon, finishes the host activity with RESULT_OK and hands back the extras the
 * activity was launched with. A wrong or empty entry only shows a centred toast. The restore
 * button passes control to the host through LoginCallback, which onAttach requires the activity to
 * implement. The screen also carries a rating bar that is hidden for good once the "is_rated" flag
 * in the "simple_pref" preferences is true. A high rating opens the app's store page and a low one
 * opens an email chooser.
 */
package com.ixmeno.wifipassgen.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.ixmeno.lib.exchange.nezabudka.EventCollector;
import com.ixmeno.wifipassgen.R;
import com.ixmeno.wifipassgen.util.LoginCallback;
import com.ixmeno.wifipassgen.util.SettingsCommon;
import com.ixmeno.wifipassgen.util.SimpleDataCommon;

/**
 * Фрагмент с экраном ввода пароля
 */
public class LoginFragment extends Fragment implements OnClickListener {

	private EditText mEditPassword;
	/**
	 * Host activity, cast in onAttach; only the restore button uses it.
	 */
	private LoginCallback mLoginCallback;
	private Animation oAnimation;
	/**
	 * Assigned in both branches of onCreateView because the rating listener and endRateAnimation
	 * both hide it later.
	 */
	private RelativeLayout rateLayout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host without LoginCallback fails here at attach time, with a message naming the
			// activity, rather than later on the first button press.
			mLoginCallback = (LoginCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement LoginCallback");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_login, container, false);
		mEditPassword = (EditText) rootView.findViewById(R.id.ed_pass);
		mEditPassword.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's Done action submits; returning false for other actions
				// leaves them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					signIn();
					handled = true;
				}
				return handled;
			}
		});
		rootView.findViewById(R.id.btnSign).setOnClickListener(this);
		rootView.findViewById(R.id.btnRestore).setOnClickListener(this);

		// Once is_rated has been stored true, the container starts hidden, so the prompt is
		// offered at most until one rating is given.
		if (isRated()) {
			rateLayout = (RelativeLayout) rootView.findViewById(R.id.portal_rate_container);
			rateLayout.setVisibility(View.GONE);
		}
		else
			rateLayout = (RelativeLayout) rootView.findViewById(R.id.portal_rate_container);
		RatingBar rateBar = (RatingBar) rootView.findViewById(R.id.portal_ratingbar);
		rateBar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Ratings of 4 or more, e.g. 4.5, go to the store page and lower ones, e.g. 3.0,
				// go to feedback mail; both paths store is_rated. The rating is cast to long for
				// the event value, so 4.5 is logged as 4.
				if (rating >= 4) {
			        if (SettingsCommon.bUseGoogleAnalytics)
						EventCollector.createGAEvent("helpers", "ratings_request", "rate_4_5", (long) rating);
					endRateAnimation();
					rateLayout.setVisibility(View.GONE);
					setRated(true);
					rateUs();
				}
				else if (rating < 4) {
					if (SettingsCommon.bUseGoogleAnalytics)
						EventCollector.createGAEvent("helpers", "ratings_request", "rate_1_3", (long) rating);
					endRateAnimation();
					rateLayout.setVisibility(View.GONE);
					setRated(true);
					mailFeedback();
				}
			}
		});
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons wired in onCreateView reach this switch; any other id does nothing.
		switch (v.getId()) {
		case R.id.btnRestore:
			mLoginCallback.onRestorePassword();
			break;
		case R.id.btnSign:
			signIn();
			break;
		}
	}

	private void signIn() {
		Activity activity = getActivity();
		// The stored password is read on every attempt, so a password changed elsewhere takes
		// effect at once.
		String password = SimpleDataCommon.getInstance(activity).getLoginPass();
		String enteredPass = mEditPassword.getText().toString();
		// An empty field shows the hint toast and skips the comparison entirely.
		if (TextUtils.isEmpty(enteredPass)) {
			Toast toast = Toast.makeText(getActivity(), R.string.password_hint, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			if (enteredPass.equals(password)) {
				Intent intent = new Intent();
				// Copying the launch extras into the result lets the caller get back whatever it
				// passed in; an activity started without extras returns an empty result intent.
				Bundle oExtras = getActivity().getIntent().getExtras();
				if (oExtras != null)
				    intent.putExtras(oExtras);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			} else {
				Toast t = Toast.makeText(getActivity(), R.string.wrong_password, Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				// A wrong attempt clears the field so the next try starts blank.
				mEditPassword.setText("");
			}
		}
	}
    
    /**
     * Plays the closing animation on the rating container and hides the container again once the
     * animation ends.
     */
    private void endRateAnimation() {
        oAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rate_container_anim_end);
        oAnimation.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {

            	rateLayout.setVisibility(View.GONE);
            }
        });
        rateLayout.startAnimation(oAnimation);
    }

    private void rateUs(){
        // The store link is built from this app's package name. If no app can open it,
        // ActivityNotFoundException is swallowed and nothing is shown, although bRateShown has
        // already been set.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName()); 
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
        	SettingsCommon.bRateShown=true;
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
        }        
    }

	private void mailFeedback() {
		// ACTION_SENDTO with a mailto URI limits the chooser to email apps; the subject comes from
		// a string resource.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
				Uri.fromParts("mailto", "feedback@company.example", null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				getResources().getString(R.string.rate_dialog_report_problem));
		startActivity(Intent.createChooser(emailIntent, "Email"));
	}

	private void setRated(Boolean rated) {
		// Shares the file name "simple_pref" and key "is_rated" with isRated; both must change
		// together. commit() writes synchronously and its boolean result is ignored.
		SharedPreferences sPref = getActivity().getSharedPreferences("simple_pref", Context.MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putBoolean("is_rated", rated);
		ed.commit();
	}

	private boolean isRated() {
		SharedPreferences sPref = getActivity().getSharedPreferences("simple_pref", Context.MODE_PRIVATE);
		// The default of false makes the rating prompt visible on first use.
		return sPref.getBoolean("is_rated", false);
	}
}
