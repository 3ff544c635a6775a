/*
 * Maps key/value pairs in the tour_item_gadget table to the tour item they belong to, for each
 * language, and converts TourItemGadget objects to and from ContentValues. Lookups bind every
 * value as a query argument and return the first tour_item_id found, or 0. deleteByTourItemId
 * clears every pair belonging to one item. Errors are logged at debug level and turned into 0 or
 * false.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.Bean.TourItemGadget;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

/**
 * DAO for tour's gadget of item
 */
public class TourItemGadgetDAO extends DAOBase<TourItemGadget> {
    public static final String TAG = "TourItemGadgetDAO"; 
    public static final String TABLE = "tour_item_gadget";
    
    /**
     * The primary key is (key, value, lang), so within one language a key/value pair can point to
     * only one tour item. tour_item_id is not part of the key.
     */
    public static final String CREATE_TOUR_ITEM_GADGET_TABLE = "CREATE TABLE IF NOT EXISTS tour_item_gadget(\r\n" +
    		"tour_item_id integer not null,\r\n" +
    		"key text not null,\r\n" +
    		"value text not null,\r\n" +
    		"lang text not null,\r\n" +
    		"PRIMARY KEY (key, value, lang))";
    
    /**
     * Adds the lang column to a table that was created without it.
     */
    public static final String ADD_COLUMN_LANG = "ALTER TABLE " + TABLE + " ADD lang text";
    
    public static final String DELETE_ALL = "DELETE FROM " + TABLE;
    
    private static TourItemGadgetDAO instance;
    
    
    public TourItemGadgetDAO(Context context) {
    	super(context);
        mTableName = TABLE;
    }
    
    /**
     * Creates one shared instance on the first call and keeps the context given then; later
     * contexts are ignored.
     */
    public static TourItemGadgetDAO getInstance(Context context) {
        if(instance == null) {
            instance = new TourItemGadgetDAO(context);
        }
        return instance;
    }

    @Override
    public ContentValues getContentValues(TourItemGadget object) {
        ContentValues values = new ContentValues();
        values.put("tour_item_id", object.getTourItemId());
        values.put("key", object.getKey());
        values.put("value", object.getValue());
        values.put("lang", object.getLang());
        return values;
    }

    @Override
    public TourItemGadget initWithContentValues(ContentValues values) {
        TourItemGadget stampEntry = new TourItemGadget();
        stampEntry.setTourItemId(values.getAsInteger("tour_item_id"));
        stampEntry.setKey(values.getAsString("key"));
        stampEntry.setValue(values.getAsString("value"));
        stampEntry.setLang(values.getAsString("lang"));
        return stampEntry;
    }

    @Override
    public TourItemGadget selectById(int id) {
        return null;
    }

    /**
     * Without lang, a pair can match one row per language. Only the first row's tour_item_id is
     * returned, and 0 means either no match or a failed query.
     */
    public int selectTourItemIdByKeyAndValue(String key, String value) {
        String query = "SELECT tour_item_id FROM "+mTableName+" WHERE key = ? AND value = ?";
        Cursor cursor = null;
        try {
            DatabaseHandler database = DatabaseHandler.getInstance(getContext()).open();
            cursor = database.rawQuery(query, new String[] { key, value });
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.d(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return 0;
    }
    
    /**
     * With lang given, the primary key allows at most one matching row, so the returned id is
     * unambiguous.
     */
    public int selectTourItemIdByKeyAndValue(String key, String value, String lang) {
        String query = "SELECT tour_item_id FROM "+mTableName+" WHERE key = ? AND value = ? AND lang = ?";
        Cursor cursor = null;
        try {
            DatabaseHandler database = DatabaseHandler.getInstance(getContext()).open();
            cursor = database.rawQuery(query, new String[] { key, value, lang });
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.d(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return 0;
    }
    
    /**
     * The parameter holds a tour item id; every gadget row of that item is removed in all
     * languages. Returns false only when the delete throws.
     */
    public boolean deleteByTourItemId(int tourId) {
        try {
            final DatabaseHandler handler = DatabaseHandler.getInstance(getContext());
            handler.getDb().delete(TABLE, "tour_item_id = ?", new String[] {Integer.toString(tourId)});
        } catch (Exception e) {
            Log.d(TAG, "", e);
            return false;
        }
        return true;
    }
}
