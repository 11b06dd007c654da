/*
 * Turns a screenshot into a framed share image off the main thread and then shares it as an image.
 * doInBackground copies the file from the share params into the save directory from NetHelper,
 * decodes it and has mergeBitmap draw a blurred copy as background, a logo in the top-left corner,
 * a QR image in the bottom-right and the scaled screenshot in a white shadowed frame, with
 * separate layouts for landscape and portrait. onPostExecute writes the result as JPEG under the
 * same file name, points the share params at it and calls MShareSDK.doShare for platName. Any
 * failure in the background step yields null, which is reported through
 * MPlatform.marsShareSendMessage with code -4.
 */
package com.evvenia.gup.sharesdk.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;

import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.quadania.mobileappsdk.utils.FileUtils;
import com.quadania.mobileappsdk.utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MergeBitmapTask extends AsyncTask<String, Void, Bitmap> {
    /**
     * Platform name passed unchanged to doShare.
     */
    private String platName;
    /**
     * Supplies the source file and later receives the merged file as its media; it is read on the
     * background thread and changed on the main thread.
     */
    private GAShareParams shareParams;

    public MergeBitmapTask(String platName, GAShareParams shareParams) {
        this.platName = platName;
        this.shareParams = shareParams;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        try {

            // The copy goes to the external cache folder so the source file is left untouched and
            // the merged image can later replace the copy.
            String shotPath = NetHelper.getSaveDirectory(IZTLibBase.getInstance().getContext());
            File tempFile = new File(shotPath + "/" + shareParams.getFile().getName());
            FileUtils.copyFile(shareParams.getFile(), tempFile, null);

            Bitmap originBitmap = ImageUtils.getBitmap(tempFile);

            // 合并背景、来源、二维码
            return mergeBitmap(originBitmap,
                    IZTLibBase.getInstance().getContext(),
                    IZTLibBase.getInstance().isLandscape());

        } catch (final Throwable throwable) {
            throwable.printStackTrace();
        }

        // Reached only after a Throwable; onPostExecute turns this null into the failure message.
        return null;
    }

    /**
     * Runs on the main thread with the bitmap returned from doInBackground.
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null result ends the task: no share happens and the caller is told it failed.
        if (bitmap == null) {
            MPlatform.marsShareSendMessage(-4, MPlatform.actionType, "截屏分享失败");
            return;
        }

        try {
            // Same folder and file name as the copy made in doInBackground, so the saved JPEG
            // overwrites that copy.
            String shotPath = NetHelper.getSaveDirectory(IZTLibBase.getInstance().getActivity());
            File file = new File(shotPath + "/" + shareParams.getFile().getName());
            ImageUtils.save(bitmap,
                    file,
                    Bitmap.CompressFormat.JPEG,
                    true);

            // The share params now point at the merged file, so the image share sends it rather
            // than the source file.
            shareParams.setObjMedia(file);

            // 截屏分享
            MShareSDK.getInstance().doShare(
                    IZTLibBase.getInstance().getActivity(),
                    platName,
                    shareParams,
                    GAShareType.GAShareTypeImage);
        } catch (Throwable e) {
            // Failures while saving or sharing are only logged here; no failure message is sent
            // from this path.
            GiantSDKLog.getInstance().d("MergeBitmapTask", "MergeBitmapTask -- MergeBitmapTask: exception " + e.getMessage());
        }
    }

    /**
     * isLandscape selects the landscape layout. The result is exactly the size of the blurred bitmap.
     * Landscape 1920x1080 gives gap 32, logo 260x313, QR 274x313, photo 1248x702 and qrPadding
     * 17.28.
     */
    private static Bitmap mergeBitmap(Bitmap bitmap, Context context, boolean isLandscape) {
        // 模糊背景
        Bitmap blurBitmap = ImageUtils.renderScriptBlur(bitmap, 24, false);

        // The canvas and every size below are derived from the blurred bitmap's dimensions.
        int width = blurBitmap.getWidth();
        int height = blurBitmap.getHeight();

        int gap;
        int logoHeight;
        int logoWidth;
        float logoPadding;
        float qrPadding;
        int qrHeight;
        int qrWidth;
        int photoWidth;
        int photoHeight;

        if (isLandscape) {
            float photoScale = 0.65f;
            float qrScale = 0.290f;
            float logoHScale = 0.29f;
            float logoScaleWHRatio = 0.833f;
            float qrScaleWHRatio = 0.878f;
            float qrPaddingH = 0.016f;
            float logoPaddingH = 0.016f;
            float photoStrokeScale = 0.03f;
            gap = (int) (photoStrokeScale * height);
            logoHeight = (int) (logoHScale * height);
            logoWidth = (int) (logoHeight * logoScaleWHRatio);
            logoPadding = logoPaddingH * height;
            qrPadding = qrPaddingH * height;
            qrHeight = (int) (qrScale * height);
            qrWidth = (int) (qrHeight * qrScaleWHRatio);
            photoWidth = (int) (width * photoScale);
            photoHeight = (int) (height * photoScale);
        } else {
            // Portrait example for 1080x1920: gap 30, logo 559x249, QR 255x288, photo 648x1152,
            // qrPadding 57.6 and logoPadding 28.8; the int casts truncate, e.g. 0.13*1920 = 249.6
            // becomes 249.
            float photoScale = 0.6f;
            float qrScale = 0.15f;
            float logoHScale = 0.13f;
            float logoScaleWHRatio = 2.245f;
            float qrScaleWHRatio = 0.888f;
            float qrPaddingH = 0.03f;
            float logoPaddingH = 0.015f;
            float photoStrokeScale = 0.016f;
            gap = (int) (photoStrokeScale * height);
            logoHeight = (int) (logoHScale * height);
            logoWidth = (int) (logoHeight * logoScaleWHRatio);
            logoPadding = logoPaddingH * height;
            qrPadding = qrPaddingH * height;
            qrHeight = (int) (qrScale * height);
            qrWidth = (int) (qrHeight * qrScaleWHRatio);
            photoWidth = (int) (width * photoScale);
            photoHeight = (int) (height * photoScale);
        }

        Paint photoFramePaint = new Paint();
        photoFramePaint.setColor(Color.WHITE);
        photoFramePaint.setShadowLayer(10, 0, 0, Color.GRAY);

        // Uses the blurred bitmap's config and size, so drawing it at the origin with an identity
        // matrix fills the canvas exactly.
        Bitmap bitmapWithBg = Bitmap.createBitmap(width, height, blurBitmap.getConfig());
        Canvas canvas = new Canvas(bitmapWithBg);

        // 背景
        canvas.drawBitmap(blurBitmap, new Matrix(), null);

        if (isLandscape) {
            // Horizontal space left after logo, QR, photo, qrPadding and both frame gaps, split in
            // two; for 1920x1080 that is (1920-260-274-1248-17.28-64)/2 = 28.36, truncated to 28.
            int margin = (int) ((width - logoWidth - qrWidth - photoWidth - qrPadding - gap * 2) / 2.0f);

            // The frame starts right after the logo column plus margin: 260+28 = 288 in the
            // example.
            float x = logoWidth + margin;
            // Integer division centres the photo vertically: (1080-702)/2 = 189.
            float y = (height - photoHeight) / 2;

            // 来源
            Bitmap bitmapSource = getImageFromAssetsFile(context, "giant_shareplugin_screenshot_logo_l.png");
            if (null != bitmapSource) {
                // A missing or undecodable asset is skipped and the rest of the image is still
                // drawn.
                bitmapSource = ImageUtils.scale(bitmapSource, logoWidth, logoHeight);
                canvas.drawBitmap(bitmapSource, 0, 0, null);
            }

            // 二维码
            Bitmap bitmapQR = getImageFromAssetsFile(context, "giant_shareplugin_screenshot_qr_l.png");
            if (null != bitmapQR) {
                bitmapQR = ImageUtils.scale(bitmapQR, qrWidth, qrHeight);
                // Anchored to the bottom-right corner, with logoPadding as the bottom inset: x =
                // 1920-274-17.28 = 1628.72 and y = 1080-313-17.28 = 749.72.
                canvas.drawBitmap(bitmapQR,
                        width - qrWidth - qrPadding,
                        height - qrHeight - logoPadding,
                        null);
            }

            // 背景线
            // The frame is wider than the photo by gap on each side. It starts at logoWidth+margin
            // and ends at logoWidth+photoWidth+2*gap+margin.
            RectF frame = new RectF(
                    x,
                    y - gap,
                    logoWidth + photoWidth + gap * 2 + margin,
                    y + photoHeight + gap
            );
            canvas.drawRect(frame, photoFramePaint);

            // 截屏
            Bitmap bitmapShot = ImageUtils.scale(bitmap, photoWidth, photoHeight);
            canvas.drawBitmap(bitmapShot,
                    logoWidth + gap + margin,
                    y,
                    null);

        } else {
            // Same split done vertically: (1920-249-288-1152-28.8-60)/2 = 71.1, truncated to 71 in
            // the portrait example.
            int margin = (int) ((height - logoHeight - qrHeight - photoHeight - logoPadding - gap * 2) / 2.0f);

            // Centred horizontally: (1080-648)/2 = 216, while the frame top sits below the logo at
            // 249+71 = 320.
            float x = (width - photoWidth) / 2;
            float y = logoHeight + margin;

            // 来源
            Bitmap bitmapSource = getImageFromAssetsFile(context, "giant_shareplugin_screenshot_logo_p.png");
            if (null != bitmapSource) {
                bitmapSource = ImageUtils.scale(bitmapSource, logoWidth, logoHeight);
                canvas.drawBitmap(bitmapSource, 0, 0, null);
            }

            // 二维码
            Bitmap bitmapQR = getImageFromAssetsFile(context, "giant_shareplugin_screenshot_qr_p.png");
            if (null != bitmapQR) {
                bitmapQR = ImageUtils.scale(bitmapQR, qrWidth, qrHeight);
                // Same corner rule as landscape: x = 1080-255-57.6 = 767.4 and y = 1920-288-28.8 =
                // 1603.2.
                canvas.drawBitmap(bitmapQR,
                        width - qrWidth - qrPadding,
                        height - qrHeight - logoPadding,
                        null);
            }

            // 背景线
            RectF frame = new RectF(
                    x - gap,
                    y,
                    x + photoWidth + gap,
                    logoHeight + photoHeight + gap * 2 + margin
            );
            canvas.drawRect(frame, photoFramePaint);

            // 截屏
            Bitmap bitmapShot = ImageUtils.scale(bitmap, photoWidth, photoHeight);
            // Drawn gap below the frame top at 249+30+71 = 350, so the frame from 186,320 to
            // 894,1532 shows 30 px around the photo.
            canvas.drawBitmap(bitmapShot,
                    x,
                    logoHeight + gap + margin,
                    null);
        }

        return bitmapWithBg;
    }

    /**
     * Returns null when the asset cannot be opened or decoded; the caller then skips that element.
     */
    private static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        AssetManager am = context.getAssets();

        Bitmap image = null;
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }
}
