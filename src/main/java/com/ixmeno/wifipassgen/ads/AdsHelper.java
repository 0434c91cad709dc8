/*
 * Drives the ads of one activity: a banner and an interstitial, both from IxmenoAds.
 * initAdsOnCreate starts an interstitial load at once, and the library's init callback then reads
 * notification extras, creates the banner and sets the ad-block button. mIxmenoIntAd holds the
 * latest requested interstitial, and an IntShowPreviously flag kept in SimpleDataCommon makes
 * showInterstitial alternate between showing and skipping. When a shown interstitial closes,
 * isFinishing or the pending activity class decides whether to finish or open another screen. The
 * host forwards onPause, onResume and onStop to the banner.
 */
package com.ixmeno.wifipassgen.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.ixmeno.ads.IxmenoAds;
import com.ixmeno.ads.common.IIxmenoAdsListener;
import com.ixmeno.ads.common.IIxmenoIntAdsListener;
import com.ixmeno.ads.lib.IxmenoAdLayout;
import com.ixmeno.ads.lib.IxmenoIntAd;
import com.ixmeno.lib.adv.AdvancedAd;
import com.ixmeno.lib.adv.common.ConnectivityUnit;
import com.ixmeno.lib.exchange.common.Dates;
import com.ixmeno.lib.exchange.common.Log;
import com.ixmeno.wifipassgen.util.SettingsCommon;
import com.ixmeno.wifipassgen.util.SimpleDataCommon;

/**
 * Helps to manage ads
 */

public class AdsHelper
{
    /**
     * Null until the init callback runs showBanner; replaced on each showBanner call.
     */
    protected IxmenoAdLayout oBanner;
    private final Activity oActivity;
    /**
     * When true, closing an interstitial finishes the activity instead of launching
     * oCurrentLaunchingActivityClass.
     */
    private boolean isFinishing;
    /**
     * The activity to start once the current interstitial closes; it is cleared after launching so
     * it starts only once.
     */
    private Class<? extends Activity> oCurrentLaunchingActivityClass;
    /**
     * Replaced by every loadInterstitial call, so checks such as isLoaded apply to the newest
     * request.
     */
    private IxmenoIntAd mIxmenoIntAd;
    /**
     * Only ever set to true, so after one offline-ad click no offline interstitial is shown at a
     * transfer for the life of this helper.
     */
    private boolean bOfflineClicked;
    private boolean bFinishIntGrantedFromNotification;

    public AdsHelper(Activity oActivity)
    {
        this.oActivity = oActivity;
        // Clearing the flag lets the first showInterstitial call in this activity show an ad.
        SimpleDataCommon.getInstance(oActivity).setIntShowPreviously(false);
    }

    // ------------------------------------------------------------------------
    // Initialization
    // ------------------------------------------------------------------------

    public void initAdsOnCreate(final boolean isCameFromNotification, @Nullable final Bundle bundle)
    {
        // Loading starts before IxmenoAds.init completes. The banner and the notification extras
        // wait for the init callback.
        loadInterstitial(false, false);

        // initializing Ads
        IxmenoAds.init(oActivity, new IxmenoAds.InitCompleteListener()
        {
            @Override
            public void onComplete()
            {
                initInterstitial(isCameFromNotification, bundle);
                showBanner();
                processAdBlockButton();
            }
        });
    }

    private void processAdBlockButton()
    {
        boolean connected = ConnectivityUnit.hasConnected(oActivity);
        // The button is on only when online and at least one online interstitial placement (start,
        // finish or transfer) is enabled; offline it is always off.
        if (connected &&
                (IxmenoAds.getIsOnlineIntEnabled_AtStart() ||
                        IxmenoAds.getIsOnlineIntEnabled_AtFinish() ||
                        IxmenoAds.getIsOnlineIntEnabled_AtTrans()))
        {
            adBlockButton(true);
        }
        else
        {
            adBlockButton(false);
        }
    }

    // ------------------------------------------------------------------------
    // Banner
    // ------------------------------------------------------------------------

    public void adBlockButton(boolean b)
    {}

    private void showBanner()
    {
        //protect double Banners
        if (oBanner != null)
        {
            // The old layout must be removed before oBanner is overwritten, because after that no
            // reference to it remains.
            oBanner.remove();
        }
        oBanner = IxmenoAds.getBanner(oActivity, new IIxmenoAdsListener()
        {
            @Override
            public void onAdLoaded()
            {
                // A loaded banner is made visible only if the device is online at that moment;
                // otherwise it is hidden and the button turned off.
                if (ConnectivityUnit.hasConnected(oActivity))
                {
                    //show banner if there is internet
                    oBanner.setVisibility(View.VISIBLE);
                    // change the icon
                    if (oBanner.isShown())
                    {
                        // isShown also needs every ancestor to be visible and attached, so the
                        // button follows whether the banner is really on screen, not only its own
                        // visibility.
                        adBlockButton(true);
                    }
                    else
                    {
                        adBlockButton(false);
                    }
                }
                else
                {
                    adBlockButton(false);
                    oBanner.setVisibility(View.GONE);
                }

                if (SettingsCommon.toLog)
                {
                    Toast.makeText(oActivity, "banner onAdLoaded", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAdFailedToLoad()
            {
                if (SettingsCommon.toLog)
                {
                    Toast.makeText(oActivity, "banner onAdFailedToLoad", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAdClicked()
            {
                if (SettingsCommon.toLog)
                {
                    Toast.makeText(oActivity, "banner onAdClicked", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public boolean isBannerShown()
    {
        // oBanner is assigned only in showBanner, so call this only after the init callback has
        // run.
        return oBanner.isShown();
    }

    private void loadInterstitial(final boolean showImmediatly, final boolean forced)
    {
        // The start time is used only for the elapsed-time toast when the ad loads.
        final long timeStart = Dates.getTimeNow();
        if(SettingsCommon.toLog) Toast.makeText(oActivity, "start load AD", Toast.LENGTH_SHORT).show();
        Log.d("trying to load interstitial, show immediatly = " + showImmediatly + " forced = " + forced);

        // Each call replaces mIxmenoIntAd with a new ad. Callbacks read their own ad from oAd.
        final IxmenoIntAd[] oAd = new IxmenoIntAd[1];
        // The listener is built before getInterstitial returns, so it cannot name the returned ad
        // directly; the one-element array filled here gives it that ad even after mIxmenoIntAd has
        // moved on to a newer one.
        mIxmenoIntAd = oAd[0] = IxmenoAds.getInterstitial(oActivity, "ca-app-pub-0000000000000000/0000000000", new IIxmenoIntAdsListener()
        {
            @Override
            public void onAdOpened()
            {

            }

            @Override
            public void onAdLoaded()
            {
                Log.d("interstitial loaded");
                // Set by the forced module-activity path and by the start path when a start
                // placement applies.
                if (showImmediatly) oAd[0].show();
                if (SettingsCommon.toLog)
                {
                    Toast.makeText(oActivity, "onAdLoaded time = " + (Dates.getTimeNow() - timeStart), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAdFailedToLoad()
            {
                Log.d("interstitial failed to load");
                if (SettingsCommon.toLog)
                {
                    Toast.makeText(oActivity, "onAdFailedToLoad", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAdClosed()
            {
                // isFinishing takes precedence; a pending launch is ignored while finishing.
                if (isFinishing)
                {
                    oActivity.finish();
                }
                else if (oCurrentLaunchingActivityClass != null)
                {
                    oActivity.startActivity(new Intent(oActivity, oCurrentLaunchingActivityClass));
                    // Cleared so that a later close does not open the same screen again.
                    oCurrentLaunchingActivityClass = null;
                }

                if (SettingsCommon.toLog)
                {
                    Toast.makeText(oActivity, "onAdClosed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAdClicked()
            {
                if (oAd[0] != null)
                {
                    // Only clicks on offline ads are handled here; online clicks just log.
                    if (oAd[0].getNMode() == AdvancedAd.AdConnState.OFFLINE)
                    {

                        if (AdvancedAd.eOpenMode == AdvancedAd.AdNotifMode.NOTIBAR_ONCONN ||
                                AdvancedAd.eOpenMode == AdvancedAd.AdNotifMode.OPEN_GP_ONCONN)
                        {
                            // In these two open modes the click counts as a close, so the pending
                            // launch or finish still happens.
                            onAdClosed();
                        }
                        // From now on showIntAdAtTransfer stops offering offline interstitials.
                        clickOnOfflineAd();
                    }
                }
                if (SettingsCommon.toLog)
                {
                    Toast.makeText(oActivity, "onAdClicked", Toast.LENGTH_SHORT).show();
                }
            }
        }, forced);
        // No load is started if the library returned no ad.
        if (mIxmenoIntAd != null)
        {
            mIxmenoIntAd.load();
        }
    }

    /*
	 * фиксация клика на offline объявлении
	 */
    private void clickOnOfflineAd()
    {
        bOfflineClicked = true;
    }

    /*
	 * проверка, был ли клик на offline объявлении
	 */
    private boolean didWeClickedOfflineInt()
    {
        return bOfflineClicked;
    }

    // ------------------------------------------------------------------------
    // Interstitial
    // ------------------------------------------------------------------------

    private void initInterstitial(boolean isCameFromNotification, @Nullable Bundle bundle)
    {
        // Extras are read only for a notification launch that carries a bundle.
        if (isCameFromNotification && bundle != null)
        {
            bundle.getBoolean("act_pend_ad1");
            // Bundle.getBoolean gives false when the key is absent.
            bFinishIntGrantedFromNotification = bundle.getBoolean("act_pend_ad2");
            String sLink = bundle.getString("act_pend_link");
            if (sLink != null && !sLink.isEmpty() && sLink.contains("activity://"))
            {
            }
        }

    }

    private void loadIntOnStart()
    {
        boolean connected = ConnectivityUnit.hasConnected(oActivity);
        boolean showImmediatly = false;

        Log.d("init interstitial, connected = " + connected +
                " IxmenoAds.getIsOnlineIntEnabled_AtStart() = " + IxmenoAds.getIsOnlineIntEnabled_AtStart() +
                " IxmenoAds.getIsOfflineIntEnabled_AtStart() = " + IxmenoAds.getIsOfflineIntEnabled_AtStart());

        // Example: online with the online start flag on, or offline with the offline start flag
        // on, loads and shows as soon as the ad arrives.
        if (connected && IxmenoAds.getIsOnlineIntEnabled_AtStart())
            showImmediatly = true;
        if (!connected && IxmenoAds.getIsOfflineIntEnabled_AtStart())
            showImmediatly = true;
        // Online with every online placement off means no interstitial would be shown, so nothing
        // is preloaded.
        if (connected && !IxmenoAds.getIsOnlineIntEnabled_AtStart() && !IxmenoAds.getIsOnlineIntEnabled_AtTrans() && !IxmenoAds.getIsOnlineIntEnabled_AtFinish())
            //not to prelaod on start
            return;
        // Offline with the offline start flag off still preloads without showing, so a later
        // transfer can use the ad.
        loadInterstitial(showImmediatly, false);
    }

    public void showInterstitial()
    {
        // A call made after a show only clears the flag; with a loaded ad each time, three calls
        // give show, skip, show.
        if (!SimpleDataCommon.getInstance(oActivity).getIntShowPreviously())
        {
            if (mIxmenoIntAd != null)
            {
                // If no ad is loaded yet, the flag stays false, so the next call tries again
                // instead of counting as a skip.
                if (mIxmenoIntAd.isLoaded())
                {
                    Log.d("INT show");
                    mIxmenoIntAd.show();
                    SimpleDataCommon.getInstance(oActivity).setIntShowPreviously(true);
                    if (SettingsCommon.toLog)
                    {
                        Toast.makeText(oActivity, "AdShown", Toast.LENGTH_SHORT).show();
                    }
                    // A replacement load starts right after the show, so the next placement has a
                    // fresh ad.
                    loadInterstitial(false, false);
                }
            }

        }
        else
        {
            SimpleDataCommon.getInstance(oActivity).setIntShowPreviously(false);

            if (SettingsCommon.toLog) Toast.makeText(oActivity, "Int shown Previously", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ignores the alternation flag and the placement settings: a forced load that shows itself as
     * soon as onAdLoaded fires.
     */
    public void showInterstitialOnModuleActivity()
    {
        Log.d("show on module activity connected");
        //forced loading and showing ONLY for this case
        loadInterstitial(true, true);
    }

    /**
     * Returns true when an interstitial is shown and the launch is left to onAdClosed; on false
     * the caller must start activityToLaunch itself.
     */
    public boolean showIntAdAtTransfer(Class<? extends Activity> activityToLaunch)
    {

        boolean showed = false;
        if (mIxmenoIntAd != null)
        {
            boolean connected = ConnectivityUnit.hasConnected(oActivity);
            Log.d("show interstitial transfer connected = " + connected +
                    " loaded = " + mIxmenoIntAd.isLoaded() +
                    " IxmenoAds.getIsOnlineIntEnabled_AtTrans " + IxmenoAds.getIsOnlineIntEnabled_AtTrans() +
                    " IxmenoAds.getIsOfflineIntEnabled_AtTrans " + IxmenoAds.getIsOfflineIntEnabled_AtTrans());

            if (mIxmenoIntAd.isLoaded() && !SimpleDataCommon.getInstance(oActivity).getIntShowPreviously())
            {
                if (connected && IxmenoAds.getIsOnlineIntEnabled_AtTrans())
                {
                    // Set before the show, so that onAdClosed, which runs later, knows which
                    // screen to open.
                    oCurrentLaunchingActivityClass = activityToLaunch;
                    showed = true;
                    // The checks inside showInterstitial pass here, because this branch already
                    // required a loaded ad and a clear flag.
                    showInterstitial();
                } else if (!connected && IxmenoAds.getIsOfflineIntEnabled_AtTrans() && !didWeClickedOfflineInt())
                {
                    // Offline interstitials are offered only until one has been clicked.
                    oCurrentLaunchingActivityClass = activityToLaunch;
                    showed = true;
                    showInterstitial();
                } else
                {
                    // No placement applies, so a new load is requested and mIxmenoIntAd is
                    // replaced.
                    loadInterstitial(false, false);
                }
            }
            else
            {
                if (SettingsCommon.toLog) Toast.makeText(oActivity, "Int shown Previously", Toast.LENGTH_SHORT).show();
                // This branch also runs when the ad is simply not loaded yet, and it clears the
                // flag in both cases, so the next transfer may show.
                SimpleDataCommon.getInstance(oActivity).setIntShowPreviously(false);
            }
        }
        return showed;
    }

    public boolean showIntAdAtFinish()
    {
        return false;
    }

    public void hideBanner()
    {
        if (oBanner != null)
        {
            // oBanner is null before the init callback, and then this does nothing.
            oBanner.setVisibility(View.GONE);
        }
    }

    public void showAdsAfterDisclaimer()
    {
        // Start-time showing is decided here, while initAdsOnCreate only preloads without showing.
        loadIntOnStart();
    }

    /**
     * MUST be called in OnStop() Activity method
     */
    public void onStop()
    {
        if (oBanner != null)
        {
            // Null before the init callback has created the banner, so early lifecycle calls are
            // skipped.
            oBanner.onStop();
        }
    }

    /**
     * MUST be called in OnPause() Activity method
     */
    public void onPause()
    {
        if (oBanner != null)
        {
            oBanner.onPause();
        }
    }

    /**
     * MUST be called in OnResume() Activity method
     */
    public void onResume()
    {
        if (oBanner != null)
        {
            oBanner.onResume();
        }
    }

}
