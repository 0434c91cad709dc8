/*
 * Tests the dialog built from a title resource, a name and a password. It shows the title, the
 * name and password on two lines and no cancel button, and OK calls the listener's onConfirmClick
 * and dismisses it. After the activity is recreated, the dialog comes back with the same texts.
 */
package com.ixmeno.wifipassgen.dialog;

import android.view.View;
import android.widget.TextView;

import com.ixmeno.wifipassgen.R;
import com.ixmeno.wifipassgen.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.ixmeno.wifipassgen.TestState.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CreatePasswordViewDialogTest {

	@Test
	public void showsTitleNameAndPasswordAndOkReportsAndCloses() throws Exception {
		// There is no @Before, so each test resets the singletons itself.
		reset();
		MainActivity main = launch(launcherIntent()).get();
		// A one-element array, since the anonymous listener can only capture effectively final
		// locals but may change an element.
		final boolean[] confirmed = {false};
		CreatePasswordViewDialog dialog = new CreatePasswordViewDialog(R.string.app_name, "mail", "m41l")
				.setClickListener(new CreatePasswordViewDialog.ClickListener() {
					public void onConfirmClick() {
						confirmed[0] = true;
					}

					public void onCancelClick() {
					}
				});
		dialog.show(main.getSupportFragmentManager(), "view");
		idle();

		View view = dialog.getView();
		assertEquals(main.getString(R.string.app_name), ((TextView) view.findViewById(R.id.help_dialog_title)).getText().toString());
		assertEquals("mail\nm41l", ((TextView) view.findViewById(R.id.help_dialog_content)).getText().toString());
		assertEquals(View.GONE, view.findViewById(R.id.help_dialog_btn_cancel).getVisibility());

		view.findViewById(R.id.help_dialog_btn_ok).performClick();
		idle();
		assertTrue(confirmed[0]);
		assertFalse(dialog.isAdded());
	}

	@Test
	public void recreatedScreenRestoresTheDialog() throws Exception {
		reset();
		ActivityController<MainActivity> controller = launch(launcherIntent());
		// Shown without a listener; after recreation, OK must still dismiss it.
		new CreatePasswordViewDialog(R.string.app_name, "mail", "m41l").show(controller.get().getSupportFragmentManager(), "view");
		idle();
		MainActivity main = controller.recreate().get();
		idle();

		// Looked up again by its tag, since recreation gives the fragment manager a new instance.
		CreatePasswordViewDialog dialog = (CreatePasswordViewDialog) main.getSupportFragmentManager().findFragmentByTag("view");
		View view = dialog.getView();
		assertEquals(main.getString(R.string.app_name), ((TextView) view.findViewById(R.id.help_dialog_title)).getText().toString());
		assertEquals("mail\nm41l", ((TextView) view.findViewById(R.id.help_dialog_content)).getText().toString());
		view.findViewById(R.id.help_dialog_btn_ok).performClick();
		idle();
		assertFalse(dialog.isAdded());
	}
}
