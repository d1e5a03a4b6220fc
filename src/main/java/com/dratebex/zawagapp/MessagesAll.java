/*
 * Shows message threads as a paged RecyclerView list, switching between an inbox and an outbox
 * held in the shared MyProperties singleton. ReloadData asks MSGsModel for a page, fills DataArray
 * (the same list the adapter reads as mDataList) and stores the server's NextNum for the next
 * page. The scroll listener calls ReloadData again with NextNum near the end of the list. A
 * LoadRound counter drops replies that belong to an earlier first-page request. A long press
 * starts multi-select, taps then toggle rows by user id, and DeleteMSGs sends the chosen ids to
 * the server and reloads. Tab visibility, pull-to-refresh and the outbox button decide when the
 * first page is fetched again.
 */
package com.dratebex.zawagapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.MSGsModel;
import com.dratebex.zawagapp.View.MessagesCellData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesAll extends Fragment {
    /**
     * Host activity, set in onAttach and cleared in onDetach; onButtonPressed forwards to it only
     * while it is set.
     */
    private OnFragmentInteractionListener mListener;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * True while a page request is outstanding, and also left true after an empty page, so the
     * scroll listener asks for no more pages until ReloadData runs again.
     */
    private boolean loadingData = false;
    /**
     * NextNum is the paging offset last returned by the server; LoadRound grows with each
     * first-page request and tags replies so stale ones are ignored.
     */
    private int NextNum = 0, LoadRound = 0;
    public Bundle ReceivedExtra;
    private String Jobis = "Inbox";
    /**
     * Set once a reply has arrived; PrePareForOutbox clears it when the mailbox changes, which
     * makes the next tab showing reload.
     */
    private boolean DoOneLoadingAtLeast = false;
    private boolean ShowOnceAtleast = false; // to detect first time shown
    private boolean FirstAutoScrollOnCreateDisabled = false; // To prevent auto start reloading in recyclerview when creating with extra data
    private boolean ObserverExists = false;
    /**
     * Mailbox seen by the last PrePareForOutbox call, compared against the shared setting to
     * detect a change.
     */
    private String CurrentJobis = "";
    private TextView TOPTitle1, TOPTitle2;
    private Button BackSeleted, DeleteSelected, OutboxClick;
    private GeneralFunctions gnClass;
    private RelativeLayout BannerAddViewHolder;
    private LoadingAnimation LAC;
    private ConstraintLayout rl;
    private Context mContext;
    /**
     * Backing rows; the adapter's constructor points mDataList at this same list, so changes here
     * are what the list shows after a notify.
     */
    private ArrayList<MessagesCellData> DataArray = new ArrayList<MessagesCellData>();

    private GeneralModel GenModelClass;
    private boolean MultiSelectActive = false;
    /**
     * Selected rows are kept both as user ids, sent to the server on delete, and as adapter
     * positions, used only to repaint the selected views when selection ends.
     */
    private ArrayList<String> SelectedIndexRowsForDelete = new ArrayList<String>();
    private ArrayList<Integer> SelectedIndexRowsForDeletePositions = new ArrayList<Integer>();

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    public MessagesAll() {
        // Required empty public constructor
    }

    /**
     * Stores both values in the argument bundle; onCreate reads them back into mParam1 and
     * mParam2.
     */
    public static MessagesAll newInstance(String param1, String param2) {
        MessagesAll fragment = new MessagesAll();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Turns raw touches on the list into tap and long-press callbacks carrying the row's adapter
     * position.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        GestureDetector mGestureDetector;
        private MessagesAll.RecyclerItemClickListener.OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
            public void onLongItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView,MessagesAll.RecyclerItemClickListener.OnItemClickListener listener) {
            mListener = listener;
            // onSingleTapUp returning true makes the detector's onTouchEvent report the finished
            // tap, which is what fires onItemClick.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press is dropped for rows whose adapter position is -1.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && mListener != null && recyclerView.getChildAdapterPosition(child) >= 0) {
                        mListener.onLongItemClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });


        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // The gesture detector is fed only when a row lies under the touch; a consumed tap
            // returns true so the list does not also handle the event.
            View childView = view.findChildViewUnder(e.getX(), e.getY());

            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
                return true;
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent e) { }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
    }



    // Events based -------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_messages_all, container, false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Created on attach so onViewCreated can use it for click guards and ads.
        gnClass = new GeneralFunctions(context);
        // A host without the listener interface fails to attach with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        GenModelClass = new GeneralModel(mContext);


        DeleteSelected = view.findViewById(R.id.DeleteSelected_MessagesAll);
        BackSeleted = view.findViewById(R.id.BackFromSelected_MessagesAll);
        // Selection controls start hidden; onLongItemClick shows them and CancelSelect hides them
        // again.
        BackSeleted.setVisibility(View.GONE);
        DeleteSelected.setVisibility(View.GONE);

        BackSeleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PreventDubelClick returning true drops a repeated tap.
                if (gnClass.PreventDubelClick()) {
                    return;
                }

                CancelSelect();
            }
        });


        DeleteSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gnClass.PreventDubelClick()) {
                    return;
                }

                DeleteMSGs();
            }
        });


        TOPTitle1 = view.findViewById(R.id.TOPTitle1_Messages);
        TOPTitle2 = view.findViewById(R.id.TOPTitle2_Messages);


        mRecyclerView = view.findViewById(R.id.reyclerview_messageinboxoutbox);

        System.out.println("onViewCreated MessagesAll");


        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);


        mRecyclerView.addOnItemTouchListener(
                new MessagesAll.RecyclerItemClickListener(mContext, mRecyclerView, new MessagesAll.RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {

                        // Outside multi-select a tap opens the conversation with that row's user.
                        if (MultiSelectActive == false) {
                            View SelectedView = mRecyclerView.getLayoutManager().findViewByPosition(position);
                            if (SelectedView == null)
                                return;
                            // Hides the unread marker now and sets IsNewMSG to "1" so a later bind
                            // keeps it hidden, since onBindViewHolder shows the marker only for
                            // "0".
                            SelectedView.findViewById(R.id.IsRead_Messages).setVisibility(View.GONE);
                            String UserID = mDataList.get(position).UserID;

                            mDataList.get(position).IsNewMSG = "1";

                            Log.d("MessagesAll", "Short Click");

                            Intent intent = new Intent(mContext, MSGView.class);
                            intent.putExtra("UserID", mDataList.get(position).UserID);
                            intent.putExtra("UserName", mDataList.get(position).TheUserName);
                            intent.putExtra("ComeFrom", "MessagesAll");
                            intent.putExtra("IsUserOnline", "1");
                            // The row's flag string becomes a boolean: only "1" allows
                            // attachments.
                            intent.putExtra("CanAddAttachment",  mDataList.get(position).CanAddAttachment.equals("1"));
                            startActivity(intent);
                            
                            gnClass.ShowAdInterstitial();



                        }else{

                            // A row without a view drops the tap, as does a position of -1 (a tap
                            // just after a reload, before the rows are laid out again).
                            View SelectedView = mRecyclerView.getLayoutManager().findViewByPosition(position);
                            if (SelectedView == null)
                                return;
                            String UserID = mDataList.get(position).UserID;


                            // In multi-select a tap toggles the row by user id; a deselected row
                            // gets back its alternating color, LTDColor for even positions and
                            // RTDColor for odd.
                            if (SelectedIndexRowsForDelete.contains(UserID)) {
                                SelectedView.setBackgroundColor(getResources().getColor(position % 2 == 0 ? R.color.LTDColor : R.color.RTDColor));
                                SelectedIndexRowsForDelete.remove(UserID);
                                // The cast picks remove(Object), taking out the value equal to
                                // position rather than the element at that index; for position 3
                                // in [5, 3] it leaves [5].
                                SelectedIndexRowsForDeletePositions.remove((Integer)position);

                            }else{

                                SelectedIndexRowsForDelete.add(mDataList.get(position).UserID);
                                SelectedView.setBackgroundColor(getResources().getColor(R.color.SelectedMSG_MessagesAll));

                                SelectedIndexRowsForDeletePositions.add(position);
                                System.out.println("position " + position);
                            }


                        }




                    }

                    @Override public void onLongItemClick(View view, int position) {


                        // A long press only starts selection; during selection it does nothing and
                        // taps do the toggling.
                        if (MultiSelectActive) {
                            return;
                        }

                        Log.d("MessagesAll", "Long Click");


                        MultiSelectActive = true;

                        TOPTitle1.setVisibility(View.GONE);
                        TOPTitle2.setVisibility(View.GONE);
                        BackSeleted.setVisibility(View.VISIBLE);
                        DeleteSelected.setVisibility(View.VISIBLE);




                        // The pressed row becomes the first selected one.
                        SelectedIndexRowsForDelete.add(mDataList.get(position).UserID);
                        SelectedIndexRowsForDeletePositions.add(position);

                        View SelectedView = mRecyclerView.getLayoutManager().findViewByPosition(position);

                        SelectedView.setBackgroundColor(getResources().getColor(R.color.SelectedMSG_MessagesAll));


                    }
                })
        );



        // The loading overlay and the banner both attach to the root layout, which is also kept in
        // rl.
        LAC = LoadingAnimation.getInstance(rl = getView().findViewById(R.id.MessagesAll));



        BannerAddViewHolder = gnClass.AddBannerAdMob(rl);
        gnClass.AddInterstitialAdMob();


        // ReloadData notifies mAdapter, so the adapter is set before any load below.
        mAdapter = new Myadapter(DataArray);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(ActionsForScroll);


        Log.d("MessagesAll", "onViewCreated");


        // Whichever comes second, this call or the first visible setUserVisibleHint, starts the
        // first load: if the view is made first only the flag is set here and the visibility
        // callback loads; if visibility came first the flag is already set and this line loads.
        if (ShowOnceAtleast)
            ReloadData(0);

        ShowOnceAtleast = true;


        final SwipeRefreshLayout pullToRefresh = getView().findViewById(R.id.pullToRefresh_MessagesAll);
        // Pull-to-refresh reloads the first page and stops the spinner at once, leaving the
        // loading overlay to show progress.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ReloadData(0);
                pullToRefresh.setRefreshing(false);
            }
        });


        OutboxClick = view.findViewById(R.id.Outbox_MessagesAll);
        OutboxClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the shared mailbox from a set non-Inbox value back to Inbox, otherwise
                // to Outbox; the button then names the other mailbox.
                if (!MyProperties.getInstance().MessagesAll_JOBIS.isEmpty() && MyProperties.getInstance().MessagesAll_JOBIS != "Inbox"){
                    MyProperties.getInstance().MessagesAll_JOBIS = "Inbox";
                    OutboxClick.setText(R.string.outbox_msgs);
                }else{
                    MyProperties.getInstance().MessagesAll_JOBIS = "Outbox";
                    OutboxClick.setText(R.string.inbox_msgs);
                }

                // PrePareForOutbox records the change before the first page of the new mailbox is
                // requested.
                PrePareForOutbox();
                ReloadData(0);
            }
        });




    }

    /**
     * Binds mDataList rows to cells whose backgrounds alternate by view type.
     */
    public class Myadapter extends  RecyclerView.Adapter<Myadapter.MyViewHolder>{

        public class MyViewHolder extends RecyclerView.ViewHolder{

            TextView SenderName, LastReply, IsRead;

            public MyViewHolder(View itemView) {
                super(itemView);

                SenderName = itemView.findViewById(R.id.SenderName_Messages);
                LastReply = itemView.findViewById(R.id.Time_Messages);
                IsRead = itemView.findViewById(R.id.IsRead_Messages);

            }
        }



        public Myadapter(ArrayList<MessagesCellData> SubscribeModel) {
            MessagesAll.this.mDataList = SubscribeModel;
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {



            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.inboxoutbox_messages_cell, parent, false);

            // View type 1 (even positions, e.g. 0 and 2) gets LTDColor and type 2 (odd) gets
            // RTDColor; the color is set once at inflation, and cells are only reused within the
            // same type, so it stays matched.
            if (viewType == 1) {
                rootView.setBackgroundColor(getResources().getColor(R.color.LTDColor));
            }else{
                rootView.setBackgroundColor(getResources().getColor(R.color.RTDColor));
            }


            return new MyViewHolder(rootView);
        }



        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {


            holder.SenderName.setText(mDataList.get(position).TheUserName);
            holder.LastReply.setText(mDataList.get(position).LastReply);

            // ReadStatus "0" shows the unread marker; any other value hides it.
            if (mDataList.get(position).IsNewMSG.equals("0"))
                holder.IsRead.setVisibility(View.VISIBLE);
            else
                holder.IsRead.setVisibility(View.GONE);


        }

        @Override
        public int getItemViewType(int position) {
            if (position % 2 == 0)
                return 1;
            else
                return 2;
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }
    }


    /**
     * Requests the next page when a downward scroll reaches the end of the list.
     */
    private RecyclerView.OnScrollListener ActionsForScroll = new RecyclerView.OnScrollListener() {


        // Becomes true on the first downward scroll; until then onScrollStateChanged handles
        // paging.
        private boolean HasMoreThanNeeded = false;
        int visibleItemCount;
        int totalItemCount;
        int pastVisiblesItems;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            System.out.println("Scrolling Function");
            // The first callback after the listener is added only sets the flag and returns.
            if(!FirstAutoScrollOnCreateDisabled){
                FirstAutoScrollOnCreateDisabled = true;
                return;
            }

            // Example: 5 visible rows starting at position 15 in a list of 20 gives 15 + 5 = 20 >=
            // 20, so the next page is requested with NextNum and the banner is hidden; further
            // from the end the banner shows.
            if (dy > 0) {
                HasMoreThanNeeded = true;
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                if (!loadingData) {
                    if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        loadingData = true;
                        Log.v("MessagesAll", "Last Item Wow !");
                        ReloadData(NextNum);
                        BannerAddViewHolder.setVisibility(View.GONE);
                    } else {
                        BannerAddViewHolder.setVisibility(View.VISIBLE);
                    }
                }

            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            // Before any downward scroll, a scroll state change with the first row fully visible
            // requests the next page, as long as no load is outstanding.
            if(HasMoreThanNeeded == false && loadingData == false
                    && mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0){
                Log.v("MessagesAll", "Scrolling Try");
                ReloadData(NextNum);
            }
        }
    };


    /**
     * Same list object as DataArray, assigned by the Myadapter constructor.
     */
    ArrayList<MessagesCellData> mDataList;
    /**
     * IsNext 0 starts over with a fresh first page; any other value is the offset of the next page
     * to append.
     */
    public void ReloadData(int IsNext){
        System.out.println("ReloadData MessagesAll Called");
        // A first-page request opens a new round, drops any selection, clears the needs-reload
        // flag and empties the list at once.
        if (IsNext == 0) {
            LoadRound++;
            CancelSelect();

            MyProperties.getInstance().MessagesAllNeedReload = false;
            DataArray.clear();
            mAdapter.notifyDataSetChanged();
        }




        // Reads the shared mailbox into Jobis; the column title becomes the receiver for the
        // outbox and the sender otherwise.
        if (!(Jobis = MyProperties.getInstance().MessagesAll_JOBIS).equals("Inbox")) {
            TOPTitle1.setText(R.string.reciver);
        }else{
            TOPTitle1.setText(R.string.sender);
        }


        if (IsNext == 0)
            LAC.LoadingShow(true, false);
        else
            LAC.LoadingShow(false, true);


        loadingData = false;
        // Blocks scroll-triggered requests until the reply arrives.
        loadingData = true;


        // The round at request time, compared with LoadRound when the reply arrives.
        final int ThisRound = LoadRound;
        new MSGsModel(mContext).MSGsList(IsNext, Jobis, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject JSONMain) {

                // A reply to a request made before the list started over (another mailbox, a
                // refresh) is dropped; the newer request's reply fills the list.
                if (ThisRound != LoadRound)
                    return;

                LAC.LoadingHide();


                // The busy flag is cleared before the login check, so a reply rejected there still
                // leaves paging open.
                loadingData = false;

                DoOneLoadingAtLeast = true;

                System.out.println("Reload Response1" + Jobis);


                // KeepLoginedCheck decides whether the reply may be used; on false nothing more is
                // read.
                if(!GenModelClass.KeepLoginedCheck(result, getActivity(), JSONMain))
                    return ;


                try {
                    System.out.println("Reload Response2" + Jobis);


                    JSONArray MachedData = JSONMain.getJSONArray("Result");
                    // A first page replaces the rows.
                    if (IsNext == 0)
                        DataArray.clear();
                    // An empty page keeps loadingData true, stopping further scroll paging until
                    // the next ReloadData.
                    if (!(MachedData.length() > 0))
                        loadingData = true;
                    // The server's NextNum becomes the offset passed by the next scroll-triggered
                    // load.
                    NextNum = Integer.parseInt(JSONMain.optString("NextNum"));

                    // Inbox rows take the user id from FromID, outbox rows from ToID.
                    String OfferKey = "FromID";
                    if (!Jobis.equals("Inbox"))
                        OfferKey =  "ToID";

                    for (int i = 0; i < MachedData.length(); i++) {

                        JSONObject Items = MachedData.getJSONObject(i);

                        MessagesCellData ListItem = new MessagesCellData();
                        ListItem.UserID = Items.optString(OfferKey);
                        ListItem.TheUserName = Items.optString("UserName");
                        ListItem.LastReply = Items.optString("SentDate");
                        ListItem.IsNewMSG = Items.optString("ReadStatus");
                        ListItem.CanAddAttachment = Items.optString("CanAddAttachment");

                        System.out.println(Items);

                        DataArray.add(ListItem);
                    };


                    mAdapter.notifyDataSetChanged();

                } catch (JSONException e) {

                }

            }
            });

    }


    /**
     * On becoming visible after the first time, reloads the inbox when no reply has arrived since
     * the last mailbox change, the new-message badge is not "0", or MessagesAllNeedReload is set.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            System.out.println("MessagesAll setUserVisibleHint Shown");

            // Be sure the first time is shown through OnCreateView not here
            if (!ShowOnceAtleast)
                ShowOnceAtleast = true;
            else {


                // To Check if agood loading already done and then check if we want to refresh or not
                if (!DoOneLoadingAtLeast ||
                        (!MyProperties.getInstance().BadgeNumNewMSGs.equals("0")) ||
                        MyProperties.getInstance().MessagesAllNeedReload)
                    RecallInbox();


            }
        } else {
            System.out.println("MessagesAll setUserVisibleHint Not Shown");

            // Leaving the tab resets to Inbox, so the next showing starts on the inbox (reloaded
            // when the mailbox changed).
            MyProperties.getInstance().MessagesAll_JOBIS = "Inbox";
            // Records the mailbox change so the next showing counts as not yet loaded.
            PrePareForOutbox();

            ObserverExists = false;
        }
    }


    /**
     * Leaves selection mode and repaints selected rows still on screen with their alternating
     * color; positions no longer laid out have no view and are skipped.
     */
    private void CancelSelect(){
        TOPTitle1.setVisibility(View.VISIBLE);
        TOPTitle2.setVisibility(View.VISIBLE);
        BackSeleted.setVisibility(View.GONE);
        DeleteSelected.setVisibility(View.GONE);

        MultiSelectActive = false;

        try {
            for (int indexPos: SelectedIndexRowsForDeletePositions) {
                View SelectedView = mRecyclerView.getLayoutManager().findViewByPosition(indexPos);
                if (SelectedView != null)
                    SelectedView.setBackgroundColor(getResources().getColor(indexPos % 2 == 0 ? R.color.LTDColor : R.color.RTDColor));
            }
        } catch (IllegalStateException e) {
                // unfortunately view Recycler is detached
        }

        SelectedIndexRowsForDeletePositions.clear();
        SelectedIndexRowsForDelete.clear();


    }

    /**
     * With nothing selected this just ends selection; otherwise the ids are joined each with a
     * trailing comma, e.g. ids 12 and 40 give "12,40,", and sent in one request.
     */
    private void DeleteMSGs() {
        if (SelectedIndexRowsForDelete.size() <= 0) { // Nothing to delete
            CancelSelect();
            return;
        }


        String StringIDsToDelete = "";
        for (int i = 0; i < SelectedIndexRowsForDelete.size(); i++){
            StringIDsToDelete += SelectedIndexRowsForDelete.get(i) + ",";
        }

        new MSGsModel(mContext).DeleteAllMSGs(StringIDsToDelete, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject JSONMain) {

                // For a reply accepted by the login check, selection ends and the first page is
                // reloaded to show what remains.
                if(!GenModelClass.KeepLoginedCheck(result, getActivity()))
                    return ;


                CancelSelect();

                SelectedIndexRowsForDelete.clear();
                SelectedIndexRowsForDeletePositions.clear();

                ReloadData(0);

            }
        });
    }

    /**
     * Reloads the first page and jumps to the top row.
     */
    void RefreshAction() { // Apply Refresh and scroll to top
        ReloadData(0);
        mLayoutManager.scrollToPositionWithOffset(0, 0);
        return;
    }
    /**
     * Forces the inbox, resets the button to offer the outbox, and reloads from the first page.
     */
    void RecallInbox() {
        MyProperties.getInstance().MessagesAll_JOBIS = "Inbox";
        OutboxClick.setText(R.string.outbox_msgs);
        ReloadData(0);

    }



    /**
     * On a change of the shared mailbox since the last call, DoOneLoadingAtLeast is cleared so
     * setUserVisibleHint reloads; then the new value is recorded.
     */
    public void PrePareForOutbox() {
        if (! CurrentJobis.equals(MyProperties.getInstance().MessagesAll_JOBIS) )
            DoOneLoadingAtLeast = false;

        CurrentJobis = MyProperties.getInstance().MessagesAll_JOBIS;
        return;
    }


    /**
     * Implemented by the host activity; onAttach requires it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
