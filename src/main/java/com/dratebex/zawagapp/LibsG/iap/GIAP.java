/*
 * Connects the app's upgrade screen to Google Play billing through BillingProcessor. initializeIAP
 * must run first: it creates the processor with the public key from MyProperties and starts it.
 * The processor then calls onBillingInitialized, which fetches product details for the stored ids
 * and hands the activity a map of price data. purchaseIAP and consumePurchaseIAP use the same
 * processor, and purchase and error callbacks are passed straight on to the activity.
 */
package com.dratebex.zawagapp.LibsG.iap;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.ProductDetails;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.iap.iabGoogle.BillingProcessor;
import com.dratebex.zawagapp.LibsG.iap.iabGoogle.PurchaseInfo;
import com.dratebex.zawagapp.R;
import com.dratebex.zawagapp.UpgradeOffers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GIAP implements BillingProcessor.IBillingHandler, MIXIAP {
    private String TAG = "GIAP";
    private Context ctx;
    BillingProcessor bp;
    boolean isAvailable;
    private UpgradeOffers ActivityClass;
    private ArrayList<String> arrayListOfProductIds;

    /**
     * The activity is both the Context used for billing and the receiver of every forwarded
     * callback.
     */
    public GIAP(UpgradeOffers mContext, ArrayList<String> arrayListOfProductIds) {
        this.ctx = mContext;
        this.ActivityClass = mContext;
        this.arrayListOfProductIds = arrayListOfProductIds;
    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {
        try {
            // The calling thread waits half a second before the activity is told. An interrupt
            // ends the wait early, and the interrupt flag is set again so that callers can still
            // see it.
            Thread.sleep(500);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        ActivityClass.onProductPurchased(productId, details.responseData, details.signature);
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        ActivityClass.onBillingError(errorCode, error);
    }

    @Override
    public void onBillingInitialized() {
        isAvailable = BillingProcessor.isIabServiceAvailable(ctx);
        // When Play billing is unavailable, the user sees a toast and no product details are
        // requested, so the activity's onBillingInitialized is never called.
        if (!isAvailable) {
            Toast.makeText(ctx, R.string.google_play_error, Toast.LENGTH_SHORT).show();
            return;
        }
        bp.getPurchaseListingDetailsAsync(arrayListOfProductIds, new BillingProcessor.ISkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(List<ProductDetails> productDetails) {
                Map<Integer, JSONObject> dataList = new HashMap<>();
                for (int i = 0; i < productDetails.size(); i++) {
                    try {
                        if (productDetails.get(i) != null) {
                            JSONObject tempItems = new JSONObject();
                            tempItems.put("productId", productDetails.get(i).getProductId());
                            tempItems.put("priceValue", productDetails.get(i).getOneTimePurchaseOfferDetails().getFormattedPrice());
                            tempItems.put("currency", productDetails.get(i).getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                            // Keys are positions in the returned list, so a null entry leaves a
                            // gap: for [A, null, C] the map holds keys 0 and 2.
                            dataList.put(i, tempItems);
                        }
                    } catch (JSONException e) {
                        // A JSON error drops only that product, and the loop goes on with the
                        // rest.
                        e.printStackTrace();
                    }
                }
                Log.i(TAG, "onBillingInitialized Sent Data");
                ActivityClass.onBillingInitialized(dataList);
            }

            @Override
            public void onSkuDetailsError(String productId) {
            }
        });
    }

    @Override
    public void initializeIAP() {
        // Each call builds a new processor. bp stays null until this runs, so purchase and consume
        // calls must come after it.
        bp = new BillingProcessor(ctx, MyProperties.getInstance().Android_HashPublicKey, this);
        bp.initialize();
    }

    @Override
    public void consumePurchaseIAP(String purchaseToken) {
        bp.consumePurchaseAsync(purchaseToken, new BillingProcessor.IPurchasesResponseListener() {
            @Override
            public void onPurchasesError() {

            }

            @Override
            public void onPurchasesSuccess() {

            }
        });
    }

    @Override
    public void purchaseIAP(String productId) {
        bp.purchase(ActivityClass, productId);
    }

    @Override
    public void releaseIAP() {
        // Release may be called before initializeIAP, when no processor exists yet.
        if (bp == null) {
            return;
        }
        bp.release();
    }

    @Override
    public boolean handleActivityResultIAP(int requestCode, int resultCode, Intent data) {
        // This always returns false, so the result is never treated as handled here.
        return false;
    }
}
