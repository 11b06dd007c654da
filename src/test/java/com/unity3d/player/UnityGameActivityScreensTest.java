/*
 * Robolectric tests that call the game activity's entry points and check what each one produces:
 * messages recorded by UnityPlayer, dialogs, permission requests, started activities and rows
 * written to the media store. Each test starts from the activity that ShellTestBase sets up, and
 * it reads the results through Robolectric shadows. Started intents come off a queue, so each
 * assertion takes intents in the order the activity started them. The helpers refuse, nextStarted
 * and denied walk that queue or build permission answers. MediaProvider records what saving a
 * video or an image gives the media store.
 */
package com.unity3d.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.je.natives.barcode.activity.BarcodeActivity;
import com.je.natives.photos.ImageSaveHelper;
import com.je.natives.photos.PromptPhotoPickerManager;
import com.je.natives.ui.webview.GuideWebActivity;
import com.je.natives.ui.webview.GuideWebActivityTranslucent;
import com.quadania.mobileappsdk.common.SdkTestBase;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UnityGameActivityScreensTest extends ShellTestBase {
    /**
     * The exact names the voice check requests. The tests compare whole arrays, so the order
     * matters, and the same array is passed back as the names in every answer.
     */
    private static final String[] VOICE = {Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};

    @Test
    public void voicePermissionIsAskedAndItsAnswerReachesTheGame() {
        // The argument comes back as the prefix of the VoicePermissionResult message. With 1 and
        // all three names denied, the game gets "1:2"; after the permissions are granted it gets
        // "1:1".
        activity.checkRalviDorPermission(1);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(VOICE, request.requestedPermissions);
        // A dialog is expected to show while the system request is pending and to be dismissed
        // once the answer arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // denied(3) gives one result for each of the three VOICE names; the lengths must match.
        activity.onRequestPermissionsResult(request.requestCode, VOICE, denied(3));
        assertEquals("1:2", UnityPlayer.lastMessage("VoicePermissionResult"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Refused again: the game is offered the settings page.
        activity.checkRalviDorPermission(1);
        // This reuses the first request's code, so the test expects each voice request to use the
        // same code. A second refusal makes the latest dialog the one with the je_tip_sure button.
        activity.onRequestPermissionsResult(request.requestCode, VOICE, denied(3));
        Dialog settings = ShadowDialog.getLatestDialog();
        ((Button) settings.findViewById(R.id.je_tip_sure)).performClick();
        // nextStarted skips the permission-screen intents that are still queued before the
        // settings page.
        assertNotNull(nextStarted(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));

        // Messages are cleared so that lastMessage can only see what the next check sends.
        UnityPlayer.clearMessages();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(VOICE);
        activity.checkRalviDorPermission(1);
        // With the permissions already held, the check answers "1:1" straight away, with no
        // request and no callback.
        assertEquals("1:1", UnityPlayer.lastMessage("VoicePermissionResult"));
    }

    @Test
    public void continuingTheGameAfterARepeatedRefusalTellsTheGameNo() {
        // Two rounds of asking and refusing through the permission screen bring the activity to
        // the repeat-refusal dialog. Its cancel button is clicked after the loop.
        for (int i = 0; i < 2; i++) {
            activity.checkRalviDorPermission(1);
            // The clear comes after the request, so only the refusal and later steps can leave
            // messages.
            UnityPlayer.clearMessages();
            refuse();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.je_tip_cancel).performClick();
        assertEquals("1:2", UnityPlayer.lastMessage("VoicePermissionResult"));
    }

    /** The system's permission screen refusing the voice permissions it was asked for. */
    private void refuse() {
        ShadowActivity.IntentForResult asked;
        // Skips activities started for a result until it reaches the permission request, which
        // Activity.requestPermissions starts with the ACTION_REQUEST_PERMISSIONS action. If the
        // queue runs out first, asked is null and the loop fails with a NullPointerException.
        do {
            asked = shadowOf(activity).getNextStartedActivityForResult();
        } while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.intent.getAction()));
        // Answers the way the platform's permission screen does: RESULT_OK with the names and
        // results as extras. The framework then turns this into the onRequestPermissionsResult
        // callback instead of the test calling it by hand.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, VOICE).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, denied(3)));
    }

    @Test
    public void storageAndCustomPermissionsAreAskedAndARefusalLeadsToSettings() {
        // The custom permissions arrive as one string split on ';', so the two names here become a
        // two-element request in the same order.
        activity.checkCustomPermissions(Manifest.permission.CAMERA + ";" + Manifest.permission.READ_CONTACTS);
        ShadowActivity.PermissionsRequest custom = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS}, custom.requestedPermissions);

        activity.ReadStoragePermissions();
        ShadowActivity.PermissionsRequest read = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, read.requestedPermissions);
        // denied(1) matches the single storage name; the refusal then shows an AlertDialog.
        activity.onRequestPermissionsResult(read.requestCode, read.requestedPermissions, denied(1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the button click run before the started activity is read.
        idle();
        Intent page = nextStarted(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The data is "package:" plus the package name, so the details page opens for this app.
        assertEquals("package:" + activity.getPackageName(), page.getDataString());
    }

    /** The next activity started with this action, past the permission prompts. */
    private Intent nextStarted(String action) {
        Intent intent;
        // Drains the started-activity queue and drops every intent with another action, so skipped
        // intents are gone for later assertions. It returns null when nothing matches.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private static int[] denied(int n) {
        // Builds n PERMISSION_DENIED results; n must equal the number of names passed beside them.
        int[] results = new int[n];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        return results;
    }

    @Test
    public void aPickedPhotoIsScaledForTheGame() throws Exception {
        // A resolver entry for ACTION_CHOOSER lets the picker launch resolve.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), resolveInfo("picker"));
        // The request is for 64 by 64. A 200 by 100 pick is expected to scale by 64/200 = 0.32 and
        // come out 64 by 32, so the aspect ratio is kept.
        activity.takePhoto("avatar", 64, 64, activity.getFilesDir().getPath(), 80, 0);
        idle();
        SdkTestBase.pickPicture(activity, 200, 100);

        // The message body is the path of the scaled file.
        String path = awaitUnity("SelectPhotoOK");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the size is read, without decoding any pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        assertEquals(64, bounds.outWidth);
        assertEquals(32, bounds.outHeight);
    }

    @Test
    public void aGalleryPictureTheAppCannotReadIsCopiedForIt() throws Exception {
        // Registers MediaProvider under the media authority, so queries on the picked Uri reach
        // it.
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // query returns this path in the DATA column.
        media.data = "/storage/emulated/0/DCIM/Camera/p.jpg";
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        // Reading the picked Uri through the resolver yields these three bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // A one-element array lets the anonymous callback store the path, because captured locals
        // must be effectively final.
        String[] path = new String[1];
        PromptPhotoPickerManager.getInstance(activity).openPhotoPicker(new PromptPhotoPickerManager.PhotoPickerCallback() {
            public void onPhotoSelected(String photoPath, Uri photoUri) {
                path[0] = photoPath;
            }

            public void onPhotoSelectionCancelled() {
            }

            public void onPhotoSelectionError(String errorMessage) {
            }
        });
        idle();
        // Answers the picker's for-result launch with the picked Uri.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        // Polls until the callback has set a path.
        assertTrue(SdkTestBase.waitFor(() -> path[0] != null));
        // The file at the returned path holds the resolver's bytes.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(path[0]).toPath()));
    }

    @Test
    public void aScannedCodeReachesTheGame() throws Exception {
        activity.startBarcode();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BarcodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        // 100 is the request code of the scan launch; the scanner also returns 100 as its result
        // code.
        assertEquals(100, scan.requestCode);

        // The camera permission is granted before the scanner is set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BarcodeActivity scanner = Robolectric.buildActivity(BarcodeActivity.class, scan.intent).setup().get();
        // The preview size sets the frame dimensions: width times height luma bytes plus half as
        // many for chroma in the 4:2:0 layout.
        Camera.Size size = Camera.open().getParameters().getPreviewSize();
        // An all-zero frame holds no code, so the scanner keeps running.
        scanner.onPreviewFrame(new byte[size.width * size.height * 3 / 2], null);
        assertFalse(scanner.isFinishing());
        scanner.onPreviewFrame(qrFrame("gift-2026", size.width, size.height), null);
        assertTrue(scanner.isFinishing());
        assertEquals(100, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        // The result carries the preview width as the width extra.
        assertEquals(size.width, result.getIntExtra("width", 0));

        // Hands the scanner's result back with the same request and result codes, and the decoded
        // text reaches the game.
        shadowOf(activity).receiveResult(scan.intent, 100, result);
        assertEquals("gift-2026", awaitUnity("BarcodeResult"));
    }

    @Test
    public void gpsAnswersWhenAllowedAndPoiSearchAsksForLocation() throws Exception {
        // When the location permission is not held, a POI search requests fine location first.
        activity.getPoiSearch(1, 20, "food");
        ShadowActivity.PermissionsRequest poi = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, poi.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.getGPS();
        // The GPS reply is a JSON string in the message body.
        JSONObject gps = new JSONObject(awaitUnity("GetGPSResult"));
        assertEquals("-1", gps.getString("ErrCode"));
    }

    @Test
    public void webPagesOpenPlainOrSeeThrough() {
        String url = "file:///android_asset/guide.html";
        // With (1, 0) the plain page opens and shows its bottom bar; with (0, 1) the translucent
        // page opens and hides it.
        activity.openWebView(url, 1, 0);
        Intent plain = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideWebActivity.class.getName(), plain.getComponent().getClassName());
        GuideWebActivity page = Robolectric.buildActivity(GuideWebActivity.class, plain).setup().get();
        // The web view loads the given URL unchanged.
        assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(R.id.je_guide_webview)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.je_guide_bottom).getVisibility());

        activity.openWebView(url, 0, 1);
        Intent seeThrough = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideWebActivityTranslucent.class.getName(), seeThrough.getComponent().getClassName());
        // The translucent activity is assigned to GuideWebActivity, so it is a subclass and shares
        // its layout ids.
        GuideWebActivity overlay = Robolectric.buildActivity(GuideWebActivityTranslucent.class, seeThrough).setup().get();
        assertEquals(View.GONE, overlay.findViewById(R.id.je_guide_bottom).getVisibility());
    }

    @Test
    public void installedAppsAreFoundAndOpened() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(activity.getPackageManager()).installPackage(other);
        // The reply is the request id, a colon, then only the installed names. Of the two here,
        // only com.other.app is installed, giving "5:com.other.app". An empty array gives "6:".
        activity.checkAppInstalled(new String[]{"com.missing.app", "com.other.app"}, 5);
        assertEquals("5:com.other.app", UnityPlayer.lastMessage("CheckAppInstalledResult"));
        activity.checkAppInstalled(new String[0], 6);
        assertEquals("6:", UnityPlayer.lastMessage("CheckAppInstalledResult"));

        activity.startAppAction("other://home", "");
        // When nothing resolves the URI, a toast shows and no activity starts.
        assertEquals(activity.getString(R.string.tip_not_install_app), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent home = new Intent(Intent.ACTION_VIEW, Uri.parse("other://home"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(home, resolveInfo("com.other.app"));
        activity.startAppAction("other://home", "");
        assertEquals("other://home", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.openMomoyuSocial("");
        // Nothing starts while that package is missing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        PackageInfo momoyu = new PackageInfo();
        momoyu.packageName = "com.playgame.havefun";
        momoyu.applicationInfo = new ApplicationInfo();
        momoyu.applicationInfo.packageName = momoyu.packageName;
        momoyu.applicationInfo.metaData = new Bundle();
        // The installed package declares isSupportShare in its metadata, and then the share launch
        // happens.
        momoyu.applicationInfo.metaData.putBoolean("isSupportShare", true);
        shadowOf(activity.getPackageManager()).installPackage(momoyu);
        activity.openMomoyuSocial("");
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        // The share opens for a result with request code 2000 and this game's package name as
        // gamePkgName.
        assertEquals(2000, share.requestCode);
        assertEquals(activity.getPackageName(), share.intent.getStringExtra("gamePkgName"));
    }

    @Test
    public void storePagesOpenForTheChannel() {
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, resolveInfo("browser"));
        // The rating shows a dialog first; its positive button opens the Play details page for
        // this package.
        activity.jumpToAppScore();
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());

        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://store.test/game"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(page, resolveInfo("browser"));
        activity.jumpAppStore("https://store.test/game");
        assertEquals("https://store.test/game", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void anApkIsHandedToTheInstallerOnceInstallingIsAllowed() throws Exception {
        // The file sits in the external files directory, which the provider serves under
        // external_files.
        File apk = new File(activity.getExternalFilesDir(null), "update.apk");
        Files.write(apk.toPath(), new byte[]{1, 2, 3});

        activity.installAPK(apk.getPath());
        // Without install permission, the unknown-sources settings page opens. That start goes
        // through the application context, so the application's shadow is read.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        activity.installAPK(apk.getPath());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The content Uri uses the authority package + ".provider" and the path
        // external_files/update.apk.
        assertEquals("content://" + activity.getPackageName() + ".provider/external_files/update.apk", install.getDataString());
        // The installer needs read access to the content Uri.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void anUpdateIsDownloadedOnceStorageIsGrantedAndHandedToTheInstaller() throws Exception {
        // Port 0 lets the OS pick a free port; the URL below reads it back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            // A length of 3 matches the body of three bytes.
            exchange.sendResponseHeaders(200, 3);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(new byte[]{1, 2, 3});
            }
        });
        server.start();
        try {
            shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
            activity.installAPKNative("http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk");
            // The download waits for a storage grant; the test grants whatever was requested.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // A single result assumes the request named one permission.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            Intent[] install = new Intent[1];
            // Polls the application's started queue and skips non-VIEW intents until the installer
            // launch appears.
            assertTrue(SdkTestBase.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                    && Intent.ACTION_VIEW.equals(install[0].getAction())));
            assertEquals("content://" + activity.getPackageName() + ".provider/external_files/Download/SK64UpdateAPK.apk", install[0].getDataString());
        } finally {
            // Stopping in finally shuts the server down even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void restartOpensTheLauncherInANewTaskAndEndsTheProcess() {
        activity.flashToRestartApp();
        Intent launcher = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityGameActivity.class.getName(), launcher.getComponent().getClassName());
        // CLEAR_TASK makes the restart open a fresh task instead of returning to the old one.
        assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void recordedVideosGoToTheGallery() throws Exception {
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // This is the Uri that MediaProvider.insert returns, so the bytes copied into the new row
        // land in written.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1"), written);
        File video = new File(activity.getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{9, 8, 7, 6});

        // The second path does not exist. inserted holds only the last insert, so finding clip.mp4
        // there shows that the missing file added no row after it.
        activity.saveVideoToCamera(new String[]{video.getPath(), "/missing.mp4"});
        assertEquals("clip.mp4", media.inserted.getAsString(MediaStore.Video.Media.DISPLAY_NAME));
        assertEquals("Movies/Game", media.inserted.getAsString(MediaStore.Video.Media.RELATIVE_PATH));
        assertArrayEquals(new byte[]{9, 8, 7, 6}, written.toByteArray());
        // An update that sets IS_PENDING to 0 makes the video visible once it has been copied.
        assertEquals(Integer.valueOf(0), media.updated.getAsInteger(MediaStore.Video.Media.IS_PENDING));
    }

    @Test
    public void aSavedImageIsWrittenWholeBeforeItIsShown() throws Exception {
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        boolean[] closed = {false};
        // Overrides close so the test can see the stream was closed.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), new ByteArrayOutputStream() {
                    @Override
                    public void close() {
                        closed[0] = true;
                    }
                });
        File image = new File(activity.getCacheDir(), "shot.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});

        ImageSaveHelper.SaveImage(activity, image.getPath());
        // By the time SaveImage returns, the stream is closed and IS_PENDING has been cleared.
        assertTrue(closed[0]);
        assertEquals(Integer.valueOf(0), media.updated.getAsInteger(MediaStore.Images.Media.IS_PENDING));
    }

    @Test
    public void anImageThatCouldNotBeCopiedStaysHidden() {
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ImageSaveHelper.SaveImage(activity, new File(activity.getCacheDir(), "missing.png").getPath());
        // The row is inserted as pending; with no source to copy, it is never updated and stays
        // hidden.
        assertEquals(Integer.valueOf(1), media.inserted.getAsInteger(MediaStore.Images.Media.IS_PENDING));
        assertNull(media.updated);
    }

    /** The gallery's provider, as far as saving a video or an image uses it. */
    public static class MediaProvider extends ContentProvider {
        /**
         * A copy of the values from the last insert; null until the first insert.
         */
        ContentValues inserted;
        /**
         * A copy of the values from the last update; null means no update happened.
         */
        ContentValues updated;
        /**
         * The path that query returns in the DATA column; null makes query return no cursor.
         */
        String data;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The values are copied so the test sees them as they were at the time of the call.
            inserted = new ContentValues(values);
            // Returns uri + "/1", which matches the output streams the tests register.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            updated = new ContentValues(values);
            // Reports one changed row for any update.
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (data == null) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{data});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }
}
