// Stand-in for ShareSDK's ShareSDK: keeps the application context and hands out the platforms by name.
// No service is contacted.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private static Context sContext;

    public static void initSDK(Context context) {
        sContext = context.getApplicationContext();
    }

    // Every Platform of one name shares the account stored for that name on the device.
    public static Platform getPlatform(String name) {
        return new Platform(name, new PlatformDb(sContext, name));
    }
}
