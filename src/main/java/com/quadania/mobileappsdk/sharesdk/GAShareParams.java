package com.quadania.mobileappsdk.sharesdk;

/**
 * What the game shares; the share plug-in reads it.
 */
public class GAShareParams {
}
