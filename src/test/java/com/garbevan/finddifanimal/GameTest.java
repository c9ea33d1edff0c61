/*
 * Plays level screens end to end through the FlowTest helpers, sending taps as real touch events
 * mapped through each picture's image matrix, so they pass through the view's own hit testing,
 * zoom and pan. The tests check what the game stores outside the screen: the coin balance in
 * Constant, level locks and found points in DbAdapter, the sounds played through
 * CustomSoundPool.soundPool, and the dialogs shown. The cases cover finding differences, missing,
 * zooming, using hints, opening the licence and leaving. FlowTest.freshProcess resets the static
 * state before each test, and the coin figures start from the 150 a new install shows.
 */
package com.garbevan.finddifanimal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

public class GameTest extends FlowTest {

    /** Taps the view at a point of its picture, in the picture's own pixels. */
    private static void tap(TouchImageView view, float x, float y) {
        // The difference coordinates are in picture pixels; mapping them through the current image
        // matrix gives the screen point the view receives, so the tap still lands in the right
        // place after scaling or panning.
        float[] point = {x, y};
        view.getImageMatrix().mapPoints(point);
        // A down and then an up 50 ms later at the same point make a tap rather than a drag; both
        // events carry the same down time, as one gesture needs.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
        // Runs the looper's queued work, so click handling, sounds and dialogs are done before the
        // caller asserts.
        idle();
    }

    /** Taps difference i just inside its radius, on the top or the bottom picture. */
    private static void find(GameActivity game, int i) {
        // Even indexes tap the top picture and odd ones the bottom, so the hit testing of both
        // views is exercised.
        PointClass point = game.points.get(i);
        // x is radius - 1 from the centre, one pixel inside the circle; a tap at exactly the
        // radius counts as a miss, as the first test shows.
        tap(i % 2 == 0 ? game.topImage : game.bottomImage, point.pointX + point.radius - 1, point.pointY);
    }

    /**
     * Asks Robolectric's shadow of the shared sound pool whether this raw resource was played at
     * any time during the test.
     */
    private static boolean played(int sound) {
        return shadowOf(CustomSoundPool.soundPool).wasResourcePlayed(sound);
    }

    /**
     * Moves the main looper's clock on by one second, so zoom animations finish before the zoom is
     * read.
     */
    private static void animate() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Native graphics give real text layout, which the getLineCount check at the end of this test
     * needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tapsWithinADifferenceFindItAndPayAndUnlock() {
        GameActivity game = game();
        PointClass first = game.points.get(0);
        // A tap exactly on the radius is outside the difference: the point stays unfound and the
        // error sound plays.
        tap(game.topImage, first.pointX + first.radius, first.pointY);
        assertFalse(first.finded);
        assertTrue(played(R.raw.error));

        // Only the fifth and tenth finds pay. Four finds leave 150, the fifth brings 155 and
        // unlocks level 2 (index 1 of page 0), and the tenth brings 150 + 5 + 5 = 160.
        for (int i = 0; i < 4; i++) find(game, i);
        assertTrue(played(R.raw.correct));
        assertEquals("4/10", text(game, R.id.finded_text));
        assertEquals(4, game.topImage.marks.size());
        assertEquals(4, game.bottomImage.marks.size());
        assertEquals(150, Constant.GetCoinsCount(app()));
        find(game, 4);
        assertEquals(155, Constant.GetCoinsCount(app()));
        DbAdapter db = new DbAdapter(app()).open();
        assertFalse(db.GetQuestions(0, false).get(1).isLocked);
        db.close();
        for (int i = 5; i < 10; i++) find(game, i);
        assertEquals(160, Constant.GetCoinsCount(app()));
        // The counter "10/10" must still fit on one line.
        assertEquals(1, ((TextView) game.findViewById(R.id.finded_text)).getLineCount());

        // Completing the level shows the success dialog, and its Next button starts GameActivity
        // for the following id, 2.
        assertEquals("Great!", text(dialog(), R.id.super_super));
        assertEquals("You found all the differences!", text(dialog(), R.id.super_text));
        assertEquals("Next", text(dialog(), R.id.super_button));
        click(dialog(), R.id.super_button);
        assertEquals(2, next(game, GameActivity.class).game_id);
    }

    @Test
    public void theLastLevelsCompletionOpensTheLevelList() {
        // Level 12 is the last of the 12 in the list, so Next on its success dialog returns to
        // LevelActivity instead of starting a further level.
        LevelActivity levels = levels();
        levels.StartGameActivity(12, false);
        GameActivity game = next(levels, GameActivity.class);
        for (int i = 0; i < 10; i++) find(game, i);
        click(dialog(), R.id.super_button);
        next(game, LevelActivity.class);
    }

    @Test
    public void fiveMissesInARowSuggestAHint() {
        // Misses are counted from the last find. Four misses, then a find that resets the count,
        // then four more misses leave the latest dialog unchanged; only the fifth miss in a row
        // shows the hint suggestion.
        GameActivity game = game();
        Dialog before = dialog();
        for (int i = 0; i < 4; i++) tap(game.bottomImage, 1, 1);
        find(game, 0);
        for (int i = 0; i < 4; i++) tap(game.bottomImage, 1, 1);
        assertEquals(before, dialog());
        tap(game.bottomImage, 1, 1);
        assertEquals("Stuck? Use a hint!", text(dialog(), R.id.InfoTextView));
    }

    @Test
    public void zoomAndPanKeepBothPicturesTogether() {
        GameActivity game = game();
        // Keeps the fitted matrix from before any zoom, to show later that the pan moved the
        // picture.
        float[] fitted = new float[9];
        game.topImage.getImageMatrix().getValues(fitted);
        // Zooming out from the fitted size stays at 1, the minimum.
        game.ZoomOutClick(null);
        animate();
        assertEquals(1f, game.bottomImage.getCurrentZoom(), 0);
        // Steps 2, 3 and 4 expect zoom 2, 3 and 3: each zoom-in adds 1 up to a maximum of 3, and
        // both pictures follow the same value.
        for (int step = 2; step <= 4; step++) {
            game.ZoomInClick(null);
            animate();
            assertEquals(Math.min(step, 3), game.topImage.getCurrentZoom(), 0);
            assertEquals(Math.min(step, 3), game.bottomImage.getCurrentZoom(), 0);
        }
        game.ZoomOutClick(null);
        animate();
        assertEquals(2f, game.bottomImage.getCurrentZoom(), 0);

        // At zoom 2, a drag of (-50, -30) screen pixels on the top picture pans it.
        long now = SystemClock.uptimeMillis();
        game.topImage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 90, 0));
        game.topImage.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 100, 60, 0));
        game.topImage.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 100, 60, 0));
        float[] top = new float[9];
        float[] bottom = new float[9];
        game.topImage.getImageMatrix().getValues(top);
        game.bottomImage.getImageMatrix().getValues(bottom);
        // The two matrices must match within 0.01, so the bottom picture follows the pan; the x
        // translation must then differ from the fitted one by more than one pixel.
        assertArrayEquals(top, bottom, 0.01f);
        assertNotEquals(fitted[2], top[2], 1f);
        // The drag must not count as a tap on a difference.
        assertEquals(0, game.findedCount);

        // After zoom and pan, a tap at the exact centre of difference 3 still finds it, because
        // tap maps the point through the moved matrix.
        PointClass point = game.points.get(3);
        tap(game.bottomImage, point.pointX, point.pointY);
        assertTrue(point.finded);
    }

    @Test
    public void aHintShowsTheFirstDifferenceOrOffersCoins() {
        GameActivity game = game();
        find(game, 0);
        // A hint costs 10 coins, taking 150 to 140. It marks the first unfound difference on both
        // pictures at its centre and plays the tip sound; that is index 1, since index 0 is
        // already found.
        game.UseLifeline(null);
        assertEquals(140, Constant.GetCoinsCount(app()));
        PointClass second = game.points.get(1);
        assertArrayEquals(new float[]{second.pointX, second.pointY}, game.topImage.lifeline, 0);
        assertArrayEquals(new float[]{second.pointX, second.pointY}, game.bottomImage.lifeline, 0);
        assertTrue(played(R.raw.tip_sound));
        // With isUnlimitedTips true in the default preferences, a hint costs nothing.
        prefs().edit().putBoolean("isUnlimitedTips", true).apply();
        game.UseLifeline(null);
        assertEquals(140, Constant.GetCoinsCount(app()));

        prefs().edit().putBoolean("isUnlimitedTips", false).apply();
        // Taking the balance down to 5, below the 10 a hint costs, opens the offer dialog. Its
        // video button leads to the reward dialog, whose button pays 10, giving 5 + 10 = 15.
        Constant.DecreaseCoinsCount(app(), 135);
        game.UseLifeline(null);
        assertEquals("A hint costs 10 coins. Watch a video and get 10 coins!", text(dialog(), R.id.LifelineTextView));
        click(dialog(), R.id.lifeline_shop);
        click(dialog(), R.id.WinnerButtonInfo);
        assertEquals(15, Constant.GetCoinsCount(app()));

        // With no rewarded video loaded and 5 coins left, the same button reads Shop and opens
        // BuyActivity carrying the current level id, 1.
        Constant.rewardedVideoAd = null;
        Constant.DecreaseCoinsCount(app(), 10);
        game.UseLifeline(null);
        assertEquals("Shop", text(dialog(), R.id.lifeline_shop));
        click(dialog(), R.id.lifeline_shop);
        assertEquals(1, next(game, BuyActivity.class).game_id);
    }

    @Test
    public void theLicenceButtonNamesTheAuthorAndLicence() {
        GameActivity game = game();
        game.ShowLicenceInfo(null);
        // The licence text carries a URLSpan, so the credit links to the photo's page.
        TextView info = dialog().findViewById(R.id.InfoTextView);
        assertEquals("Photo by Garbevan/CC BY 2.0", info.getText().toString());
        URLSpan[] links = ((Spanned) info.getText()).getSpans(0, info.length(), URLSpan.class);
        assertEquals("https://photos.example/animal1", links[0].getURL());
        // LoadGameActivity starts level 2 from inside a game, and that level's photo has a
        // different licence.
        game.LoadGameActivity(2);
        game = next(game, GameActivity.class);
        game.ShowLicenceInfo(null);
        assertEquals("Photo by Garbevan/CC BY-SA 2.0", text(dialog(), R.id.InfoTextView));
    }

    @Test
    public void foundDifferencesAreSavedWhenLeaving() {
        // Found points are kept on leaving: reopening level 1 restores the counter and two marks
        // on each picture.
        GameActivity game = game();
        find(game, 0);
        find(game, 1);
        game.onBackPressed();
        LevelActivity levels = next(game, LevelActivity.class);
        levels.StartGameActivity(1, false);
        game = next(levels, GameActivity.class);
        assertEquals("2/10", text(game, R.id.finded_text));
        assertEquals(2, game.topImage.marks.size());
        assertEquals(2, game.bottomImage.marks.size());

        // A find made just before opening the shop is also kept after coming back from it, not
        // only when leaving with back.
        find(game, 2);
        game.LoadBuyActivity(null);
        BuyActivity shop = next(game, BuyActivity.class);
        shop.onBackPressed();
        game = next(shop, GameActivity.class);
        assertEquals("3/10", text(game, R.id.finded_text));
        assertTrue(game.points.get(2).finded);
    }
}
