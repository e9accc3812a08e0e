/*
 * Runs a licence check for a NOOK build by asking the device's application control service, over a
 * broadcast, whether this app is authorized, then reports allow, no-connection or a retry screen
 * through the shared DRMLicensing activity. onCreate picks one of three paths: an earlier
 * validation goes straight to a connectivity check, a pending retry shows a retry or no-network
 * screen, and otherwise a validating screen is shown while the request is sent. The response
 * receiver stores the result in static fields and, after a delay, calls continueApp, which allows
 * the app, uses a grace run, or sets isRetrying and re-enters onCreate through the handler. Static
 * state (currentInstance, licenseAct, isRetrying) carries across these re-entries.
 */
package com.pelvelio.LicensingLibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlelor.drm.DRMModule;
import com.zenlelor.drm.R;

public class BNLicense extends BaseDRM 
{
	public static int authErrorValue;
	public static int authValue;
	/**
	 * Grace-run limit handed to DRMLicensing in onCreate, and the starting count when the
	 * preferences hold no saved count.
	 */
	public static int N_GRACE_RUNS = 6;
	/**
	 * Set just before a continue path re-enters onCreate, so the next pass shows the retry screen
	 * instead of sending a new request; both retry-screen buttons clear it.
	 */
	private static boolean isRetrying = false;
	public static boolean m_bIsOnline = false;
	public static int m_nGraceRuns = 0;
	static boolean wasValidated = false;

			
	/**
	 * Lets the posted runnables and the receiver's delay thread call back into the live instance.
	 */
	static BNLicense currentInstance;
	static DRMLicensing licenseAct = null;

	/**
	 * Created when the class is initialized, so its posts run on the looper of the thread that
	 * first loads this class.
	 */
	final static Handler mHandler = new Handler();


	private TextView textView;

    private ProgressBar progress;
    private Button retryButton;
    private Button exitButton;
    public Display display;
    long currentTime;

    private Class<?> mainActivityClass=null;

    public BNLicense(Class<?> mainActivityClass)
    {
            this.mainActivityClass = mainActivityClass;
    }
    
    @Override
    public void onCreate(DRMLicensing act)
	{
		super.onCreate(act);


		DRMLicensing.DRM_STR = "DRM_NOOK";
		currentInstance = this;
                DRMLicensing.setMaxGraceRuns(N_GRACE_RUNS);
		licenseAct = act;
		Log.i(getClass().getSimpleName(), "BNLicense Oncreate");

		// Must follow the licenseAct assignment, because loadPrefs falls back to licenseAct's
		// application when reading fails.
		loadPrefs(licenseAct.getApplication());

		// Only the retry branch reads this, to choose between the failure layout and the
		// no-network layout.
		m_bIsOnline = isOnline();

		if (licenseAct.hasLicenseBeenValided())
			continueAppWasValidated();
        else if(isRetrying)
        {
            // Being online here means the network is up but the last check failed, so the failure
            // layout is shown; offline gets the no-network layout.
            if(m_bIsOnline)
            {
				act.setContentView(R.layout.bn_retry_fail);
                textView = (TextView) act.findViewById(R.id.bn_error);
            }
            else
            {
                act.setContentView(R.layout.bn_retry_no_net);
                textView = (TextView) act.findViewById(R.id.retry_text);
            }
			
            display = act.getWindowManager().getDefaultDisplay();
            retryButton = (Button)act.findViewById(R.id.retry_button);
            retryButton.setVisibility(Button.VISIBLE);
            Point size = new Point();
            // getRealSize needs API 19 and getSize API 13; older devices use the width and height
            // getters. Each button then takes half the width, e.g. 1080 px gives 540 px.
            if (Build.VERSION.SDK_INT >= 19)
                        display.getRealSize(size);
            else if (Build.VERSION.SDK_INT >= 13)
                        display.getSize(size);
            else
            {
                        size.x = display.getWidth();
                        size.y = display.getHeight();
            }
            retryButton.setWidth((size.x/2));
            retryButton.setOnClickListener(new View.OnClickListener()
            {
                 public void onClick(View v)
                 {
                     // Cleared before re-entering so the next onCreate sends a fresh authorization
                     // request rather than redrawing this screen.
                     isRetrying=false;
                     mHandler.post(new Runnable()
                     {
                        public void run()
                        {
                            currentInstance.onCreate(licenseAct);
                        }
                     });
                 }
             });
            exitButton = (Button)licenseAct.findViewById(R.id.exit_button);
            exitButton.setVisibility(Button.VISIBLE);
            exitButton.setWidth((size.x/2));
            exitButton.setOnClickListener(new View.OnClickListener()
             {
                 public void onClick(View v)
                 {
                     // The exit path also clears the flag, then reports the app as not allowed.
                     isRetrying=false;
                     licenseAct.AIA();
                     sendDontAllow();
                 }
             });
        }

        else
        {
            licenseAct.setContentView(R.layout.drmmenu);
            progress=(ProgressBar)licenseAct.findViewById(R.id.progress_bar);
            textView = (TextView) licenseAct.findViewById(R.id.drm_menu_text);

            // Registered before the broadcast goes out so a quick response is not missed.
            setupBNAuthCheckIntentReceiver();

            // call the application control service
            Intent pcIntent = new Intent("com.bn.nook.intent.action.APP_AUTHORIZATION_CHECK_REQUEST");
            // The request carries the configured EAN plus the main activity's package and simple
            // class name; that same simple name is the suffix of the response action the receiver
            // listens for.
            pcIntent.putExtra("com.bn.nook.intent.extra.APP_EAN", DRMModule.settings().get(DRMModule.Settings.ID.NOOK_EAN));
            pcIntent.putExtra("com.bn.nook.intent.extra.APP_PACKAGE", this.mainActivityClass.getPackage().getName());
            pcIntent.putExtra("com.bn.nook.intent.extra.APP_CLASS", this.mainActivityClass.getSimpleName());
            licenseAct.sendBroadcast(pcIntent);

            progress.setVisibility(ProgressBar.VISIBLE);
            textView.setText(licenseAct.getResources().getString(R.string.drm_validating));
	}
	}

    /**
     * Broadcast receiver to handle NOOK application control service response
     *
     */
    private BroadcastReceiver mBNAuthCheckReceiver;
    private IntentFilter mBNAuthCheckIntentFilter;

    private void setupBNAuthCheckIntentReceiver() {
            mBNAuthCheckReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                            // authValue == 1 means authorization passed
                            authValue = intent.getIntExtra("com.bn.nook.intent.extra.APP_AUTHORIZATION", 0);
                            // Both extras default to 0 when absent, so a missing authorization
                            // value counts as a failure in continueApp.
                            authErrorValue = intent.getIntExtra("com.bn.nook.intent.extra.APP_AUTHORIZATION_FAILURE_REASON", 0);

                            Thread delayThread = new Thread()
                            {
                                public void run()
                                {
                                    try
                                    {
                                        // Fixed 4000 ms pause before acting on the answer; an
                                        // interrupt ends the wait early and is ignored.
                                        sleep(4000);
                                    }
                                    catch(Exception e)
                                    {
                                    }

                                    // Runs on this worker thread; continueApp's re-entries into
                                    // onCreate go back through mHandler.
                                    currentInstance.continueApp();
                                }
                            };
                            delayThread.start();

                    }
            };

        // to listen for response broadcasted from Application Controller
            mBNAuthCheckIntentFilter = new IntentFilter("com.bn.nook.intent.action.APP_AUTHORIZATION_CHECK_RESPONSE." + this.mainActivityClass.getSimpleName());

            // The flag overload exists from API 33; RECEIVER_EXPORTED lets a response sent by
            // another app be delivered.
            if (Build.VERSION.SDK_INT >= 33)
                licenseAct.registerReceiver(mBNAuthCheckReceiver, mBNAuthCheckIntentFilter, Context.RECEIVER_EXPORTED);
            else
                licenseAct.registerReceiver(mBNAuthCheckReceiver, mBNAuthCheckIntentFilter);
    }

	protected void continueAppWasValidated()
	{
		// Used when DRMLicensing already records a validation: only connectivity is checked, with
		// no request to the service. Offline with grace runs left starts the app under
		// no-connection; with none left the retry screen is shown.
		if (!licAct.isConnected())
		{
			if (licenseAct.canGraceRun())
			{
				licenseAct.AIA();

				sendNoConnection();
			}
			else
			{
                // Retry if unable to connect
                isRetrying = true;
                mHandler.post(new Runnable()
                {
                    public void run()
                    {
                        currentInstance.onCreate(licenseAct);
                    }
                });
			}
		}
		else
		{
			licenseAct.AIA();

			// Reset grace runs once connected
			licenseAct.NA(1);
			licenseAct.setEnableResetGraceRuns(true);

			sendAllow(0);
		}		
	}

	protected void continueApp() 
	{
        // Unregistered first so the re-entry into onCreate, which registers a new receiver, does
        // not leave the old one attached.
        unregisterReceiver();
        if (!licAct.isConnected())
        {
                if (licenseAct.canGraceRun())
                {
                        licenseAct.AIA();
                        sendNoConnection();
                }
                // Retry if unable to connect
                else
                {
                    isRetrying = true;
                    mHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            currentInstance.onCreate(licenseAct);
                        }
                    });
                }
        }
        else
        {
                // Only an authorization extra of exactly 1 counts as success; any other value,
                // including the default 0, leads to the retry screen.
                if (authValue == 1)
                {
                    licenseAct.AIA();

                    //Reset if we can authenticate the user
                    licenseAct.NA(1);
                    licenseAct.setEnableResetGraceRuns(true);

                    sendAllow(0);
                }
                else
                {
                    // Retry if unable to authenticate
                    isRetrying = true;
                            mHandler.post(new Runnable()
                            {
                            public void run()
                                {
                            currentInstance.onCreate(licenseAct);
                                }
                            });
                }
        }

        Log.i("PacBNLICENSE", "BNLicense auth: "+authValue);
	}
	
	public boolean isOnline()
	{
	    ConnectivityManager cm = (ConnectivityManager) licenseAct.getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    boolean mobNetOn = false;
	    boolean wifiOn = false;
	    
	    try
	    {
	    	// getNetworkInfo can return null when the device lacks that network type; the
	    	// resulting exception is swallowed and the flag stays false.
	    	mobNetOn = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
	    }
	    catch(Exception e)
	    {
	    	
	    }
	    
	    try
	    {
	    	wifiOn = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
	    }
	    catch(Exception e)
	    {
	    	
	    }
	    
	    // True when either mobile data or Wi-Fi is connected or still connecting.
	    return mobNetOn | wifiOn;
	}
	
	public static void savePrefs(Context ctx)
	{
        try 
        {
	        SharedPreferences pref;
	    
	        // Same file name and keys as loadPrefs; changing one side requires changing the other.
	        String PREFS_PRIVATE = "PMPrefs";
	        
	        String PREF_GR = "GR";
	        
	        String PREF_WV = "WV";

	        pref = ctx.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
	        
	        SharedPreferences.Editor prefEdit = pref.edit();

		prefEdit.putInt(PREF_GR, m_nGraceRuns);
  		prefEdit.putBoolean(PREF_WV, wasValidated);
		// commit writes synchronously and its result is ignored; any exception is only printed.
		prefEdit.commit();
        } 
        catch (Exception e) 
        {
                System.out.println(e.toString());
        }
	}

	public static void loadPrefs(Context ctx)
	{
        try
        {
	        SharedPreferences pref;
       	
	        String PREFS_PRIVATE = "PMPrefs";
	        
	        String PREF_GR = "GR";
	        
	        String PREF_WV = "WV";
	
	        pref = ctx.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
	
		// With nothing saved, the count starts at N_GRACE_RUNS and the validated flag at false.
		m_nGraceRuns = pref.getInt(PREF_GR, N_GRACE_RUNS);
		wasValidated = pref.getBoolean(PREF_WV, false);
        }
        catch (Exception e)
        {
                // On a read failure both values go back to defaults and are written out, which
                // requires licenseAct to be set already.
                m_nGraceRuns = N_GRACE_RUNS;
                wasValidated = false;

                savePrefs(licenseAct.getApplication());
        }
	}

    protected void unregisterReceiver()
    {
        // The null check makes repeated calls harmless, since continueApp and forceExit can both
        // reach here.
        if (mBNAuthCheckReceiver != null)
        {
            licenseAct.unregisterReceiver(mBNAuthCheckReceiver);
            mBNAuthCheckReceiver = null;
        }

    }

    public void handleNoLicense()
    {
        // Overrides the empty base hook by closing the licensing activity.
        licAct.finish();
    }

    public void forceExit()
    {
        unregisterReceiver();
    }

}
