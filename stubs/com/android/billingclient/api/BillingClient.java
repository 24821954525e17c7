// Stand-in (stubs/) for com.android.billingclient.api.BillingClient of Play Billing (only 4.0.0 is served, without
// the ProductDetails API that the app calls; the billing service is not rebuilt). It answers unpaid: the store holds
// no purchase, ever, unless a test's own call to setPurchasesForTests sets one. Product details echo the queried
// products (no price); a launched purchase flow is reported to the PurchasesUpdatedListener as USER_CANCELED.
// Every answer comes on the main thread, as the library delivers it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    /** For tests only: the purchases the store answers with, and the application they were set for. */
    private static Context testApp;
    private static final List<Purchase> testPurchases = new ArrayList<>();

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.purchasesUpdatedListener = listener;
    }

    /**
     * For tests only (not Play Billing API): the purchases that queryPurchasesAsync reports for this application
     * from now on. Nothing in the app calls it; without it the store answers with no purchase.
     */
    public static synchronized void setPurchasesForTests(Context context, List<Purchase> purchases) {
        testApp = context.getApplicationContext();
        testPurchases.clear();
        testPurchases.addAll(purchases);
    }

    private synchronized List<Purchase> storePurchases() {
        return context == testApp ? new ArrayList<>(testPurchases) : new ArrayList<>();
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final BillingResult billingResult = ready ? result(BillingResponseCode.OK, "") : disconnected();
        final List<ProductDetails> details = new ArrayList<>();
        if (ready) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                details.add(new ProductDetails(product.productId, product.productType));
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(billingResult, details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            final BillingResult failed = disconnected();
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(failed, null));
            return failed;
        }
        // No store sheet to buy in: the flow ends as if the user had closed it.
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                result(BillingResponseCode.USER_CANCELED, "User canceled."), null));
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final BillingResult billingResult = ready ? result(BillingResponseCode.OK, "") : disconnected();
        final List<Purchase> purchases = ready ? storePurchases() : new ArrayList<>();
        mainHandler.post(() -> listener.onQueryPurchasesResponse(billingResult, purchases));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult billingResult;
        if (!ready) {
            billingResult = disconnected();
        } else if (params.getPurchaseToken().isEmpty()) {
            billingResult = result(BillingResponseCode.DEVELOPER_ERROR, "Please provide a valid purchase token.");
        } else if (acknowledgeInStore(params.getPurchaseToken())) {
            billingResult = result(BillingResponseCode.OK, "");
        } else {
            billingResult = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(billingResult));
    }

    /** Marks the store's purchase with this token acknowledged; false when the store holds no such purchase. */
    private synchronized boolean acknowledgeInStore(String token) {
        if (context != testApp) return false;
        for (int i = 0; i < testPurchases.size(); i++) {
            Purchase purchase = testPurchases.get(i);
            if (token.equals(purchase.getPurchaseToken())) {
                try {
                    JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
                    testPurchases.set(i, new Purchase(json.toString(), purchase.getSignature()));
                } catch (JSONException e) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }
}
