/*
 * Mutable holder for one online member, filled field by field. Every field is text that defaults
 * to empty, so an unset NumNewMSGs already hides the badge.
 */
package com.dratebex.zawagapp.View;

/**
 * One member of the online users tab (OnlineUsers). NumNewMSGs is the count of new chat messages
 * from this member; "" or "0" hides the badge.
 */
public class OnlineUsersCellData {
    public String UserID = "";
    public String TheIMG = "";
    public String TheAge = "";
    public String TheMarriageType = "";
    public String TheUserName = "";
    public String VIPIcon = "";
    public String NumNewMSGs = "";
    public String AllowChat = "";
    public String CountryFlag = "";
}
