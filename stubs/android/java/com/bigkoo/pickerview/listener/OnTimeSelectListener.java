// Stand-in for Android-PickerView (com.bigkoo.pickerview), written for this app; not the library itself.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/** Receives the confirmed date; the view argument is always null here. */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
