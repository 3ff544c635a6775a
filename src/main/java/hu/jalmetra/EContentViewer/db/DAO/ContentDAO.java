/*
 * Reads and writes the SQLite content table, whose rows are keyed by id plus lang, and maps each
 * row to a Content bean. Rows come from DatabaseHandler, become a ContentValues through
 * Toolkit.convertToContentValues, and become a Content through initWithContentValues;
 * getContentValues does the reverse for insertAll. Most queries share one pattern: build an
 * ordered parameter list, log the SQL, run rawQuery, walk the cursor, and close it in finally.
 * Failures are logged and a default comes back instead (null, -1, 0, false or an empty list).
 * Other queries follow links to other rows through content_to_content, next_page,
 * favorite_item_id, categories, events and GPS coordinates.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseIntArray;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Most lookups bind both id and lang. delete(int), getLangNumber, getLangStringArray, selectAll
 * and count instead cover every language of an id, or the whole table.
 */
public class ContentDAO extends DAOBase<Content>{
    /**
     * Log tag for every message in this class except the first SQL line that replacePath logs,
     * which is tagged "SQL".
     */
    public static final String TAG = "ContentDAO";
    /**
     * Shared instance created on the first getInstance call and kept for the life of the process.
     */
    private static ContentDAO instance = null;

    /**
     * The constructor only sets the table name. Queries that concatenate mTableName depend on it,
     * but many queries write "content" literally, so changing the field alone would not redirect
     * them all.
     */
    public ContentDAO(Context context) {
        super(context);
        this.mTableName = "content";
    }

    @Override
    public Content initWithContentValues(ContentValues values) {
        // Any column missing from values gets a default: 0 for integers and an empty string for
        // text. The exception is event_page, whose default is the string "0".
        Content item = new Content();
        item.setId(ContentValuesHelper.getAsInteger(values, "id", 0));
        item.setType(ContentValuesHelper.getAsInteger(values, "type", 0));
        item.setContent_start(ContentValuesHelper.getAsString(values, "content_start", ""));
        item.setContent_end(ContentValuesHelper.getAsString(values, "content_end", ""));
        // The project_id column goes in through setProject and comes back out through getProjectId
        // in getContentValues.
        item.setProject(ContentValuesHelper.getAsInteger(values, "project_id", 0));
        item.setHelp_id(ContentValuesHelper.getAsInteger(values, "help_id", 0));

        // The next_page column is stored as the next page id. Several queries below follow this
        // link from one content row to another.
        item.setNext_page_id(ContentValuesHelper.getAsInteger(values, "next_page", 0));

        item.setOrientation(ContentValuesHelper.getAsString(values, "orientation", ""));
        item.setLang(ContentValuesHelper.getAsString(values, "lang", ""));
        item.setTemplate_id(ContentValuesHelper.getAsInteger(values, "template_id", 0));
        item.setAudioId(ContentValuesHelper.getAsInteger(values, "audio_id", 0));
        item.setFavoriteItemId(ContentValuesHelper.getAsInteger(values, "favorite_item_id", 0));
        item.setEvent_page(ContentValuesHelper.getAsString(values, "event_page", "0"));
        item.setSchematic_map_link_id(ContentValuesHelper.getAsInteger(values, "schematic_map_link_id",0));
        item.setTranslated(ContentValuesHelper.getAsInteger(values, "translated", 0));
        item.setSearch(ContentValuesHelper.getAsString(values, "search", ""));
        item.setMeta(ContentValuesHelper.getAsString(values, "meta", ""));
        item.setShareName(ContentValuesHelper.getAsString(values, "share_name", ""));
        item.setShareLink(ContentValuesHelper.getAsString(values, "share_link", ""));
        // rss_link is read as an integer. isRssOnProject counts rows where this column is nonzero.
        item.setRssLink(ContentValuesHelper.getAsInteger(values, "rss_link", 0));
        item.setOrdering(ContentValuesHelper.getAsInteger(values, "ordering", 0));
        item.setCity(ContentValuesHelper.getAsInteger(values, "city", 0));
        // The quiz column is read here and written back by getContentValues.
        item.setQuizId(ContentValuesHelper.getAsInteger(values, "quiz", 0));
        return item;
    }

    /**
     * Inverse of initWithContentValues, used by insertAll. It writes every mapped column.
     */
    @Override
    public ContentValues getContentValues(Content content) {
        // Keys must match the column names that initWithContentValues reads. insertAll uses
        // CONFLICT_REPLACE, which removes the old row before inserting, so any column left out
        // here would fall back to its table default.
        ContentValues values = new ContentValues();
        values.put("id", content.getId());
        values.put("type", content.getType());
        values.put("content_start", content.getContent_start());
        values.put("content_end", content.getContent_end());
        values.put("project_id", content.getProjectId());
        values.put("help_id", content.getHelp_id());
        values.put("next_page", content.getNextPage());
        values.put("orientation", content.getOrientation());
        values.put("lang", content.getLang());
        values.put("template_id", content.getTemplate_id());
        values.put("audio_id", content.getAudioId());
        values.put("favorite_item_id", content.getFavoriteItemId());
        values.put("event_page", content.getEvent_page());
        values.put("schematic_map_link_id", content.getSchematic_map_link_id());
        values.put("search", content.getSearch());
        values.put("translated", content.getTranslated());
        values.put("meta", content.getMeta());
        values.put("share_name", content.getShareName());
        values.put("share_link", content.getShareLink());
        values.put("rss_link", content.getRssLink());
        values.put("ordering", content.getOrdering());
        values.put("city", content.getCity());
        values.put("quiz", content.getQuizId());
        return values;
    }

    /**
     * Lazily creates one shared DAO. The first caller's context decides which application context
     * is kept, and later calls ignore their context argument.
     */
    public static ContentDAO getInstance(Context context) {
        if (instance == null) {
            // Storing the application context instead of the caller's context keeps the singleton
            // from holding a short-lived Activity.
            instance = new ContentDAO(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public Boolean checkIfExist(int objectId) {
        Cursor cursor = null;
        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(objectId));
        // The language is read from ApplicationContext at call time, so the same id can exist in
        // one language and be reported missing in another.
        params.add(ApplicationContext.getContentLang());
        String sql = "SELECT 1 FROM " + this.mTableName + " WHERE id=? AND lang=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try{
            cursor = DatabaseHandler.getInstance(this.getContext())
                    .open()
                    .rawQuery(sql, params.toArray(new String[params.size()]));

            // SELECT 1 produces one row per match, so any positive count is enough and no column
            // is read.
            if(cursor.getCount()>0){
                cursor.close();
                return true;
            }

        }catch (Exception e){
            Log.e(TAG, "", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Removes the content row and its dependent rows in every language. The three statements run
     * as one batch, and the id parameter is supplied once per placeholder, in statement order.
     */
    @Override
    public Boolean delete(int objectId) {

        // Dependent rows in gps_coordinates and content_to_content are removed before the content
        // row itself. Unlike delete(int, String), this overload leaves content_meta and favourite
        // untouched.
        String sql = "DELETE FROM gps_coordinates WHERE content_id=?;";
        sql += "DELETE FROM content_to_content WHERE parent_id=?;";
        sql += "DELETE FROM content WHERE id=?;" ;
        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(objectId));
        params.add(Integer.toString(objectId));
        params.add(Integer.toString(objectId));


        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try{

            DatabaseHandler.getInstance(this.getContext()).open()
                    .executeBatchRawQuery(sql, params.toArray(new String[params.size()]));

        }catch (Exception e){
            // true only means the batch threw no exception. A batch that matches no row also
            // returns true.
            Log.e(TAG, "", e);
            return false;
        }
        return true;
    }

    public Boolean delete(int objectId, String objectLang) {
        // Five statements run as one batch with eight bound values. The first three statements
        // take id then lang, and the last two take id only, so content_meta and favourite rows go
        // for the id in every language. For id 42 and "hu" the list is 42, hu, 42, hu, 42, hu, 42,
        // 42.
        String sql = "DELETE FROM gps_coordinates WHERE content_id=? AND lang=?;";
        sql += "DELETE FROM content_to_content WHERE parent_id=? AND lang=?;";
        sql += "DELETE FROM content WHERE id=? AND lang=?;" ;
        sql += "DELETE FROM content_meta WHERE content_id=?;" ;
        sql += "DELETE FROM favourite WHERE content_id=?;" ;
        ArrayList<String> params = new ArrayList<String>();
        // The order of these adds must match the order of the placeholders in the concatenated
        // SQL. Reordering the statements without reordering the adds would bind a language to an
        // id column.
        params.add(Integer.toString(objectId));
        params.add(objectLang);
        params.add(Integer.toString(objectId));
        params.add(objectLang);
        params.add(Integer.toString(objectId));
        params.add(objectLang);
        params.add(Integer.toString(objectId));
        params.add(Integer.toString(objectId));

        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try{

            DatabaseHandler.getInstance(this.getContext()).open()
                    .executeBatchRawQuery(sql, params.toArray(new String[params.size()]));

        }catch (Exception e){
            Log.e(TAG, "", e);
            return false;
        }

        return true;
    }

    /**
     * Counts the rows for the id that have translated=1, across all languages. COUNT(*) always
     * returns exactly one row, so a no-match query yields 0 from the cursor, and a failed query
     * yields 0 from the fallback return.
     */
    public int getLangNumber(int objectId){
        Cursor cursor = null;
        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(objectId));
        String sql = "SELECT COUNT(*) FROM " + this.mTableName + " WHERE id=? AND translated=1";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try{

            cursor = DatabaseHandler.getInstance(this.getContext()).open().rawQuery(sql, params.toArray(new String[params.size()]));

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                return cursor.getInt(0);
            }

        }catch (Exception e){
            Log.e(TAG, "", e);
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Returns the lang value of every row with this id, translated or not, in the order the query
     * returns them. The result is null when no row matches or when the query fails before the
     * array is created.
     */
    public CharSequence[] getLangStringArray(int objectId){
        Cursor cursor = null;
        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(objectId));
        String sql = "SELECT * FROM " + this.mTableName + " WHERE id=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        CharSequence[] langList = null;

        try{

            cursor = DatabaseHandler.getInstance(this.getContext()).open().rawQuery(sql, params.toArray(new String[params.size()]));

            if (cursor != null && cursor.getCount() != 0) {
                // The array is sized from the row count, so each row fills exactly one slot as the
                // loop advances the cursor.
                langList = new CharSequence[cursor.getCount()];
                cursor.moveToFirst();

                for (int index = 0; index < cursor.getCount(); index++) {
                    String lang = cursor.getString(cursor.getColumnIndex("lang"));
                    langList[index] = lang;
                    cursor.moveToNext();
                }
            }
            // Returning from inside try still runs finally, so the cursor is closed before the
            // caller gets the array.
            return langList;
        }catch (Exception e){
            Log.e(TAG, "", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return langList;
    }

    @Override
    public Content selectById(int objectId){
        Cursor cursor = null;
        Content item = null;
        ContentValues values;
        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(objectId));
        params.add(ApplicationContext.getContentLang());
        String sql = "SELECT * FROM " + this.mTableName + " WHERE id=? AND lang=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try{
            DatabaseHandler db = DatabaseHandler.getInstance(this.getContext()).open();
            cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
            // With no row on the first attempt, the language is read from ApplicationContext again
            // and the same query is run a second time.
            if(cursor == null || cursor.getCount() == 0){

                // Slot 1 holds the language because the id was added first. set keeps the list at
                // two entries so it still matches the two placeholders.
                params.set(1, ApplicationContext.getContentLang());

                if(cursor != null) {
                    cursor.close();
                }
                cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
            }
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();

                // convertToContentValues reads the row the cursor is on, which is the first one
                // after moveToFirst.
                values = Toolkit.convertToContentValues(cursor);
                item = initWithContentValues(values);
            }

        }catch (Exception e){
            // This line records the id, the SQL and the error message. The line after it records
            // the full stack trace.
            Log.e(TAG, String.format("id=%d, SQL:%s\nError:%s", objectId, sql, e.getMessage()));
            Log.e(TAG, "", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * Resolves a translated row in up to three queries. First it looks for the requested language.
     * If that fails, it takes any translated row for the id. Then it runs a final query in either
     * the requested language or, on the fallback path, the project's default language. The last
     * row found wins; null comes back only when no translated row exists at all.
     */
    public Content selectByPriKey(int objectId, String objectLang){
        Cursor cursor = null;
        Content item = null;
        ContentValues values;
        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(objectId));
        params.add(objectLang);
        String sql = "SELECT * FROM " + this.mTableName + " WHERE id=? AND lang=? AND translated=1";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try{
            DatabaseHandler db = DatabaseHandler.getInstance(this.getContext()).open();
            cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
            if(cursor == null || cursor.getCount() == 0) {

                // The fallback drops the language filter and keeps only one translated row for the
                // id, chosen by SQLite because there is no ORDER BY.
                sql = "SELECT * FROM " + this.mTableName + " WHERE id=? AND translated=1 LIMIT 1";

                if(cursor != null) {
                    cursor.close();
                }
                // Dropping the language leaves only the id, which matches the single placeholder
                // of the fallback query. The later size check also uses this shortened list to
                // tell the fallback path apart.
                params.remove(1);
                cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
            }
            // Returning here still passes through finally, which closes the cursor opened by the
            // fallback query.
            if(cursor == null || cursor.getCount() == 0) {
               return null;
            }
            if(cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();

                values = Toolkit.convertToContentValues(cursor);
                item = initWithContentValues(values);
                // The project is looked up without a language so that its default language can be
                // used below.
                ProjectDAO projectDAO = ProjectDAO.getInstance(this.getContext());
                Project project = projectDAO.selectByIdNoLang(item.getProjectId());
                sql = "SELECT * FROM " + this.mTableName + " WHERE id=? AND lang=? AND translated=1";
                // A list of size 1 means the fallback path ran, so the project's default language
                // is appended. Otherwise the requested language is still in slot 1 and the
                // translated row is fetched again. On the fallback path, if the project lookup
                // returns null, the exception is caught and the fallback row is returned.
                if(params.size()<2) {
                    params.add(project.getDefault_lang());
                }

                if(cursor!=null) {
                    cursor.close();
                }
                // The previous cursor is closed first because this assignment replaces the only
                // reference to it.
                cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
            }

            // If the default language has no translated row, item keeps the row taken from the
            // fallback query.
            if(cursor != null && cursor.getCount()>0) {
                cursor.moveToFirst();

                values = Toolkit.convertToContentValues(cursor);
                item = initWithContentValues(values);
            }

        }catch (Exception e){
            // Logs both the id and the requested language, with whichever SQL string was current
            // when the error happened.
            Log.e(TAG, String.format("id=%d, lang=%s, SQL:%s\nError:%s", objectId, objectLang, sql, e.getMessage()));
            Log.e(TAG, "", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * Loads every row in every language and logs the elapsed milliseconds and the row count.
     */
    public ArrayList<Content> selectAll(){
        long milis = System.currentTimeMillis();

        Cursor cursor = null;
        ArrayList<Content> result = new ArrayList<Content>();
        ContentValues values;
        DatabaseHandler db = null;
        String sql = "select * from content";
        try{
            db = DatabaseHandler.getInstance(this.getContext()).open();
            cursor = db.rawQuery(sql, null);
            if(cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    values = Toolkit.convertToContentValues(cursor);
                    result.add(this.initWithContentValues(values));
                    cursor.moveToNext();
                }
            }

        }catch (Exception e){
            Log.e(TAG, "", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            // This method closes the shared handler in finally. Lookups such as selectById leave
            // it open.
            if (db != null) {
                db.close();
            }
        }
        milis = System.currentTimeMillis() - milis;
        Log.d(TAG, "ms: " + milis);
        Log.d(TAG, "result size: " + result.size());
        return result;
    }

    /**
     * Loads the rows in one language whose id is in the given list, in the order SQLite returns
     * them.
     */
    public ArrayList<Content> selectAllByPriKey(ArrayList<Integer> ids, String lang){
        long milis = System.currentTimeMillis();

        Cursor cursor = null;
        ArrayList<Content> result = new ArrayList<Content>();
        ContentValues values;
        DatabaseHandler db = null;

        ArrayList<String> params = new ArrayList<String>();
        params.add(lang);
        // An empty list gets -1 appended, so the IN list always has at least one entry. The
        // caller's own list is changed by this.
        if (ids.size() == 0) {
            ids.add(-1);
        }
        for (Integer id : ids) {
            params.add(Integer.toString(id));
        }
        // Three ids produce "?,?,?," and cutting the last character leaves "?,?,?". One
        // placeholder therefore exists per id, after the lang placeholder.
        String placeholders = Toolkit.repeatString("?,", ids.size());
        placeholders = placeholders.substring(0, placeholders.length() - 1);
        String sql =  "select * from content" +
            " where lang=? and id IN (" + placeholders + ")";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try{
            db = DatabaseHandler.getInstance(this.getContext()).open();
            cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
            if(cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    values = Toolkit.convertToContentValues(cursor);
                    result.add(this.initWithContentValues(values));
                    cursor.moveToNext();
                }
            }

        }catch (Exception e){
            Log.e(TAG, "", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        milis = System.currentTimeMillis() - milis;
        Log.d(TAG, "ms: " + milis);
        Log.d(TAG, "result size: " + result.size());
        return result;
    }

    /**
     * Returns content rows in the given language whose next_page equals the content_id of an
     * events row with an event_id in the list. The inner join gives one Content per matching
     * events row.
     */
    public ArrayList<Content> selectListItemsByEvenIds(ArrayList<Integer> ids, String lang){
        Cursor cursor = null;
        ArrayList<Content> result = new ArrayList<Content>();
        ContentValues values;
        DatabaseHandler db = null;

        ArrayList<String> params = new ArrayList<String>();
        params.add(lang);
        if (ids.size() == 0) {
            ids.add(-1);
        }
        for (Integer id : ids) {
            params.add(Integer.toString(id));
        }
        String placeholders = Toolkit.repeatString("?,", ids.size());
        placeholders = placeholders.substring(0, placeholders.length() - 1);
        // SELECT * also brings the events columns into each row. initWithContentValues reads only
        // the content keys it knows.
        String sql = "SELECT * FROM content INNER JOIN events ON content.next_page = events.content_id" +
                " WHERE content.lang = ?" +
                " AND events.event_id IN (" + placeholders + ")" ;

        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try{
            db = DatabaseHandler.getInstance(this.getContext()).open();
            cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
            if(cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    values = Toolkit.convertToContentValues(cursor);
                    result.add(this.initWithContentValues(values));
                    cursor.moveToNext();
                }
            }

        }catch (Exception e){
            Log.e(TAG, "", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        Log.d(TAG, "result size: " + result.size());
        return result;
    }

    /**
     * Like selectAllByPriKey, but only for contents that have GPS coordinates.
     */
    public ArrayList<Content> selectAllByPriKeyWithGps(ArrayList<Integer> ids, String lang){
        Cursor cursor = null;
        ArrayList<Content> result = new ArrayList<Content>();
        ContentValues values;
        DatabaseHandler db = null;

        ArrayList<String> params = new ArrayList<String>();
        params.add(lang);
        if (ids.size() == 0) {
            ids.add(-1);
        }
        for (Integer id : ids) {
            params.add(Integer.toString(id));
        }
        String placeholders = Toolkit.repeatString("?,", ids.size());
        placeholders = placeholders.substring(0, placeholders.length() - 1);
        // The inner join drops contents that have no coordinates and repeats a content once per
        // coordinate row, so the list can hold duplicates.
        String sql =  "SELECT * FROM content " +
                "INNER JOIN gps_coordinates ON content.id = gps_coordinates.content_id " +
                "WHERE content.lang=? and content.id IN (" + placeholders + ")" ;

        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try{
            db = DatabaseHandler.getInstance(this.getContext()).open();
            cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
            if(cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    values = Toolkit.convertToContentValues(cursor);
                    result.add(this.initWithContentValues(values));
                    cursor.moveToNext();
                }
            }
        }catch (Exception e){
            Log.e(TAG, "", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Maps the ids of the next pages reached from a parent's children to the audio file ids of
     * those pages. Only files in the same language as the child rows are included.
     */
    public SparseIntArray selectNextPageAudioFilesByContentId(int objectId, String objectLang){
        Cursor cursor = null;
        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(objectId));
        params.add(objectLang);
        SparseIntArray result = new SparseIntArray();
        ContentValues values;

        // Starting from the parent's child links, each child's next_page is joined to its target
        // content (ac), and that target's audio_id is matched against file rows in the child's
        // language.
        String sql = String.format("SELECT DISTINCT af.file_id AS afid, ac.id AS cid FROM content_to_content AS c2c " +
            "LEFT JOIN content AS c ON c2c.child_id = c.id, " +
            "file AS af INNER JOIN content AS ac ON c.next_page = ac.id AND ac.audio_id = af.file_id " +
            "WHERE c2c.parent_id=? AND c.lang=? AND c.lang = af.lang");

        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try{
            cursor = DatabaseHandler.getInstance(this.getContext()).open().rawQuery(sql, params.toArray(new String[params.size()]));
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    values = Toolkit.convertToContentValues(cursor);
                    // The key is the target content id and the value is the file id. If the same
                    // cid appears twice, put keeps the last value.
                    result.put(values.getAsInteger("cid"), values.getAsInteger("afid"));
                    cursor.moveToNext();
                }
            }
            return result;
        }catch (Exception e){
            Log.e(TAG, "", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the distinct positive next_page targets of a parent's children in the given
     * language, as they come from SQLite.
     */
    public ArrayList<Integer> selectNextPageIdsByContentId(int objectId, String objectLang){
        Cursor cursor = null;
        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(objectId));
        params.add(objectLang);
        ArrayList<Integer> result = new ArrayList<Integer>();
        ContentValues values;

        // The WHERE clause tests c.next_page and c.lang, so child links with no matching content
        // row are dropped despite the LEFT JOIN.
        String sql = "SELECT DISTINCT c.next_page AS cid FROM content_to_content AS c2c " +
                "LEFT JOIN content AS c " +
                "ON c.id = c2c.child_id " +
                "WHERE c2c.parent_id = ? " +
                "AND c.next_page > 0 " +
                "AND c.lang = ?";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try{
            cursor = DatabaseHandler.getInstance(this.getContext()).open().rawQuery(sql, params.toArray(new String[params.size()]));
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    values = Toolkit.convertToContentValues(cursor);
                    result.add(values.getAsInteger("cid"));
                    cursor.moveToNext();
                }
            }
            return result;
        }catch (Exception e){
            Log.e(TAG, "", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the next_page of one content in one language, or -1 when that row does not exist.
     */
    public int selectNextPageIdByContentId(int objectId, String objectLang){
        Cursor cursor = null;
        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(objectId));
        params.add(objectLang);
        int result = -1;
        ContentValues values;
        DatabaseHandler db = null;

        String sql = "SELECT c.next_page AS cid FROM content AS c WHERE c.id=? AND c.lang = ?";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try{
            db = DatabaseHandler.getInstance(this.getContext()).open();
            cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                values = Toolkit.convertToContentValues(cursor);
                result = values.getAsInteger("cid");
            }
            return result;
        }catch (Exception e){
            Log.e(TAG, "", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            // The handler is closed after use, unlike in the neighbouring single-row lookups.
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Reverse of selectNextPageIdByContentId. It finds a content whose next_page is the given id.
     * When several rows point there, the first row SQLite returns is used, and -1 comes back when
     * none do.
     */
    public int selectContentIdByNextPage(int objectId, String objectLang){
        Cursor cursor = null;
        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(objectId));
        params.add(objectLang);
        int result = -1;
        ContentValues values;

        String sql = "SELECT id FROM content WHERE next_page=? AND lang=?";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try{
            cursor = DatabaseHandler.getInstance(this.getContext()).open().rawQuery(sql, params.toArray(new String[params.size()]));
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                values = Toolkit.convertToContentValues(cursor);
                result = values.getAsInteger("id");
            }
            return result;
        }catch (Exception e){
            Log.e(TAG, "", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Same lookup as selectContentIdByNextPage but returns the whole Content, or null when no row
     * points at the page.
     */
    public Content selectContentByNextPageId(int objectId, String objectLang){
        Cursor cursor = null;
        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(objectId));
        params.add(objectLang);
        ContentValues values;
        Content result = null;

        String sql = "SELECT * FROM content WHERE next_page = ? AND lang = ?";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try{
            cursor = DatabaseHandler.getInstance(this.getContext()).open().rawQuery(sql, params.toArray(new String[params.size()]));
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                values = Toolkit.convertToContentValues(cursor);
                result = initWithContentValues(values);
            }
        }catch (Exception e){
            Log.e(TAG, "", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Loads every content in the language whose next_page is one of the given ids. One result may
     * come per pointing row, not per id.
     */
    public ArrayList<Content> selectAllByNextPageId(ArrayList<Integer> ids, String lang){
        Cursor cursor = null;
        ArrayList<Content> result = new ArrayList<Content>();
        ContentValues values;
        DatabaseHandler db = null;

        ArrayList<String> params = new ArrayList<String>();
        params.add(lang);
        if (ids.size() == 0) {
            ids.add(-1);
        }
        for (Integer id : ids) {
            params.add(Integer.toString(id));
        }
        String placeholders = Toolkit.repeatString("?,", ids.size());
        placeholders = placeholders.substring(0, placeholders.length() - 1);
        String sql =  "select * from content" +
                " where lang=?" +
                " and next_page IN (" + placeholders + ")";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try{
            db = DatabaseHandler.getInstance(this.getContext()).open();
            cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
            if(cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    values = Toolkit.convertToContentValues(cursor);
                    result.add(this.initWithContentValues(values));
                    cursor.moveToNext();
                }
            }
        }catch (Exception e){
            Log.e(TAG, "", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Returns the type column for one id and language, or -1 when there is no such row.
     */
    public int selectTypeByContentId(int objectId, String objectLang){
        Cursor cursor = null;
        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(objectId));
        params.add(objectLang);
        int result = -1;
        ContentValues values;

        String sql = "SELECT type FROM content WHERE id=? AND lang=?";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try{
            cursor = DatabaseHandler.getInstance(this.getContext()).open().rawQuery(sql, params.toArray(new String[params.size()]));
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                values = Toolkit.convertToContentValues(cursor);
                result = values.getAsInteger("type");
            }
            return result;
        }catch (Exception e){
            Log.e(TAG, "", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public void replacePath(){
        long milis = System.currentTimeMillis();

        String sql = "UPDATE content SET content_start = replace( content_start, 'file://@ANDROID_PACKAGE_PATH@/www/res/', '' ) WHERE content_start LIKE '%file://@ANDROID_PACKAGE_PATH@/www/res/%';";
        Log.d("SQL", sql);

        try{
            DatabaseHandler db = DatabaseHandler.getInstance(this.getContext()).open();
            db.execSQL(sql);
            // The update of content_end runs only if the update of content_start did not throw,
            // since both sit in the same try block.
            sql = "UPDATE content SET content_end = replace( content_end, 'file://@ANDROID_PACKAGE_PATH@/www/res/', '' ) WHERE content_end LIKE '%file://@ANDROID_PACKAGE_PATH@/www/res/%';";
            db.execSQL(sql);

        }catch (Exception e){
            Log.e(TAG, "", e);
        }
        milis = System.currentTimeMillis() - milis;
        Log.d(TAG, "ms: " + milis);
    }

    /**
     * Returns how many rows in the language have a nonzero rss_link, not a boolean. Callers can
     * test the result against zero; errors also give 0.
     */
    public int isRssOnProject(String objectLang){
        Cursor cursor = null;
        ArrayList<String> params = new ArrayList<String>();
        params.add(objectLang);
        String sql = "SELECT COUNT(*) FROM " + this.mTableName + " WHERE rss_link!=0 AND lang=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try{

            cursor = DatabaseHandler.getInstance(this.getContext()).open().rawQuery(sql, params.toArray(new String[params.size()]));

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                return cursor.getInt(0);
            }

        }catch (Exception e){
            Log.e(TAG, "", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Returns the ordering column for one id and language. It falls back to 0 when there is no
     * row, which is also the default initWithContentValues uses.
     */
    public int selectDefaultOrdering(int objectId, String objectLang){
        Cursor cursor = null;
        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(objectId));
        params.add(objectLang);
        int result = 0;

        String sql = "SELECT ordering FROM content WHERE id=? AND lang=?";

        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try{
            cursor = DatabaseHandler.getInstance(this.getContext()).open().rawQuery(sql, params.toArray(new String[params.size()]));
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                result = cursor.getInt(0);
            }
            return result;
        }catch (Exception e){
            Log.e(TAG, "", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The result depends only on whether a row exists for the id and language. The share_link
     * value that is selected is never read from the cursor.
     */
    public boolean isShareLink(int objectId, String objectLang){
        Cursor cursor = null;
        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(objectId));
        params.add(objectLang);
        String sql = "SELECT share_link FROM " + this.mTableName + " WHERE id=? AND lang=?";
        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try{

            cursor = DatabaseHandler.getInstance(this.getContext()).open().rawQuery(sql, params.toArray(new String[params.size()]));
            int rowCound = cursor.getCount();


            if(rowCound>0){
                return true;
            }

        }catch (Exception e){
            Log.e(TAG, "", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Counts every row in every language and closes the handler afterward. 0 also comes back on
     * failure.
     */
    public int count(){

        Log.d(TAG, "SELECT count(*) FROM content");
        Cursor cursor = null;
        int result = 0;
        DatabaseHandler db = null;
        String sql = "SELECT count(*) FROM content";
        try{
            db = DatabaseHandler.getInstance(this.getContext()).open();
            cursor = db.rawQuery(sql, null);
            if(cursor != null && cursor.getCount() != 0) {

                cursor.moveToFirst();
                result = cursor.getInt(0);
            }

        }catch (Exception e){
            Log.e(TAG, "", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return result;
    }

    /**
     * Returns favorite_item_id for each content in the language whose id is in the list, one value
     * per row. A value of 0 is included as it stands.
     */
    public ArrayList<Integer> selectFavouriteItemIdsByContentIds(ArrayList<Integer> ids, String lang){
        Cursor cursor = null;
        ArrayList<Integer> result = new ArrayList<>();
        DatabaseHandler db = null;

        ArrayList<String> params = new ArrayList<>();
        params.add(lang);

        if (ids.size() == 0) {
            ids.add(-1);
        }
        for (Integer id : ids) {
            params.add(Integer.toString(id));
        }

        String placeholders = Toolkit.repeatString("?,", ids.size());
        placeholders = placeholders.substring(0, placeholders.length() - 1);
        String sql = String.format("select content.favorite_item_id FROM content" +
                " WHERE content.lang = ?" +
                " AND content.id IN (%s)", placeholders);

        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try{
            db = DatabaseHandler.getInstance(this.getContext()).open();
            cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
            if(cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    result.add(cursor.getInt(0));
                    cursor.moveToNext();
                }
            }

        }catch (Exception e){
            Log.e(TAG, "", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return result;
    }

    /**
     * Loads the contents that the listed contents name as their favourite item, both sides in the
     * same language.
     */
    public ArrayList<Content> selectFavouriteItemsByContentIds(ArrayList<Integer> ids, String lang){
        Cursor cursor = null;
        ArrayList<Content> result = new ArrayList<>();
        ContentValues values;
        DatabaseHandler db = null;

        ArrayList<String> params = new ArrayList<>();
        params.add(lang);
        // The language is bound twice, first for the outer query and then for the subquery, before
        // the ids. This order follows the placeholders.
        params.add(lang);
        if (ids.size() == 0) {
            ids.add(-1);
        }
        for (Integer id : ids) {
            params.add(Integer.toString(id));
        }

        String placeholders = Toolkit.repeatString("?,", ids.size());
        placeholders = placeholders.substring(0, placeholders.length() - 1);
        // The subquery turns the given ids into their favorite_item_id values, and the outer query
        // loads those rows. Duplicate favourite targets come back only once because IN matches
        // each row once.
        String sql = String.format("SELECT * FROM content" +
                " WHERE content.lang = ?" +
                " AND content.id IN (SELECT content.favorite_item_id FROM content" +
                " WHERE content.lang = ?" +
                " AND content.id IN (%s));", placeholders);

        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try{
            db = DatabaseHandler.getInstance(this.getContext()).open();
            cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
            if(cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    values = Toolkit.convertToContentValues(cursor);
                    result.add(this.initWithContentValues(values));
                    cursor.moveToNext();
                }
            }

        }catch (Exception e){
            Log.e(TAG, "", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return result;
    }

    /**
     * Returns the children of parentId that are in the id list and sit at the given ordering,
     * sorted by weight. Both the child row and the link row must be in the requested language.
     */
    public ArrayList<Content> getContentsOrdered(int parentId, String lang, int ordering, ArrayList<Integer> ids){
        Log.d(TAG, "getChildrenOrdered");
        Cursor cursor = null;
        ArrayList<Content> results = new ArrayList<Content>();
        ContentValues values;

        // Bound in placeholder order: parent id, c.lang, c2c.lang, ordering, then one value per
        // id.
        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(parentId));
        params.add(lang);
        params.add(lang);
        params.add(Integer.toString(ordering));
        if (ids.size() == 0) {
            ids.add(-1);
        }
        for (Integer id : ids) {
            params.add(Integer.toString(id));
        }
        String placeholders = Toolkit.repeatString("?,", ids.size());
        placeholders = placeholders.substring(0, placeholders.length() - 1);

        String sql = String.format(
            "SELECT c.* FROM content AS c " +
                "INNER JOIN content_to_content AS c2c " +
                "ON c.id=c2c.child_id " +
                "WHERE c2c.parent_id=? " +
                "AND c.lang=? " +
                "AND c2c.lang=? " +
                "AND c2c.ordering=? " +
                "AND c2c.child_id IN (%s) " +
            "order by weight", placeholders);

        Log.d(TAG, "in: " + ids);
        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try{

            cursor = DatabaseHandler.getInstance(this.getContext()).open().rawQuery(sql, params.toArray(new String[params.size()]));
            if(cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    values = Toolkit.convertToContentValues(cursor);
                    results.add(this.initWithContentValues(values));
                    cursor.moveToNext();
                }
            }

        }catch (Exception e){
            Log.e(TAG, "", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "result size: " + results.size());
        return results;
    }

    public ArrayList<Content> getContentsOrderedAndSelected(int parentId, String lang, int ordering, ArrayList<Integer> contentIds, ArrayList<Integer> catIds){
        // "-1" stands in for a null or empty list, so the IN clauses below always have an entry.
        String contentWhere = "-1";
        String catWhere = "-1";
        String sql;

        if (contentIds != null && !contentIds.isEmpty()) {
            // The ids are joined with ", " into a literal list; for example, [4, 7] becomes "4,
            // 7".
            contentWhere = Integer.toString(contentIds.get(0));
            for (int index = 1; index < contentIds.size(); ++index) {
                contentWhere = contentWhere + ", " + String.valueOf(contentIds.get(index));
            }
        }

        if (catIds != null && !catIds.isEmpty()) {
            catWhere = Integer.toString(catIds.get(0));
            for (int index = 1; index < catIds.size(); ++index) {
                catWhere = catWhere + ", " + String.valueOf(catIds.get(index));
            }
        }

        // Everything is written into the SQL text, with lang inside quotes, so rawQuery gets no
        // bound arguments. The implicit join yields one row per matching category, so a content in
        // two selected categories appears twice.
        sql = "SELECT content.* FROM content, content_to_content, content_to_category WHERE content.id = content_to_content.child_id AND content.id = content_to_category.content AND content.lang= '" + lang + "' AND content_to_content.parent_id = " + parentId + " AND content_to_content.ordering = " + ordering + " AND content.id IN (" + contentWhere + ") AND content_to_category.category IN (" + catWhere + ") order by content_to_content.weight;";

        Cursor cursor = null;
        ArrayList<Content> results = new ArrayList<>();
        ContentValues values;

        Log.d(TAG, sql);

        try {
            cursor = DatabaseHandler.getInstance(this.getContext()).open().rawQuery(sql, null);
            if((cursor != null) && (cursor.getCount() != 0)) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    values = Toolkit.convertToContentValues(cursor);
                    results.add(this.initWithContentValues(values));
                    cursor.moveToNext();
                }
            }

        } catch (Exception error) {
            Log.e(TAG, "", error);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.d(TAG, "result size: " + results.size());

        return results;
    }

    /**
     * Returns children of parentId in the language that belong to any of the given categories. The
     * link row must share the content row's language. There is no ordering filter and no ORDER BY,
     * and a content appears once per matching category.
     */
    public ArrayList<Content> getListItemsSelected(int parentId, String lang, ArrayList<Integer> categoryIds) {

        Log.d(TAG, "getListItemsSelected");
        Cursor cursor = null;
        ArrayList<Content> results = new ArrayList<Content>();
        ContentValues values;

        ArrayList<String> params = new ArrayList<String>();
        params.add(Integer.toString(parentId));
        params.add(lang);

        // As elsewhere, an empty category list gets -1 appended, which changes the caller's list.
        if (categoryIds.size() == 0) {
            categoryIds.add(-1);
        }

        for(Integer id : categoryIds) {
            params.add(Integer.toString(id));
        }

        String placeholders = Toolkit.repeatString("?,", categoryIds.size());
        placeholders = placeholders.substring(0, placeholders.length() - 1);

        // The parent id and language come first in the list, then the categories, matching the
        // placeholder order.
        String sql = String.format(
                "SELECT c.* FROM content AS c, content_to_content AS c2c, content_to_category AS cats " +
                "WHERE c.id=c2c.child_id " +
                "AND c.lang=c2c.lang " +
                "AND c.id = cats.content " +
                "AND c2c.parent_id=? " +
                "AND c.lang=? " +
                "AND cats.category IN (%s)", placeholders);

        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try {
            cursor = DatabaseHandler.getInstance(this.getContext()).open().rawQuery(sql, params.toArray(new String[params.size()]));
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    values = Toolkit.convertToContentValues(cursor);
                    results.add(this.initWithContentValues(values));
                    cursor.moveToNext();
                }
            }

        } catch (Exception error) {
            Log.e(TAG, "", error);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.d(TAG, "result size: " + results.size());

        return results;

    }

    /**
     * Returns the ids of contents in the language whose next_page is in the list, one per matching
     * row.
     */
    public ArrayList<Integer> selectListItemIdsByNextPageIds(ArrayList<Integer> ids, String lang){
        Cursor cursor = null;
        ArrayList<Integer> result = new ArrayList<Integer>();
        DatabaseHandler db = null;

        ArrayList<String> params = new ArrayList<String>();
        params.add(lang);
        if (ids.size() == 0) {
            ids.add(-1);
        }
        for (Integer id : ids) {
            params.add(Integer.toString(id));
        }
        String placeholders = Toolkit.repeatString("?,", ids.size());
        placeholders = placeholders.substring(0, placeholders.length() - 1);
        String sql = String.format("select content.id" +
                " FROM content" +
                " WHERE content.lang = ?" +
                " AND content.next_page IN (%s)", placeholders);

        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try{
            db = DatabaseHandler.getInstance(this.getContext()).open();
            cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
            if(cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    result.add(cursor.getInt(0));
                    cursor.moveToNext();
                }
            }

        }catch (Exception e){
            Log.e(TAG, "", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return result;
    }

    /**
     * Same filter as selectListItemIdsByNextPageIds, but returns whole Content objects.
     */
    public ArrayList<Content> selectListItemsByNextPageIds(ArrayList<Integer> ids, String lang){
        Cursor cursor = null;
        ArrayList<Content> result = new ArrayList<Content>();
        ContentValues values;
        DatabaseHandler db = null;

        ArrayList<String> params = new ArrayList<String>();
        params.add(lang);
        if (ids.size() == 0) {
            ids.add(-1);
        }
        for (Integer id : ids) {
            params.add(Integer.toString(id));
        }
        String placeholders = Toolkit.repeatString("?,", ids.size());
        placeholders = placeholders.substring(0, placeholders.length() - 1);
        String sql = String.format("select * FROM content" +
                " WHERE content.lang = ?" +
                " AND content.next_page IN (%s)", placeholders);

        Log.d(TAG, Toolkit.getSqlForLogging(sql, params));

        try{
            db = DatabaseHandler.getInstance(this.getContext()).open();
            cursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
            if(cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    values = Toolkit.convertToContentValues(cursor);
                    result.add(this.initWithContentValues(values));
                    cursor.moveToNext();
                }
            }

        }catch (Exception e){
            Log.e(TAG, "", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return result;
    }

    /**
     * Returns type-23 contents of one city under a parent at a given ordering, restricted to the
     * listed categories and sorted by link weight. There is no DISTINCT, so a content repeats once
     * per matching category.
     */
    public ArrayList<Content> selectListItemsByCity(int cityId, String lang, int parent, int ordering, ArrayList<Integer> categoryIds){
        Cursor cursor = null;
        String categories = "";
        String sql = "";

        ArrayList<Content> results = new ArrayList<>();
        DatabaseHandler db = null;

        // With a null or empty list, categories stays empty and the clause becomes IN (). SQLite
        // evaluates an empty IN list as false, so the result is empty.
        if (categoryIds != null && !categoryIds.isEmpty()) {

            categories = Integer.toString(categoryIds.get(0));

            for(int index = 1; index < categoryIds.size(); index++) {
                categories += ", " + String.valueOf(categoryIds.get(index));
            }
        }

        // All filters are written into the SQL text, so rawQuery is called with null arguments.
        sql = "SELECT * FROM content INNER JOIN content_to_category ON content.id = content_to_category.content INNER JOIN content_to_content ON content.id = content_to_content.child_id WHERE content.type = 23 AND content.city = " + cityId + " AND content.lang = '" + lang + "' AND content_to_content.parent_id = " + parent + " AND content_to_content.ordering = " + ordering + " AND content_to_category.category IN (" + categories + ") ORDER BY content_to_content.weight";

        Log.d(TAG, "sql: " + sql);

        try{
            db = DatabaseHandler.getInstance(this.getContext()).open();
            cursor = db.rawQuery(sql, null);

            if(cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    ContentValues values = Toolkit.convertToContentValues(cursor);
                    results.add(this.initWithContentValues(values));

                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {

            Log.e(TAG, "", e);

        } finally {

            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }
        }

        Log.d(TAG, "result size: " + results.size());

        return results;
    }

    /**
     * Adds a search filter to selectListItemsByCity. A content must also have a content_meta row
     * whose key contains "search" and whose value contains searchWord.
     */
    public ArrayList<Content> selectListItemsByCityAndSearchWord(int cityId, String lang, int parent, int ordering, ArrayList<Integer> categoryIds, String searchWord){
        Cursor cursor = null;
        String categories = "";
        String sql = "";

        ArrayList<Content> results = new ArrayList<>();
        DatabaseHandler db = null;

        if (categoryIds != null && !categoryIds.isEmpty()) {

            categories = Integer.toString(categoryIds.get(0));

            for(int index = 1; index < categoryIds.size(); index++) {
                categories += ", " + String.valueOf(categoryIds.get(index));
            }
        }

        // The only placeholder is the meta value pattern. SQLite fails with an error if no
        // collation named NOACCENTS is registered on the connection; that error is caught here and
        // the list returned is empty.
        sql = "SELECT * FROM content INNER JOIN content_to_category ON content.id = content_to_category.content INNER JOIN content_to_content ON content.id = content_to_content.child_id INNER JOIN content_meta ON content.id = content_meta.content_id WHERE content.type = 23 AND content.city = " + cityId + " AND content.lang = '" + lang + "' AND content_to_content.parent_id = " + parent + " AND content_to_content.ordering = " + ordering + " AND content_to_category.category IN (" + categories + ") AND content_meta.value LIKE ? COLLATE NOACCENTS AND content_meta.key LIKE '%search%' COLLATE NOACCENTS ORDER BY content_to_content.weight";

        Log.d(TAG, "sql: " + sql);

        try{
            db = DatabaseHandler.getInstance(this.getContext()).open();
            // The word is wrapped in % signs to make a contains match. A null searchWord becomes
            // the literal pattern "%null%" through string concatenation.
            cursor = db.rawQuery(sql, new String[]{"%" + searchWord + "%"});

            if(cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    ContentValues values = Toolkit.convertToContentValues(cursor);
                    results.add(this.initWithContentValues(values));

                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {

            Log.e(TAG, "", e);

        } finally {

            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }
        }

        Log.d(TAG, "result size: " + results.size());

        return results;
    }

    /**
     * Returns distinct contents in the language under a parent at a given ordering whose search
     * meta value contains searchWord, restricted to the categories in ids and sorted by link
     * weight.
     */
    public ArrayList<Content> selectListItemsBySearchWord(ArrayList<Integer> ids, String lang,
                                                          String searchWord, int parent, int ordering){
        long milis = System.currentTimeMillis();

        Cursor cursor = null;
        ArrayList<Content> result = new ArrayList<Content>();
        ContentValues values;
        DatabaseHandler db = null;
        String sql = "";

        ArrayList<String> params = new ArrayList<String>();
        params.add(lang);
        params.add(searchWord);
        params.add(Integer.toString(parent));
        params.add(Integer.toString(ordering));
        if (ids.size() == 0) {
            ids.add(-1);
        }
        for (Integer id : ids) {
            params.add(Integer.toString(id));
        }
        String placeholders = Toolkit.repeatString("?,", ids.size());
        placeholders = placeholders.substring(0, placeholders.length() - 1);

        String categories = "";

        // Because an empty ids list already had -1 appended above, categories is never empty here:
        // [] gives "-1" and [3, 5] gives "3, 5".
        if (ids != null && !ids.isEmpty()) {

            categories = Integer.toString(ids.get(0));

            for(int index = 1; index < ids.size(); index++) {
                categories += ", " + String.valueOf(ids.get(index));
            }
        }

        // DISTINCT folds the repeats caused by several matching meta or category rows into one row
        // per content.
        sql = "SELECT DISTINCT content.* FROM content" +
                " INNER JOIN content_meta ON content.id = content_meta.content_id AND content_meta.key LIKE '%search%'" +
                " INNER JOIN content_to_category ON content.id = content_to_category.content" +
                " INNER JOIN content_to_content ON content_to_content.child_id = content.id" +
                " WHERE content.lang = '" + lang + "'" +
                " AND content_meta.value LIKE ?" +
                " AND content_to_content.parent_id = " + parent +
                " AND content_to_content.ordering = " + ordering +
                " AND content_to_category.category IN ("+ categories +")" +
                " ORDER BY content_to_content.weight";

        Log.d(TAG, "sql: " + sql);

        try{
            db = DatabaseHandler.getInstance(this.getContext()).open();
            // Only the wrapped search word is bound. Language, parent, ordering and categories are
            // all written into the SQL text.
            cursor = db.rawQuery(sql, new String[]{"%" + searchWord + "%"});
            if(cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    values = Toolkit.convertToContentValues(cursor);
                    result.add(this.initWithContentValues(values));
                    cursor.moveToNext();
                }
            }

        }catch (Exception e){
            Log.e(TAG, "", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        milis = System.currentTimeMillis() - milis;
        Log.d(TAG, "ms: " + milis);
        Log.d(TAG, "result size: " + result.size());
        return result;
    }

    /**
     * Returns the distinct ids of contents under a parent whose search meta value contains the
     * word, restricted to the categories in ids. Unlike the Content version, it does not filter by
     * ordering and does not sort.
     */
    public ArrayList<Integer> selectListItemIdsBySearchWord(ArrayList<Integer> ids, String lang,
                                             String searchWord, int parent, int ordering){
        long milis = System.currentTimeMillis();

        Cursor cursor = null;
        ArrayList<Integer> result = new ArrayList<Integer>();
        DatabaseHandler db = null;
        String sql = "";

        // A null word becomes empty, so the pattern is "%%" and matches every non-null meta value.
        if (searchWord == null){
            searchWord = "";
        }

        String categories = "";

        // Only the first id is taken here; the loop below appends the rest with ", " separators.
        if (ids != null && !ids.isEmpty()) {

            categories = Integer.toString(ids.get(0));
        }

        // A null or empty list leaves the IN list empty.
        for(int index = 1; ids != null && index < ids.size(); index++) {
            categories += ", " + String.valueOf(ids.get(index));
        }

        // The key pattern is '%search%', so it matches keys that contain "search".
        sql = "SELECT DISTINCT content.id FROM content" +
                " INNER JOIN content_meta ON content.id = content_meta.content_id AND content_meta.key LIKE '%search%'" +
                " COLLATE NOACCENTS INNER JOIN content_to_category ON content.id = content_to_category.content" +
                " INNER JOIN content_to_content ON content_to_content.child_id = content.id" +
                " WHERE content.lang = '" + lang + "'" +
                " AND content_meta.value LIKE ?" +
                " AND content_to_content.parent_id = " + parent +
                " AND content_to_category.category IN ("+ categories +")";

        Log.d(TAG, "sql: " + sql);

        try{

            db = DatabaseHandler.getInstance(this.getContext()).open();
            // The only bound value is the meta value pattern.
            cursor = db.rawQuery(sql, new String[]{"%" + searchWord + "%"});

            if(cursor != null && cursor.getCount() != 0) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    result.add(cursor.getInt(0));
                    cursor.moveToNext();
                }
            }

        }catch (Exception e){
            // Errors here go to printStackTrace instead of the TAG log, and the ids collected
            // before the failure are returned.
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        milis = System.currentTimeMillis() - milis;
        Log.d(TAG, "ms: " + milis);
        Log.d(TAG, "result size: " + result.size());
        return result;
    }

    /**
     * Inserts each item through getContentValues and reports progress through Conn. The handler's
     * database is used directly, without calling open() first.
     */
    public void insertAll(final List<Content> items){
        DatabaseHandler db;
        try{
            db = DatabaseHandler.getInstance(this.getContext());
            // The total is sent before the loop so the progress reports that follow can be shown
            // against it.
            Conn.sendMax(items.size());
            ContentValues values;
            int progress = 1;
            for(Content item : items){
                values = getContentValues(item);
                // CONFLICT_REPLACE overwrites a row whose key already exists instead of failing,
                // so importing the same items again updates them.
                db.getDb().insertWithOnConflict(mTableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // Progress runs from 1 to items.size() and is reported after each row is inserted.
                Conn.sendProgress(progress);
                progress++;
            }

        }catch(Exception e){
            // An exception ends the loop. Rows inserted before it stay, since this method opens no
            // transaction.
            Log.e(TAG, "", e);
        }
    }

    /**
     * Deletes every row of the table in all languages. Unlike the delete methods, it leaves
     * gps_coordinates, content_to_content, content_meta and favourite alone.
     */
    public void clear(){
        DatabaseHandler db;
        try{
            // The handler is obtained with ApplicationContext's context here, not with the DAO's
            // stored context.
            db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
            db.execSQL("DELETE FROM " + this.mTableName);

        }catch(Exception e){
            Log.e(TAG, "", e);
        }
    }

}
