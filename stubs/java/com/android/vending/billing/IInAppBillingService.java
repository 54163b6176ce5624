/*
 * Stand-in for the Google Play in-app billing service, version 3 (no Play store runs on this
 * machine): the service's interface as calsato's IabHelper calls it, and Stub, its binder side.
 * When a bind brings no binder (nothing else is installed here), asInterface hands back the plain
 * stand-in host, InAppBillingServiceStandIn, which owns nothing and takes no payment. A binder that
 * is itself such a service (test code may hand one in through Robolectric's bindService) is used
 * as it is.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** RESPONSE_CODE, INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST, INAPP_CONTINUATION_TOKEN. */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /** RESPONSE_CODE and, when it is 0, BUY_INTENT (a PendingIntent of the store's purchase screen). */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return new InAppBillingServiceStandIn();
            }
            return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : null;
        }
    }
}
