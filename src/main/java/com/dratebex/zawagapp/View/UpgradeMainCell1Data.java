/*
 * Mutable table row of five text fields, all empty by default, so an unfilled cell stays empty
 * text rather than null.
 */
package com.dratebex.zawagapp.View;

/**
 * One row of the membership comparison table on UpgradeMain: the feature text and its value for
 * each of the four member types.
 */
public class UpgradeMainCell1Data {
    public String ShortTXT = "";
    public String Type1 = "";
    public String Type2 = "";
    public String Type3 = "";
    public String Type4 = "";
}
