/*
 * Holds one comment as listed in CaseCommetResponse: its text, the author's name and avatar, its
 * creation time, and the content of the case it comments on. Only the like count and the liked
 * flag have setters, so a caller can update those two in place after a like without parsing the
 * list again.
 */
package com.pritarix.citizens.bean;

public class CommentBean {

    private String id;
    private String cont; // 所评论的案件内容
    private String content;
    /**
     * The creation time is a number here, whereas SystemMsgBean keeps its crttm as a string.
     */
    private long crttm;
    private String name;
    private String face;
    private String countapprove; // 点赞数
    private String flag; // "1" 已点赞

    public String getId() {
        return id;
    }

    public String getCont() {
        return cont;
    }

    public String getContent() {
        return content;
    }

    public long getCrttm() {
        return crttm;
    }

    public String getName() {
        return name;
    }

    public String getFace() {
        return face;
    }

    public String getCountapprove() {
        return countapprove;
    }

    public void setCountapprove(String countapprove) {
        this.countapprove = countapprove;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
