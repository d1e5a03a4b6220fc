// Stand-in for play-services-ads (AdView), written for this app; not the library itself.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty banner view of zero size: it keeps its size and unit id and never loads or shows an ad. */
public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) { super(context); }

    public void setAdSize(AdSize size) { adSize = size; }

    public void setAdUnitId(String id) { adUnitId = id; }

    /** Loads nothing: there is no ad service here. */
    public void loadAd(AdRequest request) { }

    /**
     * Always zero by zero, unlike the SDK's AdView, which measures to its banner size.
     */
    @Override protected void onMeasure(int widthSpec, int heightSpec) { setMeasuredDimension(0, 0); }
}
