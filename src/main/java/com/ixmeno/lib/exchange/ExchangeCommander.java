package com.ixmeno.lib.exchange;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

//класс, управляющий потоками 
public class ExchangeCommander {
	/**
	 * Two pool threads are shared by every caller, so at most two tasks run at once and later ones
	 * wait in the queue.
	 */
	private static ScheduledExecutorService oExecutor;

	//инициализация, назначение количества потоков
	static{
		oExecutor=Executors.newScheduledThreadPool(2);
	}

	//выполнение задачи oRunnable немедленно (при nDelay=0) либо с задержкой nDelay мсек
	public static void execute(Runnable oRunnable, long nDelay){
		if (nDelay==0){
			oExecutor.submit(oRunnable); 
		} else {
			oExecutor.schedule(oRunnable, nDelay, TimeUnit.MILLISECONDS); 
		}
	}
}
