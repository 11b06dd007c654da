package com.quadania.mobileappsdk.datasdk.internal;

import java.util.HashMap;

/**
 * Collected data fields by name.
 */
public class GADCHashMap extends HashMap<String, Object> {
}
