// Stand-in for Google Mobile Ads (not served by any registry here): a banner size that nothing
// reads.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
