package com.evvenia.gup.payment.ui.web;

/**
 * Argument keys of the cashier page fragment.
 */
public enum RouteKeys {
    URL
}
