/*
 * Single shared view over one preferences file that holds the generator settings, the current
 * password, a widget flag, the login password and secret question and answer, and a few one-time
 * flags. Each getter falls back to its own default when its key has never been written. Only the
 * Context from the first getInstance call is kept.
 */
package com.ixmeno.wifipassgen.util;

import android.content.Context;

public class SimpleDataCommon extends SimpleDataBase {
	private static SimpleDataCommon oThis;

	private SimpleDataCommon(Context oContext) {
		super(oContext, "ixmeno_simple_data_common");
	}

	public static SimpleDataCommon getInstance(Context oContext) {
		if (oThis == null) {
			oThis = new SimpleDataCommon(oContext);
		}
		return oThis;
	}

	public int getSettingsLength() {
		// Defaults to 4 characters. Together with up and down defaulting to true and digital and
		// spec to false, a fresh install generates four letters only.
		return oData.getInt("length", 4);
	}

	public void setSettingsLength(int value) {
		setInt("length", value);
	}

	public String getCurrentPass() {
		// Returns null until setCurrentPass has stored a value; the login password and the secret
		// question and answer behave the same way.
		return oData.getString("pass", null);
	}

	public void setCurrentPass(String value) {
		setString("pass", value);
	}

	public boolean getSettingsUp() {
		return oData.getBoolean("up", true);
	}

	public void setSettingsUp(boolean value) {
		setBoolean("up", value);
	}

	public boolean getSettingsDown() {
		return oData.getBoolean("down", true);
	}

	public void setSettingsDown(boolean value) {
		setBoolean("down", value);
	}

	public boolean getSettingsDigital() {
		return oData.getBoolean("digital", false);
	}

	public void setSettingsDigital(boolean value) {
		setBoolean("digital", value);
	}

	public boolean getSettingsSpec() {
		return oData.getBoolean("spec", false);
	}

	public void setSettingsSpec(boolean value) {
		setBoolean("spec", value);
	}

	public boolean getInstallWidget() {
		return oData.getBoolean("isInstallWidget", false);
	}

	public void setInstallWidget(boolean value) {
		setBoolean("isInstallWidget", value);
	}

	public String getLoginPass() {
		return oData.getString("LoginPass", null);
	}

	public void setLoginPass(String value) {
		setString("LoginPass", value);
	}

	public String getLoginSecretQuestion() {
		return oData.getString("LoginSecretQuestion", null);
	}

	public void setLoginSecretQuestion(String value) {
		setString("LoginSecretQuestion", value);
	}
	
	public String getLoginSecretAnswer() {
		return oData.getString("LoginSecretAnswer", null);
	}
	
	public void setLoginSecretAnswer(String value) {
		setString("LoginSecretAnswer", value);
	}
	
	public boolean getFisrtStart() {
		// The stored key must stay spelled exactly as written, or values saved earlier will no
		// longer be read.
		return oData.getBoolean("FisrtStart", false);
	}
	
	public void setFisrtStart(boolean value) {
		setBoolean("FisrtStart", value);
	}
	
	public void setIntShowPreviously(boolean val) {
		// Shares the key "int_shown_prev" with getIntShowPreviously, which defaults to false.
		setBoolean("int_shown_prev", val);
	}

	public boolean getIntShowPreviously() {
		return oData.getBoolean("int_shown_prev", false);
	}

}
