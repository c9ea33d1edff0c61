/*
 * Splash screen that loads sounds, shows its layout and then runs database initialization on a
 * background thread through an AsyncTask. If SQLhelper.Initialize returns without an
 * SQLiteException, the UI-thread callback does three things in order. It schedules three one-time
 * alarms that start MyAlarmService with different localized texts, closes this screen and opens
 * StartActivity. Otherwise it shows an error dialog whose button also finishes the activity. The
 * three scheduling methods share the pendingIntent field, which ends up holding the last alarm
 * scheduled.
 */
package com.garbevan.finddifanimal;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.Calendar;

public class InitActivity extends Activity {

    /**
     * Overwritten by each scheduling method in turn, so after a successful start it refers to the
     * 144-hour alarm only.
     */
    PendingIntent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sounds are set up on the main thread before the database work is started.
        CustomSoundPool.InitSound(this);

        setContentView(R.layout.init_activity);

        // The database setup runs off the main thread, and its result comes back in onPostExecute
        // on the UI thread.
        AppInitializerTask task = new AppInitializerTask();
        task.execute();
    }

    private class AppInitializerTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                SQLhelper.Initialize();
            } catch (SQLiteException e) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // On success the reminders are set for +24 h, +72 h and +144 h, and only then is this
            // screen replaced by StartActivity.
            if (success) {
                displayNotification();
                displayNotification2();
                displayNotification3();
                finish();
                startMainActivity();
            } else {
                showInitErrorDialog("Initialization error");
            }
        }

    }

    private void displayNotification() {

        Intent intent = new Intent(this, MyAlarmService.class);
        intent.putExtra("text", Constant.GetLocalization(this, "push"));
        // Each method uses its own request code (100500, 100505, 100510), so the three
        // PendingIntents stay distinct. FLAG_UPDATE_CURRENT refreshes the text extra of an
        // existing one, and cancel drops any alarm already set for it before the new time is set.
        pendingIntent = PendingIntent.getService(this, 100500, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarm.cancel(pendingIntent);

        Calendar calendar = Calendar.getInstance();
        // 24 h is 86,400,000 ms, computed in int arithmetic. RTC fires on wall-clock time without
        // waking the device.
        long timeOffset = 1000 * 60 * 60 * 24;
        long newTime = calendar.getTimeInMillis() + timeOffset;
        alarm.set(AlarmManager.RTC, newTime, pendingIntent);
    }

    private void displayNotification2() {

        Intent intent = new Intent(this, MyAlarmService.class);
        intent.putExtra("text", Constant.GetLocalization(this, "push2"));
        pendingIntent = PendingIntent.getService(this, 100505, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarm.cancel(pendingIntent);

        Calendar calendar = Calendar.getInstance();
        // 72 h is 259,200,000 ms, still well inside int range before it is added to the long
        // timestamp.
        long timeOffset = 1000 * 60 * 60 * 72;
        long newTime = calendar.getTimeInMillis() + timeOffset;
        alarm.set(AlarmManager.RTC, newTime, pendingIntent);
    }


    private void displayNotification3() {

        Intent intent = new Intent(this, MyAlarmService.class);
        intent.putExtra("text", Constant.GetLocalization(this, "push3"));
        pendingIntent = PendingIntent.getService(this, 100510, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarm.cancel(pendingIntent);

        Calendar calendar = Calendar.getInstance();
        // 24 × 6 = 144 h = 518,400,000 ms. Because the product is an int, offsets beyond about
        // 24.8 days would need a long operand.
        long timeOffset = 1000 * 60 * 60 * 24 * 6;
        long newTime = calendar.getTimeInMillis() + timeOffset;
        alarm.set(AlarmManager.RTC, newTime, pendingIntent);
    }

    private void showInitErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("error =(")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(message)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    // Dismissing the dialog also finishes the activity, so a failed initialization
                    // leaves no screen open.
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        // Passing zero for both animation resources makes the switch to StartActivity instant.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs Constant's per-activity cleanup, then hands the header view to
        // App.unloadBackground.
        Constant.onDestroy(this);

        ((App)getApplication()).unloadBackground(findViewById(R.id.init_head));
    }
}
