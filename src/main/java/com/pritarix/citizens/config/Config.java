/*
 * String constants shared across the app: three login-type tags, a cache key name for the login
 * type, and a cache directory path segment.
 */
package com.pritarix.citizens.config;

public class Config {

    // 微信登录
    public static final String WECHAT_LOGIN = "wechat";
    // QQ登录
    public static final String QQ_LOGIN = "qq";
    // 微博登录
    public static final String WEIBO_LOGIN = "weibo";
    // 缓存登录类型
    public static final String APP_LOGIN = "LOGIN_APP_TYPE";
    // 程序存储文件目录
    public static final String APP_CACHE_FILE_NAME = "/citizens";

}
