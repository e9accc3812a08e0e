/*
 * Stand-in for the NU SDK busy-state screen (com.zenlelor.nusdk.livetuning), shown while live
 * tuning downloads: the configured layout with the configured title and action texts.
 */
package com.zenlelor.nusdk.livetuning;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.Serializable;

/**
 * Shows the intent config's layout, setting only the title and action-text views; sShown holds the
 * newest instance for close() to finish, and onDestroy clears it only if it is still that one.
 */
public class BusyStateActivity extends Activity {
	static final String EXTRA_CONFIG = "config";
	static final String EXTRA_TITLE = "title";
	static final String EXTRA_ACTION_TEXT = "actionText";

	public enum eNLTStates {
		Checking,
		Downloading,
		Done,
		Failed,
	}

	/** The layout of the screen and the ids of its views. */
	public static class BusyStateConfigInfo implements Serializable {
		final int layout, tvTitle, tvInfoText, tvActionText, tvProgressText, ivIcon, pbProgress, llHorizontalLayout,
				bButtonInternal, bButtonExternal, bButtonConfirm;

		public BusyStateConfigInfo(int layout, int tvTitle, int tvInfoText, int tvActionText, int tvProgressText, int ivIcon,
				int pbProgress, int llHorizontalLayout, int bButtonInternal, int bButtonExternal, int bButtonConfirm) {
			this.layout = layout;
			this.tvTitle = tvTitle;
			this.tvInfoText = tvInfoText;
			this.tvActionText = tvActionText;
			this.tvProgressText = tvProgressText;
			this.ivIcon = ivIcon;
			this.pbProgress = pbProgress;
			this.llHorizontalLayout = llHorizontalLayout;
			this.bButtonInternal = bButtonInternal;
			this.bButtonExternal = bButtonExternal;
			this.bButtonConfirm = bButtonConfirm;
		}
	}

	private static BusyStateActivity sShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BusyStateConfigInfo config = (BusyStateConfigInfo) getIntent().getSerializableExtra(EXTRA_CONFIG);
		setContentView(config.layout);
		((TextView) findViewById(config.tvTitle)).setText(getIntent().getStringExtra(EXTRA_TITLE));
		((TextView) findViewById(config.tvActionText)).setText(getIntent().getStringExtra(EXTRA_ACTION_TEXT));
		sShown = this;
	}

	@Override
	protected void onDestroy() {
		if (sShown == this)
			sShown = null;
		super.onDestroy();
	}

	static void close() {
		if (sShown != null)
			sShown.finish();
	}
}
