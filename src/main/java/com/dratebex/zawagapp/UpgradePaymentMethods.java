/*
 * Builds the list of payment options for upgrading an account and hands the chosen option to
 * UpgradeOffers. onCreate first adds at most one store-billing row, chosen by the store setting
 * and its config flag, and then adds one row for each entry of the PaymentMethodsList array parsed
 * from the "GetData" JSON extra. The inner adapter shows each row's TitleStander with a bundled
 * icon for PType "0", "-2" or "-3", or with an image that Glide loads from IconFile. Tapping a row
 * opens UpgradeOffers with the untouched GetData string, SelectedTypeID, the row's title and its
 * PType, and rows alternate between two background colours by position.
 */
package com.dratebex.zawagapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratebex.zawagapp.LibsG.General.ClickListener;
import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.GlideApp;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.View.UpgradePaymentMethodsCellData;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradePaymentMethods  extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private GeneralFunctions gnClass;
    private ConstraintLayout rl;
    Bundle ReceivedExtra;
    private GeneralModel GenModelClass;
    private  String PODATAString;
    private  String SelectedTypeID;
    private ArrayList<UpgradePaymentMethodsCellData> DataArray = new ArrayList<>();
    private JSONArray PaymentMethodsList;
    private JSONObject GetData;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_payment_methods);
        ReceivedExtra = getIntent().getExtras();
        gnClass = new GeneralFunctions(this);

        /**** Store ****/
        String CheckStore = MyProperties.getInstance().Store;
        // Store "0" adds no store row. Otherwise a row is added only when the store value and its
        // config flag (which must be "1") both match, so DataArray holds at most one store row and
        // it is always first.
        if(!CheckStore.equals("0")){
            // Title and IconFile stay empty for store rows, because the adapter picks their icon
            // from PType instead.
            UpgradePaymentMethodsCellData ListOfMember_data = new UpgradePaymentMethodsCellData();
            ListOfMember_data.Title = "";
            ListOfMember_data.IconFile = "";

            // PType "0" selects the bundled paygoogle icon in onBindViewHolder and is passed to
            // UpgradeOffers as PaymentMethodType.
            if( CheckStore.equals("1") && gnClass.Config().optString("Android_PlayBilling").equals("1") ) {
                ListOfMember_data.TitleStander = getString(R.string.payment_by_google_store);
                ListOfMember_data.PType = "0";
                DataArray.add(ListOfMember_data);
            }else if( CheckStore.equals("2") && gnClass.Config().optString("Android_HuaweiBilling").equals("1") ) {
                ListOfMember_data.TitleStander = getString(R.string.payment_by_huawei);
                ListOfMember_data.PType = "-2";
                DataArray.add(ListOfMember_data);
            }else if( CheckStore.equals("3") && gnClass.Config().optString("Android_AmazonBilling").equals("1") ) {
                ListOfMember_data.TitleStander = getString(R.string.payment_by_amazon);
                ListOfMember_data.PType = "-3";
                DataArray.add(ListOfMember_data);
            }

        }


        /***************** Custom Toolbar *****************/
        gnClass = new GeneralFunctions(this);
        gnClass.CustomToolBar( this, getString(R.string.upgrade_account) );
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);    //hide the title
        /***************** Custom Toolbar *****************/


        PODATAString = ReceivedExtra.getString("GetData");
        SelectedTypeID   = ReceivedExtra.getString("SelectedTypeID");

        /* Start Get Data */

                try {

                    // If the string does not parse, control jumps to the catch below and DataArray
                    // keeps only the store row, if there is one; the list is still built.
                    GetData = new JSONObject(PODATAString);
                    // optJSONArray gives null when the key is missing or is not an array.
                    PaymentMethodsList = GetData.optJSONArray("PaymentMethodsList");

                            if( GetData!=null && PaymentMethodsList!=null && PaymentMethodsList.length()< 0 ){
                                return ;
                            }

                            // Server rows are appended after the store row, in array order.
                            for(int i =0 ;i<PaymentMethodsList.length();i++) {

                                JSONObject key = PaymentMethodsList.getJSONObject(i);
                                UpgradePaymentMethodsCellData ListOfMember_data = new UpgradePaymentMethodsCellData();
                                ListOfMember_data.Title = key.optString("Title");
                                ListOfMember_data.TitleStander = key.optString("TitleStander");
                                ListOfMember_data.IconFile = key.optString("IconFile");
                                // Any PType other than "0", "-2" or "-3" makes the adapter load
                                // IconFile through Glide.
                                ListOfMember_data.PType = key.optString("PType");


                                DataArray.add(ListOfMember_data);

                            }


                } catch (JSONException e1) {
                    // The logged value is null when the JSON string itself failed to parse,
                    // because the array had not been read yet.
                    FirebaseCrashlytics.getInstance().log("ErrorNa"+PaymentMethodsList);
 e1.printStackTrace();}


        rl = findViewById(R.id.UpgradePaymentMethodConstrint);
        rl.setBackgroundColor(getResources().getColor(R.color.MainPageBackground));

        mRecyclerView = findViewById(R.id.RecyclerView_UpgradePaymentMethods);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter keeps this same DataArray, which is already filled. Navigation is attached
        // per row in onBindViewHolder; this listener only receives taps on the whole item view.
        mAdapter = new Myadapter(DataArray ,new ClickListener() {
            @Override
            public void onPositionClicked(int position,int Type) {
            }
        });
        mRecyclerView.setAdapter(mAdapter);


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is acted on, as a back press; every item is reported as
        // handled.
        switch (item.getItemId()){
            case android.R.id.home: {
                onBackPressed();
            }
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by the one LocaleHelper returns, so getString and the
        // layouts resolve through it.
        super.attachBaseContext(LocaleHelper.onCreate(newBase));
    }


    public class Myadapter extends RecyclerView.Adapter<Myadapter.MyViewHolder> {

        private ArrayList<UpgradePaymentMethodsCellData> mDataList;
        private final ClickListener listener;
        public Myadapter(ArrayList<UpgradePaymentMethodsCellData> myDataList ,ClickListener listener) {
            mDataList = myDataList;
            this.listener = listener;
        }

        @Override
        public int getItemViewType(int position) {
            // Even positions get type 1 and odd positions type 2. For example, position 3 gives 2,
            // which is the RTDColor stripe.
            if (position % 2 == 0) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public UpgradePaymentMethods.Myadapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.upgrademain_paymentmethod_cell, parent , false);

            if (viewType == 1) {
                // The colour is set once, at inflation. This works because RecyclerView reuses a
                // holder only for its own view type.
                v.setBackgroundColor(getResources().getColor(R.color.LTDColor));
            } else {
                v.setBackgroundColor(getResources().getColor(R.color.RTDColor));
            }


            final MyViewHolder myViewHolder = new MyViewHolder(v , listener);
            return myViewHolder;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView Title;
            ImageView IconFile;
            public ConstraintLayout UpgradePaymentMethodCell;

            private final WeakReference<ClickListener> listenerRef;
            public MyViewHolder(View itemView , ClickListener listener) {
                super(itemView);

                listenerRef = new WeakReference<>(listener);
                Title = itemView.findViewById(R.id.TitleMethod_upgradePaymentMethods);
                IconFile = itemView.findViewById(R.id.Icon_upgradePaymentMethods);
                UpgradePaymentMethodCell = itemView.findViewById(R.id.UpgradePaymentMethodCell);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // A tap is dropped when gnClass.PreventDubelClick() returns true.
                if(  gnClass.PreventDubelClick()){
                    return;
                }
                listenerRef.get().onPositionClicked(getAdapterPosition(),0);
            }
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element

            holder.Title.setText(mDataList.get(position).TitleStander);

            // The three store PTypes map to bundled drawables; every other PType goes to the Glide
            // branch.
            if(mDataList.get(position).PType.equals("0")){
                holder.IconFile.setImageResource(R.drawable.paygoogle);
            }else if(mDataList.get(position).PType.equals("-2")){
                holder.IconFile.setImageResource(R.drawable.hwapay);
            }else if(mDataList.get(position).PType.equals("-3")){
                holder.IconFile.setImageResource(R.drawable.amazonpay);
            }else {

                // All three image sources are cleared first, so a recycled holder does not keep
                // the previous row's bundled icon while the remote image loads.
                holder.IconFile.setImageResource(0);
                holder.IconFile.setImageDrawable(null);
                holder.IconFile.setImageURI(null);

                // Glide is bound to this activity, so the request follows the activity's
                // lifecycle.
                GlideApp.with(UpgradePaymentMethods.this)
                        .load(mDataList.get(position).IconFile)
                        .centerCrop()
                        .into(holder.IconFile);
            }



            // The listener is rebuilt on every bind and captures this position, so it reads the
            // row that is bound now.
            holder.UpgradePaymentMethodCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /* Ignore repeated clicks */
                    if(  gnClass.PreventDubelClick()){
                        return;
                    }
                    Intent myIntent = new Intent(UpgradePaymentMethods.this, UpgradeOffers.class);
                    // UpgradeOffers receives the same raw JSON string this screen received, not
                    // the parsed list.
                    myIntent.putExtra("GetData",  PODATAString);
                    myIntent.putExtra("SelectedTypeID", SelectedTypeID);
                    myIntent.putExtra("Title", mDataList.get(position).TitleStander);
                    myIntent.putExtra("PaymentMethodType", mDataList.get(position).PType);
                    startActivity(myIntent);
                }
            });


        }



        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mDataList.size();
        }

    }



}
