// Stand-in for play-services-ads (AdSize), written for this app; not the library itself.
package com.google.android.gms.ads;

/** Banner sizes in dp (-1 full width, -2 automatic height); only kept, never used for layout. */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width, height;

    private AdSize(int width, int height) { this.width = width; this.height = height; }

    @Override public String toString() { return width + "x" + height; }
}
