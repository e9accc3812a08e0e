package com.pelvelio.LicensingLibrary;

import com.tmobile.licensing.LicenseClient;

/** The T-Mobile licence check: asks the T-Mobile licence service for this application. */
public class TMobileDRM extends BaseDRM
{
	public TMobileDRM()
	{
	}

	@Override
	public void onCreate(DRMLicensing act)
	{
		super.onCreate(act);
		DRMLicensing.DRM_STR = "DRM_TMOBILE";
		new LicenseClient(act).requestLicense(new LicenseClient.Listener()
		{
			public void onLicensed()
			{
				sendAllow(0);
			}

			public void onNotLicensed()
			{
				sendDontAllow();
			}

			public void onNoConnection()
			{
				sendNoConnection();
			}
		});
	}
}
