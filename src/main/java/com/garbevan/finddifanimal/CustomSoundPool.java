/*
 * Preloads five short game sounds into one shared static SoundPool and plays them by raw resource
 * id. InitSound must run before playSound, which does nothing while the pool is null; cleanUpIfEnd
 * releases the pool and clears both static fields.
 */
package com.garbevan.finddifanimal;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

public class CustomSoundPool {
    static SoundPool soundPool;
    static int[] soundIds;

    @SuppressWarnings("deprecation")
    public static void InitSound(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // API 21 and newer use the builder; older devices use the deprecated constructor on
            // the music stream, both capped at five simultaneous streams.
            soundPool = new SoundPool.Builder().setMaxStreams(5).build();
        } else
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        // The slot order here must match the switch in playSound.
        soundIds = new int[5];
        soundIds[0] = soundPool.load(context, R.raw.button_click, 1);
        soundIds[1] = soundPool.load(context, R.raw.coin, 1);
        soundIds[2] = soundPool.load(context, R.raw.correct, 1);
        soundIds[3] = soundPool.load(context, R.raw.error, 1);
        soundIds[4] = soundPool.load(context, R.raw.tip_sound, 1);
    }

    static void playSound(int sound) {
        if (soundPool == null)
            return;
        // Any id not listed in the switch keeps index 0 and so plays the button click.
        int index = 0;
        switch (sound) {
            case R.raw.button_click:
                index = 0;
                break;
            case R.raw.coin:
                index = 1;
                break;
            case R.raw.correct:
                index = 2;
                break;
            case R.raw.error:
                index = 3;
                break;
            case R.raw.tip_sound:
                index = 4;
                break;
        }
        // Full volume on both channels, priority 1, no loop, normal playback rate.
        soundPool.play(soundIds[index], 1, 1, 1, 0, 1f);
    }

    public final void cleanUpIfEnd() {
        soundIds = null;
        soundPool.release();
        soundPool = null;
    }
}
