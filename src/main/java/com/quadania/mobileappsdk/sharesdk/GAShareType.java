package com.quadania.mobileappsdk.sharesdk;

/**
 * Share kinds and destinations.
 */
public class GAShareType {
    /**
     * Upload a recorded video and share it; goes to the screen-record module.
     */
    public static final int GAShareTypeUploadShare = 100;

    /**
     * @return the destination as the share plug-in takes it
     */
    public static int getShareType(int destinationType) {
        return destinationType;
    }
}
