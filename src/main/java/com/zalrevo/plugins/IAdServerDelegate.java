package com.zalrevo.plugins;

/**
 * Interface for call back methods to AdServer
 */
public interface IAdServerDelegate {
	/**
	 * Will be called after we finished initialize all internal variables and perform some test
	 */
	public void OnInited();

	/**
	 * Will be called when we load start information about all actual properties (banners, interstitials, hotlinks and etc) 
	 * from server
	 */
	public void OnLoadedActialPropertiesFromServer();

	/**
	 * This method will be called to check is it possible to call TryCloseInterstitial() 
	 */
	public boolean OnTryCloseInterstitial();

	/**
	 * This method will be called when we need try show some interstitial 
	 * @return If this method return true then interstitial must start show or at least try to show
	 */
	public boolean OnShowInterstitial(AdServer.AdServerInterstitialType interstitialType, AdServer.RunnableWithArg<Boolean, Boolean> actionResult);

	/**
	 * This method will be called when we need try show some interstitial before close current activity
	 * @deprecated
	 * @return If this method return true then caller must wait while this action not completed
	 */
	@Deprecated
	public boolean OnShowInterstitialBeforeClose(AdServer.AdServerInterstitialType interstitialType, AdServer.RunnableWithArg<Boolean, Boolean> actionResult);	

	/**
	 * Will be called when icon for some hotlink is loaded and placed in app cache.  
	 * @param hotlinkIndx Index of hotlink
	 * @param path Path to hotlink icon
	 */
	public void OnHotLinkIconLoaded(int hotlinkIndx, String path);

	/**
	 * Will be called when we will create local push. In user app we need create push local
	 * @param pushText
	 * @param timeFromNow Time in seconds after we need show push
	 */
	public void OnAddLocalPush(String pushText, int timeFromNow);

	/**
	 * Will be called when we need clear all local pushes
	 */
	public void OnClearLocalPushes();
}
