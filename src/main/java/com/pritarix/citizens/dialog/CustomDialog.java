/*
 * Dialog with a title, a message and two buttons, built without a window title from the
 * dialog_custom layout. A click on either button is passed to the ButtonRespond given to the
 * constructor; the dialog never closes itself on a click, so the callback has to dismiss it when
 * it should close. The views are found in the constructor, so the text setters work at any time
 * after it.
 */
package com.pritarix.citizens.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pritarix.citizens.R;

/**
 * 标题、内容和左右两个按钮的对话框
 */
public class CustomDialog extends Dialog {

    private TextView tv_title;
    private TextView tv_message;
    private Button bt_left;
    private Button bt_right;

    public interface ButtonRespond {
        void buttonLeftRespond();

        void buttonRightRespond();
    }

    /**
     * respond is called on every click, so passing null makes the first click throw.
     */
    public CustomDialog(Context context, final ButtonRespond respond) {
        super(context);
        // Android requires window features to be requested before setContentView; in the other
        // order the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        tv_title = (TextView) findViewById(R.id.tv_dialog_title);
        tv_message = (TextView) findViewById(R.id.tv_dialog_message);
        bt_left = (Button) findViewById(R.id.bt_dialog_left);
        bt_right = (Button) findViewById(R.id.bt_dialog_right);
        bt_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                respond.buttonLeftRespond();
            }
        });
        bt_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                respond.buttonRightRespond();
            }
        });
    }

    public void setDialogTitle(String title) {
        tv_title.setText(title);
    }

    public void setDialogMassage(String message) {
        tv_message.setText(message);
    }

    public void setLeftButtonText(String text) {
        bt_left.setText(text);
    }

    public void setRightButtonText(String text) {
        bt_right.setText(text);
    }
}
