/*
 * Robolectric tests of the saved-password list. Rows go straight into the database, then the app
 * is launched, and each test taps rows, the eye icon, the row popup menu, the add and edit screen
 * or the generator's name dialog. It then checks both the views and the rows read back from the
 * database. View checks idle the main looper first, and database checks poll through awaitRows,
 * since writes finish on other threads. AddPassActivity is built apart from MainActivity, so
 * runAdd and save carry the request and its result across by hand.
 */
package com.ixmeno.wifipassgen;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmeno.wifipassgen.activity.AddPassActivity;
import com.ixmeno.wifipassgen.activity.MainActivity;
import com.ixmeno.wifipassgen.dialog.AddPassDialogFragment;
import com.ixmeno.wifipassgen.util.DataBaseHelper;
import com.ixmeno.wifipassgen.util.SimpleDataCommon;
import com.ixmeno.wifipassgen.widget.WidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.ixmeno.wifipassgen.TestState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PassListTest {
	private Application app;
	/**
	 * Set by startWith, or by the recreated controller in the last test; list, rowMenu and save
	 * need it set first.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// reset drops the app's singletons, so each test's database and settings belong to this
		// test's application.
		app = reset();
	}

	/** Starts the app with these rows saved, given as name, password, name, password... */
	private void startWith(String... namesAndPasses) throws Exception {
		// Reads the arguments in pairs; an odd count ends in an ArrayIndexOutOfBoundsException at
		// i + 1.
		for (int i = 0; i < namesAndPasses.length; i += 2) {
			Thread.sleep(2); // a password's id is its creation millisecond: each row gets its own
			DataBaseHelper.Password password = new DataBaseHelper.Password();
			password.setName(namesAndPasses[i]);
			password.setPass(namesAndPasses[i + 1]);
			DataBaseHelper.getInstance(app).insert(password);
			// The insert completes on another thread, so each pair waits for its own row: i = 4 is
			// the third pair, count is 3, and nothing goes on until three rows are stored.
			int count = i / 2 + 1;
			awaitRows(rows -> rows.size() == count);
		}
		main = launch(launcherIntent()).get();
		// Empties the queue of started intents, so that later reads of it see only what the test's
		// own clicks start.
		started(main);
	}

	private RecyclerView list() {
		idle();
		return (RecyclerView) main.findViewById(R.id.recyclerView);
	}

	private String rowText(int position, int id) {
		return ((TextView) list().getChildAt(position).findViewById(id)).getText().toString();
	}

	private void rowMenu(String name, int item) {
		// A name not on screen gives index -1, getChildAt returns null and the call fails with a
		// NullPointerException; the copy button opens the row's popup menu.
		list().getChildAt(shownNames(main).indexOf(name)).findViewById(R.id.recyclerViewItemCopyButton).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView items = findList(popup.getContentView());
		// item is a menu position; the assertions in the tests use 0 to copy, 1 to share, 2 to
		// edit and 3 to delete.
		shadowOf(items).performItemClick(item);
		idle();
	}

	private static ListView findList(View view) {
		if (view instanceof ListView) return (ListView) view;
		// Depth-first: returns the first ListView met, or null when the tree has none.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = findList(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	/** Runs AddPassActivity with the intent the list sent, and hands its result back to the list. */
	private AddPassActivity runAdd(ShadowActivity.IntentForResult request) {
		assertEquals(AddPassActivity.class.getName(), request.intent.getComponent().getClassName());
		// Built from the request's own intent, so what the list put in it, such as the row to
		// edit, reaches the screen.
		return Robolectric.buildActivity(AddPassActivity.class, request.intent).setup().get();
	}

	private void save(AddPassActivity add, ShadowActivity.IntentForResult request) {
		// btnSecond saves: with both fields filled the screen must finish, and its result code and
		// data then go to MainActivity's onActivityResult for the same request.
		add.findViewById(R.id.btnSecond).performClick();
		assertTrue(add.isFinishing());
		shadowOf(main).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
	}

	@Test
	public void rowsAreMaskedRevealedAndCopiedOnTap() throws Exception {
		startWith("mail", "m41l");
		assertEquals(1, list().getChildCount());
		assertEquals("mail", rowText(0, R.id.tvName));
		// The mask is eight asterisks although the password has four characters.
		assertEquals("********", rowText(0, R.id.tvPass));
		assertNotNull(((ImageView) list().getChildAt(0).findViewById(R.id.iv_icon)).getDrawable());

		View eye = list().getChildAt(0).findViewById(R.id.im_view_password);
		eye.performClick();
		assertEquals("m41l", rowText(0, R.id.tvPass));
		eye.performClick();
		assertEquals("********", rowText(0, R.id.tvPass));

		list().getChildAt(0).performClick();
		assertEquals("m41l", clipboard());
		assertEquals(app.getString(R.string.password_copied, "mail"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addByHandRefusesEmptyFieldsAndSavesToListAndDatabase() throws Exception {
		startWith("mail", "m41l");
		main.findViewById(R.id.fab_button).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		AddPassActivity add = runAdd(request);
		assertEquals(app.getString(R.string.adding_pass), add.getSupportActionBar().getTitle());

		// Save with both fields empty is refused with the name prompt; with only the name set,
		// with the password prompt; the screen stays open.
		add.findViewById(R.id.btnSecond).performClick();
		assertEquals(app.getString(R.string.add_name), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.ed_name)).setText("bank");
		add.findViewById(R.id.btnSecond).performClick();
		assertEquals(app.getString(R.string.add_pass), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		// btnFirst generates a password into the field; its expected length is the settings length
		// plus four.
		add.findViewById(R.id.btnFirst).performClick();
		String pass = ((EditText) add.findViewById(R.id.ed_pass)).getText().toString();
		assertEquals(SimpleDataCommon.getInstance(app).getSettingsLength() + 4, pass.length());
		save(add, request);

		assertEquals(2, list().getChildCount());
		assertEquals("bank", rowText(1, R.id.tvName));
		awaitRows(rows -> rows.size() == 2 && rows.stream().anyMatch(r -> "bank".equals(r.getName()) && pass.equals(r.getPass())));
	}

	@Test
	public void rowMenuEditsCopiesSharesAndDeletes() throws Exception {
		startWith("mail", "old");
		rowMenu("mail", 2);
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		AddPassActivity edit = runAdd(request);
		assertEquals("mail", ((EditText) edit.findViewById(R.id.ed_name)).getText().toString());
		assertEquals("old", ((EditText) edit.findViewById(R.id.ed_pass)).getText().toString());
		((EditText) edit.findViewById(R.id.ed_pass)).setText("new");
		save(edit, request);
		// The edit replaces the row in the database instead of adding one, and the list still
		// shows one row.
		awaitRows(rows -> rows.size() == 1 && "new".equals(rows.get(0).getPass()));
		assertEquals(1, list().getChildCount());

		rowMenu("mail", 0);
		assertEquals("new", clipboard());

		rowMenu("mail", 1);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("new", send.getStringExtra(Intent.EXTRA_TEXT));

		rowMenu("mail", 3);
		assertEquals(0, list().getChildCount());
		awaitRows(rows -> rows.isEmpty());
	}

	@Test
	public void editAfterADeleteChangesTheEditedRow() throws Exception {
		startWith("alpha", "a-1", "bravo", "b-2", "charlie", "c-3");
		// After alpha is deleted, bravo moves from the second shown row to the first; the checks
		// below require that the edit still lands on bravo, leaving charlie's c-3 in place.
		rowMenu("alpha", 3);
		rowMenu("bravo", 2);
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		AddPassActivity edit = runAdd(request);
		((EditText) edit.findViewById(R.id.ed_pass)).setText("b-NEW");
		save(edit, request);

		assertEquals(Arrays.asList("bravo", "charlie"), shownNames(main));
		awaitRows(rows -> rows.size() == 2 && rows.stream().anyMatch(r -> "b-NEW".equals(r.getPass()))
				&& rows.stream().anyMatch(r -> "c-3".equals(r.getPass())));
	}

	@Test
	public void generatedPasswordIsKeptUnderAName() throws Exception {
		startWith("mail", "m41l");
		shadowOf((ListView) main.findViewById(R.id.start_drawer)).performItemClick(1);
		idle();
		// current is the password before the click; the saved row must hold it, while the click
		// moves the generator on to a new one.
		String current = SimpleDataCommon.getInstance(app).getCurrentPass();
		// The count of broadcasts so far, so that the index below picks the first one the click
		// sends.
		int broadcasts = shadowOf(app).getBroadcastIntents().size();
		main.findViewById(R.id.btnCreate).performClick();
		idle();

		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag(AddPassDialogFragment.class.getSimpleName());
		assertNotEquals(current, SimpleDataCommon.getInstance(app).getCurrentPass());
		assertEquals(WidgetProvider.ACTION_WIDGET_RECEIVER_REFRESH,
				shadowOf(app).getBroadcastIntents().get(broadcasts).getAction());

		// OK with an empty name is refused with the name prompt; once a name is set, it closes the
		// dialog and adds the row after the seeded one.
		View view = dialog.getDialog().findViewById(R.id.btnOk);
		view.performClick();
		assertEquals(app.getString(R.string.add_name), ShadowToast.getTextOfLatestToast());
		((EditText) dialog.getDialog().findViewById(R.id.ed_name)).setText("wifi");
		view.performClick();
		idle();

		assertFalse(dialog.isAdded());
		assertEquals(2, list().getChildCount());
		assertEquals("wifi", rowText(1, R.id.tvName));
		awaitRows(rows -> rows.stream().anyMatch(r -> "wifi".equals(r.getName()) && current.equals(r.getPass())));
	}

	@Test
	public void nameDialogRecreatedWithItsScreenKeepsThePassword() throws Exception {
		ActivityController<MainActivity> controller = launch(launcherIntent());
		shadowOf((ListView) controller.get().findViewById(R.id.start_drawer)).performItemClick(1);
		idle();
		String current = SimpleDataCommon.getInstance(app).getCurrentPass();
		controller.get().findViewById(R.id.btnCreate).performClick();
		idle();
		// The activity is recreated with the dialog open; the dialog comes back and must still
		// save the password that was current before the click.
		main = controller.recreate().get();
		idle();

		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag(AddPassDialogFragment.class.getSimpleName());
		((EditText) dialog.getDialog().findViewById(R.id.ed_name)).setText("wifi");
		dialog.getDialog().findViewById(R.id.btnOk).performClick();
		awaitRows(rows -> rows.size() == 1 && current.equals(rows.get(0).getPass()));
	}
}
