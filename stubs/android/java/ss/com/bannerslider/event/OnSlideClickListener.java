// Stand-in for Banner-Slider (ss.com.bannerslider), written for this app; not the library itself.
package ss.com.bannerslider.event;

/** Called with the position of a tapped slide. */
public interface OnSlideClickListener {
    void onSlideClick(int position);
}
