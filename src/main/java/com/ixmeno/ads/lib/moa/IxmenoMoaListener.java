/*
 * Turns banner ad callbacks from the Google Mobile Ads AdListener into IxmenoAdsConfig event codes
 * and EventCollector analytics, then forwards each one to an optional IIxmenoAdsListener. A
 * successful load is counted as both loaded and shown, and it sets the public bShown flag.
 * getAdMobRequest is a static helper that builds an AdRequest with four fixed test device ids.
 */
package com.ixmeno.ads.lib.moa;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.ixmeno.ads.IxmenoAdsConfig;
import com.ixmeno.ads.common.AdsNets;
import com.ixmeno.ads.common.AdsTypes;
import com.ixmeno.ads.common.IIxmenoAdsListener;
import com.ixmeno.ads.lib.utils.SettingsAd;
import com.ixmeno.lib.exchange.common.Dates;
import com.ixmeno.lib.exchange.nezabudka.EventCollector;

/**
 * Класс - обработчик событий рекламы
 */
public class IxmenoMoaListener extends AdListener
{
	//данные менеджера
	private final AdsNets ADNET = AdsNets.MOARBILE;
	private final AdsTypes ADTYPE = AdsTypes.Banner;
	private final String sClassName;
	private final String sShortClassName;
	private IIxmenoAdsListener oListener;
	protected Context oContext;
	public boolean bShown = false;
	/**
	 * Конструктор
	 * @param oContext
	 * @param oListener
	 */
	public IxmenoMoaListener(Context oContext, IIxmenoAdsListener oListener)
	{
		this.oContext = oContext;
		// Analytics events carry the full class name, while the "adv.click" event uses the simple
		// name.
		sClassName = oContext.getClass().getName(); 
		sShortClassName = oContext.getClass().getSimpleName(); 
		this.oListener = oListener;
	}
	
	@Override
	public void onAdFailedToLoad(int errorCode)
	{
		IxmenoAdsConfig.event(ADNET, ADTYPE, 103);
		EventCollector.createGAEvent(SettingsAd.GA_EVENT+"_"+ADNET.getString(), "ad failed load", sClassName, 1L);
		
		super.onAdFailedToLoad(errorCode);
		
		if (oListener!=null)
			oListener.onAdFailedToLoad();
	}
	
	@Override
	public void onAdLeftApplication()
	{
		IxmenoAdsConfig.event(ADNET, ADTYPE, 100);
		EventCollector.createGAEvent(SettingsAd.GA_EVENT+"_"+ADNET.getString(), "ad click", sClassName, 1L);
		EventCollector.createEvent("adv.click", sShortClassName, Dates.getTimeNow());		
                               
		super.onAdLeftApplication();
		
		if (oListener!=null)
			oListener.onAdClicked();
	}
	
	@Override
	public void onAdLoaded()
	{
		IxmenoAdsConfig.event(ADNET, ADTYPE, 101);
		IxmenoAdsConfig.event(ADNET, ADTYPE, 102); /// показ любой рекламы Ixmeno считаем только если успешно загрузилась
		// bShown becomes true on the first successful load and stays true; no method here clears
		// it.
		bShown = true;
		EventCollector.createGAEvent(SettingsAd.GA_EVENT+"_"+ADNET.getString(), "ad received", sClassName, 1L);

		super.onAdLoaded();
		
		if (oListener!=null)
			oListener.onAdLoaded();
	}
	
	/**
	 * Сформировать нужный тип запроса
	 */
	public static AdRequest getAdMobRequest()
	{
		// Each addTestDevice id marks one device as a test device for this request. Every call
		// builds and returns a new request with the same four ids.
		AdRequest request = new AdRequest.Builder()
        .addTestDevice("45402DDDDE583B5D626FF28BFF2C4AF3")
        .addTestDevice("C8DE3A67D08326DE727B1770F76C0AC2")
        .addTestDevice("8C2A32B93858B1B4F5CD990A46E76DDB")
        .addTestDevice("222054D4350EB430CD626139D26C4B89").build();
		
		return request;
    }
	
}
