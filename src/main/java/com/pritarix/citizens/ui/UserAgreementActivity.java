/*
 * Reuses the ConcernUsActivity layout and fields, overriding only initController to show the
 * agreement title and text.
 */
package com.pritarix.citizens.ui;

import com.pritarix.citizens.R;

/**
 * 用户协议（与关注我们同一版式）
 */
public class UserAgreementActivity extends ConcernUsActivity {

    @Override
    public void initController() {
        mTitleBar.setTitleBar("用户协议", R.drawable.back_icon);
        tv_content.setText(R.string.user_agreement_content);
    }
}
