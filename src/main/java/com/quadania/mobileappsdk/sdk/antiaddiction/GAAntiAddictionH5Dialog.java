package com.quadania.mobileappsdk.sdk.antiaddiction;

/**
 * The play-limit notice (every reject type other than the real-name ones): the same notice with
 * the limit text.
 */
public class GAAntiAddictionH5Dialog extends GARealNameDialog {
}
