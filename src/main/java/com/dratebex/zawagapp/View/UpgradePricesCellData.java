/*
 * Mutable price row filled field by field. Every field is kept as text defaulting to empty,
 * amounts and day counts included, so numeric use needs parsing first.
 */
package com.dratebex.zawagapp.View;

/**
 * One price or offer row (UpgradeMain, UpgradeOffers).
 */
public class UpgradePricesCellData {
    public String ID = "";
    public String IsSPOffer = "";
    public String TypeID = "";
    public String Title = "";
    public String TypeTitle = "";
    public String USD = "";
    public String Local = "";
    public String Currency = "";
    public String Days = "";
    public String Almost = "";
    public String SavingsRateLocal = "";
    public String SavingsRateUSD = "";
}
