/*
 * Runs the app's Play subscriptions through one IabHelper held by a lazily created singleton.
 * initBilling must run first: it builds the helper, waits for its asynchronous setup, registers a
 * receiver for purchase-update broadcasts and can reconcile the stored access token with what the
 * user owns. queryInventory, buy and transferReceipt all go through the shared mHelper. The helper
 * runs one asynchronous operation at a time, so a purchase flow left open until onEndFlow makes
 * later queries and purchases fail. destroy disposes the helper and nulls mHelper, and pending
 * listeners check for that null so they stop without calling back.
 */
package com.calsato.paywall.billing;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.calsato.CalsatoApplication;
import com.calsato.components.middlewear.Callback;
import com.calsato.paywall.AuthManager;
import com.calsato.tools.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own broadcast listener, so the receiver registered in initBilling is given this
 * singleton.
 */
public class BillingManager implements IabBroadcastReceiver.IabBroadcastListener {
    /**
     * Matches the value of Activity.RESULT_OK (-1).
     */
    public static final int SUCCESSFUL_PAYMENT = -1;
    /**
     * Request code handed to the purchase screen; the activity gets the purchase result back under
     * this code.
     */
    public static final int RC_REQUEST = 10001;
    public static final String SKU_BI_YEARLY_SUBSCRIPTION = "bi_yearly_prime_subscription";
    public static final String SKU_MONTHLY_SUBSCRIPTION = "production_monthly_prime_subscription";
    public static final String SKU_YEARLY_SUBSCRIPTION = "production_yearly_prime_subscription_2";

    // Global data
    private static volatile BillingManager instance = null;
    private static final String TAG = "Billing Manager";
    String currentSKU;
    private IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Null before initBilling and after a successful destroy; queryInventory, buy and onEndFlow
     * dereference it without a check.
     */
    private IabHelper mHelper;
    String inAppSignature = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAr/qyQd00Fa2AGW0jtvtPkDm029jZlmOAYobkYQxAy2iBOxt/5FpdoeyV63WFbgZ7zBcwUkUDeTjBaTDptzf9ZaAX8cEYFitf9pfq0r5VVJSqhhfe2YrooP6jYd+Dn/xb0yfXwQo+onX0U7T4/LqjF2fQLFhmNm7eQkRJmT4QrC9M3pj/zNDwgmchXVSxOLWZirLEinqTlUSpp3KNPlqfjsHtLnajsfuGuKH6AONLYgFOMytgcD8KsaVgy4UjPbC7TrVEgfa/pZzHFGEvW5xnHpam0vriGIvds8pgpLbR8mEiqUJZLFrdkASqQcP3R9xBSzi18TKrsWrv5LIeh1r+yQIDAQAB";

    private BillingManager() {
    }

    /**
     * Double-checked locking: the unlocked test skips the lock once created, the locked test stops
     * two threads from both constructing, and the volatile field makes the finished object visible
     * to other threads.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }

        return instance;
    }

    /*
     * Create receipt from inventory item
     */
    public String getReceiptFromInventoryItem(Inventory inv) {

        // An empty string means no receipt: a null inventory, an inventory with no purchases and a
        // JSON error all return it.
        if (inv == null)
            return "";

        String purchData = "";
        String sku = "";

        // Each pass overwrites purchData and sku, so only the purchase the list yields last goes
        // into the receipt; with two owned subscriptions, the second one listed is sent.
        for (Purchase p : inv.getAllPurchases()){
            purchData = inv.getPurchase(p.getSku()).getOriginalJson();
            sku = p.getSku();
        }

        if(purchData.equals(""))
            return "";

        // Builds a receipt from three fields: the purchase's raw JSON, its signature and response
        // code 0, the service's OK code.
        JSONObject obj = new JSONObject();
        try {
            obj.put("INAPP_PURCHASE_DATA", purchData);
            obj.put("INAPP_DATA_SIGNATURE", inv.getPurchase(sku).getSignature());
            obj.put("RESPONSE_CODE", 0);
        } catch (JSONException e) {
            return "";
        }

        return obj.toString();
    }

    public void transferReceipt() {
        // A failed query hands null to the callback, and then nothing is sent.
        queryInventory(new Callback<Inventory>() {
            @Override
            public void onExecute(Inventory arg) {
                if (arg != null) {
                    final String receipt = BillingManager.getInstance().getReceiptFromInventoryItem(arg);
                    String sku = "";

                    // Checked in monthly, yearly, bi-yearly order, so the first owned SKU picks
                    // the term; if none is owned, termId stays empty and createExternalUser is
                    // still called.
                    if(arg.hasPurchase(SKU_MONTHLY_SUBSCRIPTION))
                        sku = AuthManager.PIANO_MONTHLY_TERM_ID;
                    else if (arg.hasPurchase(SKU_YEARLY_SUBSCRIPTION))
                        sku = AuthManager.PIANO_YEARLY_TERM_ID;
                    else if (arg.hasPurchase(SKU_BI_YEARLY_SUBSCRIPTION))
                        sku = AuthManager.PIANO_BI_YEARLY_TERM_ID;


                    final String termId = sku;

                    // The outcome is only shown through toastDebug; nothing else here reacts to
                    // it.
                    CalsatoApplication.getAuthManager().createExternalUser(termId, receipt, new Callback<String>() {
                        @Override
                        public void onExecute(String arg) {
                            AuthManager.toastDebug("Create user result Result: " + arg);
                        }
                    }, true);
                }
            }
        });
    }

    // Initialize the billing api easy
    public void initBilling(final Context context, final boolean queryInventory) {

        // inAppSignature is passed to the helper as its base64 public key.
        String base64EncodedPublicKey = inAppSignature;

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        // Replaces mHelper at once, but until the setup listener below reports success the helper
        // answers queries with "Billing is not set up", which queryInventory passes on as null.
        mHelper = new IabHelper(context, base64EncodedPublicKey);

        // enable debug logging
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // On failure no receiver is registered and no inventory query runs; the caller
                // gets no signal beyond the log.
                if (!result.isSuccess()) {
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Dynamically register for broadcast messages about updated purchases.
                mBroadcastReceiver = new IabBroadcastReceiver(BillingManager.getInstance());
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                context.registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");

                // A failed query also arrives as null, which hasItems treats as owning nothing, so
                // the token can be cleared. Example: a stored token without "SPECIAL" and no
                // monthly or yearly purchase is reset to empty, while an already empty token
                // instead resets the first-login account flag.
                if(queryInventory == true){
                    BillingManager.getInstance().queryInventory(new Callback<Inventory>() {
                        public void onExecute(Inventory arg) {
                            if(BillingManager.getInstance().hasItems(arg)){
                                Util.toast("You are logged in to BI Prime");
                            }
                            else{
                                // This means we have some access token but no google play
                                // subscription
                                if(!AuthManager.getAccessToken().equals("")) {
                                    // A special access token is kept.
                                    if (AuthManager.getAccessToken().contains("SPECIAL")) {
                                        Util.toast("No google play subscription but we're still valid through piano");
                                    } else {
                                        AuthManager.setAccessToken("");
                                    }
                                }
                                else {
                                    AuthManager.setAccountCreatedFirstLogin(false);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * True when the inventory holds a monthly or a yearly purchase; a null inventory gives false.
     */
    public Boolean hasItems(Inventory inv) {
        return inv != null && (inv.getPurchase(SKU_MONTHLY_SUBSCRIPTION) != null | (inv.getPurchase(SKU_YEARLY_SUBSCRIPTION) != null));
    }

    /**
     * Queries the inventory asynchronously and passes it to the callback,
     * or null if the query failed.
     */

    public void queryInventory(final Callback<Inventory> callback) {
        // Needs mHelper set by initBilling; after destroy or before init this throws
        // NullPointerException. The callback may be null, as receivedIabBroadcast passes.
        try {
            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                // If destroy nulled mHelper before the result arrives, the callback is never
                // called.
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    Log.d(TAG, "Query inventory finished.");

                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;

                    // Failure reaches the callback as null, so callers must treat null as a failed
                    // query.
                    if (result.isFailure()) {
                        Util.toast("Failure to query items");
                        if(callback != null)
                            callback.onExecute(null);
                        return;
                    }

                    if(callback != null)
                        callback.onExecute(inventory);
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            // The helper's single slot is held by another query or by an open purchase flow; the
            // callback still gets null so a waiting caller goes on.
            Util.toast("Error querying inventory. Another async operation in progress.");
            if(callback != null)
                callback.onExecute(null);
        }
    }

    /**
     * Launches the complete purchase flow for the specified product. This
     * involves interacting with the billing service and the Google Play app
     * on the user's device. When the purchase flow is completed, we get the
     * results asynchronously on the registered OnIabPurchaseFinishedListener.
     */
    public void buy(final String SKU, final Callback<String> callback) {
        // Sent to the service as the purchase's extra data; it is always empty here.
        String payload = "";
        currentSKU = SKU;

        try {
            // Started from the app's global activity with RC_REQUEST. On success the helper stays
            // busy until onEndFlow is called.
            mHelper.launchSubscriptionPurchaseFlow(CalsatoApplication.getGlobalActivity(), currentSKU, RC_REQUEST,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase){
                            Util.toast("Purchase complete");

                            // if we were disposed of in the meantime, quit.
                            if (mHelper == null) return;

                            // The callback gets "false" on failure and the result's text on
                            // success; it is called without a null check, so it must not be null.
                            if (result.isFailure()) {
                                callback.onExecute("false");
                                return;
                            }
                            callback.onExecute(result.toString());
                        }
                    }, payload);

        } catch (IabHelper.IabAsyncInProgressException e) {
            Util.toast("Error launching purchase flow.");
            callback.onExecute("false");
        }
    }

    /**
     * Frees the helper's async slot once the purchase screen's result has arrived; until then
     * every query or purchase fails with IabAsyncInProgressException.
     */
    public void onEndFlow() {
        mHelper.flagEndAsync();
    }

    // Receives broadcast regarding billing operations that can affect the inventory
    public void receivedIabBroadcast() {
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        Util.toast("THe inventory has now changed!!");
        // With a null callback the refreshed inventory is dropped; if another operation holds the
        // slot, only a toast shows.
        queryInventory(null);
    }

    // Clean up
    public void destroy() {
        // If an operation is still running, dispose throws, mHelper stays set and its pending
        // listeners still run. Nulling mHelper only after a successful dispose is what makes those
        // listeners return early.
        if (mHelper != null) {
            try {
                mHelper.dispose();
                mHelper = null;
            } catch (IabHelper.IabAsyncInProgressException e) {
                Log.e(TAG, "Problem with disposing of billing object");
            }
        }
    }

    public void checkSubscriptionInPiano(Callback<Boolean> _callback){
        _callback.onExecute(true);
    }

    /**
     * Null before initBilling and after destroy.
     */
    public IabHelper getHelper(){

        return mHelper;
    }
}
