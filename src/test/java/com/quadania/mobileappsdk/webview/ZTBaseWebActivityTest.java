/*
 * Exercises the SDK's web screen opened by the openBaseWeb call: loading and closing, hiding the
 * WebView after a load error and showing it again on back navigation, a download no app can open,
 * the uncaught-exception handler it installs, teardown of its WebView, and page file inputs fed
 * from the gallery. Each test goes through open(), which initialises the SDK, makes the call and
 * builds the started GAWebActivity from its intent. The controller is kept in screen so tests can
 * destroy the screen. Before and after hooks save and restore the process-wide handler.
 */
package com.quadania.mobileappsdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.SdkTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZTBaseWebActivityTest extends SdkTestBase {
    /**
     * The default handler as it was before the test began.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Controller of the screen built by the last open(), so tests can run its destroy step.
     */
    private ActivityController<GAWebActivity> screen;

    @Before
    public void keepDefaultHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /** The screen makes itself the process's handler; other tests keep the JVM's. */
    @After
    public void restoreDefaultHandler() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    /**
     * Asserts the SDK call returned true, so a refused call fails here rather than as a missing
     * started intent.
     */
    private GAWebActivity open(String url) {
        init("5284");
        assertTrue(sdk.callFunction("openBaseWeb", params("url", url)));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        screen = Robolectric.buildActivity(GAWebActivity.class, intent).setup();
        return screen.get();
    }

    @Test
    public void pageOpensInTheSdkBrowserAndItsBackButtonClosesIt() {
        String url = server.url() + "/community?game_id=5284";
        GAWebActivity web = open(url);
        WebView view = web.webView;
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        View bar = web.findViewById(ResourceUtil.getId(web, "evvenia_base_id_image_web_back"));
        assertTrue(bar.isShown());

        bar.performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void aPageLoadedBeforeAnErrorShowsAgainWhenTheUserGoesBack() {
        String first = server.url() + "/community";
        String second = server.url() + "/missing";
        GAWebActivity web = open(first);
        WebView view = web.webView;
        WebViewClient client = shadowOf(view).getWebViewClient();
        view.loadUrl(second);
        // Robolectric's WebView loads nothing, so the client callbacks are driven by hand in the
        // order of a failed load: started, error, finished. The error arrives through the screen's
        // callback between the two, so finishing that page keeps the view hidden.
        client.onPageStarted(view, second, null);
        web.onReceivedErrorCallBack(view, WebViewClient.ERROR_HOST_LOOKUP, "not found", second);
        client.onPageFinished(view, second);
        assertEquals(View.GONE, view.getVisibility());

        // The shadow reports no history by default; allowing back makes the back key take the
        // history path instead of the plain close.
        shadowOf(view).setCanGoBack(true);
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A load of the first page with no error between start and finish must make the WebView
        // visible again.
        client.onPageStarted(view, first, null);
        client.onPageFinished(view, first);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void aDownloadNoAppCanOpenLeavesTheScreenOpen() {
        GAWebActivity web = open(server.url() + "/community");
        // With checkActivities on, startActivity throws when no activity resolves the intent, as
        // for the zip below, and the screen must survive that.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The arguments are the URL, empty user agent and content disposition, the zip MIME type
        // and a length of 10 bytes.
        shadowOf(web.webView).getDownloadListener().onDownloadStart(server.url() + "/game.zip", "", "", "application/zip", 10);
        assertFalse(web.isFinishing());
    }

    @Test
    public void crashesStillReachTheProcessHandlerWhichClosingTheScreenPutsBack() {
        final List<Throwable> crashes = new ArrayList<Throwable>();
        // Plays the handler the process had before the screen opened, recording each crash it is
        // passed.
        Thread.UncaughtExceptionHandler process = (thread, e) -> crashes.add(e);
        Thread.setDefaultUncaughtExceptionHandler(process);
        GAWebActivity web = open(server.url() + "/community");
        // Raises through whatever default handler is now installed. The screen's handler must
        // finish the screen and still pass the crash on, which gives one recorded crash.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
        assertTrue(web.isFinishing());
        assertEquals(1, crashes.size());

        // Destroying the screen must reinstall the earlier handler, the very same instance.
        screen.destroy();
        assertSame(process, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void closingTheScreenDestroysItsWebView() {
        WebView view = open(server.url() + "/community").webView;
        screen.destroy();
        assertTrue(shadowOf(view).wasDestroyCalled());
        // Besides destroy being called, the WebView must be detached from its parent.
        assertNull(view.getParent());
    }

    @Test
    public void pageFileInputGetsThePictureChosenFromTheGallery() throws Exception {
        GAWebActivity web = open(server.url() + "/upload");
        final List<Uri[]> chosen = new ArrayList<Uri[]>();
        // Plays the page's file input. The chosen Uris arrive in this callback, and null
        // file-chooser parameters are passed.
        shadowOf(web.webView).getWebChromeClient().onShowFileChooser(web.webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen.add(value);
            }
        }, null);
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The second item leads to the gallery, as the ACTION_GET_CONTENT check on the started
        // request shows.
        shadowOf(menu).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_GET_CONTENT, pickPicture(web, 16, 16).intent.getAction());

        // Picking answers the file input exactly once, with one Uri.
        assertEquals(1, chosen.size());
        assertEquals(1, chosen.get(0).length);
        assertEquals("content", chosen.get(0)[0].getScheme());
        assertEquals("com.je.game.giantfileProvider", chosen.get(0)[0].getAuthority());
    }
}
