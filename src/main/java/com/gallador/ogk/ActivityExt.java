/*
 * Lists what the host activity adds beyond Activity: its store variant as one of the numbered
 * constants, a banner ad layout, a metadata lookup and a display name.
 */
package com.gallador.ogk;

import android.widget.RelativeLayout;

public interface ActivityExt {
    int ANDROID_VARIANT_GOOGLEPLAY = 1;
    int ANDROID_VARIANT_AMAZON = 2;
    int ANDROID_VARIANT_CAFEBAZAAR = 3;
    int ANDROID_VARIANT_GAMEBAKE = 4;
    int ANDROID_VARIANT_EPIC = 5;

    int getAndroidVariant();
    RelativeLayout getBannerAdLayout();
    String getMetadata(String key);
    String getAppDisplayName();
}
