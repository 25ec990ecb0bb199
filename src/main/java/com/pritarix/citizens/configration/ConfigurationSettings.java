package com.pritarix.citizens.configration;

/**
 * 固化SharedReferences文件中的键值对
 * 
 */
public class ConfigurationSettings {
	/** 登录用户Login返回名 */
	public static final String SDF_NAME = "USER";
	/** 用户ID */
	public static final String SDF_USER_ID = "user_id";
	/** 用户token */
	public static final String SDF_USER_TOKEN = "apptoken";
	/** 用户头像 */
	public static final String SDF_USER_FACE = "face";
	/** 登录用户昵称 */
	public static final String SDF_USER_NAME = "name";
	/** 登录用户地址 */
	public static final String SDF_USER_ADD = "addr";
	/** 登录用户手机号 */
	public static final String SDF_USER_PHONE = "phone";
	/** 登录用户性别 */
	public static final String SDF_USER_SEX = "sex";
	/** 登录用户真实姓名 */
	public static final String SDF_USER_USERNAME = "username";
	/** 登录用户角色id */
	public static final String SDF_USER_ROLE_ID = "role_id";
	/** 登录用户第三方登录类型 */
	public static final String SDF_USER_LOGIN_TYPE = "login";
	/** device_token */
	public static final String SDF_DEVICE_TOKEN = "cid";
	

}
