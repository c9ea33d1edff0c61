/*
 * Wraps the game's SQLite database: the images table holds levels (two images, info, found count,
 * lock flag), difference holds each image's points with position, radius and a found flag, and
 * local holds translated strings. open must run before any query because it creates the helper and
 * the writable database that every method uses; close releases them. Found points are written
 * through OR-joined id clauses, and their ids can also be kept as a '#'-joined string under
 * "points" in default shared preferences and later replayed into the difference table by
 * RecreateBDPoints. Level lists are paged five rows per page.
 */
package com.garbevan.finddifanimal;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;

public class DbAdapter {
    public static final String KEY_IMAGES_ROWID = "_id";
    public static final String KEY_IMAGES_IMG1 = "img1";
    public static final String KEY_IMAGES_IMG2 = "img2";
    public static final String KEY_IMAGES_INFO = "info";
    public static final String KEY_IMAGES_LINK = "link";
    public static final String KEY_IMAGES_LICENCETYPE = "licence_type";
    public static final String KEY_IMAGES_FINDED_COUNT = "finded_count";
    public static final String KEY_IMAGES_ISLOCKED = "is_locked";

    public static final String KEY_DIFFERENCE_ROWID = "_id";
    public static final String KEY_DIFFERENCE_IMGID = "imgId";
    public static final String KEY_DIFFERENCE_X = "x";
    public static final String KEY_DIFFERENCE_Y = "y";
    public static final String KEY_DIFFERENCE_RADIUS = "radius";
    public static final String KEY_DIFFERENCE_FINDED = "finded";

    public static final String KEY_LOCAL_ROWID = "_id";
    public static final String KEY_LOCAL_NAME = "identity";
    public static final String KEY_LOCAL_RUS = "rus";
    public static final String KEY_LOCAL_EN = "en";
    public static final String KEY_LOCAL_DE = "de";
    public static final String KEY_LOCAL_FR = "fr";
    public static final String KEY_LOCAL_ES = "es";
    public static final String KEY_LOCAL_POR = "por";

    private static final String DATABASE_TABLE_LOCAL = "local";
    private Context context;
    /**
     * Stays null until open is called.
     */
    private SQLiteDatabase databaseGame;
    private SQLhelper dbHelperGame;

    public DbAdapter(Context context) {
        this.context = context;
    }

    public DbAdapter open() throws SQLException {
        dbHelperGame = new SQLhelper(context);
        databaseGame = dbHelperGame.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelperGame.close();
    }

    //Get Question by id
    public Question getQuestionsById(int id) {
        // Only the first matching row is read; with no match a Question with level_id 0 and unset
        // fields is returned.
        Cursor cursor = databaseGame.query("images",
                new String[]{KEY_IMAGES_ROWID, KEY_IMAGES_IMG1,
                        KEY_IMAGES_IMG2, KEY_IMAGES_INFO, KEY_IMAGES_LINK, KEY_IMAGES_LICENCETYPE},
                KEY_IMAGES_ROWID + "=" + id, null,
                null, null, KEY_IMAGES_ROWID);


        Question question = new Question();
        question.level_id = 0;
        if (cursor.moveToFirst()) {
            question.level_id = cursor.getLong(0);
            question.img1 = cursor.getString(1);
            question.img2 = cursor.getString(2);
            question.info = cursor.getString(3);
            question.link = cursor.getString(4);
            question.licence_type = cursor.getInt(5);
        }
        cursor.close();
        return question;
    }

    public int GetFindedCount() {

        // Counts every found difference across all images.
        Cursor cursor = databaseGame.query("difference",
                new String[]{KEY_DIFFERENCE_ROWID}, KEY_DIFFERENCE_FINDED + "=1", null,
                null, null, KEY_DIFFERENCE_ROWID);

        int count = 0;
        // An empty result leaves the count at 0 without calling getCount.
        if (cursor.moveToFirst()) {
            count = cursor.getCount();
        }
        cursor.close();
        return count;
    }

    /**
     * Reads column language.ordinal() + 2, since columns 0 and 1 are _id and identity; this relies
     * on the enum's order matching rus, en, de, fr, es, por, so ordinal 1 gives index 3, the en
     * column.
     */
    public String GetString(Constant.Languages language, String identity) {

        Cursor cursor = databaseGame.query(DATABASE_TABLE_LOCAL,
                new String[]{KEY_LOCAL_ROWID, KEY_LOCAL_NAME,
                        KEY_LOCAL_RUS, KEY_LOCAL_EN, KEY_LOCAL_DE, KEY_LOCAL_FR, KEY_LOCAL_ES,
                        KEY_LOCAL_POR},
                KEY_LOCAL_NAME + "=?", new String[]{identity},
                null, null, null);

        // An empty string is returned when no row matches the identity or reading the column
        // throws.
        String string = "";

        try {
            if (cursor.moveToFirst()) {
                string = cursor.getString(language.ordinal() + 2);
                cursor.close();
                return string;
            }
        } catch (Exception e) {
            cursor.close();
            return string;
        } finally {
            cursor.close();
        }

        return string;
    }

    /**
     * Replays the stored id list onto the difference table, e.g. "3#7#12" becomes "_id = 3 OR _id
     * = 7 OR _id = 12" and those rows get finded = 1.
     */
    public void RecreateBDPoints() {
        ContentValues cv = createContentValuesForQuests(1);
        String string = PreferenceManager.getDefaultSharedPreferences(context).getString("points", "");

        // An empty preference stops here, because splitting it would still yield one empty element
        // and produce an incomplete clause.
        if (string.length() == 0) {
            return;
        }

        String[] points = string.split("#");
        if (points.length == 0) {
            return;
        }

        String where = createWhereRecreate(points);

        databaseGame.update("difference", cv, where, null);
    }

    /**
     * Marks every found point in the list as finded and stores finded_count on the image row with
     * the given id.
     */
    public void SavePoints(ArrayList<PointClass> points, long imageId, int finded_count) {
        ContentValues cv = createContentValuesForQuests(1);
        String where = createWhere(points);
        // With no found points nothing is written, including the image's found count.
        if (where == "") return;

        ContentValues cvForImages = createContentValuesForImages(finded_count);

        databaseGame.update("difference", cv, where, null);
        databaseGame.update("images", cvForImages, KEY_IMAGES_ROWID + " = " + imageId, null);
    }

    /**
     * Merges the ids already stored under "points" with the ids of the found points in the list,
     * drops duplicates, sorts them and writes them back joined by '#'.
     */
    private void SavePointRecreate(ArrayList<PointClass> points) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        ArrayList<String> list = new ArrayList<>();

        if (pref.getString("points", "") != "") {
            String[] allpoint = pref.getString("points", "").split("#");
            for (int i = 0; i < allpoint.length; i++)
                if (!list.contains(allpoint[i])) list.add(allpoint[i]);
        }

        for (int i = 0; i < points.size(); i++)
            if (!list.contains(String.valueOf((int) points.get(i).point_id)) && points.get(i).finded)
                list.add(String.valueOf((int) points.get(i).point_id));

        // Sorting compares strings, so "10" comes before "9".
        Collections.sort(list);

        // Index of the last element, used to leave no trailing '#'.
        int index = list.size() - 1;

        String result = "";
        for (int i = 0; i < list.size(); i++) {
            result += list.get(i);
            if (index != i) result += "#";
        }

        editor.putString("points", result);
        editor.apply();
    }

    public int GetLastGameId(Context context) {
        // Rows are ordered by ascending _id, so the last row holds the highest id; an empty table
        // gives 0.
        Cursor cursor = databaseGame.query("images",
                new String[]{KEY_IMAGES_ROWID}, null, null,
                null, null, KEY_IMAGES_ROWID);

        int id = 0;
        if (cursor.moveToLast())
            id = cursor.getInt(0);
        cursor.close();

        return id;
    }

    public int GetNextGameId(Context context, int last_id) {
        // Returns the smallest id above last_id, e.g. ids 1, 2, 5 with last_id 2 give 5; 0 means
        // no later level exists.
        Cursor cursor = databaseGame.query("images",
                new String[]{KEY_IMAGES_ROWID}, KEY_IMAGES_ROWID + ">" + last_id, null,
                null, null, KEY_IMAGES_ROWID);

        int id = 0;
        if (cursor.moveToFirst())
            id = cursor.getInt(0);
        cursor.close();

        return id;
    }

    /**
     * Clears is_locked on one image row, then calls Constant.AddLevel with the given context.
     */
    public void DislockLevel(Context context, long id) {
        ContentValues cv = createContentValuesDislock();
        databaseGame.update("images", cv, KEY_IMAGES_ROWID + " = " + id, null);
        Constant.AddLevel(context);
    }

    public void DislockAllLevels() {
        ContentValues cv = createContentValuesDislock();
        // A null where clause applies the update to every image row.
        databaseGame.update("images", cv, null, null);
    }

    /**
     * Returns one page of up to five levels; the limit string is "offset,count", so page 2 gives
     * "10,5", rows 11 to 15. With isNewFirst only images with finded_count below 10 are included,
     * and no ORDER BY is given.
     */
    public ArrayList<Question> GetQuestions(int page, boolean isNewFirst) {
        String where = null;
        if (isNewFirst) where = KEY_IMAGES_FINDED_COUNT + " < 10";
        Cursor cursor = databaseGame.query("images",
                new String[]{KEY_IMAGES_ROWID, KEY_IMAGES_IMG1,
                        KEY_IMAGES_IMG2, KEY_IMAGES_INFO, KEY_IMAGES_FINDED_COUNT, KEY_IMAGES_ISLOCKED},
                where, null, null, null, null, (5 * page) + ",5");

        ArrayList<Question> array_list = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                Question question = new Question();
                question.level_id = cursor.getLong(0);
                question.img1 = cursor.getString(1);
                question.img2 = cursor.getString(2);
                question.info = cursor.getString(3);
                question.finded_count = cursor.getInt(4);
                question.isLocked = cursor.getInt(5) == 1;
                array_list.add(question);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return array_list;
    }

    /**
     * Uses the same filter as GetQuestions so the page count matches its paging; the division
     * rounds up, e.g. 12 rows give 12 / 5 = 2 plus 1 for the remainder, so 3 pages.
     */
    public int getTabCount(boolean isNewFirst) {
        String where = null;
        if (isNewFirst) where = KEY_IMAGES_FINDED_COUNT + " < 10";
        int count = 0;
        Cursor cursor = databaseGame.query("images",
                new String[]{KEY_IMAGES_ROWID}, where, null,
                null, null, null);

        if (cursor.moveToFirst()) {
            count = cursor.getCount();
        }
        cursor.close();

        int tabCount = count / 5;
        if (count % 5 > 0) tabCount++;
        return tabCount;
    }

    private ContentValues createContentValuesForQuests(Integer value) {
        ContentValues values = new ContentValues();
        values.put(KEY_DIFFERENCE_FINDED, value);
        return values;
    }

    private ContentValues createContentValuesForImages(Integer value) {
        ContentValues values = new ContentValues();
        values.put(KEY_IMAGES_FINDED_COUNT, value);
        return values;
    }

    private ContentValues createContentValuesDislock() {
        ContentValues values = new ContentValues();
        values.put(KEY_IMAGES_ISLOCKED, 0);
        return values;
    }

    /**
     * Only points with finded set are included, e.g. found ids 4 and 9 give "_id = 4 OR _id = 9";
     * no found points give an empty string.
     */
    private String createWhere(ArrayList<PointClass> points) {
        String result = "";
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).finded) {
                if (result != "")
                    result += " OR ";
                result += KEY_DIFFERENCE_ROWID + " = " + points.get(i).point_id;
            }
        }

        return result;

    }

    /**
     * Unlike createWhere, every element is included without checking a found flag.
     */
    private String createWhereRecreate(String[] points) {
        String result = "";
        for (int i = 0; i < points.length; i++) {
            if (result != "")
                result += " OR ";
            result += KEY_DIFFERENCE_ROWID + " = " + points[i];
        }

        return result;

    }

    /**
     * Loads all points of one image in _id order, scaling x, y and radius by difCoef, e.g. x 200
     * with difCoef 1.5 gives 300.0.
     */
    public ArrayList<PointClass> GetPoints(long gameId, float difCoef) {
        Cursor cursor = databaseGame.query("difference",
                new String[]{KEY_DIFFERENCE_ROWID, KEY_DIFFERENCE_IMGID,
                        KEY_DIFFERENCE_X, KEY_DIFFERENCE_Y, KEY_DIFFERENCE_RADIUS, KEY_DIFFERENCE_FINDED},
                KEY_DIFFERENCE_IMGID + "=" + gameId, null,
                null, null, KEY_DIFFERENCE_ROWID);

        ArrayList<PointClass> points = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                PointClass pointClass = new PointClass();
                pointClass.point_id = cursor.getLong(0);
                pointClass.pointX = cursor.getInt(2) * difCoef;
                pointClass.pointY = cursor.getInt(3) * difCoef;
                pointClass.radius = cursor.getInt(4) * difCoef;
                // The stored flag counts as found only when it equals 1.
                pointClass.finded = cursor.getInt(5) == 1;
                points.add(pointClass);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return points;
    }

}
