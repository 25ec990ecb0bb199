/*
 * Posts a string map as a JSON body to one URL and reports the outcome to a CallBack. request()
 * runs the call asynchronously with OkHttp. Each outcome becomes a Message carrying a what code
 * and, where needed, a "data" string, and is sent to handler. handler maps it to onSuccess,
 * onError, onFailure or a SystemDialog. The server's "result" field decides the split, and
 * errorList turns error codes into display text. The callback must be set before request(),
 * because handler calls it without a null check.
 */
package com.pritarix.citizens.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pritarix.citizens.dialog.SystemDialog;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpNetRequest {
    private final String TAG = getClass().getSimpleName();
    public MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    Context context;
    /**
     * Bundle key under which each Message carries its string payload from request() to handler.
     */
    private final String DATA_KEY = "data";
    private final String ERRORNETCONN = "当前没有可用网络";
    private final String ERRORCONNTIMEOUT = "服务器连接超时";
    /**
     * Code used when the response body is not JSON or has no "result"; errorList has an entry for
     * it.
     */
    private final String ERRORNOTFOUND = "99";

    /**
     * Server result codes: 01, 16 and 17 count as success, while 19 and 14 go to the token dialog
     * instead of a callback.
     */
    public String RETURN_SUCC = "01";
    public String RETURN_TOKEN_PASSED = "19";
    public String RETURN_NOT_FIND_USER = "14";
    public String RETURN_CANCLE_PRAISE = "16";
    public String RETURN_CANCLE_CONCERN = "17";

    /**
     * Message.what values that request() sends and handler switches on.
     */
    public static final int HANDLE_MSG_TOKENERROR_CODE = 0;
    public static final int HANDLE_MSG_FAILTURE_CODE = 1;
    public static final int HANDLE_MSG_ERROR_CODE = 2;
    public static final int HANDLE_MSG_SUCCESS_CODE = 3;
    /**
     * Maps a server result code to display text; initErrorHash fills it from the constructor.
     */
    private HashMap<String, String> errorList = new HashMap<String, String>();

    /**
     * True only when an active network exists and reports itself available; a null NetworkInfo, as
     * with no connection, gives false.
     */
    public static boolean isHasNet(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    String URL;

    HashMap<String, String> map;

    public void setCallBackLisentener(CallBack callBackLisentener) {
        this.callBackLisentener = callBackLisentener;
    }

    CallBack callBackLisentener;

    /**
     * The map is kept by reference and serialized only when request() runs, so changes made to it
     * before that call are sent.
     */
    public HttpNetRequest(Context context, String url, HashMap<String, String> map) {
        super();
        this.map = map;
        this.context = context;
        this.URL = url;
        initErrorHash();
    }

    /**
     * Each instance creates its own OkHttpClient.
     */
    OkHttpClient okHttpClient = new OkHttpClient();

    public interface CallBack {
        public void onSuccess(JSONObject result);

        public void onError(String errorMsg);

        public void onFailure(String failMsg);
    }

    public void request() {
        // The body is built before the connectivity check, so it is serialized even when no call
        // is made.
        RequestBody body = RequestBody.create(JSON, HashMapUtil.hashMapToJson(map));
        Request request = new Request.Builder().url(URL).post(body).build();
        // request parameters may carry tokens, so only the url is logged
        Log.e(TAG, "url:" + URL);

        // With no network the failure is still posted through handler, so the callback runs from
        // handler like every other outcome.
        if (!isHasNet(context)) {
            Message msg = new Message();
            msg.what = HANDLE_MSG_FAILTURE_CODE;
            Bundle bundle = new Bundle();
            bundle.putString(DATA_KEY, ERRORNETCONN);
            msg.setData(bundle);
            handler.sendMessage(msg);
        } else {
            // enqueue runs the call on an OkHttp worker thread; results go back through handler so
            // callbacks can touch views.
            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Message msg = new Message();
                    msg.what = HANDLE_MSG_FAILTURE_CODE;
                    Bundle bundle = new Bundle();
                    bundle.putString(DATA_KEY, ERRORCONNTIMEOUT);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The response body can be read only once, so it is read here into a string
                    // before any parsing.
                    String responseString = response.body().string();

                    if (response.isSuccessful()) {
                        try {
                            JSONObject result = new JSONObject(responseString);
                            Log.e(TAG, result.toString());
                            // Only these codes succeed, and the whole JSON is passed on as a
                            // string and re-parsed in handler. For example {"result":"16"} is a
                            // success even though 16 also has an errorList entry.
                            if (result.getString("result").equals(RETURN_SUCC) || result.getString("result").equals(RETURN_CANCLE_PRAISE) || result.getString("result").equals(RETURN_CANCLE_CONCERN)) {
                                Message msg = new Message();
                                msg.what = HANDLE_MSG_SUCCESS_CODE;
                                Bundle bundle = new Bundle();
                                bundle.putString(DATA_KEY, result.toString());
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            } else {
                                if (result.getString("result").equals(RETURN_TOKEN_PASSED)) {
                                    handler.sendEmptyMessage(HANDLE_MSG_TOKENERROR_CODE);
                                } else if (result.getString("result").equals(RETURN_NOT_FIND_USER)) {
                                    handler.sendEmptyMessage(HANDLE_MSG_TOKENERROR_CODE);
                                } else {
                                    Message msg = new Message();
                                    msg.what = HANDLE_MSG_ERROR_CODE;
                                    Bundle bundle = new Bundle();
                                    bundle.putString(DATA_KEY, result.getString("result"));
                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                }
                            }
                        } catch (JSONException e) {
                            Message msg = new Message();
                            msg.what = HANDLE_MSG_ERROR_CODE;
                            Bundle bundle = new Bundle();
                            bundle.putString(DATA_KEY, ERRORNOTFOUND);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                            e.printStackTrace();
                        }
                    } else {
                        // For a non-2xx HTTP status, the status message goes to onFailure before
                        // the exception is raised to OkHttp.
                        Message msg = new Message();
                        msg.what = HANDLE_MSG_FAILTURE_CODE;
                        Bundle bundle = new Bundle();
                        bundle.putString(DATA_KEY, response.message());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        throw new IOException("Unexpected code " + response);
                    }
                }
            });
        }
    }

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructed
     * this object; handleMessage, and with it each callback, runs there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // For an expired token or a missing user, a dialog is shown and no callback is
                // invoked.
                case HANDLE_MSG_TOKENERROR_CODE:
                    new SystemDialog(context).showDialog();
                    break;
                case HANDLE_MSG_ERROR_CODE:
                    try {
                        // Looks up the code's text; an unknown code or a missing payload falls
                        // back to a fixed unknown-error message.
                        String error = errorList.get(msg.getData().getString(DATA_KEY));
                        callBackLisentener.onError(error != null ? error : "未知异常");
                    } catch (Exception e) {
                        callBackLisentener.onError("未知异常");
                        e.printStackTrace();
                    }
                    break;
                case HANDLE_MSG_FAILTURE_CODE:
                    callBackLisentener.onFailure(msg.getData().getString(DATA_KEY));
                    break;
                case HANDLE_MSG_SUCCESS_CODE:
                    try {
                        // If the payload cannot be re-parsed, the caller gets onError instead of
                        // onSuccess.
                        callBackLisentener.onSuccess(new JSONObject(msg.getData().getString(DATA_KEY)));
                    } catch (JSONException e) {
                        callBackLisentener.onError("异常的数据");
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs from the constructor; the keys are two-digit strings that match the server's "result"
     * field, and 21 has no entry.
     */
    public void initErrorHash() {
        errorList.put("00", "请求失败");
        errorList.put("01", "请求成功");
        errorList.put("02", "返回空值");
        errorList.put("03", "请求协议参数不完整");
        errorList.put("04", "用户名或密码错误");
        errorList.put("05", "存在相同的手机号码");
        errorList.put("06", "手机号码不合法");
        errorList.put("07", "token无效");
        errorList.put("08", "旧密码不正确");
        errorList.put("09", "短信验证码发送失败");
        errorList.put("10", "不存在的邮箱");
        errorList.put("11", "请求验证码过快");
        errorList.put("12", "尚未在平台注册不能用于找回密码");
        errorList.put("13", "无效的验证码");
        errorList.put("14", "找不到对应用户");
        errorList.put("15", "找不到对应事件");
        errorList.put("16", "取消点赞");
        errorList.put("17", "取消关注");
        errorList.put("18", "重复评价");
        errorList.put("19", "token超过有效期");
        errorList.put("20", "该邮箱已被注册过");
        errorList.put("22", "投诉地点不在龙华执法队直属辖区以内，请向相关辖区职能部门投诉");
        errorList.put("99", "未知错误");
    }
}
