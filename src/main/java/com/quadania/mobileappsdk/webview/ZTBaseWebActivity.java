/*
 * Hosts a full-screen WebView that loads a URL taken from the launching intent, with an optional
 * bottom bar (close, back, forward, refresh), a centred loading indicator and a failure view
 * stacked in one RelativeLayout. onCreate reads the extras first, builds the views in initView,
 * then initData installs a DefaultWebViewClient that reports page events back through the
 * WebViewRequestCallback methods here and loads the URL. Those callbacks share pageStatus, so an
 * error reported for the current host switches to the failure view when the page finishes. File
 * inputs on a page go through ChromeClientImpl, which keeps the page's pending callback; the user
 * then picks camera or gallery, and each outcome answers that callback once and clears it. While
 * alive, the activity also stands in as the process-wide uncaught exception handler.
 */
package com.quadania.mobileappsdk.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.notchtools.ZTNotchTools;
import com.quadania.mobileappsdk.sdk.imagepicker.ImagePickerCallback;
import com.quadania.mobileappsdk.sdk.imagepicker.ImagePickerManager;
import com.quadania.mobileappsdk.sdk.imagepicker.ImagePickerOptions;
import com.quadania.mobileappsdk.sdk.imagepicker.ImagePickerUtil;
import com.quadania.mobileappsdk.sdk.permission.GAPermissionToast;
import com.quadania.mobileappsdk.sdk.view.ConfirmDialog;
import com.quadania.mobileappsdk.utils.ActivityUtils;
import com.quadania.mobileappsdk.utils.DipUtils;
import com.quadania.mobileappsdk.utils.LanguageUtils;
import com.quadania.mobileappsdk.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class ZTBaseWebActivity extends Activity implements
        WebViewRequestCallback, View.OnClickListener,
        Thread.UncaughtExceptionHandler {
    private static final String TAG = ZTBaseWebActivity.class.getSimpleName();
    /**
     * Bottom-bar buttons, found by resource name in initView; onClick matches clicks against their
     * view ids.
     */
    private ImageView evvenia_base_id_image_web_back;
    private ImageView evvenia_base_id_image_web_refresh, evvenia_base_id_image_web_previous,
            evvenia_base_id_image_web_next;
    /**
     * Extra keys read in onCreate; launching code must put its values under these same names.
     */
    public static String WEB_GAMEID = "web_gameid";
    public static String WEB_FUNCTIONTYPE = "web_functiontype";
    public static String WEB_ISLANDSCAPE = "web_islandscape";
    public static String WEB_URL = "load_url";
    /**
     * Stays "other" unless the launching intent carries a non-empty value under WEB_FUNCTIONTYPE.
     */
    public String functionType = "other";
    public static String WEB_HIDDENTAB = "web_hiddentab";
    /**
     * Read from the extras and also passed along when doWithException reports a failed startup.
     */
    public String gameId = "";
    public WebView webView;
    /**
     * Loaded by initData once the views and WebView client are in place.
     */
    public String loadUrl = "";
    /**
     * Only the exact string "1" hides the bottom bar and drops the WebView's 45dp bottom margin;
     * any other value keeps the bar.
     */
    public String hiddentab = "0";
    /**
     * 0 while the current page is fine, -1 once onReceivedErrorCallBack has matched an error to
     * the page's host and scheme.
     */
    private int pageStatus = 0;
    private View loadingView;
    private LinearLayout retryLayout;
    private TextView evvenia_base_webview_retry_tv;
    private ImagePickerUtil mImagePicker;
    /**
     * Single-URI callback handed over by the openFileChooser overloads; because every entry point
     * cancels any earlier callback first, at most one of this and the array form is pending at a
     * time.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Array callback from onShowFileChooser; it is answered with an empty array on cancellation
     * and with one or more URIs on success.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Set only by onShowFileChooser and null for the older overloads; the gallery path reads its
     * mode to decide between a single and a multiple pick.
     */
    private WebChromeClient.FileChooserParams mPendingFileChooserParams;
    /**
     * The process's handler before this activity replaced it; uncaught exceptions go on to it, and
     * onDestroy puts it back.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Window features must be requested before setContentView, which is why this comes ahead
        // of building the views.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Replaces the process-wide default handler. An uncaught exception on any thread then
        // reaches uncaughtException below, which finishes this activity and hands the exception
        // to the replaced handler.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);//设置默认的未被捕获的异常的处理程序
        try {
            // Notch handling is best effort; any failure is ignored and the activity carries on.
            ZTNotchTools.getFullScreenTools().fullScreenDontUseStatus(this);
        } catch (Throwable e) {

        }
        // Extras have to be read before initView runs, because initView decides the WebView margin
        // and bar visibility from hiddentab.
        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                gameId = bundle.getString(WEB_GAMEID);
                // getBoolean yields false when the key is absent, so portrait is the default.
                final boolean isLandscape = bundle
                        .getBoolean(WEB_ISLANDSCAPE);
                loadUrl = bundle.getString(WEB_URL);
                if (!TextUtils.isEmpty(bundle.getString(WEB_FUNCTIONTYPE))) {
                    functionType = bundle.getString(WEB_FUNCTIONTYPE);
                }
                if (bundle.containsKey(WEB_HIDDENTAB)) {
                    hiddentab = bundle.getString(WEB_HIDDENTAB);
                }
                ActivityUtils.setRequestedOrientation(this, isLandscape);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            // If building the views throws, doWithException reports it and shows a dialog whose
            // button closes the activity; initData still runs afterwards, and anything it throws
            // is caught by the next try.
            setContentView(initView());
        } catch (Throwable e) {
            e.printStackTrace();
            doWithException(e);
        }
        try {
            initData();
            Utils.init(getApplication());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after initView, since it uses the WebView created there; the client is set before
     * loadUrl so the first page's start, error and finish events already reach this class.
     */
    public void initData() {
        mImagePicker = ImagePickerManager.getInstance().get(this);
        mImagePicker.setPermissionRequestCallback(new ImagePickerUtil.PermissionRequestCallback() {
            @Override
            public void onPermissionRequestStart(String permission, int requestCode) {
                // Only the camera permission gets the explanatory toast; requests for other
                // permissions go through without one.
                if (TextUtils.equals(permission, Manifest.permission.CAMERA)) {
                    GAPermissionToast.getInstance().showToast(ZTBaseWebActivity.this,
                            2, getWindow().getDecorView());
                }
            }

            @Override
            public void onPermissionRequestResult(String permission, int requestCode, boolean granted) {
                if (TextUtils.equals(permission, Manifest.permission.CAMERA)) {
                    // The toast is closed on every camera result, and a short message follows only
                    // when the user refused.
                    GAPermissionToast.getInstance().closeToast(granted);
                    if (!granted) {
                        Toast.makeText(ZTBaseWebActivity.this,
                                getString(ResourceUtil.getStringId(ZTBaseWebActivity.this, "evvenia_base_toast_no_camera_permission")),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The activity is passed both as the context and as the WebViewRequestCallback that
        // receives page events.
        webView.setWebViewClient(new DefaultWebViewClient(this, this, ""));
        initWebView();
        otherInit();
        webView.loadUrl(loadUrl);
    }

    /**
     * Resolves the bottom-bar layout id by name at run time; if that name is missing, ResourceUtil
     * decides the result.
     */
    public int setBottomLayout() {
        return ResourceUtil.getLayoutId(this, "evvenia_base_webview_bottom");
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        GAWebTools.initWebViewSettings(webView);
        // Downloads are not handled in-app: the URL is handed to whatever app answers ACTION_VIEW,
        // and if none exists the exception is only logged; user agent, MIME type and length are
        // ignored.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showErrorPage() {
        retryLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    private void showDefaultPage() {
        retryLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the WebView's visibility alone; after a refresh from the failure view it stays hidden
     * until onPageFinishedCallBack calls showDefaultPage, and onProgressChanged hides the
     * indicator at 100.
     */
    private void showLoadingPage() {
        retryLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 1、根视图
     * 2、加载视图
     * 3、加载失败视图
     * 4、底部操作功能按钮视图
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled", "InlinedApi"})
    private View initView() {
        // Children are added as WebView, loading indicator, failure view, bottom bar, so each
        // later child draws above the earlier ones.
        RelativeLayout layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams layoutParams = null;
        /**
         * webview根视图
         */
        webView = new WebView(getApplicationContext());
        webView.setBackgroundColor(Color.WHITE);
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The 45dp margin matches the bar height set below, keeping page content out from under
        // the bar when it is shown.
        if (!TextUtils.equals("1", hiddentab)) {
            layoutParams.setMargins(0, 0, 0,
                    DipUtils.dip2px(45, this));
        }
        layout.addView(webView, layoutParams);

        /**
         * 默认的loading加载视图
         */
        loadingView = LayoutInflater.from(this).inflate(
                ResourceUtil.getLayoutId(this, "evvenia_base_loading"), null);

        // Loading indicator is a fixed 100dp square centred over the page.
        layoutParams = new RelativeLayout.LayoutParams(
                DipUtils.dip2px(100, this), DipUtils.dip2px(100, this));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        loadingView.setLayoutParams(layoutParams);

        layout.addView(loadingView);

        /**
         * 页面加载失败视图
         */
        retryLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lpDH = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        View loadFailView = LayoutInflater.from(this)
                .inflate(ResourceUtil.getLayoutId(this, "evvenia_base_webview_load_fail"), null);
        // The retry text inside the failure layout is hidden, so the failure view offers no retry
        // control of its own; the bar's refresh button reloads instead.
        evvenia_base_webview_retry_tv = loadFailView.findViewById(ResourceUtil.getId(this, "evvenia_base_webview_retry_tv"));
        evvenia_base_webview_retry_tv.setVisibility(View.GONE);
        loadFailView.setLayoutParams(lpDH);
        retryLayout.setLayoutParams(lpDH);
        retryLayout.setOrientation(LinearLayout.VERTICAL);
        retryLayout.addView(loadFailView);
        layout.addView(retryLayout);
        retryLayout.setVisibility(View.GONE);

        // Bar container hugs the bottom edge and wraps an inflated child fixed at 45dp high.
        LinearLayout bottomLayout = new LinearLayout(this);
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DipUtils.dip2px(45, this));
        View view = LayoutInflater.from(this).inflate(
                ResourceUtil.getLayoutId(this, "evvenia_base_webview_bottom"), null);
        // Ids are looked up by name; if the inflated layout lacks one, the setOnClickListener
        // calls below throw and onCreate routes the error to doWithException.
        evvenia_base_id_image_web_back = view
                .findViewById(ResourceUtil.getId(this, "evvenia_base_id_image_web_back"));
        evvenia_base_id_image_web_previous = view
                .findViewById(ResourceUtil.getId(this, "evvenia_base_id_image_web_previous"));
        evvenia_base_id_image_web_next = view
                .findViewById(ResourceUtil.getId(this, "evvenia_base_id_image_web_next"));
        evvenia_base_id_image_web_refresh = view
                .findViewById(ResourceUtil.getId(this, "evvenia_base_id_image_web_refresh"));

        evvenia_base_id_image_web_back.setOnClickListener(this);
        evvenia_base_id_image_web_previous.setOnClickListener(this);
        evvenia_base_id_image_web_next.setOnClickListener(this);
        evvenia_base_id_image_web_refresh.setOnClickListener(this);
        view.setLayoutParams(lp);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayout.setLayoutParams(layoutParams);
        bottomLayout.addView(view);
        layout.addView(bottomLayout);

        // The bar is still inflated and wired when hidden, so the button fields used by onClick
        // and updateNavigationButtons are never null after initView succeeds.
        if (TextUtils.equals("1", hiddentab)) {
            bottomLayout.setVisibility(View.GONE);
        }
        // This client drives the loading indicator and the page's file inputs.
        webView.setWebChromeClient(new ChromeClientImpl());
        return layout;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Whenever the system restores saved state after recreating the activity, it closes
        // instead of rebuilding the page.
        finish();
    }

    private class ChromeClientImpl extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Any progress below 100 shows the indicator again, so a reload or a navigation brings
            // it back; INVISIBLE keeps its space in the layout.
            if (newProgress == 100) {
                // 网页加载完成
                loadingView.setVisibility(View.INVISIBLE);
            } else {
                // 加载中
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        // For Android < 3.0
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            Log.e(TAG, "openFileChooser > < 3.0");
            openFileChooser(valueCallback, "");
        }

        // For Android  >= 3.0
        public void openFileChooser(ValueCallback valueCallback,
                                    String acceptType) {
            Log.e(TAG, "openFileChooser > for 3.0+");
            // An unanswered earlier request is cancelled before this one is stored, and the params
            // are cleared so the gallery makes a single pick.
            finishPreviousFileChooserCallbacksIfAny();
            mPendingFileChooserParams = null;
            mUploadMessage = valueCallback;
            showFileChooser();
        }

        //For Android  >= 4.1.1
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            Log.e(TAG, "openFileChooser > 4.1.1");
            openFileChooser(valueCallback, acceptType);
        }

        // For Android  >= 5.0
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells WebView this code now owns filePathCallback and must call
            // onReceiveValue, which every camera, gallery and dismiss path does.
            finishPreviousFileChooserCallbacksIfAny();
            mPendingFileChooserParams = fileChooserParams;
            mUploadCallbackAboveL = filePathCallback;
            showFileChooser();
            return true;
        }
    }

    /**
     * Reports the startup failure as an event and then blocks the screen with a dialog; the
     * localized message is pasted straight into the JSON, for example "boom" gives
     * {"code":0,"msg":"boom"} and a null message gives "null".
     */
    private void doWithException(Throwable e) {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            gameId = bundle.getString(ZTBaseWebActivity.WEB_GAMEID);
        }
        String exceptionMsg = e.getLocalizedMessage();
        String jsonData = "{\"code\":0,\"msg\":\"" + exceptionMsg + "\"}";
        Log.e("giant", "0-----------" + exceptionMsg);
        IZTLibBase.newInstance(this);
        IZTLibBase.getInstance().onGAEvent(gameId, "pt.1001", jsonData, 0, true);
        // The window gets a white background so the dialog is not drawn over an empty window.
        getWindow().setBackgroundDrawableResource(android.R.color.white);

        ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(ResourceUtil.getStringId(this, "evvenia_base_webview_alert_msg")));
        confirmDialog.setDialogCallback(new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onPageFinishedCallBack(WebView view, String url) {
        // pageStatus -1 is set by onReceivedErrorCallBack and is reset to 0 when the next page
        // starts loading and by the refresh button.
        if (pageStatus == -1) {
            showErrorPage();
        } else {
            showDefaultPage();
        }
        // Back/forward icons are refreshed after every finished page because that is when the
        // history changes.
        updateNavigationButtons();
    }

    @Override
    public void onPageStartedCallBack(WebView view, String url, Bitmap favicon) {
        pageStatus = 0;
    }

    @Override
    public boolean shouldOverrideUrlLoadingCallBack(WebView view, String url) {
        // Returning false lets the WebView load every URL itself instead of handing any to another
        // app.
        return false;
    }

    @Override
    public void shouldInterceptRequest(WebView view, String url) {
    }

    @Override
    public void onReceivedSslErrorCallBack(WebView view,
                                           SslErrorHandler handler, SslError error) {

    }

    @Override
    public void onReceivedErrorCallBack(WebView view, int errorCode,
                                        String description, String failingUrl) {
        //出错地址与当前页面的host和scheme相同时，标记为加载失败
        String nowUrl = view.getUrl();
        Log.d("WebView", "onReceivedErrorCallBack  code  = "+errorCode);
        try {
            if (!TextUtils.isEmpty(nowUrl) && !TextUtils.isEmpty(failingUrl)) {
                Uri loadingUri = Uri.parse(nowUrl);
                Uri failingUri = Uri.parse(failingUrl);

                // For URIs without a host, getHost returns null and this line throws; the catch
                // swallows it and pageStatus stays as it was.
                if (loadingUri.getHost().equals(failingUri.getHost()) && loadingUri.getScheme().equals(failingUri.getScheme())) {
                    pageStatus = -1;
                }
            }
        } catch (Exception exception) {

        }
    }

    /**
     * Empty hook for subclasses; it runs after the WebView settings are applied and before the
     * first loadUrl.
     */
    public void otherInit() {
    }

    @Override
    public void closePage() {
        finish();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Matched by view id rather than a constant, since the ids are resolved by resource name
        // at run time.
        if (id == evvenia_base_id_image_web_back.getId()) {
            finish();
        } else if (id == evvenia_base_id_image_web_previous.getId()) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            }
        } else if (id == evvenia_base_id_image_web_next.getId()) {
            if (webView != null && webView.canGoForward()) {
                webView.goForward();
            }

        } else if (id == evvenia_base_id_image_web_refresh.getId()) {//刷新按钮

            // Clearing pageStatus before reloading lets the reload succeed unless a new matching
            // error arrives during it.
            pageStatus = 0;
            showLoadingPage();
            webView.reload();

        }
    }

    /**
     * Only the icons change; the buttons stay clickable, and onClick checks canGoBack/canGoForward
     * itself before navigating.
     */
    public void updateNavigationButtons() {
        if (webView.canGoBack()) {//后退
            evvenia_base_id_image_web_previous.setImageResource(
                    ResourceUtil.getDrawableId(ZTBaseWebActivity.this, "evvenia_base_image_web_previous_sel"));
        } else {
            evvenia_base_id_image_web_previous.setImageResource(
                    ResourceUtil.getDrawableId(ZTBaseWebActivity.this, "evvenia_base_image_web_previous_nor"));
        }
        if (webView.canGoForward()) {//前进
            evvenia_base_id_image_web_next.setImageResource(
                    ResourceUtil.getDrawableId(ZTBaseWebActivity.this, "evvenia_base_image_web_next_sel"));
        } else {
            evvenia_base_id_image_web_next.setImageResource(
                    ResourceUtil.getDrawableId(ZTBaseWebActivity.this, "evvenia_base_image_web_next_nor"));
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();
        Log.d(TAG, "uncaughtException");
        // The activity is finished first, and then the exception passes to the handler that was in
        // place before; with none saved, only the finish happens.
        finish();
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        }
    }

    /**
     * WebView waits for an answer on each callback, so a superseded one gets the cancel value for
     * its form: an empty array or null.
     */
    private void finishPreviousFileChooserCallbacksIfAny() {
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(new Uri[]{});
            mUploadCallbackAboveL = null;
        }
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
        clearPendingChooserParams();
    }

    private void clearPendingChooserParams() {
        mPendingFileChooserParams = null;
    }

    /**
     * True only for an onShowFileChooser request in MODE_OPEN_MULTIPLE; requests from the older
     * overloads always pick a single image.
     */
    private boolean shouldAllowMultipleFromPendingParams() {
        if (mPendingFileChooserParams == null) {
            return false;
        }
        return mPendingFileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
    }

    private void showFileChooser() {
        // Left choice opens the camera, right choice opens the gallery.
        DialogBottomMenu dialogBottomMenu = new DialogBottomMenu(ZTBaseWebActivity.this, new DialogBottomMenu.BottomDialogCallBack() {
            @Override
            public void onClickLeft() {
                openCameraWithImagePicker();
            }

            @Override
            public void onClickRight() {
                openGalleryWithImagePicker();
            }

            @Override
            public void dismiss() {
                // Returns early when a pick has already answered and cleared both callbacks, so an
                // answered callback is never called a second time.
                if (mUploadMessage == null && mUploadCallbackAboveL == null) {
                    return;
                }
                Uri[] result = new Uri[]{};
                if (mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL.onReceiveValue(result);
                    mUploadCallbackAboveL = null;
                }
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
                clearPendingChooserParams();
            }
        });
        dialogBottomMenu.show();
    }

    private void openCameraWithImagePicker() {
        // Fetched again lazily in case initData failed before assigning it.
        if (mImagePicker == null) {
            mImagePicker = ImagePickerManager.getInstance().get(ZTBaseWebActivity.this);
        }
        mImagePicker.takePhotoWithCamera(new ImagePickerCallback() {
            @Override
            public void onSuccess(List<String> imagePaths) {
                if (imagePaths == null || imagePaths.isEmpty()) {
                    deliverWebFileChooserCancellation();
                    return;
                }
                // Only the first returned path is used for a camera shot.
                Uri uri = filePathToFileProviderUri(imagePaths.get(0));
                if (uri == null) {
                    deliverWebFileChooserCancellation();
                    return;
                }
                // The array form takes precedence; with neither callback pending, the URI is
                // dropped and only the params are cleared.
                if (mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL.onReceiveValue(new Uri[]{uri});
                    mUploadCallbackAboveL = null;
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(uri);
                    mUploadMessage = null;
                }
                clearPendingChooserParams();
            }

            @Override
            public void onError(String code, String message) {
                deliverWebFileChooserCancellation();
            }

            @Override
            public void onCancel() {
                deliverWebFileChooserCancellation();
            }
        });
    }

    private void openGalleryWithImagePicker() {
        if (mImagePicker == null) {
            mImagePicker = ImagePickerManager.getInstance().get(ZTBaseWebActivity.this);
        }
        ImagePickerOptions options = ImagePickerOptions.createDefault();
        // The mode is read before the picker launches, because a later request or cancellation
        // would clear the pending params.
        final boolean allowMultiple = shouldAllowMultipleFromPendingParams();
        ImagePickerCallback callback = new ImagePickerCallback() {
            @Override
            public void onSuccess(List<String> imagePaths) {
                if (imagePaths == null || imagePaths.isEmpty()) {
                    deliverWebFileChooserCancellation();
                    return;
                }
                List<Uri> uris = new ArrayList<>();
                // Paths that are empty, point to a missing file or can't be mapped are skipped;
                // say three paths with one deleted give two URIs, while zero usable URIs count as
                // a cancellation.
                for (String path : imagePaths) {
                    Uri uri = filePathToFileProviderUri(path);
                    if (uri != null) {
                        uris.add(uri);
                    }
                }
                if (uris.isEmpty()) {
                    deliverWebFileChooserCancellation();
                    return;
                }
                if (mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL.onReceiveValue(uris.toArray(new Uri[uris.size()]));
                    mUploadCallbackAboveL = null;
                } else if (mUploadMessage != null) {
                    // The single-URI form can carry only one result, so it gets the first of a
                    // multiple pick.
                    mUploadMessage.onReceiveValue(uris.get(0));
                    mUploadMessage = null;
                }
                clearPendingChooserParams();
            }

            @Override
            public void onError(String code, String message) {
                deliverWebFileChooserCancellation();
            }

            @Override
            public void onCancel() {
                deliverWebFileChooserCancellation();
            }
        };
        if (allowMultiple) {
            mImagePicker.pickMultipleImagesFromGallery(options, callback);
        } else {
            mImagePicker.pickImageFromGallery(options, callback);
        }
    }

    /**
     * Common cancel path for empty, failed or cancelled picks: it answers whichever callback is
     * pending and resets the chooser state.
     */
    private void deliverWebFileChooserCancellation() {
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(new Uri[]{});
            mUploadCallbackAboveL = null;
        }
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
        clearPendingChooserParams();
    }

    /**
     * Turns a picker file path into a content URI the WebView can read; an empty path, a missing
     * file, or a getUriForFile failure (such as a file outside the provider's configured paths)
     * gives null, which callers treat as a cancellation.
     */
    private Uri filePathToFileProviderUri(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        try {
            // The authority is the package name plus a fixed suffix and has to match a
            // FileProvider declared in the app manifest.
            return FileProvider.getUriForFile(this,
                    getPackageName() + ".giantfileProvider",
                    file);
        } catch (Throwable throwable) {
            return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mImagePicker != null) {
            // Forwarded so the picker can carry on with a camera or gallery request once the user
            // answers the permission prompt.
            mImagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker gets the result first; true means the request code was its own, so the
        // superclass never sees it.
        if (mImagePicker != null && mImagePicker.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Removes the closing animation for every finish path, buttons and crash handling
        // included.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Also suppresses the transition when another activity comes in front, such as the camera
        // or gallery.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the earlier handler only if this activity is still installed, so a handler set
        // later by other code stays in place.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
        }
        try {
            GAPermissionToast.getInstance().closeToast(true);
            ImagePickerManager.getInstance().release(this);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        try {
            //释放webview
            webView.loadUrl("about:blank");
            webView.clearHistory();
            webView.setTag(null);
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history and closes the activity only when there is none;
        // returning true consumes the key, so onBackPressed is reached only while webView is null.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null) {
                if (webView.canGoBack()) {
                    WebSettings webSettings = webView.getSettings();
                    // The no-cache mode stays on the settings, so this and every later load fetch
                    // fresh instead of using the cache.
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView.goBack();
                } else {
                    finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Strings looked up by name later, such as the dialog and toast texts, come from the
        // context that LanguageUtils returns here.
        super.attachBaseContext(LanguageUtils.updateLanguage(newBase));
    }
}
