/*
 * Wraps the user-account endpoints: password and social login, logout, two-step sign-up, password
 * reset, profile load and refresh, favourites, blocking, reporting, visits, online status, device
 * token, SMS code resend and language change. Every method follows the same path: it builds a
 * string-to-string parameter map and hands it, with a fixed endpoint path, to a newly created
 * GeneralModel. The URL and JSON root from onSuccess are relayed unchanged to the caller's
 * callback. Language and main-page settings are read from the MyProperties singleton at call time,
 * and the main-page default is cached through MyPreferenceManager so later calls reuse it.
 */
package com.dratebex.zawagapp.Model;

import android.content.Context;
import android.util.Log;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersModel {
    /**
     * Context shared by every GeneralModel this class creates and by the preference reads in
     * MainPageUsers.
     */
    Context ctx;
    /**
     * Helper built from the same context; in this class it only supplies the server config read by
     * MainPageUsers.
     */
    GeneralFunctions gnClass;

    public UsersModel(Context context) {
        ctx = context;
        gnClass = new GeneralFunctions(ctx);
    }

    public void Login(String strUserName, String strPass, String  strReActive, final ServerCallback callbacktomain) {
        Log.i("UserModel", "Login Model");

        GeneralModel generalM = new GeneralModel(ctx);

        HashMap<String, String> prms = new HashMap<>();
        prms.put("UserName", strUserName);
        prms.put("Password", strPass);
        prms.put("ReActiveit", strReActive);
        // NLang is read from the MyProperties singleton when the call is made, not when the model
        // was built.
        prms.put("NLang", MyProperties.getInstance().DefaultLang2Letter);

        generalM.CallAPI("/API/Login", prms,
                new ServerCallback() {
                    // Each request uses a one-off anonymous callback that forwards the URL and
                    // JSON root unchanged, and the same forwarding pattern repeats in every method
                    // below.
                    @Override
                    public void onSuccess(String Url, JSONObject jsonRoot) {
                        callbacktomain.onSuccess(Url, jsonRoot);
                    }
                });
    }

    public void MainPageUsers(final ServerCallback callbacktomain) {
        Log.i("UsersModel", "MainPageUsers");

        // The stored default is refreshed from the server config when the launch/refresh flag is
        // set or nothing is stored yet; otherwise the cached value is reused. The flag is not
        // cleared here, so while it stays true every call rewrites the preference.
        if (MyProperties.getInstance().IsNewLaunchingOrAppRefreshFORMainPage_Default || MyPreferenceManager.getString(ctx,"MainPage_Default") == null) {
            try {
                MyPreferenceManager.putString(ctx,
                        "MainPage_Default",
                        gnClass.Config().getString("MainPage_Default"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reading back from the preference gives Job the same source on both paths, whether or not
        // the refresh ran.
        String MainPage_Default = MyPreferenceManager.getString(ctx,
                "MainPage_Default");

        HashMap<String, String> prms = new HashMap<>();

        // Edge and IMGsFirst are taken from the MyProperties singleton as they stand when the call
        // is made.
        prms.put("Edge", MyProperties.getInstance().MainPage_Edge);
        prms.put("IMGsFirst", MyProperties.getInstance().MainPage_IMGsFirst);
        prms.put("Job", MainPage_Default);

        new GeneralModel(ctx).CallAPI("/API/ShowMainPage" , prms,
                new ServerCallback() {
                    @Override
                    public void onSuccess(String Url, JSONObject jsonRoot) {
                                callbacktomain.onSuccess(Url, jsonRoot);
                            }
                        });
    }


    public void KeepUserOnline(final ServerCallback callbacktomain) {
        Log.i("UserModel", "KeepUserOnline");

        GeneralModel generalM = new GeneralModel(ctx);

        HashMap<String, String> prms = new HashMap<>();
        // KeepUserOnline sends an empty map each time it is called; how often that happens is up
        // to the caller.
        generalM.CallAPI("/API/OnlineStatus", prms,
                new ServerCallback() {
                    @Override
                    public void onSuccess(String Url, JSONObject jsonRoot) {
                                callbacktomain.onSuccess(Url, jsonRoot);
                            }
                        });
    }


    public void AddDeleteFav(String strAYkhar, final ServerCallback callbacktomain) {
        Log.i("UserModel", "AddDeleteFav");

        GeneralModel generalM = new GeneralModel(ctx);

        HashMap<String, String> prms = new HashMap<>();
        // Only the other user's id is sent; nothing in this method chooses between adding and
        // deleting.
        prms.put("WhoFavID", strAYkhar);
        generalM.CallAPI("/API/Client_AddFav", prms,
                new ServerCallback() {
                    @Override
                    public void onSuccess(String Url, JSONObject jsonRoot) {
                                callbacktomain.onSuccess(Url, jsonRoot);
                            }
                        });
    }


    public void Profile(String strAYkhar, HashMap<String, Integer> PhotoGroups, String AdsPointsToShowTalkoutInfo , final ServerCallback callbacktomain) {
        Log.i("UserModel", "Profile");

        GeneralModel generalM = new GeneralModel(ctx);
        String str_GroupID = "";

        // Joins the map's integer values into a comma list with a trailing comma and ignores the
        // keys. For example, values 3 and 7 give 3,7, in HashMap iteration order, which is not
        // fixed. An empty map sends an empty string.
        for (Map.Entry entry1 : PhotoGroups.entrySet()) {
            String key = (String) entry1.getKey();
            int PhotoGroupID = (int) entry1.getValue();

            str_GroupID += PhotoGroupID + ",";
        }

        HashMap<String, String> prms = new HashMap<>();
        prms.put("UserID", strAYkhar);
        // AdsPointsToShowTalkoutInfo is passed through as a string without parsing.
        prms.put("AdsPointsToShowTalkoutInfo", AdsPointsToShowTalkoutInfo);

        prms.put("GroupIDs", str_GroupID);
        generalM.CallAPI("/API/Profile", prms,
                new ServerCallback() {
                    @Override
                    public void onSuccess(String Url, JSONObject jsonRoot) {
                                callbacktomain.onSuccess(Url, jsonRoot);
                            }
                        });
    }


    public void ProfileRefresh(String strUserID, final ServerCallback callbacktomain) {
        Log.i("UserModel", "ProfileRefresh");

        GeneralModel generalM = new GeneralModel(ctx);

        HashMap<String, String> prms = new HashMap<>();
        // Unlike Profile, only the user id is sent, with no photo groups or ad points.
        prms.put("UserID", strUserID);
        generalM.CallAPI("/API/ProfileRefresh", prms,
                new ServerCallback() {
                    @Override
                    public void onSuccess(String Url, JSONObject jsonRoot) {
                                callbacktomain.onSuccess(Url, jsonRoot);
                            }
                        });
    }

    public void BlockUser(String strBndID, final ServerCallback callbacktomain) {
        Log.i("UserModel", "ProfileRefresh");

        GeneralModel generalM = new GeneralModel(ctx);

        HashMap<String, String> prms = new HashMap<>();
        prms.put("BndID", strBndID);
        generalM.CallAPI("/API/Client_BlockUserChat", prms,
                new ServerCallback() {
                    @Override
                    public void onSuccess(String Url, JSONObject jsonRoot) {
                                callbacktomain.onSuccess(Url, jsonRoot);
                            }
                        });
    }

    public void GetOnlineUsers(final ServerCallback callbacktomain) {
        Log.i("UserModel", "GetOnlineUsers");

        GeneralModel generalM = new GeneralModel(ctx);

        HashMap<String, String> prms = new HashMap<>();

        generalM.CallAPI("/API/OnlineUsers", prms,
                new ServerCallback() {
                    @Override
                    public void onSuccess(String Url, JSONObject jsonRoot) {
                                callbacktomain.onSuccess(Url, jsonRoot);
                            }
                        });
    }

    public void Logout(int int_FullLogout , String strTokenUser , final ServerCallback callbacktomain) {
        Log.i("UserModel", "Logout");

        GeneralModel generalM = new GeneralModel(ctx);

        HashMap<String, String> prms = new HashMap<>();
        // The int flag is sent as its decimal text, so 1 becomes "1" and 0 becomes "0".
        prms.put("FullLogout", String.valueOf(int_FullLogout));
        prms.put("TokenUser", strTokenUser);

        System.out.println("3 ");
        generalM.CallAPI("/API/Logout", prms,
                new ServerCallback() {
                    @Override
                    public void onSuccess(String Url, JSONObject jsonRoot) {
                                callbacktomain.onSuccess(Url, jsonRoot);
                            }
                        });
    }


    public void NUserStep1(HashMap<String, String> clientGetParamsInfo,  final ServerCallback callbacktomain) {
        Log.i("UserModel", "NUserStep1");

        GeneralModel generalM = new GeneralModel(ctx);

        HashMap<String, String> prms = new HashMap<>();

        // Only a non-empty caller map is copied and given NLang; an empty map sends no parameters
        // at all, not even the language. NLang is put after putAll, so it replaces any NLang the
        // caller supplied.
        if (clientGetParamsInfo.size() > 0) {
            prms.putAll(clientGetParamsInfo);
            prms.put("NLang", MyProperties.getInstance().DefaultLang2Letter);
        }

        // Unlike the other requests in this class, this one goes through CallAPIForNewUser rather
        // than CallAPI.
        generalM.CallAPIForNewUser("/API/NUser", prms,
                new ServerCallback() {
                    @Override
                    public void onSuccess(String Url, JSONObject jsonRoot) {
                                callbacktomain.onSuccess(Url, jsonRoot);
                            }
                        });
    }

    public void NUserStep2(HashMap<String, String> clientPostParamsInfo, final ServerCallback callbacktomain) {
        Log.i("UserModel", "NUserStep2");

        GeneralModel generalM = new GeneralModel(ctx);

        HashMap<String, String> prms = new HashMap<>();

        // Entries are copied into a new map; the size check only skips putAll for an empty map,
        // which would add nothing anyway. Unlike step one, no NLang is added.
        if (clientPostParamsInfo.size() > 0) {
            prms.putAll(clientPostParamsInfo);
        }
        generalM.CallAPI("/API/Client_ChUserInfo", prms,
                new ServerCallback() {
                    @Override
                    public void onSuccess(String Url, JSONObject jsonRoot) {
                                callbacktomain.onSuccess(Url, jsonRoot);
                            }
                        });
    }

    public void LoginBySocial(String strProviderID, String  strTokenLoginSocial, String  strReActive, final ServerCallback callbacktomain) {
        Log.i("UserModel", "LoginBySocial");

        GeneralModel generalM = new GeneralModel(ctx);

        HashMap<String, String> prms = new HashMap<>();
        // Mirrors Login, with a provider id and social token in place of user name and password,
        // and still sends ReActiveit and the singleton's NLang.
        prms.put("ProviderID", strProviderID);
        prms.put("TokenLoginSocial", strTokenLoginSocial);
        prms.put("ReActiveit", strReActive);
        prms.put("NLang", MyProperties.getInstance().DefaultLang2Letter);

        generalM.CallAPI("/API/LoginSocial", prms,
                new ServerCallback() {
                    @Override
                    public void onSuccess(String Url, JSONObject jsonRoot) {
                                callbacktomain.onSuccess(Url, jsonRoot);
                            }
                        });
    }

    public void RestPass(String strUserName, String strcaptcha, final ServerCallback callbacktomain) {
        Log.i("UserModel", "RestPass");

        GeneralModel generalM = new GeneralModel(ctx);

        HashMap<String, String> prms = new HashMap<>();
        // RestPass sends user name and captcha only; unlike the login calls, no NLang is added.
        prms.put("UserName", strUserName);
        prms.put("captcha", strcaptcha);

        generalM.CallAPI("/API/RestPass", prms,
                new ServerCallback() {
                    @Override
                    public void onSuccess(String Url, JSONObject jsonRoot) {
                                callbacktomain.onSuccess(Url, jsonRoot);
                            }
                        });
    }


    public void SaveDeviceToken(String NewToken, final ServerCallback callbacktomain) {
        Log.i("UserModel", "SaveDeviceToken");

        GeneralModel generalM = new GeneralModel(ctx);

        HashMap<String, String> prms = new HashMap<>();
        // The new token is sent under NAndroidToken; the response is relayed, and nothing is
        // stored locally here.
        prms.put("NAndroidToken", NewToken);

        generalM.CallAPI("/API/Client_UpdateNotificationToken", prms,
                new ServerCallback() {
                    @Override
                    public void onSuccess(String Url, JSONObject jsonRoot) {
                                callbacktomain.onSuccess(Url, jsonRoot);
                            }
                        });
    }

    public void AlertAboutUser(HashMap<String, String> clientPostParamsInfo, final ServerCallback callbacktomain) {
        Log.i("UserModel", "NUserStep2");

        GeneralModel generalM = new GeneralModel(ctx);

        HashMap<String, String> prms = new HashMap<>();

        // Copies the caller's entries as NUserStep2 does, so an empty map sends an empty request.
        if (clientPostParamsInfo.size() > 0) {
            prms.putAll(clientPostParamsInfo);
        }
        generalM.CallAPI("/API/Client_AlertAboutUser", prms,
                new ServerCallback() {
                    @Override
                    public void onSuccess(String Url, JSONObject jsonRoot) {
                                callbacktomain.onSuccess(Url, jsonRoot);
                            }
                        });
    }

    public void AddVisitFromProfile(String UsersIDs, final ServerCallback callbacktomain) {
        Log.i("UserModel", "AddVisitFromProfile");

        GeneralModel generalM = new GeneralModel(ctx);

        HashMap<String, String> prms = new HashMap<>();
        // UsersIDs is a single string sent as given; this method does not split or join ids.
        prms.put("UsersIDs", UsersIDs);


        System.out.println("UsersIDsUsersIDsUsersIDsUsersIDsUsersIDsUsersIDsUsersIDs" + UsersIDs);
        generalM.CallAPI("/API/Client_AddVisitFromProfile", prms,
                new ServerCallback() {
                    @Override
                    public void onSuccess(String Url, JSONObject jsonRoot) {
                                callbacktomain.onSuccess(Url, jsonRoot);
                            }
                        });
    }


    public void ResendMobileCode(String strby, final ServerCallback callbacktomain) {
        Log.i("UserModel", "ResendMobileCode");

        GeneralModel generalM = new GeneralModel(ctx);

        HashMap<String, String> prms = new HashMap<>();
        // By is sent as given; the method does not check its value.
        prms.put("By", strby);


        generalM.CallAPI("/API/Client_ReSendSMSConfirmAccount", prms,
                new ServerCallback() {
                    @Override
                    public void onSuccess(String Url, JSONObject jsonRoot) {
                        callbacktomain.onSuccess(Url, jsonRoot);
                    }
                });
    }


    public void ChangeLang(String strLang, final ServerCallback callbacktomain) {
        Log.i("UserModel", "ChangeLang");

        GeneralModel generalM = new GeneralModel(ctx);

        HashMap<String, String> prms = new HashMap<>();
        // The caller's language code is sent rather than DefaultLang2Letter, and the singleton is
        // not updated here.
        prms.put("NLang", strLang);


        generalM.CallAPI("/API/ChangeLang", prms,
                new ServerCallback() {
                    @Override
                    public void onSuccess(String Url, JSONObject jsonRoot) {
                        callbacktomain.onSuccess(Url, jsonRoot);
                    }
                });
    }


}
