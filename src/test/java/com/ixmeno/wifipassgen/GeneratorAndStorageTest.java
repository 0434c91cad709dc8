/*
 * Checks that PassGenerator draws only from the chosen character sets at the asked length and
 * copies the result to the clipboard, and that DataBaseHelper's insert, update and delete reach
 * the stored rows, each awaited with awaitRows.
 */
package com.ixmeno.wifipassgen;

import android.app.Application;

import com.ixmeno.wifipassgen.util.DataBaseHelper;
import com.ixmeno.wifipassgen.util.PassGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixmeno.wifipassgen.TestState.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GeneratorAndStorageTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = reset();
	}

	/**
	 * Fails on the first character outside pool, naming it in the message.
	 */
	private void assertDrawnFrom(String pool, String pass, int length) {
		assertEquals(length, pass.length());
		for (char c : pass.toCharArray()) assertTrue(c + " not in " + pool, pool.indexOf(c) >= 0);
	}

	@Test
	public void passwordsComeOnlyFromTheChosenSetsAtTheAskedLength() {
		// The upper-case pool lacks J, U and W, and the lower-case pool is the same letters
		// lowered; there are 32 special characters.
		String up = "ABCDEFGHIKLMNOPQRSTVXYZ", digits = "0123456789", spec = "`~!@#$%^&*()_-+={}[]\\|:;\"'<>,.?/";
		String pass = PassGenerator.generatePass(app, 300, true, false, false, false);
		assertDrawnFrom(up, pass, 300);
		assertEquals(pass, clipboard());
		assertDrawnFrom(up.toLowerCase(), PassGenerator.generatePass(app, 300, false, true, false, false), 300);
		assertDrawnFrom(digits, PassGenerator.generatePass(app, 300, false, false, true, false), 300);
		assertDrawnFrom(spec, PassGenerator.generatePass(app, 300, false, false, false, true), 300);
		// With 2000 characters from all sets, every pool character must appear, so the distinct
		// count must be 23 * 2 + 10 + 32 = 88.
		pass = PassGenerator.generatePass(app, 2000, true, true, true, true);
		assertDrawnFrom(up + up.toLowerCase() + digits + spec, pass, 2000);
		assertEquals(up.length() * 2 + digits.length() + spec.length(), pass.chars().distinct().count());
	}

	@Test
	public void insertUpdateAndDeleteReachTheDatabase() throws Exception {
		DataBaseHelper db = DataBaseHelper.getInstance(app);
		DataBaseHelper.Password password = new DataBaseHelper.Password();
		password.setName("mail");
		password.setPass("one");
		db.insert(password);
		awaitRows(rows -> rows.size() == 1 && "one".equals(rows.get(0).getPass()));

		password.setPass("two");
		db.update(password);
		awaitRows(rows -> rows.size() == 1 && "two".equals(rows.get(0).getPass()) && "mail".equals(rows.get(0).getName()));

		db.delete(password);
		awaitRows(rows -> rows.isEmpty());

		// After destroy drops the instance, a new one still finds no rows.
		DataBaseHelper.destroy();
		assertTrue(DataBaseHelper.getInstance(app).getPasswords().isEmpty());
	}
}
