package com.syromex.advertising.sdk.android.data;

/**
 * Tells that an advertisement could not be shown.
 */
public class MotilityException extends Exception {

    /**
     * Fixed, so the serialized form keeps matching across builds.
     */
    private static final long serialVersionUID = 1L;

    public MotilityException(String message) {
        super(message);
    }
}
