// Stand-in for Banner-Slider (ss.com.bannerslider), written for this app; not the library itself.
package ss.com.bannerslider.viewholder;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ss.com.bannerslider.ImageLoadingService;

/** Holds one slide's ImageView and loads images into it through the slider's ImageLoadingService. */
public class ImageSlideViewHolder extends RecyclerView.ViewHolder {
    public final ImageView imageView;
    private final ImageLoadingService loader;

    public ImageSlideViewHolder(ImageView imageView, ImageLoadingService loader) {
        super(imageView);
        this.imageView = imageView;
        this.loader = loader;
    }

    public void bindImageSlide(String url) {
        // Only the URL form exists here, unlike the library, which also binds drawable resources
        // and placeholders.
        if (loader != null) loader.loadImage(url, imageView);
    }
}
