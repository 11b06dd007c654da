/*
 * Shows a form for filing a report or feedback about a zone and role, collects up to a set number
 * of images plus an optional screenshot, and posts everything as a multipart form to the SDK
 * feedback endpoint. onCreate binds the views and calls initData, which reads a ReportBean from
 * the launching intent and decides which sections are visible, what the spinners hold and what the
 * upload limit is. Picked images pass through appendPickedImage into mList, and initImageList
 * rebuilds the thumbnail row from that list each time it changes. report() validates the visible
 * fields and, when SMS verification applies, needs two taps: the first swaps in the verify panel
 * and the second submits. sendSMS requests a code and starts a countdown on the send button.
 */
package com.quadania.mobileappsdk.sdk.report;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostFormBuilder;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.notchtools.ZTNotchTools;
import com.quadania.mobileappsdk.sdk.imagepicker.ImagePickerCallback;
import com.quadania.mobileappsdk.sdk.imagepicker.ImagePickerManager;
import com.quadania.mobileappsdk.sdk.imagepicker.ImagePickerOptions;
import com.quadania.mobileappsdk.sdk.imagepicker.ImagePickerUtil;
import com.quadania.mobileappsdk.sdk.permission.GAPermissionToast;
import com.quadania.mobileappsdk.sdk.view.CleanEditText;
import com.quadania.mobileappsdk.sdk.view.LoadingDialog;
import com.quadania.mobileappsdk.utils.ActivityUtils;
import com.quadania.mobileappsdk.utils.FileUtils;
import com.quadania.mobileappsdk.utils.ImageUtils;
import com.quadania.mobileappsdk.utils.LanguageUtils;
import com.quadania.mobileappsdk.webview.DialogBottomMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GAReportActivity extends Activity {

    /**
     * Size in bytes (1024 × 1024 = 1,048,576) above which appendPickedImage compresses a picked
     * image before adding it.
     */
    private static final long IMAGE_MAX = 1024 * 1024;
    /**
     * Upload limit for mList, 3 until initData replaces it with the parsed feedImgaeMax; both
     * initImageList and appendPickedImage compare the list size against it.
     */
    private int MAX_SELECT_PIC_NUM = 3;
    /**
     * Static, so the 1200 ms click window in isFastDoubleClick is shared by every instance of this
     * activity, not reset per screen.
     */
    private static long lastClickTime;

    private Spinner evvenia_base_id_report_sp_content, evvenia_base_id_report_sp_type;
    private LinearLayout evvenia_base_id_report_lin_name, evvenia_base_id_report_lin_type,
            evvenia_base_id_report_lin_content, evvenia_base_id_report_lin_content_type,
            evvenia_base_id_report_lin_img, evvenia_base_id_report_lin_verify, evvenia_base_id_report_gv_img;


    private CleanEditText evvenia_base_id_report_tv_name, evvenia_base_id_report_et_mobile;
    private CleanEditText evvenia_base_id_report_et_content;

    private TextView evvenia_base_id_report_tv_feed_title;
    private EditText evvenia_base_id_report_et_sms;
    private TextView evvenia_base_id_report_tv_send_smscode;
    private Button evvenia_base_id_report_btn_submit;
    private ImageView evvenia_base_id_report_img_close;

    private TextView evvenia_base_id_report_account_tip, evvenia_base_id_report_sp_type_tip, evvenia_base_id_report_et_content_tip, evvenia_base_id_report_sp_content_tip, evvenia_base_id_report_alert_tip;

    private SpinnerBaseAdapter adapterContent, adapterType;

    /**
     * Screenshot written by initData from base64 data in the user info; report() attaches it only
     * if the file still exists.
     */
    private File screenFile = null;
    private String zone_id = "";
    private String zone_name = "";
    private String role_id = "";
    private String role_name = "";
    /**
     * Only "1" hides the account row; any other value, null included, leaves it visible.
     */
    private String feedaccount = "0";//0需要1不显示
    private String feedtype = "";
    private String feedcontent = "";
    private String feedScreenshot = "";
    /**
     * Kept as text until initData parses it; an empty value leaves the upload area shown with the
     * default limit.
     */
    private String feedImgaeMax = ""; //上传图片数量上限，0 表示不显示上传区域
    /**
     * "0" routes report() through the SMS verify panel; initData replaces an empty value from the
     * bean with "0".
     */
    private String notify_type = "0";
    private String target_openid = "";
    private String target_role_id = "";
    private String target_role_name = "";
    /**
     * Only "3" switches the texts and empty-field toasts to the feedback wording; report() sends
     * "2" when it is empty.
     */
    private String feedback_type = "2"; //反馈类型，默认2，3 使用意见反馈文案
    public GupCountTimer mGupCountTimer;
    private ImagePickerUtil mImagePicker;

    private LoadingDialog loadingDialog;

    /**
     * Files chosen for upload in display order; the delete buttons in initImageList address
     * entries by their index in this list.
     */
    private volatile List<File> mList; //上传多张图片
    public static final String TAG = "GAReportActivity";

    /**
     * Looks up a view by resource name through ResourceUtil and casts it to the type the caller
     * assigns to; a mismatched type fails with ClassCastException at the assignment, not here.
     */
    public <T> T findCastViewById(final String idName) {
        @SuppressWarnings("unchecked") T t = (T) findViewById(ResourceUtil.getId(this, idName));
        return t;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        try {
            // Any failure from the notch helper is swallowed so the screen still opens without
            // full-screen handling.
            ZTNotchTools.getFullScreenTools().fullScreenDontUseStatus(this);
        } catch (Throwable e) {
        }
        setContentView(ResourceUtil.getLayoutId(this, "evvenia_base_layout_report"));
        // The picker is fetched before the views are bound; onActivityResult,
        // onRequestPermissionsResult and onDestroy all route through this same instance.
        mImagePicker = ImagePickerManager.getInstance().get(this);
        // Only the camera permission gets a custom hint: a permission toast is shown when the
        // request starts and closed with the grant result, plus a short toast when it is denied.
        mImagePicker.setPermissionRequestCallback(new ImagePickerUtil.PermissionRequestCallback() {
            @Override
            public void onPermissionRequestStart(String permission, int requestCode) {
                if (TextUtils.equals(permission, Manifest.permission.CAMERA)) {
                    GAPermissionToast.getInstance().showToast(GAReportActivity.this, 2,
                            GAReportActivity.this.getWindow().getDecorView());
                }
            }

            @Override
            public void onPermissionRequestResult(String permission, int requestCode, boolean granted) {
                if (TextUtils.equals(permission, Manifest.permission.CAMERA)) {
                    GAPermissionToast.getInstance().closeToast(granted);
                    if (!granted) {
                        Toast.makeText(GAReportActivity.this,
                                getString(ResourceUtil.getStringId(GAReportActivity.this,
                                        "evvenia_base_string_toast_report_no_permission")),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // With an SDK instance its landscape flag decides the orientation; without one,
        // SCREEN_ORIENTATION_BEHIND is set on every API level except 26.
        if (IZTLibBase.getInstance() != null) {
            ActivityUtils.setRequestedOrientation(this, IZTLibBase.getInstance().isLandscape());
        } else if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        }

        evvenia_base_id_report_sp_content = findCastViewById("evvenia_base_id_report_sp_content");
        evvenia_base_id_report_sp_type = findCastViewById("evvenia_base_id_report_sp_type");

        evvenia_base_id_report_lin_name = findCastViewById("evvenia_base_id_report_lin_name");
        evvenia_base_id_report_lin_type = findCastViewById("evvenia_base_id_report_lin_type");
        evvenia_base_id_report_lin_content = findCastViewById("evvenia_base_id_report_lin_content");
        evvenia_base_id_report_lin_content_type = findCastViewById("evvenia_base_id_report_lin_content_type");
        evvenia_base_id_report_lin_img = findCastViewById("evvenia_base_id_report_lin_img");
        evvenia_base_id_report_lin_verify = findCastViewById("evvenia_base_id_report_lin_verify");
        evvenia_base_id_report_gv_img = findCastViewById("evvenia_base_id_report_gv_img");

        evvenia_base_id_report_tv_name = findCastViewById("evvenia_base_id_report_tv_name");
        evvenia_base_id_report_et_sms = findCastViewById("evvenia_base_id_report_et_sms");
        evvenia_base_id_report_et_mobile = findCastViewById("evvenia_base_id_report_et_mobile");
        evvenia_base_id_report_et_content = findCastViewById("evvenia_base_id_report_et_content");
        evvenia_base_id_report_tv_feed_title = findCastViewById("evvenia_base_id_report_tv_feed_title");
        evvenia_base_id_report_tv_send_smscode = findCastViewById("evvenia_base_id_report_tv_send_smscode");
        evvenia_base_id_report_tv_send_smscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSMS();
            }
        });
        evvenia_base_id_report_btn_submit = findCastViewById("evvenia_base_id_report_btn_submit");
        evvenia_base_id_report_btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report();
            }
        });
        evvenia_base_id_report_img_close = findCastViewById("evvenia_base_id_report_img_close");
        evvenia_base_id_report_img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAReportActivity.this.finish();
            }
        });

        evvenia_base_id_report_account_tip = findCastViewById("evvenia_base_id_report_account_tip");
        evvenia_base_id_report_sp_type_tip = findCastViewById("evvenia_base_id_report_sp_type_tip");
        evvenia_base_id_report_et_content_tip = findCastViewById("evvenia_base_id_report_et_content_tip");
        evvenia_base_id_report_sp_content_tip = findCastViewById("evvenia_base_id_report_sp_content_tip");
        evvenia_base_id_report_alert_tip = findCastViewById("evvenia_base_id_report_alert_tip");
        // mList must exist before initImageList, which reads its size to decide whether to add the
        // placeholder.
        mList = new ArrayList<>();

        // Runs before initData, so this first grid uses the default limit of 3; a limit read from
        // the bean takes effect on the next rebuild.
        initImageList();

        try {
            // initData can throw, for instance when feedImgaeMax is not a number; the catch lets
            // the screen open with whatever setup finished before that point.
            initData();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        initBottomSmallBg();
    }

    //加载上传图片
    public void initImageList() {
        try {
            evvenia_base_id_report_gv_img.removeAllViews();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        View imageView;
        ImageView evvenia_base_id_report_iv_item;
        ImageView evvenia_base_id_report_iv_item_del;
        for (int i = 0; i < mList.size(); i++) {
            imageView = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this,
                    "evvenia_base_layout_report_imge_item"), null);
            evvenia_base_id_report_iv_item = imageView.findViewById(ResourceUtil.getId(this,
                    "evvenia_base_id_report_iv_item"));
            evvenia_base_id_report_iv_item_del = imageView.findViewById(ResourceUtil.getId(this,
                    "evvenia_base_id_report_iv_item_del"));

            evvenia_base_id_report_iv_item.setImageBitmap(ImageUtils.getBitmap(mList.get(i)));

            evvenia_base_id_report_iv_item_del.setVisibility(View.VISIBLE);
            // The tag holds the item's position in mList at build time; since every delete
            // rebuilds the whole grid, each tag stays in step with the list.
            evvenia_base_id_report_iv_item_del.setTag(i);
            evvenia_base_id_report_iv_item_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Converts the tag to an int so List.remove(int) drops by position rather
                        // than looking for an equal object.
                        mList.remove(Integer.valueOf(v.getTag().toString()).intValue());
                        initImageList();
                    } catch (Throwable e) {
                    }
                }
            });
            evvenia_base_id_report_gv_img.addView(imageView);
        }
        if (mList.size() < MAX_SELECT_PIC_NUM) {
            //添加进去一个占位图片
            imageView = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this,
                    "evvenia_base_layout_report_imge_item"), null);
            evvenia_base_id_report_iv_item = imageView.findViewById(ResourceUtil.getId(this,
                    "evvenia_base_id_report_iv_item"));
            evvenia_base_id_report_iv_item_del = imageView.findViewById(ResourceUtil.getId(this,
                    "evvenia_base_id_report_iv_item_del"));
            evvenia_base_id_report_iv_item_del.setVisibility(View.GONE);
            evvenia_base_id_report_iv_item.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_base_image_default"));
            evvenia_base_id_report_iv_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFileChooser();
                }
            });
            evvenia_base_id_report_gv_img.addView(imageView);
        }
    }


    /**
     * Sets a background image on an optional container only when both the view and the drawable
     * resolve; a resource id of 0 means the name was not found.
     */
    public void initBottomSmallBg() {
        try {
            View lay_small_bg = findViewById(ResourceUtil.getId(this, "evvenia_base_id_main_lay_small_bg"));
            if (lay_small_bg != null) {
                int drawableId = ResourceUtil.getDrawableId(this, "evvenia_base_main_ui_bg2");
                if (drawableId != 0) {
                    lay_small_bg.setBackgroundResource(drawableId);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Replaces every form section with the verify panel; because the name and content rows become
     * hidden, the checks in report() for those rows are skipped on the second tap.
     */
    private void openVerify() {
        evvenia_base_id_report_lin_name.setVisibility(View.GONE);
        evvenia_base_id_report_lin_type.setVisibility(View.GONE);
        evvenia_base_id_report_lin_content.setVisibility(View.GONE);
        evvenia_base_id_report_lin_content_type.setVisibility(View.GONE);
        evvenia_base_id_report_lin_img.setVisibility(View.GONE);
        evvenia_base_id_report_lin_verify.setVisibility(View.VISIBLE);

        try {
            // Prefills the mobile field from the stored "giant_user_mobile" value after
            // AESUtils.decrypt, only when the result is not empty; failures leave the field blank.
            if (!TextUtils.isEmpty(AESUtils.decrypt(ZTSharedPrefs.getString(this, "giant_user_mobile")))) {
                evvenia_base_id_report_et_mobile.setText(AESUtils.decrypt(ZTSharedPrefs.getString(this,
                        "giant_user_mobile")));
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Returns true for a tap less than 1200 ms after the last accepted one and does not move the
     * window. Starting at t=10000, a tap at 10500 (diff 500) is blocked, and a tap at 11300 (diff
     * 1300) is accepted and becomes the new reference. A zero or negative difference also counts
     * as accepted.
     */
    public static boolean isFastDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastClickTime;
        if (0 < timeDiff && timeDiff < 1200) {
            GiantSDKLog.getInstance().d("主人，慢点儿敲......");
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * Does nothing without a "ReportData" extra; otherwise copies the bean's fields, prepares the
     * screenshot file, and sets the visibility and text of each section from those fields.
     */
    protected void initData() {
        Intent intent = getIntent();
        ReportBean reportBean = intent.getParcelableExtra("ReportData");
        if (reportBean != null) {
            zone_id = reportBean.getZone_id();//分区id
            zone_name = reportBean.getZone_name();//分区名称
            role_id = reportBean.getRole_id();//角色id
            role_name = reportBean.getRole_name();//角色昵称
            feedaccount = reportBean.getFeedaccount();//0需要1不显示
            feedtype = reportBean.getFeedtype();
            feedcontent = reportBean.getFeedcontent();
            feedImgaeMax = reportBean.getFeedImgaeMax();
            // An empty notify type falls back to "0", the SMS path.
            notify_type = TextUtils.isEmpty(reportBean.getNotify_type()) ? "0" : reportBean.getNotify_type();
            target_openid = reportBean.getTarget_openid();
            target_role_id = reportBean.getTarget_role_id();
            target_role_name = reportBean.getTarget_role_name();
            feedback_type = reportBean.getFeedback_type();


            String cacheRoot = null;
            File codeCacheFolder = getExternalCacheDir();
            if (codeCacheFolder != null) {
                cacheRoot = codeCacheFolder.getPath();
            }
            if (cacheRoot != null) {
                try {
                    // Empties the temporary image folder under the external cache before a new
                    // screenshot is written there; the folder is missing when the external cache
                    // dir is null.
                    FileUtils.deleteDir(cacheRoot + File.separator + "giantcameratemp");
                } catch (Throwable e) {
                }
            }

            try {
                // The screenshot arrives as base64 text in the SDK user info under
                // "feedScreenshot"; onDestroy clears that key.
                feedScreenshot = IZTLibBase.getUserInfo().get("feedScreenshot");
                if (!TextUtils.isEmpty(feedScreenshot) && cacheRoot != null) {
                    // The millisecond timestamp in the name makes each screenshot file distinct
                    // within the folder.
                    String screenImg = cacheRoot + File.separator + "giantcameratemp"
                            + File.separator + "screen" + System.currentTimeMillis() + ".jpg";
                    screenFile = new File(screenImg);
                    File filep = screenFile.getParentFile();
                    if (!filep.exists()) {
                        filep.mkdirs();
                    }
                    decoderBase64File(feedScreenshot, screenImg);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            //feedImgaeMax 上传图片数量上限，0 表示不显示上传区域，空字符串时显示
            if (!TextUtils.isEmpty(feedImgaeMax)) {
                // A non-numeric value throws here and ends initData early; "0" hides the upload
                // area, and any other number becomes the new limit.
                MAX_SELECT_PIC_NUM = Integer.valueOf(feedImgaeMax);
                if (MAX_SELECT_PIC_NUM == 0) {
                    evvenia_base_id_report_lin_img.setVisibility(View.GONE);
                } else {
                    evvenia_base_id_report_lin_img.setVisibility(View.VISIBLE);
                }
            } else {
                evvenia_base_id_report_lin_img.setVisibility(View.VISIBLE);
            }

            //反馈类型为3时使用意见反馈文案
            if (!TextUtils.isEmpty(feedback_type)) {
                if ("3".equals(feedback_type)) {
                    evvenia_base_id_report_tv_feed_title.setText(getString(ResourceUtil.getStringId(this,
                            "evvenia_base_string_feed_title")));
                    evvenia_base_id_report_account_tip.setText(getString(ResourceUtil.getStringId(this,
                            "evvenia_base_string_feed_account")));
                    evvenia_base_id_report_tv_name.setHint(getString(ResourceUtil.getStringId(this,
                            "evvenia_base_string_feed_account_empty")));
                    evvenia_base_id_report_et_content.setHint(getString(ResourceUtil.getStringId(this,
                            "evvenia_base_string_feed_content_empty")));
                    evvenia_base_id_report_btn_submit.setText(getString(ResourceUtil.getStringId(this,
                            "evvenia_base_string_feed_button")));

                    evvenia_base_id_report_sp_type_tip.setText(getString(ResourceUtil.getStringId(this,
                            "evvenia_base_string_feed_type")));
                    evvenia_base_id_report_et_content_tip.setText(getString(ResourceUtil.getStringId(this,
                            "evvenia_base_string_feed_content")));
                    evvenia_base_id_report_sp_content_tip.setText(getString(ResourceUtil.getStringId(this,
                            "evvenia_base_string_feed_content")));
                    evvenia_base_id_report_alert_tip.setText(getString(ResourceUtil.getStringId(this,
                            "evvenia_base_string_feed_alert")));
                }
            }

            // Only "1" hides the account row; the isEmpty check just guards the comparison.
            if (!TextUtils.isEmpty(feedaccount) && "1".equals(feedaccount)) { //0需要1不显示
                evvenia_base_id_report_lin_name.setVisibility(View.GONE);
            } else {
                evvenia_base_id_report_lin_name.setVisibility(View.VISIBLE);
            }
            // Prefills the reported role name, which report() later sends as target_role_name.
            if (!TextUtils.isEmpty(target_role_name)) {
                evvenia_base_id_report_tv_name.setText(target_role_name);
            }
            if (!TextUtils.isEmpty(feedtype)) {
                evvenia_base_id_report_lin_type.setVisibility(View.VISIBLE);
                // The type choices arrive as one comma-separated string; "a,b,c" yields three
                // spinner entries, and report() sends the selected one as sub_name.
                String[] feedtypeArray = feedtype.split(",");
                adapterType = new SpinnerBaseAdapter(this, feedtypeArray);
                evvenia_base_id_report_sp_type.setAdapter(adapterType);
            }
            // With preset content options a spinner replaces the free-text box; hiding lin_content
            // also turns off the minimum-length check in report().
            if (!TextUtils.isEmpty(feedcontent)) {
                evvenia_base_id_report_lin_content_type.setVisibility(View.VISIBLE);
                evvenia_base_id_report_lin_content.setVisibility(View.GONE);
                String[] feedcontentArray = feedcontent.split(",");
                adapterContent = new SpinnerBaseAdapter(this, feedcontentArray);
                evvenia_base_id_report_sp_content.setAdapter(adapterContent);
            } else {
                evvenia_base_id_report_lin_content_type.setVisibility(View.GONE);
                evvenia_base_id_report_lin_content.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Decodes the whole base64 string with the DEFAULT flags and writes the bytes to savePath,
     * closing the stream in finally; any error is only printed, so the caller gets no signal and
     * may be left with a partial file.
     */
    public static void decoderBase64File(String base64Code, String savePath) {
        try {
            FileOutputStream out = new FileOutputStream(savePath);
            try {
                out.write(android.util.Base64.decode(base64Code, android.util.Base64.DEFAULT));
            } finally {
                out.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // 关于打开图片选择器
    private void showFileChooser() {
        new DialogBottomMenu(GAReportActivity.this, new DialogBottomMenu.BottomDialogCallBack() {
            @Override
            public void onClickLeft() {
                openCamera();
            }

            @Override
            public void onClickRight() {
                openGallery();
            }

            @Override
            public void dismiss() {

            }
        }).show();
    }

    private void openCamera() {
        // Both picker calls ask for images scaled within 1920×1080 at quality 90.
        ImagePickerOptions options = ImagePickerOptions.createDefault()
                .setMaxSize(1920, 1080)
                .setQuality(90);

        mImagePicker.takePhotoWithCamera(options, new ImagePickerCallback() {
            @Override
            public void onSuccess(List<String> imagePaths) {
                if (imagePaths == null || imagePaths.isEmpty()) {
                    return;
                }
                // Only the first returned path is kept, so each pick adds at most one image.
                appendPickedImage(imagePaths.get(0));
            }

            @Override
            public void onError(String errorCode, String message) {
                // Shows the picker's message, or the error code when the message is empty.
                String errorMessage = !TextUtils.isEmpty(message) ? message : errorCode;
                Toast.makeText(GAReportActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void openGallery() {
        ImagePickerOptions options = ImagePickerOptions.createDefault()
                .setMaxSize(1920, 1080)
                .setQuality(90);

        mImagePicker.pickImageFromGallery(options, new ImagePickerCallback() {
            @Override
            public void onSuccess(List<String> imagePaths) {
                if (imagePaths == null || imagePaths.isEmpty()) {
                    return;
                }
                appendPickedImage(imagePaths.get(0));
            }

            @Override
            public void onError(String errorCode, String message) {
                String errorMessage = !TextUtils.isEmpty(message) ? message : errorCode;
                Toast.makeText(GAReportActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Adds one picked file after checking that the path is non-empty, the list has room and the
     * file exists. Files over IMAGE_MAX are compressed in place first, and existence is checked
     * again afterwards so a file that is gone after compression is not listed.
     */
    private void appendPickedImage(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        if (mList == null || mList.size() >= MAX_SELECT_PIC_NUM) {
            return;
        }
        //直接从文件上传.
        File f = new File(imagePath);
        if (!f.exists()) {
            return;
        }
        if (f.length() > IMAGE_MAX) {
            ImageUtils.compressBitmap(f.getAbsolutePath());
        }
        if (!f.exists()) {
            return;
        }
        mList.add(f);
        initImageList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker gets the result first; if it returns true the result was its own and the
        // superclass is not called.
        if (mImagePicker != null && mImagePicker.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mImagePicker != null) {
            // Forwards permission results so the picker can continue its camera or gallery
            // request.
            mImagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Validates, shows the loading dialog and posts the form; the server reply decides whether the
     * activity closes.
     */
    public void report() {

        // Blocks repeated submits within the shared 1200 ms window.
        if (isFastDoubleClick()) {
            return;
        }

        if (evvenia_base_id_report_lin_name.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(evvenia_base_id_report_tv_name.getText())) {
                if (!TextUtils.isEmpty(feedback_type) && "3".equals(feedback_type)) {
                    ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this,
                            "evvenia_base_string_feed_account_empty")));
                } else {
                    ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this,
                            "evvenia_base_string_report_account_empty")));
                }
                return;
            }
        }

        if (evvenia_base_id_report_lin_content.getVisibility() == View.VISIBLE) {
            // Free text must be at least 6 characters; "hello" (5) is rejected with the
            // empty-content toast for the current feedback type.
            if (TextUtils.isEmpty(evvenia_base_id_report_et_content.getText())
                    || evvenia_base_id_report_et_content.getText().length() < 6) {
                if (!TextUtils.isEmpty(feedback_type) && "3".equals(feedback_type)) {
                    ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this,
                            "evvenia_base_string_feed_content_empty")));
                } else {
                    ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this,
                            "evvenia_base_string_report_content_empty")));
                }
                return;
            }
        }

        //0 发短信验证 1 不短信验证
        if ("0".equals(notify_type)) {
            if (evvenia_base_id_report_lin_verify.getVisibility() != View.VISIBLE) {
                openVerify();
                return;
            }
            if (TextUtils.isEmpty(evvenia_base_id_report_et_mobile.getText().toString())) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this,
                        "evvenia_base_string_hint_input_phone_info")));
                return;
            }
            if (TextUtils.isEmpty(evvenia_base_id_report_et_sms.getText().toString())) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this,
                        "evvenia_base_string_hint_input_sms")));
                return;
            }
        }

        showDialog();

        ZTPostFormBuilder postForm = ZTHttpService.postForm();
        postForm.url(ZTConsts.Config.CONFIG_SDK_APIS_URL + "/sdk-plugins/api/feedback");
        // Missing user info values are sent as empty strings rather than omitted.
        postForm.addParams("game_id", IZTLibBase.getUserInfo().get("game_id") == null ? "" : IZTLibBase.getUserInfo().get("game_id"));
        postForm.addParams("channel_id", IZTLibBase.getInstance().getPlatform() + "");
        postForm.addParams("feedback_type", TextUtils.isEmpty(feedback_type) ? "2" : feedback_type);
        postForm.addParams("openid", TextUtils.isEmpty(IZTLibBase.getUserInfo().get("accid")) ? "" : IZTLibBase.getUserInfo().get("accid"));
        postForm.addParams("account", !TextUtils.isEmpty(IZTLibBase.getUserInfo().get("account")) ? IZTLibBase.getUserInfo().get("account") : "");
        postForm.addParams("zone_id", zone_id);
        postForm.addParams("zone_name", zone_name);
        postForm.addParams("role_name", role_name);
        postForm.addParams("role_id", role_id);
        postForm.addParams("target_openid", target_openid);
        postForm.addParams("target_role_id", target_role_id);
        postForm.addParams("from", "sdk");
        // Sends the typed text when there is any, otherwise the selected content spinner item.
        if (TextUtils.isEmpty(evvenia_base_id_report_et_content.getText())) {
            postForm.addParams("content", evvenia_base_id_report_sp_content.getSelectedItem().toString());
        } else {
            postForm.addParams("content", evvenia_base_id_report_et_content.getText().toString());
        }

        if (!TextUtils.isEmpty(feedtype)) {
            try {
                //二级分类名称
                postForm.addParams("sub_name", evvenia_base_id_report_sp_type.getSelectedItem().toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        try {
            //被举报角色名
            postForm.addParams("target_role_name", evvenia_base_id_report_tv_name.getText().toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Any notify type other than "1" sends the phone and SMS code with notify_type "0".
        if ("1".equals(notify_type)) {
            //不短信验证
            postForm.addParams("notify_type", "1");
        } else {
            //短信
            postForm.addParams("phone", evvenia_base_id_report_et_mobile.getText().toString());
            postForm.addParams("sms_code", evvenia_base_id_report_et_sms.getText().toString());
            postForm.addParams("notify_type", "0");
        }

        if (screenFile != null && screenFile.exists()) {
            // The trailing [] in the field names lets several files share a key; every entry of
            // mList that still exists is sent under "upload[]".
            postForm.addFile("screenshot[]", screenFile);
        }

        if (mList != null) {
            for (File file : mList) {
                if (file.exists()) {
                    postForm.addFile("upload[]", file);
                }
            }
        }
        postForm.addHeader(ZTDeviceUtil.requestHeader());
        postForm.enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
            @Override
            public void onSuccess(ZTHttpBaseBean httpBaseBean) {
                super.onSuccess(httpBaseBean);
                // The callback's body text and errorCode are read for parsing and for the error
                // message.
                String content = httpBaseBean.rawResponse;
                int httpStatus = httpBaseBean.errorCode;
                try {
                    dismissDialog();
                    JSONObject json = new JSONObject(content);
                    // A reply with no "code" field keeps -1 and is handled as a failure.
                    int code = -1;
                    if (json.has("code")) {
                        code = json.getInt("code");
                    }
                    if (code == 0) {
                        // On code 0 the activity finishes and the server's "error" text, or a
                        // fixed success string, is shown as a toast.
                        GAReportActivity.this.finish();
                        String error = json.has("error") ? json.getString("error") : "举报成功";
                        showError(error);
                    } else {
                        // Without an "error" field the numeric code itself becomes the message,
                        // wrapped by ZTException.ServerFail together with the HTTP status.
                        String error = json.has("error") ? json.getString("error") : "" + code;
                        showError(ZTException.ServerFail(error, httpStatus));
                    }
                } catch (Throwable e) {
                    // Unparseable JSON is reported as a server failure with an empty message.
                    showError(ZTException.ServerFail("", httpStatus));
                }
            }

            @Override
            public void onServerFailure(int httpStatus, String errorMsg) {
                super.onServerFailure(httpStatus, errorMsg);
                // Each failure path closes the loading dialog so the form can be submitted again.
                dismissDialog();
                showError(ZTException.ServerFail("", httpStatus));
            }

            @Override
            public void onNetFailure(Throwable e) {
                super.onNetFailure(e);
                dismissDialog();
                Toast.makeText(GAReportActivity.this, ZTException.ConnectException, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //开启倒计时
    public void sendCaptchaSucc(long timeOver, TextView smsView, GupCountTimer.TimeOverNotify notify) {
        mGupCountTimer = null;
        if (timeOver > 0) {
            mGupCountTimer = new GupCountTimer(timeOver * 1000, smsView, notify);
        } else {
            //使用默认时长
            mGupCountTimer = new GupCountTimer(smsView, notify);
        }
        mGupCountTimer.setEndText(getString(ResourceUtil.getStringId(this, "evvenia_base_string_feed_sms")));
        mGupCountTimer.setStartText(getString(ResourceUtil.getStringId(this, "evvenia_base_string_sms_after_resend")));
        mGupCountTimer.start();
    }

    /**
     * Requires a mobile number, then posts it with type "feedback" and the game id to the captcha
     * endpoint.
     */
    public void sendSMS() {
        if (TextUtils.isEmpty(evvenia_base_id_report_et_mobile.getText().toString())) {
            ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this,
                    "evvenia_base_string_hint_input_phone_info")));
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", evvenia_base_id_report_et_mobile.getText().toString());
        params.put("type", "feedback");
        params.put("game_id", IZTLibBase.getUserInfo().get("game_id") == null ? "" : IZTLibBase.getUserInfo().get("game_id"));
        ZTHttpService.post().url(ZTConsts.Config.CONFIG_SDK_APIS_URL + "/sdk-plugins/api/sms-captchas").addParams(params).addHeader(ZTDeviceUtil.requestHeader()).enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
            @Override
            public void onSuccess(ZTHttpBaseBean httpBaseBean) {
                super.onSuccess(httpBaseBean);
                String content = httpBaseBean.rawResponse;
                int httpStatus = httpBaseBean.errorCode;
                try {
                    JSONObject json = new JSONObject(content);
                    int code = -1;
                    if (json.has("code")) {
                        code = json.getInt("code");
                    }
                    if (code == 0) {
                        // On success the send button is greyed and a 60 second countdown starts;
                        // the notify callback restores the resend text and the link colour when it
                        // ends.
                        evvenia_base_id_report_tv_send_smscode.setTextColor(getResources().getColor(ResourceUtil.getColorId(GAReportActivity.this, "evvenia_base_color_antiaddiction_realname_text_hint")));
                        sendCaptchaSucc(60, evvenia_base_id_report_tv_send_smscode, new GupCountTimer.TimeOverNotify() {
                            @Override
                            public void notify(long time) {
                                evvenia_base_id_report_tv_send_smscode.setText(ResourceUtil.getStringId(GAReportActivity.this, "evvenia_base_string_sms_resend"));
                                evvenia_base_id_report_tv_send_smscode.setTextColor(getResources().getColor(ResourceUtil.getColorId(GAReportActivity.this, "evvenia_base_color_privacy_policy")));
                            }
                        });
                    } else {
                        String error = json.has("error") ? json.getString("error") : "" + code;
                        showError(ZTException.ServerFail(error, httpStatus));
                    }
                } catch (Throwable e) {
                    showError(ZTException.ServerFail("", httpStatus));
                }
            }

            @Override
            public void onServerFailure(int httpStatus, String errorMsg) {
                super.onServerFailure(httpStatus, errorMsg);
                showError(ZTException.ServerFail("", httpStatus));
            }

            @Override
            public void onNetFailure(Throwable e) {
                super.onNetFailure(e);
                Toast.makeText(GAReportActivity.this, ZTException.ConnectException, Toast.LENGTH_SHORT).show();
                GiantSDKLog.getInstance().i(IZTLibBase.TAG, "GAReportActivity:sendSMS-onNetFailure：" + e.getMessage());
            }
        });
    }

    /**
     * Shows the toast through the activity held by IZTLibBase instead of this one, so a message
     * still shows after this screen has finished.
     */
    private void showError(String msg) {
        ZTGiantCommonUtils.ZTToast.showShort(IZTLibBase.getInstance().getActivity(), msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Clears the screenshot data so the next opening of this screen does not decode it
            // again.
            IZTLibBase.getUserInfo().set("feedScreenshot", "");
            if (mGupCountTimer != null) {
                mGupCountTimer.cancelTime();
                mGupCountTimer = null;
            }
            if (null != loadingDialog) {
                loadingDialog.cancel();
                loadingDialog = null;
            }

            // Closes any permission hint still showing, passing true so no denial handling runs.
            GAPermissionToast.getInstance().closeToast(true);

            // Releases this activity's picker from the manager, matching the get() in onCreate.
            ImagePickerManager.getInstance().release(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void showDialog() {
        showDialog(null, false);
    }

    protected void showDialog(boolean isCancel) {
        showDialog(null, isCancel);
    }

    /**
     * The dialog is created once, and its title is set only at creation, so a title passed on
     * later calls is ignored.
     */
    protected void showDialog(String title, boolean isCancel) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            if (TextUtils.isEmpty(title)) {
                loadingDialog.setTitle(ResourceUtil.getStringForResName(this, "evvenia_base_webview_data_loading"));
            } else {
                loadingDialog.setTitle("" + title);
            }
        }
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setCancelable(false);
        try {
            // Show is skipped when the dialog is already visible or the activity is finishing;
            // exceptions from show() are swallowed.
            if (!loadingDialog.isShowing() && !isFinishing()) {
                loadingDialog.show();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Safe to call before any dialog exists; it only dismisses, leaving the instance for reuse.
     */
    protected void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LanguageUtils.updateLanguage before anything else runs, so
        // every string this activity resolves through ResourceUtil uses that context.
        super.attachBaseContext(LanguageUtils.updateLanguage(newBase));
    }
}
