/*
 * A mutable wrapper around one JSONObject: fields are merged in from JSON text or added one string
 * at a time, read back with defaults instead of exceptions, and toString gives the JSON text.
 */
package com.dortavio.imp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class LdJson {
    private JSONObject mJson = new JSONObject();

    // adds the fields of a JSON text; bad text is logged and adds nothing
    public void addJsonStr(String text) {
        try {
            JSONObject other = new JSONObject(text);
            Iterator<String> keys = other.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A key that is already present is overwritten, so the later text wins.
                mJson.put(key, other.get(key));
            }
        } catch (JSONException e) {
            LdUtil.log("bad json: " + text);
        }
    }

    public String getStr(String key) {
        // A missing key reads as "" here and as 0 in the two number getters.
        return mJson.optString(key, "");
    }

    public int getInt(String key) {
        return mJson.optInt(key, 0);
    }

    public double getDouble(String key) {
        return mJson.optDouble(key, 0);
    }

    public void addStr(String key, String value) {
        try {
            mJson.put(key, value);
        } catch (JSONException e) {
            LdUtil.log("bad key: " + key);
        }
    }

    @Override
    public String toString() {
        return mJson.toString();
    }
}
