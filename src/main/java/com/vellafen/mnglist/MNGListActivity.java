package com.vellafen.mnglist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.vellafen.galagase.NUSDKManager;
import com.vellafen.galagase.main;

/**
 * The "more games" list screen: the game screen behind it (m_pScreenBitmap) and the NU SDK alert
 * window over it. s_instance is the live instance, which main brings back to the front when it
 * restarts; it is set in onCreate and cleared in onDestroy.
 */
public class MNGListActivity extends Activity
{
	public static MNGListActivity s_instance = null;
	public static Bitmap m_pScreenBitmap = null;

	private RelativeLayout m_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		s_instance = this;
		NUSDKManager.tempAct = this;

		m_layout = new RelativeLayout(this);
		if (m_pScreenBitmap != null)
		{
			ImageView screen = new ImageView(this);
			screen.setImageBitmap(m_pScreenBitmap);
			m_layout.addView(screen, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		setContentView(m_layout);

		NUSDKManager.JInitAlertWindow(this);
		NUSDKManager.JShowAlertWindow(m_layout);
	}

	/** A progress view over the screen, while the game comes back. */
	public void addPleaseWaitToScreen()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				m_layout.addView(new ProgressBar(MNGListActivity.this), params);
			}
		});
	}

	/** Back to the game activity; callable off the UI thread. */
	public void switchToMainAct()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Intent intent = new Intent(MNGListActivity.this, main.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		if (s_instance == this)
			s_instance = null;
		super.onDestroy();
	}
}
