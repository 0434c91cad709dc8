/*
 * Builds a random password from the union of the selected character sets, drawing each position
 * with a shared SecureRandom, then puts it on the system clipboard before returning it. The
 * clipboard copy uses the older text ClipboardManager below Honeycomb and ClipData from Honeycomb
 * on.
 */
package com.ixmeno.wifipassgen.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import java.security.SecureRandom;

public class PassGenerator {

	/**
	 * Only the characters listed here can appear, so letters missing from these strings are never
	 * generated.
	 */
	private static final String UP_REG = "ABCDEFGHIKLMNOPQRSTVXYZ";
	private static final String DOWN_REG = "abcdefghiklmnopqrstvxyz";	
	private static final String DIGITAL = "0123456789";
	private static final String SPEC_CHARS ="`~!@#$%^&*()_-+={}[]\\|:;\"'<>,.?/";

	private static final SecureRandom RANDOM = new SecureRandom();

	/**Генерация пароля заданной длины из выбранных наборов символов, пароль копируется в буфер*/
	public static String generatePass(Context context, int length, boolean isUpReg, boolean isDownReg, boolean isDigital, boolean isSpecChars){
		
		StringBuilder sbPass = new StringBuilder();
		
		StringBuilder sbChars = new StringBuilder();
		
		if(isUpReg){
			sbChars.append(UP_REG);
		}
		
		if(isDownReg){
			sbChars.append(DOWN_REG);
		}
		
		if(isDigital){
			sbChars.append(DIGITAL);
		}
		
		if(isSpecChars){
			sbChars.append(SPEC_CHARS);
		}
		
		// At least one set must be selected when length is positive: an empty set makes n clamp to
		// -1, and charAt throws. A length of 0 returns an empty string.
		String sChars = sbChars.toString();
		
		int n;
		for (int i = 0; i < length; i++) {
			// nextDouble is in [0, 1), so truncation yields 0 to size-1; with 33 characters, 0.5
			// gives index 16. The clamps below keep the index inside those bounds.
			n = (int) (RANDOM.nextDouble() * sChars.length());
			if (n < 0) n = 0;
			if (n >= sChars.length()) n = sChars.length()-1;
			sbPass.append(sChars.charAt(n));
		}
		
		String password = sbPass.toString();
		
		// Every generated password also replaces the current clipboard content.
		copyToClipBoard(context, password);
		
		return password;
		
	}

	/**Копирует пароль в буфер*/
	@SuppressLint("NewApi")
	public static void copyToClipBoard(Context context, String password) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(password);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData
					.newPlainText("label", password);
			clipboard.setPrimaryClip(clip);
		}
	}
}
