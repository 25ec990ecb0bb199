/*
 * Robolectric tests for place and profile flows against the stub backend inherited from AppHost.
 * They cover filing a report with a type, text, gallery photo and map point; picking a point on
 * the map; editing nick, area and sex; uploading an avatar; and the city list. Screens started for
 * a result are driven by hand: open takes the caller's pending for-result intent and starts that
 * screen with it. back then hands the finished screen's code and data to the caller, so each step
 * runs caller, child, caller in order. Checks cover both what screens show and what the backend
 * stored and serves back.
 */
package com.pritarix.citizens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.pritarix.citizens.ui.AreaListActivity;
import com.pritarix.citizens.ui.CaseEditActivity;
import com.pritarix.citizens.ui.CityListActivity;
import com.pritarix.citizens.ui.MapSelectorActivity;
import com.pritarix.citizens.ui.NickUpdateActivity;
import com.pritarix.citizens.ui.SexUpdateActivity;
import com.pritarix.citizens.ui.UserInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PlaceTest extends AppHost {

    private static Address address(String line, String city) {
        Address a = new Address(Locale.CHINA);
        a.setAddressLine(0, line);
        a.setLocality(city);
        return a;
    }

    /** The screen the caller started for a result, started as Android would. */
    private static <T extends Activity> T open(Activity caller, Class<T> screen, Intent[] request) {
        // Takes the caller's pending request off its queue; the assertion fails if the caller
        // started some other screen. request[0] carries the intent out so back can answer that
        // same request.
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        request[0] = next.intent;
        return start(screen, next.intent);
    }

    /** Hands a finished screen's result back to its caller. */
    private static void back(Activity caller, Intent request, Activity screen) {
        // The screen must already have finished; its result code and data go back unchanged.
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Builds each row from the adapter and clicks its tv_city view itself, not the list item, so
     * the handler on that view runs. Throws AssertionError when no row has the text.
     */
    private static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView tv = row.findViewById(R.id.tv_city);
            if (text.equals(tv.getText().toString())) {
                assertTrue(tv.performClick());
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Fetches a stored file by name from the backend's file host, so uploaded bytes can be
     * compared with what was sent.
     */
    private static byte[] download(String name) throws Exception {
        Request get = new Request.Builder().url(backend.fileHost() + "appdownload/download/" + name).build();
        return new OkHttpClient().newCall(get).execute().body().bytes();
    }

    @Test
    public void caseEditReportsTypeTextPhotoAndPlace() throws Exception {
        signedIn();
        // newPhone serves only as a unique suffix here.
        String word = "井盖缺失" + newPhone();
        CaseEditActivity edit = start(CaseEditActivity.class);
        Spinner type = edit.findViewById(R.id.sp_type);
        // The type spinner fills asynchronously, with five entries.
        await(() -> type.getAdapter() != null && type.getAdapter().getCount() == 5);
        // Position 2 is the type that the backend stores as sort hjws below.
        type.setSelection(2);
        type(edit, R.id.et_content, word);

        click(edit, R.id.bt_add_img);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The content resolver serves these five bytes for the picked URI; the same bytes must
        // come back from the backend after submit.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        byte[] bytes = {1, 2, 3, 4, 5};
        shadowOf(edit.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(bytes));
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        ViewGroup thumbs = edit.findViewById(R.id.ly_imgs);
        await(() -> thumbs.getChildCount() == 1);

        click(edit, R.id.tv_local);
        Intent place = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MapSelectorActivity.class.getName(), place.getComponent().getClassName());
        // The map screen gets the current point; result code 8, used next, is the one the map
        // selector test asserts.
        assertTrue(place.hasExtra("latitude") && place.hasExtra("longitude"));
        // MapSelectorActivity's answer (its own test runs it)
        shadowOf(edit).receiveResult(place, 8, new Intent().putExtra("result", "中山路18号")
                .putExtra("latitude", 30.25).putExtra("longitude", 120.16));
        assertEquals("中山路18号", ((TextView) edit.findViewById(R.id.tv_local)).getText().toString());

        int before = backend.reports().size();
        click(edit, R.id.bt_submit);
        awaitToast("爆料成功");
        assertTrue(edit.isFinishing());
        assertEquals(before + 1, backend.reports().size());
        // Reports are newest first, so index 0 is the one just filed.
        Map<String, Object> report = backend.reports().get(0);
        assertEquals(word, report.get("content"));
        assertEquals("hjws", report.get("sort"));
        assertEquals("中山路18号", report.get("local"));
        // Coordinates are stored as text.
        assertEquals("30.25", report.get("lat"));
        assertEquals("120.16", report.get("lon"));
        String[] imgs = (String[]) report.get("imgs");
        assertEquals(1, imgs.length);
        assertArrayEquals(bytes, download(imgs[0]));
        // The search list served to the app must contain the new text and its image name.
        String list = post("appcollecController/getlist.do", "apptoken", prefs().getString("apptoken", ""),
                "seach", word, "currentPage", "1", "showCount", "10");
        assertTrue(list, list.contains(word) && list.contains(imgs[0]));
    }

    @Test
    public void caseEditRefusesEmptyTextAndMissingPlace() throws Exception {
        signedIn();
        CaseEditActivity edit = start(CaseEditActivity.class);
        // Checks run content first, then place; neither failure shows a dialog or leaves the
        // screen.
        click(edit, R.id.bt_submit);
        awaitToast("请填写爆料内容");
        type(edit, R.id.et_content, "路灯不亮");
        click(edit, R.id.bt_submit);
        awaitToast("请选择爆料地点");
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void mapSelectorGeocodesMapMoveAndReturnsCode8() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapSelectorActivity.class)
                .putExtra("latitude", 30.0).putExtra("longitude", 120.0);
        MapSelectorActivity map = start(MapSelectorActivity.class, intent);
        // No geocoder result is set yet, so the opening point finds no address, and confirming
        // without one toasts and stays.
        awaitToast("抱歉,未找到结果");
        map.findViewById(R.id.ly_bottom).performClick();
        awaitToast("定位信息获取失败");
        assertFalse(map.isFinishing());

        // With a result set on the SDK's geocoder, moving the map reverse-geocodes the new center
        // and shows its address line.
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Collections.singletonList(address("解放路5号", "杭州市")));
        ((MapView) map.findViewById(R.id.bmapView)).getMap()
                .animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(30.27, 120.15)));
        assertEquals("地址:解放路5号", ((TextView) map.findViewById(R.id.tv_result)).getText().toString());
        map.findViewById(R.id.ly_bottom).performClick();
        assertTrue(map.isFinishing());
        // Confirming finishes with code 8, the address line and the moved-to coordinates.
        assertEquals(8, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        assertEquals("解放路5号", result.getStringExtra("result"));
        assertEquals(30.27, result.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(120.15, result.getDoubleExtra("longitude", 0), 1e-9);
    }

    @Test
    public void userInfoPostsAndStoresNickAreaSex() throws Exception {
        String phone = signedIn();
        UserInfoActivity info = start(UserInfoActivity.class);
        // One slot is reused by the three open and back pairs; each open overwrites it.
        Intent[] request = new Intent[1];

        click(info, R.id.ry_nick);
        NickUpdateActivity nick = open(info, NickUpdateActivity.class, request);
        type(nick, R.id.et_nick, "小王");
        click(nick, R.id.header_right_tv);
        back(info, request[0], nick);
        // Both the backend record and the local preferences must get the new nick.
        await(() -> "小王".equals(backend.user(phone).get("name")) && "小王".equals(prefs().getString("name", "")));

        click(info, R.id.ry_city);
        AreaListActivity area = open(info, AreaListActivity.class, request);
        ListView areas = area.findViewById(R.id.city_listview);
        // The same list view first shows 34 provinces, then, after one is tapped, its 11 cities.
        await(() -> areas.getAdapter().getCount() == 34);
        clickRow(areas, "河北省");
        await(() -> areas.getAdapter().getCount() == 11);
        clickRow(areas, "唐山市");
        back(info, request[0], area);
        // Province and city are joined with a hyphen on screen, in the backend and in preferences
        // alike.
        assertEquals("河北省-唐山市", ((TextView) info.findViewById(R.id.tv_city)).getText().toString());
        await(() -> "河北省-唐山市".equals(backend.user(phone).get("addr")) && "河北省-唐山市".equals(prefs().getString("addr", "")));

        click(info, R.id.ry_sex);
        SexUpdateActivity sex = open(info, SexUpdateActivity.class, request);
        sex.findViewById(R.id.rb_woman).performClick();
        click(sex, R.id.header_right_tv);
        back(info, request[0], sex);
        assertEquals("女", ((TextView) info.findViewById(R.id.tv_sex)).getText().toString());
        // Woman is shown as 女 and stored as 2.
        await(() -> "2".equals(backend.user(phone).get("sex")) && "2".equals(prefs().getString("sex", "")));
    }

    @Test
    public void userInfoUploadsGalleryAvatarAndPostsFace() throws Exception {
        String phone = signedIn();
        // Storage is mounted so the cropped photo has a place to be saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserInfoActivity info = start(UserInfoActivity.class);
        click(info, R.id.ry_header);
        // Tapping the header row opens a popup; its gallery entry is found by its text.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ArrayList<View> gallery = new ArrayList<>();
        popup.findViewsWithText(gallery, "从相册选择", View.FIND_VIEWS_WITH_TEXT);
        gallery.get(0).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/9");
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // The picked URI is passed on to a crop request, whose result carries the bitmap under
        // data.
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(photo, crop.getData());
        Bitmap picked = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        File album = new File(Environment.getExternalStorageDirectory(), "citizens");
        assertTrue(album.createNewFile()); // a file where the album folder goes: the photo can't be saved
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        // With the blocking file removed, the same crop result is handled again, now saving and
        // uploading.
        assertTrue(album.delete());
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        await(() -> !backend.user(phone).get("face").isEmpty());
        String face = prefs().getString("face", "");
        // The backend keeps the face name followed by ';'.
        assertEquals(face + ";", backend.user(phone).get("face"));
        assertTrue(download(face).length > 0);
    }

    @Test
    public void cityListReturnsProvinceCityAndCode() throws Exception {
        CityListActivity list = start(CityListActivity.class, new Intent(RuntimeEnvironment.getApplication(), CityListActivity.class));
        ListView rows = list.findViewById(R.id.city_listview);
        // Position 0 is the located-city header, so position 3 is the province 河北省, and tapping it
        // swaps in its cities.
        rows.performItemClick(null, 3, 3);
        assertEquals("石家庄市", rows.getAdapter().getItem(1));
        // Tapping a city finishes with code 3 and its province, city and 12-digit code.
        rows.performItemClick(null, 2, 2);
        assertEquals(3, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals("河北省", result.getStringExtra("province"));
        assertEquals("唐山市", result.getStringExtra("city"));
        assertEquals("130200000000", result.getStringExtra("code"));

        list = start(CityListActivity.class, new Intent(RuntimeEnvironment.getApplication(), CityListActivity.class));
        ((ListView) list.findViewById(R.id.city_listview)).performItemClick(null, 1, 1);
        result = shadowOf(list).getResultIntent();
        assertEquals("北京市", result.getStringExtra("province"));
        assertFalse(result.hasExtra("city"));
        assertEquals("110000000000", result.getStringExtra("code"));
    }

    @Test
    public void cityListShowsAndReturnsLocatedCity() throws Exception {
        CityListActivity list = start(CityListActivity.class, new Intent(RuntimeEnvironment.getApplication(), CityListActivity.class));
        ListView rows = list.findViewById(R.id.city_listview);
        TextView header = rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_address);
        // Before a location is known, tapping the header does nothing.
        rows.performItemClick(null, 0, 0);
        assertFalse(list.isFinishing());

        // Reaches the screen's private location_result field and its geocoder by name, so renaming
        // either field breaks this test.
        Object utils = ReflectionHelpers.getField(list, "location_result");
        Geocoder geocoder = ReflectionHelpers.getField(utils, "geocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address("西湖区文三路90号", "杭州市")));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.28);
        fix.setLongitude(120.13);
        // A simulated GPS fix makes the located city appear in the header.
        shadowOf((LocationManager) list.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        await(() -> "杭州市".equals(header.getText().toString()));
        // Once the header shows the city, tapping it returns that city.
        rows.performItemClick(null, 0, 0);
        assertTrue(list.isFinishing());
        assertEquals("杭州市", shadowOf(list).getResultIntent().getStringExtra("city"));
    }
}
