/*
 * Whole-string regex checks for e-mail, 11-digit mobile numbers and 6-16 character passwords; null
 * always fails.
 */
package com.pritarix.citizens.util;

import java.util.regex.Pattern;

public class MyStringUtils {

    /** 邮箱 */
    public static boolean isEmail(String str) {
        return str != null && Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$", str);
    }

    /** 11位手机号 */
    public static boolean isHandset(String str) {
        // Leading 1, second digit 3-9, then nine digits: 13912345678 passes, 12912345678 fails.
        return str != null && Pattern.matches("^1[3-9]\\d{9}$", str);
    }

    /** 密码: 6-16位字母或数字 */
    public static boolean checkPassword(String str) {
        return str != null && Pattern.matches("^[A-Za-z0-9]{6,16}$", str);
    }
}
