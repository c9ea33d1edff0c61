/*
 * Checks what a launch leaves behind: the start screen with its age dialog, the database built on
 * first start and kept on later ones, the reminder alarms and the notification they post. It also
 * checks the error path taken when the database file cannot be opened. The first test prints the
 * visible texts and writes a PNG of the screen with the dialog drawn over it, built from the two
 * decor views.
 */
package com.garbevan.finddifanimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Native graphics let the decor views lay out and draw real pixels, which the saved picture needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends FlowTest {

    /** The README's start command: prints the start screen's texts and saves its picture. */
    @Test
    public void launcherOpensTheStartScreen() throws Exception {
        // A fresh install has no chosen age, so launch() leaves the age dialog open over the start
        // screen; its texts are gathered from the dialog's own window.
        StartActivity start = launch();
        View screen = start.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        visibleTexts(screen, texts);
        System.out.println("Start screen: " + texts);
        View age = dialog().getWindow().getDecorView();
        List<String> dialogTexts = new ArrayList<>();
        visibleTexts(age, dialogTexts);
        System.out.println("Over it, the age dialog: " + dialogTexts);
        assertTrue(texts.contains("Play"));

        // Draws the screen, dims it with black at alpha 120 of 255, then centres the dialog by
        // shifting half the size difference. For example, a 1080-wide screen and a 900-wide dialog
        // shift it by 90.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        screen.draw(canvas);
        canvas.drawARGB(120, 0, 0, 0);
        canvas.translate((screen.getWidth() - age.getWidth()) / 2f, (screen.getHeight() - age.getHeight()) / 2f);
        age.draw(canvas);
        // The target directory must already exist relative to the working directory, or the stream
        // cannot open.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start-screen.png");
    }

    @Test
    public void theDatabaseIsBuiltOnceAndKeepsProgress() {
        // The first launch builds 3 pages of levels, 5 to a page, with only level 1 open, and 10
        // differences for level 12.
        launch();
        DbAdapter db = new DbAdapter(app()).open();
        assertEquals(3, db.getTabCount(false));
        ArrayList<Question> first = db.GetQuestions(0, false);
        assertEquals(5, first.size());
        assertTrue(!first.get(0).isLocked && first.get(1).isLocked);
        assertEquals(10, db.GetPoints(12, 1f).size());
        // Unlocking level 2 and launching again must keep the unlock, so a later launch does not
        // rebuild the database.
        db.DislockLevel(app(), 2);
        db.close();

        launch();
        db = new DbAdapter(app()).open();
        assertTrue(!db.GetQuestions(0, false).get(1).isLocked);
        db.close();
        // Every language's agePolicy text must keep a %s placeholder.
        for (Constant.Languages language : Constant.Languages.values()) {
            Constant.SetLang(app(), language);
            assertTrue(Constant.GetLocalization(app(), "agePolicy").contains("%s"));
        }
    }

    @Test
    public void launchSetsThreeRemindersInTheCurrentLanguage() {
        // The earlier launch is in Spanish, but the expected map holds only the German texts set
        // by the later launch.
        Constant.SetLang(app(), Constant.Languages.Spain);
        launch();
        Constant.SetLang(app(), Constant.Languages.Deutch);
        long now = System.currentTimeMillis();
        launch();
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        Map<Long, String> texts = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(MyAlarmService.class.getName(), intent.getComponent().getClassName());
            // Counts days from now, rounded to the nearest whole day: an alarm due 3 days and a
            // few milliseconds later maps to 3, so the keys come out as 1, 3 and 6.
            texts.put(Math.round((alarm.triggerAtTime - now) / 86400000.0), intent.getStringExtra("text"));
        }
        assertEquals("{1=Neue Unterschiede warten auf dich!, 3=Komm zurück und finde alle Unterschiede!, "
                + "6=Findest du alle Unterschiede? Komm spielen!}", texts.toString());
    }

    @Test
    public void theReminderPostsANotificationThatOpensTheGame() {
        // The service is started directly with a text extra. It must post a notification titled
        // with the app name and showing that text, whose tap opens InitActivity, and then stop
        // itself.
        Intent intent = new Intent(app(), MyAlarmService.class).putExtra("text", "Come back");
        MyAlarmService service = Robolectric.buildService(MyAlarmService.class, intent).create().startCommand(0, 1).get();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app().getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals("Come back", shadowOf(notification).getContentText());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(InitActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aDatabaseThatCannotOpenShowsTheErrorDialog() {
        // A directory in the place of the database file makes opening it fail.
        assertTrue(app().getDatabasePath("finddifanimal.db").mkdirs());
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        idle();
        // Instead of moving on to the start screen, InitActivity shows the error dialog, and its
        // negative button finishes the activity.
        AlertDialog error = (AlertDialog) dialog();
        assertEquals("Initialization error", shadowOf(error).getMessage().toString());
        assertNull(shadowOf(init).getNextStartedActivity());
        error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(init.isFinishing());
    }

    /**
     * Walks the view tree depth first in child order, skipping a hidden view together with its
     * whole subtree, and collects each non-empty text.
     */
    private static void visibleTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) visibleTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
