/*
 * Checks the paged level list that LevelActivity builds: five rows to a page, each showing the
 * level number, its found count and a badge for completed or locked. It also covers paging, the
 * completed-level filter, the locked-level message, the coin button and the one-time video offer.
 * rows() reads this state back out of the views, and complete() writes a finished level straight
 * through DbAdapter before the list opens, so the list must read the database when it is built.
 */
package com.garbevan.finddifanimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LevelListTest extends FlowTest {

    /** Each shown level as "id found badge", the badge being the picture over its thumbnail. */
    private static List<String> rows(LevelActivity levels) {
        List<String> rows = new ArrayList<>();
        ViewGroup list = levels.findViewById(R.id.level_levels_linear);
        // Only even child indexes hold level rows; the odd children between them are skipped.
        for (int i = 0; i < list.getChildCount(); i += 2) {
            LinearLayout row = (LinearLayout) list.getChildAt(i);
            // The thumbnail frame is the first child of the row's first child. A frame with one
            // child has no badge; a second child is the badge image, named here by its resource
            // entry name.
            ViewGroup frame = (ViewGroup) ((ViewGroup) row.getChildAt(0)).getChildAt(0);
            assertTrue(((ImageView) frame.getChildAt(0)).getDrawable() != null);
            String badge = frame.getChildCount() == 1 ? "-"
                    : levels.getResources().getResourceEntryName(shadowOf(((ImageView) frame.getChildAt(1)).getDrawable()).getCreatedFromResId());
            // Text child 1 is the "# n" label and child 3 the "found / 10" count, giving for
            // example "# 2 10 / 10 level_completed".
            rows.add(((TextView) row.getChildAt(1)).getText().toString().trim() + " " + ((TextView) row.getChildAt(3)).getText() + " " + badge);
        }
        return rows;
    }

    private static void complete(long level) {
        DbAdapter db = new DbAdapter(app()).open();
        // Marks every point of the level found, saves them with a count of 10, and unlocks that
        // same level.
        ArrayList<PointClass> points = db.GetPoints(level, 1f);
        for (PointClass point : points) point.finded = true;
        db.SavePoints(points, level, 10);
        db.DislockLevel(app(), level);
        db.close();
    }

    private static int filterPicture(LevelActivity levels) {
        return shadowOf(((ImageButton) levels.findViewById(R.id.level_filter)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void levelsComeFiveToAPageWithTheirState() {
        // Initialize builds the database so its tables exist for complete(), which runs before any
        // launch.
        SQLhelper.Initialize();
        complete(2);
        LevelActivity levels = levels();
        // Twelve levels at five a page give 3 pages. Completed level 2 carries the completed
        // badge, levels 3 to 5 the locked one, and level 1, open but unfinished, none.
        assertEquals("1/3", text(levels, R.id.level_page_number));
        assertEquals("[# 1 0 / 10 -, # 2 10 / 10 level_completed, # 3 0 / 10 level_locked, # 4 0 / 10 level_locked, "
                + "# 5 0 / 10 level_locked]", rows(levels).toString());
    }

    @Test
    public void nextAndPreviousStayWithinThePages() {
        LevelActivity levels = levels();
        // NextPage past the last page and PreviousPage before the first leave the page unchanged;
        // the last page holds 12 - 10 = 2 levels.
        levels.NextPage(null);
        assertEquals("2/3", text(levels, R.id.level_page_number));
        assertTrue(rows(levels).get(0).startsWith("# 6 "));
        levels.NextPage(null);
        levels.NextPage(null);
        assertEquals("3/3", text(levels, R.id.level_page_number));
        assertEquals(2, rows(levels).size());
        levels.PreviousPage(null);
        levels.PreviousPage(null);
        levels.PreviousPage(null);
        assertEquals("1/3", text(levels, R.id.level_page_number));
        assertTrue(rows(levels).get(0).startsWith("# 1 "));
    }

    @Test
    public void theListOpensOnThePageOfTheLevelLastPlayed() {
        // Leaving level 7 reopens the list on page 2, which holds levels 6 to 10.
        LevelActivity levels = levels();
        levels.StartGameActivity(7, false);
        GameActivity game = next(levels, GameActivity.class);
        game.onBackPressed();
        levels = next(game, LevelActivity.class);
        assertEquals("2/3", text(levels, R.id.level_page_number));
    }

    @Test
    public void theFilterHidesCompletedLevelsAndIsRemembered() {
        SQLhelper.Initialize();
        // With levels 1 to 5 completed, the filter leaves the 7 levels 6 to 12, spread over 2
        // pages of 5 and 2.
        for (int level = 1; level <= 5; level++) complete(level);
        LevelActivity levels = levels();
        assertEquals(R.drawable.states_filtr_all_btn, filterPicture(levels));
        levels.FilterClick(null);
        assertEquals(R.drawable.states_filtr_notcompleted_btn, filterPicture(levels));
        assertEquals("1/2", text(levels, R.id.level_page_number));
        assertTrue(rows(levels).get(0).startsWith("# 6 "));
        levels.NextPage(null);
        assertEquals("[# 11 0 / 10 level_locked, # 12 0 / 10 level_locked]", rows(levels).toString());

        // Both the filter choice and the page survive a trip to the start screen and back.
        levels.onBackPressed();
        StartActivity start = next(levels, StartActivity.class);
        start.StartLevelActivity(null);
        levels = next(start, LevelActivity.class);
        assertEquals(R.drawable.states_filtr_notcompleted_btn, filterPicture(levels));
        assertEquals("2/2", text(levels, R.id.level_page_number));
        // Turning the filter off brings all 12 levels back, five on the page shown.
        levels.FilterClick(null);
        assertEquals(R.drawable.states_filtr_all_btn, filterPicture(levels));
        assertEquals(5, rows(levels).size());
    }

    @Test
    public void aLockedLevelOnlySaysSoAndAnOpenOneStartsTheGame() {
        LevelActivity levels = levels();
        ViewGroup list = levels.findViewById(R.id.level_levels_linear);
        // Child 2 is the second row, level 2, which is locked on a fresh start; clicking it only
        // shows the message and starts nothing.
        list.getChildAt(2).performClick();
        idle();
        assertEquals("This level is locked. Find 5 differences in the previous level to open it.", text(dialog(), R.id.InfoTextView));
        assertNull(shadowOf(levels).getNextStartedActivity());
        Dialog message = dialog();
        // onDestroy must dismiss the message, so the dialog does not outlive the activity.
        levels.onDestroy();
        assertFalse(message.isShowing());
        // Child 0 is level 1, which is open, so it starts GameActivity with id 1.
        list.getChildAt(0).performClick();
        assertEquals(1, next(levels, GameActivity.class).game_id);
    }

    @Test
    public void theCoinsOpenTheShopAndBackOpensTheStartScreen() {
        LevelActivity levels = levels();
        assertEquals("150", text(levels, R.id.level_coinscount));
        // The coin count doubles as the shop button. The shop's back returns to the list, and the
        // list's back returns to the start screen.
        levels.findViewById(R.id.level_coinscount).performClick();
        BuyActivity shop = next(levels, BuyActivity.class);
        shop.onBackPressed();
        levels = next(shop, LevelActivity.class);
        levels.onBackPressed();
        next(levels, StartActivity.class);
    }

    @Test
    public void aLoadedVideoIsOfferedOnceAndPaysTenCoins() {
        LevelActivity levels = levels();
        // A fresh list with a rewarded video loaded offers it at once. Watching pays 10 (150 + 10
        // = 160) and updates the count shown.
        assertEquals("Watch a video and get 10 coins!", text(dialog(), R.id.VideoTextView));
        click(dialog(), R.id.lifeline_shop);
        assertEquals(" 10", text(dialog(), R.id.WinnerCount));
        click(dialog(), R.id.WinnerButtonInfo);
        assertEquals(160, Constant.GetCoinsCount(app()));
        assertEquals("160", text(levels, R.id.level_coinscount));

        // Reopening the list in the same process does not show the offer again.
        levels.onBackPressed();
        StartActivity start = next(levels, StartActivity.class);
        start.StartLevelActivity(null);
        next(start, LevelActivity.class);
        assertFalse(dialog().isShowing());
    }
}
