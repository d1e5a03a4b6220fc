package com.dratebex.zawagapp.LibsG.ProfileAlbum;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.dratebex.zawagapp.LibsG.GlideApp;
import com.dratebex.zawagapp.R;

import ss.com.bannerslider.ImageLoadingService;

public class GlideImageLoadingService implements ImageLoadingService {

    public Context context;
    private ImageView.ScaleType ScaleType = ImageView.ScaleType.FIT_CENTER;

    public GlideImageLoadingService(Context context) {
        this.context = context;
    }

    public GlideImageLoadingService(Context context, ImageView.ScaleType ScaleType) {
        this.context = context;
        this.ScaleType = ScaleType;
    }

    @Override
    public void loadImage(String url, ImageView imageView) {
        if (CheckisDestroyed()) {
            return;
        }
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(this.context);
        circularProgressDrawable.setStyle(CircularProgressDrawable.DEFAULT);

        circularProgressDrawable.setColorSchemeColors(context.getResources().getColor(R.color.LoadingProcessColor_WhiteBackground));
        circularProgressDrawable.start();

        imageView.setScaleType(ScaleType);
        GlideApp.with(context).load(url).placeholder(circularProgressDrawable).into(imageView);
    }


    @Override
    public void loadImage(int resource, ImageView imageView) {
        CheckisDestroyed();
    }

    @Override
    public void loadImage(String url, int placeHolder, int errorDrawable, ImageView imageView) {
        CheckisDestroyed();
    }

    private boolean CheckisDestroyed()
    {
        if (context == null) {
            return true;
        }
        if (context instanceof Application) {
            return false;
        } else if (context instanceof FragmentActivity) {
            if (((FragmentActivity) context).isDestroyed()) {
                return true;
            }
        } else if (context instanceof Activity) {
            if (((Activity) context).isDestroyed()) {
                return true;
            }
        }


        return false;
    }
}
