// Stand-in for Unity LevelPlay (an ad network these machines cannot reach; see LevelPlay).
// An impression of the stand-in's own ads: its ad unit, placement and country, and no revenue.
package com.unity3d.mediation.impression;

import java.util.Locale;

public final class LevelPlayImpressionData {
    private final String adUnitId;
    private final String placement;

    public LevelPlayImpressionData(String adUnitId, String placement) {
        this.adUnitId = adUnitId;
        this.placement = placement;
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getAdNetwork() {
        return null;
    }

    public Double getRevenue() {
        return 0.0;
    }

    public String getInstanceId() {
        return adUnitId;
    }

    public String getPrecision() {
        return null;
    }

    public String getPlacement() {
        return placement;
    }

    public String getSegmentName() {
        return null;
    }

    public String getAb() {
        return null;
    }
}
