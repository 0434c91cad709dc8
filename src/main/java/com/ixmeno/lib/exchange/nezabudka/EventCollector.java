package com.ixmeno.lib.exchange.nezabudka;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.ixmeno.lib.exchange.R;
import com.ixmeno.lib.exchange.common.SettingsExchange;
import com.ixmeno.lib.exchange.base.nezabudka.EventCollectorBase;
import com.ixmeno.lib.exchange.common.Log;
import com.ixmeno.lib.exchange.common.Passport;

import java.util.HashMap;
import java.util.Map;

/**
 * Класс для сбора/посылки в Google Analytics различных событий
 */
public class EventCollector extends EventCollectorBase
{
	/**
	 * Shared by all callers and created at most once; it stays null while SettingsExchange.GA_ID
	 * is empty, and then every send method here does nothing.
	 */
	private static Tracker oGTracker;
	private static HashMap<String, String> aParams;
	private static boolean bParamsChanged = false;
	
	/**
	 * Проверка готовности и свежести трекера
	 */
	private static void checkTracker()
	{
		if(oGTracker == null && !TextUtils.isEmpty(SettingsExchange.GA_ID))
		{
			// Stored hits are batched and sent every 120 seconds rather than one by one.
			GoogleAnalytics.getInstance(oContext).setLocalDispatchPeriod(120);
			if(SettingsExchange.toLog) GoogleAnalytics.getInstance(oContext).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
			
			oGTracker = GoogleAnalytics.getInstance(oContext).newTracker(SettingsExchange.GA_ID);
			
			// The tracker's app name is overridden only when the ga_name_over resource is
			// non-empty.
			if(!TextUtils.isEmpty(oContext.getString(R.string.ga_name_over))) oGTracker.setAppName(oContext.getString(R.string.ga_name_over));
			
		}
		// Cohort and connection type are set again on every call, so each hit carries the
		// connection at send time, not at tracker creation.
		if(oGTracker != null)
		{
			oGTracker.set("dimension1", "cohort");
			oGTracker.set("cohort", SettingsExchange.getUserCohort());
			
			oGTracker.set("dimension2", "ConnectionType");
			oGTracker.set("ConnectionType", Passport.getCurConnection(oContext));
			
			// Custom params are copied to the tracker only after addParam changed them, and the
			// flag is cleared only when at least one entry was copied.
			if(bParamsChanged && aParams != null && aParams.size() > 0)
			{
				for(Map.Entry<String, String> oParam : aParams.entrySet())
				{
					oGTracker.set(oParam.getKey(), oParam.getValue());
				}
				bParamsChanged = false;
			}
		}
		
	}
	
	/**
	 * A null value removes the key, from the tracker too; any call marks the params changed so the
	 * next checkTracker pushes them.
	 */
	public static void addParam(String sKey, String sValue)
	{
		if (aParams == null)
		{
			aParams = new HashMap<>();
		}
		
		if (sValue != null)
		{
			aParams.put(sKey, sValue);
		} else {
			aParams.remove(sKey);
			if (oGTracker != null) oGTracker.set(sKey, null);
		}
		bParamsChanged = true;
	}

	/**
	 * Посылка события в Google Analytics
	 * @param sEventCategory категория события
	 * @param sEventAction действие события (нажатие на кнопку, например "Share button")
	 * @param sEventLabel доп описание события (например, "TWITTER") 
	 * @param nVal значение события
	 */
	public static void createGAEvent(String sEventCategory, String sEventAction, String sEventLabel, Long nVal) 
	{
		// Only this overload checks checkInstanceOk; the screen and purchase variants below go
		// straight to checkTracker.
		if (checkInstanceOk())
		{
			checkTracker();
			if(oGTracker != null)
			{
				Log.i("GA event: "+String.format("%s - %s - %s - %d", sEventCategory, sEventAction, sEventLabel, nVal));

				HitBuilders.EventBuilder oEvent = new HitBuilders.EventBuilder()
				.setCategory(sEventCategory)
				.setAction(sEventAction)
				.setLabel(sEventLabel);
				// An event without a value is sent without one.
				if (nVal != null) oEvent.setValue(nVal);
				oGTracker.send(oEvent.build());
			}
		}
	}

	
	/**
	 * Посылка события открытия экрана (активности/фрагмента)
	 * @param oAct родительская активность
	 * @param activityId ид активности
	 * @param fragmentId ид фрагмента
	 */
	public static void createGAEvent(Activity oAct, String activityId, String fragmentId) 
	{
		checkTracker();
		if(oGTracker != null)
		{
			Log.i("GA event: /"+activityId+" /"+fragmentId);
			
			// Screen name is "/" + activity + "/" + fragment, e.g. "Main" and "List" give
			// "/Main/List"; a null id appears as the text "null".
			oGTracker.setScreenName("/" + activityId + "/" + fragmentId);
			oGTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}
	
	/**
	 * Посылка события покупки в Google Analytics
	 * @param paramsTransaction параметры транзакции (id, affiliation, revenue, tax, shipping)
	 * @param paramsItem параметры покупки (id, name, sku, category, price, quantity)
	*/
	public static void createGAEventSendPurchase(Activity oAct, Map<String, String> paramsTransaction, Map<String, String> paramsItem)
	{
		checkTracker();
		if(oGTracker != null)
		{
			// The transaction hit is sent before its item hit.
			oGTracker.send(new HitBuilders.TransactionBuilder()
			.setAll(paramsTransaction)
			.build()
			);
			
			oGTracker.send(new HitBuilders.ItemBuilder()
			.setAll(paramsItem)
			.build()
			);
		}
	}
	
	/**
	 * Посылка события запуска активности
	 * @param oAct запускаемая активность
	 */
	public static void createGAEventActivityStart(Activity oAct)
	{
		if (checkInstanceOk())
		{
				GoogleAnalytics.getInstance(oContext).reportActivityStart(oAct);
				Log.i("GA activity start: "+oAct.getLocalClassName());
		}
	}

	/**
	 * Посылка события остановки активности
	 * @param oAct останавливаемая активность
	 */
	public static void createGAEventActivityStop(Activity oAct)
	{
		if (checkInstanceOk())
		{
				GoogleAnalytics.getInstance(oContext).reportActivityStop(oAct);
				Log.i("GA activity stop: "+oAct.getLocalClassName());
		}
	}
	
	/**
	 * Отправляет накопленные локально данные аналитики в Google
	 */
	public static void tryToSendGA()
	{
		// Sends stored hits now instead of waiting for the 120-second dispatch period.
		GoogleAnalytics.getInstance(oContext).dispatchLocalHits();
	}
}
