/*
 * A GLSurfaceView that hosts mainRenderer and turns Android input into calls on it. Finger touches
 * become MOUSE_DOWN/UP/MOVE updates for pointer id 0 only. Touchpad-source events become D-pad
 * presses chosen by angle around a circle centre, back and other key releases go to native
 * handlers, and joystick axes become press/release pairs. A 500-slot touch queue is filled by
 * registerSynchronizedTouchEvent and drained by sendSynchronizedTouchEvents, both synchronized on
 * the view. onTouchEvent and onKeyUp return false once onDestroy has nulled m_renderer.
 */
package com.vellafen.galagase;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zenlelor.ads.NMALib;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;

class mainGLSurfaceView extends GLSurfaceView 
{
	/**
	 * Static handle set by the constructor; each new instance replaces the previous one.
	 */
	public static mainGLSurfaceView 	s_view 	 	  = null;
	/**
	 * Created in the constructor, so it is bound to the constructing thread's Looper;
	 * ViewSetKeepScreenOn posts through it so setKeepScreenOn runs on that thread.
	 */
	public static Handler 				m_viewHandler = null;
	 
	public mainRenderer 	m_renderer    = null;
	/**
	 * Position of the last ACTION_DOWN for pointer 0, used as the origin for the level-selection
	 * move threshold; each forwarded move resets both to 0.
	 */
	float touchX;
	float touchY;
	// Pointer Messages
	private static final int MOUSE_DOWN 		= 0;
	private static final int MOUSE_UP   			= 1;
	private static final int MOUSE_MOVE		    = 2;
	private static final int INVALID_POINTER_ID = -1;	
	
	/**
	 * Number of valid entries in the three parallel arrays below; indexes 0 to m_nTouchSize-1 hold
	 * queued events and it never exceeds m_nTouchMaxSize.
	 */
	int   m_nTouchSize     = 0;
	int   m_nTouchMaxSize  = 500;
	float[] m_nTouchX;
	float[] m_nTouchY;
	int[]   m_nTouchType;
	public mainGLSurfaceView(Context context){
		super(context);

		s_view   = this;

		// The method is looked up by reflection rather than called directly, and only on Honeycomb
		// or later; invoking it with true asks GLSurfaceView to keep the EGL context across
		// onPause.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			try {
				//getting the preserve context method, and call it if present. 
				Class<GLSurfaceView> c = GLSurfaceView.class;
				Class[] args = new Class[1];
				args[0] = boolean.class;
				Method preserveEGLMethod = c.getMethod("setPreserveEGLContextOnPause", args);
				if(preserveEGLMethod != null){
					try {
						preserveEGLMethod.invoke(this, new Object[]{true});
					} catch (Exception e) {
						Log.d("mainGLSurfaceView", "can't preserve egl context. error while invoking");
					}

				}else{
					Log.d("mainGLSurfaceView", "can't preserve egl context. because can't find the method");
				}

			} catch (NoSuchMethodException e) {
				Log.d("mainGLSurfaceView", "can't preserve egl context. because can't find the method");
			}

		}

		// Makes GLSurfaceView check for a GL error after each call and log every GL call.
		setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR | GLSurfaceView.DEBUG_LOG_GL_CALLS);

		m_renderer = new mainRenderer(context);
		setRenderer(m_renderer);

		m_viewHandler = new Handler();

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		this.setKeepScreenOn(true);

		m_nTouchX    = new float[m_nTouchMaxSize];
		m_nTouchY    = new float[m_nTouchMaxSize];
		m_nTouchType = new int[m_nTouchMaxSize];
		
		for( int loop1=0; loop1<m_nTouchMaxSize; loop1++ )
		{
			m_nTouchX[loop1]    = 0;
			m_nTouchY[loop1]    = 0;
			m_nTouchType[loop1] = 0;
		}
		m_nTouchSize = 0;
	}
	/**
	 * Forwards to the renderer, so it must be called after construction, while m_renderer is still
	 * non-null.
	 */
	public void setMainObject(main i)
	{
		Log.i("mainGLSurfaceView","setMainObject() START");
		m_renderer.setMainObject(i);
		Log.i("mainGLSurfaceView","setMainObject() END");
	}
	@Override
	public void onPause() {
		super.onPause();
		if( m_renderer != null )
			m_renderer.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if( m_renderer != null )
			m_renderer.onResume();
	}

	float mCurrentTouchPadX = 0.0f;
	float   mCurrentTouchPadY = 0.0f;
	/**
	 * Compares squared distance with r squared, which avoids a square root; a point exactly on the
	 * rim counts as outside.
	 */
	boolean isInsideCircle(float cx, float cy, float x, float y, float r)
	{
		return ((cx - x) * (cx-x) + (cy-y) * (cy-y)) < (r * r);
	}
	/**
	 * Coordinate extent assumed for touchpad events; the two pad circles have radius touchPadH/2 =
	 * 180 and centres (193.2, 180) and (772.8, 180).
	 */
	float touchPadW = 966;
	float touchPadH = 360;
	/**
	 * The angle from the circle centre picks one D-pad key; the four ranges are disjoint, so at
	 * most one press is sent. Example: (193.2, 300) gives atan2(120, 0) = π/2, which sends
	 * DPAD_UP. An angle of exactly ±π/4 or ±3π/4 matches no range and returns false.
	 */
	boolean generatePressingForTouchPad(float x, float y)
	{
		boolean  bHasChoosed = false;
		if( m_renderer == null )
			return false;
		if( !m_renderer.m_bNativeRunning )
			return false;
		if( isInsideCircle(touchPadW / 5.0f, touchPadH / 2.0f, x, y, touchPadH/2.0f) || isInsideCircle(touchPadW - touchPadW / 5.0f, touchPadH / 2.0f, x, y, touchPadH/2.0f))
		{
			float startX;
			if (isInsideCircle(touchPadW / 5.0f, touchPadH / 2.0f, x, y, touchPadH/2.0f))
				startX = touchPadW / 5.0f;
			else 
				startX = touchPadW - touchPadW / 5; 
			
			double radianAngle = Math.atan2(y - (touchPadH / 2.0f), x - startX);
			 
			System.out.println("adsf     " + (x -(touchPadH / 2.0f)) + " " + (y -(touchPadH / 2.0f)) + "   ||  " + x + "   " + y + " " + radianAngle * 180 / Math.PI);
			
			if( radianAngle > (Math.PI / 4.0f) && radianAngle < (3 * Math.PI / 4.0f))
			{
				bHasChoosed = true;
				m_renderer.nativeTouchKeyPressed(KeyEvent.KEYCODE_DPAD_UP);
			}
			if( radianAngle < -(Math.PI / 4.0f) && radianAngle > -(3 * Math.PI / 4.0f))
			{
				bHasChoosed = true;
				m_renderer.nativeTouchKeyPressed(KeyEvent.KEYCODE_DPAD_DOWN);
			}
			if( radianAngle < (Math.PI / 4.0f) && radianAngle > -(Math.PI / 4.0f))
			{
				bHasChoosed = true;
				m_renderer.nativeTouchKeyPressed(KeyEvent.KEYCODE_DPAD_RIGHT);
			}
			if( radianAngle > (3 * Math.PI / 4.0f) || radianAngle < -(3 * Math.PI / 4.0f))
			{
				bHasChoosed = true;
				m_renderer.nativeTouchKeyPressed(KeyEvent.KEYCODE_DPAD_LEFT);
			}
		}
		if (isInsideCircle(touchPadH / 2.0f, touchPadH / 2.0f, x, y, touchPadH/2.0f))
		{
			
		}
		
		return bHasChoosed;
	}
	
	float xL_analogOld = 0.0f;
	float yL_analogOld = 0.0f;
	long oldMovementTime = 0;
	boolean bFirstMove = true;
      
    /**
     * Returns false while the renderer is missing or native code is not running, true once an
     * event is handled, and false if handling throws.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	super.onTouchEvent(event);
    	if( m_renderer == null )
			return false;
		if( !m_renderer.m_bNativeRunning )
			return false;
		
		boolean returnVal = false;
		
		try 
		{
			super.onTouchEvent(event);
			super.onTouchEvent(event);
			// events from a touch pad are turned into direction key presses
			if( main.mMotionEventHasGetSource && event.getSource() == InputDevice.SOURCE_TOUCHPAD )
			{
				mCurrentTouchPadX = event.getX();
				mCurrentTouchPadY = event.getY();
				// X beyond touchPadW - touchPadH = 606 is shifted left by 606; for example x = 800
				// becomes 194, next to the left circle's centre.
				if( mCurrentTouchPadX > touchPadW - touchPadH )
					mCurrentTouchPadX = mCurrentTouchPadX + touchPadH - touchPadW;
				generatePressingForTouchPad(mCurrentTouchPadX, mCurrentTouchPadY);
				Log.i("mainGLSurfaceView","onTouchEvent() END2");
				returnVal = true;          
			}
			// any other source goes through the regular pointer handling
			else
			{
				// get pointer index from the event object
				int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

				// get pointer ID
				int pointerId = event.getPointerId(pointerIndex);

				int maskedAction = (event.getAction() & MotionEvent.ACTION_MASK);
				
				//checking if the action is as expected
				switch (maskedAction)
				{			

				// Only pointer id 0 is tracked; its position is also stored in touchX/touchY for
				// the level-selection threshold.
				case MotionEvent.ACTION_DOWN:
					//DOWN event of FirstFinger
					if (pointerId == INVALID_POINTER_ID)
						break;
					if (pointerId > 0)
						break;
					float x = event.getX(pointerIndex);
					float y = event.getY(pointerIndex);
					touchX = x;
					touchY = y;
				
				
					// We are called on the UI thread, do nothing in here except update native global state
					if( m_renderer.m_bNativeRunning )
						m_renderer.updateTouchEvent(MOUSE_DOWN, x, y);

					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					//DOWN event of ANY FINGER (seconds, third etc..)
					if ((pointerId == -1) || pointerId>0)
						break;
					// The int cast drops the fraction, so 12.7 is sent as 12.0, unlike the
					// ACTION_DOWN path.
					x = (int)event.getX(pointerIndex);
			        y = (int)event.getY(pointerIndex);	         
					// We are called on the UI thread, do nothing in here except update native global state
					if( m_renderer.m_bNativeRunning )
						m_renderer.updateTouchEvent(MOUSE_DOWN, x, y);				
			

					break;

				// Unlike the other cases, this one reports MOUSE_UP for any valid pointer id, not
				// only id 0.
				case MotionEvent.ACTION_UP:
					//UP event of FirstFinger
					if (pointerId == -1)
						break;
					x = event.getX(pointerIndex);
					y = event.getY(pointerIndex);
				
					// We are called on the UI thread, do nothing in here except update native global state
					if( m_renderer.m_bNativeRunning )
						m_renderer.updateTouchEvent(MOUSE_UP, x, y);

					break;

				case MotionEvent.ACTION_POINTER_UP:
					//UP event of ANY FINGER (seconds, third etc..)
					if ((pointerId == -1) || pointerId>0) 
						break;
					x = (int)event.getX(pointerIndex);
			        y = (int)event.getY(pointerIndex);
					// We are called on the UI thread, do nothing in here except update native global state
					if( m_renderer.m_bNativeRunning )
						m_renderer.updateTouchEvent(MOUSE_UP, x, y);
					break;

					
				// All pointers are walked, but only id 0 is forwarded as MOUSE_MOVE.
				case MotionEvent.ACTION_MOVE:
					for (pointerIndex = 0; pointerIndex < event.getPointerCount(); pointerIndex++)
					{
						pointerId = event.getPointerId(pointerIndex);
						//invalid pointer OR not first finger
						if (pointerId == INVALID_POINTER_ID )
							continue;
						if( pointerId > 0)
							continue;
						
						x = event.getX(pointerIndex);
						y = event.getY(pointerIndex);
				
				if( m_renderer.nativeIsInLevelSelection() == 1 )
				{
					// In level selection a move is forwarded only if it is more than 20 away in x
					// and more than 10 in y. Example: from a down at (100,100), a move to
					// (130,105) has dy 5 and is dropped. After a forward the origin becomes (0,0).
					if( m_renderer.m_bNativeRunning && (Math.abs(x-touchX) > 20 && Math.abs(y - touchY) > 10))
					{
						m_renderer.updateTouchEvent(MOUSE_MOVE, x, y);
						touchX = 0;
						touchY = 0;
					}
				}
				else
				{
					// We are called on the UI thread, do nothing in here except update native global state
					if( m_renderer.m_bNativeRunning )
					{
						m_renderer.updateTouchEvent(MOUSE_MOVE, x, y);
						touchX = 0;
						touchY = 0;
					}
				}				
					}			
					break;			
				default:
					break;
			
				}
				Log.i("mainGLSurfaceView","onTouchEvent() END1");
				returnVal = true;
			}
		}
		catch( Exception e )
		{
			Log.i("TOUCHERROR","----------    BIG TOUCH ERROR CATCHED!!!!!!!!!!!");
			e.printStackTrace();
			returnVal = false;
		}
		return returnVal;
		
	}
    /**
     * Appends msg and a newline to debugGalagase.txt at the external storage root. The writers are
     * closed by try-with-resources, and an unwritable root only logs a warning.
     */
    private void writeFileDebugToSDCard(String msg)
    {
        try {
     	    
    	    File root = Environment.getExternalStorageDirectory();
    	    String pathSD = root.getPath();
    	    pathSD = pathSD + "/";
    	    if (root.canWrite()){
    	        try (FileOutputStream gpxfile = new FileOutputStream( pathSD + "debugGalagase" + ".txt",true) ;
    	    	OutputStreamWriter myOutWriter =new OutputStreamWriter(gpxfile);
    	    	BufferedWriter  bwriter = new BufferedWriter (myOutWriter)) {
    	    	
    	    	bwriter.append(msg);
    	    	bwriter.newLine();
    	    	}
    	    } else
    	    {
    	    	Log.w("robin","file cant write");
    	    }
    	} catch (IOException e) {
    	    e.printStackTrace();
    	    Log.w("robin","exception");
    	}
    }
    /**
     * Back is consumed without calling super: it goes to NMALib while an interstitial is
     * displayed, otherwise to nativeBack. Every other key is released to native code and then
     * given to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if( m_renderer == null )
			return false;
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			if ( main.ADD_NMA && main.isInterstitialDisplayed())
				NMALib.onBackPressed();
			else 
				m_renderer.nativeBack();
		}
		else
		{
			m_renderer.nativeKeyReleased(keyCode);
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	/**
	 * Drops the event while the app is paused or exiting, or when all 500 slots are full. Being
	 * synchronized with sendSynchronizedTouchEvents keeps an append from interleaving with a
	 * drain.
	 */
	public synchronized void registerSynchronizedTouchEvent(int type, float x, float y)
	{
		if( main.s_nAppStatus == main.APP_STATUS__PAUSE )
			return;
		if( main.s_nAppStatus == main.APP_STATUS__EXIT )
			return;
		
		if( m_nTouchSize >= m_nTouchMaxSize )
			return;
		
		m_nTouchX[ m_nTouchSize ]    = x;
		m_nTouchY[ m_nTouchSize ]    = y;
		m_nTouchType[ m_nTouchSize ] = type;
		m_nTouchSize++;
	}

	/**
	 * Replays queued events in arrival order with coordinates truncated to int, then empties the
	 * queue; m_renderer must still be non-null.
	 */
	public synchronized void sendSynchronizedTouchEvents()
	{
		for( int loop1=0; loop1<m_nTouchSize; loop1++ )
		{
			m_renderer.nativeTouchEvent( 0, m_nTouchType[loop1], (int)m_nTouchX[loop1], (int)m_nTouchY[loop1] );
		}
		m_nTouchSize = 0;
	}
	
	/**
	 * Nulling m_renderer makes later touch and key handlers return early, and a second call does
	 * nothing.
	 */
	public void onDestroy(boolean closeAppClean) 
	{		
		if(m_renderer != null)
		{
			m_renderer.appDestroy(closeAppClean);
			m_renderer = null;
		}
	}
	public void ViewSetKeepScreenOn(final boolean keepOn)
	{
		m_viewHandler.post( new Runnable()
		{
			public void run()
			{
				setKeepScreenOn(keepOn);
			}
		});
	}
	/**
	 * fmkKeyCode is not used; only the two axes matter, and only while controllers are enabled.
	 */
	public void onJoystickEvent(int fmkKeyCode, float xL_analog, float yL_analog) 
	{
		if (main.m_bEnableController == true)
		{
			GenerateKeyEventFromJoystick(xL_analog, yL_analog);
		}
	}
	/**
	 * Each direction is sent as an immediate press followed by a release. Example: (0.8, -0.3)
	 * sends RIGHT then DOWN. (0.2, 0.9) falls to the vertical branch and sends UP then RIGHT. (0,
	 * 0) sends nothing.
	 */
	public void GenerateKeyEventFromJoystick(float xL_analog, float yL_analog)
	{
		// the dominant axis picks the main direction, the other axis adds a secondary one
		float x_joy = Math.abs(xL_analog);
		float y_joy = Math.abs(yL_analog);
		if(x_joy + y_joy > 0){
			// Signed x is compared with |y|, so a tie such as (0.5, 0.5) counts as horizontal and
			// sends RIGHT plus UP.
			if(xL_analog >= y_joy){
				m_renderer.nativeKeyPressed(main.FMKKeyCodes.KEYCODE_RIGHT);
				m_renderer.nativeKeyReleased(main.FMKKeyCodes.KEYCODE_RIGHT);
				if( yL_analog < 0 )
				{
					m_renderer.nativeKeyPressed(main.FMKKeyCodes.KEYCODE_DOWN);
					m_renderer.nativeKeyReleased(main.FMKKeyCodes.KEYCODE_DOWN);
				}
				if( yL_analog > 0 )
				{
					m_renderer.nativeKeyPressed(main.FMKKeyCodes.KEYCODE_UP);
					m_renderer.nativeKeyReleased(main.FMKKeyCodes.KEYCODE_UP);
				}
			}
			else if( xL_analog <= -y_joy ){
				m_renderer.nativeKeyPressed(main.FMKKeyCodes.KEYCODE_LEFT);
				m_renderer.nativeKeyReleased(main.FMKKeyCodes.KEYCODE_LEFT);
				if( yL_analog < 0 )
				{
					m_renderer.nativeKeyPressed(main.FMKKeyCodes.KEYCODE_DOWN);
					m_renderer.nativeKeyReleased(main.FMKKeyCodes.KEYCODE_DOWN);
				}
				if( yL_analog > 0 )
				{
					m_renderer.nativeKeyPressed(main.FMKKeyCodes.KEYCODE_UP);
					m_renderer.nativeKeyReleased(main.FMKKeyCodes.KEYCODE_UP);
				}
			}
			else{
				int vertical = yL_analog > 0 ? main.FMKKeyCodes.KEYCODE_UP : main.FMKKeyCodes.KEYCODE_DOWN;
				m_renderer.nativeKeyPressed(vertical);
				m_renderer.nativeKeyReleased(vertical);
				if( xL_analog > 0 )
				{
					m_renderer.nativeKeyPressed(main.FMKKeyCodes.KEYCODE_RIGHT);
					m_renderer.nativeKeyReleased(main.FMKKeyCodes.KEYCODE_RIGHT);
				}
				if( xL_analog < 0 )
				{
					m_renderer.nativeKeyPressed(main.FMKKeyCodes.KEYCODE_LEFT);
					m_renderer.nativeKeyReleased(main.FMKKeyCodes.KEYCODE_LEFT);
				}
			}
		}
	}
}
