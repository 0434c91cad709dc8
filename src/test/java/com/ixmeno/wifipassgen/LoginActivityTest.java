/*
 * Robolectric tests of LoginActivity's paths, each chosen by the stored state in SimpleDataCommon
 * that a test sets before start(). They cover creating a password on first start, with a toast for
 * each bad field, and signing in with the stored password. They also cover restoring through the
 * secret answer, going straight in when no password is stored, and cancelling with Back.
 */
package com.ixmeno.wifipassgen;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixmeno.wifipassgen.activity.LoginActivity;
import com.ixmeno.wifipassgen.fragment.CreatePasswordFragment;
import com.ixmeno.wifipassgen.fragment.LoginFragment;
import com.ixmeno.wifipassgen.fragment.RestorePasswordFragment;
import com.ixmeno.wifipassgen.util.SimpleDataCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.ixmeno.wifipassgen.TestState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private SimpleDataCommon data;
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		data = SimpleDataCommon.getInstance(reset());
	}

	/**
	 * Runs the activity through full setup and returns the fragment in login_container, or null
	 * when onCreate finished without adding one.
	 */
	private Fragment start() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		return shown();
	}

	/**
	 * Idles first so that pending fragment commits have run.
	 */
	private Fragment shown() {
		idle();
		return login.getSupportFragmentManager().findFragmentById(R.id.login_container);
	}

	private void type(int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}

	private void click(int id) {
		login.findViewById(id).performClick();
		idle();
	}

	private void assertToast(int text) {
		assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Checks that the activity finishes and sets the given result code.
	 */
	private void assertResult(int code) {
		assertTrue(login.isFinishing());
		assertEquals(code, shadowOf(login).getResultCode());
	}

	@Test
	public void firstRunRefusesEachBadFieldThenStoresAll() {
		assertTrue(start() instanceof CreatePasswordFragment);
		// Fields are checked in this order: empty password, mismatch, empty custom question, empty
		// answer; each refusal stores nothing and keeps the screen open.
		click(R.id.btnCreate);
		assertToast(R.string.password_hint);

		type(R.id.ed_pass1, "abc");
		type(R.id.ed_pass2, "abd");
		click(R.id.btnCreate);
		assertToast(R.string.password_confirm_fail);

		type(R.id.ed_pass2, "abc");
		Spinner questions = (Spinner) login.findViewById(R.id.sp_questions);
		// The last spinner entry shows ed_question for a custom question; entry 0 hides it again.
		questions.setSelection(questions.getCount() - 1);
		idle();
		assertEquals(View.VISIBLE, login.findViewById(R.id.ed_question).getVisibility());
		click(R.id.btnCreate);
		assertToast(R.string.secret_question_not_selected);

		type(R.id.ed_question, "Best friend?");
		click(R.id.btnCreate);
		assertToast(R.string.secret_answer_not_entered);
		assertNull(data.getLoginPass());
		// The getFisrtStart flag stays false until creation succeeds, and while it is false
		// LoginActivity shows CreatePasswordFragment.
		assertFalse(data.getFisrtStart());
		assertFalse(login.isFinishing());

		type(R.id.ed_answer, "Tom");
		click(R.id.btnCreate);
		assertEquals("abc", data.getLoginPass());
		assertEquals("Best friend?", data.getLoginSecretQuestion());
		assertEquals("Tom", data.getLoginSecretAnswer());
		assertTrue(data.getFisrtStart());
		assertResult(Activity.RESULT_OK);
	}

	@Test
	public void firstRunWithoutPasswordOnlySetsTheFlag() {
		start();
		Spinner questions = (Spinner) login.findViewById(R.id.sp_questions);
		questions.setSelection(0);
		idle();
		assertEquals(View.GONE, login.findViewById(R.id.ed_question).getVisibility());
		// Skipping sets only the flag; with no password stored, the next start goes straight in.
		click(R.id.btnWithoutPass);
		assertTrue(data.getFisrtStart());
		assertNull(data.getLoginPass());
		assertResult(Activity.RESULT_OK);
	}

	@Test
	public void loginRefusesEmptyAndWrongThenLetsIn() {
		data.setFisrtStart(true);
		data.setLoginPass("secret");
		assertTrue(start() instanceof LoginFragment);
		click(R.id.btnSign);
		assertToast(R.string.password_hint);

		type(R.id.ed_pass, "guess");
		click(R.id.btnSign);
		assertToast(R.string.wrong_password);
		// A wrong password clears the field and keeps the screen.
		assertEquals("", ((EditText) login.findViewById(R.id.ed_pass)).getText().toString());
		assertFalse(login.isFinishing());

		type(R.id.ed_pass, "secret");
		click(R.id.btnSign);
		assertResult(Activity.RESULT_OK);
	}

	@Test
	public void noStoredPasswordLetsTheUserStraightIn() {
		data.setFisrtStart(true);
		// Flag set but no password: onCreate finishes with RESULT_OK before adding any fragment.
		assertNull(start());
		assertResult(Activity.RESULT_OK);
	}

	@Test
	public void restoreChecksTheAnswerAndLeadsToANewPassword() {
		data.setFisrtStart(true);
		data.setLoginPass("secret");
		data.setLoginSecretQuestion("Pet?");
		data.setLoginSecretAnswer("Rex");
		start();
		click(R.id.btnRestore);
		assertTrue(shown() instanceof RestorePasswordFragment);
		assertEquals("Pet?", ((EditText) login.findViewById(R.id.ed_question)).getText().toString());

		click(R.id.btnRestore);
		assertToast(R.string.secret_answer_not_entered);
		// The answer comparison is case-sensitive: "rex" is refused for "Rex" and the password is
		// kept.
		type(R.id.ed_answer, "rex");
		click(R.id.btnRestore);
		assertToast(R.string.wrong_secret_answer);
		assertEquals("secret", data.getLoginPass());

		type(R.id.ed_answer, "Rex");
		// The right answer clears the password, question and answer, and onRestoreSuccess swaps in
		// CreatePasswordFragment.
		click(R.id.btnRestore);
		assertNull(data.getLoginPass());
		assertNull(data.getLoginSecretQuestion());
		assertNull(data.getLoginSecretAnswer());
		assertTrue(shown() instanceof CreatePasswordFragment);
	}

	@Test
	public void backAtTheLoginScreenCancels() {
		data.setFisrtStart(true);
		data.setLoginPass("secret");
		start();
		// Back on the login screen finishes it with RESULT_CANCELED.
		login.onBackPressed();
		assertResult(Activity.RESULT_CANCELED);
	}
}
