/*
 * Main screen with a navigation drawer that swaps content_frame between one password-list fragment
 * and one generator fragment. Every run of onCreate starts LoginActivity for a result; a cancelled
 * login finishes this activity, and a successful one shows an interstitial. The lifecycle
 * callbacks forward to the ads helper and the screen-protect helper. Notification extras are read
 * before ads are initialised, so the ads setup knows whether a notification click launched the
 * screen. The list fragment also receives passwords saved through addPassword.
 */
package com.ixmeno.wifipassgen.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixmeno.ads.IxmenoAds;
import com.ixmeno.lib.adv.AdFactory;
import com.ixmeno.lib.exchange.base.nezabudka.ACTIVITIES;
import com.ixmeno.lib.exchange.common.Log;
import com.ixmeno.lib.exchange.nezabudka.EventCollector;
import com.ixmeno.lib.exchange.tapjoy.TapjoyUtils;
import com.ixmeno.wifipassgen.R;
import com.ixmeno.wifipassgen.adapter.MenuAdapter;
import com.ixmeno.wifipassgen.ads.AdsHelper;
import com.ixmeno.wifipassgen.dialog.AddPassDialogFragment;
import com.ixmeno.wifipassgen.fragment.GenerateFragment;
import com.ixmeno.wifipassgen.fragment.PassListFragment;
import com.ixmeno.wifipassgen.util.DataBaseHelper;
import com.ixmeno.wifipassgen.util.PassGenerator;
import com.ixmeno.wifipassgen.util.ScreenProtectHelper;
import com.ixmeno.wifipassgen.util.SettingsCommon;
import com.ixmeno.wifipassgen.util.SimpleDataCommon;
import com.ixmeno.wifipassgen.widget.WidgetProvider;

public class MainActivity extends GrandGoogleAnalyticsActivity 
{	    
	/**
	 * Request code that pairs the LoginActivity launch with its result in onActivityResult.
	 */
	public static final int REQ_LOGIN = 8;
	
	private DrawerLayout mDrawerLayout;
	private ListView mMenuList;
	private ActionBarDrawerToggle mDrawerToggle;
	
	/**
	 * Both fragments are created once per onCreate and reused by selectItem, so addPassword always
	 * reaches the same list instance.
	 */
	private PassListFragment mPassListFragment;
	private GenerateFragment mGenerateFragment;
	private MenuAdapter mMenuAdapter;
	private AdsHelper adsHelper;
	/**
	 * Set by handleNotificationClickAndAds and read by initAdsOnCreate, so the handler must run
	 * first.
	 */
	private boolean handlingNotification;
	private boolean isShowInterstitial=false;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);		
		
		mPassListFragment = new PassListFragment();
		mGenerateFragment = new GenerateFragment();

        TapjoyUtils.connectTapjoy(getApplicationContext());
		adsHelper = new AdsHelper(this);
		AdFactory.getInstance(this);
		EventCollector.createEventActivityOpen(ACTIVITIES.ACT_PORTAL);
		
		handleNotificationClickAndAds();
		adsHelper.initAdsOnCreate(handlingNotification, getIntent().getExtras());
		
		Intent intent = new Intent(this, LoginActivity.class);
		// The login screen is requested every time onCreate runs.
		startActivityForResult(intent, REQ_LOGIN);
		
		// The drawer must be set up before selectItem, which uses mMenuAdapter, mMenuList and
		// mDrawerLayout.
		initDrawerMenu();
		
		// A fresh start shows the password list; when state is restored, no item is selected here.
		if(savedInstanceState == null) 
		{
			selectItem(0);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		ScreenProtectHelper.getInstance(this).resetTime();
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == REQ_LOGIN)
		{
			// Only RESULT_OK and RESULT_CANCELED are acted on; any other result code leaves the
			// screen as it is.
			if (resultCode == RESULT_OK)
			{
				Log.d("marten result ok");
				adsHelper.showInterstitial();
				ScreenProtectHelper.getInstance(this).resetTime();
			} else if (resultCode == RESULT_CANCELED)
			{
				finish();
			}
		}
		// super is called for every request code, so results still reach the fragments.
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		adsHelper.onResume();
		ScreenProtectHelper.getInstance(this).onResume();
	}
	
	@Override
	protected void onPause() {
		// The helpers are paused before super.onPause, the reverse of onResume, where super runs
		// first.
		adsHelper.onPause();
		ScreenProtectHelper.getInstance(this).onPause();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		// isShowInterstitial skips IxmenoAds.onStop for a single stop and is then cleared.
		if(!isShowInterstitial) IxmenoAds.onStop();
		if(isShowInterstitial) isShowInterstitial=false;
		
		adsHelper.onStop();
		super.onStop();
	}
	
	@Override
	public void onBackPressed()
	{
		// Back first closes an open drawer, then returns from the generator to the list. Only from
		// the list does it show the exit interstitial and leave.
		if(mDrawerLayout.isDrawerOpen(Gravity.LEFT)) 
		{
		    mDrawerLayout.closeDrawer(Gravity.LEFT);
		} else if (mGenerateFragment.isVisible())
		{
			selectItem(0);
		} else {
			adsHelper.showIntAdAtFinish();
			super.onBackPressed();
		}
	}	
	
	//initialization of drawer navigation
	@SuppressLint("InlinedApi")
	protected void initDrawerMenu()
	{
	    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mMenuList = (ListView) findViewById(R.id.start_drawer);
        
        // The listener reads mDrawerToggle only when drawer events arrive, after the toggle has
        // been assigned below.
        mDrawerLayout.setDrawerListener(new DemoDrawerListener());
        mDrawerLayout.setDrawerTitle(Gravity.START, "");
        
        mMenuAdapter = new MenuAdapter(this, R.layout.item_drawer_list, R.id.tv_menu_item, getMenuStrings());
        mMenuList.setAdapter(mMenuAdapter);
        mMenuList.setOnItemClickListener(new DrawerItemClickListener());
        
        // Closing the drawer invalidates the options menu so that it is rebuilt.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) 
        {
			public void onDrawerClosed(View view) 
            {
                super.onDrawerClosed(view);
                supportInvalidateOptionsMenu();
            }
        };
	}
	
	/**
	 * The array is read again on every call, and selectItem indexes it by position, so it needs
	 * entries at 0 and 1.
	 */
	protected String[] getMenuStrings()
    {
		return getResources().getStringArray(R.array.portal_menu); 
    }
	
	public void setTitle(CharSequence title)
	{		
		getSupportActionBar().setTitle(title);
	}
	
	protected void onDrawerItemSelected(View v, int position)
	{
	    // Positions follow R.array.portal_menu: 0 passwords, 1 generator, 2 exit. The interstitial
	    // appears only when IxmenoAds allows ads on transitions.
	    switch(position)
        {
            // Cases 0 and 1 share one path; a position other than 0, 1 or 2 does nothing.
            case 0: //Passwords
            case 1: //Generate pass
            	if (IxmenoAds.getIsOnlineIntEnabled_AtTrans())
        		   adsHelper.showInterstitial();            			
                selectItem(position);
                break;
            case 2: // Exit
                finish();
                break;
        }
    }
	
	/**
	 * Forwards each drawer callback to mDrawerToggle, because the DrawerLayout holds this class as
	 * its listener instead of the toggle.
	 */
	private class DemoDrawerListener implements DrawerLayout.DrawerListener
	{
		@Override
		public void onDrawerOpened(View drawerView)
		{
			mDrawerToggle.onDrawerOpened(drawerView);
		}

		@Override
		public void onDrawerClosed(View drawerView)
		{
			mDrawerToggle.onDrawerClosed(drawerView);
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset)
		{
			mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
		}

		@Override
		public void onDrawerStateChanged(int newState)
		{
			mDrawerToggle.onDrawerStateChanged(newState);
		}
	}
	
	private class DrawerItemClickListener implements ListView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{			
			onDrawerItemSelected(view, position);
		}
	}
	
	/**Select drawer item*/
	private void selectItem(int position)
	{
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The adapter's highlight is updated for any position, even one the switch below ignores.
        mMenuAdapter.setSelected(position);
        
		switch(position)
		{			
			case 0: //Passwords
			{							
				// replace swaps the whole content_frame. commit runs later, which is why
				// addPassword forces pending transactions.
				fragmentManager.beginTransaction().replace(R.id.content_frame, mPassListFragment).commit();
				mMenuList.setItemChecked(position, true);
				setTitle(getMenuStrings()[position]);				
				// Called on every selection, whether or not the drawer is open.
				mDrawerLayout.closeDrawer(mMenuList);
                break;
			}
			case 1: //Generate pass
			{				
				fragmentManager.beginTransaction().replace(R.id.content_frame, mGenerateFragment).commit();
				mMenuList.setItemChecked(position, true);
				setTitle(getMenuStrings()[position]);
				mDrawerLayout.closeDrawer(mMenuList);
				break;
			}
		}
	}
	
	/**
	 * Opens the add dialog with the given password, then generates and stores a new current
	 * password. The generator receives the length setting plus 4, so a stored 8 becomes 12. A
	 * widget refresh broadcast then lets the widget pick up the new current password.
	 */
	public void showAddDialog(String sPass)
	{
		AddPassDialogFragment addPassDialogFragment = new AddPassDialogFragment(MainActivity.this, sPass);			
		addPassDialogFragment.show(getSupportFragmentManager(), AddPassDialogFragment.class.getSimpleName());
		
		SimpleDataCommon data = SimpleDataCommon.getInstance(this);
		String pass = PassGenerator.generatePass(this, data.getSettingsLength() + 4, data.getSettingsUp(), 
																data.getSettingsDown(), 
																data.getSettingsDigital(), 
																data.getSettingsSpec());
		data.setCurrentPass(pass);
		Intent widgetUpdate = new Intent(WidgetProvider.ACTION_WIDGET_RECEIVER_REFRESH);
		sendBroadcast(widgetUpdate);
	}
	
	/**
	 * Switches to the list first and runs the pending transaction at once, so the list fragment is
	 * attached before it receives the password.
	 */
	public void addPassword(DataBaseHelper.Password password)
	{
		selectItem(0);
		getSupportFragmentManager().executePendingTransactions();
		mPassListFragment.addPassword(password);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		 // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
		// The toggle handles the home button, which opens or closes the drawer; any other item
		// goes to super.
		if (mDrawerToggle.onOptionsItemSelected(item))
		{
            return true;
        }
		return super.onOptionsItemSelected(item);
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
	
	@Override
	protected void onDestroy() {
		// IxmenoAds.onDestroy is skipped while isShowInterstitial is set, but
		// ScreenProtectHelper.release always runs.
		if(!isShowInterstitial) IxmenoAds.onDestroy();
		ScreenProtectHelper.release();
		
		super.onDestroy();
	}
	
	
	
	/*------ ADS part ------*/
	/**Handle click while notification tapping*/
  	private void handleNotificationClickAndAds()
  	{
  		Bundle oExtras = getIntent().getExtras();
        // Without extras, or without a non-empty act_pend_id, nothing is handled and
        // handlingNotification stays false.
        if(oExtras != null)
        {
            String sEventName = oExtras.getString("act_pend_id");
            if(sEventName != null && !sEventName.isEmpty())
            {
                //нажатие на уведомление
            	String sLink = oExtras.getString("act_pend_link");
                if(SettingsCommon.toLog) Toast.makeText(MainActivity.this, "DEBUG: handle notification click:\nname = "+sEventName+" link = "+sLink, Toast.LENGTH_SHORT).show();
                handlingNotification = true;
                // Always false here, and passed on unchanged.
                boolean showadAtStart = false;
                
                if(sLink != null && ! sLink.isEmpty())
                {
                	//если в ссылке есть activity:// - то это событие для перехода к активности
                	if(sLink.contains("activity://"))
                	{
                		handleStartActivity(sLink.replace("activity://", ""), showadAtStart);
                	}
                	//если в ссылке есть любой другой протокол, то это переход по ссылке
                	else 
                	{
                		// Any other non-empty link is opened with ACTION_VIEW. If no app can
                		// handle it, the exception is caught and only a debug toast is shown.
                		Uri uri = Uri.parse(sLink);
                		try 
                		{
                			startActivity(new Intent(Intent.ACTION_VIEW, uri));
                		}
                		catch (ActivityNotFoundException e) 
                		{
                			if(SettingsCommon.toLog) Toast.makeText(MainActivity.this, "DEBUG: Activity not found", Toast.LENGTH_SHORT).show();
                		}
                	}
                }
            
            } 
    	}
  	}
  	
	/**Handle notification click for starting activities*/	
  	private void handleStartActivity(String sLink, boolean showadAtStart)
  	{
  		// Ignores both arguments and only shows a toast when logging is on.
  		if(SettingsCommon.toLog) Toast.makeText(MainActivity.this, "No activity for this action", Toast.LENGTH_SHORT).show();
  	}	
}
