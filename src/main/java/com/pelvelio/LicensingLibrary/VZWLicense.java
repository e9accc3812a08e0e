package com.pelvelio.LicensingLibrary;

import com.verizon.vcast.apps.LicenseAuthenticator;

/** The Verizon (VCAST) licence check: asks the VCAST licence service for this application. */
public class VZWLicense extends BaseDRM
{
	public VZWLicense()
	{
	}

	@Override
	public void onCreate(final DRMLicensing act)
	{
		super.onCreate(act);
		DRMLicensing.DRM_STR = "DRM_VCAST";
		new Thread()
		{
			public void run()
			{
				int status = new LicenseAuthenticator(act).checkLicense(act.getPackageName());
				if (status == LicenseAuthenticator.LICENSE_OK)
					sendAllow(0);
				else if (status == LicenseAuthenticator.ERROR_NO_CONNECTION)
					sendNoConnection();
				else
					sendDontAllow();
			}
		}.start();
	}
}
