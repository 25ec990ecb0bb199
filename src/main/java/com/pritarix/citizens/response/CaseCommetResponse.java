/*
 * Parsed reply for a case's comments: the CommentBean list under pd and the follow flag; result is
 * stored but has no getter.
 */
package com.pritarix.citizens.response;

import com.pritarix.citizens.bean.CommentBean;

import java.util.List;

/**
 * 评论列表返回
 */
public class CaseCommetResponse {
    private String result;
    private List<CommentBean> pd;
    private String attention; // "1" 已关注

    public List<CommentBean> getPd() {
        return pd;
    }

    public String getAttention() {
        return attention;
    }
}
