/*
 * Builds the list of share targets for a share picker and turns it into a grid of icon-and-title
 * cells that subclasses place in their own window through show and dismiss. The constructor reads
 * the screen size and filters the platforms from MPlatformReflect.getPlatformList into ShareTarget
 * entries. createShareGridView then may add a feedback entry, sizes the columns from the smallest
 * screen width and binds the list to an adapter. The list and screen width are set at construction
 * and read when the grid is built. release clears the activity and listeners but leaves the list,
 * so the getters return null afterwards.
 */
package com.evvenia.gup.sharesdk.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.controller.MPlatformReflect;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.quadania.mobileappsdk.utils.DipUtils;

import java.util.ArrayList;

public abstract class BaseSharePlatformSelector {
    private static final String TAG = "GiantSDKShareUI";
    /**
     * Holds ShareTarget entries in display order; the adapter position passed to click listeners
     * indexes into it. It stays empty when the platform list is null or no platform qualifies.
     */
    private ArrayList shareTargets;
    private static final  String CLASSTAG = "BaseSharePlatformSelector";
    /**
     * Pixel size of the default display, read once in the constructor; screenwidth caps the grid
     * width later and is not refreshed if orientation changes afterwards.
     */
    protected int screenwidth, screenheight;

    /**
     * Set by the constructor and cleared by release; getContext returns null after release.
     */
    protected Activity mContext;
    private OnShareSelectorDismissListener mDismissListener;
    /**
     * Exposed through getItemClickListener and replaceable with setmItemClickListener;
     * createShareGridView uses the listener passed to it, not this field.
     */
    private AdapterView.OnItemClickListener mItemClickListener;

    /**
     * type only affects filtering: with GAShareType.GAShareTypeScreenshot, platforms whose
     * screenshot switch is "1" are dropped.
     */
    public BaseSharePlatformSelector(Activity activity, OnShareSelectorDismissListener dismissListener, AdapterView.OnItemClickListener itemClickListener, int type) {
        shareTargets = new ArrayList();

        DisplayMetrics metric = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Width and height follow the orientation at the moment of construction, so they swap
        // between portrait and landscape.
        windowManager.getDefaultDisplay().getMetrics(metric);
        screenheight = metric.heightPixels;
        screenwidth = metric.widthPixels;

        mContext = activity;
        mDismissListener = dismissListener;
        mItemClickListener = itemClickListener;

        MPlatform[] arrPlatform = MPlatformReflect.getPlatformList();
        // With no platforms the constructor stops here and the list stays empty;
        // createShareGridView can still add the feedback entry.
        if (arrPlatform == null) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":" + "BaseSharePlatformSelector -- arrayList null");
            return;
        }

        int nPlatformLen = arrPlatform.length;
        MPlatform platform;
        shareTargets = new ArrayList();
        // Any exception while reading a platform, such as a null value object, ends the whole
        // loop; targets added before it stay in the list.
        try {
            for (int i = 0; i < nPlatformLen; i++) {
                platform = arrPlatform[i];
                // platforms with screenshot sharing switched on are left out of the screenshot share list
                if (GAShareType.GAShareTypeScreenshot == type) {
                    // An empty or missing switch value keeps the platform; only the exact string
                    // "1" removes it.
                    if (!TextUtils.isEmpty(platform.getmPlatformValue().getmMShotSharingSwitch())) {
                        if ("1".equals(platform.getmPlatformValue().getmMShotSharingSwitch())) {
                            continue;
                        }
                    }

                }

                // A platform is listed only when its share app id is non-empty, whatever the type.
                if (!TextUtils.isEmpty(platform.getmPlatformValue().getmAppID_Share())) {
                    Log.d(TAG, "BaseSharePlatformSelector: " + Build.MODEL);
                    // QQ and QZone are hidden on this device model
                    if ("V1824BA".equals(Build.MODEL)) {
                        int platformId = platform.getmPlatformValue().getmId();
                        if (3 == platformId || 4 == platformId) {
                            continue;
                        }
                    }
                    // The platform id becomes the target's type, which ShareTarget maps to its
                    // title and icon resources.
                    shareTargets.add(new ShareTarget(platform.getmPlatformValue().getmId(), platform.getmPlatformValue().getmName()));
                }

            }

        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":" + "BaseSharePlatformSelector exception " + e.getMessage());
        }

    }

    /**
     * Drops the activity and both listeners; shareTargets and the screen size are left as they
     * are.
     */
    public void release(){
        mContext = null;
        mDismissListener = null;
        mItemClickListener = null;
    }

    /**
     * classes of share
     */
    public static class ShareTarget {
        /**
         * Platform id; the same value picks the resources in the constructor's switch.
         */
        public int type;
        /**
         * String resource id shown as the cell title; stays 0 for ids with no case in the switch.
         */
        public int titleId;
        public String name;
        /**
         * Drawable resource id for the cell icon; 0 when the id has no case.
         */
        public int iconId;

        /**
         * Title and icon are looked up by resource name through ResourceUtil with the context held
         * by IZTLibBase, so that context must be set before targets are built. Ids without a case,
         * such as 6 or 9, keep titleId and iconId at 0.
         */
        public ShareTarget(int type, String name) {
            this.type = type;
            this.name = name;

            switch (type) {
                // Id 0 is the feedback entry that createShareGridView adds for type 6.
                case 0:
                    init(ResourceUtil.getStringIdForSDKLanguage(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_string_login_feedback"),
                            ResourceUtil.getDrawableId(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_feedback"));
                    break;
                case 1:
                    init(ResourceUtil.getStringIdForSDKLanguage(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_string_login_wx"),
                            ResourceUtil.getDrawableId(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_wechat"));
                    break;
                case 2:
                    init(ResourceUtil.getStringIdForSDKLanguage(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_string_login_wxline"),
                            ResourceUtil.getDrawableId(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_wxcircle"));
                    break;
                case 3:
                    init(ResourceUtil.getStringIdForSDKLanguage(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_string_login_qq"),
                            ResourceUtil.getDrawableId(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_qq"));
                    break;
                case 4:
                    init(ResourceUtil.getStringIdForSDKLanguage(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_string_login_qqzone"),
                            ResourceUtil.getDrawableId(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_qzone"));
                    break;
                case 5:
                    init(ResourceUtil.getStringIdForSDKLanguage(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_string_login_weibo"),
                            ResourceUtil.getDrawableId(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_weibo"));
                    break;
                case 7:
                    init(ResourceUtil.getStringIdForSDKLanguage(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_string_login_facebook"),
                            ResourceUtil.getDrawableId(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_facebook"));
                    break;
                case 8:
                    init(ResourceUtil.getStringIdForSDKLanguage(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_string_login_line"),
                            ResourceUtil.getDrawableId(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_line"));
                    break;
                case 10:
                    init(ResourceUtil.getStringIdForSDKLanguage(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_string_login_twitter"),
                            ResourceUtil.getDrawableId(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_twitter"));
                    break;
                case 21:
                    init(ResourceUtil.getStringIdForSDKLanguage(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_string_login_fanbook"),
                            ResourceUtil.getDrawableId(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_fanbook"));
                    break;
                case 14:
                    init(ResourceUtil.getStringIdForSDKLanguage(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_string_login_douyin"),
                            ResourceUtil.getDrawableId(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_douyin"));
                    break;
                case 15:
                    init(ResourceUtil.getStringIdForSDKLanguage(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_string_login_douyinim"),
                            ResourceUtil.getDrawableId(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_douyinim"));
                    break;
                case 16:
                    init(ResourceUtil.getStringIdForSDKLanguage(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_string_login_douyindaily"),
                            ResourceUtil.getDrawableId(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_douyindaily"));
                    break;
            }
        }

        /**
         * Only the switch above calls this, setting both ids together.
         */
        private void init(int titleId, int iconId) {
            this.titleId = titleId;
            this.iconId = iconId;
        }
    }


/**
     * share type dismiss listener
     */
    public interface OnShareSelectorDismissListener {
        /**
         * Nothing in this class calls it; it is handed out through getDismissListener.
         */
        void onDismiss();
    }

    /**
     * close share window
     */
    public abstract void dismiss();

    /**
     * Share platforms list
     *
     * @param context context
     * @return GridView
     */
    protected GridView createShareGridView(final Context context, AdapterView.OnItemClickListener mOnClickListener, int type) {
        GridView gridview = new GridView(context);
        // The feedback target with id 0 is appended to the shared list, so it counts toward the
        // grid width below, and each call with type 6 appends one more.
        if (6 == type) {
            shareTargets.add(new ShareTarget(0, "Feedback"));
        }
        // Resource 0 is never used because getView is overridden and inflates its own layout.
        ArrayAdapter<ShareTarget> adapter = new ArrayAdapter<ShareTarget>(context, 0, shareTargets) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh cell is inflated on every call; convertView is not reused.
                View shareItemView = LayoutInflater.from(parent.getContext()).inflate(ResourceUtil.getLayoutId(context, "evvenia_shareplugin_socialize_shareboard_item"), parent, false);
                // Clears the cell's own background so only the grid's selector drawable shows
                // behind it.
                shareItemView.setBackgroundDrawable(null);
                ImageView imageView = (ImageView) shareItemView.findViewById(ResourceUtil.getId(context, "evvenia_shareplugin_shareboard_image"));
                TextView textView = (TextView) shareItemView.findViewById(ResourceUtil.getId(context, "evvenia_shareplugin_shareboard_pltform_name"));
                // If a resource id is 0 or a lookup fails, the exception is logged and the cell is
                // returned with whatever the layout already shows.
                try {
                    ShareTarget target = getItem(position);
                    imageView.setImageResource(target.iconId);
                    textView.setText(target.titleId);
                } catch (Exception e) {
                    GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":" + "createShareGridView exception " + e.getMessage());
                }
                return shareItemView;
            }
        };
        // AUTO_FIT with STRETCH_COLUMN_WIDTH fits as many columns of columnwidth as the grid's
        // width allows and stretches them to fill the row.
        gridview.setNumColumns(GridView.AUTO_FIT);

        gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        int smallestScreenWidthDp = context.getResources().getConfiguration().smallestScreenWidthDp;
        // Four columns up to 400dp smallest width; above that one column per 100dp by integer
        // division, e.g. 600dp gives 6 and 480dp gives 4.
        int columnNum =  4;
        if (smallestScreenWidthDp > 400) {
            columnNum = smallestScreenWidthDp / 100;
        }
        // Column width is the value DipUtils.dip2px returns for the smallest width, split evenly;
        // if that is 1080 with 4 columns, each column is 270 px.
        int columnwidth = DipUtils.dip2px(smallestScreenWidthDp, context) / columnNum;

        gridview.setColumnWidth(columnwidth);

        // Sizes the grid to hold every target in one row: 3 targets at 270 px give 810, while 5
        // give 1350, which exceeds a 1080 screen width and becomes -1, the value of MATCH_PARENT,
        // so the grid wraps into rows.
        int gridviewWidth = shareTargets.size() * columnwidth;
        if (gridviewWidth > screenwidth) {
            gridviewWidth = -1;
        }
        gridview.setLayoutParams(new ViewGroup.LayoutParams(gridviewWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        gridview.setSelector(ResourceUtil.getDrawableId(context, "evvenia_shareplugin_shareboard_item_background"));
        gridview.setAdapter(adapter);
        // The listener passed in, not mItemClickListener, receives taps; its position indexes
        // shareTargets.
        gridview.setOnItemClickListener(mOnClickListener);
        return gridview;
    }

    /**
     * Null after release.
     */
    public Activity getContext() {
        return mContext;
    }

    public AdapterView.OnItemClickListener getItemClickListener() {
        return mItemClickListener;
    }

    /**
     * Replaces the listener returned by getItemClickListener; grids already built keep the
     * listener they were given.
     */
    public void setmItemClickListener(AdapterView.OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public OnShareSelectorDismissListener getDismissListener() {
        return mDismissListener;
    }

    /**
     * show share window
     */
    public abstract void show();
}
