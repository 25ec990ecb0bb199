/*
 * Parsed login reply with the user record under pd; result has no getter.
 */
package com.pritarix.citizens.response;

import com.pritarix.citizens.bean.UserBean;

/**
 * 登录返回
 */
public class LoginResponse {
    private String result;
    private UserBean pd;

    public UserBean getPd() {
        return pd;
    }
}
