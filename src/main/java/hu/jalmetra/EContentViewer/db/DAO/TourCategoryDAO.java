/*
 * Keeps tour categories in tour_category, one row per category id and language, and reads them
 * back for a chosen language. All access goes through the shared DatabaseHandler. Some queries
 * read Cursor columns by hand, while selectAllWithInstance goes through
 * Toolkit.convertToContentValues and initWithContentValues, so a column change must be made in
 * both places and in getContentValues. selectAllWithInstance also checks the tour table, so it
 * returns only categories that some tour points to. Failures are logged and give null or an empty
 * list.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.TourCategory;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class TourCategoryDAO extends DAOBase<TourCategory> {

    /**
     * The key (id, language) lets one category id have one row per language, each holding that
     * language's name.
     */
    public static final String CREATE_TOUR_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS tour_category (id integer, name text, language text, PRIMARY KEY (id, language))";
    /**
     * Empties the table without dropping it; run by clear.
     */
    public static final String DELETE_ALL = "DELETE FROM tour_category";
    private static final String TAG = "TourCategoryDAO";
    /**
     * Az egyke DAO példány
     */
    private static TourCategoryDAO instance;

    public TourCategoryDAO(Context context) {
        super(context);
        mTableName = "tour_category";
    }

    /**
     * Egyke példány elkészítése és megadása
     *
     * @param context
     * @return példány
     */
    public static TourCategoryDAO getInstance(Context context) {
        // Built on the first call only; the context passed later is ignored.
        if (instance == null) {
            instance = new TourCategoryDAO(context);
        }

        return instance;
    }

    @Override
    public TourCategory selectById(int id) {
        return null;
    }

    @Override
    public ContentValues getContentValues(TourCategory category) {

        ContentValues cv = new ContentValues();

        cv.put("id", category.getId());
        cv.put("name", category.getName());
        cv.put("language", category.getLanguage());

        return cv;

    }

    @Override
    public TourCategory initWithContentValues(ContentValues cv) {

        TourCategory category = new TourCategory();

        category.setId(cv.getAsInteger("id"));
        category.setName(cv.getAsString("name"));
        category.setLanguage(cv.getAsString("language"));

        return category;

    }

    public TourCategory selectByIdAndLang(int id, String lang) {

        TourCategory tourCategory = null;
        // The int id is written into the SQL, while the language is bound to the ? placeholder
        // through the selection-arguments array.
        String sql = "SELECT * FROM " + mTableName + " WHERE id = " + id + " AND language = ?";
        Cursor cursor = null;

        try {

            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, new String[]{lang});

            if (cursor != null && cursor.getCount() > 0) {
                // Only the first matching row is read; with no match the method returns null.
                cursor.moveToFirst();
                tourCategory = new TourCategory();

                tourCategory.setId(cursor.getInt(cursor.getColumnIndex("id")));
                tourCategory.setName(cursor.getString(cursor.getColumnIndex("name")));
                tourCategory.setLanguage(cursor.getString(cursor.getColumnIndex("language")));

            }

        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return tourCategory;
    }

    public ArrayList<TourCategory> selectAllByLang(String lang) {

        ArrayList<TourCategory> categories = new ArrayList<TourCategory>();
        String sql = "SELECT * FROM " + mTableName + " WHERE language = ?";
        Cursor cursor = null;

        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, new String[]{lang});

            if (cursor != null && cursor.getCount() > 0) {
                categories = new ArrayList<TourCategory>();

                while (cursor.moveToNext()) {
                    TourCategory category = new TourCategory();

                    category.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    category.setName(cursor.getString(cursor.getColumnIndex("name")));
                    category.setLanguage(cursor.getString(cursor.getColumnIndex("language")));

                    categories.add(category);
                }

            }

        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        // An empty list, not null, when no row has the language or the query fails.
        return categories;
    }

    public List<TourCategory> selectAllWithInstance(String lang) {
        // Passing null for ids turns off the id filter, so every category in the language that has
        // a tour is returned.
        return selectAllWithInstance(lang, null);
    }

    /**
     * Visszaadja a kategóriákat, de csak azokat, melyekhez tartozik legalább egy besorolt túra
     *
     * @param lang
     * @param ids ha nem üres, csak ezek közül az azonosítók közül válogat
     * @return tour category list
     */
    public List<TourCategory> selectAllWithInstance(String lang, List<Integer> ids) {
        List<TourCategory> categories = new ArrayList<TourCategory>();

        String sql = "SELECT * FROM " + mTableName + " WHERE language = ? ";
        // The filter is added only for a non-empty list; for ids [3, 7] TextUtils.join gives "3,7"
        // and the clause becomes " AND id IN (3,7) ".
        if (ids != null && !ids.isEmpty()) {
            String id_list = TextUtils.join(",", ids);
            sql += " AND id IN (" + id_list + ") ";
        }
        // The subquery lists each category value found in tour.category; HAVING COUNT(*) > 0 holds
        // for any group, so a category qualifies once at least one tour names it. The result is
        // sorted by name.
        sql += " AND id IN (SELECT category FROM tour GROUP BY category HAVING COUNT(*) > 0) ORDER BY name";
        Cursor cursor = null;

        try {
            // Passes the application context of the stored context to DatabaseHandler.getInstance.
            cursor = DatabaseHandler.getInstance(getContext().getApplicationContext()).open().rawQuery(sql, new String[]{lang});

            if (cursor != null && cursor.getCount() > 0) {

                while (cursor.moveToNext()) {

                    ContentValues contentValues = Toolkit.convertToContentValues(cursor);

                    TourCategory category = initWithContentValues(contentValues);

                    categories.add(category);

                }
            }

        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return categories;
    }

    public void insertAll(List<TourCategory> list) {

        try {

            // The handler returned by open is kept, so every insert and the final close use the
            // same getDb result.
            DatabaseHandler handler = DatabaseHandler.getInstance(getContext()).open();

            for (TourCategory category : list) {
                handler.getDb().insert(mTableName, null, getContentValues(category));
            }

            // The database is closed only after every insert succeeds; an exception jumps to the
            // catch and skips this close.
            handler.getDb().close();

        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

    }

    public void clear() {
        try {

            // Uses ApplicationContext's context rather than the DAO's own.
            DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open().execSQL(DELETE_ALL);

        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

}
