/*
 * Persists images attached to events in the eventImage table and loads them back per event.
 * getContentValues and initWithContentValues convert between EventImage beans and column-keyed
 * values. insertAll writes through the shared DatabaseHandler, and selectImagesOfEvent copies
 * cursor rows into beans. The path column comes from ADD_PATH_COLUMN rather than the CREATE
 * statement, so that change has to be applied before rows with a path are written or read.
 * Failures are logged, not thrown.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public class EventImageDAO extends DAOBase<EventImage> {

    private static final String TAG = "EventImageDAO";

    /**
     * The primary key is the pair (eventId, url): one url may belong to several events, but one
     * event cannot hold the same url twice.
     */
    public static final String CREATE_EVENT_IMAGE_TABLE = "CREATE TABLE IF NOT EXISTS eventImage (" +
            "eventId text," +
            "url text," +
            "name text," +
            "description text," +
            "PRIMARY KEY(eventId, url))";
    public static final String DELETE_ALL = "DELETE FROM eventImage";
    /**
     * Adds the path column that getContentValues writes and selectImagesOfEvent reads; a table
     * built only from CREATE_EVENT_IMAGE_TABLE lacks it.
     */
    public static final String ADD_PATH_COLUMN = "ALTER TABLE eventImage ADD path text";

    private static EventImageDAO instance;

    public EventImageDAO(Context context) {
        super(context);
        mTableName = "eventImage";
    }

    /**
     * Lazily creates the shared instance; the context given on the first call is the one kept.
     */
    public static EventImageDAO getInstance(Context context) {
        if (instance == null) {
            instance = new EventImageDAO(context);
        }
        return instance;
    }

    @Override
    public EventImage selectById(int id) {
        return null;
    }

    /**
     * Loads every image stored for one event. It returns null, not an empty list, when the event
     * has no images or the query throws, so callers must check for null.
     */
    public ArrayList<EventImage> selectImagesOfEvent(int eventId) {
        String sql = "SELECT * FROM " + mTableName + " WHERE eventId = " + eventId;

        ArrayList<EventImage> result = null;
        Cursor cursor = null;

        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList<>();
                while (cursor.moveToNext()) {
                    EventImage image = new EventImage();
                    image.setEventId(cursor.getString(cursor.getColumnIndex("eventId")));
                    image.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    image.setPath(cursor.getString(cursor.getColumnIndex("path")));
                    image.setName(cursor.getString(cursor.getColumnIndex("name")));
                    image.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    result.add(image);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    /**
     * Each image is inserted separately. SQLiteDatabase.insert returns -1 instead of throwing on a
     * key conflict, so a repeated eventId and url pair is dropped while the loop goes on.
     */
    public void insertAll(ArrayList<EventImage> images) {
        try {
            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(getContext()).open();
            for (EventImage image : images) {
                databaseHandler.getDb().insert(mTableName, null, getContentValues(image));
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    public void clear() {
        try {
            // Removes all image rows through a handler obtained with the application context.
            DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open().execSQL(DELETE_ALL);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    @Override
    public EventImage initWithContentValues(ContentValues v) {
        EventImage eventImage = new EventImage();
        eventImage.setEventId(v.getAsString("eventId"));
        eventImage.setUrl(v.getAsString("url"));
        eventImage.setPath(v.getAsString("path"));
        eventImage.setName(v.getAsString("name"));
        eventImage.setDescription(v.getAsString("description"));
        return eventImage;
    }

    @Override
    public ContentValues getContentValues(EventImage eventImage) {
        ContentValues v = new ContentValues();
        v.put("eventId", eventImage.getEventId());
        v.put("url", eventImage.getUrl());
        v.put("path", eventImage.getPath());
        v.put("name", eventImage.getName());
        v.put("description", eventImage.getDescription());
        return v;
    }
}
