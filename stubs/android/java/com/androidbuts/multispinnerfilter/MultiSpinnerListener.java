// Stand-in for MultiSelectSpinner (com.androidbuts.multispinnerfilter), written for this app; not the library itself.
package com.androidbuts.multispinnerfilter;

import java.util.List;

/** Called when the user confirms the multi-choice dialog. */
public interface MultiSpinnerListener {
    void onItemsSelected(List<KeyPairBoolData> items);
}
