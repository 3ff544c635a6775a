/*
 * Stores pairs of a manufacturer id and a category id in the manufacturer_to_category table,
 * mapping them to ManufacturerToCategory beans through getContentValues and initWithContentValues.
 * Pairs can be inserted one at a time or as a list, and clear empties the table. The table has no
 * id column, so lookup by id is not supported.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.ManufacturerToCategory;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.List;

public class ManufacturerToCategoryDAO extends DAOBase<ManufacturerToCategory> {

    public final static String TABLE = "manufacturer_to_category";
    /**
     * There is no primary key or unique constraint, so the same pair can be stored more than once.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(\r\n" +
            "manufacturer_id integer," +
            "\r\n" + "category_id integer)";

    public final static String EMPTY = "DELETE FROM " + TABLE;

    public static final String DELETE_ALL = "DELETE from " + TABLE;

    /**
     * Public, so callers can build their own instances besides the shared one that getInstance
     * hands out.
     */
    public ManufacturerToCategoryDAO(Context context) {
        super(context);
    }

    static ManufacturerToCategoryDAO instance;

    public static ManufacturerToCategoryDAO getInstance(Context context) {
        if (instance == null) {
            instance = new ManufacturerToCategoryDAO(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public ContentValues getContentValues(ManufacturerToCategory item) {
        ContentValues values = new ContentValues();
        values.put("manufacturer_id", item.getManufacturerId());
        values.put("category_id", item.getCategoryId());
        return values;
    }

    @Override
    public ManufacturerToCategory initWithContentValues(
            ContentValues values) {
        ManufacturerToCategory obj = new ManufacturerToCategory();
        obj.setManufacturerId(values.getAsInteger("manufacturer_id"));
        obj.setCategoryId(values.getAsInteger("category_id"));
        return obj;
    }

    @Override
    public ManufacturerToCategory selectById(int id) {
        return null;
    }

    /**
     * Insert ManufacturerToCategory to database
     *
     * @param item object to insert
     */
    public long insertManufacturerToCategory(ManufacturerToCategory item) {
        long id = -1;
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            id = db.getDb().insert(TABLE, null, getContentValues(item));
            db.getDb().close();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Insert objects to database
     *
     * @param contents objects to insert
     */
    public void insertAll(List<ManufacturerToCategory> contents) {
        ContentValues contentValue = null;
        DatabaseHandler db = null;
        try {
            db = DatabaseHandler.getInstance(getContext());
            for (ManufacturerToCategory content : contents) {
                contentValue = getContentValues(content);
                db.getDb().insert(TABLE, null, contentValue);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete all rows from manufacturer_to_category table
     */
    public void clear() {
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
            db.execSQL(EMPTY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
