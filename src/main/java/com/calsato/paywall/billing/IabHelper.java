/*
 * startSetup binds the service and stores its binder, and queryInventoryAsync and
 * launchSubscriptionPurchaseFlow check that binder first: while it is null they answer "Billing is
 * not set up" at once, without taking the slot. Otherwise both claim the single slot with
 * flagStartAsync. The query pages through owned purchases on a worker thread, then frees the slot
 * on the main thread before calling its listener. The purchase flow holds the slot unless the
 * service refuses or the launch throws. dispose refuses while the slot is held and unbinds at most
 * once.
 */
package com.calsato.paywall.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Subscriptions through the Play in-app billing service (version 3): binds the service, checks
 * that subscriptions are supported, lists what the user owns and starts a purchase. One
 * asynchronous operation runs at a time; listeners are called on the main thread. The purchase
 * screen answers the activity (request code given to launchSubscriptionPurchaseFlow), which ends
 * the flow with flagEndAsync. Purchases are taken as the service lists them: the public key is
 * not used, so signatures are not checked here.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_SUBS = "subs";
    /**
     * Billing response codes: 0 is OK, 3 is billing unavailable and 6 is error; 3 and 6 are also
     * used for failures detected locally.
     */
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    /**
     * Used to bind, to send the package name with every request and to unbind, so the same context
     * must outlive the binding.
     */
    private final Context context;
    /**
     * Lets the worker thread deliver query results on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    /**
     * Null until connected, after a disconnect and after dispose; each operation checks it first.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * Single-operation lock; asyncOperation names the holder so the exception can say which
     * operation blocked which.
     */
    private boolean asyncInProgress;
    private String asyncOperation = "";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * The result arrives through onServiceConnected, which Android calls on the main thread, or
     * synchronously when binding fails.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // asInterface gives null for a null binder, which is reported as billing
                // unavailable.
                service = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    if (service == null) {
                        result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable");
                    } else {
                        // Any nonzero answer is passed through with "Subscriptions not supported",
                        // but service stays set, so later calls still reach the service.
                        int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_SUBS);
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful" : "Subscriptions not supported");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Billing service failed: " + e);
                }
                logDebug("Setup: " + result);
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Later operations report not set up until the system connects again.
                service = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // On bind failure the connection is dropped so dispose won't unbind it, and the listener
        // runs before startSetup returns.
        if (!context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            serviceConnection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
        }
    }

    /** Lists the subscriptions the user owns, on a background thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        if (service == null) {
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up"), null);
            return;
        }
        // Throws before any thread starts if the slot is taken.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful");
                try {
                    String continuationToken = null;
                    // Pages through getPurchases until the continuation token is null or empty.
                    // Example: page one returns a token and page two none, so the inventory holds
                    // both pages' purchases.
                    do {
                        Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_SUBS, continuationToken);
                        // A bundle without a response code counts as error 6.
                        int response = owned.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ERROR);
                        if (response != BILLING_RESPONSE_RESULT_OK) {
                            result = new IabResult(response, "Error refreshing inventory");
                            // Purchases from earlier pages stay in the inventory but are not
                            // delivered, because only a successful result hands it over.
                            break;
                        }
                        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        for (int i = 0; data != null && i < data.size(); i++) {
                            // A missing or shorter signature list gives that purchase an empty
                            // signature.
                            inventory.addPurchase(new Purchase(data.get(i), signatures != null && i < signatures.size() ? signatures.get(i) : ""));
                        }
                        continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
                    } while (continuationToken != null && !continuationToken.isEmpty());
                } catch (RemoteException | JSONException e) {
                    // A remote failure or a purchase whose JSON cannot be parsed fails the whole
                    // query with code 6.
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory: " + e);
                }
                final IabResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The slot is freed before the listener runs, so the listener can start
                        // the next operation.
                        flagEndAsync();
                        logDebug("Inventory: " + finalResult);
                        // The listener gets the inventory only on success and null otherwise.
                        listener.onQueryInventoryFinished(finalResult, finalResult.isSuccess() ? inventory : null);
                    }
                });
            }
        }).start();
    }

    /**
     * Opens the store's purchase screen for a subscription. A refusal from the service reaches the
     * listener at once; otherwise the flow stays open until the activity's result ends it.
     */
    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        if (service == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up"), null);
            return;
        }
        // On success the slot stays held until the owner calls flagEndAsync.
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_SUBS, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ERROR);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            // The service's pending intent opens the purchase screen; its result comes back to the
            // activity under requestCode.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            // Each failure path frees the slot before reporting, so the caller can retry.
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to launch purchase flow: " + e), null);
        }
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncInProgress = true;
        asyncOperation = operation;
    }

    /**
     * Public so the owner can end an open purchase flow; calling it while idle changes nothing.
     */
    public void flagEndAsync() {
        asyncInProgress = false;
        asyncOperation = "";
    }

    public void dispose() throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't dispose because an async operation (" + asyncOperation + ") is in progress.");
        }
        // serviceConnection is nulled after unbinding, so a second dispose does not unbind again.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
        service = null;
    }

    private void logDebug(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }
}
