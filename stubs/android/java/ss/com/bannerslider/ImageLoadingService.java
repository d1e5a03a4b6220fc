// Stand-in for Banner-Slider (ss.com.bannerslider), written for this app; not the library itself.
package ss.com.bannerslider;

import android.widget.ImageView;

/** Loads slide images; the app supplies a Glide- or Picasso-based implementation. */
public interface ImageLoadingService {
    void loadImage(String url, ImageView imageView);

    void loadImage(int resource, ImageView imageView);

    void loadImage(String url, int placeHolder, int errorDrawable, ImageView imageView);
}
