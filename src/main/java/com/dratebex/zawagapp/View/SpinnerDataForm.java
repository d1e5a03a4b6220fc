/*
 * Immutable label and value pair. The constructor turns null into empty text, so neither getter
 * ever returns null.
 */
package com.dratebex.zawagapp.View;

/**
 * One entry of CustomSpinner and CustomSearchableSpinner: the label shown and the value (the key
 * sent to the server). toString returns the label, since ArrayAdapter and the search box use it.
 */
public class SpinnerDataForm {
    private String SpinnerText;
    private String Value;

    public SpinnerDataForm(String spinnerText, String value) {
        // Normalising here means toString never hands the adapter or the search box a null label.
        SpinnerText = (spinnerText == null) ? "" : spinnerText;
        Value = (value == null) ? "" : value;
    }

    public String getSpinnerText() {
        return SpinnerText;
    }

    public String getValue() {
        return Value;
    }

    @Override
    public String toString() {
        return SpinnerText;
    }
}
