/*
 * Base Application that, on start, runs SettingsExchange.init as an identity check and, only if it
 * passes, copies the values of the subclass's abstract getters into the static SettingsExchange
 * fields and then gives EventCollectorBase the application context. A failed check logs an error
 * and returns before any of those fields are touched.
 */
package com.ixmeno.lib.exchange;

import android.app.Application;

import com.ixmeno.lib.exchange.base.nezabudka.EventCollectorBase;
import com.ixmeno.lib.exchange.common.Log;
import com.ixmeno.lib.exchange.common.SettingsExchange;

/**
 * Приложение, использующее обменник: идентифицирует себя и передаёт настройки рекламы и аналитики
 */
public abstract class ProtoApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			SettingsExchange.init(this);
		} catch (IdentException e) {
			// чужое приложение: обменник не настраивается
			Log.e("Exchange is not initialised: " + e.getMessage());
			return;
		}
		SettingsExchange.GA_ID = getGA_ID();
		SettingsExchange.TJ_ID = getTJ_ID();
		SettingsExchange.TJ_KEY = getTJ_KEY();
		SettingsExchange.AD_PACK = getAD_PACK();
		// Runs last, after the ids are in place; until it runs, createEvent logs nothing because
		// its context is still null.
		EventCollectorBase.init(getApplicationContext());
	}

	protected abstract String getGA_ID();

	protected abstract String getTJ_ID();

	protected abstract String getTJ_KEY();

	protected abstract String getAD_PACK();

	protected abstract String getEDIT();

	protected abstract Class<?> getPortalClass();

	public abstract int getNotificationIcon();
}
