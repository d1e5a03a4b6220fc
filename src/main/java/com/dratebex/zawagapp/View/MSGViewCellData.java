/*
 * Mutable message row that readers fill field by field. All text fields start empty except IsChat
 * and SeenID, which start null so an unset value can be told apart.
 */
package com.dratebex.zawagapp.View;

/**
 * One message row of a conversation (MSGView, MessageListAdapter). SentDate is unix seconds as
 * text. IsChat stays null for live rows (the adapter then shows the time only) and is "0" for
 * loaded history. SeenID is the client-side id of a message I sent, null otherwise.
 */
public class MSGViewCellData {
    public String ID = "";
    public String FromID = "";
    public String Subject = "";
    public String MSGBody = "";
    public String SentDate = "";
    public String ReadStatus = "";
    public String Attachment = "";
    public String ToName = "";
    public String FromIsAdmin = "";
    public String IsChat = null;
    public String SeenID = null;
}
