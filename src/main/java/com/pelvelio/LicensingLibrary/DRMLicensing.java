package com.pelvelio.LicensingLibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.zenlelor.drm.DRMModule;
import com.zenlelor.drm.R;

/**
 * The activity that hosts a licence check. DRMModule gives it the checker (setDRM) and the game
 * class (setMainClass); the checker reports its answer through BaseDRM, which calls allowApp,
 * dontAllowApp, error or noConnection here, possibly off the UI thread. The grace runs (GR) and
 * the "was validated" flag (WV) live in the shared preferences file given to setSharedPrefsFile.
 */
public class DRMLicensing extends Activity
{
	private static final String TAG = "DRMLicensing";
	private static final String PREF_GRACE_RUNS = "GR";
	private static final String PREF_WAS_VALIDATED = "WV";

	public static String DRM_STR = "DRM";
	public static String DRM_VALIDATION_EVENT = "DRM Validation";
	public static String DRM_MM = ": Unknown Result";
	public static String DRM_RES_MM = "Unknown Result";

	private static String s_sharedPrefsFile = "PMPrefs";
	private static String s_sig = null;
	private static String s_flurryKey = null;
	private static boolean s_bFlurryEnabled = false;
	private static Class<?> s_mainClass = null;
	private static BaseDRM s_drm = null;
	private static int s_maxGraceRuns = 6;

	private boolean m_bResetGraceRuns = false;

	public static void setSharedPrefsFile(String file) { s_sharedPrefsFile = file; }
	public static void setSig(String sig) { s_sig = sig; }
	public static void setFlurryKey(String key) { s_flurryKey = key; }
	public static void setEnableFlurryFlag(boolean enabled) { s_bFlurryEnabled = enabled; }
	public static void setMainClass(Class<?> mainClass) { s_mainClass = mainClass; }
	public static void setDRM(BaseDRM drm) { s_drm = drm; }
	public static void setMaxGraceRuns(int maxGraceRuns) { s_maxGraceRuns = maxGraceRuns; }

	public static void flurryHelper(String id, String key, String value)
	{
		if (s_bFlurryEnabled)
			DRMModule.flurryHelper(id, key, value);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		s_drm.onCreate(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (s_bFlurryEnabled)
			FlurryAgent.onStartSession(this, s_flurryKey);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (s_bFlurryEnabled)
			FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy()
	{
		s_drm.forceExit();
		super.onDestroy();
	}

	private SharedPreferences prefs()
	{
		return getSharedPreferences(s_sharedPrefsFile, Context.MODE_PRIVATE);
	}

	/** The licence is good: the game starts and this screen ends. */
	public void allowApp()
	{
		if (m_bResetGraceRuns)
			prefs().edit().putInt(PREF_GRACE_RUNS, s_maxGraceRuns).commit();
		startGame();
	}

	/** The licence is refused: the checker handles it, the Google type opens the buy screen, and this screen ends. */
	public void dontAllowApp()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				s_drm.handleNoLicense();
				if (DRMModule.type == DRMModule.Type.GOOGLE)
					startActivity(new Intent(DRMLicensing.this, BuyScreen.class));
				finish();
			}
		});
	}

	/** The check itself failed: told as a refusal. */
	public void error(String reason)
	{
		Log.e(TAG, "licence check error: " + reason);
		dontAllowApp();
	}

	/** No answer for want of a network: the game starts as a grace run while grace runs are left. */
	public void noConnection()
	{
		if (!canGraceRun())
		{
			dontAllowApp();
			return;
		}
		prefs().edit().putInt(PREF_GRACE_RUNS, prefs().getInt(PREF_GRACE_RUNS, s_maxGraceRuns) - 1).commit();
		startGame();
	}

	private void startGame()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				startActivity(new Intent(DRMLicensing.this, s_mainClass));
				finish();
			}
		});
	}

	public boolean hasLicenseBeenValided()
	{
		return prefs().getBoolean(PREF_WAS_VALIDATED, false);
	}

	public boolean isConnected()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean canGraceRun()
	{
		return prefs().getInt(PREF_GRACE_RUNS, s_maxGraceRuns) > 0;
	}

	/** The answer is in: the validating progress stops. */
	public void AIA()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				View progress = findViewById(R.id.progress_bar);
				if (progress != null)
					progress.setVisibility(View.INVISIBLE);
			}
		});
	}

	/** Notes the authorisation: any count above 0 marks the licence as validated. */
	public void NA(int authorisations)
	{
		prefs().edit().putBoolean(PREF_WAS_VALIDATED, authorisations > 0).commit();
	}

	/** Whether the next allowApp gives the grace runs back. */
	public void setEnableResetGraceRuns(boolean reset)
	{
		m_bResetGraceRuns = reset;
	}
}
