/*
 * Holds one LevelPlay impression in the shape native code reads, and is passed to adShown and
 * adFailedToShow. Instances come from fromIronSourceImpressionData, and the fields are read
 * through plain getters. Fields the factory does not fill keep their initial values. renderingSdk,
 * renderingSdkVersion, impressionId, advertiserDomain, creativeId and campaignId therefore read
 * "", and currency reads null.
 */
package com.gallador.ironSource;

import com.unity3d.mediation.impression.LevelPlayImpressionData;

public class AdImpressionData {

    private String demandSource = "";
    private String renderingSdk = "";
    private String renderingSdkVersion = "";
    private double netPayout;
    private String currency;
    private String networkInstanceId = "";
    private String countryCode = "";
    private String impressionId = "";
    private String advertiserDomain = "";
    private String creativeId = "";
    private String campaignId = "";
    /**
     * These string fields have no initial value, so they read null when the source value is
     * missing.
     */
    private String priceAccuracy;
    private String abGroup;
    private String placementType;
    private String placementName;

    /**
     * Each source value is copied only when non-null, so a missing value keeps the field's
     * default. For example, a null country leaves countryCode as "", while a null precision leaves
     * priceAccuracy as null.
     */
    public static AdImpressionData fromIronSourceImpressionData(LevelPlayImpressionData adImpressionData) {
        AdImpressionData impressionData = new AdImpressionData();
        if (adImpressionData.getCountry() != null) {
            impressionData.countryCode = adImpressionData.getCountry();
        }
        if (adImpressionData.getAdNetwork() != null) {
            impressionData.demandSource = adImpressionData.getAdNetwork();
        }
        if (adImpressionData.getRevenue() != null) {
            // getRevenue returns a boxed Double that is unboxed here. When it is null, netPayout
            // stays 0.0.
            impressionData.netPayout = adImpressionData.getRevenue();
        }
        if (adImpressionData.getInstanceId() != null) {
            impressionData.networkInstanceId = adImpressionData.getInstanceId();
        }
        if (adImpressionData.getPrecision() != null) {
            impressionData.priceAccuracy = adImpressionData.getPrecision();
        }
        if (adImpressionData.getPlacement() != null) {
            // The SDK's placement goes into placementType, and its segment name goes into
            // placementName.
            impressionData.placementType = adImpressionData.getPlacement();
        }
        if (adImpressionData.getSegmentName() != null) {
            impressionData.placementName = adImpressionData.getSegmentName();
        }
        if (adImpressionData.getAb() != null) {
            impressionData.abGroup = adImpressionData.getAb();
        }
        return impressionData;
    }

    public String getAbGroup() {
        return abGroup;
    }

    public String getAdvertiserDomain() {
        return advertiserDomain;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDemandSource() {
        return demandSource;
    }

    public String getImpressionId() {
        return impressionId;
    }

    public double getNetPayout() {
        return netPayout;
    }

    public String getNetworkInstanceId() {
        return networkInstanceId;
    }

    public String getPlacementName() {
        return placementName;
    }

    public String getPlacementType() {
        return placementType;
    }

    public String getPriceAccuracy() {
        return priceAccuracy;
    }

    public String getRenderingSdk() {
        return renderingSdk;
    }

    public String getRenderingSdkVersion() {
        return renderingSdkVersion;
    }
}
