/*
 * Shows the account-upgrade screen. One server request fills a list of price options and a feature
 * comparison table, and tapping a price opens the payment-method screen with the chosen type.
 * onCreate sets up the RecyclerView and the inner adapter, then calls UpgradeModel.MainUpgrade.
 * Its callback fills the shared lists DataArray, DataTable and IMGsURLs and the JSON bundle
 * SendData before notifying the adapter. The adapter works out every row's kind from those list
 * sizes alone, so the lists must be complete before notifyDataSetChanged runs. Slider taps, and
 * taps on rows that are not prices, scroll back to the first title row.
 */
package com.dratebex.zawagapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratebex.zawagapp.LibsG.General.ClickListener;
import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.LibsG.ProfileAlbum.GlideImageLoadingService;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.UpgradeModel;
import com.dratebex.zawagapp.View.UpgradeMainCell1Data;
import com.dratebex.zawagapp.View.UpgradePricesCellData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ss.com.bannerslider.Slider;
import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.event.OnSlideClickListener;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

/**
 * Nothing is saved to or restored from the saved-state bundle, so every new instance of this
 * activity repeats the request and rebuilds all lists from scratch.
 */
public class UpgradeMain extends AppCompatActivity {

    /**
     * Feature-table rows, bound as the type-4 rows after the second title. Each holds a row title
     * and up to four per-column values.
     */
    ArrayList<UpgradeMainCell1Data> DataTable = new ArrayList<>();
    /**
     * Price options in server order. Row position p maps to index p-2, and both binding and the
     * click handler rely on that offset.
     */
    ArrayList<UpgradePricesCellData> DataArray = new ArrayList<>();
    ArrayList<UpgradeMainCell1Data> ReadyArrayFull = new ArrayList<>();

    private RecyclerView.Adapter mAdapter;
    /**
     * Kept as a field because the row click handler and the slide click listener both scroll
     * through it.
     */
    private LinearLayoutManager mLayoutManager;

    private RecyclerView mRecyclerView;
    private Toast toast;
    private GeneralFunctions gnClass;
    private LinearLayoutCompat HeaderRow_UpgradeMain;
    Bundle ReceivedExtra;
    /**
     * Part of the server response, forwarded as a string extra to UpgradePaymentMethods. It is
     * created before the request, so it is never null when a click reads it.
     */
    JSONObject SendData;
    int HideAlert = 0;
    String LocalCurrency = "";
    /**
     * Passed as the first argument of MainUpgrade. It stays empty unless the launching intent
     * carries a non-empty extra of the same name.
     */
    String ComeFromOfferStopMyAccount = "";

    private GeneralModel GenModelClass;
    /**
     * Copied once when the activity is constructed, so later changes to the shared property don't
     * reach an open screen. It decides both whether the slider row is collapsed and whether
     * AddSlider binds it.
     */
    private boolean ShowSlider = MyProperties.getInstance().ShowSliderOnUpgradeMainPage;
    /**
     * Slider image addresses from the response, in order. The slider adapter reads this list live.
     */
    ArrayList<String> IMGsURLs = new ArrayList<>();

    private LoadingAnimation LAC;
    private ConstraintLayout rl;

    TextView HisUserTypeTimeFinish,HisUserTypeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_main);

        HeaderRow_UpgradeMain = findViewById(R.id.HeaderRow_UpgradeMain);
        // Kept hidden until the response passes the login check, so the user-type header never
        // shows for a response that fails it.
        HeaderRow_UpgradeMain.setVisibility(View.GONE);

        gnClass = new GeneralFunctions(UpgradeMain.this);
        gnClass.CustomToolBar(UpgradeMain.this, getString(R.string.upgrade_account));

        // Enable the back button in ActionBar
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Used only in the response callback, for the login check.
        GenModelClass = new GeneralModel(this);

        mRecyclerView = findViewById(R.id.RecyclerView_UpgradeMain);
        rl = findViewById(R.id.UpgradeMainConstrint);
        rl.setBackgroundColor(getResources().getColor(R.color.MainPageBackground));
        // Loading overlay tied to the root layout. It is shown before the request and hidden first
        // thing in the callback, whatever the response.
        LAC = LoadingAnimation.getInstance(rl);


        // The RecyclerView's own size doesn't depend on its rows, so it can skip re-measuring
        // itself when the adapter changes.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter hands this listener to every holder, and it decides what a tapped row does.
        mAdapter = new Myadapter(new ClickListener() {
            @Override
            public void onPositionClicked(int position, int CallType) {

                // Only price rows open payment, because for position p, p-2 must index DataArray.
                // Example with 3 prices: positions 2, 3 and 4 map to indexes 0 to 2, while the
                // slider (0), both titles (1 and 5) and table rows (6 and up) scroll instead. A
                // click with no adapter position (-1) gives -3 and also scrolls.
                if(position != 1 && position - 2 < DataArray.size() && position - 2 >= 0) {
                    Intent intent = new Intent(UpgradeMain.this, UpgradePaymentMethods.class);
                    // SendData is read at click time, so it carries whatever the response callback
                    // has put in it by then.
                    intent.putExtra("GetData", SendData.toString());
                    intent.putExtra("SelectedTypeID", DataArray.get(position - 2).TypeID);
                    startActivity(intent);
                } else {
                    // Offset 0 puts the first title row flush at the top of the list.
                    mLayoutManager.scrollToPositionWithOffset(1, 0);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        HisUserTypeTimeFinish = findViewById(R.id.HisUserTypeTimeFinish_UpgradeMain);
        HisUserTypeName = findViewById(R.id.HisUserTypeName_UpgradeMain);

        ReceivedExtra = getIntent().getExtras();
        if(ReceivedExtra != null && ReceivedExtra.get("HideAlert") != null) {
            // The toast is suppressed when the extra is 1 (MyMenu puts it as an int), and never
            // shows when the extra is absent.
            if(!ReceivedExtra.get("HideAlert").toString().equals("1")) {
                // Kept in a field so onDestroy can cancel it.
                toast = Toast.makeText(this, R.string.you, Toast.LENGTH_LONG);
                toast.show();
            }
        }

        // Only a non-null, non-empty value replaces the empty default. An extra of any type is
        // accepted through toString.
        if(ReceivedExtra != null && ReceivedExtra.get("ComeFromOfferStopMyAccount") != null && !ReceivedExtra.get("ComeFromOfferStopMyAccount").toString().isEmpty()){
            ComeFromOfferStopMyAccount = ReceivedExtra.get("ComeFromOfferStopMyAccount").toString();
        }

        SendData = new JSONObject();

        LAC.LoadingShow(true, false);
        UpgradeModel UpgradeModelC = new UpgradeModel(this);
        // One request per activity start. The adapter has no rows until this callback adds data
        // and calls notifyDataSetChanged.
        UpgradeModelC.MainUpgrade(ComeFromOfferStopMyAccount, new ServerCallback() {
            @Override
            public void onSuccess(String Status, JSONObject Response) {
                LAC.LoadingHide();

                // The header texts are set before the login check, but the header only becomes
                // visible if that check passes.
                HisUserTypeName.setText(Response.optString("MyUserTypeTitle"));
                HisUserTypeTimeFinish.setText(Response.optString("DaysLeftForHim"));
                JSONArray SlideUPIMGs = Response.optJSONArray("SlideUPIMGs");
                // A missing or empty image list leaves IMGsURLs empty, which gives the slider zero
                // slides.
                if (SlideUPIMGs != null && SlideUPIMGs.length() > 0) {
                    for(int i = 0; i < SlideUPIMGs.length(); i++) {
                        // Each entry is cast straight to String, so entries are expected to be
                        // JSON strings.
                        String IMGTEMP = (String) SlideUPIMGs.opt(i);
                        IMGsURLs.add(IMGTEMP);
                    }
                }

                // When KeepLoginedCheck returns false, the response goes to
                // UpgradeByAdsRewardedPoints and the method returns before any list is filled, so
                // the adapter stays at zero rows. The Callable passed in finishes this activity,
                // and KeepLoginedCheck decides when it runs.
                if(!GenModelClass.KeepLoginedCheck(Status, UpgradeMain.this, Response, new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        finish();
                        return null;
                    }
                })) {
                    gnClass.UpgradeByAdsRewardedPoints(UpgradeMain.this, Response);
                    return;
                } else {
                    HeaderRow_UpgradeMain.setVisibility(View.VISIBLE);
                }

                try {
                    // The payment screen receives the same price and payment lists that this
                    // screen builds its rows from.
                    SendData.put("PricesAndOffers", Response.optJSONObject("Result").optJSONArray("PricesAndOffers"));
                    SendData.put("PaymentMethodsList", Response.optJSONObject("Result").optJSONArray("PaymentMethodsList"));
                    SendData.put("LocalCurrency", Response.optString("LocalCurrency"));
                    SendData.put("USDPaymentMethods", Response.optString("USDPaymentMethods"));
                    LocalCurrency = Response.optString("LocalCurrency");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {

                    JSONArray Prices = Response.optJSONObject("Result").optJSONArray("PricesAndOffers");
                    // An empty price list closes the screen. finish() does not return, so the
                    // loops below still run before the activity goes away.
                    if(Prices.length() <= 0){
                        finish();
                    }

                    for(int i=0; i < Prices.length(); i++){

                        // Each price entry is itself an array whose first object holds the fields.
                        // Any further elements are ignored.
                        JSONArray jj = Prices.getJSONArray(i);
                        JSONObject Temp = jj.getJSONObject(0);

                        // optString turns a missing field into an empty string rather than
                        // throwing.
                        UpgradePricesCellData Cell = new UpgradePricesCellData();
                        Cell.ID = Temp.optString("ID");
                        Cell.IsSPOffer = Temp.optString("IsSPOffer");
                        Cell.TypeID = Temp.optString("TypeID");
                        Cell.Title = Temp.optString("Title");
                        Cell.TypeTitle = Temp.optString("TypeTitle");
                        Cell.Local = Temp.optString("Local");
                        Cell.USD = Temp.optString("USD");
                        Cell.Days = Temp.optString("Days");
                        Cell.Almost = Temp.optString("Almost");
                        Cell.SavingsRateLocal = Temp.optString("SavingsRateLocal");
                        Cell.SavingsRateUSD = Temp.optString("SavingsRateUSD");
                        DataArray.add(Cell);
                    }

                    JSONArray Table = Response.optJSONObject("Result").optJSONArray("Table");
                    for(int i=0; i < Table.length(); i++){
                        JSONObject Temp = Table.getJSONObject(i);

                        UpgradeMainCell1Data Cell = new UpgradeMainCell1Data();
                        Cell.ShortTXT = Temp.optString("Title");
                        // TypesPerm holds the row's value for each column. optString gives an
                        // empty string for a missing index, so a shorter array leaves the later
                        // columns blank.
                        Cell.Type1 =  Temp.optJSONArray("TypesPerm").optString(0);
                        Cell.Type2 =  Temp.optJSONArray("TypesPerm").optString(1);
                        Cell.Type3 =  Temp.optJSONArray("TypesPerm").optString(2);
                        Cell.Type4 =  Temp.optJSONArray("TypesPerm").optString(3);
                        DataTable.add(Cell);
                    }
                    // Runs once both lists are complete. The row count and every row kind are then
                    // recomputed from their sizes.
                    mAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * One holder class serves every layout. It looks up all view ids, so a field whose id is not
     * in the inflated layout is null and is only touched for the row kind that has it.
     */
    public class Myadapter extends RecyclerView.Adapter<Myadapter.MyViewHolder> {
        /**
         * A strong reference kept for the adapter's lifetime. Holders store the listener only
         * weakly, so this field is what keeps it alive.
         */
        private final ClickListener listener;

        public Myadapter(ClickListener listener) {
            this.listener = listener;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            TextView TypeTitle,ForDays, ForAlmostDays,
                    Price, SavingsRate; // For Table 1
            TextView Type1,Type2,Type3,Type4, ShortTXT; // For Table 2
            /**
             * Weak reference to the adapter's listener. It resolves as long as the adapter keeps
             * its own strong reference.
             */
            private WeakReference<ClickListener> listenerRef;
            Slider slider;
            ConstraintLayout SliderLinerLayout;
            ImageView IsSpecialOfferIcon;
            TextView UnderTitle;

            public MyViewHolder(View view, ClickListener listener) {
                super(view);
                listenerRef = new WeakReference<>(listener);

                TypeTitle = view.findViewById(R.id.TypeTitle_UpgradeMain);
                ForDays = view.findViewById(R.id.ForDays_UpgradeMain);
                ForAlmostDays = view.findViewById(R.id.ForAlmostDays_UpgradeMain);
                Price = view.findViewById(R.id.Price_UpgradeMain);
                SavingsRate = view.findViewById(R.id.SavingsRate_UpgradeMain);

                Type1 = view.findViewById(R.id.Type1_UpgradeMain);
                Type2 = view.findViewById(R.id.Type2_UpgradeMain);
                Type3 = view.findViewById(R.id.Type3_UpgradeMain);
                Type4 = view.findViewById(R.id.Type4_UpgradeMain);
                ShortTXT = view.findViewById(R.id.ShortTXT_UpgradeMain);

                slider =  view.findViewById(R.id.banner_slider1);
                // The container is the slider row's own root. When the slider is off, it is
                // collapsed to zero height so row 0 takes no space.
                SliderLinerLayout = view.findViewById(R.id.UpgradeMainSliderLinerLayout);
                if(!ShowSlider && SliderLinerLayout != null) {
                    SliderLinerLayout.setVisibility(View.GONE);
                    ViewGroup.LayoutParams param = SliderLinerLayout.getLayoutParams();
                    param.height = 0;
                    SliderLinerLayout.setLayoutParams(param);
                }
                IsSpecialOfferIcon = view.findViewById(R.id.IsSpecialOfferIcon);
                UnderTitle = view.findViewById(R.id.UnderTitle);

                // The whole row is the tap target, and every holder reports to the same listener.
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // getAdapterPosition gives the row's current place after data changes. The handler
                // in onCreate range-checks it before indexing.
                listenerRef.get().onPositionClicked(getAdapterPosition(), 0);
            }
        }

        // Create new views (invoked by the layout manager)
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View itemView;

            // Types 1 and 3 share the title layout. Type 4, like any unlisted value, falls to the
            // default table layout.
            switch (viewType){
                case 1:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.upgrademain_cell1, parent, false);
                    return new MyViewHolder(itemView, listener);

                case 2:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.upgrademain_cell4, parent, false);
                    return new MyViewHolder(itemView, listener);

                case 3:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.upgrademain_cell1, parent, false);
                    return new MyViewHolder(itemView, listener);
                case 5:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.upgrademain_cell_slider, parent, false);
                    return new MyViewHolder(itemView, listener);

                default:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.upgrademain_cell3, parent, false);
                    return new MyViewHolder(itemView, listener);
            }

        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            // The type is recomputed from the position, so it matches what onCreateViewHolder was
            // given for this holder.
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 1:
                    holder.TypeTitle.setText(R.string.what_do_want_buy);
                    break;

                case 2:
                    // Price rows show only the type title here. Position 2 binds DataArray index
                    // 0.
                    holder.TypeTitle.setText(DataArray.get(position - 2).TypeTitle);
                    break;

                case 3:
                    holder.TypeTitle.setText(R.string.options_aviliable);
                    break;

                // Table rows come after the slider, the first title, the price rows and the second
                // title, so the index is the position minus 3 minus the price count. With 3
                // prices, position 6 binds DataTable index 0.
                case 4:

                    // Set Text
                    int NewPosition = (position - 3) - DataArray.size();
                    holder.ShortTXT.setText(DataTable.get(NewPosition).ShortTXT);
                    holder.Type1.setText(DataTable.get(NewPosition).Type1);
                    holder.Type2.setText(DataTable.get(NewPosition).Type2);
                    holder.Type3.setText(DataTable.get(NewPosition).Type3);
                    holder.Type4.setText(DataTable.get(NewPosition).Type4);

                    // Each column follows one rule. "1" and "0" become a single character decoded
                    // from an HTML character reference, shown at icon size in #32CD32 for "1" and
                    // #cd3232 for "0". Any other value is plain black text at the small size.
                    // Every branch sets text, size and colour because holders are recycled, and a
                    // holder that last showed a glyph would otherwise keep its size and colour.
                    if(DataTable.get(NewPosition).Type1.toString().equals("1") || DataTable.get(NewPosition).Type1.toString().equals("0")) {
                        // Pixel units, as getDimension returns pixels.
                        holder.Type1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ICONTXTUpgradeMain));
                        if(DataTable.get(NewPosition).Type1.toString().equals("1")) {
                            holder.Type1.setText(Html.fromHtml("&#xf00c").toString());
                            holder.Type1.setTextColor(Color.parseColor("#32CD32"));
                        } else {
                            holder.Type1.setText(Html.fromHtml("&#xf00d").toString());
                            holder.Type1.setTextColor(Color.parseColor("#cd3232"));
                        }
                    } else {
                        holder.Type1.setText(DataTable.get(NewPosition).Type1.toString());
                        holder.Type1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.SmallTXTUpgradeMain));
                        holder.Type1.setTextColor(Color.parseColor("#000000"));
                    }

                    // The same rule as the first column, applied to the second.
                    if(DataTable.get(NewPosition).Type2.toString().equals("1") || DataTable.get(NewPosition).Type2.toString().equals("0")) {
                        holder.Type2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ICONTXTUpgradeMain));
                        if(DataTable.get(NewPosition).Type2.toString().equals("1")) {
                            holder.Type2.setText(Html.fromHtml("&#xf00c").toString());
                            holder.Type2.setTextColor(Color.parseColor("#32CD32"));
                        } else {
                            holder.Type2.setText(Html.fromHtml("&#xf00d").toString());
                            holder.Type2.setTextColor(Color.parseColor("#cd3232"));
                        }
                    } else {
                        holder.Type2.setText(DataTable.get(NewPosition).Type2.toString());
                        holder.Type2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.SmallTXTUpgradeMain));
                        holder.Type2.setTextColor(Color.parseColor("#000000"));
                    }

                    // The same rule, applied to the third column.
                    if(DataTable.get(NewPosition).Type3.toString().equals("1") || DataTable.get(NewPosition).Type3.toString().equals("0")) {
                        holder.Type3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ICONTXTUpgradeMain));
                        if(DataTable.get(NewPosition).Type3.toString().equals("1")) {
                            holder.Type3.setText(Html.fromHtml("&#xf00c").toString());
                            holder.Type3.setTextColor(Color.parseColor("#32CD32"));
                        } else {
                            holder.Type3.setText(Html.fromHtml("&#xf00d").toString());
                            holder.Type3.setTextColor(Color.parseColor("#cd3232"));
                        }
                    } else {
                        holder.Type3.setText(DataTable.get(NewPosition).Type3.toString());
                        holder.Type3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.SmallTXTUpgradeMain));
                        holder.Type3.setTextColor(Color.parseColor("#000000"));
                    }

                    // The same rule, applied to the fourth column.
                    if(DataTable.get(NewPosition).Type4.toString().equals("1") || DataTable.get(NewPosition).Type4.toString().equals("0")) {
                        holder.Type4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ICONTXTUpgradeMain));
                        if(DataTable.get(NewPosition).Type4.toString().equals("1")) {
                            holder.Type4.setText(Html.fromHtml("&#xf00c").toString());
                            holder.Type4.setTextColor(Color.parseColor("#32CD32"));
                        } else {
                            holder.Type4.setText(Html.fromHtml("&#xf00d").toString());
                            holder.Type4.setTextColor(Color.parseColor("#cd3232"));
                        }
                    } else {
                        holder.Type4.setText(DataTable.get(NewPosition).Type4.toString());
                        holder.Type4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.SmallTXTUpgradeMain));
                        holder.Type4.setTextColor(Color.parseColor("#000000"));
                    }

                    break;
                // This runs whenever row 0 is bound again, such as when it comes back into view
                // after being recycled, and each time it gives the slider a fresh adapter.
                case 5:
                    // Add Slider....
                    AddSlider(holder.slider);
                    break;
            }

        }

        // Return the size of your dataSet (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Zero rows until data arrives means the slider and titles stay absent before the
            // response and whenever the login check fails.
            if((DataArray.size() + DataTable.size()) > 0) {
                // Slider row, two title rows, then both tables
                return (DataArray.size() + DataTable.size()) + (3);
            } else {
                return 0;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // With no price options every row reports type 1. A response with 2 table rows and no
            // prices therefore shows 5 copies of the first title.
            if(DataArray.size() > 0) {
                // Example with 3 prices and 2 table rows, 8 rows in all: 0 is the slider, 1 a
                // title, 2 to 4 prices (p-2 below 3), 5 the second title (p-2 equals 3), and 6 to
                // 7 table rows.
                if (position == 0) {
                    // Slider
                    return 5;

                } else if (position == 1) {
                    // Title
                    return 1;

                } else if((position - 2) < DataArray.size()) {
                    // Table 1 item..
                    return 2;

                } else if((position - 2) == DataArray.size()) {
                    // Title
                    return 3;

                } else {
                    // Table Type item..
                    return 4;

                }
            } else {
                // Title
                return 1;
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true reports every menu item as handled. Only the Up arrow does anything, and
        // it acts like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancelling ends a long toast that would otherwise stay on screen after this activity is
        // gone.
        super.onDestroy();

        if(toast != null) {
            toast.cancel();
        }
    }

    private void AddSlider(Slider slider){
        // When the slider is disabled nothing is bound, and the holder has already collapsed the
        // row to zero height.
        if(ShowSlider) {
            // The image loader is set before the adapter, so slides load through Glide with FIT_XY
            // scaling. It is set again on every bind of row 0.
            Slider.init(new GlideImageLoadingService(this, ImageView.ScaleType.FIT_XY));
            setSliderViews(slider);
        }
    }

    private void setSliderViews(Slider slider) {

        // Sets how often the slider advances on its own.
        slider.setInterval(2500);

        // This adapter reads IMGsURLs at call time. The callback fills that list before any row
        // exists, so by the time row 0 binds its URLs are present.
        slider.setAdapter(new SliderAdapter() {
            @Override
            public int getItemCount() {
                return IMGsURLs.size();
            }

            @Override
            public void onBindImageSlide(int position, ImageSlideViewHolder viewHolder) {
                String url = IMGsURLs.get(position);
                // Add Image
                viewHolder.bindImageSlide(url);
            }
        });

        // Jump to the title row on slide click
        slider.setOnSlideClickListener(new OnSlideClickListener() {
            @Override
            public void onSlideClick(int position) {
                // The same scroll target as taps on rows that are not prices in onCreate.
                mLayoutManager.scrollToPositionWithOffset(1, 0);
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every resource lookup in this activity, including the toolbar
        // title and row strings, goes through the context LocaleHelper.onCreate returns.
        super.attachBaseContext(LocaleHelper.onCreate(newBase));
    }

}
