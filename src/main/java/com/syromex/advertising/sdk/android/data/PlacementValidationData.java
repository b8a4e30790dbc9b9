/*
 * Immutable result of a placement size check. It records whether the placement is below the
 * minimum size and whether its ratio is off, plus the pixel width and height left after
 * layout-param constants were resolved.
 */
package com.syromex.advertising.sdk.android.data;

/**
 * Result of the size check of a placement, with the size in px that the check settled on.
 */
public class PlacementValidationData {

    private final boolean toSmall;
    private final boolean wrongRatio;
    private final int pxWidth;
    private final int pxHeight;

    public PlacementValidationData(boolean toSmall, boolean wrongRatio, int pxWidth, int pxHeight) {
        this.toSmall = toSmall;
        this.wrongRatio = wrongRatio;
        this.pxWidth = pxWidth;
        this.pxHeight = pxHeight;
    }

    public boolean isToSmall() {
        return toSmall;
    }

    public boolean isWrongRatio() {
        return wrongRatio;
    }

    public int getPxWidth() {
        return pxWidth;
    }

    public int getPxHeight() {
        return pxHeight;
    }

    /**
     * Prints all four fields; validateView logs this text at debug level.
     */
    @Override
    public String toString() {
        return "PlacementValidationData [toSmall=" + toSmall + ", wrongRatio=" + wrongRatio + ", pxWidth=" + pxWidth + ", pxHeight=" + pxHeight + "]";
    }
}
