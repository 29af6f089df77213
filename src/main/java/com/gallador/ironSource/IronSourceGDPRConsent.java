package com.gallador.ironSource;

import com.unity3d.mediation.LevelPlayPrivacySettings;

public class IronSourceGDPRConsent {
    /**
     * Forwards the consent flag to LevelPlay as one static call for native code.
     */
    public static void setGDPRConsent(boolean consent) {
        LevelPlayPrivacySettings.setGDPRConsent(consent);
    }
}
