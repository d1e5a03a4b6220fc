/*
 * Lists the upgrade offers for one membership type, taken from a JSON payload in the intent
 * extras, and lets the user buy one either through store in-app billing or through a web payment
 * page. PaymentMethodType picks the path: "0" creates GIAP and starts billing, "-2" prepares
 * product IDs but creates no billing object here, and any other value builds rows at once from the
 * server prices. On the store path, rows appear only when billing calls onBillingInitialized,
 * which keeps ProductsIDsWithPosition aligned index by index with DataArray. Taps reach
 * BuyWithGooglePlayAction or RedirectTOBrowser through the adapter's ClickListener. A completed
 * purchase is verified by the server, then the user is sent back to Start.
 */
package com.dratebex.zawagapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratebex.zawagapp.LibsG.General.ClickListener;
import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.General.TimedCache;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.LibsG.iap.GIAP;
import com.dratebex.zawagapp.LibsG.iap.MIXIAP;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.UpgradeModel;
import com.dratebex.zawagapp.Model.UsersModel;
import com.dratebex.zawagapp.View.UpgradePricesCellData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeOffers extends AppCompatActivity {
    private GeneralFunctions gnClass;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Rows shown by the list. The same instance is handed to Myadapter, so adding to it and then
     * calling notifyDataSetChanged updates the screen; onBindViewHolder reads this field directly.
     */
    private ArrayList<UpgradePricesCellData> DataArray = new ArrayList<>();
    LoadingAnimation LAC;
    Bundle ReceivedExtra;
    /**
     * Only PricesAndOffers entries whose TypeID equals this value become rows.
     */
    private String SelectedTypeID;
    /**
     * Set only by AddDataForNormalPaymentMethods. The store path leaves it false, so the adapter
     * shows the Local field, which there holds the store price.
     */
    private boolean ShowUSD = false;
    private String PaymentMethodType = "0", PODATAString;
    private GeneralModel GenModelClass;
    private ConstraintLayout rl;
    private JSONArray USDPaymentMethods, PaymentMethodsList;
    JSONArray PricesAndOffers;
    /**
     * Snapshot of the user's type and time left, taken in onCreate and compared in onResume to
     * detect an upgrade made in the browser.
     */
    private String LocalCurrency, CurrentUserTypeID = "", CurrentFinishTime = "";
    private JSONObject GetData;
    private String StartProductID = "";
    /**
     * Entry i is the store product ID for DataArray row i; both are appended together in
     * onBillingInitialized, so a tapped position maps straight to a product.
     */
    private ArrayList<String> ProductsIDsWithPosition = new ArrayList();
    /**
     * Blocks a second purchase request until onProductPurchased or onBillingError clears it.
     */
    private boolean BuyInProcess = false;
    /**
     * True for the "0" and "-2" paths; it switches off the membership check in onResume.
     */
    private boolean PayByStore=false;
    private TimedCache mTimedCache;
    /**
     * Keeps onBillingError from stacking dialogs; cleared only by that dialog's OK button.
     */
    boolean POPUP=false;
    //------MIX-IAP-----------
    public MIXIAP IAP;
    /**
     * Product IDs for every entry of every type, not just SelectedTypeID; built by PrepareIDs and
     * passed to GIAP.
     */
    private ArrayList<String> arrayListOfProductIds;
    /**
     * Store products keyed by productId, limited to IDs in arrayListOfProductIds. It stays null
     * until onBillingInitialized runs.
     */
    private Map<String, JSONObject> ProductsReturned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_offers);
        gnClass = new GeneralFunctions(this);
        GenModelClass = new GeneralModel(this);
        ReceivedExtra = getIntent().getExtras();
        SelectedTypeID = ReceivedExtra.getString("SelectedTypeID");
        // cache
        mTimedCache = TimedCache.getInstance(50, 900000); //millisec

        //---Setting-ToolBar-----------
        new GeneralFunctions(this).CustomToolBar(this, ReceivedExtra.getString("Title"));
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        // Taken before any payment so that onResume can compare against the server's later answer.
        CurrentUserTypeID = gnClass.UserInfo().optString("UserTypeID");
        CurrentFinishTime = gnClass.UserInfo().optString("FinishTimeLeft");

        rl = findViewById(R.id.UpgradeOffersConstrain);

        LAC = LoadingAnimation.getInstance(rl); // loading indicator
        // Raw JSON text; each data path parses it again into GetData.
        PODATAString = ReceivedExtra.getString("GetData");

        // Must be present in the extras, because the equals calls below run on it.
        PaymentMethodType = ReceivedExtra.getString("PaymentMethodType");
        // PaymentMethodType = 0 , means it comes from Google Play, so add products.
        if (PaymentMethodType.equals("0")){
            PayByStore = true;
            PrepareIDs();
//-----------------STORE-MIX-IAP----------------------
            IAP = new GIAP(this, arrayListOfProductIds);
            AddDataForGooglePlayStore();
        }else if(PaymentMethodType.equals("-2")){
            PayByStore = true;
            PrepareIDs();
            AddDataForGooglePlayStore();
        }else{
            AddDataForNormalPaymentMethods();
        }


        mRecyclerView = findViewById(R.id.RecyclerView_UpgradeOffers);
        //---------only if you making sure changes in content don't change child size.
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // create an Object for Adapter
        mAdapter = new Myadapter(DataArray, new ClickListener() {
            @Override
            public void onPositionClicked(int position, int TypeObject) {
                // "-3" also uses the store purchase flow on tap.
                if(PaymentMethodType.equals("0")||PaymentMethodType.equals("-2")||PaymentMethodType.equals("-3")){
                    BuyWithGooglePlayAction(position);
                }else{
                    // if it has real payment methods.
                    RedirectTOBrowser(position);
                }
            }
        });
        // set the adapter object to the Recyclerview
        mRecyclerView.setAdapter(mAdapter);

    }

    //---if-the-user's-membership-changed-restart-from-Start--------

    @Override
    protected void onResume() {
        super.onResume();
        // Only the web payment path checks membership. Each return to the foreground, for example
        // from the browser page, asks the server for fresh user info.
        if(!PayByStore) {
            System.out.println("onResume");
            MyProperties.getInstance().AppWakeup = "1";
            UsersModel userModelObj = new UsersModel(this);
            userModelObj.KeepUserOnline(new ServerCallback() {
                @Override
                public void onSuccess(String response, JSONObject responseObj) {
                    // A false result means the response was not a normal logged-in reply, so
                    // nothing is compared.
                    boolean isNormalResp = new GeneralModel(UpgradeOffers.this).KeepLoginedCheck(response, null);
                    if (!isNormalResp) {
                        return;
                    }
                    // A change in either the type or the time left counts as a completed upgrade.
                    // The cache is cleared and Start is opened with CLEAR_TOP.
                    if (!CurrentUserTypeID.equals(responseObj.optJSONObject("UserInfo").optString("UserTypeID")) || !CurrentFinishTime.equals(responseObj.optJSONObject("UserInfo").optString("FinishTimeLeft"))) {
                        mTimedCache.clear();
                        Intent intent = new Intent(UpgradeOffers.this, Start.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            });

        }
    }

    //----------------MIX-IAP-CB----------------------

    private void PrepareIDs() {
        try {
            GetData = new JSONObject(PODATAString);
            arrayListOfProductIds = new ArrayList<String>();

            PricesAndOffers = GetData.optJSONArray("PricesAndOffers");
            for (int i = 0; i < PricesAndOffers.length(); i++) {
                JSONArray CellDataArray = PricesAndOffers.optJSONArray(i);
                for (int j = 0; j < CellDataArray.length(); j++) {
                    JSONObject k = CellDataArray.optJSONObject(j);
                    String UniqueIdentifier = gnClass.Config().optString("Android_InAppPurchasesPrefixStart")+"_"+k.optString("IsSPOffer")+"_"+k.optString("ID");
                    arrayListOfProductIds.add(UniqueIdentifier);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Billing callback. Products is read by index 0 to size-1, so its keys are expected to run
     * contiguously from 0. It first keeps only the store products whose productId is one of ours,
     * then builds rows for SelectedTypeID in payload order.
     */
    public void onBillingInitialized(Map<Integer, JSONObject> Products) {

        //---prepare-original-models-to-show-included-IDS---------

        ProductsReturned = new HashMap<String, JSONObject>();
        for(int i = 0; i < Products.size(); i++){
             if(arrayListOfProductIds.contains(Products.get(i).optString("productId"))){
                 ProductsReturned.put(Products.get(i).optString("productId"), Products.get(i));
             }
        }

        PricesAndOffers = GetData.optJSONArray("PricesAndOffers");
        //---get-original-data-list----------------------------------------
        for (int k = 0; k < PricesAndOffers.length(); k++) {
            JSONArray CellDataArray = PricesAndOffers.optJSONArray(k);
            for (int j = 0; j < CellDataArray.length(); j++) {
                JSONObject m = CellDataArray.optJSONObject(j);
                if(m.optString("TypeID").equals(SelectedTypeID)) {
                    String UniqueIdentifier = gnClass.Config().optString("Android_InAppPurchasesPrefixStart")+"_"+m.optString("IsSPOffer")+"_"+m.optString("ID");
                    String Price, Currency;
                    // With no matching store product, the row is still shown, using the server USD
                    // price and the us_dollar label. Tapping such a row shows the clarification
                    // dialog instead of starting a purchase.
                    if(ProductsReturned.get(UniqueIdentifier) == null){
                        Price = m.optString("USD");
                        Currency = getString(R.string.us_dollar);
                    }else {
                        System.out.println("PreperProductID Matched");
                        Price =  String.valueOf(ProductsReturned.get(UniqueIdentifier).optString("priceValue"));
                        Currency =  ProductsReturned.get(UniqueIdentifier).optString("currency");
                    }
                    // Appended in step with DataArray.add below; the tap position relies on this
                    // pairing.
                    ProductsIDsWithPosition.add(UniqueIdentifier);
                    final UpgradePricesCellData current = new UpgradePricesCellData();
                    current.ID = m.optString("ID");
                    current.IsSPOffer = m.optString("IsSPOffer");
                    current.TypeID = m.optString("TypeID");
                    current.Title = m.optString("Title");
                    current.TypeTitle = m.optString("TypeTitle");
                    // USD and Local get the same price, because ShowUSD stays false here and the
                    // adapter therefore shows Local; Currency carries the store's currency.
                    current.USD = Price;
                    current.Local = Price;
                    current.Currency = Currency;
                    current.Days = m.optString("Days");
                    current.Almost = m.optString("Almost");
                    current.SavingsRateLocal = m.optString("SavingsRateLocal");
                    current.SavingsRateUSD = m.optString("SavingsRateUSD");

                    DataArray.add(current);
                    System.out.println(current);
                }
            }
            // Runs once per group of PricesAndOffers.
            mAdapter.notifyDataSetChanged();
        }

        // Hides the loader as soon as rows exist, before the 5000 ms timer set in
        // AddDataForGooglePlayStore fires.
        LAC.LoadingHide();

    }

    /**
     * Clears BuyInProcess, then sends the purchase's signed data and signature to the server
     * through AdnroidCheckAndUpgrade. consumePurchaseIAP is called for the product only inside the
     * success callback.
     */
    public void onProductPurchased(String productId, String signedData, String signature) {
        BuyInProcess = false;
        HashMap<String, String> CheckOutParamsMap = new HashMap<String, String>();
        System.out.println("onProductPurchased");
        CheckOutParamsMap.put("signedData",signedData);
        CheckOutParamsMap.put("signature",signature);
        System.out.println(CheckOutParamsMap);
        LAC.LoadingShow(true, false);
        final String productId_param = productId;
        new UpgradeModel(this).AdnroidCheckAndUpgrade(CheckOutParamsMap, new ServerCallback() {
            @Override
            public void onSuccess(String response, JSONObject responseObj) {
                System.out.println("SUCCCCCCCCCC");
                System.out.println(responseObj);
                IAP.consumePurchaseIAP(productId_param);
                LAC.LoadingHide();
                // Cached screens would otherwise still show the old membership.
                mTimedCache.clear();
                // Keep Online:
                MyProperties.getInstance().AppWakeup = "1";
                UsersModel userModelObj = new UsersModel(UpgradeOffers.this);
                // This refresh only updates the stored login state; its result does not affect
                // navigation here.
                userModelObj.KeepUserOnline(new ServerCallback() {
                    @Override
                    public void onSuccess(String response, JSONObject responseObj) {
                        new GeneralModel(UpgradeOffers.this).KeepLoginedCheck(response, null);
                    }
                });
                // show the result, then restart from Start:
                if(!responseObj.optString("Result").isEmpty()) {
                    try{
                        // Showing a dialog on a finishing activity throws a window token error.
                        // Any exception raised while building the dialog is swallowed by the
                        // catch.
                        if(!isFinishing()){
                            AlertDialog.Builder builder = new AlertDialog.Builder(UpgradeOffers.this, R.style.DialogCM);
                            LayoutInflater inflater = LayoutInflater.from(UpgradeOffers.this);
                            @SuppressLint("ResourceType") TextView view = (TextView) inflater.inflate(R.layout.alert_dialog, null, false);
                            builder.setTitle("تم التنفيذ");
                            view.setText(responseObj.optString("Result"));
                            builder.setView(view);
                            builder.setNegativeButton("حسنا", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(UpgradeOffers.this, Start.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            });
                            builder.show();
                        }
                    }catch (Exception e){}
                }
            }
        });

    }

    /**
     * Clears BuyInProcess so the user can retry, and shows the failure text with errorCode
     * appended. Only one dialog is open at a time, through POPUP.
     */
    public void onBillingError(int errorCode, Throwable error) {
        BuyInProcess = false;
        if(!isFinishing()){
            if(!POPUP) {
                POPUP = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogCM);
                LayoutInflater inflater = LayoutInflater.from(this);
                @SuppressLint("ResourceType") TextView view = (TextView) inflater.inflate(R.layout.alert_dialog, null, false);
                builder.setTitle(R.string.upgrade_faild);
                view.setText(getString(R.string.upgrade_faild_desc) + " " + errorCode);
                builder.setView(view);
                builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        POPUP = false;
                    }
                });
                builder.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper gets the result first; only if it returns false does the activity's
        // default handling run.
        if (!IAP.handleActivityResultIAP(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // IAP is null on every path except "0", so only then is billing released.
        if(null!= IAP){
            IAP.releaseIAP();
        }
        super.onDestroy();
    }

    /**
     * USDPaymentMethods is itself a JSON string inside the payload. If PaymentMethodType appears
     * in it, every row shows USD with the us_dollar label; otherwise LocalCurrency is used. For
     * example, ["2","5"] with type "5" gives ShowUSD true.
     */
    private void AddDataForNormalPaymentMethods() {
        try {
            GetData = new JSONObject(PODATAString);

            // A missing or malformed value throws JSONException, which is caught below, so no rows
            // are added.
            USDPaymentMethods = new JSONArray(GetData.optString("USDPaymentMethods"));
            System.out.println(USDPaymentMethods + "-------" + PaymentMethodType);
            for (int i = 0; i < USDPaymentMethods.length(); i++) {
                // compare if the requested PaymentMethodType equals to what comming from response
                if (USDPaymentMethods.getString(i).equals(PaymentMethodType)) {
                    ShowUSD = true;
                }
            }
            LocalCurrency = GetData.optString("LocalCurrency");
            // This local variable shadows the field, so the field stays unset on this path.
            JSONArray PricesAndOffers = GetData.optJSONArray("PricesAndOffers");
            for (int i = 0; i < PricesAndOffers.length(); i++) {
                JSONArray CellDataArray = PricesAndOffers.optJSONArray(i);
                for (int j = 0; j < CellDataArray.length(); j++) {
                    JSONObject k = CellDataArray.optJSONObject(j);
                    if(k.optString("TypeID").equals(SelectedTypeID)) {
                        final UpgradePricesCellData current = new UpgradePricesCellData();
                        current.ID = k.optString("ID");
                        current.IsSPOffer = k.optString("IsSPOffer");
                        current.TypeID = k.optString("TypeID");
                        current.Title = k.optString("Title");
                        current.TypeTitle = k.optString("TypeTitle");
                        current.USD = k.optString("USD");
                        current.Local = k.optString("Local");
                        current.Days = k.optString("Days");
                        current.Currency =ShowUSD ? getString(R.string.us_dollar) : LocalCurrency;
                        current.Almost = k.optString("Almost");
                        current.SavingsRateLocal = k.optString("SavingsRateLocal");
                        current.SavingsRateUSD = k.optString("SavingsRateUSD");

                        DataArray.add(current);
                    }
                }
            }
         }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the loader and starts billing when IAP exists. A Timer hides the loader after 5000 ms
     * in any case, so it cannot stay up if billing never answers; the task runs on the Timer's own
     * thread.
     */
    private void AddDataForGooglePlayStore(){
        LAC.LoadingShow(true, false);
        if(null!= IAP){
            IAP.initializeIAP();
        }
        TimerTask LoadingClose = new TimerTask() {
            @Override
            public void run() {
                LAC.LoadingHide();
            }
        };
        Timer TimerToCloseLoader = new Timer();
        TimerToCloseLoader.schedule(LoadingClose, 5000);

    }

    /**
     * Fetches a one-time token, then opens WebViewBrowser on a relative path. For example, type
     * "4", ID "12", IsSPOffer "0", token "abc" and language "en" give
     * "/API/UpgradeRedirect/4/12/0/?UPToken=abc&ByDevice=3&Wlang=en". An empty token opens
     * nothing.
     */
    private void RedirectTOBrowser(int position) {
        // The row values are read now, before the asynchronous token call.
        final String OfferByApp = DataArray.get(position).ID;
        final String IsOffer = DataArray.get(position).IsSPOffer;

        UpgradeModel upgradeModelobj = new UpgradeModel(this);
        upgradeModelobj.GetUpgradeToken(new ServerCallback() {
            @Override
            public void onSuccess(String response, JSONObject responseObj) {

                // On an abnormal response the check receives the activity and the parsed response,
                // and the redirect is abandoned.
                boolean isNormalResp = GenModelClass.KeepLoginedCheck(response, UpgradeOffers.this, responseObj);
                if(!isNormalResp){
                    return;
                }
                if(!responseObj.optString("RandToken").isEmpty()) {

                    Intent i = new Intent(UpgradeOffers.this, WebViewBrowser.class);
                    i.putExtra("URL", "/API/UpgradeRedirect" + "/" + PaymentMethodType + "/" + OfferByApp + "/" + IsOffer + "/" + "?UPToken=" + responseObj.optString("RandToken") + "&ByDevice=3&Wlang=" + MyProperties.getInstance().DefaultLang2Letter);
                    startActivity(i);
                }

            }
        });
    }

    /**
     * The position indexes ProductsIDsWithPosition. Only products the store returned can be
     * bought, and BuyInProcess ignores repeated taps while a purchase flow is open.
     */
    private void BuyWithGooglePlayAction(int position) {

        if(ProductsReturned.get(ProductsIDsWithPosition.get(position)) != null){
            if (BuyInProcess) {
                return;
            }
            BuyInProcess = true;
            if(null!= IAP){
                IAP.purchaseIAP(ProductsIDsWithPosition.get(position));
            }
        }else{
            // The row's product is not in the store, so a clarification message points to other
            // payment options; its button only dismisses the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogCM);
            LayoutInflater inflater = LayoutInflater.from(this);
            @SuppressLint("ResourceType") TextView view = (TextView) inflater.inflate(R.layout.alert_dialog, null, false);
            builder.setTitle((getString(R.string.clarification)));
            view.setText(getString(R.string.more_pay_opt));
            builder.setView(view);
            builder.setNegativeButton("حسنا", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }




    }

    /**
     * Keeps a reference to the shared DataArray list and the tap listener; each row's content is
     * filled in onBindViewHolder.
     */
    public class Myadapter extends RecyclerView.Adapter<Myadapter.MyViewHolder> {


        // members of the Adpater class
        private ArrayList<UpgradePricesCellData> mDataList;
        private final ClickListener listener;

        public Myadapter(ArrayList<UpgradePricesCellData> Data, ClickListener listener) {
            mDataList = Data;
            this.listener = listener;
        }


        // MyViewHolder.class is the extended class from the RecyclerView.ViewHolder
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView TypeTitle, ForDays, Price, TXTBuyNow, ForAlmostDays;
            ImageView IsSpecialOfferIcon;
            TextView UnderTitle, SavingsRate;

            /**
             * The tap listener is held through a WeakReference and fetched again on each click.
             */
            private WeakReference<ClickListener> listenerRef;

            public MyViewHolder(View v, ClickListener listener) {
                super(v);
                listenerRef = new WeakReference<ClickListener>(listener);
                TypeTitle = v.findViewById(R.id.TypeTitle_UpgradeMain);
                ForDays = v.findViewById(R.id.ForDays_UpgradeMain);
                ForAlmostDays = v.findViewById(R.id.ForAlmostDays_UpgradeMain);
                Price = v.findViewById(R.id.Price_UpgradeMain);
                IsSpecialOfferIcon = v.findViewById(R.id.IsSpecialOfferIcon);
                UnderTitle = v.findViewById(R.id.UnderTitle);
                SavingsRate = v.findViewById(R.id.SavingsRate_UpgradeMain);


                // handling onClick Event
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Passes the holder's current adapter position; TypeObject is always 0 here.
                listenerRef.get().onPositionClicked(getAdapterPosition(), 0);
            }
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.upgrademain_cell2, parent, false);
            MyViewHolder vh = new MyViewHolder(view, this.listener);
            return vh;
        }

        // This method is required for making changes in the list items.
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            holder.TypeTitle.setText(DataArray.get(position).TypeTitle);

            // ForAlmostDays is always hidden. When Almost is not "0", its text replaces Days in
            // ForDays.
            holder.ForAlmostDays.setVisibility(View.GONE);

            if(!DataArray.get(position).Almost.equals("0")) {
                holder.ForDays.setText(DataArray.get(position).Almost);
            } else {
                holder.ForDays.setText(DataArray.get(position).Days);
            }

            // ShowUSD is set from the response's USDPaymentMethods
            if (!ShowUSD) {
                // For example, Local "120" with Currency "X" reads "120 X". The savings line
                // appears only when the savings rate is neither empty nor "0".
                holder.Price.setText(DataArray.get(position).Local + " " + DataArray.get(position).Currency);
                if (!DataArray.get(position).SavingsRateLocal.isEmpty() && !DataArray.get(position).SavingsRateLocal.equals("0")) {
                    String SavingsRate_String = getString(R.string.then_with_discount) + " " + DataArray.get(position).SavingsRateLocal + " " + DataArray.get(position).Currency;
                    holder.SavingsRate.setText(SavingsRate_String);
                    holder.SavingsRate.setVisibility(View.VISIBLE);
                } else {
                    holder.SavingsRate.setVisibility(View.GONE);
                }
            } else {
                // USD path: the same format, built from the USD value and the SavingsRateUSD rate.
                holder.Price.setText(DataArray.get(position).USD + " " + DataArray.get(position).Currency);
                if (!DataArray.get(position).SavingsRateUSD.isEmpty() && !DataArray.get(position).SavingsRateUSD.equals("0")) {
                    String SavingsRate_String = getString(R.string.then_with_discount) + " " + DataArray.get(position).SavingsRateUSD + " " + DataArray.get(position).Currency;
                    holder.SavingsRate.setText(SavingsRate_String);
                    holder.SavingsRate.setVisibility(View.VISIBLE);
                } else {
                    holder.SavingsRate.setVisibility(View.GONE);
                }
            }


            // Special offers ("1") show the icon and the offer Title under the type title. Other
            // rows prefix a fixed word to TypeTitle and hide the subtitle, overriding the text set
            // at the start of this method.
            if (DataArray.get(position).IsSPOffer.equals("1")){
                holder.IsSpecialOfferIcon.setVisibility(View.VISIBLE);
                holder.UnderTitle.setVisibility(View.VISIBLE);
                holder.TypeTitle.setText(DataArray.get(position).TypeTitle);
                holder.UnderTitle.setText(DataArray.get(position).Title);
            } else {
                holder.IsSpecialOfferIcon.setVisibility(View.GONE);
                holder.TypeTitle.setText(" العضوية "+ DataArray.get(position).TypeTitle);
                holder.UnderTitle.setVisibility(View.GONE);
            }
        }

        // This method returns our total item size.
        @Override
        public int getItemCount() {
            // mDataList is the same list as DataArray, so the count matches what onBindViewHolder
            // reads.
            return mDataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Even positions return 1 and odd ones 2, but onCreateViewHolder ignores viewType, so
            // every row uses the same layout.
            if (position % 2 == 0)
                return 1;
            else
                return 2;
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // The toolbar up arrow, enabled in onCreate, acts as back. The method returns true for
        // every item.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context through LocaleHelper before anything is inflated, so resources
        // use the app's chosen language.
        super.attachBaseContext(LocaleHelper.onCreate(base));
    }

}
