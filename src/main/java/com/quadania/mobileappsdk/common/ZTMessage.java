package com.quadania.mobileappsdk.common;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * ZTMessage carries info as key/value pairs. Uses json as message pack.
 */
public final class ZTMessage {
    /*
     * int errcode, default is -1
     */
    public int errcode = -1;

    /*
     * Key and value container, the container is json.
     */
    private JSONObject json_obj;

    /**
     * Returns the held object itself, so changes made through it show up in this message.
     */
    public JSONObject getJson_obj() {
        return json_obj;
    }

    /**
     * Stores the given object without copying; isolateJsonObject gives this message its own copy.
     */
    public void setJson_obj(JSONObject json_obj) {
        this.json_obj = json_obj;
    }

    /*
     * Init ZTMessage object with an empty json container.
     */
    public ZTMessage() {
        json_obj = new JSONObject();
    }

    /*
     * Deep copy json_obj, to prevent source data changes
     */
    static JSONObject deepCopyJson(JSONObject json_obj) throws JSONException {
        // Null in, null out; isolateJsonObject replaces a null container with an empty one itself.
        if (null == json_obj) {
            return null;
        }
        // Serialising and re-parsing builds a new tree, so later changes to the source do not
        // reach the copy.
        JSONObject new_json_obj = new JSONObject(json_obj.toString());
        return new_json_obj;
    }

    /*
     * The json held here may be shared, has the risk that data
     * was changed. Do deep copy json, to prevent source data changes.
     */
    void isolateJsonObject() {
        try {
            if (null == json_obj) {
                json_obj = new JSONObject();
            } else {
                json_obj = deepCopyJson(json_obj);
            }
        } catch (Throwable e) {
            // If copying fails, json_obj keeps its old reference.
            e.printStackTrace();
        }
    }

    /*
     * Record key and value for more information.
     * message will use json_obj as message pack
     */
    public void put(String key, int value) {
        // A JSONException is only printed, so the pair is dropped and the caller is not told.
        try {
            json_obj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, String value) {
        try {
            json_obj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, Object value) {
        try {
            json_obj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
