/*
 * Loads the latest notifications from the server into a list and routes a tapped entry to a tab of
 * the main screen. onCreate binds Myadapter to the DataArray field and then calls ReloadData,
 * whose server callback refills that same list and tells the adapter to redraw. After a successful
 * login check, the callback also resets the shared new-notification badge count to "0" and
 * broadcasts "MultiJobsForTabBar" so the tab bar refreshes it. A tap on a row calls GoSelect,
 * which closes this screen and sends another "MultiJobsForTabBar" broadcast, for some types after
 * leaving a follow-up job in MyProperties for the receiver.
 */
package com.dratebex.zawagapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.NotificationsModel;
import com.dratebex.zawagapp.View.NotificationsCellData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsShow extends AppCompatActivity {

    private boolean DoOneLoadingAtLeast = false;
    private boolean ShowOnceAtleast = false;
    private boolean loadingData = false;
    private boolean ViewCreated = false;
    private boolean MustFireFirstCall = false;
    private boolean FirstApper = false;
    private boolean IsShown = false;
    private TextView emptyView;
    private GeneralModel GenModelClass;
    private Context mContext;
    private GeneralFunctions gnClass;
    private ConstraintLayout rl;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * The adapter is built on this same list, so ReloadData changes it in place and only needs
     * notifyDataSetChanged to redraw; assigning a new list to this field would leave the adapter
     * showing the old one.
     */
    private ArrayList<NotificationsCellData> DataArray = new ArrayList<NotificationsCellData>();
    private LoadingAnimation LAC;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_notification);

        mContext = this;
        gnClass = new GeneralFunctions(this);

        new GeneralFunctions(this).CustomToolBar(this, getString(R.string.notifications_current));

        GenModelClass = new GeneralModel(this);


        mRecyclerView = findViewById(R.id.reyclerview_notifications);
        ViewCreated = true;

        emptyView = findViewById(R.id.empty_MainPage);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager = new LinearLayoutManager(mContext));

        // The adapter is set before ReloadData runs, so the callback's notifyDataSetChanged always
        // has an adapter to notify.
        mAdapter = new NotificationsShow.Myadapter(DataArray);
        mRecyclerView.setAdapter(mAdapter);

        rl = findViewById(R.id.NotificationsFragment);
        // LAC must exist before ReloadData, which shows the loading animation on rl right away.
        LAC = LoadingAnimation.getInstance(rl);

        ReloadData();
        ShowOnceAtleast = true;
    }


    /**
     * Shows the loading animation and asks NotificationsModel for the latest notifications;
     * everything else happens in the callback, which runs later when the server answers, and
     * replaces the whole list rather than appending to it.
     */
    private void ReloadData() {
        loadingData = false;
        Log.d("Notifircation", "ReloadDataFunc");

        LAC.LoadingShow(true, false);

        if (!loadingData) {
            loadingData = true;

            NotificationsModel NofModelClass = new NotificationsModel(this);
            NofModelClass.GetLastNotification(new ServerCallback() {
                @Override
                public void onSuccess(String ResultFromServer, JSONObject valu) {
                    LAC.LoadingHide();
                    // The old rows are cleared and redrawn before the login check, so when the
                    // check fails the list is left empty instead of showing earlier entries.
                    DataArray.clear();

                    mAdapter.notifyDataSetChanged();

                    loadingData = false;
                    DoOneLoadingAtLeast = true;

                    // When KeepLoginedCheck returns false the callback stops here: the badge is
                    // not reset and no rows are added.
                    if (!GenModelClass.KeepLoginedCheck(ResultFromServer, NotificationsShow.this, valu)) {
                        return;
                    }

                    // Set before the broadcast below so the tab bar reads the new value when it
                    // handles it.
                    MyProperties.getInstance().BadgeNumNewNotifications = "0";

                    // Tell the tab bar to update the notifications badge
                    Intent intent = new Intent("MultiJobsForTabBar");
                    intent.putExtra("Update3BadgeNum", "1");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    Log.d("Nofitifains", "ReloadDataFunc \u064cResultFrom Server");

                    int DataCount;
                    JSONArray arr;
                    try {
                        // A missing "Result" key or an unreadable entry throws JSONException and
                        // skips the rest of this block, including the redraw and the empty check.
                        arr = valu.getJSONArray("Result");
                        DataCount = arr.length();

                        for (int i = 0; i < DataCount; i++) {
                            JSONObject Mypage = arr.getJSONObject(i);

                            // getString throws JSONException when "Status" is missing, so such an
                            // entry ends the loop, while the cell fields below use optString and
                            // do not throw.
                            System.out.println("ab " + Mypage.optString("NofType") + " " + Mypage.getString("Status"));

                            // A new notification of type 4 clears the cached profile image
                            if (Mypage.optString("NofType").equals("4") && Mypage.getString("Status").equals("1")) {
                                MyProperties.getInstance().clearMyProfileIMG = true;
                            }

                            NotificationsCellData CC = new NotificationsCellData();

                            // IsNew holds the raw Status text; onBindViewHolder treats only "1" as
                            // new.
                            CC.IsNew = Mypage.optString("Status");
                            // NotType must be integer text, because both click handlers pass it to
                            // Integer.parseInt.
                            CC.NotType = Mypage.optString("NofType");
                            CC.TheTime = Mypage.optString("AddDate");
                            CC.TheIcon = Mypage.optString("IMG");
                            CC.TheMSG = Mypage.optString("MSG");

                            DataArray.add(CC);
                        }

                        mAdapter.notifyDataSetChanged();
                        FirstApper = false;

                        // The empty view is made visible only after a parse that produced no rows.
                        if (DataArray.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                    }
                }
            });
        }
    }


    /**
     * As an inner class the adapter reaches the activity's resources, gnClass and GoSelect
     * directly.
     */
    public class Myadapter extends RecyclerView.Adapter<Myadapter.MyViewHolder> {


        private ArrayList<NotificationsCellData> mDataList;

        public Myadapter(ArrayList<NotificationsCellData> arr) {
            mDataList = arr;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public NotificationsShow.Myadapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notifications_cell, parent, false);

            // Set different BackGround For LTD & RTD
            if (viewType == 1) {
                v.setBackgroundColor(getResources().getColor(R.color.NotificationLTDColor));
            } else {
                v.setBackgroundColor(getResources().getColor(R.color.NotificationRTDColor));
            }

            return new NotificationsShow.Myadapter.MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final NotificationsShow.Myadapter.MyViewHolder holder, int position) {

            holder.TheMSG.setText(mDataList.get(position).TheMSG);
            holder.TimeSent.setText(mDataList.get(position).TheTime);

            // Prefixing "&#x" makes Html.fromHtml read the IMG value as a hexadecimal character
            // reference, so the icon is drawn as a text glyph in the ICON TextView rather than as
            // an image.
            CharSequence Mystring = Html.fromHtml("&#x" + mDataList.get(position).TheIcon).toString();
            holder.ICON.setText(Mystring);

            // Only the exact string "1" counts as new; any other Status gets the old color.
            if (mDataList.get(position).IsNew.equals("1")) {
                holder.ICON.setTextColor(getResources().getColor(R.color.NotificationIconNew));
            } else {
                holder.ICON.setTextColor(getResources().getColor(R.color.NotificationIconOld));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Set Type 1 for LTD Item
            if (position % 2 == 0) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }


        // Provide a reference to the views for each data item
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView TheMSG, TimeSent, ICON;

            public MyViewHolder(View v) {
                super(v);
                ICON = v.findViewById(R.id.ICON_NotificationsCell);

                TheMSG = v.findViewById(R.id.TheMSG_NotificationsCell);

                TimeSent = v.findViewById(R.id.TimeSent_NotificationsCell);

                // Add Click Listener on TheMSG to go to the Selected Fragment
                TheMSG.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A true result means this tap is dropped as a repeat.
                        if (gnClass.PreventDubelClick()) {
                            return;
                        }

                        // getAdapterPosition reads the row's position at tap time, not the one it
                        // was bound at.
                        GoSelect(Integer.parseInt(mDataList.get(getAdapterPosition()).NotType));
                    }
                });


                // The row itself gets the same handler, so taps outside the message text also
                // navigate.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (gnClass.PreventDubelClick()) {
                            return;
                        }

                        GoSelect(Integer.parseInt(mDataList.get(getAdapterPosition()).NotType));
                    }
                });
            }
        }
    }

    // Closes this screen and asks the tab bar to switch tabs for the given notification type
    private void GoSelect(int NType) {
        // finish comes first, so the screen closes whatever the type, and the broadcast below is
        // still sent with this activity as context.
        finish();

        // ChangeTabBar stays "0" except for type 1, which sends "2"; types 2, 5, 3 and 8 instead
        // set MyMenuAfterNotificationJOB to "2", "4", "106" and "106". For example type 5 sends
        // "0" with job "4", while type 7 sends "0" and sets no job.
        String ValueCome = "0";
        if (NType == 1) {
            ValueCome = "2";
        } else if (NType == 2) {
            MyProperties.getInstance().MyMenuAfterNotificationJOB = "2";
        } else if (NType == 5) {
            MyProperties.getInstance().MyMenuAfterNotificationJOB = "4";
        } else if (NType == 8 || NType == 3) {
            MyProperties.getInstance().MyMenuAfterNotificationJOB = "106";
        }

        Intent intent = new Intent("MultiJobsForTabBar");
        intent.putExtra("ChangeTabBar", ValueCome);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, so nothing is passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // This activity's resources, including every getString call, come from the context
        // LocaleHelper.onCreate returns.
        super.attachBaseContext(LocaleHelper.onCreate(newBase));
    }
}
