/*
 * Stores and loads Game records in the game table through the shared DatabaseHandler. Each game
 * has one row, and reads pick rows by language. getContentValues flattens a Game into columns,
 * with its galleries, levels and links stored as Gson JSON text. initWithContentValues rebuilds a
 * Game from a cursor row that Toolkit has converted into ContentValues. selectByIdAndLang also
 * attaches the game's items from GameItemDAO. Writes use an update-then-insert upsert, and
 * update(Game) also rewrites the game's items, tasks and item-to-level task links through their
 * own DAOs.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameLevel;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.TaskToItem;
import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Util.DateUtil;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameDAO extends DAOBase<Game> {
    private static final String TAG = "GameDAO";

    public static final String TABLE = "game";
    public static final String DELETE_ALL = "DELETE from " + TABLE;

    /**
     * id is the primary key, so there is a single row per id whatever its lang. List fields
     * (galleries, levels, links) are JSON text, and flags such as qr_code and has_update are
     * integers 0 or 1.
     */
    public static final String CREATE_GAME_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE + "(\r\n" +
                    "id integer primary key not null,\r\n" +
                    "lid integer,\r\n" +
                    "name text,\r\n" +
                    "lang text,\r\n" +
                    "save_results integer,\r\n" +
                    "map_type integer,\r\n" +
                    "map_view integer,\r\n" +
                    "map_file text,\r\n" +
                    "short_description text,\r\n" +
                    "long_description text,\r\n" +
                    "long_description_html text,\r\n" +
                    "game_description text,\r\n" +
                    "country text,\r\n" +
                    "city text,\r\n" +
                    "qr_code integer,\r\n" +
                    "thumbnail text,\r\n" +
                    "params text,\r\n" +
                    "g_group text,\r\n" +
                    "updated_at text,\r\n" +
                    "map_file_url text,\r\n" +
                    "full_access integer,\r\n" +
                    "zip_file text,\r\n" +
                    "zip_file_size number,\r\n" +
                    "has_update integer,\r\n" +
                    "galleries text,\r\n" +
                    "levels text,\r\n" +
                    "links text)";

    public GameDAO(Context context) {
        super(context);
        mTableName = TABLE;
    }

    private static GameDAO instance;

    /**
     * Lazily creates one shared instance. The context passed on the first call is kept, and
     * context arguments on later calls are ignored.
     */
    public static GameDAO getInstance(Context context) {
        if (instance == null) {
            instance = new GameDAO(context);
        }
        return instance;
    }

    /**
     * The column names written here must match those read back in initWithContentValues, because
     * the same map feeds both inserts and updates.
     */
    @Override
    public ContentValues getContentValues(Game object) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", object.getId());
        contentValues.put("lid", object.getLid());
        contentValues.put("name", object.getName());
        contentValues.put("lang", object.getLanguage());
        contentValues.put("save_results", object.getSaveResults());
        contentValues.put("map_type", object.getMapType());
        contentValues.put("map_view", object.getMapView());
        // map_file is left out when null or empty, so an update keeps whatever path the row
        // already stores. On a fresh insert the column stays null.
        if (!TextUtils.isEmpty(object.getMapFile())) {
            contentValues.put("map_file", object.getMapFile());
        }
        contentValues.put("short_description", object.getShortDescription());
        contentValues.put("long_description", object.getLongDescription());
        contentValues.put("long_description_html", object.getLongDescriptionHTML());
        contentValues.put("game_description", object.getGameDescriptionHTML());
        contentValues.put("country", object.getCountry());
        contentValues.put("city", object.getCity());
        // Booleans become 1 or 0, and initWithContentValues turns them back by testing for a value
        // other than 0.
        contentValues.put("qr_code", object.hasQrCode() ? 1 : 0);
        contentValues.put("thumbnail", object.getThumbnail());
        contentValues.put("params", object.getParams());
        contentValues.put("g_group", object.getGroup());
        contentValues.put("updated_at", object.getUpdatedAt());
        contentValues.put("map_file_url", object.getMapFileUrl());
        contentValues.put("full_access", object.getFullAccess());
        contentValues.put("zip_file", object.getZipFile());
        contentValues.put("zip_file_size", object.getZipFileSize());
        contentValues.put("has_update", object.hasUpdate() ? 1 : 0);
        // Galleries and links are always written. Gson turns a null list into the text "null",
        // which reads back as null.
        contentValues.put("galleries", new Gson().toJson(object.getImageGalleries(),
                new TypeToken<List<ImageGallery>>() {
                }.getType()));
        // Levels are written only when the list is non-empty, so updating with no levels keeps the
        // levels JSON already stored for that id.
        if (object.getLevels() != null && !object.getLevels().isEmpty()) {
            contentValues.put("levels", new Gson().toJson(object.getLevels(),
                    new TypeToken<List<GameLevel>>() {
                    }.getType()));
        }
        contentValues.put("links", new Gson().toJson(object.getLinks(),
                new TypeToken<List<NationalValue.Link>>() {
                }.getType()));
        return contentValues;
    }

    /**
     * Reverses getContentValues column by column. The JSON columns are parsed with the same
     * TypeTokens used to write them, so a change to one list type must be made in both methods.
     */
    @Override
    public Game initWithContentValues(ContentValues contentValues) {
        Game object = new Game();
        object.setId(contentValues.getAsInteger("id"));
        object.setLid(contentValues.getAsInteger("lid"));
        object.setName(contentValues.getAsString("name"));
        object.setLanguage(contentValues.getAsString("lang"));
        object.setSaveResults(contentValues.getAsInteger("save_results"));
        object.setMapType(contentValues.getAsInteger("map_type"));
        object.setMapView(contentValues.getAsInteger("map_view"));
        object.setMapFile(contentValues.getAsString("map_file"));
        object.setShortDescription(contentValues.getAsString("short_description"));
        object.setLongDescription(contentValues.getAsString("long_description"));
        object.setLongDescriptionHTML(contentValues.getAsString("long_description_html"));
        object.setGameDescriptionHTML(contentValues.getAsString("game_description"));
        object.setCountry(contentValues.getAsString("country"));
        object.setCity(contentValues.getAsString("city"));
        object.setQrCode(contentValues.getAsInteger("qr_code") != 0);
        object.setThumbnail(contentValues.getAsString("thumbnail"));
        object.setParams(contentValues.getAsString("params"));
        object.setGroup(contentValues.getAsString("g_group"));
        object.setUpdatedAt(contentValues.getAsString("updated_at"));
        object.setMapFileUrl(contentValues.getAsString("map_file_url"));
        object.setFullAccess(contentValues.getAsInteger("full_access"));
        object.setZipFile(contentValues.getAsString("zip_file"));
        object.setZipFileSize(contentValues.getAsLong("zip_file_size"));
        object.setHasUpdate(contentValues.getAsInteger("has_update") != 0);
        object.setImageGalleries(new Gson().fromJson(contentValues.getAsString("galleries"),
                new TypeToken<List<ImageGallery>>() {
                }.getType()));
        object.setLevels(new Gson().fromJson(contentValues.getAsString("levels"),
                new TypeToken<List<GameLevel>>() {
                }.getType()));
        object.setLinks(new Gson().fromJson(contentValues.getAsString("links"),
                new TypeToken<List<NationalValue.Link>>() {
                }.getType()));
        return object;
    }

    /**
     * Always returns null here. Lookups by id go through selectByIdAndLang, which also needs the
     * language.
     */
    @Override
    public Game selectById(int id) {
        return null;
    }

    public Game selectByIdAndLang(int id, String language) {
        // The int id is concatenated into the SQL, while the language is bound as a selection
        // argument.
        String query = "SELECT * FROM " + mTableName + " WHERE id = " + id + " AND lang = ?";
        Cursor cursor = null;
        Game object = null;
        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, new String[]{language});
            if ((cursor != null) && (cursor.getCount() > 0)) {
                // Only the first row is read. Because id is the primary key there is at most one,
                // and it is returned only when its lang matches.
                cursor.moveToFirst();
                object = initWithContentValues(Toolkit.convertToContentValues(cursor));
                // Items are attached only on this path. Games from selectAll carry no items.
                object.setItems(GameItemDAO.getInstance(getContext()).selectByGame(id));
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return object;
    }

    /**
     * Returns an empty list on no rows or error. Items are not loaded here.
     */
    public List<Game> selectAll(String language) {
        List<Game> objectList = new ArrayList<Game>();
        Cursor cursor = null;
        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery("SELECT * FROM " + TABLE + " WHERE lang = ?", new String[]{language});
            if ((cursor != null) && (cursor.getCount() > 0)) {
                // The cursor starts before the first row, so moveToNext visits every row, from the
                // first one on.
                while (cursor.moveToNext()) {
                    Game object = initWithContentValues(Toolkit.convertToContentValues(cursor));
                    objectList.add(object);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return objectList;
    }

    public List<Integer> selectAllIds(String language) {
        List<Integer> objectList = new ArrayList<Integer>();
        Cursor cursor = null;
        DatabaseHandler databaseHandler = null;
        try {
            databaseHandler = DatabaseHandler.getInstance(getContext()).open();
            // COLLATE UNICODE sorts the ids by game name using Android's locale-aware collator
            // rather than by byte order.
            cursor = databaseHandler.rawQuery("SELECT id FROM " + TABLE + " WHERE lang = ? ORDER BY name COLLATE UNICODE", new String[]{language});
            if ((cursor != null) && (cursor.getCount() > 0)) {
                while (cursor.moveToNext()) {
                    objectList.add(cursor.getInt(cursor.getColumnIndex("id")));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Unlike selectByIdAndLang and selectAll, this method closes the handler once the
            // cursor is done.
            if (databaseHandler != null) {
                databaseHandler.close();
            }
        }

        return objectList;
    }

    public Map<Integer, Date> selectUpdateInfo(String language) {
        Map<Integer, Date> objectMap = new HashMap<Integer, Date>();
        Cursor cursor = null;
        DatabaseHandler databaseHandler = null;
        try {
            databaseHandler = DatabaseHandler.getInstance(getContext()).open();
            cursor = databaseHandler.rawQuery("SELECT id, updated_at FROM " + TABLE + " WHERE lang = ?", new String[]{language});
            if ((cursor != null) && (cursor.getCount() > 0)) {
                while (cursor.moveToNext()) {
                    // Indexes 0 and 1 follow the order of the SELECT columns, id then updated_at.
                    // Since id is unique, each game gets exactly one map entry.
                    objectMap.put(cursor.getInt(0), DateUtil.parseJsonDateTime(cursor.getString(1)));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (databaseHandler != null) {
                databaseHandler.close();
            }
        }

        return objectMap;
    }

    /**
     * Changes only the has_update flag of the row with this id. If no row has that id, nothing is
     * written and no error is logged.
     */
    public void setUpdate(int id, boolean update) {
        try {
            DatabaseHandler.getInstance(getContext()).open();
            ContentValues contentValues = new ContentValues();
            contentValues.put("has_update", update ? 1 : 0);
            DatabaseHandler.getInstance(getContext()).getDb().update(TABLE, contentValues, "id=" + id, null);
            DatabaseHandler.getInstance(getContext()).close();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Upserts every game inside one transaction while reporting progress through Conn. For a list
     * of 3 it sends max 3, then progress 1 before the loop, then 1, 2 and 3 as the rows finish.
     */
    public void insertOrUpdateAll(List<Game> list) {
        try {
            DatabaseHandler.getInstance(getContext()).open();
            int cnt = 1;
            Conn.sendMax(list.size());
            Conn.sendProgress(cnt);
            DatabaseHandler.getInstance(getContext()).beginTransaction();
            try {
                for (Game object : list) {
                    // update returns the number of rows it matched. A count of 0 means the id is
                    // not stored yet, so the same values are inserted instead.
                    int count = DatabaseHandler.getInstance(getContext()).getDb().update(TABLE, getContentValues(object), "id=" + object.getId(), null);
                    if (count == 0) {
                        DatabaseHandler.getInstance(getContext()).getDb().insert(TABLE, null, getContentValues(object));
                    }
                    Conn.sendProgress(cnt++);
                }
                // The transaction is committed only if every row succeeded. An exception ends it
                // without marking it successful.
                DatabaseHandler.getInstance(getContext()).setTransactionSuccessful();
            } finally {
                // endTransaction runs in finally, so the transaction is closed even when a row
                // throws. The exception then reaches the outer catch and is logged.
                DatabaseHandler.getInstance(getContext()).endTransaction();
                DatabaseHandler.getInstance(getContext()).close();
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Rewrites a full game: first its own row, then its items and tasks, each deleted by id and
     * re-inserted, then one TaskToItem row per item and level pair.
     */
    public void update(Game game) {
        try {
            DatabaseHandler.getInstance(getContext()).getDb().update(TABLE, getContentValues(game), "id=" + game.getId(), null);
            DatabaseHandler.getInstance(getContext()).close();
            if (game.getItems() != null) {
                // Every item's delete runs before any insertOrUpdate, so the second loop always
                // starts from removed ids.
                for (GameItem i : game.getItems()) {
                    GameItemDAO.getInstance(getContext()).delete(i.getId());
                }
                for (GameItem i : game.getItems()) {
                    GameItemDAO.getInstance(getContext()).insertOrUpdate(i);
                }
            }
            if (game.getTasks() != null) {
                for (GameTask task : game.getTasks()) {
                    GameTaskDAO.getInstance(getContext()).delete(task.getId());
                }
                for (GameTask task : game.getTasks()) {
                    GameTaskDAO.getInstance(getContext()).insertOrUpdate(task);
                }
            }
            // Builds the cross product of items and levels. For 2 items and 3 levels that is 6
            // TaskToItem rows, each holding a level id and an item id.
            List<TaskToItem> taskToItemList = new ArrayList<>();
            for (GameItem item : game.getItems()) {
                for (GameLevel level : game.getLevels()) {
                    TaskToItem tli = new TaskToItem();
                    tli.setGameLevelId(level.getId());
                    tli.setGameItemId(item.getId());
                    // The first TaskToLevel whose gameLevelId matches the level supplies the task
                    // id. If none matches, the row is kept with its task id unset.
                    for (GameItem.TaskToLevel ttl : item.getTaskToLevels()) {
                        if (level.getId() == ttl.gameLevelId) {
                            tli.setTaskId(ttl.gameTaskId);
                            break;
                        }
                    }
                    taskToItemList.add(tli);
                }
            }
            TaskToItemDAO.getInstance(getContext()).insertAll(taskToItemList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true whenever execSQL does not throw, including when no row had this id.
     */
    @Override
    public Boolean delete(int id) {
        String deleteQuery = "DELETE FROM game WHERE id=" + id;

        boolean isDeleted = true;
        try {
            DatabaseHandler.getInstance(getContext()).open().execSQL(deleteQuery);
        } catch (Exception e) {
            e.printStackTrace();
            isDeleted = false;
        }

        return isDeleted;
    }

    /**
     * A null list does nothing. The result of each delete is ignored.
     */
    public void deleteAll(List<Integer> gameIds) {
        if (gameIds != null) {
            for (Integer i : gameIds) {
                delete(i);
            }
        }
    }
}
