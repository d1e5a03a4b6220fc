/*
 * Mutable card holder whose string fields default to empty text. Talkout is the only field that
 * starts null, so readers must null-check it before reading a channel from it.
 */
package com.dratebex.zawagapp.View;

import org.json.JSONObject;

/**
 * One member card in the member lists (MainPage, SearchResult, FavList). Talkout stays null when
 * the member shows no contact channels.
 */
public class MainUserCellData {
    public String UserID = "";
    public String TheIMG = "";
    public String TheLikeICON = "";
    public String TheAge = "";
    public String TheMarriageType = "";
    public String TheUserName = "";
    public String TypeIcon = "";
    public String IsOnline = "";
    public String TimeLoginORReg = "";
    public String SendPMIcon = "";
    public JSONObject Talkout = null;
}
