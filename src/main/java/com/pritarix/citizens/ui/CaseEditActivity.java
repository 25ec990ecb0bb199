/*
 * Screen for reporting a case: on create it starts location and loads the case types into the
 * spinner, lets the user pick another place through MapSelectorActivity, adds gallery pictures,
 * then posts the report to URL_CASE_UPLOAD. Each picture is uploaded with OkHttp as soon as it is
 * picked, and only the file name the server returns is kept; submit sends those names joined with
 * ";". local and latLng are written by both the location callback and the map result, and picking
 * on the map stops location first so the map choice is kept. Submit is refused until there is
 * text, coordinates and an address.
 */
package com.pritarix.citizens.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritarix.citizens.R;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.bean.DataBaseBean;
import com.pritarix.citizens.config.Constans;
import com.pritarix.citizens.custom.HeaderLayout;
import com.pritarix.citizens.imp.LocationImp;
import com.pritarix.citizens.util.DeviceUtil;
import com.pritarix.citizens.util.HttpNetRequest;
import com.pritarix.citizens.util.LocationUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要爆料：定位地点、选择类型、填写内容、添加图片后上报
 */
public class CaseEditActivity extends BaseActivity {
    /**
     * The two request codes tell the two kinds of results apart in onActivityResult.
     */
    private static final int MAP_REQUEST_CODE = 1;
    private static final int IMAGE_REQUEST_CODE = 2;
    // MapSelectorActivity 返回的结果码
    static final int MAP_RESULT_CODE = 8;
    /**
     * Every uploaded part is labelled image/jpeg and named .jpg, whatever format the picked file
     * has.
     */
    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");

    private Context mContext;
    private HeaderLayout mTitleBar;
    private TextView tv_local;
    private Spinner sp_type;
    private EditText et_content;
    private LinearLayout ly_imgs;
    private Button bt_add_img;
    private Button bt_submit;

    private LocationUtils locationUtils;
    /**
     * Starts empty and is replaced when the types load; the spinner names are built from it in the
     * same order, so a spinner position indexes it directly.
     */
    private List<DataBaseBean> typeList = new ArrayList<>();
    // 已上传图片的文件名
    private List<String> imgNames = new ArrayList<>();
    /**
     * Stays null until a location fix or a map pick supplies an address.
     */
    private String local;
    /**
     * Stays null until a fix or a map pick; submitCase refuses to send while it is null.
     */
    private LatLng latLng;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_case_edit);
        // mContext is set here because initContentView runs first, before initController uses it.
        mContext = this;
    }

    @Override
    public void initView() {
        mTitleBar = (HeaderLayout) findViewById(R.id.titleBar);
        tv_local = (TextView) findViewById(R.id.tv_local);
        sp_type = (Spinner) findViewById(R.id.sp_type);
        et_content = (EditText) findViewById(R.id.et_content);
        ly_imgs = (LinearLayout) findViewById(R.id.ly_imgs);
        bt_add_img = (Button) findViewById(R.id.bt_add_img);
        bt_submit = (Button) findViewById(R.id.bt_submit);
    }

    @Override
    public void initController() {
        mTitleBar.setTitleBar("我要爆料", R.drawable.back_icon);
        tv_local.setText("正在定位...");
        // locationImp is a field set when the object is built, so it already exists when onCreate
        // reaches this line.
        locationUtils = new LocationUtils(mContext, locationImp);
        locationUtils.startLocation();
        // The case types are fetched while location is still running; neither waits for the other.
        getCaseType();
    }

    LocationImp locationImp = new LocationImp() {
        @Override
        public void onSuccess(LatLng latlng, String Address, String cityName) {
            // Location stops after the first fix, so later updates do not overwrite the place
            // shown.
            locationUtils.stopLocation();
            latLng = latlng;
            local = Address;
            // An empty address still sets latLng, but submit stays blocked until an address comes
            // from the map.
            tv_local.setText(TextUtils.isEmpty(local) ? "点击选择地点" : local);
        }
    };

    @Override
    public void initListener() {
        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MapSelectorActivity.class);
                // Without a fix, 0.0 is passed for both coordinates.
                intent.putExtra("latitude", latLng == null ? 0.0 : latLng.latitude);
                intent.putExtra("longitude", latLng == null ? 0.0 : latLng.longitude);
                startActivityForResult(intent, MAP_REQUEST_CODE);
            }
        });
        bt_add_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, IMAGE_REQUEST_CODE);
            }
        });
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCase();
            }
        });
    }

    // 案件类型列表
    private void getCaseType() {
        HashMap<String, String> map = new HashMap<>();
        map.put("apptoken", getUserToken());
        HttpNetRequest netRequest = new HttpNetRequest(mContext, Constans.URL_CASE_TYPE_LIST, map);
        netRequest.setCallBackLisentener(new HttpNetRequest.CallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Gson turns the pd array into a new list that replaces the old one; if pd is
                    // missing or not an array, the error is logged and the spinner is left as it
                    // was.
                    typeList = new Gson().fromJson(result.getJSONArray("pd").toString(),
                            new TypeToken<List<DataBaseBean>>() {
                            }.getType());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // The names keep typeList's order, so spinner position i maps to typeList.get(i)
                // in submitCase.
                List<String> names = new ArrayList<>();
                for (DataBaseBean bean : typeList) {
                    names.add(bean.getName());
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, names);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sp_type.setAdapter(adapter);
            }

            @Override
            public void onError(String errorMsg) {
                showToast(errorMsg);
            }

            @Override
            public void onFailure(String failMsg) {
                showToast(failMsg);
            }
        });
        netRequest.request();
    }

    private void submitCase() {
        // The text is trimmed, so input of only spaces counts as empty.
        String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("请填写爆料内容");
            return;
        }
        // Both are needed: a fix whose address came back empty leaves local empty and still blocks
        // submit.
        if (latLng == null || TextUtils.isEmpty(local)) {
            showToast("请选择爆料地点");
            return;
        }
        // The position is -1 when the spinner has no items, e.g. when the types failed to load;
        // then sort is sent as "".
        int pos = sp_type.getSelectedItemPosition();
        StringBuilder imgs = new StringBuilder();
        // Each name is followed by ";", so names a.jpg and b.jpg give "a.jpg;b.jpg;" and no
        // pictures give "".
        for (String name : imgNames) {
            imgs.append(name).append(";");
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("apptoken", getUserToken());
        map.put("sort", pos >= 0 && pos < typeList.size() ? typeList.get(pos).getBianma() : "");
        map.put("content", content);
        map.put("local", local);
        map.put("lat", String.valueOf(latLng.latitude));
        map.put("lon", String.valueOf(latLng.longitude));
        map.put("imgs", imgs.toString());
        // The dialog cannot be cancelled, and each of the three callbacks below closes it.
        showLoadingDialog("正在提交", false);
        HttpNetRequest netRequest = new HttpNetRequest(mContext, Constans.URL_CASE_UPLOAD, map);
        netRequest.setCallBackLisentener(new HttpNetRequest.CallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                dissLoadingDialog();
                showToast("爆料成功");
                // The screen closes only on success; on error or failure the form stays filled so
                // the user can send again.
                finish();
            }

            @Override
            public void onError(String errorMsg) {
                dissLoadingDialog();
                showToast(errorMsg);
            }

            @Override
            public void onFailure(String failMsg) {
                dissLoadingDialog();
                showToast(failMsg);
            }
        });
        netRequest.request();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A map pick counts only with MAP_RESULT_CODE, not RESULT_OK, and only when data is
        // present.
        if (requestCode == MAP_REQUEST_CODE && resultCode == MAP_RESULT_CODE && data != null) {
            // 以地图上选的地点为准
            locationUtils.stopLocation();
            // If the extras are missing, local becomes null and the coordinates 0, and the null
            // local then blocks submit.
            local = data.getStringExtra("result");
            latLng = new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
            tv_local.setText(local);
        } else if (requestCode == IMAGE_REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Each pick adds one picture, uploaded right away.
            uploadImg(data.getData());
        }
    }

    // 选中的图片立即上传，成功后记下文件名并显示缩略图
    private void uploadImg(final Uri uri) {
        byte[] bytes;
        try {
            // The picture is read through the ContentResolver, which opens the content Uri the
            // gallery returns.
            InputStream in = getContentResolver().openInputStream(uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            // The whole file is copied into memory in 8 KB chunks until read returns -1 at the end
            // of the stream.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            bytes = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            showToast("图片读取失败");
            // After a read failure nothing is uploaded and imgNames stays unchanged.
            return;
        }
        // The file goes in the form field "img", named by the current time in milliseconds plus
        // ".jpg".
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("img", System.currentTimeMillis() + ".jpg", RequestBody.create(MEDIA_TYPE_JPG, bytes))
                .build();
        Request request = new Request.Builder().url(Constans.URL_UPLOAD_IMGS).post(requestBody).build();
        // The dialog is shown before the call is queued; both OkHttp callbacks close it again on
        // the UI thread.
        showLoadingDialog("图片上传中", false);
        // OkHttp calls back on a background thread, so every view and dialog change below is
        // posted with runOnUiThread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dissLoadingDialog();
                        showToast("上传失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the background thread because string() does I/O; only the
                // finished string goes to the UI thread.
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dissLoadingDialog();
                        try {
                            // The reply must hold pd.files and only its first entry is used; any
                            // other body, including an error page, fails to parse, shows "上传失败"
                            // and adds no picture.
                            String name = new JSONObject(body).getJSONObject("pd").getJSONArray("files").getString(0);
                            // The name is stored before the thumbnail is added, so imgNames and
                            // the thumbnails stay in the same order.
                            imgNames.add(name);
                            addThumb(uri);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("上传失败");
                        }
                    }
                });
            }
        });
    }

    private void addThumb(Uri uri) {
        // Each thumbnail is an 80 dp square with a 5 dp gap on its right, filled by Glide from the
        // picked Uri and cropped to fit.
        int size = DeviceUtil.dp2px(mContext, 80);
        ImageView imageView = new ImageView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = DeviceUtil.dp2px(mContext, 5);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(mContext).load(uri).into(imageView);
        ly_imgs.addView(imageView);
    }

    @Override
    protected void onDestroy() {
        // Location is stopped here as well, because the screen may close before any fix or map
        // pick has stopped it.
        locationUtils.stopLocation();
        super.onDestroy();
    }
}
