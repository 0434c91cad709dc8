/*
 * Static helpers the test classes share. reset sets the app's singleton fields back to null by
 * reflection. launch and idle drive MainActivity and the main looper, started and shownNames read
 * what the screen did, and awaitRows polls the database until its rows match. keep repeats the
 * generator's Save dialog steps.
 */
package com.ixmeno.wifipassgen;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixmeno.wifipassgen.activity.MainActivity;
import com.ixmeno.wifipassgen.dialog.AddPassDialogFragment;
import com.ixmeno.wifipassgen.util.DataBaseHelper;
import com.ixmeno.wifipassgen.util.ScreenProtectHelper;
import com.ixmeno.wifipassgen.util.SimpleDataCommon;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/** Shared test steps: a known start state, the launcher's start, waiting for the database threads. */
public final class TestState {

	/** The app's singletons keep the first context of a sandbox: each test starts them anew. */
	public static Application reset() throws Exception {
		// Field names go by string: a renamed field throws NoSuchFieldException and fails setUp;
		// set(null, null) clears a static field.
		for (String[] f : new String[][] {
				{SimpleDataCommon.class.getName(), "oThis"},
				{DataBaseHelper.class.getName(), "oSelf"},
				{ScreenProtectHelper.class.getName(), "oSelf"}}) {
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		return RuntimeEnvironment.getApplication();
	}

	public static Intent launcherIntent() {
		Application app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage gives null if the manifest has no launcher activity.
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	public static ActivityController<MainActivity> launch(Intent intent) {
		// setup takes the activity through create, start and resume; idle then runs what those
		// posted.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle();
		return controller;
	}

	public static void idle() {
		// Runs every main-looper task due now without moving the clock; ScreenProtectTest uses
		// idleFor to let time pass.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every activity started from activity so far, oldest first. */
	public static List<Intent> started(Activity activity) {
		List<Intent> intents = new ArrayList<>();
		// getNextStartedActivity hands back and removes the newest intent, so inserting at 0
		// yields oldest first: A then B started come out B, then A, giving [A, B]. The queue is
		// left empty.
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) intents.add(0, i);
		return intents;
	}

	public static String clipboard() {
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// getPrimaryClip is null when nothing was copied, so this then throws a
		// NullPointerException.
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	/** Keeps the generator's password under name through its Save dialog. */
	public static void keep(MainActivity main, String name) {
		main.findViewById(R.id.btnCreate).performClick();
		// Idling commits the dialog fragment, which is then found with its class's simple name as
		// tag.
		idle();
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag(AddPassDialogFragment.class.getSimpleName());
		((EditText) dialog.getDialog().findViewById(R.id.ed_name)).setText(name);
		dialog.getDialog().findViewById(R.id.btnOk).performClick();
		idle();
	}

	/** The names in the password list on screen, top first. */
	public static List<String> shownNames(Activity activity) {
		idle();
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
		return names;
	}

	/** Database writes run on ExchangeCommander's threads: waits until the rows satisfy the check. */
	public static List<DataBaseHelper.Password> awaitRows(Predicate<List<DataBaseHelper.Password>> check) throws Exception {
		DataBaseHelper db = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
		// Up to 100 reads 50 ms apart, about five seconds plus query time; the matching rows are
		// returned, and the timeout message reports a fresh row count.
		for (int i = 0; i < 100; i++) {
			List<DataBaseHelper.Password> rows = db.getPasswords();
			if (check.test(rows)) return rows;
			Thread.sleep(50);
		}
		throw new AssertionError("database rows never matched: " + db.getPasswords().size() + " rows");
	}
}
