/*
 * Bridges an Android GL surface, its activity and native game code. The renderer callbacks
 * initialise the native side once, then resize or reinitialise it when the surface or orientation
 * changes, and drive one native frame per draw. Touch events and audio requests are buffered in
 * arrays between frames, so native code sees input only at the start of a frame, and the sound
 * changes it asks for while rendering are applied right after. Native code also calls back into
 * Java methods here to show the soft keyboard and a text input box on the UI thread, switch
 * orientation, vibrate, and read or write score and user data held in static BaseImpl fields.
 * Pause, resume and exit go through the shared main.s_nAppStatus, which gates drawing, audio and
 * music requests.
 */
package com.vellafen.galagase;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CursorAnchorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSession;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlelor.ads.NMALib;
import com.vellafen.mnglist.MNGListActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implements InputMethodSession so that toggleSoftInput can be routed to the activity's input
 * method manager; the other session callbacks here do nothing.
 */
class mainRenderer implements GLSurfaceView.Renderer, InputMethodSession{
	Context m_context = null ;
	/**
	 * Not assigned in this class, yet onSurfaceChanged dereferences it to read the screen size, so
	 * it must be set before the first surface change.
	 */
	Display m_display = null;
	BaseImpl baseImpl = new BaseImpl();

	/**
	 * Holds the soft keyboard state as this class tracks it; every toggle_keyboard call flips it,
	 * and the system is never queried.
	 */
	boolean m_bKeyboardState = false;
	/**
	 * Set when the GL surface is created and cleared by a clean appDestroy; while false, no frame,
	 * touch or pause work reaches native code.
	 */
	public boolean m_bNativeRunning = false ;
	public boolean m_bNativeHalted = false;

	FrameworkAudioManager m_audioManager ;
	main m_mainObject;

	// Per-frame audio state, collected from native calls and applied after rendering
	float [] m_oldVolume = null;
	/**
	 * Each array has one slot per sound id up to AudioDefines.NB_OF_SOUNDS and stays null until
	 * createAudioOnSurfaceChanged runs, so music calls before then fail. The flag arrays use 1 for
	 * a request; m_playState uses 1 for play once and 2 for loop.
	 */
	int [] m_isPlayingState = null;
	int [] m_stopState = null;
	int [] m_playState = null;
	int [] m_pauseState = null;
	int [] m_resumeState = null;
	/**
	 * Pending global audio command, set to 1 by pauseAll or 3 by resumeAll. Nothing here clears
	 * it, so it is reapplied on every frame until it is set again.
	 */
	int m_valuePausedResumed = 0;
	/**
	 * Vibration length that native code requests during the current frame; it is reset to 0 before
	 * each render and acted on after it.
	 */
	int m_vibrateTime = 0;

	/**
	 * Last ringer mode and music volume sent to native code, so nativeSetAudioEnable is called
	 * only when one of them changes; -1 forces the first report.
	 */
	private int lastRingerMode = -1;
	private int lastVolumeLevel = -1;

	// Touch
	int m_nTouchSize = 500;
	/**
	 * Touch queue of at most m_nTouchSize entries, filled by updateTouchEvent and drained by
	 * onDrawFrame. m_nTouchIndex is the number of queued events, and m_nTouchUpdate is false while
	 * draining so no entry is written then.
	 */
	float[] m_nTouchX;
	float[] m_nTouchY;
	int[]	m_nTouchType;
	int 	m_nTouchIndex;
	boolean 	m_nTouchUpdate;
	/**
	 * Static, so native initialisation happens once per process even if the renderer or surface is
	 * recreated; later surface changes take the reinit or resize path.
	 */
	private static boolean s_bNativeInit = false;
	/**
	 * Set by changeOrientation and flipScreen, and cleared after the next nativeReinit.
	 */
	private static boolean s_bOrientationChanged = false;

	//--------------------------- GAMESTICK -------------------------------//
	//---------------------------------------------------------------------//

	public native int GetControllerMode();
	public native void SetControllerConnected(int iconnected);

	//---------------------------- EDITTEXT -------------------------------//
	//---------------------------------------------------------------------//
	boolean keyboardShown = false;
	boolean bDelayDrawOnPause = false;
	long timerStart = 0;

	public mainRenderer(Context c) {
		m_context = c ;
	}

/**
 * Must be called before any keyboard, immersive-mode or browser call, since those dereference
 * m_mainObject. It also stores the input method manager on main for toggleSoftInput and
 * ShowHideKeyboard.
 */
public void setMainObject(main o)
    {
        m_mainObject= o;

		// getting a instance of input method manager
		m_mainObject.ApplicationInputManager = (InputMethodManager) m_mainObject.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Reallocates and zeroes the touch queue on each surface creation, dropping any queued events,
     * then reports controller presence to native code as 1 or 0.
     */
    public void onSurfaceCreated (GL10 gl, EGLConfig config)
	{
		m_bNativeRunning=true ;
		m_nTouchX = new float[m_nTouchSize];
		m_nTouchY = new float[m_nTouchSize];
		m_nTouchType = new int[m_nTouchSize];
		for (int i=0 ; i<m_nTouchSize ; i++)
		{
			m_nTouchX[i] = 0.0f;
			m_nTouchY[i] = 0.0f;
			m_nTouchType[i] = 0;
		}
		m_nTouchIndex = 0;
		m_nTouchUpdate = true;

		// Tell native code whether a controller is connected
		if(NwControllerManager.isAnyControllerConnected())
		{
				SetControllerConnected(1);
		}
		else
		{
				SetControllerConnected(0);
		}
	}
	
	/**
	 * Handles three cases. The first surface change in the process gathers the APK path, files
	 * path, version and screen size, then calls nativeInit and nativeResize. A change after an
	 * orientation switch calls nativeReinit. Any other change only resizes native code, and only
	 * when a controller is enabled. In the first two cases the audio manager is created if
	 * missing.
	 */
	public void onSurfaceChanged (GL10 gl, int width, int height)
	{
		if (m_bNativeRunning)
		{
			if (!s_bNativeInit)
			{
				PackageManager    packMgmr = m_context.getPackageManager();
				ApplicationInfo applicationInfo = null;
				try {
					applicationInfo = packMgmr.getApplicationInfo(main.s_main.getPackageName() , 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					// Without the package info the APK path is unknown, so startup cannot go on.
					throw new RuntimeException("Unable to locate assets, aborting...");
				}
				String apkFilePath = applicationInfo.sourceDir;
				String filesPath = m_context.getFilesDir().getAbsolutePath();
				
				// Stays null if the version lookup fails, and null is then passed to nativeInit.
				String app_ver = null;
				try {
				    app_ver = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {}
				
				int screen_width= 0;
				int screen_height = 0;
				// Uses the real display size, including system bars, on KitKat and later, falls
				// back to getSize, and then to the older width and height getters.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{
					Point size = new Point();
					m_display.getRealSize(size);
					screen_width = size.x;
					screen_height = size.y;
				}
				else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
				{
					Point size = new Point();
					m_display.getSize(size);
					screen_width = size.x;
					screen_height = size.y;
				}
				else
				{
					screen_width = m_display.getWidth();
					screen_height = m_display.getHeight();
                }
                //Check controller screen size
				if ( !main.m_bEnableController ||
						(main.m_bEnableController && main.m_bForcePortraitMode)
						&& (screen_width != width || screen_height != height) )
                {
                    // Because && binds tighter than ||, the display size replaces the surface size
                    // whenever controllers are disabled. With controllers enabled, it does so only
                    // in forced portrait mode and only when the two sizes differ.
                    width = screen_width;
                    height = screen_height;
                }
				
				//NMA
				boolean isMoreGames = false;
				// More-games is enabled only for the two listed store types and is passed to
				// native code as 1 or 0.
				if(main.getStoreType() == NMALib.Store.SAMSUNG || main.getStoreType() == NMALib.Store.GOOGLE_PLAY)
				{
					isMoreGames = true;
				}

				//Gamestick support
				boolean hasKeyboard = NwControllerManager.IsSpecificGamestickController();

				//unlock orientation for controller
 				if(main.m_bEnableController && !main.m_bForcePortraitMode)
				{
					// With a controller and no forced portrait the game runs in landscape. A
					// portrait surface such as 720x1280 is asked to rotate and its sides are
					// swapped, so native code gets 1280x720 right away.
					s_eGameOrientation = GameOrientation.Landscape;

					// force landscape dimensions if the surface is still portrait
					int aux = 0;
					if(width < height)
					{
						((main)m_context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						aux = width;
						width = height;
						height = aux;
					}
				}

				int intIsMoreGames = isMoreGames?1:0;
				// Orientation is passed as 0 for portrait or 1 for landscape.
				nativeInit(apkFilePath,filesPath,width,height,app_ver,intIsMoreGames, s_eGameOrientation.getValue(), hasKeyboard?1:0);
				
				nativeResize (width, height);
				if (m_audioManager == null)
					createAudioOnSurfaceChanged();
				// Set only after init completes, so every later call takes one of the other
				// branches.
				s_bNativeInit = true;
			}
			else if (s_bOrientationChanged)
			{
				int screen_width= 0;
				int screen_height = 0;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{
					Point size = new Point();
					m_display.getRealSize(size);
					screen_width = size.x;
					screen_height = size.y;
				}
				else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
				{
					Point size = new Point();
					m_display.getSize(size);
					screen_width = size.x;
					screen_height = size.y;
				}
				else
				{
					screen_width = m_display.getWidth();
					screen_height = m_display.getHeight();
                }
                //Check controller screen size
				if ( !main.m_bEnableController ||
						(main.m_bEnableController && main.m_bForcePortraitMode)
						&& (screen_width != width || screen_height != height) )
                {
                    width = screen_width;
                    height = screen_height;
                }
				
				
				// Applies the same size adjustment as the first init but keeps the native state,
				// passing the current orientation.
				nativeReinit( width, height, s_eGameOrientation.getValue() );
				if (m_audioManager == null)
					createAudioOnSurfaceChanged();
				s_bOrientationChanged = false;
			}
			else
			{
			    // Tell game to resize screen when a controller is enabled
				if(main.m_bEnableController)
				{
             		// Without a controller, surface changes after init are not forwarded.
             		nativeResize (width, height);
				}
			}
		}
	}
    public native void nativeOnCreate();
    public native void nativeOnDestroy();
	public native void nativeBack();
	public native void nativeDestroy();
	
	/**
	 * Does nothing while drawing is stopped. While halted it clears the screen to white and
	 * requests another render. While the app is not running it draws one paused frame per call as
	 * long as main.s_nPaintApp allows. Otherwise each frame reapplies immersive mode if needed,
	 * reports the controller, snapshots audio, feeds queued touches and held keys to native code,
	 * renders, and then applies the audio and vibration requests made during the render.
	 */
	public void onDrawFrame (GL10 gl)
	{
		if (main.s_bStopDrawing)
			return;

	    if (m_bNativeHalted)
	    {
	    	//nothing to paint, no need to stress GPU
			gl.glClearColor(1, 1, 1, 1);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT|GL10.GL_DEPTH_BUFFER_BIT);
			main.s_main.m_view.requestRender();
	    }
	    else if (main.s_nAppStatus != main.APP_STATUS__RUN)
		{
	        // Each paused frame uses up one count; with the value 2 set by onResume, two paused
	        // frames are drawn and then this branch does nothing.
	        if (main.s_nPaintApp!=0)
	        {
	            nativeRenderOnPause();
		        main.s_nPaintApp--;
	        }
		}
	    else
		{	
			{
				// Start immersive
				// Remove android key extra buttons
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{
					int flags = m_mainObject.getWindow().getDecorView().getSystemUiVisibility();
					// If any of the six immersive flags is missing from the decor view, the
					// activity's decor_view_settings runnable is posted to its handler instead of
					// being run here, because renderer callbacks run on the GL thread.
					if((View.SYSTEM_UI_FLAG_FULLSCREEN & flags) == 0 ||
						(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION & flags) == 0 ||
						(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN & flags) == 0 ||
						(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION & flags) == 0 ||
						(View.SYSTEM_UI_FLAG_LAYOUT_STABLE & flags) == 0 ||
						(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY & flags) == 0)
					{
						m_mainObject.mImmersiveHandler.post(m_mainObject.decor_view_settings);
					}
				}// end immersive				
				
				// Tell native code whether a controller is connected
				if(NwControllerManager.isAnyControllerConnected())
				{
					SetControllerConnected(1);
				}
				else
				{
					SetControllerConnected(0);
				}
				if (m_bNativeRunning)
				{
					// The snapshot must come before nativeRender. It records which sounds play and
					// at what volume and clears the request flags, so the music calls native code
					// makes during the render can be compared and applied afterwards by
					// playAudioOnDrawFrame.
					resetAudioOnDrawFrame();
					m_vibrateTime = 0;
					try
					{
						// Process all pending touch events in this single call
						// (this avoids processing touch events in the middle of a frame)
						if (m_nTouchIndex>0)
						{
							// Clearing m_nTouchUpdate makes updateTouchEvent drop events while the
							// queue is replayed. Each queued event is sent with multiTouch 0 and
							// its coordinates truncated to int, so 12.9 becomes 12.
							m_nTouchUpdate = false;
							for (int i=0; i<m_nTouchIndex ; i++)
							{
								nativeTouchEvent   (0, m_nTouchType [i],(int) m_nTouchX[i],(int) m_nTouchY[i]);
							}
							m_nTouchIndex = 0;
							m_nTouchUpdate = true;
						}	
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
	
					// The mode native code reports is read before the key loop below, so keys are
					// gated by this frame's mode.
					setControllerMode();

					// Process controller key presses once per draw call
					// (along with the touch events, which come one-by-one)
					if(main.m_bEnableController)
					{
						for(NwControllerManager.GameKey key : NwControllerManager.GameKey.values())
						{
						    // A held key is forwarded on every frame while it is down, so holding
						    // it for three frames gives three nativeKeyPressed calls; no release
						    // is sent here.
						    if(key.down && main.m_sControllerMode == main.ControllerMode.CONTROLLER_MODE_GAME)
						    {
						        nativeKeyPressed(key.code);
						    }
						}
					}

					// Called for its side effect of reporting ringer or volume changes; the return
					// value is ignored.
					getRingerMode();

					nativeRender();
					playAudioOnDrawFrame();

					// Only a positive time requested by native code during this frame triggers the
					// vibrator.
					if(m_vibrateTime > 0)
					{
						vibrate(m_vibrateTime);
					}
				}
			}
		}
	}
	
	/**
	 * Returns at once if the app is already paused or exiting, so repeated calls pause native code
	 * and music only once. With a controller, an open input box is hidden first; after
	 * nativePause, each sound slot is paused through the audio manager.
	 */
	public void onPause()
	{
	    if (main.s_nAppStatus == main.APP_STATUS__PAUSE || main.s_nAppStatus == main.APP_STATUS__EXIT)
	    	return;

		main.s_nAppStatus = main.APP_STATUS__PAUSE;
		if (m_audioManager!=null)
			m_audioManager.setStatusApp(main.APP_STATUS__PAUSE);

	    if (m_bNativeRunning)
		{
			// With a controller, close the input box keyboard before pausing
			if(main.m_bEnableController && keyboardShown)
			{
				hide_inputBox();
			}
			
	    	nativePause();
	      	
			for ( int i = 0; i < AudioDefines.NB_OF_SOUNDS; i++)
			{
				if ( m_audioManager != null )
					m_audioManager.pauseMusic(i);
			}
	    }
	}
	
	/**
	 * Clears the halted flag even when it returns early. It returns if the app is already running
	 * or exiting. Otherwise it marks the app running, records the resume time, allows two paused
	 * frames through main.s_nPaintApp, and resumes native code if it was started.
	 */
	public void onResume()
	{
		m_bNativeHalted=false;
	    if (main.s_nAppStatus == main.APP_STATUS__RUN || main.s_nAppStatus == main.APP_STATUS__EXIT)
	    	return;

		bDelayDrawOnPause=true;
		timerStart = System.currentTimeMillis();
		
		main.s_nAppStatus = main.APP_STATUS__RUN;
		if (m_audioManager!=null)
			m_audioManager.setStatusApp(main.APP_STATUS__RUN);
		
    	main.s_nPaintApp =2;
        if (m_bNativeRunning)
    		nativeResume();
	}

	/**
	 * Does nothing unless closeAppClean is true. Then native work stops, the status becomes exit,
	 * every sound is stopped and unloaded, and System.exit ends the process unless the activity is
	 * already finishing. An exception while stopping sounds, including one from a missing audio
	 * manager, is printed and the exit still follows.
	 */
	public void appDestroy(boolean closeAppClean)
	{
		if (closeAppClean)
		{
			m_bNativeRunning = false;

			main.s_nAppStatus = main.APP_STATUS__EXIT;
			if (m_audioManager != null)
				m_audioManager.setStatusApp(main.APP_STATUS__EXIT);
			
			try
			{
				for ( int i = 0; i < AudioDefines.NB_OF_SOUNDS; i++)
				{
					m_audioManager.stopMusic(i);
                    m_audioManager.unloadMusic(i);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (!((Activity)m_context).isFinishing()) {
				System.exit(0);
			}
		}
	}

	public native void nativeInit(String apkFilePath, String filesPath, int width, int height, String app_ver, int isMoreGames, int orientation, int hasKeyboard);
    public native void nativeResize(int width, int height);
	public native void nativeReinit(int width, int height, int orientation);
    public native void nativeResume();
    public native void nativePause();
    public native void nativeRender();
    public native void nativeRenderOnPause();
    public native void nativeTouchEvent       (int multiTouch, int touchType, int x, int y);
	public native void nativeTouchKeyPressed(int GEKeyCode);
    public native int  nativeSettingsLoaded   ();
    public native void nativeKeyPressed       (int KeyCode);
    public native void nativeKeyReleased      (int KeyCode);
	public native int  nativeVersionHasAds    ();
	public native int  nativeIsInLevelSelection();
	public native void nativeValidateEntry    (String EntryString, int EntryType);
	public native void nativeSetAudioEnable    (int audioEnable, int volume);
	public native void nativeSetInvincible();
	public native void setEnableCheat(int enable);
	
	/**
	 * Called for each touch. The event is dropped when native code is not running, while the queue
	 * is being drained, or when all 500 slots are full, so a burst of more than 500 events before
	 * one frame loses the extras.
	 */
	public void updateTouchEvent(int finger_state, float x, float y)
	{
		if (m_bNativeRunning && m_nTouchUpdate && m_nTouchIndex < m_nTouchSize )
		{
			m_nTouchX[m_nTouchIndex]=x;
			m_nTouchY[m_nTouchIndex]=y;
			m_nTouchType[m_nTouchIndex]=finger_state;
			m_nTouchIndex++;
		}
	}


    /**
     * Builds the audio manager and the zeroed per-sound state arrays; it is called only from
     * onSurfaceChanged when no manager exists yet.
     */
    public  void createAudioOnSurfaceChanged()
	{
	    m_audioManager = new FrameworkAudioManager((main)m_context);
		m_oldVolume = new float[AudioDefines.NB_OF_SOUNDS];
		m_isPlayingState = new int[AudioDefines.NB_OF_SOUNDS];
		m_stopState = new int[AudioDefines.NB_OF_SOUNDS];
		m_playState = new int[AudioDefines.NB_OF_SOUNDS];
		m_pauseState = new int[AudioDefines.NB_OF_SOUNDS];
		m_resumeState = new int[AudioDefines.NB_OF_SOUNDS];
		for ( int i = 0; i < AudioDefines.NB_OF_SOUNDS; i++)
		{
			m_oldVolume[i] = 0;
			m_isPlayingState[i] = 0;
			m_stopState[i] = 0;
			m_playState[i] = 0;
            m_pauseState[i] = 0;
            m_resumeState[i] = 0;
		}
	}

    /**
     * For each sound, copies the current playing state and volume and clears all four request
     * flags. The loop stops at the first exception, leaving later slots with the previous frame's
     * values.
     */
    public  void resetAudioOnDrawFrame()
	{
	    int i = 0;
		for (i = 0; i < AudioDefines.NB_OF_SOUNDS; i++)
		{
			try {
				m_isPlayingState[i] = m_audioManager.isPlayingMusic(i);
				m_oldVolume[i] = m_audioManager.mpVol[i];
				m_stopState[i] = 0;
				m_playState[i] = 0;
                m_pauseState[i] = 0;
                m_resumeState[i] = 0;
            } catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
	}

	/**
	 * Maps native code 1 to game, 2 to in-game menu, 3 to menu and 0 to none; any other value
	 * leaves main.m_sControllerMode unchanged.
	 */
	public void setControllerMode()
{
int toSetMode = GetControllerMode();
		switch (toSetMode)
		{
			case 2:
			{
				main.m_sControllerMode = main.ControllerMode.CONTROLLER_MODE_MENU_IN_GAME;
				break;
			}
			case 1:
			{
				main.m_sControllerMode = main.ControllerMode.CONTROLLER_MODE_GAME;
				break;
			}
			case 3:
			{
				main.m_sControllerMode = main.ControllerMode.CONTROLLER_MODE_MENU;
				break;
			}
			case 0:
			{
				main.m_sControllerMode = main.ControllerMode.CONTROLLER_MODE_NONE;
				break;
			}
		}
	}

	/**
	 * Applies requests in a fixed order: first the global pause (1) or resume (3) command, then
	 * for each sound a volume update, pause, resume, stop and play. Because stop comes before
	 * play, a sound stopped and played in the same frame is unloaded, reloaded and restarted. Any
	 * exception ends the whole pass.
	 */
	public void playAudioOnDrawFrame()
	{
		int i = 0;

		try
		{
	    if (m_valuePausedResumed !=0)
	    {
	        for (i =0; i<AudioDefines.NB_OF_SOUNDS; i++)
			{	        	
	            switch (m_valuePausedResumed)
				{
					case 1: //pause
					{
						// Uses the playing state captured at the start of the frame.
						if ((m_isPlayingState[i] == 1))
						{
							m_audioManager.pauseMusic(i);
						}
					}
					break;
					case 3:	//resume
					{
						m_audioManager.applySetVolume(i);
						m_audioManager.resumeMusic(i);
					}
					break;
					case 2:
					case 4:
					break;
				}
			}
		}
	    for ( i=0 ; i<AudioDefines.NB_OF_SOUNDS ; i++)
		{				
			// set volume
			if ((m_isPlayingState[i] == 1) && (m_oldVolume[i] != m_audioManager.mpVol[i]) && (m_stopState[i] != 1) )
			{ 
				m_audioManager.applySetVolume(i);
			}
			// pause
			if ((m_isPlayingState[i] == 1) && (m_pauseState[i] == 1))
			{
				m_audioManager.pauseMusic(i);
			}
    		  // Resume
			if ( (m_isPlayingState[i] != 1) && (m_resumeState[i] == 1))
			{
				m_audioManager.applySetVolume(i);
				m_audioManager.resumeMusic(i);
			}
			// Stop
			if ( m_stopState[i] == 1 )
			{
				m_audioManager.stopMusic(i);
				m_audioManager.unloadMusic(i);
			}
			// Play
			if (m_playState[i] > 0)
			{
				m_audioManager.loadMusic(i);
				// m_playState holds 1 or 2, so 2 - 1 == 1 gives looping and 1 - 1 == 0 plays once.
				m_audioManager.playMusic(i, ((m_playState[i]-1)== 1)? true:false);
			}
              }              
            }
			catch (Exception e)
			{
				e.printStackTrace();
			}
	}
	
	/**
	 * Unlike play, pause, resume and stop, the calls loadMusic, setVolume and unloadMusic go
	 * straight to the audio manager instead of waiting for the end of the frame.
	 */
	public void loadMusic(int id)
	{
		m_audioManager.loadMusic(id);
	}

	public void setVolume(int id, int vol, int steps)
	{
		m_audioManager.setVolume(id,vol, steps);
	}
	
	/**
	 * Ignored while the app is paused or exiting. Otherwise it records 2 for loop or 1 for once,
	 * and a second call in the same frame overwrites the first.
	 */
	public void playMusic(int id, boolean loop)
	{
		if (main.s_nAppStatus == main.APP_STATUS__PAUSE || main.s_nAppStatus == main.APP_STATUS__EXIT)
			return;

		m_playState[id] = (loop) ? 2 : 1;
	}
	
	/**
	 * Returns the state captured at the start of the current frame, not the live state.
	 */
	public int isPlayingMusic(int id)
	{
		return m_isPlayingState[id];
	}

	public void pauseMusic(int id)
	{
		m_pauseState[id] = 1;
	}
	
	public void resumeMusic(int id)
	{
		m_resumeState[id] = 1;
	}

	public void stopMusic(int id)
	{
		m_stopState[id] = 1;
	}

	public void unloadMusic(int id)
	{
		m_audioManager.unloadMusic(id);
	}

	/**
	 * pauseAll and resumeAll only set the global command; playAudioOnDrawFrame applies it on the
	 * next frame.
	 */
	public void pauseAll()
	{
		setPausedResumed(1);
	}

	public void resumeAll()
	{
		setPausedResumed(3);
	}
	
	public void allowTouchMove(boolean touchMove)
	{
		
	}
	
	public void openURLInBrowser (String szURL)
	{
		browseTo(szURL);
	}

	public void setPausedResumed(int valuePR)
	{
		m_valuePausedResumed = valuePR;
	}

	public void browseTo (String szURL)
	{
		m_mainObject.browseTo(szURL);
	}
	
	/**
	 * Switches between portrait and landscape, asks the activity for that orientation, and marks
	 * the change so the next onSurfaceChanged calls nativeReinit instead of nativeInit or a plain
	 * resize.
	 */
	public void changeOrientation ()
	{
		s_bOrientationChanged = true;

		if (s_eGameOrientation== GameOrientation.Portrait)
		{
			s_eGameOrientation= GameOrientation.Landscape;
			((main)m_context).setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			s_eGameOrientation= GameOrientation.Portrait;
			((main)m_context).setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Has the same effect as changeOrientation.
	 */
	public void flipScreen()
	{
		s_bOrientationChanged = true;

		if(s_eGameOrientation== GameOrientation.Portrait)
		{
			s_eGameOrientation= GameOrientation.Landscape;
			((main)m_context).setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			s_eGameOrientation= GameOrientation.Portrait;
			((main)m_context).setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	/**
	 * Only the last value set during a frame is used, and onDrawFrame resets it to 0 before
	 * rendering.
	 */
	public void setVibrate(int timeVib)
	{
		m_vibrateTime = timeVib;
	}
	
	/**
	 * Any failure in getting or using the vibrator service is printed, not thrown.
	 */
	public void vibrate(int time)
	{
		try 
		{
			Vibrator vibrator = (Vibrator) m_context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null)
			{
				vibrator.vibrate(time);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * Converts the system ringer mode to 2 for normal, 1 for vibrate, 0 for silent, or -1 for
	 * anything else. Once the audio manager exists, a change of mode or music volume is reported
	 * to native code, but the audio manager itself is told only about mode changes. The converted
	 * mode is returned either way.
	 */
	public int getRingerMode()
	{
		int ringerMode = -1 ;
		AudioManager am = (AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);
		int volume_level = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		switch (am.getRingerMode()) 
		{
			case AudioManager.RINGER_MODE_NORMAL:
			{
				ringerMode = 2;
				break;
			}
			case AudioManager.RINGER_MODE_VIBRATE:
			{
				ringerMode = 1;
				break;
			}
			case AudioManager.RINGER_MODE_SILENT:
			{
				ringerMode = 0;
				break;
			}
		}
		if(m_audioManager != null)
        {
            if(ringerMode != lastRingerMode || lastVolumeLevel != volume_level)
            {
                if(ringerMode != lastRingerMode)
                {
                    m_audioManager.setRingerMode(ringerMode);
                    lastRingerMode = ringerMode;
                }

                lastVolumeLevel = volume_level;
                nativeSetAudioEnable(ringerMode, volume_level);
            }
        }
		return ringerMode;
	}
	
	public void callMNGList()
	{
		m_mainObject.startActivity(new Intent(m_mainObject, MNGListActivity.class));
	}

	public void callLaunchAdManager(String placement)
    {
		main.launchAdManager(placement);
	}

	public void callWriteLog(String loc, String info)
	{
		main.writeLog(loc, info);
	}
	
	public void checkPromotionAvailable()
	{
		NUSDKManager.checkPromotionAvailable();
	}
	
	//--------------------------- GAMESTICK -------------------------------//
	//---------------------------------------------------------------------//
	public void toggle_keyboard()
	{
		((InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		// The flag is flipped after every toggle, without checking what the system did.
		m_bKeyboardState = !m_bKeyboardState;
	}

	/**
	 * show_keyboard and hide_keyboard toggle only when the tracked state differs from the one
	 * wanted.
	 */
	public void show_keyboard()
	{
		if (!m_bKeyboardState)
		{
			toggle_keyboard();
		}
	}

	public void hide_keyboard()
	{
        
		if (m_bKeyboardState)
		{
			toggle_keyboard();
		}
	}

	public void setGameStickMode(main.ControllerMode mode)
	{
		main.m_sControllerMode = mode;
	}

	public void setJoystickPosition(float posX, float posY)
	{
	}
	
	public  void initGameStickVals(int _winPosX, int _dpadPosX, int _winPosY, int _dpadPosY, int _screenWidth, int _screenHeight)
	{
	}

	/**
	 * Acts only when the requested state differs from keyboardShown. Showing places the shared
	 * edit box at a fixed 50,200 with size 500x50, fills it with "player", focuses it and forces
	 * the soft keyboard. Hiding sends a back key through Instrumentation when the input method
	 * manager is active.
	 */
	public void ShowHideKeyboard(boolean show)
	{
		if (show != keyboardShown)
		{
			if (show)
			{
				((RelativeLayout.LayoutParams)m_mainObject.m_editText0.getLayoutParams()) .leftMargin = 50;
				((RelativeLayout.LayoutParams)m_mainObject.m_editText0.getLayoutParams()).topMargin = 200;
				((RelativeLayout.LayoutParams)m_mainObject.m_editText0.getLayoutParams()).width = 500;
				((RelativeLayout.LayoutParams)m_mainObject.m_editText0.getLayoutParams()).height = 50;
				m_mainObject.m_editText0.setText("player");
				m_mainObject.m_relativeLayout.requestLayout();
				m_mainObject.m_editText0.requestLayout();
				m_mainObject.m_editText0.setVisibility(View.VISIBLE);
				m_mainObject.m_editText0.requestFocus();
				m_mainObject.m_relativeLayout.bringChildToFront(m_mainObject.ApplicationTextView);
				m_mainObject.ApplicationInputManager.showSoftInputFromInputMethod(m_mainObject.m_editText0.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
				// Goes through this class's toggleSoftInput, which forwards the call because the
				// show flag is nonzero.
				toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				int height = m_mainObject.m_editText0.getLayoutParams().height;
				int width = m_mainObject.m_editText0.getLayoutParams().width;
				keyboardShown = true;
			}
			else
			{
				if(m_mainObject.ApplicationInputManager.isActive())
				{
					Instrumentation instrumentation = new Instrumentation();
					instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
				}
				keyboardShown = false;
			}
		}
	}
	//---------------------------------------------------------------------//
	//---------------------------------------------------------------------//
	
	//-------------------------- NETWORK FUNCTIONS ------------------------//
	//---------------------------------------------------------------------//
	public void show_inputBox(final int len, int inputType, final int box_type, final int x, final int y, final int width, final int height, final String str, final String hint)
	{
		// All view work is posted to the UI thread. The shared edit box gets a length limit of len
		// plus the character filter, is placed and sized from x, y, width and height, and is
		// shown. With a controller it is focused and the keyboard is forced; otherwise the editor
		// action sends the text to native code tagged with box_type.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// filters: only letters, digits, '-' and '_' are accepted
				InputFilter filterInput = new InputFilter()
				{
					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
					{
						// Returning "" rejects the whole inserted run if any character falls
						// outside a-z, A-Z, 0-9, '-' and '_', so pasting "ab!" inserts nothing;
						// returning null keeps the input as typed.
						for (int i = start; i < end; i++)
						{
							if ((source.charAt(i) < 97 || source.charAt(i) > 122) && (source.charAt(i) < 65 || source.charAt(i) > 90) && (source.charAt(i) < 48 || source.charAt(i) > 57)
								&& (source.charAt(i) != '-') && (source.charAt(i) != '_'))
							{
								return "";
							}
						}
						return null;
					    }
				};
				// The length filter is placed before the character filter in the array below.
				InputFilter filterLength = new InputFilter.LengthFilter(len);

				((main) m_context).m_editText = ((main) m_context).m_editText0;
				((main) m_context).m_editText0.setFilters(new InputFilter[]{ filterLength, filterInput });

				String text = "";

				((main) m_context).m_editText0.setSingleLine();

				// A preset string wins. Otherwise a non-empty hint is shown over empty text, and
				// failing both, the text is left empty.
				if(str != null && str != "" && str.length() > 0)
				{
					((main) m_context).m_editText0.setText(str);
				}
				else if(hint != null && hint != "" && hint.length() > 0)
				{
					((main) m_context).m_editText0.setText("");
					((main) m_context).m_editText0.setHint(hint);
				}
				else
				{
					((main) m_context).m_editText0.setText(text);
				}

				((RelativeLayout.LayoutParams) ((main) m_context).m_editText0.getLayoutParams()).leftMargin = x;
				((RelativeLayout.LayoutParams) ((main) m_context).m_editText0.getLayoutParams()).topMargin = y;
				((RelativeLayout.LayoutParams) ((main) m_context).m_editText0.getLayoutParams()).width = width;
				((RelativeLayout.LayoutParams) ((main) m_context).m_editText0.getLayoutParams()).height = height;
				((main) m_context).m_relativeLayout.requestLayout();
				((main) m_context).m_editText0.requestLayout();

				((main) m_context).m_editText0.setVisibility(View.VISIBLE);

				// The cursor is moved to the end of the text before the box takes focus.
				if (main.m_bEnableController)
				{
					((main) m_context).m_editText0.setSelection(((main) m_context).m_editText0.getText().length());

					((main) m_context).m_editText0.requestFocus();
					InputMethodManager in = (InputMethodManager) ((main) m_context).getSystemService(Context.INPUT_METHOD_SERVICE);
					in.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

					// Marks the keyboard as shown, so the next ENTER in the key listener sends a
					// press instead of a release.
					keyboardShown = true;
				}
				else
				{
					((main) m_context).m_editText0.setOnEditorActionListener(new TextView.OnEditorActionListener()
                    {
						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

							// Hides the keyboard before validating; returning false leaves the
							// editor's default action handling in place.
							InputMethodManager in = (InputMethodManager) ((main) m_context).getSystemService(Context.INPUT_METHOD_SERVICE);
							in.hideSoftInputFromWindow(((main) m_context).m_editText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

							nativeValidateEntry(((main) m_context).m_editText0.getText().toString(), box_type);

							return false;
						}
					});
				}

				((main) m_context).m_editText0.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// BACK without a controller goes to NMALib when ads are on and an
						// interstitial is shown, and to nativeBack otherwise. ENTER is ignored
						// while an interstitial is shown; otherwise it sends a press if the box
						// was just opened and clears that flag, or a release if not. BUTTON_B acts
						// only with a controller. Other keys return false, so the view handles
						// them.
						boolean bHandled = false;
						if (keyCode == KeyEvent.KEYCODE_BACK && !main.m_bEnableController) {
							if (main.ADD_NMA && main.isInterstitialDisplayed())
							{
								NMALib.onBackPressed();
								bHandled = true;
							}
							else
							{
								InputMethodManager systemService = (InputMethodManager) ((main) m_context).getSystemService(Context.INPUT_METHOD_SERVICE);

								nativeBack();
								bHandled = true;
							}
						}
						else
						{
							switch (keyCode)
							{
								case KeyEvent.KEYCODE_ENTER:
								{
									if(!main.isInterstitialDisplayed())
									{

										if (keyboardShown) {
											keyboardShown = false;
											nativeKeyPressed(main.FMKKeyCodes.KEYCODE_ENTER);
										}
										else
											nativeKeyReleased(main.FMKKeyCodes.KEYCODE_ENTER);

										bHandled = true;
									}
									break;
								}
								case KeyEvent.KEYCODE_BUTTON_B:
								{
									if ( main.m_bEnableController )
									{
										keyboardShown = false;
										if (main.ADD_NMA && main.isInterstitialDisplayed())
										{
											NMALib.onBackPressed();
										}
										else
											nativeBack();
										bHandled = true;
									}
									break;
								}
							}
						}
						return bHandled;
					}
				});
			}
		};
		((Activity) m_context).runOnUiThread(runnable);
	}

	public void hide_inputBox()
	{
        // The view is hidden only if it is currently shown. With a controller the keyboard is
        // hidden using the edit box's token; otherwise the focused view's token is used, so that
        // path needs some view to have focus.
        Runnable runnable = new Runnable() {

            @Override
            public void run()
            {
				if (((main) m_context).m_editText0.isShown())
				{
					((main) m_context).m_editText0.setVisibility(View.GONE);
				}

				InputMethodManager in = (InputMethodManager) ((main) m_context).getSystemService(Context.INPUT_METHOD_SERVICE);
				if ( main.m_bEnableController )
				{
					in.hideSoftInputFromWindow(((main) m_context).m_editText0.getWindowToken(), 0);
				}
				else
					in.hideSoftInputFromWindow(((main) m_context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        };
        try
		{
            ((Activity) m_context).runOnUiThread(runnable);
        } catch (Throwable e) {
            e.printStackTrace();
        }		
	}

	public String getDisplayedText(int box)
	{
      // The box argument is ignored, since every box shares m_editText0, and the text is read
      // directly rather than on the UI thread.
      return ((main)m_context).m_editText0.getText().toString();
	}

	public void resetInputBoxText(int box)
	{
        // Clears the shared edit box on the UI thread; the box argument is ignored.
        Runnable runnable = new Runnable() {

            @Override
            public void run()
            {
				((main)m_context).m_editText0.setText("");
            }
        };
        try
		{
            ((Activity) m_context).runOnUiThread(runnable);
        } catch (Throwable e) {
            e.printStackTrace();
        }
	}	

	public int getUserpos()
	{
	return BaseImpl.userpos;
	}
	public void setNickChange(int _set)
	{
		// Only 1 sets the flag; any other value clears it.
		BaseImpl.nickchange = _set==1? true: false;
	}

	public int startFacebook()
	{
		// The status is set to 1 before the call, and the method always returns 1.
		BaseImpl.facebookStatus = 1;
		baseImpl.startFacebook();
        return 1;
	}
	public int getFacebookStatus()
	{
		return BaseImpl.facebookStatus;
	}
	/**
	 * Joins the first BaseImpl.listusers names, each followed by ";", and writes null entries as "
	 * ;"; for names {"ann", null} and a count of 2 the result is "ann; ;". On any exception or
	 * error it returns what was built so far.
	 */
	public String getUsernames()
	{
		String users = "";
		try
		{
			int idx = 0;
			while (idx < BaseImpl.listusers)
			{
				if(BaseImpl.usernames[idx] != null)
					users = users + BaseImpl.usernames[idx] + ";";
				else
					users = users + " ;";
	
				idx++;
			}
		}
		catch(Exception e)
		{
			
		}catch (Throwable e)
		{
		}
		return users;
	}
	/**
	 * Uses the same layout as getUsernames, so index i matches in both strings; a slot whose name
	 * is null gets " ;" instead of its score.
	 */
	public  String getUserScores()
	{
		String scores = "";
		try
		{		
			int idx = 0;
			while (idx < BaseImpl.listusers)
			{
				if(BaseImpl.usernames[idx] != null)
					scores = scores + BaseImpl.userscores[idx] + ";";
				else
					scores = scores + " ;";
				idx++;
			}
		}
		catch(Exception e)
		{
			
		}catch (Throwable e)
		{
		}
		return scores;
	}
	public void setProcessType(int _proc)
	{
		BaseImpl.base_process_type = _proc;
	}

	// Set parameters for score retrieve
	public void setReceiveMode(int _mode, int _type, boolean _facebook)
	{
		BaseImpl.scoremode = _mode;
		BaseImpl.scoretype = _type;
		BaseImpl.scorefacabook = _facebook;
	}
	
	/**
	 * Stores the six category scores in order in HiScores slots 0 to 5.
	 */
	public void setUserScore(int cat1,int cat2,int cat3,int cat4,int cat5,int cat6)
	{
		BaseImpl.HiScores[0] = cat1;
		BaseImpl.HiScores[1] = cat2;
		BaseImpl.HiScores[2] = cat3;
		BaseImpl.HiScores[3] = cat4;
		BaseImpl.HiScores[4] = cat5;
		BaseImpl.HiScores[5] = cat6;
	}
	//---------------------------------------------------------------------//
	
	public void forceDeviceLightOn(boolean force)
	{
		// Only a change is pushed to the view.
		if(force != main.s_bForceDeviceLightOn)
		{
			main.s_bForceDeviceLightOn = force;
			mainGLSurfaceView.s_view.ViewSetKeepScreenOn(force);
		}
	}

	// ------------------- InputMethodSession --------------
    @Override
    public void appPrivateCommand(String action, Bundle data) {

    }

    @Override
    public void dispatchGenericMotionEvent(int seq, MotionEvent event, EventCallback callback) {

    }

    @Override
    public void dispatchKeyEvent(int seq, KeyEvent event, EventCallback callback) {

    }

    @Override
    public void dispatchTrackballEvent(int seq, MotionEvent event, EventCallback callback) {

    }

    @Override
    public void displayCompletions(CompletionInfo[] completions) {

    }

    @Override
    public void finishInput() {

    }

    @Override
    public void updateCursor(Rect newCursor) {

    }

    @Override
    public void updateExtractedText(int token, ExtractedText text) {

    }

    @Override
    public void updateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {

    }

    @Override
    public void viewClicked(boolean focusChanged) {

    }

    /**
     * Forwards to the activity's input method manager only when showFlags is nonzero; a request
     * with only hide flags is ignored.
     */
    @Override
    public void toggleSoftInput(int showFlags, int hideFlags) {

			if (showFlags != 0)
				m_mainObject.ApplicationInputManager.toggleSoftInput(showFlags, hideFlags);
    }

    @Override
    public void updateCursorAnchorInfo(CursorAnchorInfo cursorAnchorInfo) {

    }

    @Override
    public void removeImeSurface() {

    }

	public void newFlurryEvent(int _type, String _dat1, String _dat2)
	{
		((main)m_context).sendFlurryEvent(_type, _dat1, _dat2);
	}

	// Show/Hide Keyboard
	public void JShowHideKeyboard(int _showKey) // _showKey: 0=hide, >0=show
	{
		// Any positive value shows the keyboard and zero or a negative value hides it; for
		// example, 3 shows it.
		boolean _bShow = (_showKey > 0) ? true : false;

		ShowHideKeyboard(_bShow);
	}

	/**
	 * The values 0 and 1 are what native code receives as the orientation in nativeInit and
	 * nativeReinit.
	 */
	public enum GameOrientation
	{
		Portrait (0),
		Landscape (1);

		private final int value;

		GameOrientation(int newValue) {
			value = newValue;
		}

		public int getValue() { return value; };
	}

	/**
	 * Static and Portrait at start, so the orientation survives renderer recreation; landscape is
	 * set by controller init or by the orientation switch methods.
	 */
	private static GameOrientation s_eGameOrientation = GameOrientation.Portrait;


}
