/*
 * Plain mutable row holder; every field starts as an empty string, never null.
 */
package com.dratebex.zawagapp.View;

/**
 * One row of the list of members I blocked (BannedUsers).
 */
public class BannedUsersCellData {
    public String ID = "";
    public String UserID = "";
    public String UserName = "";
    public String AddDate = "";
}
