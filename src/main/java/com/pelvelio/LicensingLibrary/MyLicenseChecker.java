/*
 * Runs the Google Play licence check when the host activity is created, with the public key from
 * DRMModule's settings. The checker's three callbacks become BaseDRM reports: allow, a RETRY
 * refusal as no connection (so grace runs apply), any other refusal, or an application error.
 */
package com.pelvelio.LicensingLibrary;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.zenlelor.drm.DRMModule;

/** The Google Play licence check: asks the licensing service with the game's public key. */
public class MyLicenseChecker extends BaseDRM
{
	private LicenseChecker m_checker;

	public MyLicenseChecker()
	{
	}

	@Override
	public void onCreate(DRMLicensing act)
	{
		super.onCreate(act);
		DRMLicensing.DRM_STR = "DRM_GOOGLE";
		m_checker = new LicenseChecker(act, DRMModule.settings().get(DRMModule.Settings.ID.GOOGLE_PUBLIC_KEY));
		m_checker.checkAccess(new LicenseCheckerCallback()
		{
			public void allow(int reason)
			{
				sendAllow(0);
			}

			public void dontAllow(int reason)
			{
				if (reason == LicenseChecker.RETRY)
					sendNoConnection();
				else
					sendDontAllow();
			}

			public void applicationError(int errorCode)
			{
				sendError("Google licence check error " + errorCode);
			}
		});
	}

	@Override
	public void forceExit()
	{
		// Null when onCreate never ran, so an exit before the check began skips the checker's
		// release.
		if (m_checker != null)
			m_checker.onDestroy();
	}
}
