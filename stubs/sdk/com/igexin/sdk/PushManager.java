// Stand-in for the Getui push SDK's PushManager: only remembers whether the push service is on. Messages
// reach the app as the real SDK delivers them: a broadcast to push.PushReceiver with an int extra "action".
package com.igexin.sdk;

import android.content.Context;
import android.text.TextUtils;

public class PushManager {

    private static final PushManager sInstance = new PushManager();

    private boolean mOn;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return sInstance;
    }

    public void initialize(Context context) {
        mOn = true;
    }

    public void turnOnPush(Context context) {
        mOn = true;
    }

    public void stopService(Context context) {
        mOn = false;
    }

    // The receipt for a payload message: accepted while the service is on and both ids are given.
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return mOn && !TextUtils.isEmpty(taskid) && !TextUtils.isEmpty(messageid);
    }
}
