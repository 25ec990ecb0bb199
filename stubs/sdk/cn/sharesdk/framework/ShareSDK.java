// Stand-in for ShareSDK's ShareSDK: keeps the application context and hands out the platforms by name.
// No service is contacted.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static Context sContext;
    private static final Map<String, Platform> sPlatforms = new HashMap<>();

    public static void initSDK(Context context) {
        if (sContext != context.getApplicationContext()) {
            sContext = context.getApplicationContext();
            sPlatforms.clear();
        }
    }

    // One Platform per name, over the account stored for that name on the device.
    public static Platform getPlatform(String name) {
        Platform platform = sPlatforms.get(name);
        if (platform == null) {
            platform = new Platform(name, new PlatformDb(sContext, name));
            sPlatforms.put(name, platform);
        }
        return platform;
    }
}
