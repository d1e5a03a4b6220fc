/*
 * Lets the user choose whether a photo should be hidden and returns that choice to the activity
 * that opened this screen. The toolbar gets a back arrow, and the switch shows or hides an
 * explanatory text. The add button reads the JOB extra to pick a branch, and both branches put the
 * switch state into a result intent as HideIMG, set RESULT_OK and close the screen.
 */
package com.dratebex.zawagapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;

public class AddPhotoInfo extends AppCompatActivity {
    private Button AddPhotoInfo_AddIT;
    private Switch HideIMG;
    private TextView HideIMGDesc;
    public Bundle ReceivedExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_photo_info);
        new GeneralFunctions(this).CustomToolBar(this, getString(R.string.add_image));
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.AddPhotoInfo_AddIT = findViewById(R.id.AddPhotoInfo_AddIT);
        this.HideIMG = findViewById(R.id.AddPhotoInfo_HideOrNot);
        this.ReceivedExtra = getIntent().getExtras();
        this.HideIMGDesc = findViewById(R.id.HideIMGDesc);
        this.AddPhotoInfo_AddIT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a JOB extra the button does nothing and the screen stays open.
                if (!AddPhotoInfo.this.getIntent().hasExtra("JOB")) {
                    return;
                }
                // Only the exact string AddProfilePhoto takes the profile branch. Any other JOB
                // value, including a different letter case, goes to the album branch.
                if (AddPhotoInfo.this.ReceivedExtra.getString("JOB").equals("AddProfilePhoto")) {
                    AddPhotoInfo.this.AddIMGProfile();
                } else {
                    AddPhotoInfo.this.AddIMGAlbum();
                }
            }
        });
        // The handler below fires on every toggle, including one made from code through
        // setChecked.
        this.HideIMG.setOnCheckedChangeListener(this::onHideIMGChecked);
    }

    // Shows the hidden-image description only while the switch is on.
    private void onHideIMGChecked(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.isChecked()) {
            // GONE rather than INVISIBLE, so the description takes no space while the switch is
            // off.
            this.HideIMGDesc.setVisibility(View.VISIBLE);
        } else {
            this.HideIMGDesc.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the result the caller receives. The album branch below builds an identical one.
     */
    private void AddIMGProfile() {
        Intent res = new Intent();
        res.putExtra("HideIMG", this.HideIMG.isChecked());
        // The extra is always present, false when the switch is off.
        setResult(RESULT_OK, res);
        // finish comes after setResult so the result is delivered when the screen closes.
        finish();
    }

    private void AddIMGAlbum() {
        Intent res = new Intent();
        res.putExtra("HideIMG", this.HideIMG.isChecked());
        setResult(RESULT_OK, res);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled above acts as Back. Every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so every getString call and every layout inflated later uses the
        // context returned by LocaleHelper.onCreate.
        super.attachBaseContext(LocaleHelper.onCreate(base));
    }
}
