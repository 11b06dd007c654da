/*
 * Runs without a layout, asks for screen-capture consent as soon as it is created, passes the
 * answer on and then closes itself. On Android 10 and later the result travels in intent extras to
 * ScreenCaptureService started in the foreground; earlier versions hand it to the shared
 * ScreenRecordWrapper instance.
 */
package com.ralvidor.screen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ScreenCaptureAssistantActivity extends Activity {
    /**
     * Holds the service intent built in onActivityResult.
     */
    private Intent serviceIntent;

    private void configureWindow() {
        Window window = getWindow();
        // Translucent flags are cleared so the transparent bar colors set below take effect;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor and
        // setNavigationBarColor to apply.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        //此标记用于指示系统布置应用程序，以便在系统栏后面以固定的屏幕布局显示内容。
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏的颜色
        window.setStatusBarColor(Color.TRANSPARENT);
        //设置导航栏的颜色
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede any content being set, so it comes before window setup and the consent
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        configureWindow();

        startScreenCapture();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens the system consent screen, whose answer comes back to onActivityResult with request
     * code 20001. Always returns true; when no activity can handle the intent, a refusal is handed
     * on at once.
     */
    public boolean startScreenCapture() {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        try {
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 20001);
        } catch (ActivityNotFoundException e) {
            onActivityResult(20001, RESULT_CANCELED, null);
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // From Android 10, capture runs under a foreground service, so the result is forwarded
        // there rather than to the wrapper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // Stops any running instance before starting it again with this result, reusing one
            // Intent object for both calls.
            stopService(serviceIntent = new Intent(ScreenCaptureAssistantActivity.this, ScreenCaptureService.class));
            serviceIntent.putExtra("resultCode", resultCode);
            serviceIntent.putExtra("data", data);
            serviceIntent.putExtra("requestCode", requestCode);
            startForegroundService(serviceIntent);
        } else {
            ScreenRecordWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        // Finishes after either branch, refusal included, so the activity never stays open after
        // the answer.
        finish();
    }
}
