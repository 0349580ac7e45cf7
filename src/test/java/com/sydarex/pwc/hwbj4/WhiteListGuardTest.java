/*
 * Tests the white-list screen and the background guard. Fake packages installed in the shadow
 * PackageManager give the list its rows. For VIP users a row toggle changes WhiteListHelper's
 * count for that app; other users are sent to VipCenterActivity instead. The guard tests turn on
 * the usage and overlay switches and start a planting session from the focus settings. They check
 * that BackgroundService1 starts only when both switches are on, and that it answers foreground
 * events from apps not on the list.
 */
package com.sydarex.pwc.hwbj4;

import android.app.Activity;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.sydarex.pwc.hwbj4.service.BackgroundService1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.core.data.local.dao.WhiteListHelper;
import app.core.data.local.model.AppItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WhiteListGuardTest extends AppTestBase {

    /**
     * Registers a minimal package whose label is its package name, such as com.example.chat, so
     * the row's app name is that string.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Clicks the entry and builds WhiteListActivity from the intent MainActivity started.
     */
    private static WhiteListActivity openWhiteList(MainActivity main) {
        click(main.findViewById(R.id.tvWhiteList));
        return Robolectric.buildActivity(WhiteListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Forces a 720 by 5000 measure and layout so rows are bound; otherwise the holder lookup would
     * return null.
     */
    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rvWhiteList);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A row counts as checked only when its iv_check drawable was created from ic_check_on.
     */
    private static boolean checked(Activity activity, int position) {
        ImageView check = row(activity, position).findViewById(R.id.iv_check);
        return shadowOf(check.getDrawable()).getCreatedFromResId() == R.mipmap.ic_check_on;
    }

    private static String name(Activity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.tv_app_name)).getText().toString();
    }

    @Test
    public void vipUserTogglesAnAppInAndOutOfTheWhiteList() {
        install("com.example.chat");
        install("com.example.notes");
        MainActivity main = main();
        click(main.findViewById(R.id.tvGetVip));
        takeVipTrial(main);
        WhiteListActivity list = openWhiteList(main);
        // The test reads row 0's name instead of assuming which package is listed first.
        String app = name(list, 0);
        assertFalse(checked(list, 0));

        // One click adds the app, so only row 0 is checked, its count is 1 and row 1's stays 0. A
        // second click removes it again.
        click(row(list, 0));
        assertTrue(checked(list, 0));
        assertFalse(checked(list, 1));
        assertEquals(1, WhiteListHelper.getWhiteListCount(app));
        assertEquals(0, WhiteListHelper.getWhiteListCount(name(list, 1)));

        click(row(list, 0));
        assertFalse(checked(list, 0));
        assertEquals(0, WhiteListHelper.getWhiteListCount(app));
    }

    @Test
    public void userWithoutVipIsSentToVipCenterAndChangesNothing() {
        install("com.example.chat");
        WhiteListActivity list = openWhiteList(main());
        // Without VIP, a click changes neither the row nor the store. It starts VipCenterActivity
        // for a result with request code 1007.
        click(row(list, 0));
        assertFalse(checked(list, 0));
        assertEquals(0, WhiteListHelper.getWhiteListCount("com.example.chat"));
        ShadowActivity.IntentForResult sent = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(VipCenterActivity.class.getName(), sent.intent.getComponent().getClassName());
        assertEquals(1007, sent.requestCode);

        // Taking the trial in the VIP center sets RESULT_OK for its caller and finishes the
        // activity.
        VipCenterActivity vipCenter = Robolectric.buildActivity(VipCenterActivity.class, sent.intent).setup().get();
        click(vipCenter.findViewById(R.id.tvGetVip));
        takeVipTrial(vipCenter);
        assertEquals(Activity.RESULT_OK, shadowOf(vipCenter).getResultCode());
        assertTrue(vipCenter.isFinishing());
    }

    /**
     * Waits out the tap guard, turns the switch on, accepts the explanation with tvKnow and checks
     * the settings action that gets launched.
     */
    private static void switchOn(MainActivity main, int switchId, String settingsAction) {
        idleFor(Duration.ofMillis(500));
        click(main.findViewById(switchId));
        click(inTopLayer(main, R.id.tvKnow));
        assertEquals(settingsAction, shadowOf(main).getNextStartedActivity().getAction());
    }

    /**
     * Walks from MainActivity to FocusSettingActivity to PlantingActivity through the intents each
     * one started. It returns the controller so the test can move the session through its
     * lifecycle.
     */
    private static ActivityController<PlantingActivity> startSession(MainActivity main) {
        click(main.findViewById(R.id.tvFocusSetting));
        FocusSettingActivity setting = Robolectric.buildActivity(FocusSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        click(setting.findViewById(R.id.tvPlant));
        return Robolectric.buildActivity(PlantingActivity.class, shadowOf(setting).getNextStartedActivity()).setup();
    }

    @Test
    public void guardStartsOnlyWithBothSwitchesOn() {
        MainActivity main = main();
        switchOn(main, R.id.swUseBar, Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // Switching off stores false. Switching on again shows no dialog and stores true, so the
        // explanation appears only the first time.
        click(main.findViewById(R.id.swUseBar));
        assertFalse(SPUtils.getInstance().getBoolean("openUseBar"));
        click(main.findViewById(R.id.swUseBar));
        assertNull(inTopLayer(main, R.id.tvContent));
        assertTrue(SPUtils.getInstance().getBoolean("openUseBar"));

        ActivityController<PlantingActivity> session = startSession(main);
        // With only the usage switch on, sending the session to the background starts no service.
        session.pause().stop();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        switchOn(main, R.id.swWindowsBar, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        assertTrue(SPUtils.getInstance().getBoolean("openWindowsBar"));
        // Once the overlay switch is on as well, backgrounding the session again starts
        // BackgroundService1.
        session.restart().start().resume().pause().stop();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackgroundService1.class.getName(), started.getComponent().getClassName());
    }

    @Test
    // The service reads System.currentTimeMillis(), which follows the Robolectric clock only where instrumented.
    @Config(instrumentedPackages = {"com.sydarex.pwc.hwbj4.util", "com.sydarex.pwc.hwbj4.service"})
    public void guardCallsBackFromAnAppOffTheWhiteList() {
        // notes is on the white list before anything starts, and chat never is.
        WhiteListHelper.addWhiteListApp(new AppItem("notes", "com.example.notes"));
        MainActivity main = main();
        switchOn(main, R.id.swUseBar, Settings.ACTION_USAGE_ACCESS_SETTINGS);
        switchOn(main, R.id.swWindowsBar, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // The first session goes to cancelInWindow, and a second one is started and backgrounded.
        // Robolectric only records started services, so the service is built and started by hand
        // from the recorded intent.
        cancelInWindow(startSession(main));
        PlantingActivity session = startSession(main).pause().stop().get();
        Robolectric.buildService(BackgroundService1.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // Toasts from setup are cleared so the counts below cover only the guard.
        ShadowToast.reset();

        UsageStatsManager usage = session.getSystemService(UsageStatsManager.class);
        // A foreground event for the white-listed notes app, stamped at the current clock time,
        // must produce no toast within a second.
        shadowOf(usage).addEvent("com.example.notes", ShadowSystem.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        idleFor(Duration.ofSeconds(1));
        assertEquals(0, ShadowToast.shownToastCount());

        // chat is not on the list, so its foreground event must produce exactly one
        // return_reminder toast within a second.
        shadowOf(usage).addEvent("com.example.chat", ShadowSystem.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        idleFor(Duration.ofSeconds(1));
        assertEquals(session.getString(R.string.return_reminder), latestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
