package com.google.android.gms.ads;

/** Stand-in for AdMob's ad sizes (an ad service: not rebuilt). */
public class AdSize {
    public static final AdSize BANNER = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
