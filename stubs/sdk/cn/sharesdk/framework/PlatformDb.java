// Stand-in for ShareSDK's PlatformDb: the signed-in account's fields (nickname, icon, gender, token...),
// kept in a preferences file of their own per platform. Whoever plays the provider puts the account here.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashMap;

public class PlatformDb {

    private final SharedPreferences mPrefs;

    PlatformDb(Context context, String platformName) {
        mPrefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        mPrefs.edit().putString(key, value).commit();
    }

    public String get(String key) {
        return mPrefs.getString(key, null);
    }

    // The fields as a JSON object text.
    public String exportData() {
        return new JSONObject(mPrefs.getAll()).toString();
    }

    HashMap<String, Object> fields() {
        return new HashMap<String, Object>(mPrefs.getAll());
    }

    void clear() {
        mPrefs.edit().clear().commit();
    }
}
