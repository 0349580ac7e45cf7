/*
 * Shared set-up and helpers for the Robolectric tests. resetApp empties every store and
 * preference, sets the ad and device-ID classes to their no-ad, unsupported answers, and reseeds
 * through App.initData, so each test sees the same first-start data. The helpers drive the UI as a
 * user does, then idle the main looper so posted work runs before anything is asserted;
 * idleMainLooper drains what is left after each test.
 */
package com.sydarex.pwc.hwbj4;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bafenyi.zh.bafenyilib.config.BFYConfig;
import com.bfy.adlibrary.BFYAdMethod;
import com.blankj.utilcode.util.SPUtils;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.sydarex.pwc.hwbj4.util.CommonUtil;
import com.sydarex.pwc.hwbj4.util.DialogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import io.realm.Realm;

import static org.robolectric.Shadows.shadowOf;

/**
 * Every test starts as a new user on a first start: empty stores filled with the seed data, no
 * preferences, no VIP, no ad, the device-ID service unsupported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

    @Before
    public void resetApp() throws Exception {
        for (io.realm.RealmConfiguration config : new io.realm.RealmConfiguration[]{CommonUtil.getFocusSettingRealmConfig(),
                CommonUtil.getFocusResultRealmConfig(), CommonUtil.getTreeRealmConfig(), CommonUtil.getMusicRealmConfig(), CommonUtil.getTagRealmConfig()}) {
            Realm.getInstance(config).deleteAll();
        }
        // The default preference file and the two named ones are cleared, so no VIP time, white
        // list entry or earlier setting carries into another test.
        SPUtils.getInstance().clear();
        SPUtils.getInstance("bfy_preference").clear();
        SPUtils.getInstance("white_list").clear();
        BFYAdMethod.setAdAvailable(false);
        BFYConfig.setOtherParamsForKey("TaskAd", null);
        MdidSdkHelper.setResult(1008612, null);
        DialogUtil.error = 1;
        // lastClickTime is static (set through a null target), and resetting it keeps the last
        // test's click time from carrying over.
        java.lang.reflect.Field lastClick = BaseActivity.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        ((App) RuntimeEnvironment.getApplication()).initData();
    }

    @After
    public void idleMainLooper() {
        // Runs whatever the test left queued, so delayed tasks end before the next reset.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    protected static void click(View view) {
        view.performClick();
        // Idling after performClick runs the work the click posted before the caller looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String latestToast() {
        View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        // A toast with its own view keeps the text in the android.R.id.message TextView; otherwise
        // the plain toast text is read.
        return view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Takes the VIP trial as a user does, from the offer dialog already on screen: watches the
     * two reward videos and uses the VIP.
     */
    protected static void takeVipTrial(android.app.Activity activity) {
        // Ads are on only for the two reward steps and off again at the end, as in the reset
        // state.
        BFYAdMethod.setAdAvailable(true);
        click(inTopLayer(activity, R.id.rtl_remove_ad));
        // closeAd(true) ends each video as fully watched; the idle lets the reward work run before
        // the next button is looked up.
        BFYAdMethod.closeAd(true);
        shadowOf(Looper.getMainLooper()).idle();
        click(inTopLayer(activity, R.id.rtl_start));
        BFYAdMethod.closeAd(true);
        shadowOf(Looper.getMainLooper()).idle();
        click(inTopLayer(activity, R.id.tvUseNow));
        BFYAdMethod.setAdAvailable(false);
    }

    /**
     * Cancels a session inside its cancel window, as a user does, and lets the finished screen go.
     */
    protected static void cancelInWindow(org.robolectric.android.controller.ActivityController<PlantingActivity> session) {
        click(session.get().findViewById(R.id.tvCancelFocus));
        // Pause, stop and destroy end the session screen the way leaving it does.
        session.pause().stop().destroy();
    }

    /**
     * The view with that id in the dialog layer on top of the activity's content, or null.
     */
    protected static <V extends View> V inTopLayer(android.app.Activity activity, int id) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The last child of the content frame is the newest layer added on top; with no dialog it
        // is the activity's own layout, and findViewById then gives null for a dialog id.
        View top = content.getChildAt(content.getChildCount() - 1);
        return top.findViewById(id);
    }
}
