/*
 * Drives the SDK (NuCore, live tuning, alert window, ad bar) for the single main activity, keeping
 * everything in static fields. initNUSDKManager must run first: it stores the activity, creates
 * the instance and loads the saved promotion state. It also builds a Handler on the main looper.
 * onCreate, both JShowAlertWindow overloads, onNotify and onError post their work through that
 * Handler. A call before init, or after onDestroy, throws on the null instance; the catch logs it
 * and the work is dropped. Promotion state lives in four static fields mirrored in
 * SharedPreferences by ReadStoreRMS and WriteStoreRMS. Live tuning downloads an encrypted date
 * range that readAndCommitPromotionInfo decodes, and checkPromotionAvailable hands out the
 * wallpaper once.
 */
package com.vellafen.galagase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.zenlelor.nusdk.adbar.AdBar;
import com.zenlelor.nusdk.alertwindow.AlertWindow;
import com.zenlelor.nusdk.alertwindow.AlertWindowListener;
import com.zenlelor.nusdk.core.Config;
import com.zenlelor.nusdk.core.CoreEvents;
import com.zenlelor.nusdk.core.NuCore;
import com.zenlelor.nusdk.core.NuError;
import com.zenlelor.nusdk.core.NuListener;
import com.zenlelor.nusdk.core.NuNotifyEvent;
import com.zenlelor.nusdk.livetuning.BusyStateActivity;
import com.zenlelor.nusdk.livetuning.LiveTuningUpdateListener;
import com.zenlelor.nusdk.livetuning.LiveTuningUpdateManager;
import com.zenlelor.util.log.UtilLog;
import com.zenlelor.util.net.CrypterSession;
import com.vellafen.galagasefree.R;
import com.vellafen.mnglist.MNGListActivity;
import com.pelvelio.LiveWall.WallPaper;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class NUSDKManager
        implements NuListener
{    

    /**
     * Set by initNUSDKManager and cleared by onDestroy; every posting method reaches the Handler
     * through it.
     */
    static NUSDKManager m_pInstance = null;
    /**
     * Becomes true only when the runnable posted by onCreate runs; the JInit methods and
     * JShowNamcoBar return early until then.
     */
    static boolean bNuEnabled = false;
    private static boolean bUseNLT    = false;
    /**
     * Set through SetAdBarEnabled; every ad bar method checks it, so the bar stays untouched while
     * it is false.
     */
    private static boolean bUseAdBar  = false;
    static main m_MainObject = null;
    static String filesPath = null;
    /**
     * True from the first onUpdateFound until onSuccess handles it, so a second update notice
     * cannot start another busy state.
     */
    static boolean bBusyStateStarted = false;
    /**
     * Command name that onCreate passes to getAndExecuteCommands.
     */
    static String promotionTrigger = "GalagaNookTriggerPromotion";
    /**
     * Offer flag and already-offered flag; checkPromotionAvailable gives the wallpaper only when
     * the first is true and the second false.
     */
    static boolean m_bOfferPromotion = false;
    static boolean m_bHasOfferedPromotion = false;
    /**
     * Promotion start and end as epoch milliseconds, filled from the downloaded file and kept
     * under the keys "sDate" and "eDate".
     */
    private static long promotionStartDate = 0;
    private static long promotionEndDate = 0;
    
    /**
     * Name of the promotion file inside the live tuning download directory.
     */
    private static String promotionInfoFileName = "GalagainStoreProm";
    /**
     * SharedPreferences file that holds the four promotion values.
     */
    private static String inStoreRMSFileName = "NLTFile";
    private static CrypterSession crypter = new CrypterSession();
    public static MNGListActivity tempAct = null;
    
    /**
     * Entry point id that both JShowAlertWindow overloads pass to AlertWindow.getAlerts.
     */
    public static final int GALAGA_ENTRY_POINT = 89;
    
    private static final String GALAGA_NU_KEY = "0123456789ABCDEF";
    
    /**
     * Bound to the main looper of the activity, so every posted runnable runs on the UI thread in
     * posting order.
     */
    private Handler nuSDKHandler;
    
    /**
     * Must be called before anything that posts to the Handler. It loads the saved promotion state
     * here, so the statics hold stored values before any later write.
     */
    public static void initNUSDKManager(main c)
    {
    	m_MainObject = c;
    	    	
    	m_pInstance = new NUSDKManager();
    	NUSDKManager.ReadStoreRMS(c);
    	
    	m_pInstance.nuSDKHandler = new Handler(c.getMainLooper());
    }
    
    public static void SetAdBarEnabled(boolean enabled)
    {
    	bUseAdBar = enabled;
    }
    
	public static void JInitUniteModules()
    {
    }
        
    public static void onCreate()
    {

    	Runnable runnable = new Runnable() {
    		public void run() {

            	// Must be set before JInitAlertWindow below, which returns at once while
            	// bNuEnabled is false.
            	bNuEnabled = true;            
            	NuCore.onCreate(m_MainObject);
                NuCore.init(new NuCore.ConfigInfo(main.class, R.drawable.icon, "1.0.0-test", GALAGA_NU_KEY, Config.eMarket.Google), m_MainObject, m_pInstance);
                JInitAlertWindow();
                // Live tuning is set up only when some active network exists and
                // main.bEnableLiveTuning is true.
                boolean bConnOK = m_pInstance.isNetworkConnected();

                if(bConnOK && main.bEnableLiveTuning)
                {
                	 LiveTuningUpdateManager.init(m_MainObject, "Tune");
                     LiveTuningUpdateManager.setGlobalTimeout(60000); // 60 seconds
                     LiveTuningUpdateManager.setBusyStateProps(1, "Namco", "Press BACK to cancel!", 
                             true, new BusyStateActivity.BusyStateConfigInfo(R.layout.busy_state, R.id.tvBusyStateTitle, R.id.tvBusyStateInfoText, R.id.tvBusyStateActionText, R.id.tvBusyStateProgressText, R.id.ivBusyStateIcon, R.id.pbBusyStateProgress, R.id.llHorizontalLayout, R.id.bButtonInternal, R.id.bButtonExternal, R.id.bButtonConfirm));
                     LiveTuningUpdateManager.setListener(new LiveTuningUpdateListener() {
                         @Override
                         public void requestDownloadLocation() {}

                         @Override
                         public void onStateChange(BusyStateActivity.eNLTStates eNewState) {}
                         
                         @Override
                         public void onUpdateFound() {
                             // The first update notice pauses drawing, clears the offered flag so
                             // the new promotion can be offered again, and opens the busy screen.
                             if (!bBusyStateStarted)
                             {
             	                main.stopDraw(true);
                             	m_bHasOfferedPromotion = false;
                             	bBusyStateStarted = true;
                             	LiveTuningUpdateManager.startBusyState();
                             }
                         }
                         
                         @Override
                         public void onSuccess() {
                         	// Drawing resumes on any success, and the download directory is
                         	// created if missing.
                         	main.stopDraw(false);
                          filesPath = LiveTuningUpdateManager.getDownloadDirAbsolutePath();

                          File f = new File(filesPath);
                          if (!f.exists()) f.mkdirs();
                          
                          // Both checks test the same flag. The busy screen is closed and the
                          // promotion file read only when this run opened it. Clearing the flag
                          // afterwards makes a later success with no update skip the file.
                          if(bBusyStateStarted)
                          {
                           	LiveTuningUpdateManager.stopBusyState();
                          }
                          if(bBusyStateStarted) 
                          {
                        	  readAndCommitPromotionInfo();
                        	  bBusyStateStarted = false;
                          }
                        }
                         
                         @Override
                         public void onStart()
                         {}

                         @Override
         				public void onFailed(boolean quitApp) {
                         	// Failure only resumes drawing; the quitApp argument is not acted on.
                         	main.stopDraw(false);
                         }

                         @Override
                         public void onSDCardRemoved() {
                             
                         }
                         
                         @Override
                         public void launchRemoveUSBDialog() {
                             
                         }

         				@Override
         				public void onProgressChange(long progressDownloadBytes) {
         				}
                     });

                     // Starts the request; the outcome arrives through the listener callbacks
                     // above.
                     LiveTuningUpdateManager.getAndExecuteCommands(NUSDKManager.promotionTrigger);
                }
                
                // Runs whether or not live tuning was started, working from the state already
                // stored in preferences.
                checkPromotionAvailable();
    		}
    	};
    	
        // If initNUSDKManager was not called, m_pInstance is null. The resulting
        // NullPointerException is caught and printed, and the runnable never runs.
        try
        {
        	m_pInstance.nuSDKHandler.post(runnable);
        }
        catch (Throwable t)
        {
           t.printStackTrace();
        }
    }
    
    public static void onStart()
    {
        NuCore.onStart(m_MainObject);
    }

    public static void onRestart()
    {
        NuCore.onRestart(m_MainObject);
    }

    public static void onPause()
    {
        NuCore.onPause(m_MainObject);
    }
    
    public static void onResume(RelativeLayout rl)
    {
        // Both the activity and the layout are required; otherwise the resume is not forwarded to
        // NuCore.
        if(m_MainObject == null || rl == null) return;

        NuCore.onResume(m_MainObject, rl);
    }

    public static void onDestroy()
    {
        // The instance is cleared before NuCore is told, so later posting calls fall into their
        // catch blocks instead of using a stale Handler.
        m_pInstance = null;
        NuCore.onDestroy(m_MainObject);
       
        m_MainObject = null;
        
    	if(MNGListActivity.m_pScreenBitmap != null)
    	{
    		MNGListActivity.m_pScreenBitmap = null;
    	}
    	
    	if(tempAct != null)
    	{
    		tempAct.finish();
    	}
    }
    
    public static void JInitLiveTuning()
    {
        if (!bNuEnabled) return;
        
        bUseNLT = true;
        
    }

    public static void JInitNamcoBar()
    {
        // Requires both NuCore to be enabled and the ad bar switched on. The bar is attached to
        // the main activity layout, uses the game key from NuCore for encryption, starts at
        // position 10 and begins hidden.
        if (!bNuEnabled || !bUseAdBar) return;

        AdBar.init(m_MainObject, m_MainObject.m_relativeLayout);
        AdBar.enableEncryption(NuCore.getGameKey());

        AdBar.setPosition(10);
        
        AdBar.setAdVisible(false);
    }

    public static boolean isNLTUpdateAvailable()
    {
    	return LiveTuningUpdateManager.isUpdateAvailable();
    }
    
    public static void resumeAfterNLT()
    {
    	LiveTuningUpdateManager.resumeAfterNLT();
    }
    
    static void JInitAlertWindow()
    {
        if (!bNuEnabled) return;

        // On one specific device model a please-wait indicator is shown before the alert window is
        // initialised.
        if(android.os.Build.MODEL.equals("NOOKcolor")) {
            AlertWindow.ShowPleaseWait(true);
        }
        AlertWindow.init(m_MainObject, true, null, null);
    }

    /**
     * Same as the no-argument version, but initialises the alert window on the given activity.
     */
    public static void JInitAlertWindow(Activity t)
    {
        if (!bNuEnabled) return;

        if(android.os.Build.MODEL.equals("NOOKcolor")) {
            AlertWindow.ShowPleaseWait(true);
        }
        AlertWindow.init(t, true, null, null);
    }
    
    public static void JShowAlertWindow()
    {
    	// On the UI thread, installs a listener that only logs in-game actions. It then requests
    	// alerts into the main layout and records a Flurry event for each call.
    	Runnable runnable = new Runnable() {
    		public void run() {
        		AlertWindow.setInGameActionListener(new AlertWindowListener() {			
        			@Override
        			public void onInGameActionReceived(String action) {
        				UtilLog.d("test", "InGameAction received: " + action);
        			}

					@Override
					public void onAlertVisibilityChanged(boolean isVisible) {
					}
        		});
        		

            	AlertWindow.getAlerts(m_MainObject.m_relativeLayout, null, GALAGA_ENTRY_POINT, 0, 0, true);
                
                HashMap<String, String> flurry_MNG = new HashMap<String, String>();
        		flurry_MNG.put("MNG_List", "Pressed");		        		
        		FlurryAgent.onEvent("nook_event", flurry_MNG);
    		}
    	};
    	
        try
        {
        	m_pInstance.nuSDKHandler.post(runnable);
        }
        catch (Throwable t)
        {
           t.printStackTrace();
        }

    }
    
    public static void JShowAlertWindow(final RelativeLayout rl)
    {
    	Runnable runnable = new Runnable() {
    		public void run() {
        		AlertWindow.setInGameActionListener(new AlertWindowListener() {			
        			@Override
        			public void onInGameActionReceived(String action) {
        				UtilLog.d("test", "InGameAction received: " + action);
        			}

					@Override
					public void onAlertVisibilityChanged(boolean isVisible) {
						// When the alert closes while the list activity is showing, a please-wait
						// view is added. A background thread waits one second, clears the list
						// instance and switches tempAct back to the main activity. An interrupted
						// sleep is ignored and the switch still happens.
						if(isVisible == false)
						{
							if(MNGListActivity.s_instance != null)
							{
								MNGListActivity.s_instance.addPleaseWaitToScreen();
								// return to the main activity after a short delay
								Thread d = new Thread() {

									@Override
									public void run() {
			                            try {
			                                    sleep(1000);
			                            } catch (Exception e) {
										}

			                            MNGListActivity.s_instance = null;
			                            if(tempAct != null)
			                            	tempAct.switchToMainAct();										
									}
								};
								d.start();
							}
							
						}
						
					}
        		});
        		

            	AlertWindow.getAlerts(rl, null, GALAGA_ENTRY_POINT, 0, 0, true);
                
                HashMap<String, String> flurry_MNG = new HashMap<String, String>();
        		flurry_MNG.put("MNG_List", "Pressed");		        		
        		FlurryAgent.onEvent("nook_event", flurry_MNG);
    		}
    	};
    	
        try
        {
        	m_pInstance.nuSDKHandler.post(runnable);
        }
        catch (Throwable t)
        {
           t.printStackTrace();
        }

    	
    }
    
    private static void JInitPushMessages()
    {
        if (!bNuEnabled) return;
    }
    
    public static String JGetDownloadPath()
    {
        return null;
    }
    
    public static String JGetInternalPath()
    {
        return "";
    }

    /**
     * Returns true only when the folder did not exist and mkdirs created it. A folder that already
     * exists gives false, as does a failed creation.
     */
    public static boolean JCreateFolder(String sPath, String sFolder)
    {
    	boolean bResult = false;
    	
    	File f = new File(sPath + "/" + sFolder);
    	
    	if (f.exists() == false) bResult = f.mkdirs();

    	return bResult;
    }

    public static void JStartNamcoBar()
    {
        if (!bUseAdBar) return;

        AdBar.start();
    }

    public static void JSetAnchorsNamcoBar(int iAnchor)
    {
        if (!bUseAdBar) return;

        AdBar.setPosition(iAnchor);
    }

    /**
     * Only bShow is applied, and both the enable flag and the ad bar flag must be true.
     */
    public static void JShowNamcoBar(boolean bShow, int iCorner_Top, int iCorner_Left, int iBanner_Type)
    {
        if (!bNuEnabled) return;
        if (!bUseAdBar) return;

        AdBar.setAdVisible   (bShow);
    }

	@Override
	public void onNotify(NuNotifyEvent event) {
    	// Only CoreInitSuccess is handled; its follow-up work is posted to the main-looper
    	// Handler.
    	if ( event instanceof CoreEvents.CoreInitSuccess )
    	{
        	Runnable runnable = new Runnable() {
        		public void run() {
        			JInitUniteModules();
        		}
        	};
        	
            try
            {
            	m_pInstance.nuSDKHandler.post(runnable);
            }
            catch (Throwable t)
            {
               t.printStackTrace();
            }
    	}
		
	}

	@Override
	public void onError(NuError error) {
      	// Any error stops live tuning and closes the busy screen on the UI thread.
      	Runnable runnable = new Runnable() {
    		public void run() {
    			LiveTuningUpdateManager.stop();
                LiveTuningUpdateManager.stopBusyState();
    		}
    	};
    	
        try
        {
        	m_pInstance.nuSDKHandler.post(runnable);
        }
        catch (Throwable t)
        {
           t.printStackTrace();
        }
	}
	
    
    /**
     * Reads only the first line of the promotion file. Characters 2 to 33 hold the IV in hex, and
     * the text after "&v=" holds the ciphertext in hex. The decrypted text is two "day:month:year"
     * parts split by "/". A short line, a missing part or a non-number throws, and the catch
     * leaves all fields unchanged.
     */
    public static void readAndCommitPromotionInfo()
    {
    	try
    	{
    		String filesPath = LiveTuningUpdateManager.getDownloadDirAbsolutePath();
    	    filesPath = filesPath  + "/";
    	    File f = new File(filesPath + promotionInfoFileName);
    	  
    	    if(f.exists() == true)
    	    {		    	
		    	FileInputStream fis = new FileInputStream(f);		
		    	BufferedInputStream bis = new BufferedInputStream(fis);					
		    	DataInputStream is = new DataInputStream(bis);
		
		    	String cryptedText = null;
		    	cryptedText = is.readLine();
		    	
		    	is.close();		    	
		    	
		    	if(cryptedText != null && cryptedText.length() != 0)
		    	{
		    		String iv = cryptedText.substring(2, 34);
		    		int index = cryptedText.indexOf("&v=");
		    		
		    		if(index != -1)
		    		{
		    			String info = cryptedText.substring(index + 3, cryptedText.length());
		    			
		    			String  plainText = new String(crypter.decrypt("0123456789ABCDEF".getBytes(), CrypterSession.hexToByte(iv), CrypterSession.hexToByte(info)));
		    			
		    			String[] promotionDates = plainText.split("/");		                    
                        String[] promotion = promotionDates[0].split(":");

                        //promoted startDate
                        int day = Integer.parseInt(promotion[0]);
                        int month = Integer.parseInt(promotion[1]);
                        int year = Integer.parseInt(promotion[2]);

                        // calendar months are zero-based
                        month = month - 1;

                        // Months are 1-based in the file, so month 3 becomes 2 before the calendar
                        // is built; both dates fall at midnight in the default time zone.
                        GregorianCalendar startDate = new GregorianCalendar(year, month, day);

                        // promoted endDate
                        promotion = promotionDates[1].split(":");
                        day = Integer.parseInt(promotion[0]);
                        month = Integer.parseInt(promotion[1]);
                        year = Integer.parseInt(promotion[2]);

                        // calendar months are zero-based
                        month = month - 1;

                        GregorianCalendar endDate = new GregorianCalendar(year, month, day);

                        promotionStartDate = startDate.getTimeInMillis();
                        promotionEndDate = endDate.getTimeInMillis();				
                        System.currentTimeMillis();
                        
                        // A new date range resets both flags so the promotion can be offered
                        // again, and the new values are saved at once.
                        m_bOfferPromotion = false;
                        m_bHasOfferedPromotion = false;
                        // store mng info for promo
                        NUSDKManager.WriteStoreRMS(m_MainObject);
		    		}
		    	}
    	    }
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    }
    
    /**
     * Missing keys read as false and 0. If reading throws, the in-memory state falls back to those
     * defaults, which are then written back.
     */
    static void ReadStoreRMS(Context c)
    {
        try
        {
            SharedPreferences sharedP = c.getSharedPreferences(inStoreRMSFileName, c.MODE_PRIVATE);
        
            m_bHasOfferedPromotion = sharedP.getBoolean("offeredProm", false);
            m_bOfferPromotion      = sharedP.getBoolean("offerProm", false);
            promotionStartDate     = sharedP.getLong("sDate", 0);
            promotionEndDate 		= sharedP.getLong("eDate", 0);
        }
        catch(Exception e)
        {
        	m_bHasOfferedPromotion = false;
    		m_bOfferPromotion = false;
    		promotionStartDate  = 0;
    		promotionEndDate 	= 0;
    		
    		// store mng info for promo
            WriteStoreRMS(c);
        }
    }
    
    /**
     * All four statics are saved together with a synchronous commit. If this throws, only the
     * in-memory values are reset to defaults; nothing is saved.
     */
    static void WriteStoreRMS(Context c)
    {
    	try
    	{
            SharedPreferences data = c.getSharedPreferences(inStoreRMSFileName, c.MODE_PRIVATE);
            SharedPreferences.Editor ed = data.edit();

            ed.putBoolean("offeredProm", m_bHasOfferedPromotion);
            ed.putBoolean("offerProm", m_bOfferPromotion);
            ed.putLong("sDate", promotionStartDate);
            ed.putLong("eDate", promotionEndDate);
            ed.commit();
    	}
    	catch(Exception e)
    	{
        	m_bHasOfferedPromotion = false;
    		m_bOfferPromotion = false;
    		promotionStartDate  = 0;
    		promotionEndDate 	= 0;
    	}
    }
    
    /**
     * Always returns true, so the offer flag alone decides availability.
     */
    static boolean isPromotionAvailable()
    {
    	return true;
    }
    
    /**
     * Gives the wallpaper at most once per offer. The offered flag is set and saved right after
     * the copy, so later launches and calls skip it until a new date range resets the flag.
     */
    static void checkPromotionAvailable()
    {
    	if(main.bEnableLiveTuning)
    	{
	    	ReadStoreRMS(m_MainObject);		    		
      	  	if(m_bOfferPromotion == true && isPromotionAvailable() == true && m_bHasOfferedPromotion == false)
      	  	{
      	  		HashMap<String, String> flurry_wallpaper = new HashMap<String, String>();
      	  		flurry_wallpaper.put("Promotion_available", "Wallpaper given");
      	  		FlurryAgent.onEvent("nook_event", flurry_wallpaper);
      	  	
      	  		m_bHasOfferedPromotion = true;
      	  		WallPaper.copyWallPaper(m_MainObject);
      	  		
      	  		WriteStoreRMS(m_MainObject);
      	  	}		    				  		
    	}
    } 
    
    /**
     * Returns true whenever an active network exists, without checking whether it is actually
     * connected.
     */
    final boolean isNetworkConnected()
    {
    	//gets a reference of the connection manager
    	ConnectivityManager cm = (ConnectivityManager) m_MainObject.getSystemService(MNGListActivity.CONNECTIVITY_SERVICE);
    	//gets the connection and netwrk info
    	NetworkInfo ni = cm.getActiveNetworkInfo();
    	
    	// returns true or false as to whether your connected or not
    	return ni != null;
    }
}
