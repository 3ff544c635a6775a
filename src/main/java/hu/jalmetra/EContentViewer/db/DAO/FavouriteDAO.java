/*
 * Reads and writes the "favourite" table, which pairs a content id with a project id. The class is
 * a lazily created singleton built on the application context. Each method opens the shared
 * DatabaseHandler, runs one parameterised statement and turns the cursor into beans or ids,
 * closing the cursor in finally. Errors are logged and swallowed, so callers get false, an empty
 * list or a list with only the rows read before the failure. The list-item queries return content
 * rows whose next_page points at a favourited content id, not the favourite rows themselves.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Favourite;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class FavouriteDAO extends DAOBase<Favourite> {

    /**
     * Log tag for errors and for SQL rendered with its arguments; some plain statements are logged
     * under "SQL" instead.
     */
    private static final String TAG = "FavouriteDAO";

    /**
     * Shared instance, created on the first getInstance call and reused for the rest of the
     * process.
     */
    private static FavouriteDAO instance = null;

    public static FavouriteDAO getInstance(Context context) {
        if (instance == null) {
            // Storing the application context means the cached instance keeps no reference to a
            // short-lived caller context such as an Activity.
            instance = new FavouriteDAO(context.getApplicationContext());
        }

        return instance;
    }

    public FavouriteDAO(Context context) {
        // mTableName is formatted into the %s of each query; the join queries further down contain
        // no %s, so for them the format call leaves the text unchanged.
        super(context);
        mTableName = "favourite";
    }

    /**
     * Matches the content id in any project. Because errors also return false, a database failure
     * is indistinguishable from "not a favourite".
     */
    @Override
    public Boolean checkIfExist(int contentId) {
        ArrayList<String> args = new ArrayList<String>();
        args.add(Integer.toString(contentId));

        final String sql = "SELECT 1 FROM %s WHERE content_id=?";
        final String sqlStatement = String.format(sql, mTableName);
        Log.d("SQL", sqlStatement);

        Cursor c = null;
        Boolean result = false;
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            c = dbHandler.rawQuery(sqlStatement, args.toArray(new String[args.size()]));

            // SELECT 1 yields one row per matching favourite, so duplicate pairs only raise the
            // count and still give true.
            if (c.getCount() > 0) {
                // There is element with the given content_id, exists
                result = true;
            } else {
                // There is no element with the given content_id, it does not exists
                result = false;
            }
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            result = false;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Same check narrowed to one project; argument order must follow the placeholders, content id
     * first, then project id.
     */
    public Boolean checkIfExist(int contentId, int projectId) {
        ArrayList<String> args = new ArrayList<String>();
        args.add(Integer.toString(contentId));
        args.add(Integer.toString(projectId));

        final String sql = "SELECT 1 FROM %s WHERE content_id=? AND project_id=?";
        final String sqlStatement = String.format(sql, mTableName);
        Log.d("SQL", sqlStatement);

        Cursor c = null;
        Boolean result = false;
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            c = dbHandler.rawQuery(sqlStatement, args.toArray(new String[args.size()]));

            if (c.getCount() > 0) {
                // There is element with the given content_id and project_id, exists
                result = true;
            } else {
                // There is no element with the given content_id and project_id, it does not exists
                result = false;
            }
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            result = false;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Returns true whenever no exception is thrown, even if no row matched, since the affected-row
     * count from delete() is ignored. Only the logged text uses sqlStatement; the delete itself
     * passes the table name and an identical where clause.
     */
    public Boolean delete(int contentId, int projectId) {
        Boolean result = true;
        ArrayList<String> args = new ArrayList<String>();
        args.add(Integer.toString(contentId));
        args.add(Integer.toString(projectId));

        final String sql = "DELETE FROM %s WHERE content_id=? AND project_id=?";
        final String sqlStatement = String.format(sql, mTableName);
        Log.d(TAG, Toolkit.getSqlForLogging(sqlStatement, args));

        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            dbHandler.getDb().delete(mTableName, "content_id=? AND project_id=?", args.toArray(new String[args.size()]));
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
            Log.d(TAG, String.valueOf(e.getMessage()));
        }

        return result;
    }

    /**
     * Always returns null; favourites are found by their content and project ids through the other
     * methods.
     */
    @Override
    @Deprecated
    public Favourite selectById(int id) {
        return null;
    }

    @Override
    public ContentValues getContentValues(Favourite favourite) {
        ContentValues values = new ContentValues();

        values.put("content_id", favourite.getContent_id());
        values.put("project_id", favourite.getProject_id());

        return values;
    }

    @Override
    public Favourite initWithContentValues(ContentValues values) {
        // Passed as the fallback for both columns, so a row lacking a value yields a Favourite
        // with id 0 rather than failing.
        Integer defaultNumber = 0;

        int content_id = ContentValuesHelper.getAsInteger(values, "content_id", defaultNumber);
        int project_id = ContentValuesHelper.getAsInteger(values, "project_id", defaultNumber);

        Favourite favourite = new Favourite(content_id, project_id);

        return favourite;
    }

    /**
     * Rows come back as SELECT *, are copied into ContentValues by Toolkit and rebuilt through
     * initWithContentValues, which reads only content_id and project_id. The handler is left open
     * afterwards.
     */
    public ArrayList<Favourite> selectByProjectId(int projectId) {
        ArrayList<String> args = new ArrayList<String>();
        args.add(Integer.toString(projectId));

        ArrayList<Favourite> result = new ArrayList<Favourite>();

        final String sql = "SELECT * FROM %s WHERE project_id=?";
        final String sqlStatement = String.format(sql, mTableName);
        Log.d(TAG, Toolkit.getSqlForLogging(sqlStatement, args));

        Cursor c = null;
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            c = dbHandler.rawQuery(sqlStatement, args.toArray(new String[args.size()]));

            // The null and count check skips the walk on an empty result; moveToFirst then
            // moveToNext until isAfterLast visits every row once.
            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    ContentValues values = Toolkit.convertToContentValues(c);
                    result.add(this.initWithContentValues(values));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Same cursor walk as selectByProjectId with no filter, so rawQuery gets null selection
     * arguments.
     */
    public ArrayList<Favourite> selectAll() {
        ArrayList<Favourite> result = new ArrayList<>();

        final String sql = "SELECT * FROM %s";
        final String sqlStatement = String.format(sql, mTableName);
        Log.d("SQL", sqlStatement);

        Cursor c = null;
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            c = dbHandler.rawQuery(sqlStatement, null);

            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    ContentValues values = Toolkit.convertToContentValues(c);
                    result.add(this.initWithContentValues(values));
                    c.moveToNext();
                }
            }

        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Column 0 is content_id, the only selected column. Unlike the methods above, this one also
     * closes the handler once done.
     */
    public ArrayList<Integer> selectContentIds(int projectId) {
        ArrayList<String> args = new ArrayList<String>();
        args.add(Integer.toString(projectId));

        ArrayList<Integer> result = new ArrayList<Integer>();

        final String sql = "SELECT content_id FROM %s WHERE project_id=?";
        final String sqlStatement = String.format(sql, mTableName);
        Log.d(TAG, Toolkit.getSqlForLogging(sqlStatement, args));

        DatabaseHandler dbHandler = null;
        Cursor c = null;
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            c = dbHandler.rawQuery(sqlStatement, args.toArray(new String[args.size()]));

            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    result.add(c.getInt(0));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }

            // dbHandler stays null if getInstance or open threw, so the close is skipped in that
            // case.
            if (dbHandler != null) {
                dbHandler.close();
            }
        }

        return result;
    }

    /**
     * Returns content rows whose next_page equals a favourite's content_id in the project.
     * Example: with favourite (content_id 42, project_id 3) and content row 7 whose next_page is
     * 42, selectListItems(3) returns content 7, not content 42. One content row is returned per
     * matching favourite row.
     */
    public ArrayList<Content> selectListItems(int projectId) {
        ArrayList<String> args = new ArrayList<String>();
        args.add(Integer.toString(projectId));

        ArrayList<Content> result = new ArrayList<Content>();

        final String sql = "SELECT content.* FROM content INNER JOIN favourite ON content.next_page=favourite.content_id WHERE favourite.project_id=?;";
        final String sqlStatement = String.format(sql, mTableName);
        Log.d(TAG, Toolkit.getSqlForLogging(sqlStatement, args));

        DatabaseHandler dbHandler = null;
        Cursor c = null;
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            c = dbHandler.rawQuery(sqlStatement, args.toArray(new String[args.size()]));

            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    ContentValues values = Toolkit.convertToContentValues(c);
                    // Each row is built by ContentDAO, looked up through ApplicationContext rather
                    // than this DAO's own context, so the content column mapping stays in one
                    // place.
                    result.add(ContentDAO.getInstance(ApplicationContext.getAppContext()).initWithContentValues(values));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }

            if (dbHandler != null) {
                dbHandler.close();
            }
        }

        return result;
    }

    /**
     * Narrows the same next_page join to favourites whose content_id is linked through
     * content_to_category to a category in the given group. The arguments are added group first,
     * then project, matching the order of the two placeholders. With no DISTINCT, a favourited
     * content id linked to two categories of the group yields the list item's id twice.
     */
    public ArrayList<Integer> selectListItemsByGroup(int projectId, int categoryGroup) {
        ArrayList<String> args = new ArrayList<String>();
        args.add(Integer.toString(categoryGroup));
        args.add(Integer.toString(projectId));

        ArrayList<Integer> result = new ArrayList<Integer>();

        final String sql = "SELECT content.id FROM content, favourite, content_to_category, content_category " +
                " WHERE content.next_page = favourite.content_id AND favourite.content_id = content_to_category.content AND content_to_category.category = content_category.id AND content_category.category_group = ? AND favourite.project_id= ?";
        final String sqlStatement = String.format(sql, mTableName);
        Log.d(TAG, Toolkit.getSqlForLogging(sqlStatement, args));

        DatabaseHandler dbHandler = null;
        Cursor c = null;
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            c = dbHandler.rawQuery(sqlStatement, args.toArray(new String[args.size()]));

            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Add the id of the content item
                    result.add(c.getInt(0));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }

            if (dbHandler != null) {
                dbHandler.close();
            }
        }

        return result;
    }

    /**
     * Same join as selectListItems but returns only content.id, so in the example there
     * selectListItemIds(3) gives [7].
     */
    public ArrayList<Integer> selectListItemIds(int projectId) {
        ArrayList<String> args = new ArrayList<String>();
        args.add(Integer.toString(projectId));

        ArrayList<Integer> result = new ArrayList<Integer>();

        final String sql = "SELECT content.id FROM content INNER JOIN favourite ON content.next_page=favourite.content_id WHERE favourite.project_id=?;";
        final String sqlStatement = String.format(sql, mTableName);
        Log.d(TAG, Toolkit.getSqlForLogging(sqlStatement, args));

        DatabaseHandler dbHandler = null;
        Cursor c = null;
        try {
            dbHandler = DatabaseHandler.getInstance(getContext()).open();
            c = dbHandler.rawQuery(sqlStatement, args.toArray(new String[args.size()]));

            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // getInt(0) reads content.id, the single selected column.
                    result.add(c.getInt(0));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }

            if (dbHandler != null) {
                dbHandler.close();
            }
        }

        return result;
    }
}
