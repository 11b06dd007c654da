package com.je.natives.ui.webview;

/**
 * The same web page with a see-through window (its theme in the manifest), so the game stays
 * visible around a page given a size.
 */
public class GuideWebActivityTranslucent extends GuideWebActivity {
}
