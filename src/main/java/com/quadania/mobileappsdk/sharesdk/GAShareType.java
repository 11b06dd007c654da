package com.quadania.mobileappsdk.sharesdk;

/**
 * Share kinds and destinations.
 */
public class GAShareType {
    public static final int GAShareTypeText = 1;
    public static final int GAShareTypeImage = 2;
    public static final int GAShareTypeWebPage = 3;
    public static final int GAShareTypeVideo = 4;
    /**
     * Upload a recorded video and share it; goes to the screen-record module.
     */
    public static final int GAShareTypeUploadShare = 100;

    /**
     * @return the share plug-in's platform for a destination (the platform id), or null
     */
    public static String getShareType(int destinationType) {
        switch (destinationType) {
            case 6:
                return "MPlatformGP";
            case 7:
                return "MPlatformFB";
            case 8:
                return "MPlatformLINE";
            case 10:
                return "MPlatformTT";
            case 31:
                return "MPlatformGPPlay";
            default:
                return null;
        }
    }

    /**
     * @return the share plug-in's platform for a sign-in action id, or null
     */
    public static String getLoginTagByActionId(int actionId) {
        switch (actionId) {
            case 10:
                return "MPlatformGP";
            case 11:
                return "MPlatformFB";
            case 13:
                return "MPlatformLINE";
            case 14:
                return "MPlatformTT";
            case 33:
                return "MPlatformGPPlay";
            default:
                return null;
        }
    }
}
