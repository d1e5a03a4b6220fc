/*
 * Mutable holder for one payment method; all four fields are text and start empty rather than
 * null.
 */
package com.dratebex.zawagapp.View;

/**
 * One payment method on UpgradePaymentMethods. PType is the method code passed on to
 * UpgradeOffers.
 */
public class UpgradePaymentMethodsCellData {
    public String Title = "";
    public String TitleStander = "";
    public String IconFile = "";
    public String PType = "";
}
