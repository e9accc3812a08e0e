/*
 * getInstance keeps one helper per mode. Callers set their listeners, call bindIapService, and
 * only after it reports 0 run safeInitIap or the list requests, because call throws
 * RemoteException while no service binder is held. Each request goes through runTask, which
 * interrupts the previous worker thread and starts a new one, so the helper tracks at most one
 * task at a time. Workers send raw Binder transactions that carry a Bundle each way, turn the
 * reply into an ErrorVO, and post the outcome through mUiHandler, so request listeners and dialogs
 * run on the main thread. Purchase verification does not use the service; it asks the purchase's
 * verify URL over HTTP, and stopRunningTask interrupts the task and unbinds.
 */
package com.zenlelor.iap.samsung.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.zenlelor.iap.IAPManager;
import com.zenlelor.iap.samsung.vo.ErrorVO;
import com.zenlelor.iap.samsung.vo.InBoxVO;
import com.zenlelor.iap.samsung.vo.ItemVO;
import com.zenlelor.iap.samsung.vo.PurchaseVO;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Talks to the Samsung IAP package (com.sec.android.iap): checks that it is installed and valid,
 * offers its installation, starts its account screen (request code 2) and payment screen
 * (request code 1), binds its service by an explicit package, and runs the item list, inbox and
 * purchase-verification requests off the UI thread, reporting through the listeners on it.
 */
public class SamsungIapHelper
{
	private static final String TAG = "SamsungIapHelper";

	public static final String IAP_PACKAGE_NAME = "com.sec.android.iap";
	private static final String IAP_SERVICE_ACTION = "com.sec.android.iap.service.iapService";
	private static final String ACCOUNT_ACTIVITY = "com.sec.android.iap.activity.AccountActivity";
	private static final String PAYMENT_ACTIVITY = "com.sec.android.iap.activity.PaymentMethodListActivity";
	/**
	 * Used by installIapPackage as a samsungapps: link to the IAP package's store page.
	 */
	private static final String INSTALL_URI = "samsungapps://ProductDetail/" + IAP_PACKAGE_NAME;

	/**
	 * The calling activity's onActivityResult tells the two screens apart by these codes;
	 * startAccountActivity always passes 2, while startPurchase passes whatever code its caller
	 * gives.
	 */
	public static final int REQUEST_CODE_IS_IAP_PAYMENT = 1;
	public static final int REQUEST_CODE_IS_ACCOUNT_CERTIFICATION = 2;
	public static final int IAP_ERROR_NONE = 0;
	/**
	 * These are the helper's own codes: errorOf falls back to IAP_ERROR_REQUEST_FAILED when a
	 * reply is missing or has no STATUS_CODE, and IAP_ERROR_SERVICE_UNAVAILABLE marks a failed
	 * bind or an init call that raised RemoteException.
	 */
	public static final int IAP_ERROR_SERVICE_UNAVAILABLE = -1000;
	public static final int IAP_ERROR_REQUEST_FAILED = -1001;

	/** The calls of the IAP connector on the bound service: a Bundle in, a Bundle out. */
	private static final String CONNECTOR_DESCRIPTOR = "com.sec.android.iap.IAPConnector";
	/**
	 * Transaction codes count up from FIRST_CALL_TRANSACTION, so CALL_GET_ITEMS_INBOX is
	 * FIRST_CALL_TRANSACTION + 2; call sends them to the bound binder.
	 */
	private static final int CALL_INIT = IBinder.FIRST_CALL_TRANSACTION;
	private static final int CALL_GET_ITEM_LIST = IBinder.FIRST_CALL_TRANSACTION + 1;
	private static final int CALL_GET_ITEMS_INBOX = IBinder.FIRST_CALL_TRANSACTION + 2;

	public interface OnInitIapListener
	{
		void onSucceedInitIap();
	}

	public interface OnGetItemListListener
	{
		void onFinishedGetItemList(boolean result, ErrorVO error, ArrayList<ItemVO> itemList);
	}

	public interface OnGetInboxListListener
	{
		void OnFinishedGetInboxList(boolean result, ErrorVO error, ArrayList<InBoxVO> inboxList);
	}

	public interface OnPurchaseFinishedListener
	{
		void OnFinishedPurchase(boolean success, String itemId);
	}

	public interface OnIapBindListener
	{
		void onBindIapFinished(int errorCode);
	}

	/**
	 * getInstance replaces this with a new helper when the mode differs, so listeners and a
	 * binding set on the old helper do not carry over.
	 */
	private static SamsungIapHelper sInstance = null;

	private final Context mContext;
	private final int mMode;
	/**
	 * Bound to the main looper, so anything posted from a worker thread runs on the UI thread.
	 */
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());
	private OnInitIapListener mInitListener;
	private OnGetItemListListener mItemListListener;
	private OnGetInboxListListener mInboxListener;
	private OnPurchaseFinishedListener mPurchaseListener;
	/**
	 * mService is null while unbound; onServiceConnected sets it, and both onServiceDisconnected
	 * and stopRunningTask clear it.
	 */
	private ServiceConnection mServiceConnection = null;
	private IBinder mService = null;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Only the latest thread started by runTask is held here.
	 */
	private Thread mRunningTask = null;

	private SamsungIapHelper(Context context, int mode)
	{
		// The application context lets the singleton avoid holding an activity, and bindService
		// and unbindService both use it, which unbinding requires.
		mContext = context.getApplicationContext();
		mMode = mode;
	}

	/** mode 1 runs the service in its test mode, 0 for real payments. */
	public static synchronized SamsungIapHelper getInstance(Context context, int mode)
	{
		// Example: getInstance(ctx, 1) and then getInstance(ctx, 1) return the same helper, but a
		// later getInstance(ctx, 0) builds a new one.
		if (sInstance == null || sInstance.mMode != mode)
			sInstance = new SamsungIapHelper(context, mode);
		return sInstance;
	}

	public void setOnInitIapListener(OnInitIapListener listener) { mInitListener = listener; }
	public void setOnGetItemListListener(OnGetItemListListener listener) { mItemListListener = listener; }
	public void setOnGetInboxListListener(OnGetInboxListListener listener) { mInboxListener = listener; }
	public void setPurchaseFinishedListener(OnPurchaseFinishedListener listener) { mPurchaseListener = listener; }

	private static String text(Context context, String name)
	{
		return context.getString(IAPManager.getIdentifier(name, "string"));
	}

	public boolean isInstalledIapPackage(Context context)
	{
		try
		{
			// getApplicationInfo throws NameNotFoundException for a package that is not installed;
			// flag 0 asks for no extra data.
			context.getPackageManager().getApplicationInfo(IAP_PACKAGE_NAME, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/** Valid: enabled and offering the IAP service this helper binds. */
	public boolean isValidIapPackage(Context context)
	{
		try
		{
			// resolveService returns null when the package has no service for the action, and it
			// uses the same explicit intent that bindIapService binds.
			return context.getPackageManager().getApplicationInfo(IAP_PACKAGE_NAME, 0).enabled
					&& context.getPackageManager().resolveService(serviceIntent(), 0) != null;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/** Offers the installation of the IAP package from the Samsung store. */
	public void installIapPackage(final Activity activity)
	{
		// Passing false keeps the activity open; only pressing OK opens the store.
		showIapDialog(activity, text(activity, "in_app_purchase"), text(activity, "msg_iap_is_not_installed"), false, new Runnable()
		{
			public void run()
			{
				Intent install = new Intent(Intent.ACTION_VIEW, Uri.parse(INSTALL_URI));
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try
				{
					activity.startActivity(install);
				}
				catch (android.content.ActivityNotFoundException e)
				{
					// When no app handles the samsungapps: scheme, the failure is only logged and
					// the user sees nothing more.
					Log.e(TAG, "no store to install the IAP package from");
				}
			}
		});
	}

	public void showProgressDialog(final Activity activity)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				dismissProgressDialog();
				mProgressDialog = ProgressDialog.show(activity, "", text(activity, "waiting_ing"), true);
			}
		});
	}

	public void dismissProgressDialog()
	{
		// Posting lets worker threads call this, because the dialog is touched only on the main
		// thread.
		mUiHandler.post(new Runnable()
		{
			public void run()
			{
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		});
	}

	public void startAccountActivity(Activity activity)
	{
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(IAP_PACKAGE_NAME, ACCOUNT_ACTIVITY));
		// The outcome comes back in the activity's onActivityResult under code 2.
		activity.startActivityForResult(intent, REQUEST_CODE_IS_ACCOUNT_CERTIFICATION);
	}

	public void startPurchase(Activity activity, int requestCode, String itemGroupId, String itemId)
	{
		Bundle bundle = new Bundle();
		bundle.putString("THIRD_PARTY_NAME", activity.getPackageName());
		bundle.putString("ITEM_GROUP_ID", itemGroupId);
		bundle.putString("ITEM_ID", itemId);
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(IAP_PACKAGE_NAME, PAYMENT_ACTIVITY));
		intent.putExtras(bundle);
		// The payment outcome comes back in the activity's onActivityResult under requestCode.
		activity.startActivityForResult(intent, requestCode);
	}

	private static Intent serviceIntent()
	{
		// setPackage makes the intent explicit, so only a service of the IAP package can match it.
		return new Intent(IAP_SERVICE_ACTION).setPackage(IAP_PACKAGE_NAME);
	}

	/** Binds the IAP service, or reports at once when it is bound already; 0 means bound. */
	public void bindIapService(final OnIapBindListener listener)
	{
		// When already bound, the listener is called at once on the caller's thread rather than
		// posted.
		if (mService != null)
		{
			listener.onBindIapFinished(IAP_ERROR_NONE);
			return;
		}
		mServiceConnection = new ServiceConnection()
		{
			// Android delivers this on the main thread; the listener learns of success only here,
			// not from bindService's return value.
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				mService = service;
				listener.onBindIapFinished(IAP_ERROR_NONE);
			}

			public void onServiceDisconnected(ComponentName name)
			{
				// Until a rebind, call throws RemoteException, and requests report it as an error.
				mService = null;
			}
		};
		boolean bound = false;
		try
		{
			bound = mContext.bindService(serviceIntent(), mServiceConnection, Context.BIND_AUTO_CREATE);
		}
		catch (SecurityException e)
		{
			Log.e(TAG, "bind refused: " + e.getMessage());
		}
		// If bindService returns false or throws SecurityException, 0 is never reported: the
		// connection is dropped so stopRunningTask will not unbind it, and the listener gets -1000
		// at once.
		if (!bound)
		{
			mServiceConnection = null;
			listener.onBindIapFinished(IAP_ERROR_SERVICE_UNAVAILABLE);
		}
	}

	private Bundle call(int code, Bundle args) throws RemoteException
	{
		if (mService == null)
			throw new RemoteException("IAP service not bound");
		// Both parcels come from Android's pool and are recycled in finally on every path,
		// including when transact throws.
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			// This follows the layout of an AIDL call: the interface token first, then the
			// argument Bundle.
			data.writeInterfaceToken(CONNECTOR_DESCRIPTOR);
			data.writeBundle(args);
			mService.transact(code, data, reply, 0);
			// readException rethrows an exception the remote side wrote into the reply, before the
			// Bundle is read.
			reply.readException();
			// The helper's class loader lets Parcelable values inside the reply Bundle be created.
			return reply.readBundle(getClass().getClassLoader());
		}
		finally
		{
			data.recycle();
			reply.recycle();
		}
	}

	private static ErrorVO errorOf(Bundle result)
	{
		// Example: a null reply gives code -1001 with "no answer", and a reply without STATUS_CODE
		// also gives -1001; a missing ERROR_STRING becomes "" inside ErrorVO.
		return result == null ? new ErrorVO(IAP_ERROR_REQUEST_FAILED, "no answer")
				: new ErrorVO(result.getInt("STATUS_CODE", IAP_ERROR_REQUEST_FAILED), result.getString("ERROR_STRING"));
	}

	private void runTask(Runnable task)
	{
		// Starting a request always interrupts the one before it, so back-to-back calls leave only
		// the newest thread tracked.
		cancelTask();
		mRunningTask = new Thread(task, "SamsungIap");
		mRunningTask.start();
	}

	/** Initialises the service in this helper's mode; onSucceedInitIap follows. */
	public void safeInitIap(final Activity activity)
	{
		runTask(new Runnable()
		{
			public void run()
			{
				Bundle args = new Bundle();
				args.putInt("MODE", mMode);
				ErrorVO error;
				try
				{
					error = errorOf(call(CALL_INIT, args));
				}
				catch (RemoteException e)
				{
					error = new ErrorVO(IAP_ERROR_SERVICE_UNAVAILABLE, e.getMessage());
				}
				final ErrorVO result = error;
				mUiHandler.post(new Runnable()
				{
					public void run()
					{
						// The init listener is called only when the code is 0 and a listener is
						// set; otherwise the progress dialog is dismissed and the service's error
						// text is shown after a blank line.
						if (result.getErrorCode() == IAP_ERROR_NONE && mInitListener != null)
							mInitListener.onSucceedInitIap();
						else
						{
							dismissProgressDialog();
							showIapDialog(activity, text(activity, "in_app_purchase"),
									text(activity, "msg_failed_to_initialize_iap") + "\n\n" + result.getErrorString(), false, null);
						}
					}
				});
			}
		});
	}

	/**
	 * These are the arguments both list calls share; startNum and endNum bound the range of
	 * entries the service is asked for.
	 */
	private Bundle listArgs(Activity activity, String itemGroupId, int startNum, int endNum)
	{
		Bundle args = new Bundle();
		args.putInt("MODE", mMode);
		args.putString("THIRD_PARTY_NAME", activity.getPackageName());
		args.putString("ITEM_GROUP_ID", itemGroupId);
		args.putInt("START_NUM", startNum);
		args.putInt("END_NUM", endNum);
		return args;
	}

	/** Reads one entry of a RESULT_LIST. */
	private interface EntryReader<T>
	{
		T read(String json) throws JSONException;
	}

	/** Hands a list request's outcome to its listener. */
	private interface ListDelivery<T>
	{
		void deliver(boolean result, ErrorVO error, ArrayList<T> list);
	}

	/** Runs a list request off the UI thread and delivers its entries on it. */
	private <T> void runListRequest(final int code, final Bundle args, final EntryReader<T> reader, final ListDelivery<T> delivery)
	{
		runTask(new Runnable()
		{
			public void run()
			{
				final ArrayList<T> list = new ArrayList<T>();
				boolean ok = false;
				ErrorVO error;
				try
				{
					Bundle result = call(code, args);
					error = errorOf(result);
					// Entries are read only when the code is 0; with any other code, result is
					// still true and the list is empty, so callers must check the error code as
					// well as the flag.
					if (error.getErrorCode() == IAP_ERROR_NONE)
						for (String json : result.getStringArrayList("RESULT_LIST"))
							list.add(reader.read(json));
					ok = true;
				}
				catch (RemoteException | JSONException | NullPointerException e)
				{
					// When one entry fails to parse, the entries read before it stay in the list,
					// and they are delivered with result false.
					error = new ErrorVO(IAP_ERROR_REQUEST_FAILED, e.getMessage());
				}
				final boolean result = ok;
				final ErrorVO status = error;
				mUiHandler.post(new Runnable()
				{
					public void run()
					{
						// This runs on the main thread, so a delivery may update UI directly.
						delivery.deliver(result, status, list);
					}
				});
			}
		});
	}

	/** The group's items from startNum to endNum, to onFinishedGetItemList. */
	public void safeGetItemList(Activity activity, String itemGroupId, int startNum, int endNum, String itemType)
	{
		Bundle args = listArgs(activity, itemGroupId, startNum, endNum);
		args.putString("ITEM_TYPE", itemType);
		// ItemVO::new fits EntryReader because ItemVO has a constructor that takes the JSON String
		// and may throw JSONException.
		runListRequest(CALL_GET_ITEM_LIST, args, ItemVO::new, new ListDelivery<ItemVO>()
		{
			public void deliver(boolean result, ErrorVO error, ArrayList<ItemVO> items)
			{
				// With no listener set, the outcome is dropped.
				if (mItemListListener != null)
					mItemListListener.onFinishedGetItemList(result, error, items);
			}
		});
	}

	/** The items bought between two dates (yyyyMMdd), to OnFinishedGetInboxList. */
	public void safeGetItemInboxTask(Activity activity, String itemGroupId, int startNum, int endNum, String startDate, String endDate)
	{
		Bundle args = listArgs(activity, itemGroupId, startNum, endNum);
		args.putString("START_DATE", startDate);
		args.putString("END_DATE", endDate);
		runListRequest(CALL_GET_ITEMS_INBOX, args, InBoxVO::new, new ListDelivery<InBoxVO>()
		{
			public void deliver(boolean result, ErrorVO error, ArrayList<InBoxVO> inbox)
			{
				if (mInboxListener != null)
					mInboxListener.OnFinishedGetInboxList(result, error, inbox);
			}
		});
	}

	/**
	 * Asks the purchase's verify URL whether the payment stands; OnFinishedPurchase gets the
	 * answer: true only for status "true" with the same payment id.
	 */
	public void verifyPurchaseResult(Activity activity, final PurchaseVO purchase)
	{
		runTask(new Runnable()
		{
			public void run()
			{
				boolean verified = false;
				try
				{
					// Uri.encode escapes the purchase id for the query; an empty verify URL makes
					// the URL constructor throw, and that is caught below as an unverified
					// purchase.
					HttpURLConnection connection = (HttpURLConnection) new URL(
							purchase.getVerifyUrl() + "?purchaseID=" + Uri.encode(purchase.getPurchaseId())).openConnection();
					// Each timeout is 20 seconds, one for connecting and one for every read.
					connection.setConnectTimeout(20000);
					connection.setReadTimeout(20000);
					// Try-with-resources closes the scanner and the stream even when parsing
					// fails.
					try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8"))
					{
						// The "\A" delimiter makes the whole body one token; an empty body throws
						// NoSuchElementException, which is caught as a failure.
						JSONObject answer = new JSONObject(scanner.useDelimiter("\\A").next());
						// Example: {"status":"true","paymentId":"P1"} verifies a purchase whose
						// payment id is "P1"; status "false", a missing key (optString gives "")
						// or another payment id leaves the result false.
						verified = "true".equals(answer.optString("status"))
								&& purchase.getPaymentId().equals(answer.optString("paymentId"));
					}
				}
				catch (Exception e)
				{
					// Any failure leaves verified false, and the listener is still told, with the
					// item id.
					Log.e(TAG, "purchase verification failed: " + e.getMessage());
				}
				final boolean success = verified;
				mUiHandler.post(new Runnable()
				{
					public void run()
					{
						if (mPurchaseListener != null)
							mPurchaseListener.OnFinishedPurchase(success, purchase.getItemId());
					}
				});
			}
		});
	}

	private void cancelTask()
	{
		// interrupt only sets the thread's interrupt flag; it does not wait for the thread to end.
		if (mRunningTask != null && mRunningTask.isAlive())
			mRunningTask.interrupt();
		mRunningTask = null;
	}

	/** Stops the request under way and releases the service. */
	public void stopRunningTask()
	{
		cancelTask();
		// The service is unbound only when a connection was made; clearing mService makes the next
		// bindIapService bind again rather than report success at once.
		if (mServiceConnection != null)
		{
			try
			{
				// unbindService throws IllegalArgumentException for a connection the system no
				// longer holds.
				mContext.unbindService(mServiceConnection);
			}
			catch (IllegalArgumentException e)
			{
				// not bound
			}
			mServiceConnection = null;
			mService = null;
		}
	}

	/** A dialog with an OK button, which runs onOk and, when asked, finishes the activity. */
	public void showIapDialog(final Activity activity, final String title, final String message, final boolean finishActivity,
			final Runnable onOk)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The builder runs inside runOnUiThread, so this method may be called from a
				// worker thread.
				new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// onOk runs before the activity is finished, so it can still start
								// another activity from it.
								if (onOk != null)
									onOk.run();
								if (finishActivity)
									activity.finish();
							}
						}).show();
			}
		});
	}
}
