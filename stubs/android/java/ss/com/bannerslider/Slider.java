// Stand-in for Banner-Slider (ss.com.bannerslider), written for this app; not the library itself.
package ss.com.bannerslider;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.event.OnSlideChangeListener;
import ss.com.bannerslider.event.OnSlideClickListener;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

/**
 * A horizontal image slider: a ViewPager2 of ImageViews with a row of dots at the bottom,
 * optional auto-advance ({@link #setInterval}), click and page-change callbacks.
 */
public class Slider extends FrameLayout {
    private static ImageLoadingService imageLoadingService;

    private final ViewPager2 pager;
    private final LinearLayout indicators;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SliderAdapter sliderAdapter;
    private OnSlideClickListener clickListener;
    private OnSlideChangeListener changeListener;
    private int indicatorSize;
    private int interval;

    private final Runnable advance = new Runnable() {
        @Override public void run() {
            int count = itemCount();
            if (count > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            scheduleAdvance();
        }
    };

    public Slider(Context context) { this(context, null); }

    public Slider(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public Slider(Context context, AttributeSet attrs, int defStyleAttr) {
        // The attrs go only to FrameLayout, so Banner-Slider XML attributes such as
        // slider_interval, slider_indicatorSize or slider_loopSlides have no effect here and must
        // be set in code.
        super(context, attrs, defStyleAttr);
        indicatorSize = dp(6);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicators = new LinearLayout(context);
        indicators.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(indicators, lp);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override public void onPageSelected(int position) {
                updateIndicators();
                if (changeListener != null) changeListener.onSlideChange(position);
            }
        });
    }

    /** Sets the loader every slider uses for its images; call it before {@link #setAdapter}. */
    public static void init(ImageLoadingService service) { imageLoadingService = service; }

    public void setAdapter(SliderAdapter adapter) {
        sliderAdapter = adapter;
        pager.setAdapter(new RecyclerView.Adapter<ImageSlideViewHolder>() {
            @NonNull @Override
            public ImageSlideViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView iv = new ImageView(parent.getContext());
                iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                final ImageSlideViewHolder holder = new ImageSlideViewHolder(iv, imageLoadingService);
                iv.setOnClickListener(v -> {
                    int pos = holder.getBindingAdapterPosition();
                    if (clickListener != null && pos != RecyclerView.NO_POSITION) clickListener.onSlideClick(pos);
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(@NonNull ImageSlideViewHolder holder, int position) {
                if (sliderAdapter != null) sliderAdapter.onBindImageSlide(position, holder);
            }

            @Override
            public int getItemCount() { return itemCount(); }
        });
        updateIndicators();
        scheduleAdvance();
    }

    /** Diameter of the position dots in pixels; 0 hides them. */
    public void setIndicatorSize(int size) {
        indicatorSize = size;
        updateIndicators();
    }

    public void setOnSlideClickListener(OnSlideClickListener listener) { clickListener = listener; }

    public void setSlideChangeListener(OnSlideChangeListener listener) { changeListener = listener; }

    /** Advances to the next slide every {@code millis} ms while attached (0 stops it). */
    public void setInterval(int millis) {
        interval = millis;
        scheduleAdvance();
    }

    private int itemCount() { return sliderAdapter == null ? 0 : sliderAdapter.getItemCount(); }

    private void scheduleAdvance() {
        handler.removeCallbacks(advance);
        if (interval > 0 && isAttachedToWindow() && itemCount() > 1) handler.postDelayed(advance, interval);
    }

    private void updateIndicators() {
        indicators.removeAllViews();
        int count = itemCount();
        if (indicatorSize <= 0 || count < 2) return;
        int current = pager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // Dots are always white, opaque for the current slide and half-transparent otherwise;
            // the library's own selected and unselected indicator drawables are not supported.
            shape.setColor(i == current ? 0xFFFFFFFF : 0x80FFFFFF);
            dot.setBackground(shape);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            lp.leftMargin = lp.rightMargin = Math.max(1, indicatorSize / 3);
            indicators.addView(dot, lp);
        }
    }

    private int dp(int v) { return Math.round(v * getResources().getDisplayMetrics().density); }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAdvance();
    }

    @Override protected void onDetachedFromWindow() {
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }
}
