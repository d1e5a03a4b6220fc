/*
 * Implements MIXIAP without doing any billing work: initialize, consume and release do nothing,
 * purchaseIAP only writes a log line, and handleActivityResultIAP always returns false.
 */
package com.dratebex.zawagapp.LibsG.iap;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dratebex.zawagapp.LibsG.iap.iabGoogle.BillingProcessor;
import com.dratebex.zawagapp.UpgradeOffers;

import java.util.ArrayList;

public class HIAP implements MIXIAP {
    private static final int REQ_CODE_BUY = 51667;
    private String TAG = "HIAP";
    private Context ctx;
    BillingProcessor bp;
    boolean isAvailable;
    private UpgradeOffers ActivityClass;
    private ArrayList<String> arrayListOfProductIds;

    public HIAP(UpgradeOffers mContext, ArrayList<String> arrayListOfProductIds) {
        this.ctx = mContext;
        this.ActivityClass = mContext;
        this.arrayListOfProductIds = arrayListOfProductIds;
    }

    @Override
    public void releaseIAP() {

    }

    @Override
    public void initializeIAP() {

    }

    @Override
    public void consumePurchaseIAP(String purchaseToken) {

    }

    @Override
    public void purchaseIAP(String productId) {
        // The method logs the call and returns. No purchase flow starts, so the activity gets no
        // purchase callback from this class.
        Log.i("HIAP", "call createPurchaseIntent");
    }

    @Override
    public boolean handleActivityResultIAP(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
