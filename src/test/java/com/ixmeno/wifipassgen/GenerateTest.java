/*
 * Robolectric tests of the generator screen, reached through MainActivity's drawer. Each setting
 * change and the generate button must make a password that is stored, shown, copied to the
 * clipboard and announced to the widget by broadcast. The tests also cover opening with a stored
 * password, saving while the database is busy, keeping one character set on, the rating bar, and
 * shrinking the password text.
 */
package com.ixmeno.wifipassgen;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixmeno.lib.exchange.ExchangeCommander;
import com.ixmeno.wifipassgen.activity.LoginActivity;
import com.ixmeno.wifipassgen.activity.MainActivity;
import com.ixmeno.wifipassgen.util.PassGenerator;
import com.ixmeno.wifipassgen.util.SimpleDataCommon;
import com.ixmeno.wifipassgen.view.AutofitTextView;
import com.ixmeno.wifipassgen.widget.WidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static com.ixmeno.wifipassgen.TestState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GenerateTest {
	private Application app;
	private SimpleDataCommon data;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		app = reset();
		data = SimpleDataCommon.getInstance(app);
	}

	/**
	 * Launches from the launcher intent and picks drawer item 1, the generator; returns the root
	 * view of the fragment in content_frame once the looper has run.
	 */
	private View openGenerator() {
		main = launch(launcherIntent()).get();
		started(main);
		shadowOf((ListView) main.findViewById(R.id.start_drawer)).performItemClick(1);
		idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	private boolean checked(View screen, int id) {
		return ((CheckBox) screen.findViewById(id)).isChecked();
	}

	/** The shown password is the stored one and the clipboard's, and the widget was told. */
	private String assertNewPassword(View screen, String before, int length) {
		// Checks that the password changed, has the right length, is shown and is in the
		// clipboard, and that the last broadcast is the widget refresh; clearing the list lets the
		// next call see only its own broadcasts.
		String pass = data.getCurrentPass();
		assertNotEquals(before, pass);
		assertEquals(length, pass.length());
		assertEquals(pass, ((TextView) screen.findViewById(R.id.txtPass)).getText().toString());
		assertEquals(pass, clipboard());
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		assertEquals(WidgetProvider.ACTION_WIDGET_RECEIVER_REFRESH, broadcasts.get(broadcasts.size() - 1).getAction());
		broadcasts.clear();
		return pass;
	}

	@Test
	public void setsLengthAndButtonEachMakeANewPassword() {
		View screen = openGenerator();
		String pass = data.getCurrentPass();
		// Defaults: 8 characters, with upper and lower case on.
		assertEquals(8, pass.length());
		assertTrue(checked(screen, R.id.cbUpReg) && checked(screen, R.id.cbDownReg));
		assertEquals("Length: 8", ((TextView) screen.findViewById(R.id.txtLength)).getText().toString());

		screen.findViewById(R.id.llDigital).performClick();
		assertTrue(data.getSettingsDigital());
		pass = assertNewPassword(screen, pass, 8);

		screen.findViewById(R.id.btn_seekbar_plus).performClick();
		// The stored length is the seek-bar progress and the shown length is 4 more: progress 5
		// gives "Length: 9" and 9 characters, and progress 20 gives 24.
		assertEquals(5, data.getSettingsLength());
		assertEquals("Length: 9", ((TextView) screen.findViewById(R.id.txtLength)).getText().toString());
		pass = assertNewPassword(screen, pass, 9);

		screen.findViewById(R.id.btn_seekbar_minus).performClick();
		pass = assertNewPassword(screen, pass, 8);

		((SeekBar) screen.findViewById(R.id.sbLength)).setProgress(20);
		assertEquals(20, data.getSettingsLength());
		pass = assertNewPassword(screen, pass, 24);

		// The button alone, with no setting changed, still gives a different password of the same
		// length.
		screen.findViewById(R.id.btnGen).performClick();
		assertNewPassword(screen, pass, 24);
	}

	@Test
	public void openingTheGeneratorShowsTheStoredPasswordAndLeavesTheClipboard() {
		// A stored password and length, plus an unrelated clipboard value, show that opening the
		// screen neither makes a new password nor copies one; stored length 6 shows as 10.
		data.setCurrentPass("vQrKbKvK");
		data.setSettingsLength(6);
		PassGenerator.copyToClipBoard(app, "m41l-Pw");
		View screen = openGenerator();
		assertEquals("Length: 10", ((TextView) screen.findViewById(R.id.txtLength)).getText().toString());
		assertEquals("vQrKbKvK", ((TextView) screen.findViewById(R.id.txtPass)).getText().toString());
		assertEquals("vQrKbKvK", data.getCurrentPass());
		assertEquals("m41l-Pw", clipboard());
	}

	@Test
	public void passwordKeptWhileTheDatabaseIsBusyShowsInTheList() throws Exception {
		openGenerator();
		// Two tasks blocked on the latch occupy ExchangeCommander before the keep, so the list
		// must show "wifi" at once, and the database row is awaited only after countDown frees
		// them.
		CountDownLatch busy = new CountDownLatch(1);
		for (int i = 0; i < 2; i++) {
			ExchangeCommander.execute(() -> {
				try {
					busy.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}, 0);
		}
		keep(main, "wifi");
		assertEquals(Collections.singletonList("wifi"), shownNames(main));
		busy.countDown();
		awaitRows(rows -> rows.size() == 1 && "wifi".equals(rows.get(0).getName()));
	}

	@Test
	public void oneCharacterSetAlwaysStaysOn() {
		View screen = openGenerator();
		// Special characters start off, so this click turns them on; then upper and lower go off,
		// leaving special as the only set.
		screen.findViewById(R.id.llSpecChars).performClick();
		screen.findViewById(R.id.llUpReg).performClick();
		screen.findViewById(R.id.llDownReg).performClick();
		assertFalse(data.getSettingsUp() || data.getSettingsDown());
		String pass = data.getCurrentPass();

		// A click on the last set left is refused: the box stays checked, the setting stays on, no
		// new password is made and the button stays enabled.
		screen.findViewById(R.id.llSpecChars).performClick();
		assertTrue(checked(screen, R.id.cbSpecChars));
		assertTrue(data.getSettingsSpec());
		assertEquals(pass, data.getCurrentPass());
		assertTrue(screen.findViewById(R.id.btnGen).isEnabled());
	}

	@Test
	public void highRatingOpensMarketLowRatingMailBothHideForGood() {
		View screen = openGenerator();
		((RatingBar) screen.findViewById(R.id.portal_ratingbar)).setRating(5);
		assertEquals(View.GONE, screen.findViewById(R.id.portal_rate_container).getVisibility());
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.ixmeno.wifipassgen", market.getDataString());
		assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(l -> l.msg.contains("&el=rate_4_5")));

		// the login screen's bar, still shown until this rating
		data.setFisrtStart(true);
		data.setLoginPass("secret");
		// The first rating stored is_rated; clearing it in simple_pref brings the block back on
		// the login screen, which shows because a password is stored.
		app.getSharedPreferences("simple_pref", 0).edit().putBoolean("is_rated", false).commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		idle();
		((RatingBar) login.findViewById(R.id.portal_ratingbar)).setRating(2);
		assertEquals(View.GONE, login.findViewById(R.id.portal_rate_container).getVisibility());
		Intent chooser = shadowOf(login).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(l -> l.msg.contains("&el=rate_1_3")));

		// A fresh login screen keeps the block hidden, since this rating stored the flag again.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		idle();
		assertEquals(View.GONE, again.findViewById(R.id.portal_rate_container).getVisibility());
	}

	/**
	 * Native graphics measure text with real fonts, so the sizes and widths below are real.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void passwordTextFitsOnOneLine() {
		View screen = openGenerator();
		AutofitTextView text = (AutofitTextView) screen.findViewById(R.id.txtPass);
		// The layout size is 28sp, converted to pixels because getTextSize returns pixels.
		float layoutSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28, app.getResources().getDisplayMetrics());
		assertEquals(layoutSize, text.getTextSize(), 0.01);

		SeekBar length = (SeekBar) screen.findViewById(R.id.sbLength);
		// At the longest password the text must shrink below the layout size until its width fits
		// inside the compound padding, the same room refit measures against.
		length.setProgress(length.getMax());
		idle();
		int available = text.getWidth() - text.getCompoundPaddingLeft() - text.getCompoundPaddingRight();
		assertTrue(text.getTextSize() < layoutSize);
		assertTrue(text.getPaint().measureText(text.getText().toString()) <= available);

		// Progress 0 gives the shortest password, which fits at full size, so the text grows back
		// to exactly the layout size.
		length.setProgress(0);
		idle();
		assertEquals(layoutSize, text.getTextSize(), 0.01);
	}
}
