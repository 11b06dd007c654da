/*
 * Turns a two-level string array into a JSON array of arrays as text, keeping row and cell order;
 * a null outer array gives "[]" and a null row gives an empty inner array, so later rows keep
 * their positions.
 */
package com.quadania.mobileappsdk.common;

import org.json.JSONArray;

public class ConvertToJSON {

    /**
     * @return the rows as a JSON array of arrays, e.g. [["a","b"],["c"]]
     */
    public static String array2json(String[][] rows) {
        JSONArray array = new JSONArray();
        if (rows != null) {
            for (String[] row : rows) {
                JSONArray r = new JSONArray();
                if (row != null) {
                    for (String s : row) {
                        r.put(s);
                    }
                }
                array.put(r);
            }
        }
        return array.toString();
    }
}
