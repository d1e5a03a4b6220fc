/*
 * Callback that reports a click by list position and an integer id.
 */
package com.dratebex.zawagapp.LibsG.General;

public interface ClickListener {
    void onPositionClicked(int position, int id);
}
