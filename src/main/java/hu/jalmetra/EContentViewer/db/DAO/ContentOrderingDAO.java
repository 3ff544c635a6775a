/*
 * Maps rows of the content_ordering table to ContentOrdering beans and back, through one lazily
 * created shared DAO. getContentValues and initWithContentValues convert between a bean and a row.
 * The select methods run queries through DatabaseHandler, walk the cursor and build beans,
 * returning null or an empty list when nothing matches or a query throws. insertAll writes rows
 * with replace-on-conflict and reports progress through Conn, and clear empties the table.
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
import hu.jalmetra.EContentViewer.db.Bean.ContentOrdering;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class ContentOrderingDAO extends DAOBase<ContentOrdering> {

    /**
     * Cached instance returned by getInstance; it is created on the first call and reused
     * afterward.
     */
    private static ContentOrderingDAO instance = null;
    public static ContentOrderingDAO getInstance(Context ctx)
    {
        if(instance == null)
            instance = new ContentOrderingDAO(ctx.getApplicationContext());

        return instance;
    }

    public static final String TAG = "ContentOrdering";

    public ContentOrderingDAO(Context ctx)
    {
        super(ctx);
        // Base-class methods such as insert, getCount and backupAll build their SQL from this
        // table name.
        this.mTableName = "content_ordering";
    }

    @Override
    public ContentValues getContentValues(ContentOrdering item) {
        ContentValues v = new ContentValues();

        v.put("id",item.getId());
        v.put("project",item.getProject());
        v.put("lang", item.getLang());
        v.put("name",item.getName());

        return v;
    }

    @Override
    public ContentOrdering initWithContentValues(ContentValues values) {
        ContentOrdering item = new ContentOrdering();

        // Missing keys fall back to 0 for numbers and an empty string for text, so a partial row
        // still yields a complete bean.
        item.setId(ContentValuesHelper.getAsInteger(values,"id",0));
        item.setProject(ContentValuesHelper.getAsInteger(values,"project",0));
        item.setLang(ContentValuesHelper.getAsString(values,"lang",""));
        item.setName(ContentValuesHelper.getAsString(values, "name", ""));

        return item;
    }

    @Override
    public ContentOrdering selectById(int id) {
        ContentOrdering item = null;
        // The id is an int concatenated straight into the SQL, so no bind arguments are passed.
        String query = "SELECT * FROM " + mTableName + " WHERE id = " + id;

        Cursor c = null;

        try {
            DatabaseHandler conn = DatabaseHandler.getInstance(this.getContext());
            c = conn.open().rawQuery(query, null);

            if( c != null && c.getCount() != 0) {
                c.moveToFirst();

                item = new ContentOrdering();
                // The id comes from the argument rather than the cursor; the other fields are read
                // by column name from the first matching row only.
                item.setId(id);
                item.setLang(c.getString(c.getColumnIndex("lang")));
                item.setProject(c.getInt(c.getColumnIndex("project")));
                item.setName(c.getString(c.getColumnIndex("name")));
            }

        }
        catch(Exception ex)
        {
            Log.d(TAG, String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }
        finally {
            if(c != null)
                c.close();
        }


        // Null when no row matched or the query threw.
        return item;
    }

    public ArrayList<ContentOrdering> selectAll() {
        ArrayList<ContentOrdering> ret = new ArrayList<ContentOrdering>();
        String query = "SELECT * FROM " + "content_ordering";

        Cursor c = null;

        try {
            DatabaseHandler conn = DatabaseHandler.getInstance(this.getContext());
            c = conn.open().rawQuery(query, null);

            if(c != null && c.getCount() != 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Each row is copied into ContentValues and mapped by initWithContentValues,
                    // so extra columns are ignored and missing ones get the defaults.
                    ret.add(initWithContentValues(Toolkit.convertToContentValues(c)));
                    c.moveToNext();
                }
            }

        }
        catch(Exception ex)
        {
            Log.d(TAG, String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }
        finally {
            if(c != null)
                c.close();
        }

        return ret;
    }

    public ArrayList<ContentOrdering> selectContentOrderings(int parentId, String lang) {
        ArrayList<ContentOrdering> ret = new ArrayList<ContentOrdering>();
        // The join with content_to_content selects the orderings linked to the given parent; GROUP
        // BY co.id keeps one row per ordering when several links point to it.
        String query = "SELECT * FROM " + "content_ordering AS co " +
                "JOIN content_to_content AS cc ON cc.ordering=co.id " +
                "WHERE (cc.parent_id=? AND cc.lang=? AND co.lang=?) GROUP BY co.id";

        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(parentId));
        params.add(lang);
        // The language is bound twice, once for the link table and once for the ordering table,
        // matching the order of the three placeholders.
        params.add(lang);


        Log.d(TAG, Toolkit.getSqlForLogging(query, params));

        Cursor c = null;
        try {
            DatabaseHandler conn = DatabaseHandler.getInstance(this.getContext());
            c = conn.open().rawQuery(query, params.toArray(new String[params.size()]));

            if(c != null && c.getCount() != 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    ret.add(initWithContentValues(Toolkit.convertToContentValues(c)));
                    c.moveToNext();
                }
            }

        }
        catch(Exception ex)
        {
            Log.d(TAG, String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }
        finally {
            if(c!=null)
                c.close();
        }

        return ret;
    }

    public void insertAll(List<ContentOrdering> fixContents) {
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(this.getContext());

            int prog = 1;
            for (ContentOrdering item : fixContents) {
                ContentValues values = getContentValues(item);
                // CONFLICT_REPLACE replaces a row that clashes on a unique key instead of failing,
                // so the list can be loaded over earlier data.
                db.getDb().insertWithOnConflict(mTableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // Progress counts from 1 and is sent after each row, so three items report 1, 2
                // and 3.
                Conn.sendProgress(prog++);
            }

        }
        catch (Exception ex)
        {
            // An exception ends the loop early; rows inserted before it stay in the table.
            Log.e(TAG, "", ex);
        }
    }

    public void clear() {
        try {
            // Uses the global application context rather than the one stored in this DAO.
            DatabaseHandler db = DatabaseHandler.getInstance(ApplicationContext.getAppContext());
            db.open().execSQL("DELETE FROM " + mTableName);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "", ex);
        }
    }
}
