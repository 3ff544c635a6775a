/*
 * Stores organizer records in a local SQLite table and reads them back. Each Organizer is
 * flattened into ContentValues by getContentValues, with lists either joined into delimited text
 * or written as Gson JSON. initWithContentValues reverses that mapping for rows fetched by
 * selectById. insertAll writes a whole batch in one transaction while reporting progress through
 * Conn, selectAllIds returns ordered ids for one language, and clear empties the table. All
 * database work goes through the shared DatabaseHandler instance, and every query method logs
 * exceptions and swallows them instead of throwing.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.Organizer;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrganizerDAO extends DAOBase<Organizer> {
    public static final String TAG = "OrganizerDAO";
    public static final String TABLE = "organizers";

    /**
     * Phones are stored comma-joined and emails space-joined, and the same delimiters split them
     * on read, so a value that itself contains its delimiter comes back as several entries.
     */
    private static final String PHONENUMBER_DELIMITER = ",";
    private static final String EMAIL_DELIMITER = " ";

    /**
     * The galleries column is not part of this schema. ADD_GALLERIES_COLUMN adds it, and it must
     * exist before getContentValues output is inserted, because that output always includes
     * galleries.
     */
    public static final String CREATE_ORGANIZERS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE +
            "(id integer primary key not null,\r\n" +
            "lid integer,\r\n" +
            "name text,\r\n" +
            "language text,\r\n" +
            "shortDescription text,\r\n" +
            "longDescription text,\r\n" +
            "longDescriptionHtml text,\r\n" +
            "postcode text,\r\n" +
            "city text,\r\n" +
            "address text,\r\n" +
            "latitude real,\r\n" +
            "longitude real,\r\n" +
            "thumbnail text,\r\n" +
            "emails text,\r\n" +
            "phones text,\r\n" +
            "additionalUrls text,\r\n" +
            "groupName text,\r\n" +
            "updatedAt text,\r\n" +
            "params text)";

    public static final String ADD_GALLERIES_COLUMN = "ALTER TABLE " +
            TABLE + " ADD galleries text;";

    private static OrganizerDAO instance;

    /**
     * Lazily creates one shared instance on the first call; later calls ignore their context
     * argument and return the same object.
     */
    public static OrganizerDAO getInstance(Context context) {
        if (instance == null) {
            instance = new OrganizerDAO(context);
        }
        return instance;
    }

    public OrganizerDAO(Context context) {
        super(context);
        mTableName = TABLE;
    }

    @Override
    public ContentValues getContentValues(Organizer organizer) {
        ContentValues content = new ContentValues();

        content.put("id", organizer.getId());
        content.put("lid", organizer.getLid());
        content.put("name", organizer.getName());
        content.put("language", organizer.getLanguage());
        content.put("shortDescription", organizer.getShortDescription());
        content.put("longDescription", organizer.getLongDescription());
        content.put("longDescriptionHtml", organizer.getLongDescriptionHtml());
        content.put("postcode", organizer.getPostcode());
        content.put("city", organizer.getCity());
        content.put("address", organizer.getAddress());
        content.put("latitude", organizer.getLatitude());
        content.put("longitude", organizer.getLongitude());
        content.put("thumbnail", organizer.getThumbnail());
        content.put("emails", TextUtils.join(EMAIL_DELIMITER, organizer.getEmails()));
        content.put("phones", TextUtils.join(PHONENUMBER_DELIMITER, organizer.getPhones()));
        List<Url> urls = organizer.getAdditionalUrls();
        if (urls != null) {
            // The TypeToken keeps the generic element type, so Gson serializes each Url's fields
            // rather than treating the list as raw objects.
            Type urlsType = new TypeToken<List<Url>>() {}.getType();
            content.put("additionalUrls", new Gson().toJson(urls, urlsType));
        }

        Type galleyType = new TypeToken<List<ImageGallery>>() {}.getType();
        content.put("galleries", new Gson().toJson(organizer.getImageGallery(), galleyType));

        content.put("groupName", organizer.getGroup());
        if (organizer.getParams()!= null ) {
            content.put("params", organizer.getParams());
        }
        content.put("updatedAt", organizer.getUpdatedAt());
        return content;
    }

    @Override
    public Organizer initWithContentValues(ContentValues content) {
        Organizer organizer = new Organizer();
        organizer.setId(content.getAsInteger("id"));
        organizer.setLid(content.getAsInteger("lid"));
        organizer.setName(content.getAsString("name"));
        organizer.setLanguage(content.getAsString("language"));
        organizer.setShortDescription(content.getAsString("shortDescription"));
        organizer.setLongDescription(content.getAsString("longDescription"));
        organizer.setLongDescriptionHtml(content.getAsString("longDescriptionHtml"));
        organizer.setPostcode(content.getAsString("postcode"));
        organizer.setCity(content.getAsString("city"));
        organizer.setAddress(content.getAsString("address"));
        organizer.setLatitude(content.getAsDouble("latitude"));
        organizer.setLongitude(content.getAsDouble("longitude"));
        organizer.setThumbnail(content.getAsString("thumbnail"));
        // Splitting mirrors the joins in getContentValues; an empty stored string yields a
        // one-element list holding "".
        organizer.setEmails(Arrays.asList(content.getAsString("emails").split(EMAIL_DELIMITER)));
        organizer.setPhones(Arrays.asList(content.getAsString("phones").split(PHONENUMBER_DELIMITER)));

        Type urlsType = new TypeToken<List<Url>>() {}.getType();
        // Reading uses the same type tokens as writing, so the JSON arrays deserialize into
        // List<Url> and List<ImageGallery>.
        organizer.setAdditionalUrls(new Gson().fromJson(content.getAsString("additionalUrls"), urlsType));

        Type galleyType = new TypeToken<List<ImageGallery>>() {}.getType();
        organizer.setImageGallery(new Gson().fromJson(content.getAsString("galleries"), galleyType));

        organizer.setUpdatedAt(content.getAsString("updatedAt"));
        organizer.setGroup(content.getAsString("groupName"));
        organizer.setParams(content.getAsString("params"));
        return organizer;
    }

    @Override
    public Organizer selectById(int id) {
        Organizer organizer = null;
        Cursor cursor = null;
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();

            String sql = "SELECT * FROM " + mTableName + " WHERE id = ?";
            cursor = db.rawQuery(sql, new String[]{Integer.toString(id)});

            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                ContentValues contentValues = Toolkit.convertToContentValues(cursor);
                organizer = initWithContentValues(contentValues);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return organizer;
    }

    /**
     * Inserts every organizer inside one transaction, first announcing the total count and a
     * status message through Conn, then reporting progress 1..n, one step per inserted row.
     * SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure such as a
     * duplicate id, so such a row is skipped and the batch still commits.
     */
    public void insertAll(List<Organizer> organizers) {
        boolean inTransaction = false;
        try {
            DatabaseHandler.getInstance(getContext()).open();
            Conn.sendMax(organizers.size());
            Conn.sendProgress(1);
            Conn.sendMessage(getContext().getString(R.string.msg_process_sights));
            DatabaseHandler.getInstance(getContext()).beginTransaction();
            // Set only after beginTransaction succeeds, so the finally block ends and closes only
            // a transaction that was actually started.
            inTransaction = true;
            int i = 1;
            for (Organizer organizer : organizers) {
                DatabaseHandler.getInstance(getContext()).getDb().insert(TABLE, null, getContentValues(organizer));
                Conn.sendProgress(i);
                i++;
            }
            // If an exception is thrown before this point, the transaction is ended without being
            // marked successful and so is rolled back; the error is only logged.
            DatabaseHandler.getInstance(getContext()).setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (inTransaction) {
                try {
                    DatabaseHandler.getInstance(getContext()).endTransaction();
                    DatabaseHandler.getInstance(getContext()).close();
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }
        }
    }

    /**
     * Returns the ids of organizers with the given language. They are sorted by name when orderBy
     * is null or empty; otherwise the orderBy text is placed verbatim before COLLATE UNICODE. An
     * empty list is returned when nothing matches or on error.
     */
    public List<Integer> selectAllIds(String lang, String orderBy) {
        String sql;
        List<Integer> ids = new ArrayList<Integer>();
        if (Toolkit.isNullOrEmpty(orderBy)) {
            sql = "SELECT id FROM " + TABLE + " WHERE language = ?" +
                    " ORDER BY " + TABLE + ".name COLLATE UNICODE";
        } else {
            sql = "SELECT id FROM " + TABLE + " WHERE language = ?" +
                    " ORDER BY " + orderBy + " COLLATE UNICODE";
        }
        Cursor cursor = null;
        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, new String[]{lang});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getInt(0));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    public void clear() {
        try {
            // Removes all rows but keeps the table and its schema; failures are only logged.
            DatabaseHandler.getInstance(getContext()).open().execSQL("DELETE FROM " + TABLE);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }
}
