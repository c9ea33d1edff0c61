/*
 * Robolectric tests of the start screen, StartActivity, that drive it as a player would and then
 * check what it leaves behind: coin counts and settings read through Constant, shared preferences,
 * the dialog shown last, the activities and broadcasts it started, and shadows of sound, packages
 * and toasts. The launch, dialog, click, text, prefs and next helpers come from FlowTest.
 * Preferences and the levels database carry over between launches within one test, which lets
 * several tests compare a first start with a later one. The two local helpers read the picture of
 * an image button and answer the age question.
 */
package com.garbevan.finddifanimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Locale;

public class StartScreenTest extends FlowTest {

    /**
     * Works only on an ImageButton whose drawable came from a resource: the shadow gives back that
     * resource id, so tests compare it with R.drawable values to see which icon is shown.
     */
    private static int pictureOf(View view) {
        return shadowOf(((ImageButton) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * Moves the slider of the dialog shown last to the given age and confirms, then returns that
     * dialog so the caller can check that it closed.
     */
    private static Dialog chooseAge(int age) {
        Dialog dialog = dialog();
        ((SeekBar) dialog.findViewById(R.id.dialogAgeSeekBar)).setProgress(age);
        click(dialog, R.id.dialogAgeConfirm);
        return dialog;
    }

    @Test
    public void theFirstStartGivesCoinsAndAsksTheAgeOnce() {
        launch();
        // A first start credits 150 coins; the second launch below must leave it at 150, so this
        // gift is paid only once.
        assertEquals(150, Constant.GetCoinsCount(app()));
        Dialog age = dialog();
        // Back and outside touches cannot dismiss the age dialog, so an age has to be chosen.
        assertFalse(shadowOf(age).isCancelable());
        assertEquals("How old are you?", text(age, R.id.dialogAgeHeader));
        assertEquals("http://policy.example/Content/enpolicy.html",
                ((TextView) age.findViewById(R.id.dialogAgePolicy)).getUrls()[0].getURL());
        SeekBar slider = age.findViewById(R.id.dialogAgeSeekBar);
        View confirm = age.findViewById(R.id.dialogAgeConfirm);
        // Confirm stays disabled while the slider is at 0.
        assertFalse(confirm.isEnabled());
        slider.setProgress(60);
        assertEquals("60+", text(age, R.id.dialogAgeCount));
        assertTrue(confirm.isEnabled());
        slider.setProgress(0);
        assertFalse(confirm.isEnabled());
        // A click on the disabled confirm does nothing, so the dialog is still showing.
        confirm.performClick();
        assertTrue(age.isShowing());

        chooseAge(30);
        assertFalse(age.isShowing());
        assertEquals(30, Constant.GetSelectedAge(app()));
        // An age of 30 records consent as both asked and accepted, and a rewarded ad is ready
        // afterwards.
        assertTrue(Constant.GetConsentAsked(app()) && prefs().getBoolean("consentAccept", false));
        assertTrue(Constant.RewardedIsLoaded());

        launch();
        assertEquals(150, Constant.GetCoinsCount(app()));
        // The dialog found is still the one closed above, so the second start asks no new age
        // question.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void underSixteenDeclinesConsentAndHidesTheLeaderboardAndGroup() {
        Constant.SetLang(app(), Constant.Languages.Russian);
        StartActivity start = launch();
        // Age 14 records consent as asked but declined; reading with a default of true proves that
        // false was actually written.
        chooseAge(14);
        assertTrue(Constant.GetConsentAsked(app()));
        assertFalse(prefs().getBoolean("consentAccept", true));
        assertEquals(View.GONE, start.findViewById(R.id.start_leader).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.start_vk).getVisibility());
        // Russian normally shows the group button (see the next test), but for an under-16 player
        // it stays hidden even after Russian is picked again.
        start.findViewById(R.id.lang_ru).performClick();
        assertEquals(View.GONE, start.findViewById(R.id.start_vk).getVisibility());
    }

    @Test
    public void aFlagSwitchesTheLanguageOfTheScreen() {
        StartActivity start = launchAged(20);
        View list = start.findViewById(R.id.language_linear);
        // The language list starts invisible rather than gone, and the group button is hidden in
        // the starting language.
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.start_vk).getVisibility());
        start.findViewById(R.id.start_lang_button).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());

        start.findViewById(R.id.lang_ru).performClick();
        assertEquals(Constant.Languages.Russian, Constant.GetLang(app()));
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals("Играть", text(start, R.id.start_playgame));
        assertEquals(R.drawable.ru, pictureOf(start.findViewById(R.id.start_lang_button)));
        // The group button shows only while Russian is chosen; picking Portuguese below hides it
        // again.
        assertEquals(View.VISIBLE, start.findViewById(R.id.start_vk).getVisibility());

        start.findViewById(R.id.lang_pt).performClick();
        assertEquals("Jogar", text(start, R.id.start_playgame));
        assertEquals(View.GONE, start.findViewById(R.id.start_vk).getVisibility());
    }

    @Test
    public void withNoStoredChoiceTheLanguageIsTheDevices() {
        // The default locale is shared by the whole JVM, so it is saved here and restored in
        // finally to keep it from leaking into later tests.
        Locale device = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("fr"));
            // A French device maps to its own language, while a Japanese one falls back to
            // English.
            assertEquals(Constant.Languages.France, Constant.GetLang(app()));
            Locale.setDefault(Locale.JAPANESE);
            assertEquals(Constant.Languages.English, Constant.GetLang(app()));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void theSettingsDialogSetsSoundPolicyAndConsent() {
        StartActivity start = launchAged(20);
        // The handlers are called directly, and null serves as their view argument.
        start.SettingsClick(null);
        Dialog settings = dialog();
        assertEquals("Settings", text(settings, R.id.dialog_settings_header));
        assertEquals("Sound", text(settings, R.id.dialog_settings_soundtext));
        // Each click on the sound box flips the setting and swaps its checked or unchecked
        // picture.
        click(settings, R.id.dialog_settings_sound);
        assertFalse(Constant.GetSounded(app()));
        assertEquals(R.drawable.unchecked, pictureOf(settings.findViewById(R.id.dialog_settings_sound)));
        click(settings, R.id.dialog_settings_sound);
        assertTrue(Constant.GetSounded(app()));
        assertEquals(R.drawable.checked, pictureOf(settings.findViewById(R.id.dialog_settings_sound)));

        click(settings, R.id.dialog_settings_police);
        // The policy link opens as a started activity whose data is the English policy page.
        assertEquals("http://policy.example/Content/enpolicy.html", shadowOf(start).getNextStartedActivity().getDataString());

        // Each tap on the ad-tracking row opens a choice dialog; the opposite defaults in the two
        // reads prove that each answer was actually written.
        click(settings, R.id.dialog_settings_ad_tracking);
        click(dialog(), R.id.dialog_tracking_notaccept);
        assertFalse(prefs().getBoolean("consentAccept", true));
        click(settings, R.id.dialog_settings_ad_tracking);
        click(dialog(), R.id.dialog_tracking_accept);
        assertTrue(prefs().getBoolean("consentAccept", false));

        // Below 16 the same row opens the under-age notice instead of the choice.
        Constant.SetSelectedAge(app(), 15);
        click(settings, R.id.dialog_settings_ad_tracking);
        assertNotNull(dialog().findViewById(R.id.dialog_underage_text));
    }

    @Test
    public void theSoundButtonSilencesEveryScreen() {
        StartActivity start = launchAged(20);
        View sound = start.findViewById(R.id.start_sounds);
        // Sound off must hold across screens: the test walks on to a game and zooms there, and no
        // button click may sound along the way.
        sound.performClick();
        assertFalse(Constant.GetSounded(app()));
        assertEquals(R.drawable.states_sound_off_btn, pictureOf(sound));
        start.StartLevelActivity(null);
        LevelActivity levels = next(start, LevelActivity.class);
        levels.NextPage(null);
        levels.StartGameActivity(1, false);
        GameActivity game = next(levels, GameActivity.class);
        game.ZoomInClick(null);
        assertFalse(shadowOf(CustomSoundPool.soundPool).wasResourcePlayed(R.raw.button_click));
        // A fresh start screen reads the stored setting and shows the off icon.
        assertEquals(R.drawable.states_sound_off_btn, pictureOf(launch().findViewById(R.id.start_sounds)));

        sound.performClick();
        assertEquals(R.drawable.states_sound_on_btn, pictureOf(sound));
        // Turning sound back on plays the click, which was not played at any earlier point above.
        assertTrue(shadowOf(CustomSoundPool.soundPool).wasResourcePlayed(R.raw.button_click));
    }

    @Test
    public void theLicenceButtonShowsTheLicenceText() {
        StartActivity start = launchAged(20);
        start.ShowLicense(null);
        assertTrue(text(dialog(), R.id.InfoTextView).startsWith("The pictures of the levels are used under Creative Commons licences."));
    }

    @Test
    public void backAsksBeforeLeaving() {
        StartActivity start = launchAged(20);
        start.onBackPressed();
        assertEquals("Exit the game?", text(dialog(), R.id.CustomTextView));
        click(dialog(), R.id.dialogButtonCancelCustom);
        assertFalse(start.isFinishing());
        start.onBackPressed();
        click(dialog(), R.id.dialogButtonCustom);
        assertTrue(start.isFinishing());

        start = launchAged(20);
        start.onBackPressed();
        // Dismissing the question without an answer also leaves the game; Dialog.cancel posts its
        // listener to the main looper, so idle runs it before the check.
        dialog().cancel();
        idle();
        assertTrue(start.isFinishing());
    }

    @Test
    public void playOpensTheLevelsAndTheShopReturnsHere() {
        StartActivity start = launchAged(20);
        start.findViewById(R.id.start_playgame).performClick();
        next(start, LevelActivity.class);

        // Pass 0 enters the shop through StartBuyActivity and pass 1 through LoadBuyActivity, each
        // from a fresh start screen; back from the shop must start the start screen again.
        for (int handler = 0; handler < 2; handler++) {
            start = launchAged(20);
            if (handler == 0) start.StartBuyActivity(null);
            else start.LoadBuyActivity(null);
            BuyActivity shop = next(start, BuyActivity.class);
            shop.onBackPressed();
            next(shop, StartActivity.class);
        }
    }

    @Test
    public void theRatePromptComesAfterTenLevelsAndTenStarts() {
        DbAdapter db = new DbAdapter(app());
        SQLhelper.Initialize();
        db.open();
        // level % 12 + 1 maps 2..11 onto 3..12, which unlocks ten levels so that the level
        // condition for the prompt holds.
        for (int level = 2; level <= 11; level++) db.DislockLevel(app(), level % 12 + 1);
        db.close();
        // With 9 stored, the first start below shows no prompt and the second one does; Later then
        // resets the count to 0.
        prefs().edit().putInt("rate_count", 9).apply();
        launchAged(20);
        assertNull(dialog());
        StartActivity start = launch();
        assertEquals("Do you like the game? Please rate it!", text(dialog(), R.id.rate_header));
        click(dialog(), R.id.dialogButtonLater);
        assertEquals(0, prefs().getInt("rate_count", -1));

        // From 10 the prompt comes at once; No sets isAsked, and after that a start shows no new
        // dialog, so the latest dialog is still the one just answered.
        prefs().edit().putInt("rate_count", 10).apply();
        launch();
        click(dialog(), R.id.dialogButtonCancelRate);
        assertTrue(prefs().getBoolean("isAsked", false));
        Dialog asked = dialog();
        launch();
        assertEquals(asked, dialog());

        // Clearing isAsked makes it possible to test Rate: it also sets the flag and opens the
        // store page for the app's package.
        prefs().edit().putBoolean("isAsked", false).apply();
        start = launch();
        click(dialog(), R.id.dialogButtonRate);
        assertTrue(prefs().getBoolean("isAsked", false));
        assertEquals("market://details?id=com.garbevan.finddifanimal", shadowOf(start).getNextStartedActivity().getDataString());
    }

    @Test
    public void aStoredGiftIsPaidByItsDialog() {
        Constant.SetGiftSize(app(), 25);
        launchAged(20);
        // The count text carries a leading space; paying adds the gift to the 150 start coins, 150
        // + 25 = 175, and empties the stored gift.
        assertEquals(" 25", text(dialog(), R.id.WinnerCount));
        click(dialog(), R.id.WinnerButtonInfo);
        assertEquals(175, Constant.GetCoinsCount(app()));
        assertEquals(0, Constant.GetGiftSize(app()));
    }

    @Test
    public void aNewlyInstalledAppOfTheStudioPaysOnce() {
        // Both sibling packages start as unpaid; only the first is installed, so only it is paid
        // and marked.
        prefs().edit().putBoolean("com.garbevan.findcats", false).putBoolean("com.garbevan.findbirds", false).apply();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.garbevan.findcats";
        shadowOf(app().getPackageManager()).installPackage(installed);
        StartActivity start = launchAged(20);
        // 150 start coins plus 100 for the install gives 250.
        assertEquals(250, Constant.GetCoinsCount(app()));
        assertTrue(prefs().getBoolean("com.garbevan.findcats", false));
        assertFalse(prefs().getBoolean("com.garbevan.findbirds", true));
        assertEquals("Thank you for installing! +100 coins", ShadowToast.getTextOfLatestToast());
        // A pause and resume, with any posted work run afterwards, must not pay for the same
        // install a second time.
        start.onPause();
        start.onResume();
        idle();
        assertEquals(250, Constant.GetCoinsCount(app()));
    }

    @Test
    public void theShortcutIsAddedOnceFromTheSecondStart() {
        // There are three starts in all, the first of them answering the age question, and they
        // must produce exactly one install-shortcut broadcast, named after the app.
        launchAged(20);
        launch();
        launch();
        int shortcuts = 0;
        for (Intent broadcast : shadowOf(app()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction())) {
                shortcuts++;
                assertEquals(app().getString(R.string.app_name), broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            }
        }
        assertEquals(1, shortcuts);
    }

    @Test
    public void theAppSubscribesToItsTopicOnce() {
        // The topics are cleared before each start so that only what that start subscribes to is
        // seen; the second start must subscribe to nothing.
        FirebaseMessaging.getInstance().getSubscribedTopics().clear();
        launchAged(20);
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("com.garbevan.finddifanimal"));
        FirebaseMessaging.getInstance().getSubscribedTopics().clear();
        launch();
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().isEmpty());
    }

    @Test
    public void theGroupButtonOpensTheCommunity() {
        StartActivity start = launchAged(20);
        start.findViewById(R.id.start_vk).performClick();
        assertEquals("https://community.example/group", shadowOf(start).getNextStartedActivity().getDataString());
    }

    @Test
    public void theLeaderboardSignsInThenShowsAllDifferencesFound() {
        StartActivity start = launchAged(20);
        // Marks two differences of level 1 as found and saves them, so the leaderboard should hold
        // a score of 2.
        DbAdapter db = new DbAdapter(app()).open();
        ArrayList<PointClass> points = db.GetPoints(1, 1f);
        points.get(0).finded = true;
        points.get(3).finded = true;
        db.SavePoints(points, 1, 2);
        db.close();

        start.findViewById(R.id.start_leader).performClick();
        // With no account, the first tap starts Google sign-in for a result; a cancelled result
        // leaves no account, and only an OK result goes on to the leaderboard.
        Intent signIn = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        shadowOf(start).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertNull(GoogleSignIn.getLastSignedInAccount(start));
        shadowOf(start).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        Intent board = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, board.getAction());
        // The submitted score equals the two differences marked as found above.
        assertEquals(2, Games.getLeaderboardsClient(start, null).loadCurrentPlayerScore(CustomPlayService.LEADERBOARD_ID));
    }
}
