/*
 * Robolectric tests for the exchange library: reading app and vendor from the package name, a
 * foreign package at application start, the device passport JSON, the two hash forms, and
 * analytics hits and event logs. Each test starts from TestState.reset(). Two helpers fake a
 * package name through a ContextWrapper and a connected Wi-Fi network through shadows.
 */
package com.ixmeno.lib.exchange;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.ixmeno.lib.exchange.common.Crypto;
import com.ixmeno.lib.exchange.common.Passport;
import com.ixmeno.lib.exchange.common.SettingsExchange;
import com.ixmeno.lib.exchange.nezabudka.EventCollector;
import com.ixmeno.wifipassgen.PassGenApplication;
import com.ixmeno.wifipassgen.TestState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExchangeLibraryTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = TestState.reset();
	}

	/**
	 * Wraps the test application so that only getPackageName changes, which is what the identity
	 * check reads here; every other call still reaches app.
	 */
	private Context named(final String packageName) {
		return new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return packageName;
			}
		};
	}

	/**
	 * The shadow ConnectivityManager then reports a connected Wi-Fi network, which the passport
	 * reports as ctype and the hit as ConnectionType, both "wifi".
	 */
	private void useWifi() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void identityCheckGoesBySuffixAndVendorSegment() throws Exception {
		// This package passes: the last segment becomes IDENT_APP and the one before it VENDOR.
		SettingsExchange.init(named("com.other.wada.flashlight"));
		assertEquals("flashlight", SettingsExchange.IDENT_APP);
		assertEquals("wada", SettingsExchange.VENDOR);

		SettingsExchange.init(app);
		assertEquals("passgen", SettingsExchange.IDENT_APP);
		assertEquals("ixmeno", SettingsExchange.VENDOR);
		// The cohort is the real package's install day, formatted yyyy-MM-dd in the US locale.
		String installDay = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(
				new Date(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).firstInstallTime));
		assertEquals(installDay, SettingsExchange.getUserCohort());

		try {
			// Same shape as the accepted name, yet rejected; after a failed init IDENT_APP is
			// empty, not the "passgen" set just before.
			SettingsExchange.init(named("com.other.wifipassgen.copy"));
			fail("an unknown package passed the identity check");
		} catch (IdentException e) {
			assertEquals("", SettingsExchange.IDENT_APP);
		}
	}

	@Test
	public void unknownPackageLeavesTheLibraryUnset() throws Exception {
		// Cleared first, so the assertNull below shows that onCreate returned before copying the
		// getters' values.
		SettingsExchange.GA_ID = null;
		PassGenApplication foreign = new PassGenApplication();
		// attachBaseContext is protected, so reflection gives the bare application a base context
		// with a foreign package name before onCreate runs.
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(foreign, named("com.other.app"));
		foreign.onCreate();
		assertNull(SettingsExchange.GA_ID);
	}

	@Test
	public void passportHoldsTheKeysThatHaveValues() throws Exception {
		// With no network and no phone permission, all seven base keys are present but hid is not.
		JSONObject json = new Passport().init(app).getJson();
		for (String key : new String[] {"loc", "plid", "dev", "os", "app", "ver", "vendor"}) assertTrue(key, json.has(key));
		assertEquals("passgen", json.getString("app"));
		assertEquals("1.0", json.getString("ver"));
		assertFalse(json.has("hid"));

		useWifi();
		// The device id can only be read once these permissions are granted.
		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_PRIVILEGED_PHONE_STATE");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("ABC123");
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setMacAddress("AA:BB:CC:00:11:22");
		json = new Passport().init(app).getJson();
		assertEquals("wifi", json.getString("ctype"));
		// The device id is lowercased and hashed with getHash, while the MAC is lowercased and
		// hashed with getHashOld.
		assertEquals(Crypto.getHash("abc123"), json.getString("hid"));
		assertEquals(Crypto.getHashOld("aa:bb:cc:00:11:22"), json.getString("wid"));

		// A device id made only of zeros leaves hid out of the JSON.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("000000");
		assertFalse(new Passport().init(app).getJson().has("hid"));
	}

	@Test
	public void hashFormsDifferOnlyInPadding() {
		// The expected old form keeps the same digits but drops the zero wherever a byte's pair
		// starts with 0, so "00" becomes "0" and "04" becomes "4".
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Crypto.getHash(""));
		assertEquals("d41d8cd98f0b24e980998ecf8427e", Crypto.getHashOld(""));
	}

	@Test
	public void analyticsHitsCarryCohortAndConnectionAndPortalOpensAreRecorded() {
		useWifi();
		EventCollector.createGAEvent("cat", "act", "lab", 3L);
		// Hits are read back from the GAv4 log tag; this event is the first message starting with
		// "hit".
		String hit = ShadowLog.getLogsForTag("GAv4").stream().filter(l -> l.msg.startsWith("hit")).findFirst().get().msg;
		for (String field : new String[] {"&ec=cat", "&ea=act", "&el=lab", "&ev=3", "&tid=" + SettingsExchange.GA_ID,
				"cohort=" + SettingsExchange.getUserCohort(), "ConnectionType=wifi"}) {
			assertTrue(field + " in " + hit, hit.contains(field));
		}
		// A null value leaves &ev out of the hit altogether.
		EventCollector.createGAEvent("cat", "no value", "lab", null);
		assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(l -> l.msg.contains("&ea=no value") && !l.msg.contains("&ev=")));

		// The library's i() writes only while toLog is set, so the flag is on just for this launch
		// and is restored in finally for the tests that follow.
		SettingsExchange.toLog = true;
		try {
			TestState.launch(TestState.launcherIntent()).pause().stop();
		} finally {
			SettingsExchange.toLog = false;
		}
		// Opening the portal screen records ACT_PORTAL, and the GAv4 tag logs MainActivity's start
		// and stop.
		assertTrue(ShadowLog.getLogsForTag(SettingsExchange.LOG_TAG).stream().anyMatch(l -> l.msg.contains("ACT_PORTAL")));
		assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(l -> l.msg.equals("activity start: MainActivity")));
		assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(l -> l.msg.equals("activity stop: MainActivity")));
	}
}
