/*
 * Keeps event categories (id, name, slug) in the eventCategory table and the event-to-category
 * links in eventToCategory, and reads them back as EventCategory beans. Read methods run raw SQL
 * through the shared DatabaseHandler, build beans from cursor columns and close the cursor in
 * finally. On failure they log and return an empty list, or null for selectById. insertCategory
 * and insertAll add category rows, and clear empties both tables. The CREATE statements are public
 * constants that nothing in this class runs.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class EventCategoryDAO extends DAOBase<EventCategory> {
    private static final String TAG = "EventCategoryDAO";
    public static final String DELETE_ALL = "DELETE FROM eventCategory";
    public static final String DELETE_ALL_FROM_EVENT_TO_CATEGORY = "DELETE FROM eventToCategory";

	public EventCategoryDAO(Context ctx) {
		super(ctx);
		// Set after super so that queries built from mTableName use eventCategory.
		// selectCategoriesToEvent and the DELETE constants spell their table names directly.
		mTableName = "eventCategory";
	}

	@Override
	public ContentValues getContentValues(EventCategory obj) {
		ContentValues val = new ContentValues();
		val.put("id", obj.getId());
		val.put("name", obj.getName());
		val.put("slug", obj.getSlug());
		return val;
	}

	@Override
	public EventCategory initWithContentValues(ContentValues contentValues) {
		EventCategory obj = new EventCategory();
		obj.setId(contentValues.getAsString("id"));
		obj.setName(contentValues.getAsString("name"));
		obj.setSlug(contentValues.getAsString("slug"));
		return obj;
	}

	@Override
	public EventCategory selectById(int id) {
		// The int is joined straight into the SQL, so 7 gives "WHERE id=7". The method returns
		// null when no row matches or the query throws.
		String sql = "SELECT * FROM " + mTableName + " WHERE id=" + id;
		EventCategory obj = null;
		Cursor c = null;
		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
			if ( ( c != null ) && (c.getCount() != 0) ) {
				c.moveToFirst();
				obj = initWithContentValues(Toolkit.convertToContentValues(c));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ( c != null ) {
				c.close();
			}
		}
		return obj;
	}

    public ArrayList<EventCategory> selectAll(String newsIds, List<Integer> categoryIds) {
        ArrayList<EventCategory> eventCategories = new ArrayList<>();
        // A non-empty categoryIds list limits the result to those ids, joined with commas, so [3,
        // 5] gives "id IN (3,5)". A null or empty list returns every category. Both forms sort by
        // name.
        String sql = (categoryIds != null && !categoryIds.isEmpty()) ?
                "SELECT * FROM " + mTableName + " WHERE id IN (" + TextUtils.join(",", categoryIds) + ") ORDER BY name ASC" :
                "SELECT * FROM " + mTableName + " ORDER BY name ASC";
        Cursor c = null;
        try {
            c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, new String[] {});
            if ((c != null) && (c.getCount()>0)) {
                // The cursor starts before the first row, so moveToNext alone visits every row.
                while (c.moveToNext())
                {
                    EventCategory obj = new EventCategory();
                    obj.setId(c.getString(c.getColumnIndex("id")));
                    obj.setName(c.getString(c.getColumnIndex("name")));
                    obj.setSlug(c.getString(c.getColumnIndex("slug")));
                    eventCategories.add(obj);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if ( c != null ) {
                c.close();
            }
        }
        return eventCategories;
    }

    public ArrayList<Integer> selectAllIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        String sql = "SELECT id FROM " + mTableName;
        Cursor c = null;
        try {
            c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
            if ((c != null) && (c.getCount() > 0)) {
                while (c.moveToNext())
                {
                    // The id is read as an int here, although the bean stores it as a String.
                    ids.add(c.getInt(c.getColumnIndex("id")));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if ( c != null ) {
                c.close();
            }
        }
        return ids;
    }

	public ArrayList<EventCategory> selectCategoriesToEvent(int eventId) {
		ArrayList<EventCategory> eventCategories = new ArrayList<>();
		// This is an implicit inner join that keeps only the categories linked to eventId.
		// eventToCategory's columns are eventId and categoryId, so "id", "name" and "slug" below
		// resolve to eventCategory's columns.
		String sql = "SELECT * FROM eventCategory, eventToCategory " +
                "WHERE eventCategory.id = eventToCategory.categoryId " +
                "AND eventToCategory.eventId = " + eventId;
		Cursor c = null;
		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
			if ((c != null) && (c.getCount()>0)) {
				while (c.moveToNext())
				{
					EventCategory obj = new EventCategory();
					obj.setId(c.getString(c.getColumnIndex("id")));
					obj.setName(c.getString(c.getColumnIndex("name")));
					obj.setSlug(c.getString(c.getColumnIndex("slug")));
					eventCategories.add(obj);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if ( c != null ) {
				c.close();
			}
		}
		return eventCategories;
	}

	public void insertCategory(EventCategory eventCategory) {
		try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();

            ContentValues actualValues = getContentValues(eventCategory);
            // id is the primary key. SQLiteDatabase.insert reports a clash through its return
            // value rather than by throwing, so a duplicate id is not added and nothing reaches
            // the catch.
            db.getDb().insert(mTableName, null, actualValues);
            db.getDb().close();
		} catch (Exception e) {
            Log.e(TAG, "", e);
		}
	}

	public void insertAll(List<EventCategory> eventCategories) {
		try {
            DatabaseHandler db = DatabaseHandler.getInstance(getContext()).open();
            // Rows are inserted one by one with no transaction. If an exception stops the loop,
            // the rows already inserted stay.
            for (EventCategory eventCategory : eventCategories) {
                ContentValues actualValues = getContentValues(eventCategory);
                db.getDb().insert(mTableName, null, actualValues);
            }
            db.getDb().close();
		} catch (Exception e) {
            Log.e(TAG, "", e);
		}
	}

	public void clear() {
        try {
            // Uses the application-wide context rather than getContext(). Categories are deleted
            // first, then every link row.
            DatabaseHandler db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
            db.execSQL(DELETE_ALL);
            db.execSQL(DELETE_ALL_FROM_EVENT_TO_CATEGORY);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
	}

    /**
     * The line breaks are only whitespace to SQLite. An integer primary key here becomes the
     * table's rowid.
     */
    public static final String CREATE_EVENTCATEGORY_TABLE =
            "CREATE TABLE IF NOT EXISTS eventCategory(\r\n" +
                    "id integer primary key not null,\r\n" +
                    "name text,\r\n" +
                    "slug text\r\n" +
                    ")";
    /**
     * The composite key allows each event-category pair only once.
     */
    public static final String CREATE_EVENT_TO_CATEGORY_TABLE =
            "CREATE TABLE IF NOT EXISTS eventToCategory" +
                    "(eventId number, categoryId number, PRIMARY KEY(eventId, categoryId))";

	private static EventCategoryDAO instance = null;

    /**
     * The ctx argument is not used; the instance is always built from
     * ApplicationContext.getAppContext().
     */
    public static EventCategoryDAO getInstance(Context ctx) {
        if (instance == null) {
            instance = new EventCategoryDAO(ApplicationContext.getAppContext());
        }
        return instance;
    }

	/**
	 * Returns every category sorted by name, with the column qualified by the table name. Both
	 * exception types are only printed.
	 */
	public ArrayList<EventCategory> OldselectAll(String newsIds) {
		ArrayList<EventCategory> eventCategories = new ArrayList<>();
		String sql = "SELECT * FROM " + mTableName;
		sql += " ORDER BY " + mTableName + ".name ASC";
		Cursor c = null;
		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
			if ((c != null) && (c.getCount()>0)) {
				while (c.moveToNext())
				{
					EventCategory obj = new EventCategory();
					obj.setId(c.getString(c.getColumnIndex("id")));
					obj.setName(c.getString(c.getColumnIndex("name")));
					obj.setSlug(c.getString(c.getColumnIndex("slug")));
					eventCategories.add(obj);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ( c!= null ) {
				c.close();
			}
		}
		return eventCategories;
	}

}
