/*
 * Covers the VIP trial granted through the rewarded-ad layer on MainActivity, its seven-day
 * lifetime, the ad time-out and TaskAd paths, and DialogUtil's permission dialogs. Each test
 * starts from a freshly built MainActivity. The shared callBack counts how many confirm and refuse
 * taps actually reached the caller.
 */
package com.sydarex.pwc.hwbj4;

import android.widget.TextView;

import com.bafenyi.zh.bafenyilib.config.BFYConfig;
import com.bfy.adlibrary.BFYAdMethod;
import com.sydarex.pwc.hwbj4.util.CommonUtil;
import com.sydarex.pwc.hwbj4.util.DialogUtil;
import com.sydarex.pwc.hwbj4.util.OnClickCallBack;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class VipTrialTest extends AppTestBase {
    private MainActivity main;
    /**
     * Slot 0 counts OnConfirm calls and slot 1 counts OnRejection calls. JUnit creates a new
     * instance for each test method, so the counts start at zero in every test.
     */
    private final int[] confirmedRefused = new int[2];
    private final OnClickCallBack callBack = new OnClickCallBack() {
        @Override
        public void OnConfirm() {
            confirmedRefused[0]++;
        }

        @Override
        public void OnRejection() {
            confirmedRefused[1]++;
        }
    };

    @Before
    public void openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) inTopLayer(main, id)).getText().toString();
    }

    /**
     * Reads the status label on the main screen itself, which is compared with vip_state_on and
     * vip_state_off.
     */
    private String vipState() {
        return ((TextView) main.findViewById(R.id.tvVipState)).getText().toString();
    }

    @Test
    public void trialFromMainActivityGrantsVip() {
        assertEquals(main.getString(R.string.vip_state_off), vipState());
        click(main.findViewById(R.id.tvGetVip));
        takeVipTrial(main);
        assertTrue(CommonUtil.getVip());
        assertEquals(main.getString(R.string.vip_state_on), vipState());
    }

    @Test
    // The app's System.currentTimeMillis() follows the Robolectric clock only where instrumented.
    @Config(instrumentedPackages = {"com.sydarex.pwc.hwbj4.util", "com.sydarex.pwc.hwbj4.service"})
    public void vipLastsSevenDays() {
        click(main.findViewById(R.id.tvGetVip));
        takeVipTrial(main);
        // One minute short of seven days after the trial, VIP still holds. A further day puts it
        // past seven days and it lapses, so a newly built MainActivity must show the off label.
        ShadowSystemClock.advanceBy(Duration.ofDays(7).minusMinutes(1));
        assertTrue(CommonUtil.getVip());
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        assertFalse(CommonUtil.getVip());
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(main.getString(R.string.vip_state_off), ((TextView) later.findViewById(R.id.tvVipState)).getText().toString());
    }

    @Test
    public void adTimeOutFailsOnceThenGrants() {
        click(main.findViewById(R.id.tvGetVip));
        // The first request has no ad available. After 3 seconds it fails with the failure toast
        // and no claim button.
        click(inTopLayer(main, R.id.rtl_remove_ad));
        assertNotNull(inTopLayer(main, R.id.ivLoading));
        idleFor(Duration.ofSeconds(3));
        assertNull(inTopLayer(main, R.id.ivLoading));
        assertEquals("加载失败，请重试！", latestToast());
        assertNull(inTopLayer(main, R.id.tv_get_immediately));

        // A second request, still without an ad, shows tv_get_immediately after 3 seconds instead
        // of failing again.
        click(inTopLayer(main, R.id.rtl_remove_ad));
        idleFor(Duration.ofSeconds(3));
        assertNotNull(inTopLayer(main, R.id.tv_get_immediately));

        // Starting with an ad available shows no loading view. Once the ad closes as watched,
        // tvUseNow grants VIP.
        BFYAdMethod.setAdAvailable(true);
        click(inTopLayer(main, R.id.rtl_start));
        assertNull(inTopLayer(main, R.id.ivLoading));
        BFYAdMethod.closeAd(true);
        click(inTopLayer(main, R.id.tvUseNow));
        assertTrue(CommonUtil.getVip());
    }

    @Test
    public void withoutTaskAdTheTaskAndGiveUpDialogsClaimAfterFiveSeconds() {
        // With TaskAd set to "false", a 5-second countdown starts after the first ad closes. The
        // loop runs once claiming directly and once after closing into the give-up dialog, whose
        // label counts down too.
        BFYConfig.setOtherParamsForKey("TaskAd", "false");
        BFYAdMethod.setAdAvailable(true);
        for (boolean giveUp : new boolean[]{false, true}) {
            click(main.findViewById(R.id.tvGetVip));
            click(inTopLayer(main, R.id.rtl_remove_ad));
            BFYAdMethod.closeAd(true);
            assertEquals("5s后自动领取", text(R.id.tv_get_immediately));
            if (giveUp) {
                click(inTopLayer(main, R.id.iv_close));
                assertTrue(text(R.id.tv_give_up).endsWith("s后自动领取"));
            }
            // After 5 seconds the second ad closes as watched, and 100 ms later tvUseNow must be
            // present on both paths.
            idleFor(Duration.ofSeconds(5));
            BFYAdMethod.closeAd(true);
            idleFor(Duration.ofMillis(100));
            assertNotNull(inTopLayer(main, R.id.tvUseNow));
            click(inTopLayer(main, R.id.tvUseNow));
        }
        assertTrue(CommonUtil.getVip());
    }

    @Test
    public void permissionIsExplainedOncePerType() {
        // Types 1 and 2 both explain storage. Even types are confirmed with tvKnow and odd types
        // refused with tvRefuse, giving 3 confirms (0, 2, 4) and 2 refusals (1, 3).
        String[] explained = {"读取电话状态权限", "存储权限", "存储权限", "查看app使用情况权限", "允许显示在其他应用上层权限"};
        for (int type = 0; type < 5; type++) {
            DialogUtil.setPermission(main, type, callBack);
            assertTrue(text(R.id.tvContent).contains(explained[type]));
            click(inTopLayer(main, type % 2 == 0 ? R.id.tvKnow : R.id.tvRefuse));
            assertNull(inTopLayer(main, R.id.tvContent));
            // The 500 ms idle clears the tap guard. A second request for the same type must not
            // show the dialog again, only a toast pointing to system settings; for types 0 to 2
            // that toast names storage.
            idleFor(Duration.ofMillis(500));
            DialogUtil.setPermission(main, type, callBack);
            assertNull(inTopLayer(main, R.id.tvContent));
            assertTrue(latestToast().startsWith("请到系统设置中开启" + (type < 3 ? "存储权限" : type == 3 ? "查看app使用情况权限" : "允许显示在其他应用上层权限")));
        }
        assertEquals(3, confirmedRefused[0]);
        assertEquals(2, confirmedRefused[1]);
    }

    @Test
    public void fastRepeatedTapsAreDropped() {
        // The second dialog's tvKnow tap follows the first at once and is dropped: the count stays
        // at 1 and the dialog stays open. After 500 ms the same tap goes through.
        DialogUtil.setPermission(main, 0, callBack);
        click(inTopLayer(main, R.id.tvKnow));
        DialogUtil.setPermission(main, 1, callBack);
        click(inTopLayer(main, R.id.tvKnow));
        assertEquals(1, confirmedRefused[0]);
        assertNotNull(inTopLayer(main, R.id.tvContent));
        idleFor(Duration.ofMillis(500));
        click(inTopLayer(main, R.id.tvKnow));
        assertEquals(2, confirmedRefused[0]);
        assertNull(inTopLayer(main, R.id.tvContent));
    }
}
