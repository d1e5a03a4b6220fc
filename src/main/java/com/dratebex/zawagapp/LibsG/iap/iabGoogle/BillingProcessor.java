package com.dratebex.zawagapp.LibsG.iap.iabGoogle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * In-app (one-time) products through the Google Play Billing library.
 *
 * A product counts as bought only when Google Play hands over a Purchase in the PURCHASED state;
 * it then reaches IBillingHandler.onProductPurchased with its signed JSON and signature, for the
 * server to check. Every callback of this class runs on the main thread.
 */
public class BillingProcessor implements PurchasesUpdatedListener {
    private static final String TAG = "BillingProcessor";
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private static final String BILLING_SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    // Error code reported when a purchase's signature does not match the app's key.
    private static final int BILLING_ERROR_INVALID_SIGNATURE = 102;
    // Product ids asked for in one query; older Play Store versions answer at most 20.
    private static final int PRODUCTS_PER_QUERY = 20;
    private static final int MAX_RECONNECT_ATTEMPTS = 3;

    /**
     * Events of the billing connection and of purchases.
     */
    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    public interface ISkuDetailsResponseListener {
        void onSkuDetailsResponse(List<ProductDetails> products);

        void onSkuDetailsError(String error);
    }

    public interface IPurchasesResponseListener {
        void onPurchasesSuccess();

        void onPurchasesError();
    }

    private final Context context;
    private final String signatureBase64;
    private IBillingHandler eventHandler;
    private BillingClient billingService;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Product details by product id, from the last queries.
    private final Map<String, ProductDetails> productDetailsCache = new HashMap<String, ProductDetails>();
    // Purchases Google Play reports as bought and not yet consumed, by product id.
    private final Map<String, Purchase> ownedPurchases = new HashMap<String, Purchase>();
    // Product of the purchase flow that is open, so ITEM_ALREADY_OWNED can be matched to it.
    private String purchasingProductId;
    private boolean released = false;
    private int reconnectAttempts = 0;

    /**
     * @param licenseKey the Base64 RSA public key of the app in the Play Console; when set, every
     *                   purchase's signature is checked with it and a mismatch is refused. When
     *                   empty, the signature is only checked by the server.
     */
    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.context = context.getApplicationContext();
        this.signatureBase64 = licenseKey == null ? "" : licenseKey.trim();
        this.eventHandler = handler;
    }

    /**
     * True when the device has a Google Play Store that offers the billing service.
     */
    public static boolean isIabServiceAvailable(Context context) {
        try {
            Intent intent = new Intent(BILLING_SERVICE_ACTION);
            intent.setPackage(PLAY_STORE_PACKAGE);
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> services = packageManager.queryIntentServices(intent, 0);
            return services != null && !services.isEmpty();
        } catch (Exception e) {
            Log.e(TAG, "isIabServiceAvailable", e);
            return false;
        }
    }

    /**
     * Connects to Google Play. onBillingInitialized follows once the connection is ready;
     * onBillingError when it cannot be made.
     */
    public void initialize() {
        released = false;
        if (billingService == null) {
            billingService = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }
        connect();
    }

    private void connect() {
        if (released || billingService == null || billingService.isReady()) {
            return;
        }
        try {
            billingService.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(final BillingResult billingResult) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            onSetupFinished(billingResult);
                        }
                    });
                }

                @Override
                public void onBillingServiceDisconnected() {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            onServiceDisconnected();
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "startConnection", e);
            reportBillingError(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, e);
        }
    }

    private void onSetupFinished(BillingResult billingResult) {
        if (released) {
            return;
        }
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            reconnectAttempts = 0;
            loadOwnedPurchases(null);
            if (eventHandler != null) {
                eventHandler.onBillingInitialized();
            }
        } else {
            reportBillingError(billingResult.getResponseCode(), new Throwable(billingResult.getDebugMessage()));
        }
    }

    private void onServiceDisconnected() {
        if (released) {
            return;
        }
        if (reconnectAttempts < MAX_RECONNECT_ATTEMPTS) {
            reconnectAttempts++;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            }, 1000L * reconnectAttempts);
        } else {
            reportBillingError(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                    new Throwable("Google Play billing service disconnected"));
        }
    }

    /**
     * Ends the connection; nothing is reported to the handler afterwards.
     */
    public void release() {
        released = true;
        mainHandler.removeCallbacksAndMessages(null);
        if (billingService != null) {
            try {
                billingService.endConnection();
            } catch (Exception e) {
                Log.e(TAG, "endConnection", e);
            }
            billingService = null;
        }
        productDetailsCache.clear();
        ownedPurchases.clear();
        purchasingProductId = null;
    }

    private boolean isReady() {
        return !released && billingService != null && billingService.isReady();
    }

    /**
     * Asks Google Play for the details (title, price, currency) of in-app products. Ids the store
     * does not know are missing from the answer.
     */
    public void getPurchaseListingDetailsAsync(ArrayList<String> productIds, final ISkuDetailsResponseListener listener) {
        if (listener == null) {
            return;
        }
        if (!isReady()) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onSkuDetailsError("Google Play billing is not connected");
                }
            });
            return;
        }
        List<String> ids = new ArrayList<String>();
        if (productIds != null) {
            for (String id : new LinkedHashSet<String>(productIds)) {
                if (!TextUtils.isEmpty(id)) {
                    ids.add(id);
                }
            }
        }
        queryProductDetails(ids, 0, new ArrayList<ProductDetails>(), listener);
    }

    /**
     * Queries ids in chunks, from index start on, adding each chunk's answer to collected.
     */
    private void queryProductDetails(final List<String> ids, final int start,
                                     final List<ProductDetails> collected,
                                     final ISkuDetailsResponseListener listener) {
        if (start >= ids.size()) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (!released) {
                        listener.onSkuDetailsResponse(collected);
                    }
                }
            });
            return;
        }
        if (!isReady()) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onSkuDetailsError("Google Play billing is not connected");
                }
            });
            return;
        }
        final int end = Math.min(ids.size(), start + PRODUCTS_PER_QUERY);
        List<QueryProductDetailsParams.Product> products = new ArrayList<QueryProductDetailsParams.Product>();
        for (String id : ids.subList(start, end)) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
        billingService.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(final BillingResult billingResult, final List<ProductDetails> list) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (released) {
                            return;
                        }
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            listener.onSkuDetailsError("Product details failed: " + billingResult.getResponseCode()
                                    + " " + billingResult.getDebugMessage());
                            return;
                        }
                        if (list != null) {
                            for (ProductDetails details : list) {
                                if (details != null) {
                                    productDetailsCache.put(details.getProductId(), details);
                                    collected.add(details);
                                }
                            }
                        }
                        queryProductDetails(ids, end, collected, listener);
                    }
                });
            }
        });
    }

    /**
     * Opens Google Play's purchase screen for the product. The result arrives through
     * onProductPurchased or onBillingError. Returns false when the flow could not be started.
     */
    public boolean purchase(final Activity activity, final String productId) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(productId)) {
            reportBillingError(BillingClient.BillingResponseCode.DEVELOPER_ERROR,
                    new Throwable("No activity or product for the purchase"));
            return false;
        }
        if (!isReady()) {
            reportBillingError(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                    new Throwable("Google Play billing is not connected"));
            return false;
        }
        ProductDetails details = productDetailsCache.get(productId);
        if (details != null) {
            return launchPurchaseFlow(activity, details);
        }
        // Not queried yet: ask for it, then open the flow.
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(productId);
        getPurchaseListingDetailsAsync(ids, new ISkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(List<ProductDetails> products) {
                ProductDetails found = productDetailsCache.get(productId);
                if (found == null) {
                    reportBillingError(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                            new Throwable("Product " + productId + " is not available in Google Play"));
                    return;
                }
                launchPurchaseFlow(activity, found);
            }

            @Override
            public void onSkuDetailsError(String error) {
                reportBillingError(BillingClient.BillingResponseCode.ERROR, new Throwable(error));
            }
        });
        return true;
    }

    private boolean launchPurchaseFlow(Activity activity, ProductDetails details) {
        if (!isReady() || activity.isFinishing()) {
            reportBillingError(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                    new Throwable("Google Play billing is not connected"));
            return false;
        }
        List<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
        paramsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details)
                .build());
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(paramsList)
                .build();
        purchasingProductId = details.getProductId();
        BillingResult result = billingService.launchBillingFlow(activity, flowParams);
        int code = result.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK) {
            return true;
        }
        if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            deliverOwnedPurchase(details.getProductId());
            return true;
        }
        purchasingProductId = null;
        reportBillingError(code, new Throwable(result.getDebugMessage()));
        return false;
    }

    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                handlePurchasesUpdated(billingResult, purchases);
            }
        });
    }

    private void handlePurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (released) {
            return;
        }
        int code = billingResult.getResponseCode();
        String productInFlow = purchasingProductId;
        purchasingProductId = null;
        if (code == BillingClient.BillingResponseCode.OK) {
            if (purchases == null || purchases.isEmpty()) {
                reportBillingError(BillingClient.BillingResponseCode.ERROR,
                        new Throwable("Google Play returned no purchase"));
                return;
            }
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && productInFlow != null) {
            deliverOwnedPurchase(productInFlow);
        } else {
            reportBillingError(code, code == BillingClient.BillingResponseCode.USER_CANCELED
                    ? null : new Throwable(billingResult.getDebugMessage()));
        }
    }

    /**
     * Passes a PURCHASED purchase on to the handler once its signature checks out. A pending
     * purchase (e.g. cash payment) is not paid yet: Google Play reports it again when it completes.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase == null) {
            return;
        }
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Log.i(TAG, "Purchase not completed yet, state " + purchase.getPurchaseState());
            return;
        }
        if (!isSignatureValid(purchase)) {
            reportBillingError(BILLING_ERROR_INVALID_SIGNATURE,
                    new Throwable("Invalid signature of purchase " + purchase.getOrderId()));
            return;
        }
        for (String productId : purchase.getProducts()) {
            ownedPurchases.put(productId, purchase);
        }
        if (eventHandler == null) {
            return;
        }
        for (String productId : purchase.getProducts()) {
            eventHandler.onProductPurchased(productId, new PurchaseInfo(purchase.getOriginalJson(), purchase.getSignature()));
        }
    }

    /**
     * The product is already bought and not consumed (e.g. the server check did not finish last
     * time): the store's purchase of it is passed on again so it can be checked and consumed.
     */
    private void deliverOwnedPurchase(final String productId) {
        loadOwnedPurchases(new Runnable() {
            @Override
            public void run() {
                Purchase owned = ownedPurchases.get(productId);
                if (owned != null) {
                    handlePurchase(owned);
                } else {
                    reportBillingError(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED,
                            new Throwable("Product " + productId + " is already owned"));
                }
            }
        });
    }

    /**
     * Refreshes ownedPurchases from Google Play, then runs done (on the main thread) whether or
     * not the query succeeded.
     */
    private void loadOwnedPurchases(final Runnable done) {
        if (!isReady()) {
            if (done != null) {
                runOnMain(done);
            }
            return;
        }
        billingService.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(final BillingResult billingResult, final List<Purchase> list) {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (released) {
                                    return;
                                }
                                boolean restored = false;
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    ownedPurchases.clear();
                                    if (list != null) {
                                        for (Purchase purchase : list) {
                                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                                    && isSignatureValid(purchase)) {
                                                for (String productId : purchase.getProducts()) {
                                                    ownedPurchases.put(productId, purchase);
                                                }
                                                restored = true;
                                            }
                                        }
                                    }
                                }
                                if (done != null) {
                                    done.run();
                                } else if (restored && eventHandler != null) {
                                    eventHandler.onPurchaseHistoryRestored();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Consumes a bought product so it can be bought again. productIdOrToken is either the
     * product id of an owned purchase or a purchase token.
     */
    public void consumePurchaseAsync(final String productIdOrToken, final IPurchasesResponseListener listener) {
        if (TextUtils.isEmpty(productIdOrToken) || !isReady()) {
            notifyConsume(listener, false);
            return;
        }
        Purchase purchase = findOwnedPurchase(productIdOrToken);
        if (purchase != null) {
            consumeToken(purchase.getPurchaseToken(), listener);
            return;
        }
        // Not known here yet: ask Google Play for the owned purchases first.
        loadOwnedPurchases(new Runnable() {
            @Override
            public void run() {
                Purchase found = findOwnedPurchase(productIdOrToken);
                // Neither an owned product nor the token of one: the store decides on the token.
                consumeToken(found != null ? found.getPurchaseToken() : productIdOrToken, listener);
            }
        });
    }

    private Purchase findOwnedPurchase(String productIdOrToken) {
        Purchase purchase = ownedPurchases.get(productIdOrToken);
        if (purchase != null) {
            return purchase;
        }
        for (Purchase owned : ownedPurchases.values()) {
            if (productIdOrToken.equals(owned.getPurchaseToken())) {
                return owned;
            }
        }
        return null;
    }

    private void consumeToken(final String purchaseToken, final IPurchasesResponseListener listener) {
        if (!isReady()) {
            notifyConsume(listener, false);
            return;
        }
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingService.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(final BillingResult billingResult, final String token) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        boolean ok = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                        if (ok) {
                            List<String> consumed = new ArrayList<String>();
                            for (Map.Entry<String, Purchase> entry : ownedPurchases.entrySet()) {
                                if (entry.getValue().getPurchaseToken().equals(purchaseToken)) {
                                    consumed.add(entry.getKey());
                                }
                            }
                            ownedPurchases.keySet().removeAll(consumed);
                        } else {
                            Log.e(TAG, "consume failed: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                        }
                        if (!released) {
                            notifyConsume(listener, ok);
                        }
                    }
                });
            }
        });
    }

    private void notifyConsume(final IPurchasesResponseListener listener, final boolean success) {
        if (listener == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onPurchasesSuccess();
                } else {
                    listener.onPurchasesError();
                }
            }
        });
    }

    /**
     * Checks the purchase JSON against its signature with the app's key (SHA1withRSA, as Google
     * Play signs). Without a key there is nothing to check here: the server checks it.
     */
    private boolean isSignatureValid(Purchase purchase) {
        if (TextUtils.isEmpty(signatureBase64)) {
            return true;
        }
        String signedData = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(signatureBase64, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // A key or signature that cannot be read counts as a failed check.
            Log.e(TAG, "Signature check failed", e);
            return false;
        }
    }

    private void reportBillingError(final int errorCode, final Throwable error) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!released && eventHandler != null) {
                    eventHandler.onBillingError(errorCode, error);
                }
            }
        });
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
