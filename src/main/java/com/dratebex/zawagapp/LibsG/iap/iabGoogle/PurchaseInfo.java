/*
 * Immutable holder pairing a purchase's JSON with its signature; both fields are final and set
 * once by the constructor, which stores whatever it receives, null included.
 */
package com.dratebex.zawagapp.LibsG.iap.iabGoogle;

/**
 * A purchase as Google Play returned it: the signed purchase JSON and its signature, which the
 * server checks before it grants anything.
 */
public class PurchaseInfo {
    // The purchase's original JSON (orderId, productId, purchaseToken, purchaseState, ...).
    public final String responseData;
    // Base64 signature of responseData made with the app's Play Console key.
    public final String signature;

    public PurchaseInfo(String responseData, String signature) {
        this.responseData = responseData;
        this.signature = signature;
    }
}
