/*
 * Holds one system message from SystemResponse: tname, time and text, all strings with getters
 * only.
 */
package com.pritarix.citizens.bean;

public class SystemMsgBean {

    private String tname;
    private String crttm;
    private String content;

    public String getTname() {
        return tname;
    }

    public String getCrttm() {
        return crttm;
    }

    public String getContent() {
        return content;
    }
}
