// Stand-in (stubs/) for com.android.billingclient.api.AcknowledgePurchaseResponseListener of Play Billing (the served 4.0.0 lacks the ProductDetails API).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
