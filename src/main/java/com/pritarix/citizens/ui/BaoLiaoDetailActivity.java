/*
 * Shows the details of one reported case, passed in through the Intent extras "data" (a
 * CollectBean) and "type". When type is 1 the case is identified by getFid(), otherwise by
 * getId(), and every server request uses that id. initController fills the header fields, the
 * rating summary, a gallery of before and after pictures and the avatar, then binds the comment
 * list and requests page 1. More comment pages load from the scroll view's loadMoreLisenter
 * callback, and the list is reset after returning from the comment screen. Tapping tv_show fetches
 * the case flow timeline, ly_colect toggles following, and each comment's praise button goes
 * through callBack to praise(), which edits the adapter row in place.
 */
package com.pritarix.citizens.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.pritarix.citizens.R;
import com.pritarix.citizens.config.Constans;
import com.pritarix.citizens.adapter.StatusExpandAdapter;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.bean.CasePicBean;
import com.pritarix.citizens.bean.ChildStatusEntity;
import com.pritarix.citizens.bean.CollectBean;
import com.pritarix.citizens.bean.CommentBean;
import com.pritarix.citizens.bean.GroupStatusEntity;
import com.pritarix.citizens.custom.HeaderLayout;
import com.pritarix.citizens.quickadapter.BaseAdapterHelper;
import com.pritarix.citizens.quickadapter.QuickAdapter;
import com.pritarix.citizens.response.CaseCommetResponse;
import com.pritarix.citizens.ui.loopviewpager.AutoLoopViewPager;
import com.pritarix.citizens.ui.loopviewpager.CirclePageIndicator;
import com.pritarix.citizens.util.DateUtils;
import com.pritarix.citizens.util.DeviceUtil;
import com.pritarix.citizens.util.GlideCircleTransform;
import com.pritarix.citizens.util.HttpNetRequest;
import com.pritarix.citizens.view.CustomExpandableListView;
import com.pritarix.citizens.view.MyListView;
import com.pritarix.citizens.view.MyScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 爆料详情
 */
public class BaoLiaoDetailActivity extends BaseActivity {
    private HeaderLayout mTitleBar;
    private Context mContext;
    private TextView tv_address;
    private TextView tv_comment;
    private TextView tv_content;
    private ImageView iv_colect;
    private ImageView iv_comment;
    private TextView tv_date;
    private TextView tv_duration;
    private TextView tv_number;
    private TextView tv_process;
    private TextView tv_name;
    private TextView tv_discuss;
    private TextView tv_type;
    private TextView tv_show;
    private MyScrollView sc_layout;
    private RatingBar rb_quality;
    private RatingBar rb_speed;
    private ImageView iv_statu;
    private ImageView iv_bg;
    private RelativeLayout layout_ent_gallery;
    private CirclePageIndicator indicator;
    private AutoLoopViewPager pager;
    private LinearLayout ly_flow;
    /**
     * Gallery entries in display order: all before-pictures with pic type "0", then after-pictures
     * with pic type "1"; the page listener reads the type to pick the status badge.
     */
    private List<CasePicBean> pics;
    private GalleryPagerAdapter galleryAdapter;
    /**
     * Picture paths in the same order as pics; the pager adapter reads them by position, and the
     * whole array is handed to ImageShowActivity.
     */
    private String [] imgs;
    /**
     * Implemented by the field loadMoreLisenter below and given to sc_layout, which calls
     * loadMore() to ask for the next comment page.
     */
    public interface loadMoreLisenter{
        void loadMore();
    }
    private CollectBean collectItem;
    private StatusExpandAdapter statusAdapter;
    private CustomExpandableListView expandableListView;
    private MyListView lv_content;
    /**
     * Holds only the most recently received page of comments, not the whole list, which lives in
     * adapter; it stays null until the first page succeeds.
     */
    private List<CommentBean> datas;
    private QuickAdapter<CommentBean> adapter;
    private LinearLayout ly_colect;
    private RelativeLayout ry_comment;
    /**
     * Next comment page to request, 1-based; raised only after a successful response, and reset to
     * 1 when the list is reloaded.
     */
    private int pno = 1;
    /**
     * Set once a page comes back shorter than Constans.PAGE_COUNT; while true, loadAllComment only
     * shows a toast and sends no request.
     */
    private boolean isLoadAll;
    /**
     * One animation instance, loaded in initController and shared by every comment row's praise
     * icon.
     */
    private Animation animation;
    /**
     * Taken from the "type" extra; 1 makes requests use the case's fid, any other value uses its
     * id.
     */
    private int type;

    /**
     * Ignores scroll-triggered loads until datas is non-null, that is until the first page has
     * arrived, so scrolling before then does not send a second request for page 1.
     */
    loadMoreLisenter loadMoreLisenter = new loadMoreLisenter() {
        @Override
        public void loadMore() {
            if (datas != null) {
                loadAllComment();
            }
        }
    };
    @Override
    public void initContentView() {
        setContentView(R.layout.revelation_detail_activity);
        // Kept so the anonymous listeners, the adapters and Glide can use the activity as their
        // Context.
        mContext = this;
    }
    @Override
    public void initView() {
        mTitleBar=(HeaderLayout) findViewById(R.id.titleBar);
        tv_comment=(TextView) findViewById(R.id.tv_comment);
        pager = (AutoLoopViewPager) findViewById(R.id.pager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        lv_content=(MyListView) findViewById(R.id.lv_content);
        iv_colect=(ImageView) findViewById(R.id.iv_colect);
        layout_ent_gallery=(RelativeLayout) findViewById(R.id.layout_ent_gallery);
        tv_address=(TextView) findViewById(R.id.tv_address);
        sc_layout=(MyScrollView) findViewById(R.id.sc_layout);
        tv_content=(TextView) findViewById(R.id.tv_content);
        ly_colect=(LinearLayout) findViewById(R.id.ly_colect);
        rb_quality=(RatingBar) findViewById(R.id.rb_quality);
        iv_comment=(ImageView) findViewById(R.id.iv_comment);
        tv_duration=(TextView) findViewById(R.id.tv_duration);
        tv_number=(TextView) findViewById(R.id.tv_number);
        rb_speed=(RatingBar) findViewById(R.id.rb_speed);
        tv_process=(TextView) findViewById(R.id.tv_process);
        tv_name=(TextView) findViewById(R.id.tv_name);
        iv_statu=(ImageView) findViewById(R.id.iv_statu);
        ly_flow=(LinearLayout) findViewById(R.id.ly_flow);
        tv_date=(TextView) findViewById(R.id.tv_date);
        iv_bg=(ImageView) findViewById(R.id.iv_bg);
        tv_discuss=(TextView) findViewById(R.id.tv_discuss);
        tv_type=(TextView) findViewById(R.id.tv_type);
        tv_show=(TextView) findViewById(R.id.tv_show);
        expandableListView=(CustomExpandableListView) findViewById(R.id.expandlist);
        ry_comment=(RelativeLayout) findViewById(R.id.ry_comment);
    }
    @Override
    public void initController() {
        mTitleBar.setTitleBar("爆料详情", R.drawable.back_icon,R.drawable.share_icon);
        // Assumes the Intent carries extras; getExtras() returning null would throw here before
        // any field is filled.
        collectItem=(CollectBean) getIntent().getExtras().getSerializable("data");
        type=getIntent().getExtras().getInt("type");
        if(collectItem!=null){
            tv_address.setText(collectItem.getLocal());
            tv_content.setText(collectItem.getContent());
            // The rating block is hidden when either rating string is empty; when both parse but
            // either equals 0, the layout's own visibility for ry_comment is left unchanged.
            if(TextUtils.isEmpty(collectItem.getAssessspeed())||TextUtils.isEmpty(collectItem.getAssessquality())){
                ry_comment.setVisibility(View.GONE);
            }else{
                if(Float.parseFloat(collectItem.getAssessspeed())==0||Float.parseFloat(collectItem.getAssessquality())==0){
                }else{
                    ry_comment.setVisibility(View.VISIBLE);
                    tv_discuss.setText(collectItem.getAssesscontent());
                    rb_speed.setRating(Float.parseFloat(collectItem.getAssessspeed()));
                    rb_quality.setRating(Float.parseFloat(collectItem.getAssessquality()));
                    // The icon is chosen from the average of the two ratings: below 2 is bad,
                    // exactly 5 is good, and from 2 up to below 5 is middle. For example, speed 3
                    // and quality 4 average 3.5, which gives middle; 1 and 2 average 1.5, which
                    // gives bad.
                    if((Float.parseFloat(collectItem.getAssessspeed())+Float.parseFloat(collectItem.getAssessquality()))/2<2){
                        iv_comment.setImageResource(R.drawable.bad_comment);
                    }else if((Float.parseFloat(collectItem.getAssessspeed())+Float.parseFloat(collectItem.getAssessquality()))/2==5){
                        iv_comment.setImageResource(R.drawable.good_comment);
                    }else if((Float.parseFloat(collectItem.getAssessspeed())+Float.parseFloat(collectItem.getAssessquality()))/2>=2&&(Float.parseFloat(collectItem.getAssessspeed())+Float.parseFloat(collectItem.getAssessquality()))/2<5){
                        iv_comment.setImageResource(R.drawable.middle_comment);
                    }
                }
            }
            tv_process.setText(collectItem.getNownode());
            tv_number.setText(collectItem.getCaseno());
            tv_duration.setText(collectItem.getDiffdate());
            // crttm is a numeric string converted with Long.valueOf, which throws
            // NumberFormatException for text that is not a plain integer.
            tv_date.setText(DateUtils.transferLongToDate("yyyy-MM-dd HH:mm:ss",Long.valueOf(collectItem.getCrttm())));
            tv_name.setText(collectItem.getName());
            tv_type.setText(collectItem.getSortText());
            // The gallery appears if there is at least one before-image or the after-image array
            // has any element; getImgs() is read without a null check and must not be null.
            if(collectItem.getImgs().length>0||(collectItem.getAfterimgs()!=null&&collectItem.getAfterimgs().length>0)){
                layout_ent_gallery.setVisibility(View.VISIBLE);
                pics=new ArrayList<>();
                for(int i=0;i<collectItem.getImgs().length;i++){
                    CasePicBean item =new CasePicBean();
                    item.setPicType("0");
                    item.setPicPath(collectItem.getImgs()[i]);
                    pics.add(item);
                }
                if(collectItem.getAfterimgs()!=null){
                    if(collectItem.getAfterimgs()!=null&&collectItem.getAfterimgs().length!=0){
                        // All after-images come packed in the first array element as one
                        // semicolon-separated string. For example "a.jpg;b.jpg" adds two entries
                        // of type "1", and any later array elements are not read.
                        for(int i=0;i<collectItem.getAfterimgs()[0].split(";").length;i++){
                            CasePicBean item =new CasePicBean();
                            item.setPicType("1");
                            item.setPicPath(collectItem.getAfterimgs()[0].split(";")[i]);
                            pics.add(item);
                        }
                    }
                }
                // Builds the flat path array after both loops, so imgs and pics always match
                // one-to-one before the pager adapter is attached.
                imgs=new String[pics.size()];
                for(int j=0;j<pics.size();j++){
                    imgs[j]= pics.get(j).getPicPath();
                }
                initViewPager();
            }
            // The avatar URL is the download base, a slash, and the face value with every ";"
            // removed. For example "x.png;" becomes base + "/x.png". The image is drawn through a
            // circle transform, with a default avatar as placeholder and on error.
            Uri uri=Uri.parse(Constans.URL_DOWN_IMGS + "/"+collectItem.getFace().replace(";", ""));
            Glide.with(mContext)
                    .load(uri)
                    .placeholder(R.drawable.avator_default)
                    .error(R.drawable.avator_default)
                    .crossFade()
                    .transform(new GlideCircleTransform(mContext))
                    .into(iv_bg);
        }
        animation= AnimationUtils.loadAnimation(this,R.anim.applaud_animation);
        // Each row shows date, text, name, praise count and avatar. Flag "0" shows the unpraised
        // icon and any other flag the praised one. A tap plays the shared animation and passes the
        // comment id and the row position to callBack; praise() later uses that position to find
        // the item in the adapter.
        adapter = new QuickAdapter<CommentBean>(mContext,R.layout.item_user_comment) {
            @Override
            protected void convert(final BaseAdapterHelper helper, final CommentBean item) {
                helper.setText(R.id.tv_date,DateUtils.transferLongToDate("yyyy-MM-dd HH:mm:ss",item.getCrttm()));
                helper.setText(R.id.tv_comment,item.getContent());
                helper.setText(R.id.tv_name,item.getName());
                helper.setText(R.id.tv_zan,item.getCountapprove());
                helper.setImageUrl(R.id.iv_head, Constans.URL_DOWN_IMGS + "/"+item.getFace().replace(";",""), true);
                if(item.getFlag().equals("0")){
                    helper.setImageResource(R.id.iv_praise,R.drawable.zan_icon_n);
                }else{
                    helper.setImageResource(R.id.iv_praise,R.drawable.zan_icon_s);
                }
                helper.setOnClickListener(R.id.ly_priase, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(callBack!=null){
                            helper.getView(R.id.iv_praise).startAnimation(animation);
                            callBack.callPraise(item.getId(),helper.getPosition());
                        }
                    }
                });
            }
        };
        lv_content.setAdapter(adapter);
        // Requests page 1 with pno still 1, so the success handler clears the list and scrolls to
        // the top.
        loadAllComment();
    }
    @Override
    public void initListener() {
        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });
        tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the one onActivityResult checks to reload comments after the
                // user posts one.
                startActivityForResult(new Intent(mContext, UserToCommentActivity.class).putExtra("id",type==1?collectItem.getFid():collectItem.getId()),1);
            }
        });
        tv_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the whole CollectBean to the map screen rather than just the address
                // text.
                startActivity(new Intent(mContext, MapShowActivity.class).putExtra("data",collectItem));
            }
        });
        ly_colect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colectCase();
            }
        });
        tv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every expand sends a fresh initCaseFlow request and rebuilds the timeline
                // adapter; collapsing only hides ly_flow. The arrow shows down while the flow is
                // visible and up while it is hidden.
                if(ly_flow.getVisibility()==View.GONE){
                    Drawable drawable = getResources().getDrawable(R.drawable.down_arrow);
                    // setCompoundDrawables draws nothing for a drawable without bounds, so the
                    // bounds are set to its minimum size first.
                    drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_show.setCompoundDrawables(null,null,drawable,null);
                    ly_flow.setVisibility(View.VISIBLE);
                    initCaseFlow();
                }else{
                    Drawable drawable = getResources().getDrawable(R.drawable.top_arrow);
                    drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_show.setCompoundDrawables(null,null,drawable,null);
                    ly_flow.setVisibility(View.GONE);
                }
            }
        });
        // The same listener is registered again in each successful loadAllComment response.
        sc_layout.setCallBack(loadMoreLisenter);
    }
    /**
     * Builds the timeline from the "pd" array: one group per entry, named by nodename, each with
     * exactly one child. The child's extra fields depend on nodecode. "caiji" stores username and
     * content. "qiangdan" stores qdksname and qdpostname joined. "paidan" stores the zp pair and
     * the ks pair, each only when its name is non-empty. "jieshu" stores username. Any other code
     * stores ksname and postname joined. getString throws JSONException for a missing key; parsing
     * then stops, but the groups already added are still shown.
     */
    private void initCaseDetails(JSONObject result) {
        List<GroupStatusEntity> datas = new ArrayList<GroupStatusEntity>();
        try {
            GroupStatusEntity entity;
            JSONArray caseDetail = result.getJSONArray("pd");
            for (int i = 0; i < caseDetail.length(); i++) {
                entity = new GroupStatusEntity();
                entity.setGroupName(caseDetail.getJSONObject(i).getString("nodename"));
                List<ChildStatusEntity> listChild = new ArrayList<ChildStatusEntity>();
                ChildStatusEntity childStatusEntity = new ChildStatusEntity();
                childStatusEntity.setCompleteTime(caseDetail.getJSONObject(i).getString("updtm"));
                childStatusEntity.setNodename(caseDetail.getJSONObject(i).getString("nodename"));
                childStatusEntity.setOpinion(caseDetail.getJSONObject(i).getString("opinion"));
                childStatusEntity.setNodecode(caseDetail.getJSONObject(i).getString("nodecode"));
                if(caseDetail.getJSONObject(i).getString("nodecode").equals("caiji")) {
                    childStatusEntity.setJingban(caseDetail.getJSONObject(i).getString("username"));
                    childStatusEntity.setContent(caseDetail.getJSONObject(i).getString("content"));
                }else if(caseDetail.getJSONObject(i).getString("nodecode").equals("qiangdan")){
                    childStatusEntity.setQdid(caseDetail.getJSONObject(i).getString("qdksname")+caseDetail.getJSONObject(i).getString("qdpostname"));
                }else if(caseDetail.getJSONObject(i).getString("nodecode").equals("paidan")){
                    if(!TextUtils.isEmpty(caseDetail.getJSONObject(i).getString("zpksname"))){
                        childStatusEntity.setzPerson(caseDetail.getJSONObject(i).getString("zpksname")+caseDetail.getJSONObject(i).getString("zppostname"));
                    }
                    if(!TextUtils.isEmpty(caseDetail.getJSONObject(i).getString("ksname"))){
                        childStatusEntity.setPdid(caseDetail.getJSONObject(i).getString("ksname")+caseDetail.getJSONObject(i).getString("postname"));
                    }
                }else if (caseDetail.getJSONObject(i).getString("nodecode").equals("jieshu")){
                    childStatusEntity.setJingban(caseDetail.getJSONObject(i).getString("username"));
                }else{
                    childStatusEntity.setJingban(caseDetail.getJSONObject(i).getString("ksname")+caseDetail.getJSONObject(i).getString("postname"));
                }
                listChild.add(childStatusEntity);
                entity.setChildList(listChild);
                datas.add(entity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse exception, so a partial list, or an empty one if "pd" was
        // missing, is still displayed.
        statusAdapter = new StatusExpandAdapter(mContext, datas);
        expandableListView.setAdapter(statusAdapter);
        expandableListView.setGroupIndicator(null);
        expandableListView.setSelection(0);
        // group count is taken before expanding, since expanding adds child rows to getCount()
        int groupCount = expandableListView.getCount();
        for (int i = 0; i < groupCount; i++)
            expandableListView.expandGroup(i);
        // Returning true consumes every group click, so groups cannot be collapsed and the whole
        // timeline stays expanded.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView groupView, View view, int groupPosition, long id) {
                return true;
            }
        });
    }
    private void initCaseFlow(){
        HashMap<String, String> map = new HashMap<>();
        map.put("apptoken", getUserToken());
        if(type==1){
            map.put("cid", collectItem.getFid());
        }else{
            map.put("cid", collectItem.getId());
        }

        // A loading dialog is shown for the request, and each of the three callbacks dismisses it
        // before doing anything else.
        showLoadingDialog("加载中",false);
        HttpNetRequest netRequest = new HttpNetRequest(mContext, Constans.URL_CASE_FLOW,map);
        netRequest.setCallBackLisentener(new HttpNetRequest.CallBack() {
            @Override
            public void onError(String errorMsg) {
                dissLoadingDialog();
                showToast(errorMsg);
            }
            @Override
            public void onSuccess(JSONObject result) {
                dissLoadingDialog();
                initCaseDetails(result);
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
     * Requests page pno with Constans.PAGE_COUNT items, using the fid or id chosen by type. When
     * isLoadAll is already true, it only shows a "no more" toast.
     */
    private void loadAllComment(){
        if (isLoadAll) {
            showToast("没有更多了");
        }else{
            HashMap<String, String> map = new HashMap<>();
            map.put("apptoken", getUserToken());
            map.put("currentPage", pno+"");
            map.put("showCount", Constans.PAGE_COUNT+"");
            if(type==1){
                map.put("id", collectItem.getFid());
            }else{
                map.put("id", collectItem.getId());
            }
            HttpNetRequest netRequest = new HttpNetRequest(mContext, Constans.URL_CASE_COMMENT_LIST,map);
            netRequest.setCallBackLisentener(new HttpNetRequest.CallBack() {
                @Override
                public void onError(String errorMsg) {
                    showToast(errorMsg);
                }
                @Override
                public void onSuccess(JSONObject result) {

                    Gson gson=new Gson();
                    CaseCommetResponse response=gson.fromJson(result.toString(),CaseCommetResponse.class);
                    datas=response.getPd();
                    // A short page marks the end. For example, with PAGE_COUNT 10, a page of 7
                    // comments sets isLoadAll, and later scroll loads stop at the toast; a page of
                    // exactly 10 allows one more request.
                    isLoadAll=datas.size()<Constans.PAGE_COUNT;
                    // Only page 1 clears the adapter and scrolls to the top; this covers both the
                    // first load and a reload started by onActivityResult.
                    if(pno==1){
                        adapter.clear();
                        sc_layout.smoothScrollTo(0,0);
                    }
                    adapter.addAll(datas);
                    // pno advances only here, so a page that fails or errors is asked for again
                    // with the same number on the next load.
                    pno++;
                    // The response's attention value sets the follow icon: "0" unfollowed, "1"
                    // followed; any other value or null leaves the icon as it is.
                    if(response.getAttention()!=null){
                        if(response.getAttention().equals("0")){
                            iv_colect.setImageResource(R.drawable.guanzhu_icon_n);
                        }else if(response.getAttention().equals("1")){
                            iv_colect.setImageResource(R.drawable.guanzhu_icon_s);
                        }
                    }
                    sc_layout.setCallBack(loadMoreLisenter);
                }
                @Override
                public void onFailure(String failMsg) {
                    showToast(failMsg);
                }
            });
            netRequest.request();
        }
    }
    /**
     * Sends the comment id as "fid". Result "01" marks the row praised and adds one to its count,
     * result "16" marks it unpraised and subtracts one, and any other result changes nothing. The
     * count is kept as a string and parsed to int, so "4" becomes "5" after a praise.
     */
    private void praise(String commentId,final int position){
        HashMap<String, String> map = new HashMap<>();
        map.put("apptoken", getUserToken());
        map.put("fid", commentId);
        HttpNetRequest netRequest = new HttpNetRequest(mContext, Constans.URL_CASE_COMMENT_LOVE,map);
        netRequest.setCallBackLisentener(new HttpNetRequest.CallBack() {
            @Override
            public void onError(String errorMsg) {
                showToast(errorMsg);
            }
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if(result.getString("result").equals("01")){
                        // Changes the adapter's item object in place and redraws the list, without
                        // reloading comments from the server.
                        adapter.getItem(position).setFlag("1");
                        int countApprove= Integer.parseInt(adapter.getItem(position).getCountapprove());
                        adapter.getItem(position).setCountapprove(countApprove+1+"");
                        adapter.notifyDataSetChanged();
                    }else if(result.getString("result").equals("16")){
                        adapter.getItem(position).setFlag("0");
                        int countApprove= Integer.parseInt(adapter.getItem(position).getCountapprove());
                        adapter.getItem(position).setCountapprove(countApprove-1+"");
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String failMsg) {
                showToast(failMsg);
            }
        });
        netRequest.request();
    }
    /**
     * The server decides which way the toggle goes: result "01" means now followed (icon on,
     * attention 1), "17" means now unfollowed (icon off, attention 0), and any other result leaves
     * both unchanged.
     */
    private void colectCase() {
        HashMap<String, String> map = new HashMap<>();
        map.put("apptoken", getUserToken());
        if(type==1){
            map.put("fid", collectItem.getFid());
        }else{
            map.put("fid", collectItem.getId());
        }
        HttpNetRequest netRequest = new HttpNetRequest(mContext, Constans.URL_CASE_COLECT,map);
        netRequest.setCallBackLisentener(new HttpNetRequest.CallBack() {
            @Override
            public void onError(String errorMsg) {
                showToast(errorMsg);
            }
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if(result.getString("result").equals("01")){
                        iv_colect.setImageResource(R.drawable.guanzhu_icon_s);
                        collectItem.setAttention(1);
                    }else if(result.getString("result").equals("17")){
                        iv_colect.setImageResource(R.drawable.guanzhu_icon_n);
                        collectItem.setAttention(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String failMsg) {
                showToast(failMsg);
            }
        });
        netRequest.request();
    }
    /**
     * The adapter rows call this field, not praise() directly; a null callBack would make praise
     * taps do nothing.
     */
    CallBack callBack =new CallBack() {
        @Override
        public void callPraise(String commentId,int position) {
            praise(commentId,position);
        }
    };
    public interface CallBack{
        void callPraise(String commentId,int position);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result other than RESULT_CANCELED from request code 1 reloads the comments.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 1:
                    // Paging is reset before the call: isLoadAll must be false or loadAllComment
                    // would only show a toast, and with pno at 1 the success handler clears the
                    // list again and scrolls to the top.
                    pno=1;
                    adapter.clear();
                    isLoadAll = false;
                    loadAllComment();
                    break;
            }
        }
    }
    /**
     *初始化圖片
     */
    private void initViewPager() {
        // Pager position p from 1 to pics.size() is mapped to pics index p - 1, and position 0 is
        // skipped. For example, with three pictures, position 1 shows the badge for pics[0] and
        // position 3 for pics[2]. Type "1" shows the processed badge, anything else the
        // unprocessed one.
        galleryAdapter = new GalleryPagerAdapter();
        pager.setAdapter(galleryAdapter);
        indicator.setViewPager(pager);
        indicator.setPadding(5, 5, 10, 5);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if(position<=pics.size()&&position!=0){
                    CasePicBean currentItem= pics.get(position-1);
                    if(currentItem.getPicType().equals("1")){
                        iv_statu.setImageResource(R.drawable.is_chuli);
                    }else{
                        iv_statu.setImageResource(R.drawable.no_chuli);
                    }
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    /**
     * Every page is a new ImageView that is added to the container and also returned as the page
     * key, so isViewFromObject compares identity and destroyItem removes that same view.
     */
    public class GalleryPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imgs.length;
        }
        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Images are resized to 360×160 dp converted to pixels and skip the memory cache,
            // while the disk cache keeps the resized result.
            Glide.with(mContext)
                    .load(Constans.URL_DOWN_IMGS + "/" + imgs[position])
                    .override(DeviceUtil.dp2px(mContext, 360), DeviceUtil.dp2px(mContext, 160))
                    .placeholder(R.drawable.pic_loading)
                    .fallback(R.drawable.compose_no_emoticon)
                    .crossFade()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(imageView);
            container.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the full-screen viewer with every path and the tapped index, so it can
                    // page through the whole gallery.
                    startActivity(new Intent(mContext, ImageShowActivity.class).putExtra("path", imgs).putExtra("position", position));
                }
            });
            return imageView;
        }
        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }
    }
    /**
     * 分享
     */
    private void showShare() {
        // Initializes ShareSDK on each share tap, then configures a one-key share panel with fixed
        // title and text and the app_name string as site name.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle("我在美丽龙华爆料的案件,已经处理完毕啦!");
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl("http://android.myapp.com/myapp/detail.htm?apkName=com.pritarix.citizens");
        // text是分享文本，所有平台都需要这个字段
        oks.setText("美丽龙华");
        oks.setImageUrl("http://android.myapp.com/myapp/detail.htm?apkName=com.pritarix.citizens");
        // url在微信、微博，Facebook等平台中使用
        oks.setUrl("http://android.myapp.com/myapp/detail.htm?apkName=com.pritarix.citizens");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("http://android.myapp.com/myapp/detail.htm?apkName=com.pritarix.citizens");
        // 启动分享GUI
        oks.show(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Auto-scroll runs only while the activity is in the foreground; onPause stops it.
        pager.startAutoScroll();
    }
    @Override
    protected void onPause() {
        super.onPause();
        pager.stopAutoScroll();
    }
}
