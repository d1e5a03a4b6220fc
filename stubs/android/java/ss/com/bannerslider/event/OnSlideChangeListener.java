// Stand-in for Banner-Slider (ss.com.bannerslider), written for this app; not the library itself.
package ss.com.bannerslider.event;

/** Called with the position of the slide that became current. */
public interface OnSlideChangeListener {
    void onSlideChange(int position);
}
