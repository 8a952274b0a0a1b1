/*
 * Hosts the Cocos2d-x game activity and connects it to Play Games sign-in, leaderboards and
 * achievements, to in-app billing, and to ads. onCreate fills the static fields acty, sGameHelper,
 * sIabHelper and handler, and the public static methods reach the activity only through them, so
 * they need onCreate to have run. A purchase goes from purchaseProduct through the billing flow,
 * whose result arrives in onActivityResult; mPurchaseFinishedListener then consumes the item, and
 * mConsumeFinishedListener reports to the native onPurchaseCompleted or onPurchaseFailed. Ads and
 * the rate dialog post messages to the main-thread handler, which dispatches on msg.what.
 */
package com.elletor.smashangels;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.elletor.smashangels.GameServicesUtils.GameHelper;
import com.elletor.smashangels.GameServicesUtils.NCSAchievementLoadeListener;
import com.elletor.smashangels.GameServicesUtils.NCSGameHelperListener;
import com.elletor.smashangels.PurchaseUtil.IabHelper;
import com.elletor.smashangels.PurchaseUtil.IabResult;
import com.elletor.smashangels.PurchaseUtil.Purchase;
import com.elletor.utils.ads;
import com.elletor.utils.appRate;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class SmashAngels extends Cocos2dxActivity {
	
	static final String TAG = "SmashAngels";
	// Request code to use when launching purchase flow
    static final int RC_REQUEST = 10001; 
    
    /**
     * Shared with appRate so that onActivityResult can tell the rate dialog's result apart from
     * billing results.
     */
    static final int APP_RATE_REQUEST = appRate.APP_RATE_REQUEST;
    
    // Handler to handle messages from advertising view and app rate dialog
    private static final int HANDLER_SHOW_APP_RATE = 4;
    /**
     * Built in onCreate on the main thread, so handleMessage runs there; it is static so that
     * rate() can pass it to appRate.
     */
    private static Handler  handler;
    private ads   mAds;

	// Handles Google Play Game Service
    public static GameHelper sGameHelper;
	
	// Handles in-app purchase
	public static IabHelper sIabHelper;
	
	/**
	 * Set in onCreate; the static methods reach the activity through it, so calling them before
	 * onCreate fails on null.
	 */
	public static SmashAngels acty;
	
	static {
		// Loaded in the static initializer so the library is in place before the native
		// onPurchaseCompleted or onPurchaseFailed can be called.
		System.loadLibrary("cocos2dcpp");
	}
	
	public SmashAngels()
	{
		super();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps the display from dimming while this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		acty = this;
		
		// Create the game helper
		sGameHelper = new GameHelper(this);
		// Create and assign a game helper listener, to listen for success or failure of sign-in
		NCSGameHelperListener mGameHelperListener = new NCSGameHelperListener(this, TAG);
		sGameHelper.enableDebugLog(false, TAG);
		
		// Enable Google Play Game Services client only
		sGameHelper.setup(mGameHelperListener, GameHelper.CLIENT_GAMES, "");
		
		// Initializing in app billing
		sIabHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		
		// turn off in app billing debug
		sIabHelper.enableDebugLogging(false, TAG);
		 
		// Setup in app billing service
		sIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		    // On failure this only logs; purchaseProduct checks isIabSetuped() before each
		    // purchase.
		    public void onIabSetupFinished(IabResult result) 
		    {
		        Log.d(TAG, "Setup finished.");

		        if (!result.isSuccess()) 
		        {
		            // Oh noes, there was a problem.
		            Log.d(TAG, "Problem setting up in-app billing: " + result);
		            return;
		        }
		        else
		        {
		        	if(null == sIabHelper)
		        	{
		        	}
		        } // end of if-else
		    } // end of onIabSetupfinished
		});
		
		// The no-argument Handler binds to the looper of the thread running onCreate, which is the
		// main thread, so the view calls in handleMessage run on the UI thread.
		handler = new Handler ()
		{
			public void handleMessage (Message msg)
			{
				switch (msg.what) {
				case HANDLER_SHOW_APP_RATE:
					// The sender must put an appRate in msg.obj, or this cast throws
					// ClassCastException; rate() gives appRate this message id.
					appRate rate = (appRate)msg.obj;
					rate.getAppRateDialog();
					break;
				// Each ads case casts msg.obj to ads; mAds is created with this handler below.
				case ads.HANDLER_SHOW_BANNER:
					((ads) msg.obj).showBannerView();
					break;
				case ads.HANDLER_HIDE_BANNER:
					((ads) msg.obj).hideBannerView();
					break;
				case ads.HANDLER_SHOW_INTERSTITAL:
					((ads) msg.obj).showInterstitialView();
					break;
				case ads.HANDLER_HIDE_INTERSTITIAL:
					((ads) msg.obj).hideInterstitialView();
					break;
					
				} // end of switch statement
			} // end of handleMessage
		};
		// Created after handler so that the ads object gets a non-null handler; both the banner
		// and the interstitial are set up on AdMob.
		mAds = new ads(this,handler);
		mAds.setupBanner(ads.BANNER_ADMOB, "YOUR_AD_UNIT_ID");
		mAds.setupInterstitial(ads.INTERSTITAL_ADMOB, "YOUR_AD_UNIT_ID");
	} // end of onCreate
	
	@Override
    protected void onStart() 
	{
        super.onStart();
        
        sGameHelper.onStart(this);
    }
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		sGameHelper.onStop();
	}
	
	@Override
	protected void onResume ()
	{
		super.onResume();
		if (null != mAds)
		{
			mAds.resume();
		}
	}
	
	@Override
	protected void onPause ()
	{
		super.onPause();
		if (null != mAds)
		{
			mAds.pause();
		}
	}
	
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
    	// The chooser asks for 5-6-5 RGB colour with no alpha, a 16-bit depth buffer and the 8-bit
    	// stencil noted below.
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// Request an 8-bit stencil buffer
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
    	
    	return glSurfaceView;
    }
    
    public static void openUrl(final String url)
    {
		// Starts a new thread for each call and issues startActivity from it; any exception, such
		// as no app handling the URI, is answered by a toast posted back to the UI thread, because
		// Toast needs a looper thread.
		new Thread(new Runnable()
		{
			public void run()
			{
				Uri uri = Uri.parse(url);
			    Intent it = new Intent(Intent.ACTION_VIEW, uri);
			    try {
				    acty.startActivity(it);
			    }
			    catch (Exception e) {
			    	acty.runOnUiThread(new Runnable() {
			    		public void run() {
			    			Toast.makeText(acty, "No Internet Explorer!", Toast.LENGTH_LONG).show();
			    		}
			    	});
			    }
			} // end of run method
		}).start();
    }
    
    public static void rate()
    {
    		// Builds a fresh appRate on each call and gives it the activity, the handler and
    		// HANDLER_SHOW_APP_RATE, so a message it posts with that id reaches the handler case
    		// that calls getAppRateDialog.
    		appRate _appRate = new appRate();
    		_appRate.setActivity(acty);
    		_appRate.setHandler(handler);
    		_appRate.setPackageName(acty.getApplicationContext().getPackageName());
    		_appRate.setIconResId(R.drawable.icon);
    		_appRate.setMessageId(HANDLER_SHOW_APP_RATE);
    		_appRate.setTitle(acty.getString(R.string.appRateTitle));
    		_appRate.setText(acty.getString(R.string.appRateText));
    		_appRate.setLoveBtn(acty.getString(R.string.appRateLoveBtn));
    		_appRate.setFeedBackBtn(acty.getString(R.string.appRateFeedbackBtn));
    		_appRate.setLaterBtn(acty.getString(R.string.appRateLaterBtn));
    		
    		_appRate.rate();
    }
    
    public static void gameServicesSignIn()
    {
    	Log.d(TAG, "signed in status = " + sGameHelper.isSignedIn());
    	// STATE_CONNECTING: sign-in already in progress
    	if( !sGameHelper.isSignedIn() && (sGameHelper.getState() != GameHelper.STATE_CONNECTING) ) 
		{ 
           // Sign-in has to begin on the UI thread, so it is posted there.
           acty.runOnUiThread(new Runnable() { 
           public void run() { 
        	sGameHelper.beginUserInitiatedSignIn(); 
           	} 
	       	});
	       } else { 
	    	   // Reached when already signed in or still connecting; while connecting,
	    	   // isSignedIn() is false, so loadAchievements does nothing.
	    	   loadAchievements();
           }
    }
    
    public static void updateTopScoreLeaderboard(String leaderBoard, int newScore)
    {
    	// Scores, increments and unlocks are dropped when not signed in; nothing keeps them for
    	// later.
    	if( sGameHelper.isSignedIn() )
    	{
    		sGameHelper.getGamesClient().submitScore(leaderBoard, newScore);
    	}
    }
    
    public static void updateAchievement(String achievementID, int increaseAmount)
    {
    	if( sGameHelper.isSignedIn() )
    	{
    		// increaseAmount is added to the achievement's current steps, so sending 1 twice has
    		// the same effect as sending 2 once.
    		sGameHelper.getGamesClient().incrementAchievement(achievementID, increaseAmount);
    	}
    }
    
    public static void unlockAchievement(String achievementId)
    {
    	if( sGameHelper.isSignedIn() )
    	{
    		sGameHelper.getGamesClient().unlockAchievement(achievementId);
    	}
    }
    
    public static void loadAchievements()
    {
    	if( sGameHelper.isSignedIn() )
    	{
    		// A new listener is made for each call. false asks for the data without forcing a
    		// reload from the network.
    		NCSAchievementLoadeListener listener = new NCSAchievementLoadeListener();
    		sGameHelper.getGamesClient().loadAchievements(listener, false);
    	}
    }
    
    public static void showLeaderboards()
    {
    	// lets make UI thread run the show activity block to avoid exceptions.
    	if( sGameHelper.isSignedIn() )
    	{
    		acty.runOnUiThread(new Runnable() { 
    		           public void run() { 
    		           // Both show methods use request code 5001, which onActivityResult passes to
    		           // sIabHelper.handleActivityResult like any code other than the rate code.
    		           acty.startActivityForResult(sGameHelper.getGamesClient().getLeaderboardIntent("leaderboardidfromgoogleplay"), 5001); 
    		           } 
    		       });
    	} else {
    		// As in showAchievements, signed out starts sign-in instead.
    		gameServicesSignIn();
    	}
    }
    
    public static void showAchievements()
    {
    	if( sGameHelper.isSignedIn() )
    	{
    		acty.runOnUiThread(new Runnable() { 
    					public void run() { 
    						acty.startActivityForResult(sGameHelper.getGamesClient().getAchievementsIntent(), 5001); 
    					} 
    	       		});
    	} else {
    		gameServicesSignIn();
    	}
    }
    
    /**
     * Implemented in the native library and called from purchaseProduct and the two billing
     * listeners to report each outcome to the game.
     */
    public static native void onPurchaseCompleted(String sku);
    public static native void onPurchaseFailed();
    
    public static void purchaseProduct(String sku) 
    {
    	String payload = "";
    	
    	// If billing setup did not succeed, the player sees an alert on the UI thread and the game
    	// is told of the failure at once.
    	if(sIabHelper.isIabSetuped())
    	{
    		// Calling this will deliver the result to mPurchaseFinishedListener
    		sIabHelper.launchPurchaseFlow(acty, sku, RC_REQUEST, acty.mPurchaseFinishedListener, payload);
    	} else {
    		Log.e(TAG, "\u5f53\u524d\u65e0\u6cd5\u8d2d\u4e70\uff01\u8bf7\u786e\u8ba4\u4f60\u4e0d\u5728\u4e2d\u56fd\uff0c\u6216\u8005\u5df2\u7ecf\u7ffb\u5899:)");
    		acty.runOnUiThread(new Runnable() { 
    						public void run()
    						{
    							sIabHelper.alert(acty.getString(R.string.iab_disabled));
    						}
    			});
    		onPurchaseFailed();
    	} // end of if-else
    } // end of purchaseProduct
   
	// Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            // Each failure branch calls onPurchaseFailed before returning, so the game hears of
            // it; sIabHelper is null once onDestroy has disposed of it.
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (sIabHelper == null) 
            {
            	 SmashAngels.this.onPurchaseFailed();
                return;
            }

            if (result.isFailure()) 
            {
                // handle error
            	 SmashAngels.this.onPurchaseFailed();
                return;
            }
            else if((null != purchase) && !sIabHelper.verifyDeveloperPayload(purchase))
            {
            	// A purchase whose developer payload fails verification is reported as failed and
            	// is not consumed.
            	SmashAngels.this.onPurchaseFailed();
            	return;
            }
            else
            {
            	// A successful purchase is consumed at once, which lets the same SKU be bought
            	// again.
            	Log.d(TAG, "Purchase successful.");
            	sIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    }; 
  
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (sIabHelper == null) {
            	onPurchaseFailed();
                return;
            }

            // The game is told of the purchase only after consumption succeeds, using the SKU of
            // the consumed purchase.
            if (result.isSuccess()) {
                // successfully consumed, so report the purchased sku to the game
                String sku = purchase.getSku();
                onPurchaseCompleted (sku);
            }
            else {
            	onPurchaseFailed();
                // handle error
            }
            Log.d(TAG, "End consumption flow.");
        }
    };
    
    @Override
    protected void onDestroy ()
    {
        super.onDestroy();

        Log.e(TAG, "Main thread killed");
        
        // Disposing of sIabHelper and setting it to null sends any billing callback that arrives
        // later into the null branch, which reports a failure.
        if(null != sIabHelper)
        {
            sIabHelper.dispose();
            sIabHelper = null;
        }
        
        if(null != mAds)
        {
        	mAds.destroy();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // The rate dialog's request code is checked first, and every other code goes to the
        // billing helper. Only codes the helper does not handle reach super; when data is null,
        // the helper's return value is ignored and super is skipped. When sIabHelper is null, the
        // result is not forwarded at all.
        if (APP_RATE_REQUEST == requestCode)
        {
        	appRate.onRateDone(true);
        }
        else if (sIabHelper == null)
        {
        }
        else if (data == null)
        {
        	// The store answers with no data when the player backs out; the helper still ends the flow.
        	sIabHelper.handleActivityResult(requestCode, resultCode, data);
    	}
    	else if (!sIabHelper.handleActivityResult(requestCode, resultCode, data))
    	{
		    super.onActivityResult(requestCode, resultCode, data);
		}
    	else
    	{
    		Log.d(TAG, "onActivityResult handled by IABUtil.");
    	}
    } // end of onActivityResult
} // end of SmashAngels
