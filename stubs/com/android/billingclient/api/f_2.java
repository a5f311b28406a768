// Stand-in for Play Billing (not served; Google Play cannot run here), under the renamed names the app uses:
// f_2 = BillingResult: response code (0 OK, 1 USER_CANCELED, 7 ITEM_ALREADY_OWNED, 8 ITEM_NOT_OWNED,
// -1 SERVICE_DISCONNECTED) and debug message.
package com.android.billingclient.api;

public class f_2 {
    private final int responseCode;
    private final String debugMessage;

    f_2(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int b() {
        return responseCode;
    }

    public String a() {
        return debugMessage;
    }
}
