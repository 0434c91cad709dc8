/*
 * Collects a device and app profile and turns it into JSON. init fills every field from the
 * context, build constants and SettingsExchange, so SettingsExchange.init has to run first or
 * plid, app and vendor carry its empty defaults; init also clears the cached JSON. getJson then
 * builds the object once, skipping null fields, and returns that same instance until init runs
 * again. Each lookup helper catches its own exceptions and yields null, so a missing service or
 * permission only drops that one key.
 */
package com.ixmeno.lib.exchange.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Passport{

	private String		sWid;
	private String		sDev;
	private String		sOs;
	private String		sApp;
	private String		sVer;
	private String		sCtype;
	private String		sVendor;
	private String		sPlid;
	private String		sHid;
	private String		sGid;
	private String		sLoc;
	
	/**
	 * Cache for getJson; null means it must be rebuilt.
	 */
	private JSONObject oJson;

	/**
	 * инициализация паспорта
	 * @param oContext - Контекст приложения
	 */
	public Passport init(Context oContext){
		sGid = getDefaultMail(oContext);
		sLoc = Locale.getDefault().getLanguage();
		sWid = getWifiMacHash(oContext);
		sHid = getHidHash(oContext);
		sPlid = SettingsExchange.IDENT_PLATFORM; 
		sDev = Build.MANUFACTURER+" "+ Build.MODEL;
		sOs = Build.VERSION.RELEASE; 
		sApp = SettingsExchange.IDENT_APP;
		sVer = getAppVersion(oContext); 
		sCtype = getCurConnection(oContext); 
		sVendor = SettingsExchange.VENDOR;
		
		// Drops any JSON built from earlier values so the next getJson reflects this init.
		oJson = null; 
		return this;
	}

	public JSONObject getJson(){
		// Built lazily once; if called before init, every field is null and an empty object is
		// cached until init clears it.
		if (oJson==null){
			oJson = new JSONObject();
			try {
				if(sGid != null) oJson.put("gid", sGid);
				if(sLoc != null) oJson.put("loc", sLoc);
				if(sWid != null) oJson.put("wid", sWid);
				if(sHid != null) oJson.put("hid", sHid);
				if(sPlid != null) oJson.put("plid", sPlid);
				if(sDev != null) oJson.put("dev", sDev);
				if(sOs != null) oJson.put("os", sOs);
				if(sApp != null) oJson.put("app", sApp);
				if(sVer != null) oJson.put("ver", sVer);
				if(sCtype != null) oJson.put("ctype", sCtype);
				if(sVendor != null) oJson.put("vendor", sVendor);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return oJson;
	}

	
	/**
	 * Возвращает первый аккаунт на устройстве, имя которого - адрес e-mail
	 */
	private static String getDefaultMail(Context oContext){
		try{
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			AccountManager manager = AccountManager.get(oContext);
			Account[] accounts = manager.getAccounts();
			for (Account account : accounts) {
				// Returns the first account whose name matches the email pattern, in the order
				// getAccounts gives them; null if none matches or the lookup fails.
				if (emailPattern.matcher(account.name).matches()) {
					return account.name;
				}
			}
		} catch(Exception e){
			Log.e("Exception: Bad AccountManager "+e.getMessage());
		}
		return null;
	}	

	/**
	 * хеш по mac адресу WiFi устройства
	 * @param oContext - контекст
	 */
	private static String getWifiMacHash(Context oContext) {
		String sWifi = null;
		try{
			WifiManager wm = (WifiManager) oContext.getSystemService(Context.WIFI_SERVICE);
			sWifi = wm.getConnectionInfo().getMacAddress();
			// Lowercased before hashing so one address always gives one hash; a null address
			// throws here and the catch leaves sWifi null.
			sWifi = sWifi.toLowerCase(Locale.ENGLISH);
			// Uses the unpadded getHashOld, unlike getHidHash, which uses the padded getHash.
			sWifi = Crypto.getHashOld(sWifi);
		} catch(Exception e){
			Log.e("Exception: Bad WifiManager "+e.getMessage());
		}
		return sWifi;
	}

	/**
	 * хеш по IMEI телефона
	 * @param oContext - контекст
	 */
	private static String getHidHash(Context oContext){
		String sHid = null;
		try{
			TelephonyManager tm = (TelephonyManager)oContext.getSystemService(Context.TELEPHONY_SERVICE);
			
			// A null manager leaves sHid null, which the next check keeps.
			if (tm!=null) sHid = tm.getDeviceId();
			
			//android AVD эмулятор возвращает в случае неудачи "0" или "00000000000000000000", что ломает алгоритм. убираем такой результат.
			if ((sHid==null) || (sHid.matches("^[0][0]*$"))) sHid=null;
			
			// Hashed with the padded getHash, so a present id always becomes 32 hex characters.
			if (sHid!=null) sHid = Crypto.getHash(sHid.toLowerCase(Locale.ENGLISH));
		} catch(Exception e){
			Log.e("Exception: Bad TelephonyManager "+e.getMessage());
		}
		return sHid;
	}
	
	/**
	 * получает версию приложения
	 * @param oContext контекст
	 */
	public static String getAppVersion(Context oContext){
		String sVersion=null;
		try {
			// Exceptions are swallowed, so a failed lookup returns null without logging.
			sVersion = oContext.getPackageManager().getPackageInfo(oContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		
		return sVersion;
	}

	/**
	 * получает имя пакета приложения
	 * @param oContext контекст
	 */
	public static String getAppPackage(Context oContext){
		String sPackage=null;
		try {
			// Any failure gives null silently, as in getAppVersion.
			sPackage = oContext.getPackageManager().getPackageInfo(oContext.getPackageName(), 0).packageName;
		} catch (Exception e) {
		}
		
		return sPackage;
	}
	
	/**
	 * возвращает тип текущего соединения
	 */
	public static String getCurConnection(Context oContext){
		try{
			ConnectivityManager cm = (ConnectivityManager) oContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			// No active network skips the switch and gives null.
			NetworkInfo oNet=cm.getActiveNetworkInfo();
			if (oNet!=null){
				switch (oNet.getType()){
					case ConnectivityManager.TYPE_WIFI:
						return "wifi";
					case ConnectivityManager.TYPE_WIMAX:
						return "wimax";
					case ConnectivityManager.TYPE_ETHERNET:
						return "ethernet";
					case ConnectivityManager.TYPE_BLUETOOTH:
						return "bluetooth";
					// Any other type, mobile data included, gives null, so ctype is left out of
					// the JSON.
					default:
						return null;
				}
			}
		} catch(Exception e){
			Log.e("Exception: Bad ConnectivityManager "+e.getMessage());
		}
		return null;
	}
}
