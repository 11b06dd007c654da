package com.quadania.mobileappsdk.webview;

/**
 * The SDK's web page screen (policy pages, openBaseWeb).
 */
public class GAWebActivity extends ZTBaseWebActivity {
}
