/*
 * Maps Store objects to and from rows of the SQLite "store" table and runs the queries the rest of
 * the program uses to read them by id, by manufacturer or in bulk. Each row goes through
 * Toolkit.convertToContentValues into ContentValues, and initWithContentValues builds a Store from
 * those; getContentValues does the reverse for inserts. Each read opens the shared
 * DatabaseHandler, runs one raw query, and closes the cursor and then the handler in a finally
 * block. Exceptions are printed rather than thrown, so callers see null or -1 instead of an error.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Store;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class StoreDAO extends DAOBase<Store>{
    /**
     * Lazily created single instance that getInstance returns; it stays null until the first
     * getInstance call.
     */
    static StoreDAO instance;

    public static final String TABLE = "store";
    /**
     * Column names here must match the keys used in getContentValues and initWithContentValues
     * exactly. Because id is the primary key and getContentValues always supplies it, inserting a
     * Store whose id already exists breaks the constraint instead of adding a new row.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(\r\n" +
            "id integer primary key not null,\r\n" +
            "manufacturer_id integer,\r\n" +
            "name text,\r\n"+
            "zipcode text,\r\n"+
            "city text,\r\n"+
            "address text,\r\n"+
            "email text,\r\n"+
            "phone text,\r\n"+
            "longitude number,\r\n"+
            "latitude number,\r\n" +
            "image_url text)";

    public static final String DELETE_ALL="DELETE from store";
    /**
     * Same statement as DELETE_ALL; clear runs this one.
     */
    public static final String EMPTY="DELETE FROM store";


    public StoreDAO(Context context) {
        super(context);
    }


    @Override
    public ContentValues getContentValues(Store object) {
        // Every column of the table is written, id included, so the row keeps the id the Store
        // already carries rather than getting one assigned.
        ContentValues values = new ContentValues();

        values.put("id", object.getId());
        values.put("manufacturer_id", object.getManufacturerId());
        values.put("name", object.getName());
        values.put("zipcode", object.getZipCode());
        values.put("city", object.getCity());
        values.put("address", object.getAddress());
        values.put("email", object.getEmail());
        values.put("phone", object.getPhone());
        values.put("longitude", object.getLongitude());
        values.put("latitude", object.getLatitude());
        values.put("image_url", object.getImageUrl());

        return values;
    }

    @Override
    public Store initWithContentValues(ContentValues values) {
        // Reads back the same keys getContentValues writes. Longitude and latitude are read as
        // Float, so any extra precision in the stored number is narrowed.
        Store store = new Store();

        store.setId(values.getAsInteger("id"));
        store.setManufacturerId(values.getAsInteger("manufacturer_id"));
        store.setName(values.getAsString("name"));
        store.setZipCode(values.getAsString("zipcode"));
        store.setCity(values.getAsString("city"));
        store.setAddress(values.getAsString("address"));
        store.setEmail(values.getAsString("email"));
        store.setPhone(values.getAsString("phone"));
        store.setLongitude(values.getAsFloat("longitude"));
        store.setLatitude(values.getAsFloat("latitude"));
        store.setImageUrl(values.getAsString("image_url"));

        return store;
    }

    @Override
    public Store selectById(int id) {
        // The int is concatenated into the SQL, so for example id 42 gives "SELECT * FROM store
        // WHERE id=42".
        String sql = "SELECT * FROM " + TABLE + " WHERE id=" + id;
        DatabaseHandler handler = null;
        Cursor cursor = null;
        Store returnStore = null;

        try {
            handler = DatabaseHandler.getInstance(getContext()).open();
            cursor = handler.rawQuery(sql, null);
            // Returns null both when no row matches and when the query throws, so callers cannot
            // tell the two cases apart.
            if (!(cursor == null || cursor.getCount() == 0)) {
                // A fresh cursor sits before the first row, so it has to be moved before
                // convertToContentValues reads its values.
                cursor.moveToFirst();
                returnStore = initWithContentValues(Toolkit.convertToContentValues(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the handler because the cursor reads through the
            // handler's open database.
            if (cursor != null) {
                cursor.close();
            }

            if (handler != null) {
                handler.close();
            }
        }

        return returnStore;
    }

    public List<Store> selectAll() {
        DatabaseHandler handler = null;
        Cursor cursor = null;
        // Stays null only if the query throws before the list is created or the cursor is null. No
        // matching rows give an empty list, and an exception partway through the loop returns the
        // rows read so far.
        List<Store> returnStoreList = null;

        try {
            handler = DatabaseHandler.getInstance(getContext()).open();
            cursor = handler.rawQuery("SELECT * FROM " + TABLE, null);
            if (cursor != null) {
                returnStoreList = new ArrayList<Store>();
                // moveToNext starts from before the first row, so the loop visits every row
                // exactly once without needing moveToFirst.
                while(cursor.moveToNext()) {
                    ContentValues contentValues = Toolkit.convertToContentValues(cursor);
                    returnStoreList.add(initWithContentValues(contentValues));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (handler != null) {
                handler.close();
            }
        }

        return returnStoreList;
    }

    public List<Store> select(List<Integer> storeIds) {
        StringBuilder query = new StringBuilder();
        // Builds a parenthesised, comma-separated id list with no trailing comma: [3, 7, 9]
        // becomes "(3,7,9)", [5] becomes "(5)" and an empty list becomes "()".
        query.append("(");
        for(int i=0; i<storeIds.size(); i++)
        {
            // Only the last element is appended without a comma, which keeps the list from ending
            // in ",)".
            if(i==storeIds.size()-1) {
                query.append(storeIds.get(i));
            }
            else{
                String id= String.valueOf(storeIds.get(i)) + ",";
                query.append(id);
            }
        }
        query.append(")");

        // Stores come back in the order SQLite yields them, not in the order of storeIds.
        // Duplicate ids in the input still match each row only once.
        String sql="SELECT * FROM "+ TABLE + " WHERE id in "+query.toString();

        DatabaseHandler handler = null;
        Cursor cursor = null;
        List<Store> returnStoreList = null;

        try {
            handler = DatabaseHandler.getInstance(getContext()).open();
            cursor = handler.rawQuery(sql, null);
            if (cursor != null) {
                returnStoreList = new ArrayList<Store>();
                while(cursor.moveToNext()) {
                    ContentValues contentValues = Toolkit.convertToContentValues(cursor);
                    returnStoreList.add(initWithContentValues(contentValues));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (handler != null) {
                handler.close();
            }
        }

        return returnStoreList;
    }

    /**
     * Reads only the id column, so no Store objects are built.
     */
    public List<Integer> selectAllIds() {
        DatabaseHandler handler = null;
        Cursor cursor = null;
        List<Integer> returnList = null;

        try {
            handler = DatabaseHandler.getInstance(getContext()).open();
            cursor = handler.rawQuery("SELECT id FROM " + TABLE, null);
            if (cursor != null) {
                returnList = new ArrayList<Integer>();
                while(cursor.moveToNext()) {
                    // The column index is looked up again on every row; the value is read as an
                    // int.
                    returnList.add(cursor.getInt(cursor.getColumnIndex("id")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (handler != null) {
                handler.close();
            }
        }

        return returnList;
    }

    public List<Store> selectAllByManufacturer(int manufacturerId){
        // Builds for example "SELECT * FROM store WHERE manufacturer_id = 12"; rows with a null
        // manufacturer_id never match.
        String sql="SELECT * FROM " + TABLE +" "+"WHERE manufacturer_id"+ " = " + manufacturerId;
        DatabaseHandler handler = null;
        Cursor cursor = null;
        List<Store> returnStoreList = null;

        try {
            handler = DatabaseHandler.getInstance(getContext()).open();
            cursor = handler.rawQuery(sql, null);
            if (cursor != null) {
                returnStoreList = new ArrayList<Store>();
                while(cursor.moveToNext()) {
                    ContentValues contentValues = Toolkit.convertToContentValues(cursor);
                    returnStoreList.add(initWithContentValues(contentValues));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (handler != null) {
                handler.close();
            }
        }

        return returnStoreList;
    }

    public List<Integer> selectAllIdsByManufacturer(int manufacturerId){
        // Same filter as selectAllByManufacturer, but it returns only the id column.
        String sql="SELECT id " + "FROM "+ TABLE +" WHERE manufacturer_id" + " = " + manufacturerId;
        DatabaseHandler handler = null;
        Cursor cursor = null;
        List<Integer> returnStoreList = null;

        try {
            handler = DatabaseHandler.getInstance(getContext()).open();
            cursor = handler.rawQuery(sql, null);
            if (cursor != null) {
                returnStoreList = new ArrayList<Integer>();
                while (cursor.moveToNext()) {
                    returnStoreList.add(cursor.getInt(cursor.getColumnIndex("id")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (handler != null) {
                handler.close();
            }
        }

        return returnStoreList;
    }

    public List<Integer> selectAllIdsByManufacturers(List<Integer> manufacturerId){
        StringBuilder query = new StringBuilder();
        // Same "(a,b,c)" list building as in select, here over manufacturer ids; for example [1,
        // 4] gives "manufacturer_id in (1,4)".
        query.append("(");
        for(int i=0; i<manufacturerId.size(); i++)
        {
            if(i==manufacturerId.size()-1) {
                query.append(manufacturerId.get(i));
            }
            else{
                String id= String.valueOf(manufacturerId.get(i)) + ",";
                query.append(id);
            }
        }
        query.append(")");

        String sql="SELECT id " + "FROM "+ TABLE +" WHERE manufacturer_id in " + query.toString();
        DatabaseHandler handler = null;
        Cursor cursor = null;
        List<Integer> returnStoreList = null;

        try {
            handler = DatabaseHandler.getInstance(getContext()).open();
            cursor = handler.rawQuery(sql, null);
            if (cursor != null) {
                returnStoreList = new ArrayList<Integer>();
                while (cursor.moveToNext()) {
                    returnStoreList.add(cursor.getInt(cursor.getColumnIndex("id")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (handler != null) {
                handler.close();
            }
        }

        return returnStoreList;
    }

    public List<Store> selectAllStoresByManufacturers(List<Integer> ManufacturerId) {
        StringBuilder query = new StringBuilder();
        // Builds the manufacturer id list in the same way as selectAllIdsByManufacturers, but it
        // returns full Store rows.
        query.append("(");
        for(int i=0; i<ManufacturerId.size(); i++)
        {
            if(i==ManufacturerId.size()-1) {
                query.append(ManufacturerId.get(i));
            }
            else{
                String id= String.valueOf(ManufacturerId.get(i)) + ",";
                query.append(id);
            }
        }
        query.append(")");

        String sql="SELECT * FROM "+ TABLE + " WHERE manufacturer_id in "+query.toString();

        DatabaseHandler handler = null;
        Cursor cursor = null;
        List<Store> returnStoreList = null;

        try {
            handler = DatabaseHandler.getInstance(getContext()).open();
            cursor = handler.rawQuery(sql, null);
            if (cursor != null) {
                returnStoreList = new ArrayList<Store>();
                while(cursor.moveToNext()) {
                    ContentValues contentValues = Toolkit.convertToContentValues(cursor);
                    returnStoreList.add(initWithContentValues(contentValues));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (handler != null) {
                handler.close();
            }
        }

        return returnStoreList;
    }

    public long insertStore(Store store){
        // Stays -1 when an exception is thrown before the insert result is assigned, so -1 is the
        // failure value callers should check for.
        long insertId = -1;
        DatabaseHandler match = null;
        try{
            match = DatabaseHandler.getInstance(getContext()).open();
            insertId = match.getDb().insert(TABLE, null, getContentValues(store));
            // Closes the database object taken from the handler right after the single insert,
            // instead of calling handler.close as the read methods do.
            match.getDb().close();
        }catch(SQLException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        return insertId;
    }

    public void insertAll(List<Store> Stores){
        try{
            // Unlike the other methods, this one does not call open and does not close the
            // database, so it works on whatever database the handler already holds. The insert
            // result is ignored, so a failed row does not stop the loop.
            DatabaseHandler match = DatabaseHandler.getInstance(getContext());
            // Progress is reported 1-based against the list size: three stores send a max of 3 and
            // then progress 1, 2 and 3, so the last progress value equals the max.
            Conn.sendMax(Stores.size());
            int i=1;

            for (Store store : Stores){
                match.getDb().insert(TABLE, null, getContentValues(store));
                Conn.sendProgress(i);
                i++;
            }

        }catch(SQLException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static StoreDAO getInstance(Context context){
        if(instance==null){
            // Stores the application context instead of the caller's context, so the singleton
            // does not keep the passed-in context alive. Every later call returns this same
            // instance and ignores the context it is given.
            instance = new StoreDAO(context.getApplicationContext());
        }

        return instance;
    }

    public void clear(){
        try{
            // Takes its context from ApplicationContext rather than from getContext. The handler
            // is opened but not closed here, and a failure is only printed, so the caller cannot
            // tell whether the table was emptied.
            Context context= ApplicationContext.getAppContext();
            DatabaseHandler handler= DatabaseHandler.getInstance(context).open();
            handler.execSQL(EMPTY);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
