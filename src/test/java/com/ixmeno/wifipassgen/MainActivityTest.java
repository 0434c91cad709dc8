/*
 * Robolectric tests of MainActivity launched from the launcher intent. They cover the settings the
 * application fills in SettingsExchange, the drawer and Back, the login round trip, rotation on
 * the generator, and links passed in extras. They also cover the flag that has an ad show skipped
 * after a previous one. Each test starts from TestState.reset().
 */
package com.ixmeno.wifipassgen;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.ixmeno.lib.exchange.common.SettingsExchange;
import com.ixmeno.wifipassgen.activity.LoginActivity;
import com.ixmeno.wifipassgen.activity.MainActivity;
import com.ixmeno.wifipassgen.fragment.GenerateFragment;
import com.ixmeno.wifipassgen.fragment.PassListFragment;
import com.ixmeno.wifipassgen.util.SimpleDataCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static com.ixmeno.wifipassgen.TestState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = reset();
	}

	private Fragment content(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private void clickMenu(MainActivity main, int position) {
		ListView menu = (ListView) main.findViewById(R.id.start_drawer);
		shadowOf(menu).performItemClick(position);
		idle();
	}

	/**
	 * The drawer moves by scrolling driven by the clock: 100 frames of 16 ms move it 1.6 s ahead,
	 * calling computeScroll and the looper each frame, so opening or closing ends.
	 */
	private void settle(DrawerLayout drawer) {
		for (int i = 0; i < 100; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			drawer.computeScroll();
			idle();
		}
	}

	@Test
	public void launcherStartsLibraryListDrawerAndLogin() {
		MainActivity main = launch(launcherIntent()).get();

		// The application's onCreate filled SettingsExchange before the activity ran, with the
		// tracking id from the app's resources.
		assertEquals("passgen", SettingsExchange.IDENT_APP);
		assertEquals("ixmeno", SettingsExchange.VENDOR);
		assertEquals("android", SettingsExchange.IDENT_PLATFORM);
		assertEquals(app.getString(R.string.ga_trackingId), SettingsExchange.GA_ID);
		assertTrue(SettingsExchange.AD_PACK.contains("ad sys"));

		assertTrue(content(main) instanceof PassListFragment);
		// There are three drawer entries, the list opens first, and login is started for a result
		// with REQ_LOGIN.
		assertEquals(3, ((ListView) main.findViewById(R.id.start_drawer)).getAdapter().getCount());
		assertEquals("Passwords", main.getSupportActionBar().getTitle());
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(MainActivity.REQ_LOGIN, login.requestCode);
	}

	@Test
	public void loginResultKeepsOrClosesMain() {
		MainActivity main = launch(launcherIntent()).get();
		Intent login = started(main).get(0);
		// RESULT_OK keeps main open, while RESULT_CANCELED finishes it, so leaving login with Back
		// closes the app.
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());
		assertFalse(main.isFinishing());
		shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void drawerAndBackNavigate() {
		MainActivity main = launch(launcherIntent()).get();
		clickMenu(main, 1);
		assertTrue(content(main) instanceof GenerateFragment);
		assertEquals("Generator", main.getSupportActionBar().getTitle());

		// Back from the generator returns to the list instead of leaving, checking item 0 again
		// and giving its row the selected colour.
		main.onBackPressed();
		idle();
		assertTrue(content(main) instanceof PassListFragment);
		assertEquals("Passwords", main.getSupportActionBar().getTitle());
		ListView menu = (ListView) main.findViewById(R.id.start_drawer);
		assertEquals(0, menu.getCheckedItemPosition());
		assertEquals(app.getResources().getColor(R.color.menu_item_bg_selected),
				((ColorDrawable) menu.getChildAt(0).getBackground()).getColor());

		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START);
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		// With the drawer open, Back only closes it; the next Back, on the list, finishes the
		// activity.
		main.onBackPressed();
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		assertFalse(main.isFinishing());

		main.onBackPressed();
		assertTrue(main.isFinishing());

		MainActivity other = launch(launcherIntent()).get();
		// Drawer item 2 finishes the activity.
		clickMenu(other, 2);
		assertTrue(other.isFinishing());
	}

	@Test
	public void turningTheDeviceOnTheGeneratorKeepsTheScreenWorking() {
		ActivityController<MainActivity> controller = launch(launcherIntent());
		clickMenu(controller.get(), 1);
		Configuration landscape = new Configuration(app.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The configuration change re-creates the activity, and keep on the new instance must
		// still switch to the list and show the kept name.
		controller.configurationChange(landscape);
		idle();

		MainActivity main = controller.get();
		keep(main, "wifi");
		assertTrue(content(main) instanceof PassListFragment);
		assertEquals(Collections.singletonList("wifi"), shownNames(main));
		assertEquals("Passwords", main.getSupportActionBar().getTitle());
	}

	@Test
	public void notificationLinkOpensViewAndMissingHandlerIsCaught() {
		// The two extras make main start a VIEW intent for the link before it starts login.
		Intent intent = launcherIntent().putExtra("act_pend_id", "news").putExtra("act_pend_link", "https://example.com/news");
		List<Intent> intents = started(launch(intent).get());
		assertEquals(Intent.ACTION_VIEW, intents.get(0).getAction());
		assertEquals("https://example.com/news", intents.get(0).getDataString());
		assertEquals(LoginActivity.class.getName(), intents.get(1).getComponent().getClassName());

		// With checkActivities on, an activity with no handler throws when started; main must
		// catch it and stay open.
		shadowOf(app).checkActivities(true);
		MainActivity main = launch(intent).get();
		assertFalse(main.isFinishing());
	}

	@Test
	public void adsStandInShowsNothingAndSkipAlternates() {
		ActivityController<MainActivity> controller = launch(launcherIntent());
		MainActivity main = controller.get();
		SimpleDataCommon data = SimpleDataCommon.getInstance(app);
		Intent login = started(main).get(0);

		// a show last time: this one is skipped, and the flag clears for the next
		data.setIntShowPreviously(true);
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());
		assertFalse(data.getIntShowPreviously());
		// the stand-in has no ad loaded: nothing is shown, so the flag stays clear
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());
		assertFalse(data.getIntShowPreviously());
		// Neither result started an activity.
		assertTrue(started(main).isEmpty());

		// Runs the rest of the lifecycle so that teardown is exercised as well.
		controller.pause().stop().destroy();
	}
}
