/*
 * Response that adds a single boolean ok flag, with a getter and setter, to what BaseResponse
 * holds.
 */
package com.fentetec.android.sdk.impl.response;

public class AppTrackResponse extends BaseResponse {

    private boolean ok;

    public boolean getOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

}
