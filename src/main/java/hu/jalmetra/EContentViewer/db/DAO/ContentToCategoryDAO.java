/*
 * Queries the content_to_category link table, which pairs a content id with a category id. It
 * answers whether a piece of content belongs to given categories, and which content ids belong to
 * one category, a set of categories or a category group. Each query method builds a list of string
 * bind arguments, logs the SQL through Toolkit, runs it on DatabaseHandler and closes the cursor
 * in finally, returning false or an empty list when a query throws. The two list-based methods
 * expand an IN clause with one placeholder per category id.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ContentToCategory;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class ContentToCategoryDAO extends DAOBase<ContentToCategory> {

    /**
     * Lazily created shared instance; getInstance builds it from the application context on the
     * first call.
     */
    private static ContentToCategoryDAO instance = null;

    public static ContentToCategoryDAO getInstance(Context ctx) {

        if (instance == null)
            instance = new ContentToCategoryDAO(ctx.getApplicationContext());

        return instance;

    }

    private static final String TAG = "ContentToCategoryDAO";

    public ContentToCategoryDAO(Context ctx) {
        super(ctx);
        this.mTableName = "content_to_category";
    }

    @Override
    public ContentValues getContentValues(ContentToCategory item) {
        ContentValues values = new ContentValues();

        values.put("content", item.getContent());
        values.put("category", item.getCategory());

        return values;
    }

    @Override
    public ContentToCategory initWithContentValues(ContentValues values) {

        ContentToCategory item = new ContentToCategory();

        // Absent columns default to 0.
        item.setContent(ContentValuesHelper.getAsInteger(values, "content", 0));
        item.setCategory(ContentValuesHelper.getAsInteger(values, "category", 0));

        return item;
    }

    /**
     * Returns true when at least one link row pairs the content with any of the given category
     * ids. The list argument is changed during the call and restored before the query runs.
     * Example: content 5 and categories [2, 7] give bind arguments "5", "2", "7" and the clause
     * "content=? AND category IN (?,?)".
     */
    public boolean contentIsInCategories(int contentId, ArrayList<Integer> categoryIds) {

        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(contentId));

        // An empty IN () list is not valid SQL, so a placeholder id is used temporarily
        if (categoryIds.size() == 0)
            categoryIds.add(-1);

        // The content id is already first in params, so the category ids follow it in the same
        // order as their placeholders.
        for (Integer i : categoryIds)
            params.add(Integer.toString(i));

        String questionMarks = Toolkit.repeatString("?,", categoryIds.size());

        // Drops the trailing comma; three ids give "?,?,?," and then "?,?,?".
        questionMarks = questionMarks.substring(0, questionMarks.length() - 1);

        // Integer.valueOf makes this call remove(Object) rather than remove by index, taking the
        // placeholder back out of the caller's list; params still holds "-1" for the query.
        categoryIds.remove(Integer.valueOf(-1));

        String query = String.format("SELECT * FROM content_to_category WHERE content=? AND category IN (%s)", questionMarks);


        Log.d(TAG, Toolkit.getSqlForLogging(query, params));

        Cursor c = null;

        try {

            DatabaseHandler conn = DatabaseHandler.getInstance(this.getContext());

            c = conn.open().rawQuery(query, params.toArray(new String[params.size()]));

            // One matching row is enough; the rows themselves are never read.
            if (c.getCount() > 0) {
                c.close();
                return true;
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }
        finally {
            if (c != null)
                c.close();
        }

        // Reached when no row matched or the query threw.
        return false;

    }

    /**
     * Returns the content column of every link row in the given categories, without DISTINCT, so a
     * content id linked to two of them appears twice. The list argument gets the same temporary
     * placeholder as in contentIsInCategories.
     */
    public ArrayList<Integer> selectContentIdsByCategories(ArrayList<Integer> categoryIds) {
        ArrayList<Integer> items = new ArrayList<Integer>();

        ArrayList<String> params = new ArrayList<String>();

        // An empty IN () list is not valid SQL, so a placeholder id is used temporarily
        if (categoryIds.size() == 0)
            categoryIds.add(-1);

        for (Integer i : categoryIds)
            params.add(Integer.toString(i));

        String questionMarks = Toolkit.repeatString("?,", categoryIds.size());

        questionMarks = questionMarks.substring(0, questionMarks.length() - 1);

        categoryIds.remove(Integer.valueOf(-1));

        String query = String.format("SELECT content FROM content_to_category WHERE category IN (%s)", questionMarks);

        Log.d(TAG, Toolkit.getSqlForLogging(query, params));

        Cursor c = null;

        try {

            DatabaseHandler conn = DatabaseHandler.getInstance(this.getContext());

            c = conn.open().rawQuery(query, params.toArray(new String[params.size()]));

            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Column 0 is the only selected column, content.
                    int content = c.getInt(0);

                    items.add(content);
                    c.moveToNext();
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }
        finally {

            if (c != null)
                c.close();
        }

        return items;

    }

    @Override
    public ContentToCategory selectById(int id) {
        // Always returns null for this link table.
        return null;
    }


    /**
     * Single-category form of selectContentIdsByCategories, using a plain equality test and
     * needing no placeholder handling.
     */
    public ArrayList<Integer> selectContentIdsByCategory(int categoryId) {
        ArrayList<Integer> items = new ArrayList<Integer>();

        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(categoryId));

        String query = "SELECT content FROM content_to_category WHERE category=?";

        Log.d(TAG, Toolkit.getSqlForLogging(query, params));

        Cursor c = null;

        try {

            DatabaseHandler conn = DatabaseHandler.getInstance(this.getContext());

            c = conn.open().rawQuery(query, params.toArray(new String[params.size()]));

            if (c != null && c.getCount() != 0) {

                c.moveToFirst();

                while (!c.isAfterLast()) {
                    int content = c.getInt(0);

                    items.add(content);

                    c.moveToNext();

                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }
        finally {

            if (c != null)
                c.close();

        }

        return items;

    }

    public ArrayList<Integer> selectContentIdsByCategoryGroup(int categoryGroup, String lang) {

        ArrayList<Integer> items = new ArrayList<Integer>();

        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(categoryGroup));
        params.add(lang);

        // Joins each link to its category row so the filter can use the category's group and
        // language; a content id appears once per matching category.
        String query = "SELECT content_to_category.content " +
                "FROM content_to_category " +
                "INNER JOIN content_category " +
                "ON content_to_category.category = content_category.id " +
                "WHERE content_category.category_group = ? AND content_category.lang = ? ";

        Log.d(TAG, Toolkit.getSqlForLogging(query, params));

        Cursor c = null;

        try {

            DatabaseHandler conn = DatabaseHandler.getInstance(this.getContext());

            c = conn.open().rawQuery(query, params.toArray(new String[params.size()]));

            if (c != null && c.getCount() != 0) {

                c.moveToFirst();

                while (!c.isAfterLast()) {
                    int content = c.getInt(0);

                    items.add(content);

                    c.moveToNext();

                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }
        finally {
            if (c != null)
                c.close();
        }

        return items;

    }

    /**
     * Reports whether the content has any category link at all, whatever the category.
     */
    public boolean checkIfContentHasCategory(int contentId) {

        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(contentId));

        String query = "SELECT * FROM content_to_category WHERE content=?";

        Log.d(TAG, Toolkit.getSqlForLogging(query, params));

        Cursor c = null;
        DatabaseHandler conn = null;

        try {

            // open() returns the handler itself, so it can be closed in finally together with the
            // cursor.
            conn = DatabaseHandler.getInstance(this.getContext()).open();

            c = conn.rawQuery(query, params.toArray(new String[params.size()]));

            if (c.getCount() > 0) {
                c.close();
                return true;
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }

        finally {
            if (c != null) {
                c.close();
            }
            if (conn != null) {
                conn.close();
            }
        }

        return false;

    }

}
