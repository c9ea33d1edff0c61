package com.garbevan.finddifanimal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

/**
 * Runs the game as a player does: from the launcher's InitActivity, following each screen that
 * the one before starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FlowTest {

    @Before
    public void freshProcess() throws Exception {
        // Robolectric keeps static fields between tests; a new process starts without them.
        Constant.isVideoInLevelViewed = false;
        // Ad state is static too; without this reset an ad loaded in one test would already be
        // loaded in the next.
        Constant.isAppodeal = false;
        Constant.isAdvertStarted = false;
        Constant.interstitialAd = null;
        Constant.rewardedVideoAd = null;
        // Clears the signed-in account through reflection, so every test starts with no one signed
        // in.
        Field account = GoogleSignIn.class.getDeclaredField("account");
        account.setAccessible(true);
        account.set(null, null);
        // AsyncTasks run at once on the calling thread, so their results are in place when the
        // call that starts them returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static void idle() {
        // Runs main-looper tasks due by the current clock; delayed ones stay queued until the
        // clock is moved.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app as the launcher does and follows it to the start screen. */
    static StartActivity launch() {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        idle();
        return next(init, StartActivity.class);
    }

    /** Launches with an age already chosen, so the start screen shows no age dialog. */
    static StartActivity launchAged(int age) {
        Constant.SetSelectedAge(app(), age);
        return launch();
    }

    /** The screen that the activity started last, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the intent: a second call on the same activity returns the next one started, or
        // null. A null intent fails on getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The same intent is passed on, so extras such as the level id reach the new screen.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static LevelActivity levels() {
        StartActivity start = launchAged(30);
        start.StartLevelActivity(null);
        return next(start, LevelActivity.class);
    }

    /** Opens level 1 from the level list. */
    static GameActivity game() {
        LevelActivity levels = levels();
        levels.StartGameActivity(1, false);
        return next(levels, GameActivity.class);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
