/*
 * A fragment that hosts a ViewPager2 paged by PagerAdapterListMembers and linked to a TabLayout,
 * with titled tabs for positions 0 to 4. Its lifecycle methods must run in this order: onAttach
 * stores the context and host listener, onCreate registers a local broadcast receiver, and
 * onDestroy removes it. When shown, ActionONDisplay reads a pending job code from the MyProperties
 * singleton to choose a tab, then broadcasts a reload request. setUserVisibleHint can fire before
 * the view exists, so CalledBeforeView defers that work until onViewCreated. Other code can switch
 * tabs by sending a "ChangeTab" broadcast.
 */
package com.dratebex.zawagapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * The host activity must implement OnFragmentInteractionListener, or onAttach throws.
 */
public class ListMembers extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private Context mContext;
    private String TAG = "ListMembers";

    /**
     * Set when the fragment becomes visible before its view exists. onViewCreated reads and resets
     * it so ActionONDisplay runs once, and hiding the fragment clears it.
     */
    private boolean CalledBeforeView = false;

    private OnFragmentInteractionListener mListener;

    public ListMembers() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ListMembers.
     */
    public static ListMembers newInstance(String param1, String param2) {
        ListMembers fragment = new ListMembers();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Assigned in onViewCreated, so the receiver and ActionONDisplay rely on the view having been
     * created.
     */
    ViewPager2 viewPagerListMembers;
    PagerAdapterListMembers PagerAdapterLM;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // mContext is set in onAttach, which runs before onCreate, so it is available here. Only
        // broadcasts with the exact action "ActionsForListMemebersFreg" (spelling included) reach
        // mMessageReceiver, until onDestroy.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("ActionsForListMemebersFreg"));
    }

    @Override
    public void onDestroy() {
        // Mirrors the registration in onCreate. mContext is not cleared by onDetach, so it still
        // holds the attach-time context here.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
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
        // Any other host fails at attach time with a RuntimeException naming that context.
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
        // Once detached, onButtonPressed does nothing.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_list_members, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewPagerListMembers = view.findViewById(R.id.ListMembersPagerSwipe);
        // The adapter is built from the host activity, not from this fragment.
        PagerAdapterLM = new PagerAdapterListMembers(getActivity());

        // The callback only forwards to the base class and adds no behaviour.
        viewPagerListMembers.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });

        TabLayout ListMembersTabLayout = view.findViewById(R.id.ListMembersTabLayout);
        // The adapter must be set before TabLayoutMediator.attach, which throws if the pager has
        // no adapter.
        viewPagerListMembers.setAdapter(PagerAdapterLM);

        // Each tab's text comes from Titles. For example, position 2 shows the who_fav_my_profile
        // string.
        new TabLayoutMediator(ListMembersTabLayout, viewPagerListMembers,
                (tab, position) -> tab.setText(Titles(position))
        ).attach();


        // Runs the display work that setUserVisibleHint postponed because the view was not ready.
        if (CalledBeforeView) {
            CalledBeforeView = false;
            ActionONDisplay();
        }
    }

    /**
     * Maps a tab position to its string resource. Positions outside 0 to 4 give an empty title.
     */
    private String Titles(int pos) {
        String t = "";
        switch (pos) {
            case 0:
                t = getString(R.string.passed_by);
                break;
            case 1:
                t = getString(R.string.my_fav);
                break;
            case 2:
                t = getString(R.string.who_fav_my_profile);
                break;
            case 3:
                t = getString(R.string.visit_my_page);
                break;
            case 4:
                t = getString(R.string.i_blocked);
                break;
        }

        return t;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            // A null view means onViewCreated has not run yet, so the pager is not available and
            // the work is postponed.
            if (getView() == null) {
                Log.i(TAG, "Not READY");
                CalledBeforeView = true;
                return;
            }
            ActionONDisplay();
        } else {
            // Hiding clears the shared visibility flag and any postponed display call.
            MyProperties.getInstance().ListMembersFragmentVisible = false;
            CalledBeforeView = false;
        }
    }

    /**
     * Each job code is reset to "0" after use so it selects a tab only once. For example, "1114"
     * selects tab 3 without animation. Any other code leaves the current tab unchanged, but the
     * reload broadcast is still sent.
     */
    void ActionONDisplay() {
        MyProperties.getInstance().ListMembersFragmentVisible = true;
        String MAJ = MyProperties.getInstance().MyMenuAfterNotificationJOB;
        if (MAJ.equals("4")) {
            MyProperties.getInstance().MyMenuAfterNotificationJOB = "0";
            viewPagerListMembers.setCurrentItem(2, false);
        } else if (MAJ.equals("99") || MAJ.equals("1114")) {
            MyProperties.getInstance().MyMenuAfterNotificationJOB = "0";
            viewPagerListMembers.setCurrentItem(3, false);
        } else if (MAJ.equals("1115")) {
            MyProperties.getInstance().MyMenuAfterNotificationJOB = "0";
            viewPagerListMembers.setCurrentItem(1, false);
        }

        // Reload from server
        Intent intentDeclare = new Intent("ActionFromParentFragment");
        // The extras msg "ReloadFromServer" and pos "All" go to whatever registered for the
        // "ActionFromParentFragment" action.
        intentDeclare.putExtra("msg", "ReloadFromServer");
        intentDeclare.putExtra("pos", "All");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentDeclare);
    }

    /**
     * Sends the same reload broadcast as ActionONDisplay, without changing the tab or the
     * visibility flag.
     */
    void RefreshAction() {
        // Reload from server
        Intent intentDeclare = new Intent("ActionFromParentFragment");
        intentDeclare.putExtra("msg", "ReloadFromServer");
        intentDeclare.putExtra("pos", "All");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentDeclare);
    }

    /**
     * Expects msg "ChangeTab" and pos as a decimal tab index. For example, pos "1" shows tab 1
     * without animation. Other msg values are ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            System.out.println("ActionsForListMemebersFreg");
            String Thmsg = intent.getStringExtra("msg");
            String pos = intent.getStringExtra("pos");
            // The filter admits only this action, so this single case handles every delivery.
            switch (intent.getAction()) {
                case "ActionsForListMemebersFreg":
                    if (Thmsg.equals("ChangeTab")) {
                        viewPagerListMembers.setCurrentItem(Integer.parseInt(pos), false);
                    }
                    break;
            }
        }
    };

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
