/*
 * Common in-app purchase operations, implemented by both GIAP and HIAP so that callers can use
 * either one through this type.
 */
package com.dratebex.zawagapp.LibsG.iap;

import android.content.Intent;

public interface MIXIAP {
    void initializeIAP();

    void consumePurchaseIAP(String purchaseToken);

    void purchaseIAP(String sku);

    void releaseIAP();

    boolean handleActivityResultIAP(int reqCode, int resCode, Intent data);
}
