package com.dratebex.zawagapp.LibsG.iap.iabGoogle;

/**
 * The states a purchase can be in.
 */
public enum PurchaseState {
    /**
     * Declaration order sets ordinal(); keep it if ordinals are stored.
     */
    PurchasedSuccessfully,
    Canceled,
    Refunded,
    SubscriptionExpired
}
