/*
 * Declares two no-argument callbacks, onRestoreSuccess and onRestorePassword.
 */
package com.ixmeno.wifipassgen.util;

public interface LoginCallback {
	public void onRestoreSuccess();
	public void onRestorePassword();
}
