/*
 * Builds a fixed JSON string for a failed location lookup, with every value stored as a string and
 * zero or empty fields. Callers can pass it on where a location result is expected but none
 * exists.
 */
package com.je.sdks.amp;

import com.je.natives.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AmapInfoUtils
{
    /**
     * <p>获取定位失败的json结果 </p> 内容：{"ErrCode":"-1","ErrorInfo":"location is null.","LocationType":"0","Latitude":"0","Longitude":"0","Country":"","Province":"","City":"","CityCode":"0","District":"","Street":"","AdCode":"0"}
     */
    public static String getErrGpsResult()
    {
        // The finally block returns whatever was put so far, even if a put throws, so the method
        // always yields a JSON string.
        JSONObject jsonInfo = new JSONObject();
        try {
            jsonInfo.put("ErrCode", "-1");
            jsonInfo.put("ErrorInfo", "location is null.");
            jsonInfo.put("LocationType", "0");
            jsonInfo.put("Latitude", "0");
            jsonInfo.put("Longitude", "0");
            jsonInfo.put("Country", "");
            jsonInfo.put("Province", "");
            jsonInfo.put("City", "");
            jsonInfo.put("CityCode", "0");
            jsonInfo.put("District", "");
            jsonInfo.put("Street", "");
            jsonInfo.put("AdCode", "0");
        } catch (JSONException e) {
            LogHelper.logD("getGpsResult JSONException : " + e.toString());
        } finally {
            return jsonInfo.toString();
        }
    }
}
