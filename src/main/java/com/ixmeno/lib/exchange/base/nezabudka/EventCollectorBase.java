package com.ixmeno.lib.exchange.base.nezabudka;

import android.content.Context;

import com.ixmeno.lib.exchange.common.Dates;
import com.ixmeno.lib.exchange.common.Log;

/**
 * Базовый сборщик событий: хранит контекст приложения и записывает события в журнал
 */
public class EventCollectorBase
{
	protected static Context oContext;

	/**
	 * Задаётся приложением (ProtoApplication) после успешной идентификации
	 */
	public static void init(Context oAppContext)
	{
		oContext = oAppContext;
	}

	protected static boolean checkInstanceOk()
	{
		return oContext != null;
	}

	/**
	 * Событие с именем, значением и временем
	 */
	public static void createEvent(String sName, String sValue, long nTime)
	{
		if (checkInstanceOk())
		{
			Log.i("event: " + sName + " = " + sValue + " at " + nTime);
		}
	}

	/**
	 * Событие открытия экрана
	 */
	public static void createEventActivityOpen(ACTIVITIES eActivity)
	{
		createEvent("activity.open", eActivity.name(), Dates.getTimeNow());
	}
}
