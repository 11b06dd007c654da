/*
 * Holds thirteen string fields the game fills in for the report screen, with a getter and setter
 * for each. It implements Parcelable so it can be carried in an Intent or Bundle. Parceling writes
 * every field into one string array in a fixed order, and the Parcel constructor reads them back
 * by index, so the two lists must change together.
 */
package com.quadania.mobileappsdk.sdk.report;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the game hands to the report screen.
 */
public class ReportBean implements Parcelable {
    /**
     * Unset fields stay null; writeStringArray carries null entries, so they read back as null.
     */
    private String zone_id, zone_name, role_id, role_name, feedaccount, feedtype, feedcontent, feedImgaeMax,
            notify_type, target_openid, target_role_id, target_role_name, feedback_type;

    /**
     * For the game, which fills the fields through the setters.
     */
    public ReportBean() {
    }

    protected ReportBean(Parcel in) {
        // Index order must match writeToParcel exactly: v[0] is zone_id and v[12] is
        // feedback_type. Adding a field means adding it at the same index in both places.
        String[] v = in.createStringArray();
        zone_id = v[0]; zone_name = v[1]; role_id = v[2]; role_name = v[3]; feedaccount = v[4]; feedtype = v[5];
        feedcontent = v[6]; feedImgaeMax = v[7]; notify_type = v[8]; target_openid = v[9]; target_role_id = v[10];
        target_role_name = v[11]; feedback_type = v[12];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the indices the Parcel constructor reads.
        dest.writeStringArray(new String[]{zone_id, zone_name, role_id, role_name, feedaccount, feedtype,
                feedcontent, feedImgaeMax, notify_type, target_openid, target_role_id, target_role_name, feedback_type});
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }

    /**
     * Parcelable looks this field up by the exact name CREATOR to rebuild the bean.
     */
    public static final Creator<ReportBean> CREATOR = new Creator<ReportBean>() {
        @Override
        public ReportBean createFromParcel(Parcel in) {
            return new ReportBean(in);
        }

        @Override
        public ReportBean[] newArray(int size) {
            // Gives an array of nulls of the requested size, as Parcelable expects.
            return new ReportBean[size];
        }
    };

    public String getZone_id() {
        return zone_id;
    }

    public void setZone_id(String zone_id) {
        this.zone_id = zone_id;
    }

    public String getZone_name() {
        return zone_name;
    }

    public void setZone_name(String zone_name) {
        this.zone_name = zone_name;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getFeedaccount() {
        return feedaccount;
    }

    public void setFeedaccount(String feedaccount) {
        this.feedaccount = feedaccount;
    }

    public String getFeedtype() {
        return feedtype;
    }

    public void setFeedtype(String feedtype) {
        this.feedtype = feedtype;
    }

    public String getFeedcontent() {
        return feedcontent;
    }

    public void setFeedcontent(String feedcontent) {
        this.feedcontent = feedcontent;
    }

    public String getFeedImgaeMax() {
        return feedImgaeMax;
    }

    public void setFeedImgaeMax(String feedImgaeMax) {
        this.feedImgaeMax = feedImgaeMax;
    }

    public String getNotify_type() {
        return notify_type;
    }

    public void setNotify_type(String notify_type) {
        this.notify_type = notify_type;
    }

    public String getTarget_openid() {
        return target_openid;
    }

    public void setTarget_openid(String target_openid) {
        this.target_openid = target_openid;
    }

    public String getTarget_role_id() {
        return target_role_id;
    }

    public void setTarget_role_id(String target_role_id) {
        this.target_role_id = target_role_id;
    }

    public String getTarget_role_name() {
        return target_role_name;
    }

    public void setTarget_role_name(String target_role_name) {
        this.target_role_name = target_role_name;
    }

    public String getFeedback_type() {
        return feedback_type;
    }

    public void setFeedback_type(String feedback_type) {
        this.feedback_type = feedback_type;
    }
}
