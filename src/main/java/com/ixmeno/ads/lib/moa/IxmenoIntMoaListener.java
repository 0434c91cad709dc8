/*
 * Relays interstitial ad callbacks from two sources into one reporting path: the Google Mobile Ads
 * AdListener methods it overrides and the Chartboost delegate methods it implements. Each handled
 * event writes a log line and usually records a numeric code through IxmenoAdsConfig and an
 * analytics event through EventCollector. It then forwards the event to the IIxmenoIntAdsListener.
 * For failure, click, close (AdListener side only) and show (Chartboost side only), it also
 * notifies the MoaEventListener. Either listener may be null, and each is checked before every
 * call. The Chartboost should-hooks all answer false, and the MoreApps hooks do nothing.
 */
package com.ixmeno.ads.lib.moa;

import android.content.Context;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdListener;
import com.ixmeno.ads.IxmenoAdsConfig;
import com.ixmeno.ads.common.AdsNets;
import com.ixmeno.ads.common.AdsTypes;
import com.ixmeno.ads.common.IIxmenoIntAdsListener;
import com.ixmeno.ads.lib.utils.SettingsAd;
import com.ixmeno.lib.exchange.common.Dates;
import com.ixmeno.lib.exchange.common.Log;
import com.ixmeno.lib.exchange.nezabudka.EventCollector;

/**
 * Класс - обработчик событий рекламы
 */
public class IxmenoIntMoaListener extends AdListener implements ChartboostDelegate
{
	//данные менеджера
	private final AdsNets ADNET = AdsNets.MOARBILE;
	private final AdsTypes ADTYPE = AdsTypes.Interstitial;
	private String sShortClassName;
	private IIxmenoIntAdsListener oListener;
	private Context oContext;
	private MoaEventListener oMoaEventListener;
	/**
	 * Конструктор
	 * @param oContext
	 * @param oListener
	 */
	public IxmenoIntMoaListener(Context oContext, IIxmenoIntAdsListener oListener, MoaEventListener oMoaEventListener)
	{
		this.oContext = oContext;
		// The simple class name of the context, for example "MainActivity", is the label attached
		// to every analytics event this listener sends.
		sShortClassName = oContext.getClass().getSimpleName(); 
		this.oListener = oListener;
		this.oMoaEventListener = oMoaEventListener;
	}
	
	@Override
	public void onAdLoaded()
	{
		Log.i("INT.AD: onAdLoaded");
		// Codes used in this class: 101 on load, 102 on open, 103 on failure and 100 on click. The
		// Chartboost callbacks reuse the same codes for the matching events.
		IxmenoAdsConfig.event(ADNET, ADTYPE, 101);
		EventCollector.createGAEvent(SettingsAd.GA_EVENT+"_"+ADNET.getString(), "int ad received", sShortClassName, 1L);
		
		super.onAdLoaded();
		
		if (oListener!=null)
			oListener.onAdLoaded();
	}
	
	@Override
	public void onAdFailedToLoad(int errorCode)
	{
		Log.i("INT.AD: onAdFailedToLoad");
		IxmenoAdsConfig.event(ADNET, ADTYPE, 103);
		EventCollector.createGAEvent(SettingsAd.GA_EVENT+"_"+ADNET.getString(), "int ad failed load", sShortClassName, 1L);
		
		super.onAdFailedToLoad(errorCode);
		
		if (oListener!=null)
			oListener.onAdFailedToLoad();
		if(oMoaEventListener != null)
		{
			// A failure reports (false, false) to the MoaEventListener. A click or a Chartboost
			// show reports (true, true), and an AdListener close reports (true, false).
			oMoaEventListener.makeEvent(false, false);
		}
	}
	
	@Override
	public void onAdLeftApplication()
	{
		Log.i("INT.AD: onAdLeftApplication");
		IxmenoAdsConfig.event(ADNET, ADTYPE, 100);
		String sName = sShortClassName;
		EventCollector.createGAEvent(SettingsAd.GA_EVENT+"_"+ADNET.getString(), "int ad click", sName, 1L);
		// Besides the analytics event, a click is also stored as an "adv_int.click" event stamped
		// with the current time.
		EventCollector.createEvent("adv_int.click", sName, Dates.getTimeNow());		
		
		super.onAdLeftApplication();
		
		if (oListener!=null)
			oListener.onAdClicked();
		if(oMoaEventListener != null)
		{
			oMoaEventListener.makeEvent(true, true);
		}
	}
	
	@Override
	public void onAdOpened()
	{
		Log.i("INT.AD: onAdOpened");
		IxmenoAdsConfig.event(ADNET, ADTYPE, 102);
		
		super.onAdOpened();
		
		if (oListener!=null)
			oListener.onAdOpened();
	}
	
	@Override
	public void onAdClosed()
	{
		Log.i("INT.AD: onAdClosed");
		
		super.onAdClosed();
		
		if (oListener!=null)
			oListener.onAdClosed();
		if(oMoaEventListener != null)
		{
			oMoaEventListener.makeEvent(true, false);
		}
	}

	@Override
	public boolean shouldRequestInterstitial(String location) {
		// This and the other Chartboost should-hooks below give the SDK a negative answer for
		// every location.
		return false;
	}

	@Override
	public boolean shouldDisplayInterstitial(String location) {
		return false;
	}

	@Override
	public void didCacheInterstitial(String location) {

	}

	@Override
	public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {		
		// Mirrors onAdFailedToLoad for Chartboost and adds the location and error text to the log
		// line. A null error would make toString throw here.
		Log.i("INT.AD: onAdFailedToLoad " + location + " " + error.toString());
		IxmenoAdsConfig.event(ADNET, ADTYPE, 103);
		EventCollector.createGAEvent(SettingsAd.GA_EVENT+"_"+ADNET.getString(), "int ad failed load", sShortClassName, 1L);
		
		if (oListener!=null)
			oListener.onAdFailedToLoad();
		if(oMoaEventListener != null)
		{
			oMoaEventListener.makeEvent(false, false);
		}
	}

	@Override
	public void didDismissInterstitial(String location) {
	}

	@Override
	public void didCloseInterstitial(String location) {
		// Unlike onAdClosed, a Chartboost close only notifies oListener: it records no event code
		// and makes no MoaEventListener call.
		Log.i("INT.AD: onAdClosed");		

		if (oListener!=null)
			oListener.onAdClosed();
	}

	@Override
	public void didClickInterstitial(String location) {
		Log.i("INT.AD: onAdLeftApplication");
		IxmenoAdsConfig.event(ADNET, ADTYPE, 100);
		String sName = sShortClassName;
		EventCollector.createGAEvent(SettingsAd.GA_EVENT+"_"+ADNET.getString(), "int ad click", sName, 1L);
		EventCollector.createEvent("adv_int.click", sName, Dates.getTimeNow());		
		
		// Calls the AdListener base onAdLeftApplication even though this path is entered from
		// Chartboost, so the click handling matches the Google path.
		super.onAdLeftApplication();
		
		if (oListener!=null)
			oListener.onAdClicked();
		if(oMoaEventListener != null)
		{
			oMoaEventListener.makeEvent(true, true);
		}
	}

	@Override
	public void didShowInterstitial(String location) {
		Log.i("INT.AD: onAdOpened");
		IxmenoAdsConfig.event(ADNET, ADTYPE, 102);
		
		if (oListener!=null)
			oListener.onAdOpened();
		if(oMoaEventListener != null)
		{
			// A Chartboost show also notifies the MoaEventListener with (true, true), which the
			// AdListener onAdOpened path does not do.
			oMoaEventListener.makeEvent(true, true);
		}
	}

	@Override
	public boolean shouldDisplayLoadingViewForMoreApps() {
		return false;
	}

	@Override
	public boolean shouldRequestMoreApps() {
		return false;
	}

	@Override
	public void didCacheMoreApps() {
		
	}

	@Override
	public boolean shouldDisplayMoreApps() {
		return false;
	}

	@Override
	public void didFailToLoadMoreApps(CBError.CBImpressionError error) {
		
	}

	@Override
	public void didDismissMoreApps() {
		
	}

	@Override
	public void didCloseMoreApps() {
		
	}

	@Override
	public void didClickMoreApps() {
		
	}

	@Override
	public void didShowMoreApps() {
		
	}

	@Override
	public boolean shouldRequestInterstitialsInFirstSession() {
		return false;
	}

	@Override
	public void didFailToRecordClick(String uri, CBError.CBClickError error) {

	}

	@Override
	public boolean shouldPauseClickForConfirmation(Chartboost.CBAgeGateConfirmation behavior) {
		return false;
	}
}
