/*
 * Shows a purchase screen that, after 5 seconds, opens the configured store URL with a view intent
 * and closes itself. The timer is rebuilt on each resume and cancelled on pause and stop, and
 * pausing also finishes the activity, so leaving the screen ends it rather than resuming the
 * countdown later. Analytics sessions open and close with the activity's start and stop when
 * enabled.
 */
package com.pelvelio.LicensingLibrary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.flurry.android.FlurryAgent;
import com.zenlelor.drm.DRMModule;
import com.zenlelor.drm.R;

import java.util.Timer;
import java.util.TimerTask;

public class BuyScreen extends Activity
{
	public static boolean finishOnResume = false;
	public Bundle mGameBundle; 
	
	private TimerTask mTask;
    private Timer mTimer;
	
	public void onCreate(Bundle icicle) 
	{
        super.onCreate(icicle);
        
        setContentView(R.layout.buyscreen);

        mTask = new TimerTask()
        {
			@Override
			public void run() 
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DRMModule.settings().get(DRMModule.Settings.ID.GOOGLE_BUY_URL))));
	        	finish();
			}
        };
        
        mTimer = new Timer();
        try
        {
        	mTimer.schedule(mTask, 5000);
        }
        catch(Exception e)
        {
        }
    }

	public void onResume()
	{
		super.onResume();
		
		// A cancelled Timer takes no new tasks and a TimerTask cannot be scheduled twice, so both
		// are recreated here.
		if (mTimer != null)
			mTimer.cancel();
						
		mTask = new TimerTask()
        {
			@Override
			public void run() 
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DRMModule.settings().get(DRMModule.Settings.ID.GOOGLE_BUY_URL))));
	        	finish();
			}
        };
        
        mTimer = new Timer();
        try
        {
        	mTimer.schedule(mTask, 5000);
        }
        catch(Exception e)
        {
        }
	}

	public void onPause()
	{
		super.onPause();
			
		if (mTimer != null)
			mTimer.cancel();
		
		finish();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{ 
	    switch (keyCode) 
	    { 
	       	case KeyEvent.KEYCODE_BACK:
	            finish();
	            break;        
        }
       
        // Every key press is consumed; only Back acts, by finishing the screen.
        return true;
    }
	
	public boolean onTouchEvent(MotionEvent event)
	{
		super.onTouchEvent(event);
		
		return true;
	}

	@Override
    public void onStart()
	{
		super.onStart();

        if (DRMModule.FLURRY_ENABLED)
		{
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
			
		if (mTimer != null)
			mTimer.cancel();
		
        if (DRMModule.FLURRY_ENABLED)
		{
			FlurryAgent.onEndSession(this);	
		}
	}
}
