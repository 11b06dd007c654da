package com.quadania.mobileappsdk.sharesdk;

import java.io.File;

/**
 * What the game shares; the share plug-in reads it. The media is a local image file (type 2) or
 * an image URL (type 3).
 */
public class GAShareParams {
    private String text;
    private File file;
    private String netImgUrl;
    private int objMediaType;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setObjMedia(File file) {
        this.file = file;
        this.objMediaType = 2;
    }

    public void setObjMedia(String netImgUrl) {
        this.netImgUrl = netImgUrl;
        this.objMediaType = 3;
    }

    public int getObjMediaType() {
        return objMediaType;
    }

    public File getFile() {
        return file;
    }

    public String getNetImgUrl() {
        return netImgUrl;
    }
}
