/*
 * Plain mutable row holder for one visitor; every field defaults to empty text.
 */
package com.dratebex.zawagapp.View;

/**
 * One visitor of my page (ViewMyPage).
 */
public class ViewMyPageCellData {
    public String ID = "";
    public String TheUserName = "";
    public String VisitTimes = "";
    public String LastVisitTime = "";
}
