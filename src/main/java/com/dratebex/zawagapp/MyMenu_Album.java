/*
 * Shows the user's album photos in a grid, loaded from the server once in onCreate, and lets the
 * user delete a photo or add one. Adding a photo goes through several steps: the floating button
 * opens AddPhotoInfo, its OK result sets the hidden flag and opens the image picker, and each
 * picked image is decoded and uploaded. A successful upload replaces the whole list with the rows
 * in the server's answer. DataArray is owned by the activity and handed to AlbumAdapter by
 * reference, so each change to it is followed by notifyDataSetChanged on the adapter.
 */
package com.dratebex.zawagapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ceylonlabs.imageviewpopup.ImagePopup;
import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.MyMenuModel;
import com.dratebex.zawagapp.View.MyMenuAlbumCellData;
import com.esafirm.imagepicker.features.ImagePickerConfig;
import com.esafirm.imagepicker.features.ImagePickerLauncher;
import com.esafirm.imagepicker.features.ImagePickerLauncherKt;
import com.esafirm.imagepicker.features.ImagePickerMode;
import com.esafirm.imagepicker.model.Image;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMenu_Album extends AppCompatActivity {

    private GeneralFunctions gnClass;
    /**
     * Holds "2" when AddPhotoInfo returned HideIMG true and "1" otherwise; it stays null until the
     * first OK result and is passed unchanged to AddPhotoAlbum.
     */
    private String AddPhotoIMGParam_HideIMG ;

    private LoadingAnimation LAC;
    private GeneralModel GenModelClass;
    private MyMenuModel MyMenuModelClass;
    /**
     * The container that LoadingAnimation.getInstance draws its loading view into.
     */
    private ConstraintLayout rl; /*Loading*/
    private TextView EmptyTXT;

    private AlbumAdapter adapter;
    private ImagePickerLauncher launcherImagePickUP;
    /**
     * The same list object the adapter reads, so adding to it, removing from it or clearing it
     * changes the grid only after notifyDataSetChanged.
     */
    ArrayList<MyMenuAlbumCellData> DataArray = new ArrayList<>();
    /**
     * Request code for AddPhotoInfo, matched again in onActivityResult.
     */
    private int RESULT_FROM_ADD_ALBUM_PHOTO = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_menu__album);

        // Kept for the double-tap guard, the reward-points call, the random placeholder colour and
        // the blur in the grid cells.
        gnClass = new GeneralFunctions(this);


        /* ToolBar */
        GeneralFunctions gn = new GeneralFunctions(this);
        gn.CustomToolBar(this ,getString(R.string.album));
        // Assumes CustomToolBar has installed a support action bar; getSupportActionBar would
        // otherwise return null here.
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        EmptyTXT = findViewById(R.id.empty_MyAlbumEdit);
        /* ToolBar */


        GenModelClass = new GeneralModel(this);
        MyMenuModelClass = new MyMenuModel(this);


        this.rl = findViewById(R.id.MyMenuAlboumConstraint);
        LAC = LoadingAnimation.getInstance(rl);

        GridView gridView = findViewById(R.id.grid_view);

        // The loader stays up until the album callback calls LoadingHide.
        LAC.LoadingShow(false, false);
        adapter = new AlbumAdapter(DataArray);
        gridView.setAdapter(adapter);

        /*         ImagePickUP            */
        launcherImagePickUP = ImagePickerLauncherKt.registerImagePicker(this, () -> this, images -> {
            // Each returned image is decoded from its file path and uploaded on its own; any
            // exception thrown while decoding or uploading is turned into the image-too-big toast.
            for (Image image : images) {
                try {
                    UpLoadIMGProfile(BitmapFactory.decodeFile(image.getPath()));
                } catch (Exception e) {
                    Toast t = Toast.makeText(this, R.string.image_size_big, Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                    t.show();
                }
            }
            // The picker callback is a Kotlin function returning Unit, so the Java lambda must
            // return null.
            return null;
        });
        /*         ImagePickUP            */

        MyMenuModelClass.MyAlbum(new ServerCallback() {
            @Override
            public void onSuccess(String Result, JSONObject jsonResult) {

                // Hidden before the login check, so an expired session does not leave the spinner
                // on screen.
                LAC.LoadingHide();
                // When KeepLoginedCheck returns false the response is ignored and the grid stays
                // empty.
                if (!GenModelClass.KeepLoginedCheck(Result, MyMenu_Album.this, jsonResult))
                    return;

                try {
                    // A null response or a missing or null "Row" is treated as an empty album and
                    // shows EmptyTXT.
                    if (jsonResult != null && !jsonResult.isNull("Row")) {
                        JSONArray array = jsonResult.getJSONArray("Row");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject cell_Obj = array.getJSONObject(i);
                            System.out.println("a " + cell_Obj);


                            MyMenuAlbumCellData strData = new MyMenuAlbumCellData();
                            strData.IMG = cell_Obj.optString("IMG");
                            strData.ID = cell_Obj.optString("id");
                            strData.AddDate = cell_Obj.optString("AddDate");
                            // Only "0" counts as accepted; any other value, including a missing
                            // key (optString gives ""), shows the refused text.
                            if (cell_Obj.optString("WaitReview").equals("0")) {
                                strData.WaitReview = getString(R.string.photo_accepted);
                            } else
                                strData.WaitReview = getString(R.string.photo_refused);
                            // A photo is hidden when IMGFileNameHidden has any text; a missing key
                            // gives "" and so counts as not hidden.
                            strData.IsHidden = !cell_Obj.optString("IMGFileNameHidden").isEmpty();
                            DataArray.add(strData);
                        }

                        // Covers a "Row" array that is present but has no items.
                        if (DataArray.size() <= 0)
                            EmptyTXT.setVisibility(View.VISIBLE);

                        adapter.notifyDataSetChanged();
                    } else
                        EmptyTXT.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        FloatingActionButton AddIMG = findViewById(R.id.Album_AddIMH_MyMenu);
        AddIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gnClass.PreventDubelClick())
                    return;

                Intent profile = new Intent(MyMenu_Album.this, AddPhotoInfo.class);
                // AddPhotoInfo is expected to answer with a HideIMG boolean extra.
                profile.putExtra("JOB" , "AddProfilePhoto");
                startActivityForResult(profile, RESULT_FROM_ADD_ALBUM_PHOTO);
            }
        });

    }

    /**
     * Sends the delete request and removes the local entry only after the server answers and the
     * login check passes, matching by ID rather than by position.
     */
    public void DeleteIMG(String ID, int PositionInt) {
        Log.e("d", ID);
        // A local MyMenuModel that shadows the field of the same name; only DeleteAlbumIMG is
        // called on it.
        MyMenuModel MyMenuModelClass = new MyMenuModel(MyMenu_Album.this);
        MyMenuModelClass.DeleteAlbumIMG(ID, new ServerCallback() {
            @Override
            public void onSuccess(String Result, JSONObject jsonResult) {
                if (!GenModelClass.KeepLoginedCheck(Result, MyMenu_Album.this, jsonResult))
                    return;

                // The photo is found by its ID: another delete or an upload may have changed the
                // list since the tap.
                for (int i = 0; i < DataArray.size(); i++) {
                    if (DataArray.get(i).ID.equals(ID)) {
                        DataArray.remove(i);
                        break;
                    }
                }
                // Runs even when no ID matched, for example when the photo was already removed by
                // a later full reload.
                adapter.notifyDataSetChanged();

                // EmptyTXT is only shown here, never hidden, because a delete can only shrink the
                // list.
                if (DataArray.size() <= 0) {
                    EmptyTXT.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Uploads one bitmap with the current hidden flag under a 60-unit loading timeout, then on
     * Result "1" rebuilds the list from the server's "Row" and shows the server's message in a
     * dialog.
     */
    void UpLoadIMGProfile(Bitmap IMGBitmap) {
        // The shared flag stays true for the whole request and is cleared on both callback paths
        // below.
        MyProperties.getInstance().IsThereAlertOpen = true;
        LAC.SetTimeout(60);
        LAC.LoadingShow(true, false);

        MyMenuModelClass.AddPhotoAlbum(IMGBitmap, AddPhotoIMGParam_HideIMG, new ServerCallback() {
            @Override
            public void onSuccess(String Result, JSONObject jsonResult) {

                LAC.LoadingHide();
                // When the login check fails, the response is still passed to
                // UpgradeByAdsRewardedPoints before returning.
                if (!GenModelClass.KeepLoginedCheck(Result, MyMenu_Album.this, jsonResult)) {
                    MyProperties.getInstance().IsThereAlertOpen = false;
                    gnClass.UpgradeByAdsRewardedPoints(MyMenu_Album.this, jsonResult);
                    return;

                }
                MyProperties.getInstance().IsThereAlertOpen = false;

                // Any other Result leaves the list as it was and shows no dialog.
                if (Result.equals("1")) {
                    try {
                        // The grid is emptied first, so if "Row" is missing, getJSONArray throws,
                        // the list stays empty and EmptyTXT is shown below.
                        DataArray.clear();
                        adapter.notifyDataSetChanged();

                        JSONArray ArrayResponse = jsonResult.getJSONArray("Row");
                        for (int ii = 0; ii < ArrayResponse.length(); ii++) {
                            JSONObject Temp = ArrayResponse.getJSONObject(ii);
                            MyMenuAlbumCellData strData = new MyMenuAlbumCellData();
                            strData.IMG = Temp.optString("IMG");
                            strData.ID = Temp.optString("id");
                            strData.AddDate = Temp.optString("AddDate");
                            if (Temp.optString("WaitReview").equals("0"))
                                strData.WaitReview = getString(R.string.photo_accepted);
                            else
                                strData.WaitReview = getString(R.string.photo_refused);

                            // Same rule as in onCreate: any non-empty IMGFileNameHidden marks the
                            // photo hidden.
                            strData.IsHidden = !Temp.optString("IMGFileNameHidden").isEmpty();
                            DataArray.add(strData);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Unlike onCreate, this also hides EmptyTXT, since an upload can add the first
                    // photo to an empty album.
                    if (DataArray.size() <= 0)
                        EmptyTXT.setVisibility(View.VISIBLE);
                    else
                        EmptyTXT.setVisibility(View.GONE);

                    adapter.notifyDataSetChanged();

                    try {
                        // The answer can arrive after the user has left the screen, and showing a
                        // dialog on a finishing activity can throw a window error; the surrounding
                        // catch also covers that.
                        if (!isFinishing()) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyMenu_Album.this, R.style.DialogCM);
                            LayoutInflater inflater = LayoutInflater.from(MyMenu_Album.this);
                            @SuppressLint("InflateParams") TextView txtview = (TextView) inflater.inflate(R.layout.alert_dialog, null, false);
                            alertDialog.setTitle("");
                            // The dialog text is the "Result" field of the JSON body, not the
                            // Result status string passed to onSuccess.
                            txtview.setText(jsonResult.optString("Result"));
                            alertDialog.setView(txtview);

                            alertDialog.setPositiveButton(R.string.ok , new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog , int which) {
                                }
                            });
                            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

                            alertDialog.show();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow behaves like the back button; the method reports every item as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    //Open Screen for add info to photo
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Check which request we're responding to
        if (requestCode == RESULT_FROM_ADD_ALBUM_PHOTO) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {

                // With RESULT_OK this reads data without a null check, so AddPhotoInfo must return
                // an Intent whenever it reports OK.
                boolean HideIMG = data.getBooleanExtra("HideIMG", false);

                // For example, HideIMG true gives "2" and false or absent gives "1"; the value is
                // used by the next upload.
                if(HideIMG){
                    AddPhotoIMGParam_HideIMG="2";
                }else
                    AddPhotoIMGParam_HideIMG="1";


                ImagePickerConfig config = new ImagePickerConfig();
                // SINGLE mode lets the user choose one image, so the loop over images normally
                // runs once.
                config.setMode(ImagePickerMode.SINGLE);
                config.setImageTitle(getString(R.string.choose_img));
                config.setDoneButtonText(getString(R.string.ok));
                launcherImagePickUP.launch(config);
            }
        }
        // Called for every request code, whether or not it matched.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Reads the activity's DataArray directly rather than a copy, so it always shows the
     * activity's current list.
     */
    public class AlbumAdapter extends BaseAdapter {

        private ArrayList<MyMenuAlbumCellData> DataArraySUB;

        public AlbumAdapter(ArrayList<MyMenuAlbumCellData> Data) {
            DataArraySUB = Data;
        }

        @Override
        public int getCount() {
            return DataArraySUB.size();
        }

        @Override
        public Object getItem(int i) {
            return DataArraySUB.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id; photo IDs are strings and are not used
            // here.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) parent.getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View gridView;

            // Inflates a new cell only when the grid has no recycled view to reuse.
            if (convertView == null) {
                gridView = new View(parent.getContext());
                gridView = inflater.inflate(R.layout.mymenu_album_cell, null);

            } else {
                gridView = convertView;
            }

            Button deleteIMG = gridView.findViewById(R.id.DeleteIcon_MyMenuAlbum);

            ImageView IMG = gridView.findViewById(R.id.IMG_MyMenuAlbum);
            ImageView IMGBlur = gridView.findViewById(R.id.IMG_MyMenuAlbumBlur);

            TextView IsHidden=gridView.findViewById(R.id.IsHiddenDesc_MyMenuAlbum);

            TextView StatusOfIMG=gridView.findViewById(R.id.StatusOFIMG_MyMenuAlbum);
            // Shows the review text and the date joined by " - ", for example the accepted text
            // followed by " - " and the AddDate string.
            StatusOfIMG.setText(DataArraySUB.get(position).WaitReview+" - "+DataArraySUB.get(position).AddDate);

            if(DataArraySUB.get(position).IsHidden)
                IsHidden.setVisibility(View.VISIBLE);
            else
                IsHidden.setVisibility(View.GONE);

             // Set again on every bind, so a recycled cell deletes the photo it is now showing.
             deleteIMG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gnClass.PreventDubelClick())
                        return;

                    // The position is the one captured when this cell was bound. DeleteIMG removes
                    // the photo by its ID once the server answers, so the list may change in
                    // between.
                    DeleteIMG(DataArraySUB.get(position).ID, position);
                }
            });

            // A new popup is made for each bind and only gets an image once Glide delivers the
            // bitmap; errors from tapping earlier are swallowed.
            ImagePopup imagePopup = new ImagePopup(MyMenu_Album.this);
            imagePopup.setBackgroundColor(Color.BLACK);  // Optional
            imagePopup.setFullScreen(true); // Optional
            imagePopup.setImageOnClickClose(true);

            IMG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if(imagePopup != null) {
                            imagePopup.viewPopup();
                        }
                    } catch (Exception ignored) {}
                }
            });

            // Load data into the ImageView Using the Recycle Pattern to set the picture.
            IMG.setImageResource(0);
            IMG.setImageDrawable(null);
            IMG.setImageURI(null);
            // The tag records which position this view is currently bound to, so late Glide
            // results for an older position can be recognised.
            IMG.setTag(position);

            IMGBlur.setImageResource(0);
            IMGBlur.setImageDrawable(null);
            IMGBlur.setImageURI(null);
            IMGBlur.setTag(position);

            // A random colour fills the blurred background until the real bitmap arrives.
            IMGBlur.setImageDrawable(gnClass.getRandomDrawbleColor());
            Glide.with(parent.getContext()).asBitmap().load(DataArraySUB.get(position).IMG).into(
                    new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // For example, a view bound at position 3 and then reused for position
                            // 10 has tag 10; when the load for 3 finishes, 10 ≠ 3 and the bitmap
                            // is dropped.
                            if ((int) IMG.getTag() == position) {
                                IMGBlur.setImageBitmap(gnClass.BlurImage(resource));
                                IMG.setImageBitmap(resource);
                                // Uses the drawable just set on IMG, so the popup shows the same
                                // full image.
                                imagePopup.initiatePopup(IMG.getDrawable());
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });

            return gridView;
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen locale, which also applies to the getString
        // texts used for review status and dialogs.
        super.attachBaseContext(LocaleHelper.onCreate(newBase));
    }
}
