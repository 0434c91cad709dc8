/*
 * Holds process-wide static settings for the exchange and fills them in init from the application
 * context. init turns logging on from the debuggable flag, takes the package name as log tag, then
 * resolves platform, app id and vendor through the nested lookup class. A package matching no
 * known suffix raises IdentException before the cohort is set. The cohort is the first-install
 * day; hasTapjoy and hasGA only check that their keys are non-empty.
 */
package com.ixmeno.lib.exchange.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Pair;

import com.ixmeno.lib.exchange.IdentException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * начальные настройки для работы обменника
 *
 */
public class SettingsExchange {
	public static String LOG_TAG="";
	public static boolean toLog=false;

	public static String IDENT_PLATFORM="";
	public static String IDENT_APP="";
	public static String VENDOR="";

	//настройки рекламы и аналитики
	public static String TJ_ID;
	public static String TJ_KEY;
	public static String GA_ID;
	public static String AD_PACK;

	//когорта пользователя: день первой установки
	private static String USER_COHORT="";
	
	//проинициализировать
	public static void init(Context oContext) throws IdentException {
		// Logging is on only for debuggable builds.
		toLog=(oContext.getApplicationInfo().flags&ApplicationInfo.FLAG_DEBUGGABLE)!=0;
		LOG_TAG=oContext.getPackageName();
		
		//определение платформы
		IDENT_PLATFORM=IxmenoApplications.getPlatform();
		//определение идентификатора приложения
		IDENT_APP=IxmenoApplications.getIdentApp(LOG_TAG);
		//определение вендора
		VENDOR=IxmenoApplications.getVendorApp(LOG_TAG);
		//если это чужое приложение - ошибка идентификации
		if (TextUtils.isEmpty(IDENT_APP)) {
			// Thrown after LOG_TAG, platform and vendor are already assigned, so those keep their
			// values even when identification fails.
			throw(new IdentException("Unknown application"));
		}
		try {
			// Install time in epoch milliseconds, formatted as year-month-day in the default time
			// zone; if the lookup fails the cohort stays empty.
			long nInstalled=oContext.getPackageManager().getPackageInfo(LOG_TAG, 0).firstInstallTime;
			USER_COHORT=new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(nInstalled));
		} catch (Exception e) {
			Log.e("Exception: no package info "+e.getMessage());
		}
	}

	public static String getUserCohort(){
		// Empty until init gets past identification and reads the package info.
		return USER_COHORT;
	}
	
	public static boolean hasTapjoy(){
		// True only when both the id and the key are non-empty.
		return !(TextUtils.isEmpty(TJ_ID)||TextUtils.isEmpty(TJ_KEY));
	}
	
	public static boolean hasGA(){
		return !TextUtils.isEmpty(GA_ID);
	}
		
	//список наших приложений
	private static class IxmenoApplications {
		//получает иденнтификатор приложения нашего списка
		protected static String getIdentApp(String sPackageName){
			// Stays empty when no suffix matches, which init treats as an unknown app.
			String sRes="";
			ArrayList<Pair<String, String>> aList=getList();
			
			try{
				for (Pair<String, String> oPair: aList){
					// The first suffix in list order wins; e.g. a package ending in .wifis matches
					// that entry and yields wifi.
					if (sPackageName.endsWith(oPair.first)){
						sRes=oPair.second;
						break;
					}
				}
			} catch (Exception e){
				
			}
			return sRes;
		}
		
		/**
		 * Maps package-name suffixes to app ids, with two suffixes sharing the id wifi. Matching
		 * uses endsWith, so .wifil does not match a package ending in .wifilight.
		 */
		private static ArrayList<Pair<String, String>> getList(){
			ArrayList<Pair<String, String>> aRes=new ArrayList<Pair<String, String>>();
			aRes.add(new Pair<String, String>(".apps","apps"));
			aRes.add(new Pair<String, String>(".day","day"));
			aRes.add(new Pair<String, String>(".portal","portal"));
			aRes.add(new Pair<String, String>(".wifilight","wifilight"));
			aRes.add(new Pair<String, String>(".wifil","wifi"));
			aRes.add(new Pair<String, String>(".wifis","wifi"));
			aRes.add(new Pair<String, String>(".wifipassgen","passgen"));
			aRes.add(new Pair<String, String>(".wifispot","wifispot"));
			aRes.add(new Pair<String, String>(".browser","browser"));
			aRes.add(new Pair<String, String>(".trading.lists","trlist"));
			aRes.add(new Pair<String, String>(".flashlight","flashlight"));
			aRes.add(new Pair<String, String>(".news","news"));
			aRes.add(new Pair<String, String>(".wifilist","wifilist"));
			aRes.add(new Pair<String, String>(".trafmeter","trafmeter"));
			aRes.add(new Pair<String, String>(".wifimaps","wifimaps"));
			aRes.add(new Pair<String, String>(".applocker","applocker"));
			aRes.add(new Pair<String, String>(".reminder","reminder"));
			return aRes;
		}
		
		//определение вендора по имени пакета
		public static String getVendorApp(String sPackName){
			// Any package containing .wada. is attributed to wada, every other package to ixmeno.
			return sPackName.contains(".wada.")?"wada":"ixmeno";
		}

		//определение платформы, пока только на Amazon распознаем, что это не андроид
		public static String getPlatform(){
			String sPlatform = "android";
			try
			{
				// Succeeds only where this class can be loaded; otherwise ClassNotFoundException
				// is caught and the default android is kept.
				Class.forName("com.amazon.geo.maps.MapView");
				sPlatform = "amazon";
			} catch (Exception e){
				//Nothing to do
			}
			return sPlatform;
		}
	}
}
