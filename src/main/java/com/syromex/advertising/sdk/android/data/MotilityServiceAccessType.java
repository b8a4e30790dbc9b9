package com.syromex.advertising.sdk.android.data;

import java.util.Locale;

/**
 * The advertising types of the Motility service; the identifier is the name in lower case.
 */
public enum MotilityServiceAccessType {
    BANNERSMALL, BANNERFULLSIZE, APPSLIDER, APPWALL, VIDEOAD, BANNERNOTIFICATION, TEXTNOTIFICATION;

    public String getIdentifier() {
        // Locale.US keeps the lower-casing fixed, so BANNERSMALL gives "bannersmall" on a
        // Turkish-locale device too.
        return name().toLowerCase(Locale.US);
    }

    /**
     * @return the type with the given identifier, ignoring case, or null
     */
    public static MotilityServiceAccessType getAdType(String identifier) {
        for (MotilityServiceAccessType type : values()) {
            if (type.getIdentifier().equalsIgnoreCase(identifier)) {
                return type;
            }
        }
        // Also reached for a null identifier, since equalsIgnoreCase(null) is false.
        return null;
    }
}
