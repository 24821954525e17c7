// Stand-in (stubs/) for com.android.billingclient.api.ProductDetailsResponseListener of Play Billing (the served 4.0.0 lacks the ProductDetails API).
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
