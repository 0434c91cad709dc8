/*
 * Home-screen widget that shows the current generated password and has a switch button that
 * replaces it with a new one. onEnabled, onUpdate and onReceive all end in updateViews, which
 * builds one RemoteViews from the stored password and pushes it to the given widget ids. A tap on
 * the switch image sends a broadcast back to this provider, and onReceive then generates and
 * stores a new password before redrawing. The current password and the install flag live in the
 * SimpleDataCommon singleton, so every instance shows the same value.
 */
package com.ixmeno.wifipassgen.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.ixmeno.lib.exchange.nezabudka.EventCollector;
import com.ixmeno.wifipassgen.R;
import com.ixmeno.wifipassgen.util.PassGenerator;
import com.ixmeno.wifipassgen.util.SettingsCommon;
import com.ixmeno.wifipassgen.util.SimpleDataCommon;

//виджет генератора
public class WidgetProvider extends AppWidgetProvider {

	/**
	 * Action of the broadcast fired by the switch image; onReceive matches it to generate a new
	 * password.
	 */
	static public String ACTION_WIDGET_RECEIVER_SWITCH = "ActionWifiReceiver_Switch";
	/**
	 * Broadcast action that makes onReceive redraw every instance without generating a new
	 * password.
	 */
	static public String ACTION_WIDGET_RECEIVER_REFRESH = "com.ixmeno.wifipassgen.intents.UPDATE_WIDGETS";

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		SimpleDataCommon oSimpleData = SimpleDataCommon.getInstance(context);
		// The install flag makes the install event report only once, until onDeleted clears the
		// flag.
		if (!oSimpleData.getInstallWidget()){
			oSimpleData.setInstallWidget(true);
			if (SettingsCommon.bUseGoogleAnalytics) 
				EventCollector.createGAEvent("widgets", "install", "generate_install", 1L);
		}

		// onEnabled receives no widget ids, so this overload looks up the ids of every placed
		// instance.
		updateViews(context, false);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		updateViews(context, appWidgetManager, appWidgetIds, false);
	}

	/**
	 * обновить все виджеты приложения
	 */
	private void updateViews(Context context, boolean bNewPass) {
		AppWidgetManager oAppWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = oAppWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
		updateViews(context, oAppWidgetManager, appWidgetIds, bNewPass);
	}

	/**
	 * обновить вид указанных виджетов
	 */
	@SuppressLint("NewApi")
	public void updateViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean bNewPass) {
		// разметка виджета
		RemoteViews oRemoteViewsWidget = new RemoteViews(context.getPackageName(), R.layout.widget);

		// The intent names this class explicitly, so the tap's broadcast comes back to this
		// provider's onReceive.
		Intent oSwitchIntent = new Intent(context, WidgetProvider.class);
		oSwitchIntent.setAction(ACTION_WIDGET_RECEIVER_SWITCH);
		PendingIntent oActionIntentSwitch = PendingIntent.getBroadcast(context, 0, oSwitchIntent, 0);

		String sPass = SimpleDataCommon.getInstance(context).getCurrentPass();
		// A null or empty stored password makes generateAndCopy create and store one, so later
		// redraws show that same value.
		if (TextUtils.isEmpty(sPass)) sPass = generateAndCopy(context);

		oRemoteViewsWidget.setTextViewText(R.id.txtPass, sPass);

		oRemoteViewsWidget.setOnClickPendingIntent(R.id.imgSwitch, oActionIntentSwitch);

		// Font size falls as length grows: a 20-character password lands in the over-18 tier and
		// gets 18sp, and 10 or fewer characters get 28sp; setTextViewTextSize needs Jelly Bean.
		if (appWidgetIds.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { 
			//необходимо выставить размер шрифта пароля динамически
			int passLen = sPass.length();
			if (passLen > 26) oRemoteViewsWidget.setTextViewTextSize(R.id.txtPass, TypedValue.COMPLEX_UNIT_SP, 14);
			else if (passLen > 22) oRemoteViewsWidget.setTextViewTextSize(R.id.txtPass, TypedValue.COMPLEX_UNIT_SP, 16);
			else if (passLen > 18) oRemoteViewsWidget.setTextViewTextSize(R.id.txtPass, TypedValue.COMPLEX_UNIT_SP, 18);
			else if (passLen > 14) oRemoteViewsWidget.setTextViewTextSize(R.id.txtPass, TypedValue.COMPLEX_UNIT_SP, 20);
			else if (passLen > 10) oRemoteViewsWidget.setTextViewTextSize(R.id.txtPass, TypedValue.COMPLEX_UNIT_SP, 24);
			else oRemoteViewsWidget.setTextViewTextSize(R.id.txtPass, TypedValue.COMPLEX_UNIT_SP, 28);
		}

		// применить вид к виджетам
		appWidgetManager.updateAppWidget(appWidgetIds, oRemoteViewsWidget);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super dispatches the standard widget broadcasts to onUpdate, onEnabled and onDeleted.
		super.onReceive(context, intent);
		String action = intent.getAction();
		if (ACTION_WIDGET_RECEIVER_SWITCH.equals(action)){
			// Generating first stores the new password, which updateViews then reads back.
			generateAndCopy(context);
			updateViews(context, true);

		} else if (ACTION_WIDGET_RECEIVER_REFRESH.equals(action))
			updateViews(context, true);

	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		// The flag is cleared on each deletion, so the next onEnabled reports an install again.
		SimpleDataCommon.getInstance(context).setInstallWidget(false);
		if (SettingsCommon.bUseGoogleAnalytics) 
			EventCollector.createGAEvent("widgets", "install", "switcher_delete", 1L);
	}

	/**
	 * генерация нового пароля и его сохранение
	 * @param context - контекст приложения
	 * @return сгенерированный пароль
	 */
	public String generateAndCopy(Context context) {
		SimpleDataCommon oSimpleData = SimpleDataCommon.getInstance(context);
		// The stored length setting is offset by 4, so a setting of 8 produces a 12-character
		// password.
		int nGenLen = oSimpleData.getSettingsLength()+4;
		String sPass = PassGenerator.generatePass(context, nGenLen, oSimpleData.getSettingsUp(), 
				oSimpleData.getSettingsDown(), oSimpleData.getSettingsDigital(), oSimpleData.getSettingsSpec());

		// Storing it makes it the current password that updateViews displays.
		oSimpleData.setCurrentPass(sPass);
		return sPass;
	}
}
