/*
 * Main generator screen: four character-class toggles and a length seek bar drive PassGenerator,
 * and each result is shown, stored as the current password in SimpleDataCommon and announced to
 * the home-screen widget by broadcast. Settings are read from SimpleDataCommon in onViewCreated
 * and every change is written back at once. The Generate button's enabled state reflects whether
 * any class is checked, and the seek bar and toggle handlers regenerate by calling performClick on
 * it only while it is enabled. A rating bar is shown until the first rating; the choice is kept in
 * the simple_pref preferences and leads either to the store page or to a feedback email.
 */
package com.ixmeno.wifipassgen.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixmeno.lib.exchange.base.nezabudka.ACTIVITIES;
import com.ixmeno.lib.exchange.nezabudka.EventCollector;
import com.ixmeno.wifipassgen.R;
import com.ixmeno.wifipassgen.activity.MainActivity;
import com.ixmeno.wifipassgen.util.PassGenerator;
import com.ixmeno.wifipassgen.util.SettingsCommon;
import com.ixmeno.wifipassgen.util.SimpleDataCommon;
import com.ixmeno.wifipassgen.view.AutofitTextView;
import com.ixmeno.wifipassgen.widget.WidgetProvider;

public class GenerateFragment extends Fragment implements OnClickListener {

    private TextView mLengthTextView;
    private AutofitTextView mPassTextView;
    private CheckBox mUpRegCheckBox;
    private CheckBox mDownRegCheckBox;
    private CheckBox mDigitalRegCheckBox;
    private CheckBox mSpecCharsRegCheckBox;
    private SeekBar mLengthSeekBar;
    private Button mGenButton;
    /**
     * Shared settings store, set in onViewCreated and used by every handler and by
     * generateAndCopy.
     */
    private SimpleDataCommon mSimpleDataCommon;
    private RelativeLayout rateLayout;
    private Animation oAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the view to container itself.
        return inflater.inflate(R.layout.fragment_generate, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        mSimpleDataCommon = SimpleDataCommon.getInstance(getActivity());

        // Portal's views
        mPassTextView = (AutofitTextView) view.findViewById(R.id.txtPass);
        mUpRegCheckBox = (CheckBox) view.findViewById(R.id.cbUpReg);
        mDownRegCheckBox = (CheckBox) view.findViewById(R.id.cbDownReg);
        mDigitalRegCheckBox = (CheckBox) view.findViewById(R.id.cbDigital);
        mSpecCharsRegCheckBox = (CheckBox) view.findViewById(R.id.cbSpecChars);
        view.findViewById(R.id.btnGen).setOnClickListener(this);
        view.findViewById(R.id.btnCreate).setOnClickListener(this);

        view.findViewById(R.id.llUpReg).setOnClickListener(this);
        view.findViewById(R.id.llDownReg).setOnClickListener(this);
        view.findViewById(R.id.llDigital).setOnClickListener(this);
        view.findViewById(R.id.llSpecChars).setOnClickListener(this);
        view.findViewById(R.id.btn_seekbar_minus).setOnClickListener(this);
        view.findViewById(R.id.btn_seekbar_plus).setOnClickListener(this);

        mLengthTextView = (TextView) view.findViewById(R.id.txtLength);
        mLengthSeekBar = (SeekBar) view.findViewById(R.id.sbLength);
        mGenButton = (Button) view.findViewById(R.id.btnGen);
        // Set before the change listener is attached, so restoring the stored length causes no
        // regeneration. Progress is stored without the offset: 8 means 12 characters.
        mLengthSeekBar.setProgress(mSimpleDataCommon.getSettingsLength());

        mLengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // shown and generated length is the progress offset by 4
                mLengthTextView.setText(getString(R.string.pass_length, progress + 4));
                mSimpleDataCommon.setSettingsLength(progress);

                // Every length change regenerates immediately while at least one class is enabled.
                if (mGenButton.isEnabled()) {
                    // performClick goes through onClick's btnGen case to generateAndCopy, so the
                    // new length takes effect at once.
                    mGenButton.performClick();
                }
            }
        });

        // rate ui and flow
        if (isRated()) {
            // isRated reads simple_pref, so once any rating has been given the container stays
            // hidden on later openings.
            rateLayout = (RelativeLayout) view.findViewById(R.id.portal_rate_container);
            rateLayout.setVisibility(View.GONE);
        } else {
            rateLayout = (RelativeLayout) view.findViewById(R.id.portal_rate_container);
        }

        final RatingBar rateBar = (RatingBar) view.findViewById(R.id.portal_ratingbar);
        rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBarSend, float rating, boolean fromUser) {

                // Ratings of 4 or more open the store page and lower ones open a feedback email.
                // Both branches hide the container and record the rating, so the prompt is shown
                // only until the first rating.
                if (rating >= 4.0f) {

                    // Sent only while SettingsCommon.bUseGoogleAnalytics is set; the rating is cut
                    // to a long, e.g. 4.5 becomes 4.
                    if(SettingsCommon.bUseGoogleAnalytics)
                        EventCollector.createGAEvent("helpers", "ratings_request", "rate_4_5", (long) rating);
                    endRateAnimation();
                    rateLayout.setVisibility(View.GONE);
                    setRated(true);
                    rateUs();

                } else if (rating < 4.0f) {

                    if (SettingsCommon.bUseGoogleAnalytics)
                        EventCollector.createGAEvent("helpers", "ratings_request", "rate_1_3", (long) rating);
                    endRateAnimation();
                    rateLayout.setVisibility(View.GONE);
                    setRated(true);
                    mailFeedback();
                }
            }
        });

        //set current values
        String pass = mSimpleDataCommon.getCurrentPass();
        // Checkbox states are restored before the possible first generation below, because
        // generateAndCopy reads them.
        mUpRegCheckBox.setChecked(mSimpleDataCommon.getSettingsUp());
        mDownRegCheckBox.setChecked(mSimpleDataCommon.getSettingsDown());
        mDigitalRegCheckBox.setChecked(mSimpleDataCommon.getSettingsDigital());
        mSpecCharsRegCheckBox.setChecked(mSimpleDataCommon.getSettingsSpec());
        // Shows progress + 4, the same offset generateAndCopy uses.
        mLengthTextView.setText(getString(R.string.pass_length, mLengthSeekBar.getProgress() + 4));

        // A stored password is shown as it is; a new one is generated only when none exists (null
        // or empty), which also refreshes the widget.
        if (TextUtils.isEmpty(pass)) {
            generateAndCopy();
        } else {
            mSimpleDataCommon.setCurrentPass(pass);
            mPassTextView.setText(pass);
        }

        // account event "open Portal"
        EventCollector.createEventActivityOpen(ACTIVITIES.ACT_PORTAL);
    }

    @Override
    public void onClick(View v) {

        // Set only by a toggle that was accepted; it drives the enabled-state update and
        // regeneration after the switch.
        boolean changeSettings = false;

        switch (v.getId()) {

            case R.id.btnCreate: {

                MainActivity main = (MainActivity) getActivity();
                // Passes the password last stored by generateAndCopy or restored in onViewCreated,
                // which is the one on screen.
                main.showAddDialog(mSimpleDataCommon.getCurrentPass());
            }
            break;

            case R.id.llUpReg: {

                // Toggle first, then check: if no class is left checked, canChange is false and
                // the else branch flips the box back, so the last checked class cannot be turned
                // off. E.g. with only upper case checked, tapping its row unchecks it, re-checks
                // it and writes true back.
                mUpRegCheckBox.setChecked(!mUpRegCheckBox.isChecked());

                if (canChange()) {

                    mSimpleDataCommon.setSettingsUp(mUpRegCheckBox.isChecked());
                    changeSettings = true;

                } else {

                    mUpRegCheckBox.setChecked(!mUpRegCheckBox.isChecked());
                    mSimpleDataCommon.setSettingsUp(mUpRegCheckBox.isChecked());
                }
            }
            break;

            case R.id.llDownReg: {

                // Same toggle-then-revert rule as the upper-case row.
                mDownRegCheckBox.setChecked(!mDownRegCheckBox.isChecked());

                if (canChange()) {

                    mSimpleDataCommon.setSettingsDown(mDownRegCheckBox.isChecked());
                    changeSettings = true;

                } else {

                    mDownRegCheckBox.setChecked(!mDownRegCheckBox.isChecked());
                    mSimpleDataCommon.setSettingsDown(mDownRegCheckBox.isChecked());
                }
            }
            break;

            case R.id.llDigital: {

                // Same toggle-then-revert rule; a refused change writes the restored state back to
                // the store.
                mDigitalRegCheckBox.setChecked(!mDigitalRegCheckBox.isChecked());

                if (canChange()) {

                    mSimpleDataCommon.setSettingsDigital(mDigitalRegCheckBox.isChecked());
                    changeSettings = true;

                } else {

                    mDigitalRegCheckBox.setChecked(!mDigitalRegCheckBox.isChecked());
                    mSimpleDataCommon.setSettingsDigital(mDigitalRegCheckBox.isChecked());
                }
            }
            break;

            case R.id.llSpecChars: {

                // Same rule for special characters; only an accepted change sets changeSettings.
                mSpecCharsRegCheckBox.setChecked(!mSpecCharsRegCheckBox.isChecked());

                if (canChange()) {

                    mSimpleDataCommon.setSettingsSpec(mSpecCharsRegCheckBox.isChecked());
                    changeSettings = true;

                } else {

                    mSpecCharsRegCheckBox.setChecked(!mSpecCharsRegCheckBox.isChecked());
                    mSimpleDataCommon.setSettingsSpec(mSpecCharsRegCheckBox.isChecked());
                }
            }
            break;

            case R.id.btn_seekbar_minus:
                // setProgress clamps to the bar's range and calls onProgressChanged only when the
                // value changes, which stores the length and regenerates.
                mLengthSeekBar.setProgress(mLengthSeekBar.getProgress() - 1);
                break;

            case R.id.btn_seekbar_plus:
                mLengthSeekBar.setProgress(mLengthSeekBar.getProgress() + 1);

                break;

            case R.id.btnGen: {
                // Falls through to default, which does nothing further.
                generateAndCopy();
            }

            default:
                break;
        }

        // Only accepted toggles get here; the enabled state is recomputed from the four boxes and,
        // when enabled, a password is generated with the new classes.
        if (changeSettings) {

            mGenButton.setEnabled(mUpRegCheckBox.isChecked()
                    || mDownRegCheckBox.isChecked()
                    || mDigitalRegCheckBox.isChecked()
                    || mSpecCharsRegCheckBox.isChecked());

            if (mGenButton.isEnabled()) {
                mGenButton.performClick();
            }
        }
    }

    /**
     * Called after the toggle, so it sees the new state; true when at least one of the four
     * classes is checked.
     */
    private boolean canChange() {

        return mUpRegCheckBox.isChecked()
                || mDownRegCheckBox.isChecked()
                || mDigitalRegCheckBox.isChecked()
                || mSpecCharsRegCheckBox.isChecked();
    }

    /**
     * Length is progress + 4, so progress 0 gives 4 characters. The result is stored as the
     * current password before it is shown, and the broadcast sends the widget refresh action.
     */
    public void generateAndCopy() {

        String pass = PassGenerator.generatePass(getActivity(), mLengthSeekBar.getProgress() + 4,
                mUpRegCheckBox.isChecked(),
                mDownRegCheckBox.isChecked(),
                mDigitalRegCheckBox.isChecked(),
                mSpecCharsRegCheckBox.isChecked());

        mSimpleDataCommon.setCurrentPass(pass);
        mPassTextView.setText(pass);

        Intent intent = new Intent(WidgetProvider.ACTION_WIDGET_RECEIVER_REFRESH);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Animation for disappearing rate section
     */
    private void endRateAnimation() {

        oAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rate_container_anim_end);
        oAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rateLayout.setVisibility(View.GONE);
            }
        });

        rateLayout.startAnimation(oAnimation);
    }

    /**
     * Opens the app's page in the market
     */
    private void rateUs() {

        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // Set before the attempt, so it stays true even when no app handles the intent and the
            // exception is swallowed.
            SettingsCommon.bRateShown = true;
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
        }
    }

    private void mailFeedback() {

        // ACTION_SENDTO with a mailto URI offers only email apps; the subject is the only extra
        // filled in.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "feedback@support.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.rate_dialog_report_problem));

        startActivity(Intent.createChooser(emailIntent, "Email"));
    }

    private void setRated(Boolean isRated) {

        // Same file and "is_rated" key as isRated; commit writes synchronously, so the flag is
        // saved before the store or email screen opens.
        SharedPreferences sPref = getActivity().getSharedPreferences("simple_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor sEditor = sPref.edit();
        sEditor.putBoolean("is_rated", isRated);
        sEditor.commit();
    }

    private boolean isRated() {

        SharedPreferences sPref = getActivity().getSharedPreferences("simple_pref", Context.MODE_PRIVATE);
        // Defaults to false, so the rating prompt shows until a rating is given.
        return sPref.getBoolean("is_rated", false);
    }
}
