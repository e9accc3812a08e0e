/*
 * Starts the licence check for the app once StartupActivity has filled the static settings and
 * type fields. Settings reads two XML resources into one string table of key–value pairs. onCreate
 * logs Flurry events and reads the game activity class from the manifest meta-data key
 * APP_ACTIVITY. It then configures DRMLicensing through static setters, picks a licence object for
 * the current type and starts the DRMLicensing activity, or starts the game directly for any other
 * type. settings must be assigned before onCreate runs, because onCreate reads the signature
 * through settings().
 */
package com.zenlelor.drm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.pelvelio.LicensingLibrary.BNLicense;
import com.pelvelio.LicensingLibrary.DRMLicensing;
import com.pelvelio.LicensingLibrary.MyLicenseChecker;
import com.pelvelio.LicensingLibrary.TMobileDRM;
import com.pelvelio.LicensingLibrary.VZWLicense;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DRMModule extends Activity{

	/**
	 * StartupActivity fills this with Type.valueOf on the drm.type string, so the setting must
	 * match a constant name exactly, for example "GOOGLE"; anything else falls back to NONE.
	 */
	public static enum Type {
		NONE, GOOGLE, NOOK, VCAST, TMOBILE
	}

	/**
	 * Provides access to static global settings. <br>
	 * <br>
	 * There are two files used:<br>
	 * - res/xml/settings.xml for global application settings. <br>
	 * - res/xml/build.xml for global build type settings (DRM) <br>
	 */
	public static class Settings {

		/**
		 * Each constant carries the dictionary key it is stored under, and get looks values up by
		 * that key.
		 */
		public enum ID {
			DRM_TYPE("drm.type"),
			NOOK_EAN("bn.nook.ean"),
			GOOGLE_BUY_URL("google.buy.url"),
			DRM_SIGNATURE("drm.signature"),
			GOOGLE_PUBLIC_KEY("google.public.key");

			public String key;
			ID(String key) {
				this.key = key;
			}
		}

		/**
		 * Holds the entry pairs from settings.xml plus drm.type from build.xml; a later put for
		 * the same key overwrites the earlier value.
		 */
		private Hashtable<String, String> dictionary = new Hashtable<String, String>();

		private static final String ENTRY_TAG = "entry";
		private static final String KEY_ATT = "key";
		private static final String VALUE_ATT = "value";
		private static final String BUILD_SETTINGS_FILE = "build.xml";
		private static final String BUILD_DRM_TAG = "drm";
		private static final String BUILD_DRM_TAG_TYPE_ATT = "type";

		private Activity activity;

		/**
		 * settings.xml is loaded before build.xml, so a drm type in build.xml replaces any
		 * drm.type entry from settings.xml.
		 */
		Settings(Activity activity) {
			this.activity = activity;
			Load(R.xml.settings);
			LoadBuildSettings(R.xml.build);
		}

		@Override
		public String toString() {
			return dictionary.toString();
		}

		/**
		 * Returns null when neither file supplied the key.
		 */
		public String get(ID id) {
			return !dictionary.containsKey(id.key) ? null : dictionary
					.get(id.key);
		}

		/**
		 * Walks pull events until END_DOCUMENT. For each tag named entry in any letter case, it
		 * keeps the attributes named exactly key and value, and stores the pair only if both are
		 * present. For example, <entry key="drm.signature" value="abc"/> stores drm.signature →
		 * abc. A parse or read error stops the loop silently and keeps the pairs read so far.
		 */
		private void Load(int xmlFileId) {

			String key = null;
			String value = null;
			XmlResourceParser productsDataXML = activity.getResources().getXml(
					xmlFileId);

			try {
				while (true) {
					int eventType = productsDataXML.next();
					if (eventType == XmlPullParser.END_DOCUMENT)
						break;
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
					case XmlPullParser.END_DOCUMENT:
					case XmlPullParser.TEXT:
						break;
					case XmlPullParser.START_TAG:
						if (productsDataXML.getName().equalsIgnoreCase(
								Settings.ENTRY_TAG)) {
							int attrCount = productsDataXML.getAttributeCount();
							// Reset for each entry so that attributes from a previous entry never
							// fill a missing one here.
							key = null;
							value = null;
							for (int i = 0; i < attrCount; i++) {
								String attrname = productsDataXML
										.getAttributeName(i);
								String attrvalue = productsDataXML
										.getAttributeValue(i);
								if (attrname.equals(Settings.KEY_ATT)) {
									key = attrvalue;
								} else if (attrname.equals(Settings.VALUE_ATT)) {
									value = attrvalue;
								}
							}
							if (key != null && value != null) {
								dictionary.put(key, value);
							}
						} // end if
					}
				}

			} catch (XmlPullParserException e) {	} catch (IOException e) { }

		}

		/**
		 * For each drm tag, stores the first type attribute under drm.type; <drm type="GOOGLE"/>
		 * gives drm.type → GOOGLE. If there are several drm tags, the last one with a type
		 * attribute wins.
		 */
		private void LoadBuildSettings(int xmlFileId) {

			String key = null;
			String value = null;
			XmlResourceParser productsDataXML = activity.getResources().getXml(
					xmlFileId);

			try {
				while (true) {
					int eventType = productsDataXML.next();
					if (eventType == XmlPullParser.END_DOCUMENT)
						break;
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
					case XmlPullParser.END_DOCUMENT:
					case XmlPullParser.TEXT:
						break;
					case XmlPullParser.START_TAG:
						if (productsDataXML.getName().equalsIgnoreCase(
								BUILD_DRM_TAG)) {
							int attrCount = productsDataXML.getAttributeCount();
							// The key is fixed, so only a missing type attribute can skip the put
							// below.
							key = ID.DRM_TYPE.key;
							value = null;
							for (int i = 0; i < attrCount; i++) {
								String attrname = productsDataXML
										.getAttributeName(i);
								String attrvalue = productsDataXML
										.getAttributeValue(i);
								if (attrname.equals(BUILD_DRM_TAG_TYPE_ATT)) {
									value = attrvalue;
									break;
								}
							}
							if (key != null && value != null) {
								dictionary.put(key, value);
							}
						} // end if
					}
				}

			} catch (XmlPullParserException e) { } catch (IOException e) {	}

		}
	}

	/**
	 * Change the following variables according to the application and its
	 * build type.
	 */

	public static Type type = Type.NOOK;
	/**
	 * Used both to open the Flurry session in onCreate and to hand to DRMLicensing.
	 */
	public static final String flurryKey = "YOUR_FLURRY_API_KEY"; // The
																		// Flurry
																		// key
																		// that
																		// will
																		// be
																		// used.
	public static boolean FLURRY_ENABLED = true; // Enable Flurry
	/**
	 * Assigned by StartupActivity before it starts this activity; while it is null, settings()
	 * returns null.
	 */
	static Settings settings = null;
	public static Settings settings() {
		return settings;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The session is opened before the flurryHelper events below are logged.
		if(FLURRY_ENABLED)
			FlurryAgent.onStartSession(this, flurryKey);

		flurryHelper("Application Usage: Started", "Application Started",
				"Launched");
		flurryHelper("Application Type", "Is Enhancement", "YES");

		flurryHelper("Android Device Info: Version", "Android Version",
				Build.VERSION.RELEASE);
		flurryHelper("Android Device Info: Device", "Android Device",
				Build.DEVICE);
		flurryHelper("Android Device Info: Model", "Android Model",
				Build.MODEL);

		// Null when the meta-data name is missing or the class cannot be loaded; in that case the
		// activity only finishes.
		Class<?> mainClass = getGameActivityClass();
		System.out.println("pacmance module start" + mainClass);
		if (mainClass != null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// DRMLicensing is configured entirely through static setters before its activity is
			// launched below.
			DRMLicensing.setSharedPrefsFile("PMPrefs");
			DRMLicensing.setSig(settings().get(Settings.ID.DRM_SIGNATURE));
			DRMLicensing.setFlurryKey(flurryKey);
			DRMLicensing.setEnableFlurryFlag(FLURRY_ENABLED);
			DRMLicensing.setMainClass(mainClass);
			// The direct onStop call ends the Flurry session now. finish only marks this activity
			// to close, so the startActivity calls below still run from it.
			onStop();
			finish();
			// VCAST, GOOGLE, TMOBILE and NOOK each install their own licence object and then start
			// DRMLicensing; only the NOOK object receives mainClass.
			if (type == Type.VCAST) {
				DRMLicensing.setDRM(new VZWLicense()); // Selects the concrete
														// DRM class (E.g.
														// Google, VZW, or none
														// at all).
				Intent intent = new Intent(this, DRMLicensing.class);
				startActivity(intent);
			} else if (type == Type.GOOGLE) {
				DRMLicensing.setDRM(new MyLicenseChecker()); // Selects the
																// concrete DRM
																// class (E.g.
																// Google, VZW,
																// or none at
																// all).
				Intent intent = new Intent(this, DRMLicensing.class);
				startActivity(intent);
			} else if (type == Type.TMOBILE) {
				DRMLicensing.setDRM(new TMobileDRM()); // Selects the
																// concrete DRM
																// class (E.g.
																// Google, VZW,
																// or none at
																// all).
				Intent intent = new Intent(this, DRMLicensing.class);
				startActivity(intent);
			}
			 else if (type == Type.NOOK) {
				DRMLicensing.setDRM(new BNLicense( mainClass )); // Selects the
																// concrete DRM
																// class (E.g.
																// Google, VZW,
																// or none at
																// all).
				Intent intent = new Intent(this, DRMLicensing.class);
				startActivity(intent);
			} else {
				// NONE reaches this branch and opens the game without any licence object.
				Intent intent = new Intent(this, mainClass);
				startActivity(intent);
			}
		} else { finish(); }

	}

	/**
	 * Wraps a single key/value pair in a map as the parameters of event ID; the map is built even
	 * when Flurry is disabled, but it is sent only when enabled.
	 */
	public static void flurryHelper(String ID, String key, String value) {

		HashMap<String, String> flurry_cb_map = new HashMap<String, String>();
		flurry_cb_map.put(key, value);
		if(FLURRY_ENABLED)
			FlurryAgent.onEvent(ID, flurry_cb_map);

	}

	/**
	 * Logs a fixed set of event IDs with sample parameter values in one pass, each through
	 * flurryHelper, so FLURRY_ENABLED still gates them all.
	 */
	public static void registerAllFlurryEvents() {

		flurryHelper("Application Usage: Started", "Application Started",
				"Launched");

		flurryHelper("Android Device Info: Version", "Android Version",
				Build.VERSION.RELEASE);
		flurryHelper("Android Device Info: Device", "Android Device",
				Build.DEVICE);
		flurryHelper("Android Device Info: Model", "Android Model",
				Build.MODEL);

		flurryHelper("Application Usage: Ended", "Application Ended", "Stopped");

		flurryHelper("Application Usage: Ended", "Application Ended", "Paused");

		flurryHelper("Application Usage: Started", "Application Started",
				"Resumed");

		flurryHelper("Stage Complete", "Completed_Stage", "1");

		flurryHelper("Options", "Entered_Options", "Yes");

		flurryHelper("Controls", "Control_Selected", "Swipe");

		flurryHelper("Game_Started", "New/Resume", "New");

		flurryHelper("Options Sound Toggled", "Sound_On?", "No");

		flurryHelper("Continues", "Continue_Used", "Yes");

		flurryHelper("Scoring", "Extra_Life_Earned", "Yes");

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Runs both from the direct call in onCreate and from the normal lifecycle stop; each run ends
	 * the Flurry session while Flurry is enabled.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Log.w(this.getClass().getSimpleName(), ".onStop()");
		if(FLURRY_ENABLED)
			FlurryAgent.onEndSession(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Reads APP_ACTIVITY from this activity's own manifest meta-data and loads that class by name.
	 * It returns null if the name is absent, the component is not found or the class cannot be
	 * loaded.
	 */
	@SuppressWarnings("rawtypes")
	private Class<?> getGameActivityClass() {
		Class gameClass = null;
		try {
			ActivityInfo info = this.getPackageManager().getActivityInfo(
					this.getComponentName(), PackageManager.GET_META_DATA);
			String gameActivityClsName = info.metaData.getString("APP_ACTIVITY");
			System.out.println("pacmance " + gameActivityClsName);
			if (gameActivityClsName != null)  
				gameClass = Class.forName(gameActivityClsName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return gameClass;
	}
}
