/*
 * Mutable bean holding the data of one advertisement: backend id, click URL, text, image and video
 * paths, icon label, beacon URIs and an access type. Setters store the given references as they
 * are, so the beacon list passed in is the same list that the getter hands back. Equality and
 * hashing look only at id and clickUrl. Two instances that share those two values count as equal
 * even when their text, media or beacons differ.
 */
package com.syromex.advertising.sdk.android.data;

import java.net.URI;
import java.util.List;

/**
 * Java-Bean for Advertisements to show holding all the
 * data to use for an advertisement the sdk can give back.
 *
 */
public class Advertisement {

    /**
     * backend id of the ad
     */
    private String id;
    /**
     * click URL of the ad
     */
    private String clickUrl;
    /**
     * advertisement text to show
     */
    private String adText;
    /**
     * path to the image of the ad
     */
    private String imagePath;
    /**
     * label of the icon
     */
    private String iconLabel;
    /**
     * path to the video of the ad
     */
    private String videoPath;

    /**
     * list of beacons to trigger for the ad
     */
    private List<URI> beacons;

    /**
     * Decides how AdvertisementService displays the ad. BANNERNOTIFICATION and TEXTNOTIFICATION
     * become notifications; any other value is only logged, and its beacons are not fired.
     */
    private MotilityServiceAccessType advertisementType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getAdText() {
        return adText;
    }

    public void setAdText(String adText) {
        this.adText = adText;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getIconLabel() {
        return iconLabel;
    }

    public void setIconLabel(String iconLabel) {
        this.iconLabel = iconLabel;
    }

    public MotilityServiceAccessType getAdvertisementType() {
        return advertisementType;
    }

    public void setAdvertisementType(MotilityServiceAccessType advertisementType) {
        this.advertisementType = advertisementType;
    }


    public List<URI> getBeacons() {
        return beacons;
    }

    public void setBeacons(List<URI> beacons) {
        this.beacons = beacons;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, in the order clickUrl then id, which keeps equal
        // objects on equal hashes. With both fields null the result is 31 * (31 * 1 + 0) + 0 =
        // 961. Overflow simply wraps the int.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((clickUrl == null) ? 0 : clickUrl.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes rather than using instanceof, so a subclass instance never equals
        // a plain Advertisement.
        if (getClass() != obj.getClass())
            return false;
        Advertisement other = (Advertisement) obj;
        // Null-safe comparison: two null click URLs match, while null against a non-null value
        // does not.
        if (clickUrl == null) {
            if (other.clickUrl != null)
                return false;
        } else if (!clickUrl.equals(other.clickUrl))
            return false;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }


    @Override
    public String toString() {
        // Prints every field, including ones that equals ignores; null fields appear as "null" and
        // the beacons use the list's own toString.
        return "Advertisement [id=" + id + ", clickUrl=" + clickUrl + ", adText=" + adText + ", imagePath=" + imagePath + ", iconLabel=" + iconLabel + ", videoPath=" + videoPath + ", beacons=" + beacons + ", advertisementType=" + advertisementType + "]";
    }
}
