/*
 * Keeps typed settings as key, value and type rows in the metadata table and reads them back. Each
 * getX fetches the row with selectByPriKey and parses its text, returning the caller's default
 * when the key is missing or parsing fails. Each putX turns the value into text plus a Java type
 * name and passes it to insertOrUpdate. Every query here is built on mTableName, which the
 * constructor sets, and getInstance hands out one shared instance.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Metadata;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class MetadataDAO extends DAOBase<Metadata> {


    public static final String TAG = "MetadataDAO";
    private static MetadataDAO instance;

    public static MetadataDAO getInstance(Context context) {
        if (instance == null) {
            instance = new MetadataDAO(context.getApplicationContext());
        }
        return instance;
    }

    public MetadataDAO(Context context) {
        super(context);
        // Every query in this class uses this table name.
        mTableName = "metadata";
    }

    @Override
    public ContentValues getContentValues(Metadata item) {
        ContentValues values = new ContentValues();
        values.put("key", item.getKey());
        values.put("value", item.getValue());
        values.put("type", item.getType());
        return values;
    }

    @Override
    public Metadata initWithContentValues(ContentValues values) {
        Metadata metadata = new Metadata();
        metadata.setKey(ContentValuesHelper.getAsString(values, "key", ""));
        metadata.setType(ContentValuesHelper.getAsString(values, "type", ""));
        metadata.setValue(ContentValuesHelper.getAsString(values, "value", ""));
        return metadata;
    }

    /**
     * @deprecated use selectByPriKey instead.
     */
    @Override
    @Deprecated
    public Metadata selectById(int id) {
        return null;
    }

    /**
     * Select the {@link Metadata} from database with the given key
     *
     * @param key
     * @return the {@link Metadata}, or null if not found
     */
    public Metadata selectByPriKey(String key) {
        Cursor c = null;
        // The key is bound as a ? parameter, so its text never becomes part of the SQL.
        String query = "SELECT * FROM " + mTableName + " WHERE key=?";

        ArrayList<String> selectionArgs = new ArrayList<String>();
        selectionArgs.add(key);
        Log.d(TAG, Toolkit.getSqlForLogging(query, selectionArgs));
        Metadata ret = null;
        try {
            c = DatabaseHandler.getInstance(getContext()).open()
                    .rawQuery(query, selectionArgs.toArray(new String[selectionArgs.size()]));
            // Only the first row is read, so if several rows share a key, the first one the query
            // returns wins.
            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                ret = initWithContentValues(Toolkit.convertToContentValues(c));
            }
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
            // The exception is kept in error because the null result on its own looks the same as
            // a missing key.
            error = ex;
        } finally {
            // Only the cursor is closed here; the handler stays open for later calls.
            if (c != null)
                c.close();
        }
        return ret;
    }

    /**
     * Deletes all rows from {@link Metadata} table
     *
     * @return true if succesfull
     */
    public boolean deleteAll() {
        String query = "DELETE FROM " + mTableName;
        try {
            DatabaseHandler.getInstance(getContext()).open().execSQL(query);
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
        }
        return false;
    }

    /**
     * Never returns null: an empty table and a caught error both give an empty list.
     */
    public ArrayList<Metadata> selectAllMetadata() {
        ArrayList<Metadata> data = new ArrayList<Metadata>();
        String query = "SELECT * FROM " + mTableName;
        Log.d(TAG, query);
        Cursor c = null;
        try {
            c = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, null);
            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    data.add(initWithContentValues(Toolkit.convertToContentValues(c)));
                    c.moveToNext();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, String.valueOf(ex.getMessage()));
        } finally {
            if (c != null)
                c.close();
        }
        return data;
    }

    /**
     * CONFLICT_REPLACE removes any row that clashes on a unique constraint and writes the new one
     * instead of failing. Progress counts 1 to n, but no maximum is sent first. open() is not
     * called, so the database must already be open.
     */
    public void insertAll(List<Metadata> contents) {
        ContentValues values = null;
        DatabaseHandler databaseHandler = null;
        try {
                int counter = 1;
                databaseHandler = DatabaseHandler.getInstance(getContext());
                for (Metadata meta : contents) {
                    values = getContentValues(meta);
                    databaseHandler.getDb().insertWithOnConflict(mTableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    Conn.sendProgress(counter++);
                }
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
        }
    }

    /**
     * Delete all rows from metadata table
     */
    public void clear() {
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
            db.execSQL("DELETE FROM " + mTableName);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    //setters and getters

    public long getLong(String key, long defaultVal) {
        Metadata metadata = selectByPriKey(key);
        if (metadata == null) {
            return defaultVal;
        }

        try {
            return Long.parseLong(metadata.getValue());
        } catch (Exception ex) {
            return defaultVal;
        }
    }

    public int getInt(String key, int defaultVal) {
        Metadata metadata = selectByPriKey(key);
        if (metadata == null) {
            return defaultVal;
        }

        try {
            return Integer.parseInt(metadata.getValue());
        } catch (Exception ex) {
            return defaultVal;
        }
    }

    /**
     * Returns the stored text unchanged, which is "" when the value column was null.
     */
    public String getString(String key, String defaultVal) {
        Metadata metadata = selectByPriKey(key);
        if (metadata == null) {
            Log.d("*********** Dorvin metadata get ", key + " " + defaultVal);
            return defaultVal;
        }

        Log.d("*********** Dorvin metadata get ", key + " " + metadata.getValue());
        return metadata.getValue();
    }

    /**
     * Boolean.parseBoolean never throws: "true" in any letter case gives true, and anything else,
     * such as "1", gives false. So defaultVal is used only when the key is missing.
     */
    public boolean getBoolean(String key, boolean defaultVal) {
        Metadata metadata = selectByPriKey(key);
        if (metadata == null) {
            return defaultVal;
        }

        try {
            return Boolean.parseBoolean(metadata.getValue());
        } catch (Exception ex) {
            return defaultVal;
        }
    }

    /**
     * For example, 5 is stored as value "5" with type "long".
     */
    public void putLong(String key, long value) {
        Metadata metadata = new Metadata(key, Long.valueOf(value).toString(), long.class.getName());
        insertOrUpdate(metadata);
    }

    public void putInt(String key, int value) {
        Metadata metadata = new Metadata(key, Integer.valueOf(value).toString(), int.class.getName());
        insertOrUpdate(metadata);
    }

    public void putString(String key, String value) {
        Log.d("*********** Dorvin metadata put ", key + " " + value);
        Metadata metadata = new Metadata(key, value, String.class.getName());
        insertOrUpdate(metadata);
    }

    /**
     * Stores "true" or "false", which getBoolean parses back.
     */
    public void putBoolean(String key, boolean value) {
        Metadata metadata = new Metadata(key, Boolean.valueOf(value).toString(), boolean.class.getName());
        insertOrUpdate(metadata);
    }
}
