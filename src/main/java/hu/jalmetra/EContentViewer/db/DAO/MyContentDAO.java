/*
 * Searches the content tables for items under a parent node and returns either full Content beans
 * or just their ids. A third query finds the ids of items whose next_page points into a given id
 * set. Each query opens the shared DatabaseHandler, runs one raw query and walks the cursor from
 * first row to last. The cursor and the handler are closed in finally. Any exception is only
 * printed, so the caller gets the rows collected before it was thrown, which may be none.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class MyContentDAO extends ContentDAO {
    private static final String TAG = "ContentDAO";

    static MyContentDAO instance;

    public MyContentDAO(Context context) {
        super(context);
    }

    /**
     * Creates the instance on first call from the application context; later calls return that
     * same instance whatever context they pass.
     */
    public static MyContentDAO getInstance(Context context) {
        if (instance == null) {
            instance = new MyContentDAO(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public ArrayList<Content> selectListItemsBySearchWord(ArrayList<Integer> categoryIds, String language, String searchWord, int parentId, int ordering) {
        long started = System.currentTimeMillis();
        ArrayList<Content> result = new ArrayList<Content>();

        ArrayList<String> sqlArgs = new ArrayList<String>();

        sqlArgs.add(language);
        sqlArgs.add(searchWord);
        sqlArgs.add(Integer.toString(parentId));
        sqlArgs.add(Integer.toString(ordering));
        
        // An empty list gets -1 added so the IN clause is never empty; this changes the caller's
        // list.
        if (categoryIds.size() == 0) {
            categoryIds.add(-1);
        }

        for (int i = 0; i < categoryIds.size(); i++) {
            sqlArgs.add(Integer.toString(categoryIds.get(i)));
        }

        String questionMarks = Toolkit.repeatString("?,", categoryIds.size());
        questionMarks = questionMarks.substring(0, (questionMarks.length() - 1));
        String categoryIdS = "";

        if (categoryIds != null) {
            // Builds the literal IN list, e.g. [3, 7, 12] becomes "3, 7, 12".
            if (!categoryIds.isEmpty()) categoryIdS += Integer.toString(categoryIds.get(0));
            for (int i = 1; i < categoryIds.size(); i++) {
                categoryIdS += ", " + categoryIds.get(i);
            }
        }

        String sql = "";
        sql += "SELECT DISTINCT content.* FROM content " +
                "INNER JOIN content_meta ON content.id = content_meta.content_id AND content_meta.key LIKE '%search%' " +
                "INNER JOIN content_to_category ON content.id = content_to_category.content " +
                "INNER JOIN content_to_content ON content_to_content.child_id = content.id " +
                "WHERE content.lang = ? " +
                "AND content_meta.value LIKE ? " +
                "AND content_to_content.parent_id = " + parentId + " " +
                "AND content_to_content.ordering = " + ordering + " " +
                "AND content_to_category.category IN (" + categoryIdS + ") " +
                "ORDER BY content_to_content.weight";

        Log.d(TAG, "sql: " + sql);

        Cursor c = null;
        DatabaseHandler mDatabase = null;
        try {
            mDatabase = DatabaseHandler.getInstance(getContext()).open();
            // Only two placeholders exist, so only language and the search word are bound. The
            // word is wrapped in % so LIKE matches it anywhere, e.g. "oak" becomes "%oak%".
            // parentId, ordering and the category ids are already written into the SQL text.
            c = mDatabase.rawQuery(sql, new String[] {String.valueOf(language), "%" + searchWord + "%"});
            if (c != null) {
                if (c.getCount() != 0) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        // Each row is copied to ContentValues and turned into a bean by the
                        // inherited initWithContentValues.
                        ContentValues contentValues = Toolkit.convertToContentValues(c);
                        Content listItem = initWithContentValues(contentValues);

                        result.add(listItem);

                        c.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the handler it was read through.
            if (c != null) c.close();
            if (mDatabase != null) mDatabase.close();
        }
        long elapsed = System.currentTimeMillis() - started;
        Log.d(TAG, "ms: " + elapsed);
        Log.d(TAG, "result size: " + result.size());
        return result;
    }

    @Override
    public ArrayList<Integer> selectListItemIdsBySearchWord(ArrayList<Integer> categoryIds, String language, String searchWord, int parentId, int ordering) {
        long started = System.currentTimeMillis();
        if (searchWord == null) {
            // A null word becomes empty, giving the pattern "%%", which matches any non-null meta
            // value.
            searchWord = "";
        }
        ArrayList<Integer> result = new ArrayList<Integer>();

        String categoryIdS = "";

        if (categoryIds != null && !categoryIds.isEmpty()) categoryIdS += Integer.toString(categoryIds.get(0));
        for (int i = 1; categoryIds != null && i < categoryIds.size(); i++) {
            categoryIdS += ", " + categoryIds.get(i);
        }

        String sql = "";
        sql += "SELECT DISTINCT content.id FROM content " +
                "INNER JOIN content_meta ON content.id = content_meta.content_id AND content_meta.key " +
                "LIKE '%search%' COLLATE NOACCENTS " +
                "INNER JOIN content_to_category ON content.id = content_to_category.content " +
                "INNER JOIN content_to_content ON content_to_content.child_id = content.id " +
                "WHERE content.lang = ? " +
                "AND content_meta.value LIKE ? " +
                "AND content_to_content.parent_id = " + parentId + " " +
                "AND content_to_category.category IN (" + categoryIdS + ")";

        Log.d(TAG, "sql: " + sql);

        Cursor c = null;
        DatabaseHandler mDatabase = null;
        try {
            mDatabase = DatabaseHandler.getInstance(getContext()).open();
            c = mDatabase.rawQuery(sql, new String[] {String.valueOf(language), "%" + searchWord + "%"});
            if (c != null) {
                if (c.getCount() != 0) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        // Column 0 is content.id, the only selected column.
                        int id = c.getInt(0);
                        result.add(id);

                        c.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            if (mDatabase != null) mDatabase.close();
        }
        long elapsed = System.currentTimeMillis() - started;
        Log.d(TAG, "ms: " + elapsed);
        Log.d(TAG, "result size: " + result.size());
        return result;
    }

    @Override
    public ArrayList<Integer> selectListItemIdsByNextPageIds(ArrayList<Integer> idList, String language) {
        ArrayList<Integer> result = new ArrayList<Integer>();

        ArrayList<String> sqlArgs = new ArrayList<String>();
        sqlArgs.add(language);
        if (idList.size() == 0) {
            idList.add(-1);
        }
        for (int i = 0; i < idList.size(); i++) {
            sqlArgs.add(Integer.toString(idList.get(i)));
        }
        // One placeholder per id with the trailing comma cut, e.g. three ids give "?,?,?". sqlArgs
        // holds language first, then the ids, in the same order as the placeholders.
        String questionMarks = Toolkit.repeatString("?,", idList.size());
        questionMarks = questionMarks.substring(0, (questionMarks.length() - 1));
        String sql = String.format("select content.id FROM content WHERE content.lang = ? AND content.next_page IN (%s)", questionMarks);
        Log.d(TAG, Toolkit.getSqlForLogging(sql, sqlArgs));

        Cursor c = null;
        DatabaseHandler mDatabase = null;
        try {
            mDatabase = DatabaseHandler.getInstance(getContext()).open();
            c = mDatabase.rawQuery(sql, sqlArgs.toArray(new String[sqlArgs.size()]));
            if (c != null) {
                if (c.getCount() != 0) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        result.add(c.getInt(0));
                        c.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            if (mDatabase != null) mDatabase.close();
        }
        return result;
    }
}
