package com.ixmeno.lib.exchange.common;

/**
 * Журнал библиотеки: пишет в android.util.Log под тегом SettingsExchange.LOG_TAG;
 * i и d пишутся только при SettingsExchange.toLog
 */
public class Log {

	public static void i(String sMessage){
		if (SettingsExchange.toLog) android.util.Log.i(SettingsExchange.LOG_TAG, sMessage);
	}

	public static void d(String sMessage){
		if (SettingsExchange.toLog) android.util.Log.d(SettingsExchange.LOG_TAG, sMessage);
	}

	public static void e(String sMessage){
		android.util.Log.e(SettingsExchange.LOG_TAG, sMessage);
	}
}
