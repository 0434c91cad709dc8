/*
 * Tests the return to LoginActivity after 30 seconds without a touch, after more than 30 seconds
 * in the background, and on a new launch after exit. setUp answers the login that the launch
 * starts with RESULT_OK, so each test begins unlocked. Time passes on the main looper's clock
 * through idleFor, and setForeground sets the process importance that ActivityManager reports.
 */
package com.ixmeno.wifipassgen;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.ixmeno.wifipassgen.activity.LoginActivity;
import com.ixmeno.wifipassgen.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;

import static com.ixmeno.wifipassgen.TestState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Dates.getTimeNow is instrumented so that it reads the scheduler's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixmeno.lib.exchange.common")
public class ScreenProtectTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		reset();
		controller = launch(launcherIntent());
		main = controller.get();
		Intent login = started(main).get(0);
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());
	}

	/**
	 * Overloads Object's final wait(long); calls with an int argument resolve to this one.
	 */
	private void wait(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private boolean loginShown() {
		return loginsShown() > 0;
	}

	/**
	 * started empties the queue, so each call counts only logins started since the previous call
	 * or setUp.
	 */
	private long loginsShown() {
		return started(main).stream().filter(i -> LoginActivity.class.getName().equals(i.getComponent().getClassName())).count();
	}

	private void setForeground(boolean foreground) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = main.getPackageName();
		process.pkgList = new String[] {main.getPackageName()};
		process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}

	@Test
	public void thirtySecondsUntouchedBringLoginBackAndTouchesResetTheTimer() {
		// 29 s, a touch, then 29 s more: 58 s since setUp but only 29 since the touch, so no
		// login; 2 s later it is 31 and the login appears.
		wait(29);
		long now = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		wait(29);
		assertFalse(loginShown());
		wait(2);
		assertTrue(loginShown());
	}

	@Test
	public void moreThanThirtySecondsInTheBackgroundBringLoginBack() {
		setForeground(false);
		controller.pause();
		wait(20);
		setForeground(true);
		controller.resume();
		idle();
		assertFalse(loginShown());

		setForeground(false);
		controller.pause();
		// 31 s in the background shows no login while paused; it appears within a second of
		// resuming, unlike after 20 s.
		wait(31);
		assertFalse(loginShown());
		setForeground(true);
		controller.resume();
		wait(1);
		assertTrue(loginShown());
	}

	@Test
	public void afterExitTheNextStartHasItsOwnProtection() {
		setForeground(false);
		shadowOf((ListView) main.findViewById(R.id.start_drawer)).performItemClick(2);
		controller.pause().stop().destroy();
		wait(60);
		setForeground(true);

		main = launch(launcherIntent()).get();
		wait(1);
		// The new launch shows exactly one login; after it is answered, 31 s untouched start one
		// more, counted apart since the first call emptied the queue.
		assertEquals(1, loginsShown());
		shadowOf(main).receiveResult(new Intent(main, LoginActivity.class), Activity.RESULT_OK, new Intent());
		wait(31);
		assertEquals(1, loginsShown());
	}
}
