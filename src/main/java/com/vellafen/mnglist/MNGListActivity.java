package com.vellafen.mnglist;

import android.app.Activity;
import android.os.Bundle;

/**
 * The "more games" list screen. s_instance is the live instance, which main brings back to the
 * front when it restarts; it is set in onCreate and cleared in onDestroy.
 */
public class MNGListActivity extends Activity
{
	public static MNGListActivity s_instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		s_instance = this;
	}

	@Override
	protected void onDestroy()
	{
		s_instance = null;
		super.onDestroy();
	}
}
