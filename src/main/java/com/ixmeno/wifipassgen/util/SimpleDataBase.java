/*
 * Wraps one private SharedPreferences file named by the caller. Subclasses read oData directly and
 * write through these setters.
 */
package com.ixmeno.wifipassgen.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SimpleDataBase {
	
	protected SharedPreferences oData;

	public SimpleDataBase(Context oContext, String sName) {
		oData = oContext.getSharedPreferences(sName, Context.MODE_PRIVATE);
	}
	
	protected void setInt(String sKey, int iInt) {
		SharedPreferences.Editor oEdit = oData.edit();
		oEdit.putInt(sKey, iInt);
		// commit writes to disk before returning, one key per call, and its success result is
		// ignored.
		oEdit.commit();
	}
	
	protected void setString(String sKey, String sString) {
		SharedPreferences.Editor oEdit = oData.edit();
		oEdit.putString(sKey, sString);
		oEdit.commit();
	}
	
	protected void setBoolean(String sKey, boolean bBool) {
		SharedPreferences.Editor oEdit = oData.edit();
		oEdit.putBoolean(sKey, bBool);
		oEdit.commit();
	}
}
