/*
 * Drives the app as a host would. It builds AppActivity under Robolectric, calls the ad helper's
 * static entry points as the game's scripts do and runs the main looper's queue after each call.
 * It then prints what appeared, commits two strings through DualPreferences and prints the
 * external XML file that results. It prints rather than asserts, so it serves as a runnable
 * walkthrough.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ta.utdid2.storage.DualPreferences;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.javascript.TTAd.TTAdHelper;
import org.cocos2dx.lib.ShadowTTAdHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the host's part, then calls the static entry points as the game's scripts do.
 * Run with mvn -B test -Dtest=GameExample.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void run() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("launched " + activity.getClass().getName());

        TTAdHelper.showInterstitialAd("example-interstitial");
        // Runs whatever the call queued on the main looper before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View ad = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("interstitial dialog showing: " + dialog.isShowing()
                + ", ad view " + ad.getLayoutParams().width + "x" + ad.getLayoutParams().height + " px");

        TTAdHelper.showRewardedVideoAd("example-reward", "player-1", "coins=10");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("rewarded video: latest toast \"" + ShadowToast.getTextOfLatestToast()
                + "\", events at the native side " + ShadowTTAdHelper.events);

        // An empty slot id takes the load-error path, giving a toast and an error event, as
        // TTAdHelperTest checks.
        TTAdHelper.showRewardedVideoAd("", "player-1", "coins=10");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("empty slot id: toast \"" + ShadowToast.getTextOfLatestToast()
                + "\", last event " + ShadowTTAdHelper.events.get(ShadowTTAdHelper.events.size() - 1));

        // External storage must be mounted for the external copy to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DualPreferences prefs = new DualPreferences(activity, "example", "game", false, false);
        prefs.putString("player", "player-1");
        prefs.putString("coins", "10");
        System.out.println("DualPreferences commit: " + prefs.commit()
                + "; player=" + prefs.getString("player") + ", coins=" + prefs.getString("coins"));
        // The folder and name given to the constructor decide this path: example/game.xml.
        File external = new File(Environment.getExternalStorageDirectory(), "example/game.xml");
        System.out.println("external file " + external + ":\n" + new String(Files.readAllBytes(external.toPath()), "UTF-8"));
    }
}
