package com.ixmeno.wifipassgen.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.ixmeno.lib.exchange.common.Dates;
import com.ixmeno.lib.exchange.common.Log;
import com.ixmeno.wifipassgen.activity.LoginActivity;

import java.util.List;

/**Класс, отвечающий за блокирование доступа к приложению,
 * а именно отображает экран логина, если приложение
 * свернуто дольше 30 секунд*/
public class ScreenProtectHelper {
	
	/**Время, сколько приложение должно быть свернуто, чтобы понадобилось ввести код*/
	private final static int DELAY_TIME = 30 * 1000;
	private static final int REQ_LOGIN = 8;
	/**
	 * Keeps the first Context passed in until release() or until that activity finishes. The timer
	 * casts it to FragmentActivity, so that first caller must be one.
	 */
	private static ScreenProtectHelper oSelf;
	
	private Context oContext;
	private boolean lastBackgroundCheck = false;
	private Handler oHandler;
	private long stopTime;
	
	private ScreenProtectHelper(Context oContext){
		this.oContext = oContext;
	}

	public final static ScreenProtectHelper getInstance(Context oContext){
		if (oSelf != null && ((FragmentActivity) oSelf.oContext).isFinishing()) release();
		if (oSelf == null){
			oSelf = new ScreenProtectHelper(oContext);
		}
		return oSelf;
	}

	/**Stops the timer and drops the instance, so that the next activity gets a helper of its own*/
	public static void release(){
		if (oSelf != null){
			oSelf.stopHandler();
			oSelf = null;
		}
	}
	
	/**Сбрасывает время*/
	public void resetTime(){
		// Unless reset again, the login screen opens 30 s after this call even while the app is in
		// front.
		resetTimeDelayed(DELAY_TIME);
	}
	
	/**Перезапускает таймер, по истечении которого открывается экран логина*/
	private void resetTimeDelayed(long delayTime){
		// Cancels any pending timer first, so only one login launch is ever scheduled.
		stopHandler();
		oHandler = new Handler();
		oHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(oContext, LoginActivity.class);
				((FragmentActivity) oContext).startActivityForResult(intent, REQ_LOGIN);
				stopHandler();
			}
		}, delayTime);
	}
	
	private void stopHandler() {
		if (oHandler != null) {
			oHandler.removeCallbacksAndMessages(null);
			oHandler = null;
		}
	}
	
	public void onPause(){
		// The 300 ms delay lets the next activity reach the foreground, so moving between this
		// app's own screens is not taken as minimising.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (isAppIsInBackground(oContext)) {
					/* Свернуто */
					Log.d("marten app go to background");
					// Cancels the timer so the login screen does not open while the app is
					// minimised. The time away is judged from stopTime on resume.
					stopHandler();
					stopTime = Dates.getTimeNow();

					
					lastBackgroundCheck = true;
				} 
				
			}
		}, 300);
	}
	
	public void onResume(){
		
		if (lastBackgroundCheck) {
			
			if (Dates.getTimeNow() - stopTime > DELAY_TIME) {
				// If the app was away longer than 30 s, login opens after 1 ms and the flag
				// clears.
				resetTimeDelayed(1);
				lastBackgroundCheck = false;
			} else {
				
				Log.d("marten app go to foreground");
				// The flag stays set here, so every later resume restarts the 30 s timer. Without
				// a background check first, onResume does nothing.
				resetTimeDelayed(DELAY_TIME);
				
			}
		}
		
	}
	
	/**Проверяет, свернуто ли приложение в настоящее время*/
	private static boolean isAppIsInBackground(Context context) {
	  boolean isInBackground = true;
	  ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	  // From API 21, getRunningTasks no longer reports other apps' tasks, so the foreground
	  // process importance is checked instead.
	  if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
	    List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
	    for(ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
	      if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	        for(String activeProcess : processInfo.pkgList) {
	          if(activeProcess.equals(context.getPackageName())) {
	            isInBackground = false;
	          }
	        }
	      }
	    }
	  } else {
	    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
	    ComponentName componentInfo = taskInfo.get(0).topActivity;
	    if(componentInfo.getPackageName().equals(context.getPackageName())) {
	      isInBackground = false;
	    }
	  }
	
	  return isInBackground;
	}

}
