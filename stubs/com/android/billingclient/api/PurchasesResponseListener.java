// Stand-in (stubs/) for com.android.billingclient.api.PurchasesResponseListener of Play Billing (the served 4.0.0 lacks the ProductDetails API).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
