/*
 * Robolectric tests that drive the app's main screens against the stub backend inherited from
 * AppHost. They cover tab switching and the two-press exit, hot and new report lists with paging,
 * search, the home tiles, the mine page, and the user's own reports, follows, comments and
 * messages. They also cover settings, feedback and the load-more list widget on its own. Each test
 * seeds data through backend calls or HTTP posts, starts a screen, then waits until its list or
 * texts match what the backend holds. Texts carry System.nanoTime() so data left by other tests on
 * the shared backend does not match.
 */
package com.pritarix.citizens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.graphics.drawable.TransitionDrawable;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.pritarix.citizens.bean.CollectBean;
import com.pritarix.citizens.ui.AboutActivity;
import com.pritarix.citizens.ui.BaoLiaoActivity;
import com.pritarix.citizens.ui.BaoLiaoDetailActivity;
import com.pritarix.citizens.ui.CaseEditActivity;
import com.pritarix.citizens.ui.ConcernUsActivity;
import com.pritarix.citizens.ui.FeetBackActivity;
import com.pritarix.citizens.ui.HomeActivity;
import com.pritarix.citizens.ui.LoginActivity;
import com.pritarix.citizens.ui.MainActivity;
import com.pritarix.citizens.ui.MineActivity;
import com.pritarix.citizens.ui.MineToCommentActivity;
import com.pritarix.citizens.ui.MyBaoLiaoActivity;
import com.pritarix.citizens.ui.MyCommentActivity;
import com.pritarix.citizens.ui.MyConcernActivity;
import com.pritarix.citizens.ui.SearchActivity;
import com.pritarix.citizens.ui.SettingActivity;
import com.pritarix.citizens.ui.SystemMsgActivity;
import com.pritarix.citizens.ui.UserInfoActivity;
import com.pritarix.citizens.ui.WebViewActivity;
import com.pritarix.citizens.ui.loadmore.LoadMoreListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class MainScreensTest extends AppHost {

    private static String title(Activity screen) {
        return text(screen, R.id.header_title_tv);
    }

    /**
     * Reads a real drawable from the source tree by a relative path, so tests must run with the
     * module root as working directory.
     */
    private static byte[] png() throws Exception {
        return Files.readAllBytes(Paths.get("src/main/res/drawable/avator_default.png"));
    }

    private static LoadMoreListView list(Activity screen) {
        return (LoadMoreListView) screen.findViewById(R.id.lm_listview);
    }

    /**
     * Goes through the wrapped adapter so the load-more footer is not counted; the cast fails on a
     * list whose adapter is not header-wrapped.
     */
    private static List<Object> items(ListView list) {
        List<Object> out = new ArrayList<>();
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        for (int i = 0; i < a.getWrappedAdapter().getCount(); i++) out.add(a.getWrappedAdapter().getItem(i));
        return out;
    }

    /**
     * Every item must be a CollectBean.
     */
    private static List<String> ids(ListView list) {
        List<String> out = new ArrayList<>();
        for (Object o : items(list)) out.add(((CollectBean) o).getId());
        return out;
    }

    /**
     * Builds a fresh row view from the adapter's current data on each call, so checks made after
     * an await see the latest contents; positions include the footer.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * The footer is the last position because getCount includes it; with ten items plus footer,
     * last is 10.
     */
    private static void clickFooter(ListView list) {
        int last = list.getCount() - 1;
        list.performItemClick(row(list, last), last, 0);
    }

    @Test
    public void mainTabsNewVersionMarkLogoutToLoginAndBackTwice() throws Exception {
        // Version 2 is published so the startup check finds a newer one; finally restores version
        // 1, which the settings test expects as current.
        backend.publishVersion(2, "2.0", "修复问题", new byte[]{1});
        try {
            MainActivity main = start(MainActivity.class);
            await(() -> prefs().getBoolean("version", false));
            TabHost tabs = main.getTabHost();
            click(main, R.id.tab_4);
            assertEquals("fourTab", tabs.getCurrentTabTag());
            click(main, R.id.tab_3);
            assertEquals("threeTab", tabs.getCurrentTabTag());
            click(main, R.id.tab_1);
            assertEquals("oneTab", tabs.getCurrentTabTag());
            // The second tab does not switch tabs; it starts the report editor.
            click(main, R.id.tab_2);
            next(CaseEditActivity.class);
            // MineActivity is started from the fourth tab's content intent so its rows and results
            // can be driven directly.
            MineActivity mine = start(MineActivity.class, shadowOf(shadowOf(tabs).getSpecByTag("fourTab")).getContentAsIntent());
            click(mine, R.id.ry_setting);
            // Result code 2 is what SettingActivity sets on logout, as the settings test asserts;
            // receiving it must open login and finish both the main and mine screens.
            shadowOf(mine).receiveResult(next(SettingActivity.class), 2, null);
            idle();
            next(LoginActivity.class);
            assertTrue(main.isFinishing() && mine.isFinishing());

            MainActivity other = start(MainActivity.class);
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            // Two back presses with no time passing between them: the first only toasts and keeps
            // the screen, the second finishes it.
            other.dispatchKeyEvent(back);
            assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
            assertFalse(other.isFinishing());
            other.dispatchKeyEvent(back);
            assertTrue(other.isFinishing());
        } finally {
            backend.publishVersion(1, "1.0", "", new byte[]{1});
        }
    }

    @Test
    public void baoLiaoHotAndNewListsSecondPageDetailAndSearch() throws Exception {
        signedIn();
        String word = "路灯" + System.nanoTime();
        // The first report filed is the oldest of the twelve; it alone gets a follow and a comment
        // below.
        String oldest = report(word + 0, "");
        for (int i = 1; i < 12; i++) report(word + i, "");
        post("appcollecController/attention.do", "apptoken", token(), "fid", oldest);
        post("appcollecController/discuss.do", "apptoken", token(), "fid", oldest, "content", "同感");
        List<Map<String, Object>> byNew = backend.reports(), byHeat = new ArrayList<>(byNew);
        // Expected hot order is descending by total plus attentiontotal. List.sort is stable, so
        // equal sums keep the backend's order, which is newest first.
        byHeat.sort(Comparator.comparingInt(r -> -((Integer) r.get("total") + (Integer) r.get("attentiontotal"))));
        List<String> hot = new ArrayList<>(), fresh = new ArrayList<>();
        // At most two pages of ten, fewer if the backend holds fewer reports.
        for (int i = 0; i < Math.min(20, byNew.size()); i++) {
            hot.add((String) byHeat.get(i).get("id"));
            fresh.add((String) byNew.get(i).get("id"));
        }

        BaoLiaoActivity screen = start(BaoLiaoActivity.class);
        LoadMoreListView list = list(screen);
        await(() -> ids(list).size() == 10);
        assertEquals(hot.subList(0, 10), ids(list));
        // Row 0 shows the hottest report's local field as its address.
        assertEquals(byHeat.get(0).get("local"), text(row(list, 0), R.id.tv_add));
        clickFooter(list);
        // The footer click loads page two, appended after the first ten.
        await(() -> ids(list).size() == hot.size());
        assertEquals(hot, ids(list));

        screen.findViewById(R.id.rb_new).performClick();
        await(() -> ids(list).size() == 10);
        assertEquals(fresh.subList(0, 10), ids(list));
        // The newest report is word + 11, the last one filed.
        assertEquals(word + 11, text(row(list, 0), R.id.tv_content));
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(word + 11, text(follow(BaoLiaoDetailActivity.class), R.id.tv_content));
        click(screen, R.id.header_right_iv);
        next(SearchActivity.class);

        // back on hot, the next page is hot's own third one
        screen.findViewById(R.id.rb_hot).performClick();
        clickFooter(list);
        TextView footer = (TextView) row(list, list.getCount() - 1).findViewById(R.id.load_more_tv);
        // The third page may be short or empty, so the test waits for the footer to leave its
        // loading text rather than for a count.
        await(() -> !"正在加载...".equals(footer.getText().toString()));
        // The expected list grows by hot entries 20 to 29, as far as the backend has them.
        for (int i = hot.size(); i < Math.min(30, byHeat.size()); i++) hot.add((String) byHeat.get(i).get("id"));
        assertEquals(hot, ids(list));
    }

    @Test
    public void searchFindsReportsHoldingTheWordAndEmptyWordToasts() throws Exception {
        signedIn();
        String word = "井盖" + System.nanoTime();
        // The image field is the uploaded file name followed by ';'.
        report("东门" + word + "松动", upload(png(), "a.png") + ";");
        report("别的问题" + System.nanoTime(), "");
        SearchActivity screen = start(SearchActivity.class);
        // Searching with no word must only toast.
        click(screen, R.id.bt_search);
        awaitToast("请输入搜索关键字");
        type(screen, R.id.et_search, word);
        click(screen, R.id.bt_search);
        // Exactly one match, since the word is unique to this run and only the first report holds
        // it.
        await(() -> items(list(screen)).size() == 1);
        View row = row(list(screen), 0);
        assertEquals("东门" + word + "松动", text(row, R.id.tv_content));
        // The row's image arrives asynchronously, so the test waits for a drawable.
        await(() -> ((ImageView) row.findViewById(R.id.iv_content)).getDrawable() != null);
    }

    @Test
    public void homeTileOpensWebPageAndMoreOpensConcernUs() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.ly_weather);
        WebViewActivity web = follow(WebViewActivity.class);
        assertEquals("天气预报", title(web));
        assertEquals("http://m.weathercn.com", ((WebView) web.findViewById(R.id.webView)).getUrl());
        click(home, R.id.ly_more);
        assertEquals("关注我们", title(follow(ConcernUsActivity.class)));
    }

    @Test
    public void mineShowsCityAndAvatarAndRowsOpenTheirScreens() throws Exception {
        signedIn();
        String face = upload(png(), "face.png");
        // Stored before the screen starts so it can read them when created.
        prefs().edit().putString("addr", "浙江省杭州市").putString("face", face).apply();
        MineActivity mine = start(MineActivity.class);
        assertEquals("浙江省杭州市", text(mine, R.id.tv_city));
        ImageView avatar = (ImageView) mine.findViewById(R.id.iv_bg);
        // The avatar counts as loaded once its drawable is a TransitionDrawable.
        await(() -> avatar.getDrawable() instanceof TransitionDrawable);

        // Rows and screens are paired by index, so both arrays must keep the same length and
        // order.
        int[] rows = {R.id.ry_info, R.id.ry_baoliao, R.id.ry_concern, R.id.ry_comment, R.id.ry_system, R.id.ry_setting};
        Class<?>[] screens = {UserInfoActivity.class, MyBaoLiaoActivity.class, MyConcernActivity.class,
                MyCommentActivity.class, SystemMsgActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(mine, rows[i]);
            next(screens[i]);
        }
    }

    @Test
    public void myBaoLiaoListsAndRatingMarksHandledReportRated() throws Exception {
        signedIn();
        String tag = String.valueOf(System.nanoTime());
        // One report stays in progress; the other gets a done step from the backend, which moves
        // it to the done tab.
        String keep = report("在办" + tag, ""), done = report("已办" + tag, "");
        backend.addDoneStep(done, "张三", "已清理");
        MyBaoLiaoActivity screen = start(MyBaoLiaoActivity.class);
        LoadMoreListView list = list(screen);
        // Equality with one id holds only while the signed-in user owns no other reports.
        await(() -> ids(list).equals(Collections.singletonList(keep)));
        screen.findViewById(R.id.rb_done).performClick();
        await(() -> ids(list).equals(Collections.singletonList(done)));
        // A handled report the user has not rated shows 待评价.
        assertEquals("待评价", text(row(list, 0), R.id.tv_status));

        // The row's status area, not the row itself, starts the rating screen.
        row(list, 0).findViewById(R.id.ry_status).performClick();
        Intent rate = next(MineToCommentActivity.class);
        MineToCommentActivity comment = start(MineToCommentActivity.class, rate);
        ((RatingBar) comment.findViewById(R.id.rb_speed)).setRating(4);
        ((RatingBar) comment.findViewById(R.id.rb_quality)).setRating(5);
        type(comment, R.id.et_content, "处理及时");
        click(comment, R.id.bt_upload);
        awaitToast("评论成功");
        assertTrue(comment.isFinishing());
        // The rating screen's result code is handed back to the list screen, which must then
        // refresh the row to 已评价.
        shadowOf(screen).receiveResult(rate, shadowOf(comment).getResultCode(), null);
        await(() -> "已评价".equals(text(row(list, 0), R.id.tv_status)));
    }

    @Test
    public void myListsPageOnInATabAfterTheOtherTab() throws Exception {
        signedIn();
        // Twelve followed reports are made: eleven in progress and one handled. That gives the
        // in-progress tab a full first page of ten plus one on page two. After a visit to the done
        // tab, going back and clicking the footer must load page two of the in-progress list,
        // giving 11.
        String done = report("已办" + System.nanoTime(), "");
        backend.addDoneStep(done, "张三", "已清理");
        post("appcollecController/attention.do", "apptoken", token(), "fid", done);
        for (int i = 0; i < 11; i++) {
            post("appcollecController/attention.do", "apptoken", token(), "fid", report("在办" + i + System.nanoTime(), ""));
        }
        // The same steps run for own reports and followed reports, since all twelve are both filed
        // and followed by the user.
        for (Class<? extends Activity> type : Arrays.asList(MyBaoLiaoActivity.class, MyConcernActivity.class)) {
            Activity screen = start(type);
            LoadMoreListView list = list(screen);
            await(() -> items(list).size() == 10);
            screen.findViewById(R.id.rb_done).performClick();
            await(() -> items(list).size() == 1);
            screen.findViewById(R.id.rb_keep).performClick();
            clickFooter(list);
            await(() -> items(list).size() == 11);
        }
    }

    @Test
    public void myConcernListsFollowedReportsAndRowOpensItsDetail() throws Exception {
        signedIn();
        String content = "关注" + System.nanoTime();
        String id = report(content, "");
        report("未关注" + System.nanoTime(), "");
        post("appcollecController/attention.do", "apptoken", token(), "fid", id);
        MyConcernActivity screen = start(MyConcernActivity.class);
        LoadMoreListView list = list(screen);
        await(() -> ids(list).equals(Collections.singletonList(id)));
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(content, text(follow(BaoLiaoDetailActivity.class), R.id.tv_content));
    }

    @Test
    public void myCommentListsOwnCommentsAndDeleteRemovesOne() throws Exception {
        signedIn();
        String id = report("评论" + System.nanoTime(), "");
        post("appcollecController/discuss.do", "apptoken", token(), "fid", id, "content", "第一条");
        post("appcollecController/discuss.do", "apptoken", token(), "fid", id, "content", "第二条");
        MyCommentActivity screen = start(MyCommentActivity.class);
        LoadMoreListView list = list(screen);
        await(() -> items(list).size() == 2);
        // Comments are listed newest first.
        assertEquals("第二条", text(row(list, 0), R.id.tv_comment));
        row(list, 0).findViewById(R.id.tv_del).performClick();
        await(() -> items(list).size() == 1);
        assertEquals("第一条", text(row(list, 0), R.id.tv_comment));
        // The backend is checked too, so the deletion was sent and not only dropped from the list.
        String mine = post("appcollecController/getlistdiscussByme.do", "apptoken", token());
        assertEquals(1, new JSONObject(mine).getJSONArray("pd").length());
    }

    @Test
    public void systemMessagesListWhatTheBackOfficePosted() throws Exception {
        // signedIn returns the phone number the message is addressed to.
        String phone = signedIn();
        backend.postMessage(phone, "系统通知", "您的爆料已受理");
        SystemMsgActivity screen = start(SystemMsgActivity.class);
        LoadMoreListView list = list(screen);
        await(() -> items(list).size() == 1);
        assertEquals("系统通知", text(row(list, 0), R.id.tv_type));
        assertEquals("您的爆料已受理", text(row(list, 0), R.id.tv_content));
    }

    @Test
    public void settingAboutManualCacheVersionCheckAndLogout() throws Exception {
        signedIn();
        // A five-byte file in the app's folder on external storage makes the cache size read 5B.
        File cache = new File(Environment.getExternalStorageDirectory(), "citizens/a.jpg");
        cache.getParentFile().mkdirs();
        Files.write(cache.toPath(), new byte[5]);
        SettingActivity screen = start(SettingActivity.class);
        assertEquals("市民通1.0", text(screen, R.id.tv_version));
        assertEquals("5B", text(screen, R.id.tv_cache_size));
        click(screen, R.id.tv_about);
        assertEquals("市民通1.0", text(follow(AboutActivity.class), R.id.tv_version));
        click(screen, R.id.tv_controller);
        Intent manual = next(WebViewActivity.class);
        assertEquals("操作手册", manual.getStringExtra("title"));
        assertTrue(manual.getStringExtra("url").endsWith("/smczsc/"));

        click(screen, R.id.ry_cache);
        // Clearing runs after the click returns; five seconds of simulated time let it finish and
        // report back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(cache.exists());
        assertEquals("无缓存", text(screen, R.id.tv_cache_size));
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());

        try {
            // With version 1 current the check only toasts; after version 2 is published the same
            // check shows the update dialog with the new version name.
            backend.publishVersion(1, "1.0", "", new byte[]{1});
            click(screen, R.id.ry_version);
            awaitToast("已是最新版本");
            backend.publishVersion(2, "2.0", "修复问题", new byte[]{1});
            click(screen, R.id.ry_version);
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertEquals("发现新版本 2.0", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dialog_title));
        } finally {
            backend.publishVersion(1, "1.0", "", new byte[]{1});
        }

        // The token is kept so that a request made with it after logout can show the backend's
        // answer, result 07.
        String tokenBefore = token();
        click(screen, R.id.bt_logout);
        await(screen::isFinishing);
        // Code 2 is the result MineActivity reacts to by opening login.
        assertEquals(2, shadowOf(screen).getResultCode());
        // Logout empties all preferences, not just the token.
        assertTrue(prefs().getAll().isEmpty());
        String answer = post("appcollecController/feedback.do", "apptoken", tokenBefore, "content", "x");
        assertEquals("07", new JSONObject(answer).getString("result"));
    }

    @Test
    public void feedbackStoredByBackendAndEmptyToasts() throws Exception {
        signedIn();
        FeetBackActivity screen = start(FeetBackActivity.class);
        // Counted before sending, so the test can show that an empty send stores nothing.
        int before = backend.feedbacks().size();
        click(screen, R.id.bt_send);
        awaitToast("请输入反馈内容");
        assertEquals(before, backend.feedbacks().size());
        String content = "希望增加夜间受理" + System.nanoTime();
        type(screen, R.id.et_content, content);
        click(screen, R.id.bt_send);
        awaitToast("感谢您的反馈");
        assertTrue(backend.feedbacks().contains(content));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loadMoreListPagesFiresAtEndStopsAfterShortPageShowsErrors() throws Exception {
        // LoadMoreListView is tested on its own in a bare Activity with two plain items.
        Activity host = start(Activity.class);
        LoadMoreListView list = new LoadMoreListView(host, null);
        list.setAdapter(new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        AtomicInteger fired = new AtomicInteger();
        list.setOnLoadMoreListener(fired::incrementAndGet);
        // With two items the footer is position 2.
        TextView footer = (TextView) row(list, 2).findViewById(R.id.load_more_tv);

        // A full page of ten means more may follow; the page of three further down means the end.
        list.updateLoadMoreViewText(Collections.nCopies(10, "x"));
        assertEquals("加载更多", footer.getText().toString());
        // The whole list is in view, but no scroll gesture has been reported, so nothing fires
        // yet.
        list.onScroll(list, 0, 3, 3);
        assertEquals(0, fired.get());
        // A footer click fires once and shows the loading text; a second click while loading does
        // not fire.
        clickFooter(list);
        assertEquals(1, fired.get());
        assertEquals("正在加载...", footer.getText().toString());
        clickFooter(list);
        // After a touch scroll, reaching the end still does not fire while a load is pending. Once
        // onLoadMoreComplete clears it, the same scroll fires the second load.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.onScroll(list, 0, 3, 3);
        assertEquals(1, fired.get());
        list.onLoadMoreComplete();
        list.onScroll(list, 0, 3, 3);
        assertEquals(2, fired.get());
        list.onLoadMoreComplete();
        // An error text replaces the footer text.
        list.setLoadMoreViewTextError("服务器连接超时");
        assertEquals("服务器连接超时", footer.getText().toString());

        list.updateLoadMoreViewText(Collections.nCopies(3, "x"));
        assertEquals("没有更多了", footer.getText().toString());
        // After the last page, neither a footer click nor reaching the end fires.
        clickFooter(list);
        list.onScroll(list, 0, 3, 3);
        assertEquals(2, fired.get());
    }
}
