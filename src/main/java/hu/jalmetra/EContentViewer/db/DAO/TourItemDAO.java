/*
 * Stores tour items in the tour_item SQLite table and reads them back, turning each TourItem into
 * ContentValues and back again. Its gallery, file and coordinate lists are kept as Gson JSON text
 * columns. Each read gets the shared DatabaseHandler, runs a raw SQL query, turns each cursor row
 * into ContentValues through Toolkit and rebuilds a TourItem with initWithContentValues. Most
 * reads filter on the lang column, so one item id can have one row per language. Failures are
 * caught and logged, so callers get a null, empty or zero result instead of an exception.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class TourItemDAO extends DAOBase<TourItem> {
    public static final String TAG = "TourItemDAO"; 
    public static final String TABLE = "tour_item";
    
    /**
     * The table is created without an audio_file column; ADD_COLUMN_AUDIO_FILE adds it. Because
     * getContentValues always writes audio_file, that alter has to run before rows built from
     * those values are inserted.
     */
    public static final String CREATE_TOUR_ITEM_TABLE = "CREATE TABLE IF NOT EXISTS tour_item(\r\n" +
    		"id integer primary key not null,\r\n" +
    		"tour_id integer,\r\n" +
    		"type_id integer,\r\n" +
    		"sight_id integer,\r\n" +
    		"name text,\r\n" +
    		"lang text,\r\n" + 
    		"short_description text,\r\n" +
    		"long_description text,\r\n" +
    		"params text,\r\n" +
    		"shape_type integer,\r\n" +
    		"t_order integer,\r\n" +
    		"latitude real,\r\n" +
    		"longitude real,\r\n" +
    		"galleries text,\r\n" +
    		"files text,\r\n" +
    		"center_x number,\r\n" +
    		"center_y number,\r\n" +
    		"radius number,\r\n" +
    		"coordinates text)";
    
    public static final String ADD_COLUMN_AUDIO_FILE = "ALTER TABLE " + TABLE + " ADD audio_file text";
    
    public static final String DELETE_ALL = "DELETE from " + TABLE;
    
    private static TourItemDAO instance;
    
    public TourItemDAO(Context context) {
    	super(context);
    	mTableName = TABLE;
    }
    
    /**
     * Creates one shared instance the first time it is called; the context passed on that first
     * call is the one kept, and contexts passed later are ignored.
     */
    public static TourItemDAO getInstance(Context context) {
        if(instance == null) {
            instance = new TourItemDAO(context);
        }
        return instance;
    }
    
    /**
     * Maps every TourItem field to the column of the same meaning, so the keys here must match the
     * CREATE TABLE column names plus audio_file.
     */
    @Override
    public ContentValues getContentValues(TourItem object) {
        ContentValues values = new ContentValues();
        values.put("id", object.getId());
        values.put("tour_id", object.getTourId());
        values.put("type_id", object.getTypeId());
        values.put("sight_id", object.getSightId());
        values.put("name", object.getName());
        values.put("lang", object.getLanguage());
        values.put("short_description", object.getShortDescription());
        values.put("long_description", object.getLongDescription());
        values.put("params", object.getParams());
        values.put("shape_type", object.getShapeType());
        values.put("center_x", object.getCenterX());
        values.put("center_y", object.getCenterY());
        values.put("radius", object.getRadius());
        values.put("t_order", object.getOrder());
        values.put("latitude", object.getLatitude());
        values.put("longitude", object.getLongitude());
        values.put("audio_file", object.getAudioFile());
        
        // The three list fields have no SQL type, so they are stored as JSON text. Each anonymous
        // TypeToken subclass keeps the generic list type that erasure would otherwise drop, so
        // Gson knows the element type.
        Gson gson = new Gson();
        String json = gson.toJson(object.getGalleries(), new TypeToken<List<ImageGallery>>(){}.getType());
        values.put("galleries", json);
        
        json = gson.toJson(object.getFiles(), new TypeToken<List<Tour.TourFile>>(){}.getType());
        values.put("files", json);
        
        json = gson.toJson(object.getCoordinates(), new TypeToken<List<Pair<Integer, Integer>>>(){}.getType());
        values.put("coordinates", json);
        return values;
    }

    @Override
    public TourItem initWithContentValues(ContentValues values) {
        TourItem tour = new TourItem();
        tour.setId(values.getAsInteger("id"));
        tour.setTourId(values.getAsInteger("tour_id"));
        tour.setTypeId(values.getAsInteger("type_id"));
        tour.setSightId(values.getAsInteger("sight_id"));
        tour.setName(values.getAsString("name"));
        tour.setLanguage(values.getAsString("lang"));
        tour.setShortDescription(values.getAsString("short_description"));
        tour.setLongDescription(values.getAsString("long_description"));
        tour.setParams(values.getAsString("params"));
        tour.setShapeType(values.getAsInteger("shape_type"));
        tour.setCenterX(values.getAsDouble("center_x"));
        tour.setCenterY(values.getAsDouble("center_y"));
        tour.setRadius(values.getAsDouble("radius"));
        tour.setOrder(values.getAsInteger("t_order"));
        tour.setLatitude(values.getAsDouble("latitude"));
        tour.setLongitude(values.getAsDouble("longitude"));
        tour.setAudioFile(values.getAsString("audio_file"));
        
        Gson gson = new Gson();
        String json = values.getAsString("galleries");
        List<ImageGallery> gallery = gson.fromJson(json, new TypeToken<List<ImageGallery>>(){}.getType());
        tour.setGalleries(gallery);
        
        json = values.getAsString("files");
        List<Tour.TourFile> files = gson.fromJson(json, new TypeToken<List<Tour.TourFile>>(){}.getType());
        tour.setFiles(files);
        
        json = values.getAsString("coordinates");
        List<Pair<Double, Double>> coordinates = gson.fromJson(json, new TypeToken<List<Pair<Double, Double>>>(){}.getType());
        tour.setCoordinates(coordinates);
        
        return tour;
    }
    
    @Override
    public TourItem selectById(int id) {
        return null;
    }
    
    public TourItem selectByIdAndLang(int id, String lang) {
        // The id is joined into the SQL as an int literal, while lang is bound as a ? argument.
        String query = "SELECT * FROM " + mTableName + " WHERE id = " + id + " AND lang = ?";

        TourItem item = null;
        Cursor cursor = null;
        try {
            final DatabaseHandler database = DatabaseHandler.getInstance(getContext()).open();
            cursor = database.rawQuery(query, new String[]{lang});
            if (cursor != null && cursor.getCount() > 0) {
                // Only the first matching row is read; with no row, or on any exception, the
                // method returns null.
                cursor.moveToFirst();
                item = initWithContentValues(Toolkit.convertToContentValues(cursor));
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return item;
    }
    
    /**
     * Returns every item in the given language, in the order the query returns them. The list is
     * empty, not null, when nothing matches or the query fails.
     */
    public List<TourItem> selectAll(String lang) {
        List<TourItem> list = new ArrayList<TourItem>();    
        String query = "SELECT * FROM " + TABLE + " WHERE lang=?";
        Cursor cursor = null;
        try {
            final DatabaseHandler database = DatabaseHandler.getInstance(getContext()).open();
            cursor = database.rawQuery(query, new String[]{lang});
            if (cursor != null && cursor.getCount() > 0) {
                // A new cursor sits before its first row, so moveToNext visits every row starting
                // with the first.
                while (cursor.moveToNext()) {
                    ContentValues value = Toolkit.convertToContentValues(cursor);
                    list.add(initWithContentValues(value));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
    
    /**
     * Returns 0 both when no row has this id and when the query fails. If several language rows
     * share the id, the first row's tour_id is taken.
     */
    public int selectTourIdByItem(int tourItemId) {
        int tourId = 0;
        String query = "SELECT tour_id FROM " + TABLE + " WHERE id=" + tourItemId;
        Cursor cursor = null;
        try {
            final DatabaseHandler database = DatabaseHandler.getInstance(getContext()).open();
            cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                tourId = cursor.getInt(cursor.getColumnIndex("tour_id"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tourId;
    }
    
    public List<TourItem> selectByIds(List<Integer> ids, String lang) {
        List<TourItem> list = new ArrayList<TourItem>();
        StringBuilder sb = new StringBuilder();
        // Builds the IN list from the ids. For example, [3, 7] leaves "3,7," in the builder, and
        // cutting the last character gives "3,7".
        for (Integer id : ids) {
            sb.append(id).append(",");
        }
        String param = sb.substring(0, sb.length()-1);
        String query = "SELECT * FROM " + mTableName + " WHERE id IN (" + param + ")";

        Cursor cursor = null;
        try {
            final DatabaseHandler database = DatabaseHandler.getInstance(getContext()).open();
            cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ContentValues value = Toolkit.convertToContentValues(cursor);
                    list.add(initWithContentValues(value));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }
    
    /**
     * Unlike selectAll, this returns null rather than an empty list when no row matches or the
     * query fails before any row is read, so callers must check for null.
     */
    public List<TourItem> selectByType(int typeId, String lang) {
        List<TourItem> list = null;
        String query = "SELECT * FROM " + mTableName + " WHERE type_id = " + typeId + " AND lang = ?";

        Cursor cursor = null;
        try {
            final DatabaseHandler database = DatabaseHandler.getInstance(getContext()).open();
            cursor = database.rawQuery(query, new String[]{lang});
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<TourItem>();
                while (cursor.moveToNext()) {
                    ContentValues value = Toolkit.convertToContentValues(cursor);
                    list.add(initWithContentValues(value));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }
    
    /**
     * Follows the same null-when-empty rule as selectByType, but filters on sight_id instead of
     * type_id.
     */
    public List<TourItem> selectBySight(int sightId, String lang) {
        List<TourItem> list = null;
        String query = "SELECT * FROM " + mTableName + " WHERE sight_id = " + sightId + " AND lang = ?";

        Cursor cursor = null;
        try {
            final DatabaseHandler database = DatabaseHandler.getInstance(getContext()).open();
            cursor = database.rawQuery(query, new String[]{lang});
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<TourItem>();
                while (cursor.moveToNext()) {
                    ContentValues value = Toolkit.convertToContentValues(cursor);
                    list.add(initWithContentValues(value));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }
    
    public List<TourItem> selectByTour(int tourId, String lang) {
        // Both tour_id and lang are bound as arguments. ORDER BY t_order returns the items in
        // their tour sequence, and the result is null when nothing matches.
        String query = "SELECT * FROM "+mTableName+" WHERE tour_id = ? AND lang = ? ORDER BY t_order ASC";
        Cursor cursor = null;
        ArrayList<TourItem> tourItems = null;
        DatabaseHandler handler = null;
        
        try {
            handler = DatabaseHandler.getInstance(getContext()).open();
            cursor = handler.rawQuery(query, new String[]{Integer.toString(tourId), lang});
            if (cursor != null && cursor.getCount() > 0) {
                tourItems = new ArrayList<TourItem>();
                while (cursor.moveToNext()) {
                    ContentValues value = Toolkit.convertToContentValues(cursor);
                    tourItems.add(initWithContentValues(value));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            // The cursor is closed before the handler, because reading from a cursor needs the
            // database still open.
            if (cursor != null) {
                cursor.close();
            }
            if(handler != null) {
                handler.close();
            }
        }
        
        return tourItems;
    }
    
    /**
     * Removes every row of the tour in all languages, calling the handler's database directly
     * without open(). Returns false only when the delete throws.
     */
    public boolean deleteByTourId(int tourId) {
        try {
            final DatabaseHandler handler = DatabaseHandler.getInstance(getContext());
            handler.getDb().delete(TABLE, "tour_id = " + tourId, null);
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return false;
        }
        return true;
    }
    
    /**
     * Collects the sights of a tour's items that are not yet stamped for Conn.RACE_ID. A tourId of
     * 0 or less returns an empty list without running a query.
     */
    public List<Sight> selectSightById(int tourId, String lang) {
        List<Sight> ids = new ArrayList<Sight>();
        if(tourId > 0) {
            String query = "SELECT * FROM " + mTableName + " WHERE tour_id = " + tourId;
            Cursor cursor = null;
            try {
                final DatabaseHandler database = DatabaseHandler.getInstance(getContext()).open();
                cursor = database.rawQuery(query, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        ContentValues value = Toolkit.convertToContentValues(cursor);
                        TourItem item = initWithContentValues(value);
                        // Each item's sight is loaded through SightDAO and checked with
                        // StampEntryDAO under the "sight" object type, so stamped sights are left
                        // out. A sight is added once for each matching item row.
                        Sight sight = SightDAO.getInstance(getContext()).selectById(item.getSightId());
                        if(!StampEntryDAO.getInstance(getContext()).isObjectStamped("sight", sight.getId(), Conn.RACE_ID)) {
                            ids.add(sight);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        
        return ids;
    }
}
