/*
 * Builds every server endpoint URL once, at class initialization, by appending a fixed path to one
 * of two base strings. Both bases are read from JVM system properties, falling back to built-in
 * defaults; image upload and download go to the file base, while all other endpoints use the main
 * base. Callers read the resulting strings directly, and nothing here sends requests.
 */
package com.pritarix.citizens.config;

public class Constans {

    /**
     * The property must be set before this class first initializes, because static final fields
     * are computed only once; a later System.setProperty leaves HOST and every URL built from it
     * unchanged. An override must end with a slash, since paths such as
     * "zhcs/appcollecController/version.do" are appended with no separator.
     */
    public static final String HOST = System.getProperty("citizens.host", "http://203.0.113.10:81/");
    public static final String FILE_HOST = System.getProperty("citizens.file_host", "http://203.0.113.10:91/fileservice/");
    // 版本更新
    public static final String URL_APP_VERSION_UPDATE = HOST + "zhcs/appcollecController/version.do";
    // 下载图片
    public static final String URL_DOWN_IMGS = FILE_HOST + "appdownload/download";
    // 上传图片
    public static final String URL_UPLOAD_IMGS = FILE_HOST + "appupload/upload.do";
    // 数据字典
    public static final String URL_DATABASE_CODE = HOST + "zhcs/appcollecController/listAllBaseCodeBybianma.do";
    // 注册
    public static final String URL_REGIST = HOST + "zhcs/appaccountController/registered.do";
    // 修改资料
    public static final String URL_UPDATE_USER = HOST + "zhcs/appaccountController/modifyData.do";
    // 退出登录
    public static final String URL_LOGOUT_ACOUNT = HOST + "zhcs/appaccountController/logout.do";
    // 登录
    public static final String URL_LOGIN = HOST + "zhcs/appaccountController/loginByNAP.do";
    // 自动登录
    public static final String URL_LOGIN_BY_TOKEN = HOST + "zhcs/appaccountController/loginByToken.do";
    // 获取验证码
    public static final String URL_GET_MSG_CODE = HOST + "zhcs/appaccountController/getCodeByEmail.do";
    // 找回密码
    public static final String URL_FIND_PWD = HOST + "zhcs/appaccountController/forgetPwdByPwd.do";
    // 验证验证码
    public static final String URL_FIND_PWD_MSG = HOST + "zhcs/appaccountController/forgetPwdByEmail.do";
    // 消息列表
    public static final String URL_MESSAGE_LIST = HOST + "zhcs/appcollecController/msglist.do";
    // 案件类型列表
    public static final String URL_CASE_TYPE_LIST = HOST + "zhcs/appcollecController/getcaseType.do";
    // 地区列表
    public static final String URL_AREA_LIST = HOST + "zhcs/appaccountController/getAreaList.do";
    // 任务列表（所有案件列表）
    public static final String URL_CASE_LIST = HOST + "zhcs/appcollecController/getlist.do";
    // 任务列表（我)
    public static final String URL_CASE_LIST_MINE = HOST + "zhcs/appcollecController/getlistByme.do";
    // 评论列表(我)
    public static final String URL_COMMENT_LIST_MINE = HOST + "zhcs/appcollecController/getlistdiscussByme.do";
    // 关注列表(我)
    public static final String URL_ATTENTION_LIST_MINE = HOST + "zhcs/appcollecController/getlistattentionByme.do";
    // 案件上报
    public static final String URL_CASE_UPLOAD = HOST + "zhcs/appcollecController/reported.do";
    // 案件反馈
    public static final String URL_CASE_FEEDBACK = HOST + "zhcs/appcollecController/feedback.do";
    // 案件流程
    public static final String URL_CASE_FLOW = HOST + "zhcs/appcollecController/getprocess.do";
    // 评论或回复
    public static final String URL_CASE_COMMENT_SCORE = HOST + "zhcs/appcollecController/discuss.do";
    // 评论或回复列表
    public static final String URL_CASE_COMMENT_LIST = HOST + "zhcs/appcollecController/getdiscusslist.do";
    // 点赞
    public static final String URL_CASE_COMMENT_LOVE = HOST + "zhcs/appcollecController/approve.do";
    // 举报
    public static final String URL_CASE_COMPLAINTS = HOST + "zhcs/appcollecController/complaints.do";
    // 评论删除
    public static final String URL_CASE_COMMENT_DEL = HOST + "zhcs/appcollecController/deldiscuss.do";
    // 案件关注
    public static final String URL_CASE_COLECT = HOST + "zhcs/appcollecController/attention.do";
    // 案件评分
    public static final String URL_CASE_COMMENT = HOST + "zhcs/appcollecController/assess.do";

    /**
     * PAGE_COUNT, by contrast, is a compile-time constant that the compiler copies into each class
     * using it, so changing it needs those classes rebuilt.
     */
    public static final int PAGE_COUNT = 10;

}
