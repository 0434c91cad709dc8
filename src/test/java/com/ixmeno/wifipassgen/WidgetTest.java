/*
 * Tests the home-screen widget through Robolectric's widget manager, which inflates
 * R.layout.widget for one widget id so its text can be read. The shown password follows the
 * current password, and the switch button and the refresh broadcast redraw it. Text size falls in
 * bands as length grows, and enable and delete set the install flag and log analytics hits.
 */
package com.ixmeno.wifipassgen;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixmeno.wifipassgen.util.SimpleDataCommon;
import com.ixmeno.wifipassgen.widget.WidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

import static com.ixmeno.wifipassgen.TestState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private Application app;
	private SimpleDataCommon data;
	private ShadowAppWidgetManager widgets;
	private int widgetId;

	@Before
	public void setUp() throws Exception {
		app = reset();
		data = SimpleDataCommon.getInstance(app);
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget);
	}

	private TextView shownPass() {
		return (TextView) widgets.getViewFor(widgetId).findViewById(R.id.txtPass);
	}

	/**
	 * Pixels back to sp: with scaledDensity 2, a 56 px size reads as 28 sp.
	 */
	private float shownSp() {
		return shownPass().getTextSize() / app.getResources().getDisplayMetrics().scaledDensity;
	}

	@Test
	public void showsSwitchesAndRedrawsThePassword() {
		String first = data.getCurrentPass();
		assertEquals(8, first.length());
		assertEquals(first, shownPass().getText().toString());

		View switchButton = widgets.getViewFor(widgetId).findViewById(R.id.imgSwitch);
		// The switch button generates a new current password, and the widget shows it.
		switchButton.performClick();
		idle();
		String second = data.getCurrentPass();
		assertNotEquals(first, second);
		assertEquals(second, shownPass().getText().toString());

		data.setCurrentPass("abcdefghijklmnopqrst");
		app.sendBroadcast(new Intent(WidgetProvider.ACTION_WIDGET_RECEIVER_REFRESH));
		idle();
		assertEquals("abcdefghijklmnopqrst", shownPass().getText().toString());
	}

	@Test
	public void textSizeFollowsPasswordLength() {
		// Length and expected sp at both ends of each band: up to 10 gives 28, 11 to 14 gives 24,
		// 15 to 18 gives 20, 19 to 22 gives 18, 23 to 26 gives 16, and 27 gives 14.
		int[][] bands = {{10, 28}, {11, 24}, {14, 24}, {15, 20}, {18, 20}, {19, 18}, {22, 18}, {23, 16}, {26, 16}, {27, 14}};
		for (int[] band : bands) {
			// new char[n] holds n '\0' characters, so replace yields n x's.
			data.setCurrentPass(new String(new char[band[0]]).replace('\0', 'x'));
			new WidgetProvider().updateViews(app, AppWidgetManager.getInstance(app), new int[] {widgetId}, false);
			assertEquals("length " + band[0], band[1], shownSp(), 0.01);
		}
	}

	@Test
	public void enableAndDeleteKeepTheInstallFlagAndReport() {
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(app, WidgetProvider.class));
		idle();
		assertTrue(data.getInstallWidget());
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, WidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		idle();
		assertFalse(data.getInstallWidget());
		// The analytics Tracker logs each hit's fields under GAv4, with the event label under &el.
		assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(l -> l.msg.contains("&el=generate_install")));
		assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(l -> l.msg.contains("&el=switcher_delete")));
	}
}
