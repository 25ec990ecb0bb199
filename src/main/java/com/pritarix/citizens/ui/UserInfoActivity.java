/*
 * Shows the user's profile (nickname, phone, sex, city, avatar) from the "USER" shared preferences
 * and lets the user change it. Nickname, city and sex are edited in separate activities started
 * for a result; onActivityResult updates the label and sends the one changed field through
 * postUserData, whose success stores it back into preferences. The avatar goes through a bottom
 * popup, then camera or gallery, then the system crop activity. saveBitmapFile then writes a JPEG
 * under ALBUM_PATH, and uploadImg posts it with OkHttp, the returned file names becoming the new
 * face value. photoPath carries the saved file's path from saveMyBitmap to uploadImg.
 */
package com.pritarix.citizens.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pritarix.citizens.R;
import com.pritarix.citizens.config.Constans;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.custom.HeaderLayout;
import com.pritarix.citizens.util.GlideCircleTransform;
import com.pritarix.citizens.util.HttpNetRequest;
import com.pritarix.citizens.util.SharedPrefusUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {




    private RelativeLayout ry_city;
    private RelativeLayout ry_nick;
    private TextView tv_city;
    private TextView tv_nick;
    private HeaderLayout mTitleBar;
    private RelativeLayout ry_sex;
    private TextView tv_phone;
    private Context mContext;
    private TextView tv_sex;
    private ImageView iv_bg;
    private RelativeLayout ry_header;
    //请求码
    public static final int NICK_REQUEST_CODE=2;
    public static final int ADD_REQUEST_CODE=3;
    public static final int SEX_REQUEST_CODE=4;
    private static final int IMAGE_REQUEST_CODE = 5;// 图片请求码
    private static final int CAMERA_REQUEST_CODE = 6;// 相机请求码
    private static final int RESULT_REQUEST_CODE = 7;// 剪切图片请求码
    private static final String IMAGE_FILE_NAME = "image.jpg"; // 拍照临时文件
    private PopupWindow popupWindow;
    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
    /**
     * Absolute path of the last JPEG written by saveMyBitmap; uploadImg reads it, so it has to be
     * set before each upload.
     */
    private String photoPath;



    @Override
    public void initContentView() {
        setContentView(R.layout.activity_user_info);
        mContext=this;

    }

    @Override
    public void initView() {
        mTitleBar=(HeaderLayout)findViewById(R.id.titleBar);
        ry_city=(RelativeLayout)findViewById(R.id.ry_city);
        ry_nick=(RelativeLayout)findViewById(R.id.ry_nick);
        tv_city=(TextView)findViewById(R.id.tv_city);
        tv_nick=(TextView)findViewById(R.id.tv_nick);
        ry_sex=(RelativeLayout) findViewById(R.id.ry_sex);
        tv_phone=(TextView) findViewById(R.id.tv_phone);
        tv_sex=(TextView) findViewById(R.id.tv_sex);
        iv_bg =(ImageView) findViewById(R.id.iv_bg);
        ry_header=(RelativeLayout) findViewById(R.id.ry_header);



    }



    @Override
    public void initController() {
          mTitleBar.setTitleBar("个人资料",R.drawable.back_icon);
            // A missing preference key shows an empty string; postUserData and uploadImg refresh
            // these keys after successful changes, so reopening the screen shows the latest saved
            // values.
            tv_nick.setText(SharedPrefusUtil.getValue(mContext,"USER","name",""));
            tv_phone.setText(SharedPrefusUtil.getValue(mContext,"USER","phone",""));
        // Sex is stored as a numeric string: "1" shows the male label, "2" the female one, and any
        // other number leaves tv_sex as laid out. The empty check skips parsing when nothing is
        // stored.
        if(!TextUtils.isEmpty(SharedPrefusUtil.getValue(mContext,"USER","sex",""))) {
            int sex = Integer.parseInt(SharedPrefusUtil.getValue(mContext, "USER", "sex", ""));

            switch (sex) {
                case 1:
                    tv_sex.setText("男");
                    break;
                case 2:
                    tv_sex.setText("女");
                    break;
            }
        }

            tv_city.setText(SharedPrefusUtil.getValue(mContext,"USER","addr",""));
            Uri uri;
        // For LOGIN_APP_TYPE logins the stored face is a file name relative to URL_DOWN_IMGS, so
        // "abc.jpg" becomes URL_DOWN_IMGS + "/abc.jpg"; for other login types the stored value is
        // used as a complete URI.
        if (getUserLoginType().equals("LOGIN_APP_TYPE")) {
            uri = Uri.parse(Constans.URL_DOWN_IMGS + "/" + SharedPrefusUtil.getValue(mContext, "USER", "face", ""));
        }else{
            uri = Uri.parse(SharedPrefusUtil.getValue(mContext, "USER", "face", ""));
        }
        // The default avatar stands in both while loading and when loading fails, and
        // GlideCircleTransform reshapes the image before it goes into iv_bg.
        Glide.with(mContext).load(uri).placeholder(R.drawable.avator_default).error(R.drawable.avator_default).
                transform(new GlideCircleTransform(mContext)).crossFade().into(iv_bg);


    }

    @Override
    public void initListener() {
         ry_city.setOnClickListener(new MyOnClickLisenter());
         ry_nick.setOnClickListener(new MyOnClickLisenter());
         ry_sex.setOnClickListener(new MyOnClickLisenter());
        ry_header.setOnClickListener(new MyOnClickLisenter());
        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
    /**
     * Routes row taps: the three text rows open editor activities whose request codes tell
     * onActivityResult which field came back, while the avatar row opens the photo source popup.
     */
    public class MyOnClickLisenter implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch(view.getId()){
                case R.id.ry_nick://昵称
                    startActivityForResult(new Intent(mContext,NickUpdateActivity.class),NICK_REQUEST_CODE);
                    break;
                case R.id.ry_city://修改城市
                    startActivityForResult(new Intent(mContext,AreaListActivity.class), ADD_REQUEST_CODE);
                    break;
                case R.id.ry_sex://性别
                    startActivityForResult(new Intent(mContext,SexUpdateActivity.class),SEX_REQUEST_CODE);
                    break;
                case R.id.ry_header://更换头像
                    makePopwindow();
                    break;
            }

        }

    }

    /**
     * Asks the system crop activity for a square image of 360 by 360 pixels. Because of
     * return-data, the image comes back inline as the "data" extra, and the result arrives in
     * onActivityResult under RESULT_REQUEST_CODE.
     */
    public void startPhotoZoom(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪输出大小
        intent.putExtra("outputX", 360);
        intent.putExtra("outputY", 360);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }
    /**
     * Directory for saved avatars under the external storage root; the trailing slash lets
     * saveMyBitmap append the file name directly.
     */
    String ALBUM_PATH
            = Environment.getExternalStorageDirectory()  + "/citizens/";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result means the popup's action is over, so the picker popup is closed
        // first.
        if(popupWindow!=null&&popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        // Cancelled results, such as backing out of an editor or the camera, change nothing; every
        // other result code is processed.
        if(resultCode!=RESULT_CANCELED) {
            switch (requestCode) {
                case NICK_REQUEST_CODE://修改昵称
                    // The nickname is shown and posted only when the editor returned a non-empty
                    // "data" string.
                    if(!TextUtils.isEmpty(data.getExtras().getString("data"))) {
                        tv_nick.setText(data.getExtras().getString("data"));
                        postUserData(tv_nick.getText().toString(),null,null,null);
                    }
                    break;
                case ADD_REQUEST_CODE://修改地址
                    // Here the city is posted even when no string came back; in that case the
                    // label's current text is sent, and if that is empty postUserData sends only
                    // the token.
                    if(data.getStringExtra("data")!=null) {
                        tv_city.setText(data.getStringExtra("data"));
                    }
                    postUserData(null,tv_city.getText().toString(),null,null);
                    break;
                case SEX_REQUEST_CODE://修改性别
                    // The editor returns sex as an int, and only 1 and 2 update the label. The
                    // value is posted as its decimal string, so 2 becomes "2", the same format
                    // initController parses.
                    int temp=data.getExtras().getInt("data");
                    if(temp==1){
                        tv_sex.setText("男");
                    }else if(temp==2){
                        tv_sex.setText("女");
                    }
                    postUserData(null,null,String.valueOf(temp),null);
                    break;
                case IMAGE_REQUEST_CODE:// 相册
                    startPhotoZoom(data.getData());
                    break;
                // 相机返回
                case CAMERA_REQUEST_CODE:
                    // opencamera asked the camera to write its photo to DCIM/image.jpg, so the
                    // same path is rebuilt here and handed to the crop activity.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        File tempFile = new File(path, IMAGE_FILE_NAME);
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 调用剪切成功
                case RESULT_REQUEST_CODE:
                    // The cropped bitmap arrives in the extras because startPhotoZoom set
                    // return-data; it is written to disk before any upload.
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if(extras!=null) {
                            Bitmap photo = extras.getParcelable("data");
                            saveBitmapFile(photo);
                        }
                    }

                    break;
            }
        }

    }
    /**
     * Creates ALBUM_PATH if needed and names the file by the current time in milliseconds, so each
     * save gets a new name: 1500000000000 gives ALBUM_PATH + "1500000000000.jpg".
     */
    public void saveBitmapFile(Bitmap bitmap){

        File file=new File(ALBUM_PATH);
        if(!file.exists()){
            file.mkdirs();
        }
        saveMyBitmap(bitmap, String.valueOf(System.currentTimeMillis()));

    }
    public void saveMyBitmap( Bitmap mBitmap,String bitName)  {

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(mContext, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
        } else{
            photoPath=ALBUM_PATH+bitName+ ".jpg";
            File f = new File(photoPath);
            FileOutputStream fOut = null;
            // If the file cannot be opened, the method returns before compressing, so no upload
            // starts.
            try {
                fOut = new FileOutputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
            try {
                fOut.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The upload starts only after the stream is flushed and closed, so the whole JPEG is
            // on disk when OkHttp reads it.
            uploadImg();

        }

    }

    private void uploadImg(){
        // A new client is built for each upload. The request is a multipart form carrying the
        // photo under the "img" field, named after the file at photoPath.
        OkHttpClient client=new OkHttpClient();
        MultipartBody.Builder builder=new MultipartBody.Builder().setType(MultipartBody.FORM);
        File f=new File(photoPath);
        if(f!=null){
           builder.addFormDataPart("img",f.getName(),RequestBody.create(MEDIA_TYPE_JPG,f));
            Log.e("TAG",f.getName());
        }
        RequestBody requestBody=builder.build();
        Request request=new Request.Builder().url(Constans.URL_UPLOAD_IMGS).post(requestBody).build();
        Call call=client.newCall(request);
        // enqueue runs the call and its callbacks on an OkHttp background thread, which is why the
        // view updates below are moved onto runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("上传失败:"+e.getLocalizedMessage());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
               try {
                   // The reply is expected to hold the saved names in pd.files; a body that is not
                   // JSON ends in the outer catch with an upload-failed toast.
                   final JSONObject result = new JSONObject(response.body().string());
                   Log.e("TAG",result.toString());

                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {

                           try {
                               JSONArray imgFile=result.getJSONObject("pd").getJSONArray("files");
                               StringBuffer stringBuffer = new StringBuffer(256);
                               // All returned names are joined, each followed by ";", so
                               // ["a.jpg","b.jpg"] gives "a.jpg;b.jpg;", and that string is sent
                               // as the face field.
                               for (int i=0;i<imgFile.length();i++){
                                   stringBuffer.append(imgFile.get(i)+";");
                               }
                               // Only the first name is displayed and stored as face, in the
                               // relative form that initController prefixes with URL_DOWN_IMGS.
                               Uri uri = Uri.parse(Constans.URL_DOWN_IMGS + "/" + imgFile.get(0).toString());
                               Glide.with(mContext).load(uri).placeholder(R.drawable.avator_default).error(R.drawable.avator_default).
                                        transform(new GlideCircleTransform(mContext)).crossFade().into(iv_bg);
                               // The face preference is written as soon as the upload succeeds,
                               // because postUserData's success handler stores only name, addr and
                               // sex.
                               SharedPrefusUtil.putValue(mContext,"USER","face",""+result.getJSONObject("pd").getJSONArray("files").get(0));
                               postUserData(null,null,null, stringBuffer.toString());

                           } catch (JSONException e) {
                               e.printStackTrace();
                           }
                       }
                   });
               } catch (JSONException e) {
                   showToast("上传失败");
                   e.printStackTrace();
               }

            }
        });

    }

    //上传个人信息
    private void postUserData(final String name, final String city, final String sex, final String header){
       // Only non-empty arguments become form fields, so callers pass one value and nulls for the
       // rest; if all are empty, only apptoken is sent.
       HashMap<String,String> map =new HashMap<>();
        map.put("apptoken",getUserToken());
        if(!TextUtils.isEmpty(name)){
            map.put("name",name);
        }
        if(!TextUtils.isEmpty(city)){
            map.put("addr",city);
        }
        if(!TextUtils.isEmpty(sex)){
            map.put("sex",sex);
        }
        if(!TextUtils.isEmpty(header)){
            map.put("face",header);
        }
        HttpNetRequest netRequest=new HttpNetRequest(mContext, Constans.URL_UPDATE_USER,map);
        // The loading dialog is closed in each of the three callbacks, whichever one the request
        // ends in.
        showLoadingDialog("修改中",false);
        netRequest.setCallBackLisentener(new HttpNetRequest.CallBack() {
            @Override
            public void onError(String errorMsg) {
                dissLoadingDialog();
                showToast(errorMsg);

            }

            @Override
            public void onSuccess(JSONObject result) {
                dissLoadingDialog();
                // Successful changes are copied into the "USER" preferences for initController to
                // show next time. On error or failure the label keeps the new text, but the stored
                // value stays as it was.
                if(!TextUtils.isEmpty(name)){
                    SharedPrefusUtil.putValue(mContext,"USER","name",name);
                }
                if(!TextUtils.isEmpty(city)){
                    SharedPrefusUtil.putValue(mContext,"USER","addr",city);
                }
                if(!TextUtils.isEmpty(sex)){
                    SharedPrefusUtil.putValue(mContext,"USER","sex",sex);
                }
            }

            @Override
            public void onFailure(String failMsg) {
                dissLoadingDialog();
                showToast(failMsg);
            }
        });
        netRequest.request();
    }
    /**
     * exit, opencamera and opengallrey take a View, the signature Android uses for onClick
     * handlers declared in layout XML. exit only closes the photo popup if it is showing.
     */
    public void exit(View view){
        if(popupWindow!=null&&popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }
    // 照相获取图片
    public void opencamera(View v){
        // 激活相机照相
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可用，存储照片文件
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Points the camera at DCIM/image.jpg, the same path the CAMERA_REQUEST_CODE branch
            // reads back. Without mounted storage, the camera is still launched, but with no
            // output file.
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(path, IMAGE_FILE_NAME)));
        }
        startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);

    }
    public void opengallrey(View v){
        // 激活系统图库，选择一张图片
        Intent intentFromGallery = new Intent();
        // 设置文件类型
        intentFromGallery.setType("image/*");
        intentFromGallery.setAction(Intent.ACTION_PICK);
        startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);

    }
    private void makePopwindow(){
        View v=getLayoutInflater().inflate(R.layout.pop_takephoto,null);
        // A new popup is built on each tap, filling the width and sized to its content, and kept
        // in popupWindow so exit and onActivityResult can dismiss it.
        popupWindow=new PopupWindow(v,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // 程序未设置视图背景无法相应返回
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Anchored at the bottom of the window; ry_header only supplies the window the popup
        // attaches to.
        popupWindow.showAtLocation(ry_header, Gravity.BOTTOM,0,0);


    }
}
