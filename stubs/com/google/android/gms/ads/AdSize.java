// Stand-in for Google Mobile Ads (AdMob), which no registry serves: there is no ad network here;
// an ad that is loaded is ready at once, and one that is shown is shown at once and finishes.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
