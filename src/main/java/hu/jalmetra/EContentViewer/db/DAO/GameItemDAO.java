/*
 * Maps GameItem objects to rows of the game_item table and back, using the shared DatabaseHandler
 * and Toolkit's cursor conversion. getContentValues flattens an item and stores its coordinates,
 * galleries and task-to-level links as Gson JSON text, and initWithContentValues reverses that.
 * Items can be read singly by id, all at once, or per game in sort_order. selectByGame is what
 * GameDAO.selectByIdAndLang calls to attach items to a game.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class GameItemDAO extends DAOBase<GameItem> {
    public static final String TAG = "GameItemDAO";

    public static final String TABLE = "game_item";
    public static final String DELETE_ALL = "DELETE from " + TABLE;

    /**
     * game_id holds the id of the owning game row, and sort_order sets the order selectByGame
     * returns. coordinates, galleries and task_to_levels are JSON text.
     */
    public static final String CREATE_GAME_ITEM_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE + "(\r\n" +
                    "id integer primary key not null,\r\n" +
                    "game_id integer,\r\n" +
                    "type_id integer,\r\n" +
                    "sort_order integer,\r\n" +
                    "name text,\r\n" +
                    "short_description text,\r\n" +
                    "long_description text,\r\n" +
                    "long_description_html text,\r\n" +
                    "latitude real,\r\n" +
                    "longitude real,\r\n" +
                    "shape_type integer,\r\n" +
                    "qr_code text,\r\n" +
                    "params text,\r\n" +
                    "coordinates text,\r\n" +
                    "galleries text,\r\n" +
                    "task_to_levels text)";

    public GameItemDAO(Context context) {
        super(context);
        mTableName = TABLE;
    }

    private static GameItemDAO instance;

    /**
     * Lazily creates one shared instance. Only the context from the first call is kept.
     */
    public static GameItemDAO getInstance(Context context) {
        if (instance == null) {
            instance = new GameItemDAO(context);
        }
        return instance;
    }

    /**
     * The item's order is written to sort_order, because "order" is an SQL keyword. The three list
     * fields are serialized with Gson.
     */
    @Override
    public ContentValues getContentValues(GameItem object) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", object.getId());
        contentValues.put("game_id", object.getGameId());
        contentValues.put("type_id", object.getTypeId());
        contentValues.put("sort_order", object.getOrder());
        contentValues.put("name", object.getName());
        contentValues.put("short_description", object.getShortDescription());
        contentValues.put("long_description", object.getLongDescription());
        contentValues.put("long_description_html", object.getLongDescriptionHTML());
        contentValues.put("latitude", object.getLatitude());
        contentValues.put("longitude", object.getLongitude());
        contentValues.put("shape_type", object.getShapeType());
        contentValues.put("qr_code", object.getQrCode());
        contentValues.put("params", object.getParams());
        contentValues.put("coordinates", new Gson().toJson(object.getCoordinates(), new TypeToken<List<Pair<Integer, Integer>>>() {
        }.getType()));
        contentValues.put("galleries", new Gson().toJson(object.getGalleries(), new TypeToken<List<ImageGallery>>() {
        }.getType()));
        // Each TaskToLevel pairs a gameLevelId with a gameTaskId, and GameDAO.update reads these
        // pairs to fill TaskToItem rows.
        contentValues.put("task_to_levels", new Gson().toJson(object.getTaskToLevels(), new TypeToken<List<GameItem.TaskToLevel>>() {
        }.getType()));
        return contentValues;
    }

    /**
     * Reads the columns written by getContentValues and parses the three JSON columns back into
     * lists.
     */
    @Override
    public GameItem initWithContentValues(ContentValues contentValues) {
        GameItem object = new GameItem();
        object.setId(contentValues.getAsInteger("id"));
        object.setGameId(contentValues.getAsInteger("game_id"));
        object.setTypeId(contentValues.getAsInteger("type_id"));
        object.setOrder(contentValues.getAsInteger("sort_order"));
        object.setName(contentValues.getAsString("name"));
        object.setShortDescription(contentValues.getAsString("short_description"));
        object.setLongDescription(contentValues.getAsString("long_description"));
        object.setLongDescriptionHTML(contentValues.getAsString("long_description_html"));
        object.setLatitude(contentValues.getAsDouble("latitude"));
        object.setLongitude(contentValues.getAsDouble("longitude"));
        object.setShapeType(contentValues.getAsInteger("shape_type"));
        object.setQrCode(contentValues.getAsString("qr_code"));
        object.setParams(contentValues.getAsString("params"));
        object.setCoordinates(new Gson().fromJson(contentValues.getAsString("coordinates"), new TypeToken<List<Pair<Double, Double>>>() {
        }.getType()));
        object.setGalleries(new Gson().fromJson(contentValues.getAsString("galleries"), new TypeToken<List<ImageGallery>>() {
        }.getType()));
        object.setTaskToLevels(new Gson().fromJson(contentValues.getAsString("task_to_levels"), new TypeToken<List<GameItem.TaskToLevel>>() {
        }.getType()));
        return object;
    }

    /**
     * Returns the row with this id, or null when there is no such row or the query throws.
     */
    @Override
    public GameItem selectById(int id) {
        String query = "SELECT * FROM " + mTableName + " WHERE id = " + id;
        Cursor cursor = null;
        GameItem object = null;
        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                object = initWithContentValues(Toolkit.convertToContentValues(cursor));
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
     * Returns every item from all games, or an empty list on no rows or error.
     */
    public List<GameItem> selectAll() {
        List<GameItem> objectList = new ArrayList<GameItem>();
        Cursor cursor = null;
        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery("SELECT * FROM " + TABLE, null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                while (cursor.moveToNext()) {
                    GameItem object = initWithContentValues(Toolkit.convertToContentValues(cursor));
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

    public List<GameItem> selectByGame(int gameId) {
        // The game id is bound as a string argument, and SQLite compares it with the integer
        // column by type affinity.
        String query = "SELECT * FROM " + mTableName + " WHERE game_id = ? ORDER BY sort_order";
        DatabaseHandler databaseHandler = null;
        Cursor cursor = null;
        List<GameItem> objectList = null;
        try {
            databaseHandler = DatabaseHandler.getInstance(getContext()).open();
            cursor = databaseHandler.rawQuery(query, new String[] { Integer.toString(gameId) });

            // The list is created only when rows exist, so a game with no items, or a failed
            // query, gives null rather than an empty list, and GameDAO passes that null on as the
            // game's items.
            if ((cursor != null) && (cursor.getCount() > 0)) {
                objectList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    GameItem object = initWithContentValues(Toolkit.convertToContentValues(cursor));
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
}
