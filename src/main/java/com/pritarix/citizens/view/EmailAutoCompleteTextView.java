/*
 * Rebuilds the suggestion list on each filter pass from the text before '@' joined with fixed
 * domain suffixes, then lets the stock filter narrow them by what was typed.
 */
package com.pritarix.citizens.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮箱输入框：输入用户名后提示常用邮箱后缀
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {
    /**
     * Suffixes offered after the part of the text before '@'.
     */
    private static final String[] DOMAINS = {"@qq.com", "@163.com", "@126.com", "@sina.com", "@gmail.com", "@hotmail.com"};

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Threshold 1 starts suggesting from the first character.
        setThreshold(1);
        // 有适配器才会触发过滤
        setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line));
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // 用'@'前的用户名拼上各后缀作为候选，再按已输入内容过滤
        String input = text.toString();
        int at = input.indexOf('@');
        String name = at < 0 ? input : input.substring(0, at);
        List<String> items = new ArrayList<>();
        if (name.length() > 0) {
            for (String domain : DOMAINS) {
                items.add(name + domain);
            }
        }
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, items));
        super.performFiltering(text, keyCode);
    }
}
