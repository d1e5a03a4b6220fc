/*
 * Plain pair of text fields, both defaulting to an empty string.
 */
package com.dratebex.zawagapp.View;

/**
 * One contact channel shown on Profile_Talkout: its value and the channel name used for the icon.
 */
public class ProfileTalkoutCellData {
    public String TheData = "";
    public String Icon = "";
}
