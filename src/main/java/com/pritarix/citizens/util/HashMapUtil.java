/*
 * Serializes a string map into a JSON object string, one property per entry.
 */
package com.pritarix.citizens.util;

import org.json.JSONObject;

import java.util.HashMap;

public class HashMapUtil {

    /** map转为json字符串 */
    public static String hashMapToJson(HashMap<String, String> map) {
        return new JSONObject(map).toString();
    }
}
