/*
 * Mutable photo row; its text fields default to empty, and IsHidden defaults to false, a visible
 * photo.
 */
package com.dratebex.zawagapp.View;

/**
 * One photo of my album (MyMenu_Album).
 */
public class MyMenuAlbumCellData {
    public String ID = "";
    public String IMG = "";
    public String AddDate = "";
    public String WaitReview = "";
    public boolean IsHidden = false;
}
