package com.dratebex.zawagapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

/**
 * Asks the user to rate the app. Either button writes a preference flag and closes the screen.
 */
public class Rateus extends AppCompatActivity {
    Button RateBtn, LaterBtn;
    private GeneralFunctions gnClass;
    private ConstraintLayout rl;
    private LoadingAnimation LAC;
    public Bundle ReceivedExtra;
    TextView Desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rateus);

        gnClass = new GeneralFunctions(this);

        ReceivedExtra = getIntent().getExtras();

        RateBtn = findViewById(R.id.RateBtn);
        LaterBtn = findViewById(R.id.LaterBtn);
        Desc = findViewById(R.id.Desc);

        String DescValue = getString(R.string.rate_desc);
        String RateBtnValue = getString(R.string.rate_continue);

        // Use the alternative texts when opened with ComeFrom = "1"
        if (getIntent().hasExtra("ComeFrom")) {
            // If ComeFrom is present but is not a String, getString returns null and equals
            // throws.
            if (ReceivedExtra.getString("ComeFrom").equals("1")) {
                DescValue = getString(R.string.rate_desc2);
                RateBtnValue = getString(R.string.rate_and_active);
            }
        }
        Desc.setText(DescValue);
        RateBtn.setText(RateBtnValue);


        RateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendIT();
            }
        });
        LaterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LaterClick();
            }
        });
    }


    private void SendIT() {
        // Store picks the route: "1" is the Play review flow, "2" is GoAppGallery. "0" or any
        // other value opens nothing but still records the rating as done.
        String RT = MyProperties.getInstance().Store;

        if (RT.equals("0")) {
        } else if (RT.equals("1")) {
            GoPlayStoreRate();
        } else if (RT.equals("2")) {
            GoAppGallery();
        }

        // تعليم عملية الارسال
        MyPreferenceManager.putString(this, "HasDoneRatingTheAPP", "1");
        // The flag comes before the store request has any result, so the flag is set whether or
        // not a rating is left. The Play review flow closes this screen itself once it is over.
        if (!RT.equals("1")) {
            finish();
        }
    }


    private void LaterClick() {
        // Later and Back only record that the prompt was shown; HasDoneRatingTheAPP is not set.
        MyPreferenceManager.putString(this, "HasShownRateTheAPP", "1");
        finish();
    }


    private void GoAppGallery() {
        //Open app page to rate it
        Uri viewUri = Uri.parse("appmarket://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, viewUri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    private void GoPlayStoreRate() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // This listener runs asynchronously, after SendIT has returned; the screen stays open for
        // the flow and closes when it is over.
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(Rateus.this, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    // The flow has finished; whatever the result, the screen closes.
                    finish();
                });
            } else {
                // The review flow could not start, open the store page instead
                Uri viewUri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, viewUri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        System.out.println("BackClicked");
        // Back counts as Later. LaterClick already calls finish, so both calls close this same
        // screen.
        LaterClick();
        super.onBackPressed();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onCreate(newBase));
    }
}
