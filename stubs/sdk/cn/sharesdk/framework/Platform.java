// Stand-in for ShareSDK's Platform: one sign-in service (Wechat, QQ, SinaWeibo). authorize()/showUser()
// answer off the main thread, as the real service does, from the account held in the PlatformDb.
package cn.sharesdk.framework;

import android.text.TextUtils;

public class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;

    private final String mName;
    private final PlatformDb mDb;
    private boolean mSsoDisabled;
    private PlatformActionListener mListener;

    Platform(String name, PlatformDb db) {
        mName = name;
        mDb = db;
    }

    public String getName() {
        return mName;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public void SSOSetting(boolean disable) {
        mSsoDisabled = disable;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public boolean isAuthValid() {
        return !TextUtils.isEmpty(mDb.get("token"));
    }

    public void removeAccount(boolean removeCookie) {
        mDb.clear();
    }

    /**
     * Shows no sign-in page, unlike ShareSDK; it answers only from the account stored in the
     * PlatformDb, with onError when none is stored.
     */
    public void authorize() {
        answer(ACTION_AUTHORIZING);
    }

    public void showUser(String account) {
        answer(ACTION_USER_INFOR);
    }

    private void answer(final int action) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isAuthValid()) {
                    mListener.onComplete(Platform.this, action, mDb.fields());
                } else {
                    mListener.onError(Platform.this, action, new Throwable("no account is signed in on " + mName));
                }
            }
        }).start();
    }

    public static class ShareParams {

        private String mText;

        public void setText(String text) {
            mText = text;
        }
    }
}
