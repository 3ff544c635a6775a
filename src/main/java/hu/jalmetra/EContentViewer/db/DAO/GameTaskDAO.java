/*
 * Maps game_task rows to GameTask beans and back, storing each task's item list as one JSON text
 * column. getContentValues writes the scalar fields and serializes the items with Gson, and
 * initWithContentValues reverses this, choosing the concrete item class from the stored game type
 * id. Every query opens the shared database through DatabaseHandler, turns each cursor row into
 * ContentValues with Toolkit.convertToContentValues and passes it to initWithContentValues,
 * closing the cursor in a finally block. Lookups tied to a content item or level join through the
 * task_to_item table, whose task_id refers to game_task.id.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItem;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemCrossWord;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemHangman;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemLetterShuffle;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemMemory;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemOrder;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemPairText;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemQuiz;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemScratch;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemSlider;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemTypeQuiz;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemWordSearch;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemYesNoQuiz;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class GameTaskDAO extends DAOBase<GameTask> {
    public static final String TAG = "GameTaskDAO";
    private static GameTaskDAO instance;
    /**
     * id is the primary key, so at most one row per task id can exist. task_items holds the JSON
     * array written by getContentValues.
     */
    public static final String TABLE = "game_task", DELETE_ALL = "DELETE from " + TABLE,
            CREATE_GAME_TASK_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(\r\n" +
                    "id integer," +
                    "\r\ntype_id integer," +
                    "\r\ntime integer," +
                    "\r\nscore integer," +
                    "\r\ntask_items text, PRIMARY KEY(id))";

    public GameTaskDAO(Context pContext) {
        super(pContext);
        // The inherited table name is set here, so the single-argument selectById and any
        // base-class operations target game_task.
        mTableName = TABLE;
    }

    /**
     * The first caller's context is kept for the life of the shared instance, and contexts passed
     * on later calls are ignored.
     */
    public static GameTaskDAO getInstance(Context context) {
        if (instance == null) {
            instance = new GameTaskDAO(context);
        }
        return instance;
    }

    @Override
    public ContentValues getContentValues(GameTask pT) {
        ContentValues cv = new ContentValues();
        cv.put("id", pT.getId());
        cv.put("type_id", pT.getGameType());
        cv.put("time", pT.getTime());
        cv.put("score", pT.getScore());
        // The list goes into a single text column as a JSON array. Gson writes no class names into
        // it, so reading it back depends on type_id to choose the item class.
        cv.put("task_items", new Gson().toJson(pT.getTaskItems(), new TypeToken<List<TaskItem>>() {
        }.getType()));
        return cv;
    }

    @Override
    public GameTask initWithContentValues(ContentValues pCV) {
        GameTask gameTask = new GameTask();
        gameTask.setId(pCV.getAsInteger("id"));
        gameTask.setGameType(pCV.getAsInteger("type_id"));
        gameTask.setTime(pCV.getAsInteger("time"));
        gameTask.setScore(pCV.getAsInteger("score"));
        // the item class to deserialize into depends on the game type id
        if (gameTask.getGameType() == Game.Type.Memory) {
            gameTask.setTaskItems(new Gson().fromJson(pCV.getAsString("task_items"), new TypeToken<List<TaskItemMemory>>() {
            }.getType()));
        } else if (gameTask.getGameType() == Game.Type.Slider) {
            gameTask.setTaskItems(new Gson().fromJson(pCV.getAsString("task_items"), new TypeToken<List<TaskItemSlider>>() {
            }.getType()));
        } else if (gameTask.getGameType() == Game.Type.QUIZ_SIMPLE) {
            // QUIZ_SIMPLE, QUIZ_MULTI and QUIZ_PICTURE all read their items as TaskItemQuiz.
            gameTask.setTaskItems(new Gson().fromJson(pCV.getAsString("task_items"), new TypeToken<List<TaskItemQuiz>>() {
            }.getType()));
        } else if (gameTask.getGameType() == Game.Type.QUIZ_MULTI) { //sama mint a check_type
            gameTask.setTaskItems(new Gson().fromJson(pCV.getAsString("task_items"), new TypeToken<List<TaskItemQuiz>>() {
            }.getType()));
        } else if (gameTask.getGameType() == Game.Type.YES_NO_QUIZ) {
            gameTask.setTaskItems(new Gson().fromJson(pCV.getAsString("task_items"), new TypeToken<List<TaskItemYesNoQuiz>>() {
            }.getType()));
        } else if (gameTask.getGameType() == Game.Type.TYPE_QUIZ) {
            gameTask.setTaskItems(new Gson().fromJson(pCV.getAsString("task_items"), new TypeToken<List<TaskItemTypeQuiz>>() {
            }.getType()));
        } else if (gameTask.getGameType() == Game.Type.LETTER_SHUFFLE) {
            gameTask.setTaskItems(new Gson().fromJson(pCV.getAsString("task_items"), new TypeToken<List<TaskItemLetterShuffle>>() {
            }.getType()));
        } else if (gameTask.getGameType() == Game.Type.SCRATCH_GAME) {
            gameTask.setTaskItems(new Gson().fromJson(pCV.getAsString("task_items"), new TypeToken<List<TaskItemScratch>>() {
            }.getType()));
        } else if (gameTask.getGameType() == Game.Type.PUT_ORDER_GAME) {
            // PUT_ORDER_GAME and ORDER_PICTURE share TaskItemOrder, so both store the same item
            // shape.
            gameTask.setTaskItems(new Gson().fromJson(pCV.getAsString("task_items"), new TypeToken<List<TaskItemOrder>>() {
            }.getType()));
        } else if (gameTask.getGameType() == Game.Type.HANGMAN) {
            gameTask.setTaskItems(new Gson().fromJson(pCV.getAsString("task_items"), new TypeToken<List<TaskItemHangman>>() {
            }.getType()));
        } else if (gameTask.getGameType() == Game.Type.WORD_SEARCH) {
            gameTask.setTaskItems(new Gson().fromJson(pCV.getAsString("task_items"), new TypeToken<List<TaskItemWordSearch>>() {
            }.getType()));
        } else if (gameTask.getGameType() == Game.Type.CROSSWORDS) {
            gameTask.setTaskItems(new Gson().fromJson(pCV.getAsString("task_items"), new TypeToken<List<TaskItemCrossWord>>() {
            }.getType()));
        } else if (gameTask.getGameType() == Game.Type.PAIR_TEXT_GAME) {
            // PAIR_TEXT_GAME and PAIR_PICTURE_GAME both read their items as TaskItemPairText.
            gameTask.setTaskItems(new Gson().fromJson(pCV.getAsString("task_items"), new TypeToken<List<TaskItemPairText>>() {
            }.getType()));
        } else if (gameTask.getGameType() == Game.Type.QUIZ_PICTURE) {
            gameTask.setTaskItems(new Gson().fromJson(pCV.getAsString("task_items"), new TypeToken<List<TaskItemQuiz>>() {
            }.getType()));
        } else if (gameTask.getGameType() == Game.Type.ORDER_PICTURE) {
            gameTask.setTaskItems(new Gson().fromJson(pCV.getAsString("task_items"), new TypeToken<List<TaskItemOrder>>() {
            }.getType()));
        } else if (gameTask.getGameType() == Game.Type.PAIR_PICTURE_GAME) {
            gameTask.setTaskItems(new Gson().fromJson(pCV.getAsString("task_items"), new TypeToken<List<TaskItemPairText>>() {
            }.getType()));
        }
        // When type_id matches none of the branches, setTaskItems is never called and the task
        // keeps whatever items GameTask starts with.
        return gameTask;
    }

    @Override
    public GameTask selectById(int pId) {
        Cursor cr = null;
        GameTask o = null;

        // Because id is the primary key, the query yields at most one row. Only the first row is
        // read.
        String sql = "SELECT * FROM " + mTableName + " WHERE id = " + pId;
        try {
            cr = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
            // The method returns null when no row matches, and also when any exception is thrown,
            // since the exception is only logged.
            if (cr != null && cr.getCount() > 0) {
                cr.moveToFirst();
                o = initWithContentValues(Toolkit.convertToContentValues(cr));
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return o;
    }

    /**
     * Finds task gameId only if task_to_item links it to the given item on the given level. Note
     * the argument order: level, item, task. For example, selectById(2, 7, 15) returns task 15
     * only when a task_to_item row holds task_id 15, level_id 2 and item_id 7, and returns null
     * otherwise.
     */
    public GameTask selectById(int lvId, int itemId, int gameId) {
        Cursor cr = null;
        GameTask o = null;

        String sql = "SELECT * FROM " + TABLE + " INNER JOIN task_to_item ON game_task.id = task_to_item.task_id WHERE game_task.id = " + gameId + " AND task_to_item.level_id = " + lvId + " AND task_to_item.item_id = " + itemId;
        try {
            cr = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
            if (cr != null && cr.getCount() > 0) {
                cr.moveToFirst();
                o = initWithContentValues(Toolkit.convertToContentValues(cr));
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return o;
    }

    /**
     * Returns an empty list, never null, when the table is empty or a query fails. Failures are
     * only printed.
     */
    public List<GameTask> selectAll() {
        Cursor cr = null;
        List<GameTask> list = new ArrayList<GameTask>();

        String sql = "SELECT * FROM " + TABLE;
        try {
            cr = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
            if (cr != null && cr.getCount() > 0) {
                // The cursor starts before the first row, so moveToNext visits each row in turn.
                // The getCount check merely skips the loop when there are no rows.
                while (cr.moveToNext()) {
                    list.add(initWithContentValues(Toolkit.convertToContentValues(cr)));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return list;
    }

    /**
     * The tasks linked to the item through task_to_item, on any level. Returns null rather than
     * an empty list when nothing matches or on error, so callers must check for null.
     */
    public List<GameTask> selectByGameItem(int gameItemId) {
        Cursor cr = null;
        List<GameTask> list = null;

        // DISTINCT over the game_task columns alone means a task linked to the same item on
        // several levels is returned only once. The item id is passed as a bound argument rather
        // than concatenated into the SQL.
        String sql = "SELECT DISTINCT " + TABLE + ".* FROM " + TABLE + " INNER JOIN task_to_item ON game_task.id = task_to_item.task_id WHERE task_to_item.item_id = ?";
        try {
            cr = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, new String[]{String.valueOf(gameItemId)});
            if (cr != null && cr.getCount() > 0) {
                list = new ArrayList<GameTask>();
                while (cr.moveToNext()) {
                    list.add(initWithContentValues(Toolkit.convertToContentValues(cr)));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return list;
    }
}
