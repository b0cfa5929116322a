/*
 * Stand-in for the LianLian pay SDK's BaseHelper: reads a pay result string as JSON.
 */
package com.zenbevio.pay.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHelper {

    /** The string as a JSON object; an empty object when it is not JSON. */
    public static JSONObject string2JSON(String str) {
        try {
            return new JSONObject(str);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }
}
