/*
 * Title bar view that inflates its own layout into itself and offers a left icon, a centred title,
 * a right icon and a right text. Each setTitleBar variant sets all four parts together: an icon id
 * of 0 hides that icon, and the right text stays hidden except after setTitleBarRightText, which
 * in turn always hides the right icon. Click listeners are set per part, apart from the content,
 * so later setTitleBar calls keep them.
 */
package com.pritarix.citizens.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritarix.citizens.R;

/**
 * 标题栏：左图标、居中标题、右图标、右文字
 */
public class HeaderLayout extends RelativeLayout {
    private ImageView iv_left;
    private ImageView iv_right;
    private TextView tv_title;
    private TextView tv_right;

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view makes it the parent of the inflated children, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_header, this, true);
        // A background given by the XML attributes is kept; the title bar colour is applied only
        // when none was set.
        if (getBackground() == null) {
            setBackgroundResource(R.color.colorTitleBar);
        }
        iv_left = (ImageView) findViewById(R.id.header_left_iv);
        iv_right = (ImageView) findViewById(R.id.header_right_iv);
        tv_title = (TextView) findViewById(R.id.header_title_tv);
        tv_right = (TextView) findViewById(R.id.header_right_tv);
    }

    // 图标id为0时隐藏
    private static void setIcon(ImageView view, int resId) {
        // 0 is never a valid resource id, so it stands for "no icon" here.
        if (resId != 0) {
            view.setImageResource(resId);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public void setTitleBar(String title, int leftIconRes) {
        setTitleBar(title, leftIconRes, 0);
    }

    public void setTitleBar(String title, int leftIconRes, int rightIconRes) {
        tv_title.setText(title);
        setIcon(iv_left, leftIconRes);
        setIcon(iv_right, rightIconRes);
        // Every plain setTitleBar call hides the right text, even when an earlier
        // setTitleBarRightText had shown it.
        tv_right.setVisibility(View.GONE);
    }

    public void setTitleBarRightText(String title, String rightText, int leftIconRes) {
        // The bar is reset with no right icon first, and only then is the text filled in and
        // shown.
        setTitleBar(title, leftIconRes, 0);
        tv_right.setText(rightText);
        tv_right.setVisibility(View.VISIBLE);
    }

    public void setLeftListener(View.OnClickListener listener) {
        iv_left.setOnClickListener(listener);
    }

    public void setRightListener(View.OnClickListener listener) {
        iv_right.setOnClickListener(listener);
    }

    public void setRightTvListener(View.OnClickListener listener) {
        tv_right.setOnClickListener(listener);
    }
}
