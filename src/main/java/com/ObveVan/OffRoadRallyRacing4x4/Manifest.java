/*
 * Holds the cloud-to-device message permission name as a constant.
 */
package com.ObveVan.OffRoadRallyRacing4x4;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.gcm.permission.C2D_MESSAGE";
    }
}
