/*
 * Plain mutable row holder; every field is text that defaults to empty, so NotType must be parsed
 * before it is used as a number.
 */
package com.dratebex.zawagapp.View;

/**
 * One row of the notifications list (NotificationsShow). NotType is the notification type as
 * integer text.
 */
public class NotificationsCellData {
    public String IsNew = "";
    public String NotType = "";
    public String TheTime = "";
    public String TheIcon = "";
    public String TheMSG = "";
}
