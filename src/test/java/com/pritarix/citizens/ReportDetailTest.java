/*
 * Robolectric tests of the report detail screen (BaoLiaoDetailActivity) and the screens it opens:
 * comments, praise, follow, handling flow, share, map and photo gallery. Each test signs in, files
 * reports and posts actions through the host's backend calls, then reads each report back with
 * item() and starts the detail with it through detail(). Report texts end with the signed-in phone
 * number, and item() looks a report up by that text and takes the first match. The helpers let the
 * tests read what the screen shows: texts() flattens visible labels, icon() names an image's
 * drawable, and frames() and page() drive the auto-scrolling gallery, which Robolectric never
 * draws.
 */
package com.pritarix.citizens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.google.gson.Gson;
import com.pritarix.citizens.bean.CollectBean;
import com.pritarix.citizens.ui.BaoLiaoDetailActivity;
import com.pritarix.citizens.ui.ImageShowActivity;
import com.pritarix.citizens.ui.MapShowActivity;
import com.pritarix.citizens.ui.SettingActivity;
import com.pritarix.citizens.ui.UserToCommentActivity;
import com.pritarix.citizens.ui.loopviewpager.AutoLoopViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

public class ReportDetailTest extends AppHost {

    /** A report of the signed-in user, as the lists hand it to the detail. */
    private static CollectBean filed(String content, String imgs) throws Exception {
        // The bean is read back through the list search rather than built here, so it carries the
        // id, case number and steps as the list answer gives them.
        report(content, imgs);
        return item(content);
    }

    private static CollectBean item(String content) throws Exception {
        // Searches the signed-in user's list by the report text; the result is the first row, or
        // null when nothing matches.
        return bean(post("appcollecController/getlist.do", "apptoken", token(), "seach", content));
    }

    private static CollectBean bean(String answer) throws Exception {
        // getJSONArray throws if the answer has no "pd" key; an empty array gives null, which the
        // follow test uses to show that nothing is followed.
        JSONArray pd = new JSONObject(answer).getJSONArray("pd");
        return pd.length() == 0 ? null : new Gson().fromJson(pd.get(0).toString(), CollectBean.class);
    }

    private static BaoLiaoDetailActivity detail(CollectBean bean, int type) {
        // Type 0 is how a report of one's own is opened; the follow test opens with type 1, as the
        // followed list does, where the report id sits in fid.
        return start(BaoLiaoDetailActivity.class, new Intent().putExtra("data", bean).putExtra("type", type));
    }

    private static String texts(View v) {
        // Depth-first, each visible TextView adds its text and "|", and a hidden view drops its
        // whole subtree, e.g. a visible row holding "张三" and "确实很暗" gives "张三|确实很暗|". The builder
        // is made before the visibility check, but a hidden view still returns "".
        StringBuilder out = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        if (v.getVisibility() != View.VISIBLE) return "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    private static int icon(View image) {
        // The drawable's source resource id as Robolectric recorded it, so tests compare against
        // R.drawable ids.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** The comment list once its first answer arrived. */
    private static ViewGroup comments(Activity d) throws Exception {
        ViewGroup list = d.findViewById(R.id.lv_content);
        // Comments load asynchronously; an empty list means the answer has not arrived yet.
        await(() -> list.getChildCount() > 0);
        return list;
    }

    private static Intent shared() {
        // Takes the next started activity off the application's queue, so each call sees the next
        // share: the second call in the share test sees the one from settings.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /** Lets the time pass, then draws two frames (Robolectric draws none): the pager's scroll ends and it settles. */
    private static void frames(AutoLoopViewPager pager, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // computeScroll is what a draw would call; each round moves the scroller, then 20 ms of
        // posted work run.
        for (int i = 0; i < 2; i++) {
            pager.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The pager page drawn at this offset (in pages) from the current one. */
    private static View page(AutoLoopViewPager pager, int offset) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Pages sit one width apart. With a width of 1080 and the pager on item 1 (scrollX
            // 1080), an offset of -1 finds the child whose left edge is 0.
            if (child.getLeft() == pager.getScrollX() + offset * pager.getWidth()) return child;
        }
        throw new AssertionError("no page at " + offset);
    }

    @Test
    public void detailShowsFieldsRatingGalleryAndComments() throws Exception {
        String phone = signedIn();
        post("appaccountController/modifyData.do", "apptoken", token(), "name", "张三");
        // Pairs of speed and quality for the three reports. The badge follows each pair: 1/2 gives
        // bad, 5/5 good and 2/2 middle.
        String[][] ratings = {{"1", "2"}, {"5", "5"}, {"2", "2"}};
        int[] icons = {R.drawable.bad_comment, R.drawable.good_comment, R.drawable.middle_comment};
        BaoLiaoDetailActivity d = null;
        String content = null;
        for (int i = 0; i < 3; i++) {
            content = "路灯不亮" + i + phone;
            String id = filed(content, "a.jpg").getId();
            backend.addDoneStep(id, "李四", "已修复", "b.jpg");
            post("appcollecController/assess.do", "apptoken", token(), "fid", id, "speed", ratings[i][0],
                    "quality", ratings[i][1], "content", "很及时");
            // The report is fetched again after rating, so the bean carries the assessment and the
            // done step.
            d = detail(item(content), 0);
            assertEquals(icons[i], icon(d.findViewById(R.id.iv_comment)));
        }
        // Posted by name ("incognito" 0), so the comment row should show 张三. The loop leaves
        // content on the third report, rated 2/2.
        post("appcollecController/discuss.do", "apptoken", token(), "content", "确实很暗", "fid", item(content).getId(), "incognito", "0");
        d = detail(item(content), 0);
        assertEquals(content, text(d, R.id.tv_content));
        assertEquals("和平路" + content, text(d, R.id.tv_address));
        assertEquals("张三", text(d, R.id.tv_name));
        assertEquals("环境卫生", text(d, R.id.tv_type));
        // The done step added in the loop closes the case.
        assertEquals("结案", text(d, R.id.tv_process));
        assertEquals(item(content).getCaseno(), text(d, R.id.tv_number));
        assertEquals("很及时", text(d, R.id.tv_discuss));
        // The third pair's speed.
        assertEquals(2f, ((RatingBar) d.findViewById(R.id.rb_speed)).getRating(), 0);
        // The second comments() call returns at once, because the list is already filled.
        assertTrue(texts(comments(d)).contains("张三|") && texts(comments(d)).contains("|确实很暗|"));
        // The before photo a.jpg and the after photo b.jpg make the gallery show.
        assertEquals(View.VISIBLE, d.findViewById(R.id.layout_ent_gallery).getVisibility());

        // With no rating and no photos, both the rating block and the gallery are hidden.
        d = detail(filed("没有点评" + phone, ""), 0);
        assertEquals(View.GONE, d.findViewById(R.id.ry_comment).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.layout_ent_gallery).getVisibility());
        CollectBean bare = filed("没有图片" + phone, "");
        // A null after-photo list hides the gallery just as an empty image string does.
        bare.setAfterimgs(null);
        assertEquals(View.GONE, detail(bare, 0).findViewById(R.id.layout_ent_gallery).getVisibility());
    }

    @Test
    public void praiseAndUnpraiseComment() throws Exception {
        String phone = signedIn();
        CollectBean b = filed("井盖缺失" + phone, "");
        post("appcollecController/discuss.do", "apptoken", token(), "content", "很危险", "fid", b.getId(), "incognito", "0");
        ViewGroup list = comments(detail(b, 0));
        // The first click praises (count 1, filled hand); the second takes the praise back (count
        // 0, empty hand).
        String[] counts = {"1", "0"};
        int[] icons = {R.drawable.zan_icon_s, R.drawable.zan_icon_n};
        for (int i = 0; i < 2; i++) {
            assertTrue(list.getChildAt(0).findViewById(R.id.ly_priase).performClick());
            // A copy is needed because the lambda below can only capture effectively final locals.
            String count = counts[i];
            await(() -> count.equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_zan)).getText().toString()));
            assertEquals(icons[i], icon(list.getChildAt(0).findViewById(R.id.iv_praise)));
            String answer = post("appcollecController/getdiscusslist.do", "apptoken", token(), "id", b.getId());
            // The server's approval count must agree with what the row shows.
            assertEquals(count, new JSONObject(answer).getJSONArray("pd").getJSONObject(0).getString("countapprove"));
        }
    }

    @Test
    public void followAndUnfollow() throws Exception {
        String phone = signedIn();
        CollectBean b = filed("违章搭建" + phone, "");
        post("appcollecController/discuss.do", "apptoken", token(), "content", "挡路了", "fid", b.getId(), "incognito", "0");
        BaoLiaoDetailActivity d = detail(b, 0);
        // Called only for its wait, so the screen's first answer has arrived before the star is
        // read.
        comments(d);
        View star = d.findViewById(R.id.iv_colect);
        assertEquals(R.drawable.guanzhu_icon_n, icon(star));
        click(d, R.id.ly_colect);
        await(() -> icon(star) == R.drawable.guanzhu_icon_s);
        CollectBean followed = bean(post("appcollecController/getlistattentionByme.do", "apptoken", token()));
        // A followed row refers to the report through fid, not id.
        assertEquals(b.getId(), followed.getFid());

        // opened as MyConcernActivity does: type 1, the report's id in fid
        d = detail(followed, 1);
        View star1 = d.findViewById(R.id.iv_colect);
        // The screen reads the follow state itself, so the star turns filled again.
        await(() -> icon(star1) == R.drawable.guanzhu_icon_s);
        click(d, R.id.ly_colect);
        await(() -> icon(star1) == R.drawable.guanzhu_icon_n);
        // After unfollowing, the followed list is empty and bean() gives null.
        assertEquals(null, bean(post("appcollecController/getlistattentionByme.do", "apptoken", token())));
    }

    @Test
    public void flowShowsHandlingSteps() throws Exception {
        String phone = signedIn();
        CollectBean b = filed("垃圾堆积" + phone, "");
        // Three steps after filing: grab, dispatch and done. The flow lists them after the filing
        // step, in that order.
        backend.addGrabStep(b.getId(), "城管科", "巡查岗", "已受理");
        backend.addDispatchStep(b.getId(), "环卫科", "清扫岗", "街道办", "保洁岗", "尽快清理");
        backend.addDoneStep(b.getId(), "李四", "已清理");
        BaoLiaoDetailActivity d = detail(b, 0);
        click(d, R.id.tv_show);
        assertEquals(View.VISIBLE, d.findViewById(R.id.ly_flow).getVisibility());
        View flow = d.findViewById(R.id.expandlist);
        // The last step's opinion appearing means the whole flow is drawn.
        await(() -> texts(flow).contains("意见：已清理"));
        // Time lines vary, so each "时间：…|" entry is removed before comparing.
        assertEquals("上报|经办：市民|内容：" + b.getContent() + "|抢单|抢单：城管科巡查岗|意见：已受理|派单|派单：环卫科清扫岗|"
                + "指派：街道办保洁岗|意见：尽快清理|结案|经办：李四|意见：已清理|", texts(flow).replaceAll("时间：[^|]+\\|", ""));
        // tv_show toggles the flow: a second click hides it again.
        click(d, R.id.tv_show);
        assertEquals(View.GONE, d.findViewById(R.id.ly_flow).getVisibility());
    }

    @Test
    public void anonymousCommentAppearsInDetail() throws Exception {
        String phone = signedIn();
        CollectBean b = filed("噪音扰民" + phone, "");
        BaoLiaoDetailActivity d = detail(b, 0);
        click(d, R.id.tv_comment);
        UserToCommentActivity c = follow(UserToCommentActivity.class);
        // The comment screen gets the report id as "id".
        assertEquals(b.getId(), c.getIntent().getStringExtra("id"));
        type(c, R.id.et_content, "晚上十点后还在施工");
        click(c, R.id.bt_upload);
        awaitToast("上传成功");
        assertTrue(c.isFinishing());
        // The detail screen is not told of the result on its own here, so the test hands it result
        // code 1, with the comment screen's own intent identifying the request.
        assertEquals(1, shadowOf(c).getResultCode());
        shadowOf(d).receiveResult(c.getIntent(), 1, null);
        ViewGroup list = d.findViewById(R.id.lv_content);
        // A comment posted from this screen is listed under 匿名用户, first in the row's text.
        await(() -> texts(list).startsWith("匿名用户|"));
        assertTrue(texts(list).endsWith("|晚上十点后还在施工|"));
    }

    @Test
    public void shareFromDetailAndSettings() throws Exception {
        String phone = signedIn();
        BaoLiaoDetailActivity d = detail(filed("树木倒伏" + phone, ""), 0);
        click(d, R.id.header_right_iv);
        Intent send = shared();
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("爆料的案件,已经处理完毕啦!"));
        // The share text ends with a space and the app's store address.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://android.myapp.com/myapp/detail.htm?apkName=com.pritarix.citizens"));
        // Settings shares the same store address, under a different subject.
        click(start(SettingActivity.class), R.id.tv_share);
        send = shared();
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("致力于解决您关心的民生问题。"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://android.myapp.com/myapp/detail.htm?apkName=com.pritarix.citizens"));
    }

    @Test
    public void mapShowsReportAndOwnPosition() throws Exception {
        String phone = signedIn();
        String content = "路面塌陷" + phone;
        BaoLiaoDetailActivity d = detail(filed(content, ""), 0);
        click(d, R.id.tv_address);
        MapShowActivity m = follow(MapShowActivity.class);
        BaiduMap map = ((MapView) m.findViewById(R.id.map_view)).getMap();
        // Before any location fix, only the report's marker exists.
        assertEquals(1, map.getOverlays().size());
        Marker report = map.getOverlays().get(0);
        assertEquals(30.25, report.getPosition().latitude, 1e-9);
        assertEquals(120.16, report.getPosition().longitude, 1e-9);
        assertEquals(R.drawable.marker_default, report.getIcon().getResourceId());
        assertEquals(report.getPosition(), map.getInfoWindow().getPosition());
        // The info window's label reads the report address, with the separators removed.
        assertEquals("爆料地址:和平路" + content, texts(map.getInfoWindow().getBitmapDescriptor().getView()).replace("|", ""));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.3);
        fix.setLongitude(120.2);
        shadowOf((LocationManager) m.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The fix adds a second marker for the device's own position, after the report marker.
        await(() -> map.getOverlays().size() == 2);
        Marker own = map.getOverlays().get(1);
        assertEquals(30.3, own.getPosition().latitude, 1e-9);
        assertEquals(120.2, own.getPosition().longitude, 1e-9);
        assertEquals(R.drawable.marker_gps_no_sharing, own.getIcon().getResourceId());
    }

    @Test
    public void galleryLoopsPagesAndBadgeFollows() throws Exception {
        String phone = signedIn();
        CollectBean b = filed("乱贴广告" + phone, "a.jpg");
        backend.addDoneStep(b.getId(), "李四", "已清除", "b.jpg", "c.jpg");
        BaoLiaoDetailActivity d = detail(item(b.getContent()), 0);
        AutoLoopViewPager pager = d.findViewById(R.id.pager);
        View badge = d.findViewById(R.id.iv_statu);
        // Three photos (a.jpg before; b.jpg and c.jpg after) make 5 pages, counting a twin at each
        // end: page 0 repeats the last photo and page 4 the first.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The first photo is a before photo, so the badge shows not handled; after photos show
        // handled.
        assertEquals(R.drawable.no_chuli, icon(badge));
        // the twin left of page 1 is the last photo
        assertTrue(page(pager, -1).performClick());
        ImageShowActivity show = follow(ImageShowActivity.class);
        assertEquals(Arrays.asList("a.jpg", "b.jpg", "c.jpg"), Arrays.asList(show.getIntent().getStringArrayExtra("path")));
        // The viewer gets all three paths and opens on index 2, c.jpg.
        assertEquals(2, ((ViewPager) show.findViewById(R.id.vp_image)).getCurrentItem());
        // auto scroll every 3 s: 2 (an after-photo), 3, then n+1 settles back on 1
        frames(pager, 3500);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.drawable.is_chuli, icon(badge));
        frames(pager, 3000);
        frames(pager, 3000);
        // Moving onto twin page 4 lands back on page 1, the first photo.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.no_chuli, icon(badge));
        // a swipe back onto the twin at 0 settles on page n
        pager.setCurrentItem(0, true);
        frames(pager, 1000);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(R.drawable.is_chuli, icon(badge));
    }
}
