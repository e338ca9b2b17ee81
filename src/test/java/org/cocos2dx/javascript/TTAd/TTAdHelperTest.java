/*
 * Checks the ad helper through its static entry points on a freshly built AppActivity, with
 * ShadowTTAdHelper recording each event sent to the native side. The tests cover that the helper
 * stays reachable after garbage collection and that an interstitial shows as a 200 by 200 dp
 * dialog over the activity. A rewarded video must report finish, verify and close in order, with
 * the script's user id and extra. An empty slot id must give a load-error toast and, for rewarded
 * video, an error event.
 */
package org.cocos2dx.javascript.TTAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.ShadowTTAdHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TTAdHelperTest {
    private AppActivity activity;

    @Before
    public void launch() {
        // events is static, so it is emptied before each test or earlier tests' events would leak
        // in.
        ShadowTTAdHelper.events.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void startKeepsTheHelperThatTheScriptsReach() {
        // Two gc calls give a weakly held helper a chance to be collected; the assertion shows
        // that AppActivity's field keeps it reachable.
        System.gc();
        System.gc();
        assertNotNull(TTAdManagerHolder.get());
        assertNotNull(TTAdHelper.mAdHandler.helperRef.get());
    }

    @Test
    public void interstitialShowsA200By200AdOverTheActivity() {
        TTAdHelper.showInterstitialAd("interstitial-slot");
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's context wraps the activity, so unwrapping one level must give the activity
        // itself.
        assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
        View ad = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        float density = activity.getResources().getDisplayMetrics().density;
        // The stub sizes the view in pixels as dp times density, rounded: at density 1.5, 200 dp
        // gives 300 px.
        assertEquals(Math.round(200 * density), ad.getLayoutParams().width);
        assertEquals(Math.round(200 * density), ad.getLayoutParams().height);
    }

    @Test
    public void rewardedVideoReachesNativeSideInOrder() {
        TTAdHelper.showRewardedVideoAd("reward-slot", "player-7", "level=3");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("EVENT_FINISH_REWARDED_VIDEO_AD",
                "EVENT_VERIFY_REWARDED_VIDEO_AD_SUCCESS", "EVENT_CLOSE_REWARDED_VIDEO_AD"),
                ShadowTTAdHelper.events);
        // The reward answers the slot that was loaded with the script's user id and extra.
        assertTrue(ShadowLog.getLogsForTag("TTAdHelper").stream().anyMatch(log ->
                log.msg.contains("userId=player-7") && log.msg.contains("mediaExtra=level=3")));
    }

    @Test
    public void emptySlotIdShowsTheLoadErrorAndNoAd() {
        TTAdHelper.showInterstitialAd("");
        shadowOf(Looper.getMainLooper()).idle();
        // The toast carries the loader's code -1 and its message.
        assertEquals("广告加载出错: -1, empty code id", ShadowToast.getTextOfLatestToast());
        // No dialog exists at all, because the error path never reaches show.
        assertNull(ShadowDialog.getLatestDialog());

        // Reset so the second check cannot pass on the first call's toast.
        ShadowToast.reset();
        TTAdHelper.showRewardedVideoAd("", "player-7", "level=3");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("广告加载出错: -1, empty code id", ShadowToast.getTextOfLatestToast());
        // The game waiting on the rewarded video still hears an outcome.
        assertEquals(Arrays.asList("EVENT_ERROR_REWARDED_VIDEO_AD"), ShadowTTAdHelper.events);
    }
}
