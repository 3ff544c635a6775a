/*
 * Reads and writes sight categories in the sightCategory table and their links to sights in the
 * sightToCategory join table. Table definitions and delete statements are public constants. Most
 * query methods open the shared DatabaseHandler, walk the cursor, turn each row into ContentValues
 * and then a SightCategory through initWithContentValues, and close the cursor in finally.
 * Failures are caught and logged, so callers get null, an empty list or no change rather than an
 * exception.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SightCategoryDAO extends DAOBase<SightCategory> {
    private static final String TAG = "SightCategoryDAO";

    /**
     * Table name shared by the constants below and used as mTableName.
     */
    public static final String TABLE = "sightCategory";

    /**
     * The CRLF pieces are only whitespace to SQLite; gps_id is declared without a type, so SQLite
     * gives it no type affinity.
     */
    public static final String CREATE_SIGHTCATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" + "\r\n" + "id integer primary key not null,\r\n" + "name text," + "\r\n"
            + "lang text,\r\n" + "file_id text,\r\n" + "gps_id)";

    /**
     * The composite primary key stores each sight-category pair once, while a sight can still have
     * many categories and a category many sights.
     */
    public static final String CREATE_SIGHT_TO_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS sightToCategory(sightId number, categoryId number, PRIMARY KEY(sightId, categoryId))";

    public static final String DELETE_ALL_FROM_SIGHT_TO_CATEGORY = "DELETE FROM sightToCategory";

    public static final String DELETE_ALL = "DELETE from " + TABLE;

    private static SightCategoryDAO instance;

    public SightCategoryDAO(Context context) {
        super(context);
        mTableName = TABLE;
    }

    /**
     * Lazily builds the single instance from ApplicationContext.getAppContext(); later calls
     * return it.
     */
    public static SightCategoryDAO getInstance(Context context) {
        if(instance == null) {
            instance = new SightCategoryDAO(ApplicationContext.getAppContext());
        }

        return instance;
    }

    @Override
    public ContentValues getContentValues(SightCategory obj) {
        ContentValues values = new ContentValues();

        values.put("id", obj.getId());
        values.put("name", obj.getName());
        values.put("lang", obj.getLang());
        values.put("file_id", obj.getFileId());
        values.put("gps_id", obj.getGpsId());

        return values;
    }

    @Override
    public SightCategory initWithContentValues(ContentValues values) {
        SightCategory sc = new SightCategory();

        sc.setId(values.getAsInteger("id"));
        sc.setName(values.getAsString("name"));
        sc.setLang(values.getAsString("lang"));
        sc.setFileId(values.getAsString("file_id"));
        sc.setGpsId(values.getAsString("gps_id"));

        return sc;
    }

    @Override
    public SightCategory selectById(int id) {
        SightCategory result = null;
        Cursor cursor = null;

        String query = "SELECT * FROM " + mTableName + " WHERE id=" + id;
        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, null);
            if(cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                result = initWithContentValues(Toolkit.convertToContentValues(cursor));
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Like selectById but also requires lang, bound as a parameter; returns null on no match.
     */
    public SightCategory selectByIdAndLang(int id, String lang) {
        SightCategory result = null;
        Cursor cursor = null;

        String query = "SELECT * FROM " + mTableName + " WHERE id=" + id + " AND lang=?";
        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, new String[] {lang});
            if(cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                result = initWithContentValues(Toolkit.convertToContentValues(cursor));
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Joins the category table with sightToCategory to list the category ids linked to sightId.
     * Returns null, not an empty list, when the sight has no links or the query fails, so callers
     * must check for null.
     */
    public List<Integer> selectBySight(int sightId) {
        List<Integer> result = null;
        Cursor cursor = null;
        String query = "SELECT id FROM " + mTableName + ", sightToCategory WHERE " + mTableName + ".id = sightToCategory.categoryId AND sightToCategory.sightId = " + sightId;

        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, null);
            if(cursor != null && cursor.getCount() != 0) {
                result = new ArrayList<Integer>();
                // Starting before the first row, moveToNext visits every row, so no moveToFirst is
                // needed here.
                while(cursor.moveToNext()) {
                    result.add(cursor.getInt(cursor.getColumnIndex("id")));
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns every category in all languages; the list is empty when the table is empty or the
     * query fails.
     */
    public ArrayList<SightCategory> selectAll() {
        Cursor cursor = null;
        ArrayList<SightCategory> result = new ArrayList<SightCategory>();
        String query = "SELECT * FROM " + TABLE;

        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, null);
            if(cursor != null && cursor.getCount() > 0) {
                while(cursor.moveToNext()) {
                    result.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
                }
            }
        } catch(Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public ArrayList<SightCategory> selectAllWithInstance(String lang) {
        Cursor cursor = null;
        ArrayList<SightCategory> result = new ArrayList<SightCategory>();
        // The inner join keeps only categories with at least one sightToCategory row, and GROUP BY
        // categoryId folds them to one row each, ordered by name; a category linked to three
        // sights yields one row whose COUNT(*) is 3.
        String query = "SELECT *, COUNT(*) FROM " + TABLE + " INNER JOIN sightToCategory ON " + TABLE + ".id = sightToCategory.categoryId GROUP BY sightToCategory.categoryId HAVING COUNT(*) > 0 ORDER BY " + TABLE + ".name ASC";

        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, null);
            if(cursor != null && cursor.getCount() > 0) {
                while(cursor.moveToNext()) {
                    result.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
                }
            }
        } catch(Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Reads only the id column of every row, giving an empty list on no rows or an error.
     */
    public ArrayList<Integer> selectAllIds() {
        Cursor cursor = null;
        ArrayList<Integer> result = new ArrayList<Integer>();
        String query = "SELECT id FROM " + TABLE;

        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, null);
            if(cursor != null && cursor.getCount() > 0) {
                while(cursor.moveToNext()) {
                    result.add(cursor.getInt(cursor.getColumnIndex("id")));
                }
            }
        } catch(Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public ArrayList<SightCategory> selectByIds(List<Integer> ids, String lang) {
        Cursor cursor = null;
        ArrayList<SightCategory> result = new ArrayList<SightCategory>();
        StringBuilder sb = new StringBuilder();
        // Joins the ids with commas, skipping the comma after the last one: [3, 7, 12] becomes
        // 3,7,12, giving the filter id in(3,7,12).
        for(int i = 0; i < ids.size(); i++) {
            sb.append(ids.get(i));

            if(i < ids.size() - 1) {
                sb.append(",");
            }
        }

        // lang is bound through the placeholder, while the id list is written into the SQL text.
        String query = "SELECT * FROM " + TABLE + " WHERE lang=? AND id in(" + sb.toString() + ")";

        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, new String[] {lang});
            if(cursor != null && cursor.getCount() > 0) {
                while(cursor.moveToNext()) {
                    result.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
                }
            }
        } catch(Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Opens the handler, inserts one row built by getContentValues, then closes the underlying
     * database; errors are logged, not thrown.
     */
    public void insertCategory(SightCategory category) {
        try {
            DatabaseHandler dbh = DatabaseHandler.getInstance(getContext()).open();
            dbh.getDb().insert(mTableName, null, getContentValues(category));
            dbh.getDb().close();
        } catch(Exception e) {
            Log.e(TAG, "", e);
        }
    }

    public void insertAll(List<SightCategory> categories) {
        try {
            DatabaseHandler dbh = DatabaseHandler.getInstance(getContext()).open();

            Iterator<SightCategory> iterator = categories.iterator();

            while(iterator.hasNext()) {
                SightCategory category = iterator.next();
                // SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure
                // such as a repeated id, so the loop goes on with the rest of the list.
                dbh.getDb().insert(mTableName, null, getContentValues(category));
            }

            dbh.getDb().close();
        } catch(Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Rows in sightCategory itself are left in place, and failures are only logged.
     */
    public void deleteAllWithSightId(int sightId) {
        // Removes the category links of the given sight from sightToCategory.
        String query = "DELETE FROM sightToCategory WHERE sightId=?";
        try {
            DatabaseHandler.getInstance(getContext()).open().getDb().execSQL(query, new Object[]{sightId});
        } catch(Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Empties sightCategory only; links in sightToCategory stay until
     * DELETE_ALL_FROM_SIGHT_TO_CATEGORY is run.
     */
    public void clear() {
        try {
            DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open().execSQL(SightCategoryDAO.DELETE_ALL);
        } catch(Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Selects one block of ids in the given language with both bounds exclusive, so firstElement 0
     * gives ids 1 to 99 and firstElement 100 gives ids 101 to 199.
     */
    public ArrayList<SightCategory> selectAllByGroup(String lang, int firstElement) {
        ArrayList<SightCategory> result = new ArrayList<SightCategory>();
        String query = "SELECT * FROM sightCategory WHERE lang=? AND id > " + firstElement + " AND id < " + (firstElement + 100);
        Cursor cursor = null;
        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, new String[] {lang});
            if(cursor != null && cursor.getCount() > 0) {
                while(cursor.moveToNext()) {
                    result.add(initWithContentValues(Toolkit.convertToContentValues(cursor)));
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return result;
    }
}
