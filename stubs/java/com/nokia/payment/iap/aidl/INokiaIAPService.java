/*
 * Stand-in for the Nokia X IAP enabler's AIDL interface (com.nokia.payment.iap.aidl), a billing
 * service that cannot be had here: the five calls the game makes and Stub.asInterface. No enabler
 * is installed on the host, so nothing binds to it.
 */
package com.nokia.payment.iap.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface INokiaIAPService extends IInterface {
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getProductDetails(int apiVersion, String packageName, String type, Bundle productIds) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String productId, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, Bundle productIds, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String productId, String token) throws RemoteException;

	abstract class Stub extends Binder implements INokiaIAPService {
		public static final String DESCRIPTOR = "com.nokia.payment.iap.aidl.INokiaIAPService";

		/** The service behind a binder of this process; none other can be reached here. */
		public static INokiaIAPService asInterface(IBinder binder) {
			if (binder == null)
				return null;
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof INokiaIAPService ? (INokiaIAPService) local : null;
		}

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
