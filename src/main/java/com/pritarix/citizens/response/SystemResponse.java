/*
 * Parsed reply holding the system message list under pd; result is stored without a getter.
 */
package com.pritarix.citizens.response;

import com.pritarix.citizens.bean.SystemMsgBean;

import java.util.List;

/**
 * 系统消息返回
 */
public class SystemResponse {
    private String result;
    private List<SystemMsgBean> pd;

    public List<SystemMsgBean> getPd() {
        return pd;
    }
}
