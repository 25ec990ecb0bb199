/*
 * Lets the user pick a sex on a two-button radio group and returns the choice to the caller as a
 * code: 1 for the man button, 2 for the woman button, 0 if nothing was ever checked. The save text
 * in the header returns the code in the "data" extra. The back button finishes without setting a
 * result.
 */
package com.pritarix.citizens.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pritarix.citizens.R;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.custom.HeaderLayout;
import com.pritarix.citizens.util.SharedPrefusUtil;

public class SexUpdateActivity extends BaseActivity {
    private HeaderLayout mTitleBar;
    private RadioGroup rg_group;
    private RadioButton rb_man, rb_woman;
    /**
     * Starts at 0 and changes only in the checked-change listener.
     */
    private int sexTemp =0;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_sex_update);
    }

    @Override
    public void initView() {
        mTitleBar = (HeaderLayout) findViewById(R.id.titleBar);
        rg_group = (RadioGroup) findViewById(R.id.rg_group);
        rb_man = (RadioButton) findViewById(R.id.rb_man);
        rb_woman = (RadioButton) findViewById(R.id.rb_woman);
    }

    @Override
    public void initController() {
        mTitleBar.setTitleBarRightText("性别修改", "保存", R.drawable.back_icon);

    }

    @Override
    public void initListener() {
        rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_man:
                        sexTemp = 1;
                        break;
                    case R.id.rb_woman:
                        sexTemp = 2;
                        break;
                    default:
                        break;
                }
            }
        });
        mTitleBar.setRightTvListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("data",sexTemp);
                // SEX_REQUEST_CODE is used as the result code, and the caller reads the code from
                // the "data" extra.
                setResult(UserInfoActivity.SEX_REQUEST_CODE, intent);
                finish();
            }
        });
        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        // Runs after the listener is attached, so setChecked fires it and sexTemp takes the stored
        // value. Saving without touching the buttons returns the stored sex, and a stored value
        // other than 1 or 2 checks nothing.
        if (!TextUtils.isEmpty(SharedPrefusUtil.getValue(this, "USER", "sex", ""))) {
            int sex= Integer.parseInt(SharedPrefusUtil.getValue(this, "USER", "sex", ""));
            switch (sex) {
                case 1:
                    ((RadioButton)rg_group.findViewById(R.id.rb_man)).setChecked(true);
                    break;
                case 2:
                    ((RadioButton)rg_group.findViewById(R.id.rb_woman)).setChecked(true);
                    break;
                default:
                    break;
            }
        }
    }
}
