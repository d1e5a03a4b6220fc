/*
 * Plain mutable row holder for one inbox conversation; every field defaults to an empty string.
 */
package com.dratebex.zawagapp.View;

/**
 * One conversation row of the messages inbox (MessagesAll).
 */
public class MessagesCellData {
    public String UserID = "";
    public String TheUserName = "";
    public String LastReply = "";
    public String IsNewMSG = "";
    public String CanAddAttachment = "";
}
