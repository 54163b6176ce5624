package com.calsato.paywall.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase the user owns, as the billing service lists it: its JSON (productId is the SKU)
 * and the store's signature of that JSON.
 */
public class Purchase {
    String mSku;
    String mOriginalJson;
    String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mSku = new JSONObject(jsonPurchaseInfo).optString("productId");
    }

    public String getSku() {
        return mSku;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
