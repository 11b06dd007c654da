/*
 * Shows a full-window camera preview with a hint banner and passes each preview frame to ZXing
 * until a code is read, then returns it to the caller. The camera opens once permission is held,
 * from onResume or from the permission answer, and onPause releases it. The preview starts only
 * when both the camera and the surface holder exist, so whichever of openCamera and surfaceCreated
 * comes second starts it. The done flag makes the first hit the only one reported, so setResult
 * and finish run once.
 */
package com.je.natives.barcode.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.je.natives.LogHelper;
import com.unity3d.player.R;

/**
 * QR scanner: the camera preview is decoded frame by frame; the first code found ends the screen
 * with result code 100 and the extras "result" (the text), "width" and "height" (the frame size).
 * Without the camera permission, or when the user backs out, it ends with RESULT_CANCELED.
 */
public class BarcodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final int RESULT_BARCODE = 100;
    /**
     * Request code that matches the permission answer to the request made in onCreate.
     */
    private static final int REQUEST_CAMERA = 1;

    /**
     * One reader is reused for every frame and reset after each attempt, hit or miss.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceHolder holder;
    private Camera camera;
    /**
     * Preview size read when the camera opens; onPreviewFrame wraps every buffer with these
     * dimensions.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Set on the first decoded code so that frames still queued before finish are ignored.
     */
    private boolean done = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        root.addView(preview);
        TextView hint = new TextView(this);
        hint.setText(R.string.je_barcode_hint);
        hint.setTextColor(getColor(R.color.je_banner_text));
        hint.setBackgroundColor(getColor(R.color.je_banner_background));
        root.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        preview.getHolder().addCallback(this);
        // Without permission, the check in onResume fails as well, so the camera waits for
        // onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty grantResults, as when the request is interrupted, counts as a refusal and ends
        // the screen as cancelled.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview callback is cleared before release so that no frame arrives on a released
        // camera; onResume opens it again.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void openCamera() {
        // After a grant, both onRequestPermissionsResult and onResume can call this method, and
        // this guard keeps the camera from opening twice.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            LogHelper.logE("BarcodeActivity camera: " + e);
        }
        // Camera.open() returns null on a device without a back-facing camera, and a thrown
        // exception also leaves camera null; both end the screen as cancelled.
        if (camera == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        frameWidth = size.width;
        frameHeight = size.height;
        camera.setPreviewCallback(this);
        startPreview();
    }

    private void startPreview() {
        // If either part is still missing, the call that supplies it later calls this method
        // again.
        if (camera == null || holder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            LogHelper.logE("BarcodeActivity preview: " + e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing the holder keeps a later openCamera from attaching the preview to a surface
        // that is gone.
        holder = null;
    }

    /**
     * Frames are NV21: the first width x height bytes are the brightness the decoder reads.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera unused) {
        // A buffer shorter than the luminance plane is skipped; a 640x480 preview, for example,
        // needs at least 307200 bytes.
        if (done || data == null || data.length < frameWidth * frameHeight) {
            return;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, frameWidth, frameHeight,
                0, 0, frameWidth, frameHeight, false);
        Result result;
        try {
            // A frame without a readable code throws here, and the method just returns to wait for
            // the next frame.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            return;
        } finally {
            reader.reset();
        }
        done = true;
        Intent resultData = new Intent();
        resultData.putExtra("width", frameWidth);
        resultData.putExtra("height", frameHeight);
        resultData.putExtra("result", result.getText());
        setResult(RESULT_BARCODE, resultData);
        finish();
    }
}
