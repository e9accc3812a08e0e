package com.vellafen.galagase;

import android.app.Activity;

import com.vellafen.galagase.drm.AppConfig;

import java.util.Calendar;
import java.util.Date;

/**
 * Facebook interaction and user data storage
 */
public final class BaseImpl extends Activity implements Runnable,AppConfig
{
	public static BaseImpl base;

	static public String USER_PROFILE_FILE_NAME = "userprofile.cfg";

	static Calendar calendar; 
	static long current_time;
	static Date date;

	static int submitStatus; 

	static Thread submitThread;

	static public int GetSubmitStatus()
	{
		return submitStatus;	
	}

	static public void SetSubmitStatus(int status)
	{
		submitStatus = status;		
	}

	static public Thread GetSubmitThread()
	{
		return submitThread;	
	}

	static public void SetSubmitThread(Thread  thread)
	{
		submitThread = thread;		
	}

	static public int[] HiScores = new int[6];

	static public byte[] Achivements = new byte[12];
	static byte[] gameAchivements = new byte[12];

	static public boolean aftergame = false;

	public final static byte ORIENTATION_PORTRAIT  = 0;
	public final static byte ORIENTATION_LANDSCAPE = 1;

	public final static byte ORIENTATION_LEFT_HAND_MODE  = 0;
	public final static byte ORIENTATION_RIGHT_HAND_MODE = 1;


	static String[] usernames = new String[100];
	static int[] userscores  = new int[100];

	static int userpos   = 0;
	static int userscore = 0;

	static public int listusers = 0;

	static public int scoremode = 0;
	static public int scoretype = 0;
	static public boolean scorefacabook = false;

	static public boolean nickchange = false;
	static public boolean firstleaderboardlaunch = false;
	static public boolean firstwarning = true;

	// Asynchronous process
	static public volatile boolean base_process = false;
	static int base_process_type = 0;

	// Facebook variables and constants
	static public volatile int facebookStatus = 0;
	public final static byte FACEBOOK_IDLE	 = 0;
	public final static byte FACEBOOK_CONN	 = 1;
	public final static byte FACEBOOK_DONE	 = 2;
	public final static byte FACEBOOK_ERR	 = 3;


	public byte soundoption = 0;
	public byte vibrooption = 0;
	public byte screenoption = 0;
	public byte handMode = 0;
	public byte touchOption = 0; 
	public byte accelerometerOption = 0;


	public int mSFXLevel = 0;
	public int mMusicLevel = 0;



	/**
	 * Sets the static instance before anything else runs, because startFacebook builds its thread
	 * from base. RMWrapper gets the application context main keeps, which can open resources.
	 */
	public BaseImpl()
	{
		base = this;	
		RMWrapper.setContext(main.getGlobalContext());
	}

	public Object mSynchronizeADCProcess = new Object();

	/**
	 * Runs on the submit thread. Callers poll base_process and facebookStatus to see when it has
	 * finished.
	 */
	@Override
	public void run() 
	{
		try
		{
			switch (base_process_type) 
			{
			case 0:
			{
				// Holding this lock keeps two submit threads from running the register, rename and
				// send steps at the same time.
				synchronized(mSynchronizeADCProcess)
				{
					facebookStatus = FACEBOOK_CONN;

					// Register user if not registered
					if ((ADC.uid == null) || ADC.uid.equals(""))
						ADC.uid = ADC.register(ADC.name);
					else
						ADC.login(ADC.uid);		


					// Submit score
					if (GetSubmitStatus() != 1)
					{
						// Rename user if necessary
						if (nickchange)
						{
							ADC.rename();
							nickchange = false;
						}
						// Submit score & get score list
						if (ADC.uid != null)
						{
							ADC.sendScores();
							ADC.recvScores(scoremode,scoretype,scorefacabook);
						}
					}
					else 
					{
						// An error occur
						facebookStatus = FACEBOOK_ERR;
					}
				}
			}	 
			break;

			default:
				break;
			}			

		}catch (Exception e) { facebookStatus = FACEBOOK_ERR; }

		// A step that failed set the submit status to 1; otherwise execution was completed
		// correctly, so set DONE status
		if (facebookStatus != FACEBOOK_ERR)
			facebookStatus = GetSubmitStatus() == 1 ? FACEBOOK_ERR : FACEBOOK_DONE;

		// Set last, also when an exception cut the work short, so a caller that sees it also
		// sees the final status.
		base_process = true;

	}


	/**
	 * base_process must be false before the thread starts, or a caller polling it would see the
	 * previous run's true.
	 */
	public void startFacebook()
	{
		ADC.xStatus = 200;
		SetSubmitStatus(-1);
		try
		{
			base_process = false;

			SetSubmitThread(new Thread(base));

			GetSubmitThread().start();

		}
		catch(Exception e) {}

	}

}
