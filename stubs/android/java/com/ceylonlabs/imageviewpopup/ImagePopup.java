// Stand-in for ImageViewPopup (com.ceylonlabs.imageviewpopup), written for this app; not the library itself.
package com.ceylonlabs.imageviewpopup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

/** Shows one drawable in a Dialog, full screen if asked; a tap on the image closes it if asked. */
public class ImagePopup {
    private final Context context;
    private int backgroundColor = Color.BLACK;
    private boolean fullScreen;
    private boolean closeOnClick;
    private Drawable drawable;

    public ImagePopup(Context context) { this.context = context; }

    public void setBackgroundColor(int color) { backgroundColor = color; }

    public void setFullScreen(boolean fullScreen) { this.fullScreen = fullScreen; }

    public void setImageOnClickClose(boolean close) { closeOnClick = close; }

    /** Sets the drawable the next {@link #viewPopup()} shows. */
    public void initiatePopup(Drawable drawable) { this.drawable = drawable; }

    /** Opens the popup; does nothing until a drawable has been given. */
    public void viewPopup() {
        if (drawable == null) return;
        final Dialog dialog = new Dialog(context, fullScreen
                ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
                : android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        ImageView image = new ImageView(context);
        image.setImageDrawable(drawable);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setBackgroundColor(backgroundColor);
        if (closeOnClick) image.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(image, new ViewGroup.LayoutParams(
                fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(backgroundColor));
            if (fullScreen) window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
