/*
 * Maps Project beans to and from rows of the "project" table, where one project id can have
 * several rows that differ by lang. Reads run a query through the DatabaseHandler singleton, turn
 * each cursor row into ContentValues with Toolkit.convertToContentValues, and build a Project with
 * initWithContentValues. Writes go the other way through getContentValues. Single-project lookups
 * try an id-and-language match first and some fall back to any row with that id. The default
 * project id is stored in the metadata table, not here. Database methods catch any exception and
 * log it, then return a default (null, 0, false, or an empty or null list) instead of throwing.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Metadata;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.internal.StringUtil;

/**
 * Alkalmazás adatelérés réteg project tábla referenciáihoz Singleton minta
 * szerinti példány kezelés Android szerint kontextusfüggő működéshez az
 * ApplicationContext statikus példányát adjuk vissza.
 */
public class ProjectDAO extends DAOBase<Project> {
	private static final String TAG = "ProjectDAO"; // osztály azonosítója, debug
													// naplózáshoz
	private static ProjectDAO instance = null; // ProjectDAO példány a deklarált
												// példány típusból

	/**
	 * Singleton példány lekérdezése
	 * 
	 * @return - ProjectDAO példány
	 */
	public static ProjectDAO getInstance(Context ctx) {
		// The first call creates the shared instance from the application context. Later calls
		// ignore their ctx argument, so the DAO never keeps a reference to a short-lived context
		// such as an Activity.
		if (instance == null) {
			instance = new ProjectDAO(ctx.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Konstruktor
	 * 
	 * @param context
	 *            - alkalmazás host kontext
	 */
	public ProjectDAO(Context context) {
		super(context);
		// The inherited table-name field is set here. Every SQL string and SQLiteDatabase call
		// below builds on it, so it must be set before any query runs.
		mTableName = "project";
	}

	@Override
	public ContentValues getContentValues(Project project) {
		// Each key is a column name of the project table, and the result feeds
		// insertWithOnConflict in insertAll. Renaming a key here without changing the table, or
		// the matching key in initWithContentValues, breaks the round trip.
		ContentValues cv = new ContentValues();
		// Both id and lang are written, because the same id can exist once per language. The
		// id-and-lang queries below depend on this.
		cv.put("id", project.getId());
		cv.put("lang", project.getLang());
		cv.put("name", project.getName());
		cv.put("framework", project.getFramework());
		cv.put("start_page", project.getStart_page());
		cv.put("start_page_2", project.getStart_page_2());
		cv.put("start_page_3", project.getStart_page_3());
		cv.put("publish_date", project.getPublish_date());
		cv.put("prev_publish_date", project.getPrev_Publish_date());
		cv.put("favourite_page", project.getFavorite_page());
		cv.put("event_page", project.getEvent_page());
		cv.put("event_list_page", project.getEvent_list_page());
		cv.put("event_listitem_page", project.getEvent_list_item_page());
		cv.put("search_page", project.getSearch_page());
		cv.put("help_page", project.getHelp_page());
		cv.put("default_language", project.getDefault_lang());
		cv.put("version", project.getVersion());
		cv.put("collect_gps", project.getCollect_gps());
		cv.put("collect_audio", project.getCollect_audio());
		cv.put("default_timezone", project.getDefault_timezone());
		cv.put("calendar_page", project.getCalendar_page());
		cv.put("collect_events", project.getCollect_events());
		cv.put("collect_rss", project.getCollect_rss());
		cv.put("last_media_update_publish_date", project.getMedia_publish_date());
        cv.put("can_share", project.getCanShare());
		// weight is the sort key for the fallback row in selectByPriKey and for the id order in
		// selectAllID.
		cv.put("weight", project.getWeight());
		return cv;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * hu.jalmetra.EContentViewer.db.DAO.DAOBase#initWithContentValues(android
	 * .content.ContentValues)
	 */
	@Override
	public Project initWithContentValues(ContentValues cv) {
		// The incoming values usually come from Toolkit.convertToContentValues on the current row
		// of a SELECT * cursor, so the keys read here are the table's column names. Each helper
		// call passes 0, 0L or an empty string as its third argument for the value to use.
		Project p = new Project();
		p.setId(ContentValuesHelper.getAsInteger(cv, "id", 0));
		p.setLang(ContentValuesHelper.getAsString(cv, "lang", ""));
		p.setName(ContentValuesHelper.getAsString(cv, "name", ""));
		p.setFramework(ContentValuesHelper.getAsInteger(cv, "framework", 0));
		p.setStart_page(ContentValuesHelper.getAsInteger(cv, "start_page", 0));
		// Both publish dates are read as long. updatePreviousPublishDate copies publish_date into
		// prev_publish_date in the database, not through this bean.
		p.setPublish_date(ContentValuesHelper.getAsLong(cv, "publish_date", 0L));
		p.setPrev_Publish_date(ContentValuesHelper.getAsLong(cv,
				"prev_publish_date", 0L));
		p.setFavorite_page(ContentValuesHelper
				.getAsInteger(cv, "favourite_page", 0));
		p.setEvent_page(ContentValuesHelper.getAsInteger(cv, "event_page", 0));
		p.setEvent_list_page(ContentValuesHelper.getAsInteger(cv,
				"event_list_page", 0));
		p.setEvent_list_item_page(ContentValuesHelper.getAsInteger(cv,
				"event_listitem_page", 0));
		p.setSearch_page(ContentValuesHelper.getAsInteger(cv, "search_page", 0));
		p.setHelp_page(ContentValuesHelper.getAsInteger(cv, "help_page", 0));
		p.setDefault_lang(ContentValuesHelper.getAsString(cv,
				"default_language", ""));
		p.setVersion(ContentValuesHelper.getAsInteger(cv, "version", 0));
		p.setCollect_gps(ContentValuesHelper.getAsInteger(cv, "collect_gps", 0));
		p.setCollect_audio(ContentValuesHelper.getAsInteger(cv,
				"collect_audio", 0));
		p.setDefault_timezone(ContentValuesHelper.getAsString(cv,
				"default_timezone", ""));
		p.setCalendar_page(ContentValuesHelper.getAsInteger(cv,
				"calendar_page", 0));
		p.setCollect_events(ContentValuesHelper.getAsInteger(cv,
				"collect_events", 0));
		p.setCollect_rss(ContentValuesHelper.getAsInteger(cv, "collect_rss", 0));
		p.setMedia_publish_date(ContentValuesHelper.getAsLong(cv, "last_media_update_publish_date", 0L));
        p.setCanShare(ContentValuesHelper.getAsInteger(cv, "can_share", 0));
		p.setWeight(ContentValuesHelper.getAsInteger(cv, "weight", 0));
		return p;
	}

	/**
	 * Jelzi, hogy létezik-e aktuális nyelvű projekt elem az id alapján.
	 * 
	 * @param id
	 *            - projekt azonosító
	 * @return - létezik-e projekt elem az azonosítóra
	 */
	@Override
	public Boolean checkIfExist(int id) {
		// The result starts as false and becomes true only when the query returns at least one
		// row. An exception therefore also yields false.
		Boolean exist = false;
		ArrayList<String> conditions = new ArrayList<String>();
		conditions.add(Integer.toString(id));
		// The language is taken from ApplicationContext rather than from a parameter, so the
		// answer changes when the current content language changes.
		conditions.add(ApplicationContext.getContentLang());
		Cursor c = null;

		try {
			// SELECT 1 is used because only the row count matters, not the column values.
			String sql = "SELECT 1 FROM " + mTableName + " WHERE id=? AND lang=?";

			Log.d("SQL", sql);
			Log.d("SQLParams", conditions.toString());

			c = DatabaseHandler.getInstance(getContext()).open()
					.rawQuery(sql, conditions.toArray(new String[conditions.size()]));

			if (c.getCount() > 0) {
				exist = true;
				c.close();
			}

		} catch (Exception e) {
			Log.d("ProjectDAO", String.valueOf(e.getMessage()));
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return exist;
	}

	/**
	 * Adatbázisból egyetlen értelmezett azonosító szerinti projekt elem lekérése
	 * kiválasztott nyelven, ha nem elérhető ezen a nyelven akkor az első találat
	 * nyelv szűrés nélkül.
	 * 
	 * @param id
	 *            - projekt azonosító
	 * @return - kinyert projekt elem
	 */
	@Override
	public Project selectById(int id) {
		// Example: for id 5 with content language "de", and rows only for (5, "en") and (5, "hu"),
		// the first query finds nothing. The second query matches both rows, and the first one the
		// cursor returns is used. It has no ORDER BY, so SQLite's row order decides which language
		// comes back.
		Project project = null;
		Cursor c = null;

		try {
			ArrayList<String> conditions = new ArrayList<String>();
			conditions.add(Integer.toString(id));
			conditions.add(ApplicationContext.getContentLang());
			String sql = "SELECT * FROM " + mTableName + " WHERE id=? AND lang=?";

			Log.d("ProjectDAO", Toolkit.getSqlForLogging(sql, conditions));

			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();

			c = dbHandler.rawQuery(sql,
				conditions.toArray(new String[conditions.size()]));

			// The first cursor is closed before the variable is reused for the fallback query.
			// Otherwise the finally block could only close the second cursor.
			if (c.getCount() == 0) {
				conditions = new ArrayList<String>();
				conditions.add(Integer.toString(id));
				sql = "SELECT * FROM " + mTableName + " WHERE id=?";
				c.close();

				c = dbHandler.rawQuery(sql,
						conditions.toArray(new String[conditions.size()]));
			}

			// Only the first row is converted even when several languages match, and null is
			// returned when neither query finds a row.
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();

				ContentValues cv = Toolkit.convertToContentValues(c);
				project = initWithContentValues(cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("ProjectDAO", String.valueOf(e.getMessage()));

		} finally {
			if (c != null) {
				c.close();
			}
		}

		return project;
	}

	/**
	 * Teszt-célo adatbázisból összes projekt elem kinyerése nyelv szűrés nélkül
	 */
	public void logProject() {
		String sql = "SELECT * FROM " + mTableName;
		Cursor c = null;
		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
			c.close();
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	/**
	 * Adatbázisból egyetlen értelmezett azonosító szerinti projekt elem lekérése
	 * nyelviesítés nélkül
	 * 
	 * @param id
	 *            - projekt azonosító
	 * @return - kinyert projekt elem
	 */
	public Project selectByIdNoLang(int id) {

		// Matches on id alone, so any language row can be returned. Which one depends on the row
		// order SQLite produces, since there is no ORDER BY. The result is null when no row exists
		// or the query fails.
		Project project = null;
		Cursor c = null;

		try {
			ArrayList<String> conditions = new ArrayList<String>();
			conditions.add(Integer.toString(id));
			String sql = "SELECT * FROM " + mTableName + " WHERE id=?";

			Log.d("ProjectDAO", Toolkit.getSqlForLogging(sql, conditions));

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql,
					conditions.toArray(new String[conditions.size()]));

			if (c != null && c.getCount() != 0) {
				c.moveToFirst();

				ContentValues cv = Toolkit.convertToContentValues(c);
				project = initWithContentValues(cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("ProjectDAO", String.valueOf(e.getMessage()));

		} finally {
			if (c != null) {
				c.close();
			}
		}

		return project;
	}

	/**
	 * Adatbázisból egyetlen értelmezett azonosító szerinti projekt elem lekérése kiválasztott nyelven.
	 * Ha nem található, akkor talál egyet.
	 * 
	 * @param id
	 *            - projekt azonosító
	 * @param lang
	 * 			  - jelenlegi nyelv
	 * @return - kinyert projekt elem
	 */
	public Project selectByPriKey(int id, String lang) {
		// Same two-step lookup as selectById, but with the language passed in and a deterministic
		// fallback. Example: id 3 and lang "fr", with rows (3, "en", weight 2) and (3, "hu",
		// weight 1). The first query finds nothing, and the fallback returns the "hu" row because
		// it has the lowest weight. All fallback rows share one id, so the id in ORDER BY never
		// breaks a tie on weight.
		Project project = null;
		Cursor c = null;
		try {
			ArrayList<String> conditions = new ArrayList<String>();
			conditions.add(String.valueOf(id));
			conditions.add(lang);
			String sql = "SELECT * FROM " + mTableName + " WHERE id=? AND lang=?";

			Log.d("ProjectDAO", Toolkit.getSqlForLogging(sql, conditions));

			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			c = dbHandler.rawQuery(sql, conditions.toArray(new String[conditions.size()]));
            if (c == null || c.getCount() == 0) {
                // Removes the language argument at index 1, so the array holds exactly one value
                // for the single placeholder of the fallback query.
                conditions.remove(1);
				if (c != null) {
					c.close();
				}
                // LIMIT 1 together with ORDER BY weight, id returns only the lightest row for this
                // id.
                c = dbHandler.rawQuery("SELECT * FROM " + mTableName + " WHERE id=? ORDER BY weight,id  LIMIT 1", conditions.toArray(new String[conditions.size()]));
            }

			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				ContentValues cv = Toolkit.convertToContentValues(c);
				project = initWithContentValues(cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("ProjectDAO", String.valueOf(e.getMessage()));

		} finally {
			if (c != null) {
				c.close();
			}
		}

		return project;
	}

	/**
	 * Adatbázisból összes projekt elem kinyerése-
	 * 
	 * @return - az összes elem feltöltött listában
	 */
	public ArrayList<Project> getAllProjects() {

		// Returns null, not an empty list, when the table has no rows or the query fails. Callers
		// must check for null, unlike with selectAll, which returns an empty list in the same
		// cases.
		ArrayList<Project> projectList = null;
		Cursor c = null;
		try {
			String sql = "SELECT * FROM " + mTableName;
			Log.d("SQL", sql);
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);

			if (c != null && c.getCount() != 0) {
				projectList = new ArrayList<Project>();

				c.moveToFirst();

				// moveToFirst places the cursor on row one. Each moveToNext then advances it, and
				// isAfterLast becomes true after the last row, which ends the loop.
				while (c.isAfterLast() == false) {
					ContentValues cv = Toolkit.convertToContentValues(c);
					Project project = initWithContentValues(cv);

					projectList.add(project);

					c.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("ProjectDAO", String.valueOf(e.getMessage()));

		} finally {
			if (c != null) {
				c.close();
			}
		}

		return projectList;
	}

	/**
	 * Alapértelmezett projekt azonosító lekérdezése
	 * 
	 * @return - alapértelemezett projekt azonosító
	 */
	public int getDefaultProject() {
		// Returns 0 when the "default_project" metadata entry is missing. If Integer.parseInt gets
		// a non-numeric value it throws NumberFormatException, which the catch turns into 0 as
		// well.
		int project_id = 0;

		try {
			// The value read here is the string that setDefaultProject stores under the same key.
			Metadata project = MetadataDAO.getInstance(mCtx).selectByPriKey("default_project");

			if (project != null) {
				project_id = Integer.parseInt(project.getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("ProjectDAO", String.valueOf(e.getMessage()));
		}

		return project_id;
	}

	/**
	 * Projekt azonosítók listájának lekérdezése
	 * 
	 * @return - a projekt azonosítók listája
	 */
	public ArrayList<Integer> getProjectIdsGrouped() {
		// GROUP BY id returns one row per distinct id. There is no ORDER BY, so the order of the
		// ids is not specified by this query. The result is an empty list when the table is empty.
		ArrayList<Integer> idList = new ArrayList<Integer>();
		Cursor c = null;

		String sql = "SELECT id FROM " + mTableName	+ " GROUP BY id";

		Log.d("SQL", sql);

		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);

			if (c != null && c.getCount() != 0) {
				c.moveToFirst();

				while (c.isAfterLast() == false) {
					ContentValues cv = Toolkit.convertToContentValues(c);
					// Only the id column is selected, so this is the only key in the converted
					// values.
					idList.add(cv.getAsInteger("id"));

					// A cursor a következő elemre ugrik
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("ProjectDAO", String.valueOf(e.getMessage()));
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return idList;

	}

	/**
	 * Projekt elemek listájának lekérése
	 * 
	 * @return - a projenkt elemek listája
	 */
	public ArrayList<Project> getProjectsGrouped() {
		// Grouping by id with SELECT * gives one Project per id. SQLite takes the other columns,
		// lang included, from one row of each group, and this code does not choose which row. Use
		// selectAllById to get every language row of an id.
		ArrayList<Project> projectList = new ArrayList<Project>();
		Cursor c = null;

		String sql = "SELECT * FROM " + mTableName + " GROUP BY id";

		Log.d("SQL", sql);

		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);

			if (c != null && c.getCount() != 0) {
				c.moveToFirst();

				while (c.isAfterLast() == false) {
					ContentValues cv = Toolkit.convertToContentValues(c);
					Project project = initWithContentValues(cv);

					projectList.add(project);

					// A cursor a következő elemre ugrik
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("ProjectDAO", String.valueOf(e.getMessage()));
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return projectList;
	}

    /**
     * Updates prev_publish_date with publish_date
     * @param selectedProjectList Project ids to update.
     * @return success of the operation
     */
    public Boolean updatePreviousPublishDate(ArrayList<Integer> selectedProjectList) {
        // The ids are joined with commas straight into the IN list, so for example [2, 7] becomes
        // "WHERE id IN (2,7)". They are Integer values, so the text is only digits and commas. The
        // filter is on id alone, so every language row of each listed id is updated.
        String sql = String.format("UPDATE " + mTableName
                + " SET prev_publish_date = publish_date WHERE id IN (%s)", StringUtil.join(selectedProjectList, ","));

        Log.d("SQL", sql);

        try {
            // execSQL is called on the underlying SQLiteDatabase. Any exception makes the method
            // return false, and reaching the end returns true.
            DatabaseHandler.getInstance(getContext()).open().getDb().execSQL(sql);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("ProjectDAO", String.valueOf(ex.getMessage()));
            return false;
        }
        return true;
    }
	/**
	 * Az alkalmazásból törli a projekt elemet azonosító alapján
	 * 
	 * @param id
	 *            - a törlendő projekt elem azonosítója
	 */
	@Override
	public Boolean delete(int id) {
		// success stays true unless the delete throws. The number of deleted rows is not checked,
		// so an id with no rows still reports true.
		Boolean success = true;

		// This string is built only for the log line. The actual delete binds the id as an
		// argument and removes every language row with that id.
		String sql = "DELETE FROM " + mTableName + " WHERE id=" + id;
		Log.d("SQL", sql);

		try {
			DatabaseHandler.getInstance(getContext()).open().getDb()
					.delete(mTableName, "id=?",
							new String[] { Integer.toString(id) });

		} catch (Exception e) {
			success = false;

			e.printStackTrace();
			Log.d("ProjectDAO", String.valueOf(e.getMessage()));
		}
		return success;
	}

	/**
	 * Alapértelmezett projekt beállítása
	 * 
	 * @param project
	 *            - projekt azonosítója
	 */
	public void setDefaultProject(int project) {
		// The id is stored as text with the Integer class name as its type, and getDefaultProject
		// parses it back with Integer.parseInt. A failure is only logged, and the caller is not
		// told.
		try {
			MetadataDAO.getInstance(mCtx).insertOrUpdate(
					new Metadata("default_project", Integer
							.toString(project), Integer.class.getName()));

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("ProjectDAO", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Kereső oldal számának lekérdezése
	 * 
	 * @param projectId
	 *            - projekt azonosító
	 * @param projectLang
	 *            - projekt nyelv
	 * @return oldal száma
	 */
	public int selectSearchPage(int projectId, String projectLang) {
		// Requires an exact id-and-language match and has no fallback, so a missing row yields 0.
		// If getAsInteger returns null because the key is absent, unboxing it into an int throws,
		// and the catch leaves the result at 0.
		int searchPage = 0;
		Cursor c = null;

		ArrayList<String> conditions = new ArrayList<String>();
		conditions.add(Integer.toString(projectId));
		conditions.add(projectLang);

		String sql = "SELECT search_page FROM " + mTableName + " WHERE id=? AND lang=?";

		Log.d("ProjectDAO", Toolkit.getSqlForLogging(sql, conditions));

		try {

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql,
					conditions.toArray(new String[conditions.size()]));

			if (c != null && c.getCount() != 0) {
				c.moveToFirst();

				ContentValues cv = Toolkit.convertToContentValues(c);

				searchPage = cv.getAsInteger("search_page");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("ProjectDAO", String.valueOf(e.getMessage()));
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return searchPage;
	}

	/**
	 * Esemény oldal számának lekérdezése
	 * 
	 * @param projectId
	 *            - projekt azonosító
	 * @param projectLang
	 *            - projekt nyelv
	 * @return oldal száma
	 */
	public int selectEventPage(int projectId, String projectLang) {
		// Same exact-match lookup as selectSearchPage, for the event_page column. It returns 0
		// when no row matches or the value cannot be read.
		int eventPage = 0;
		Cursor c = null;

		ArrayList<String> conditions = new ArrayList<String>();
		conditions.add(Integer.toString(projectId));
		conditions.add(projectLang);

		String sql = "SELECT event_page FROM " + mTableName	+ " WHERE id=? AND lang=?";

		Log.d("ProjectDAO", Toolkit.getSqlForLogging(sql, conditions));

		try {

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql,
					conditions.toArray(new String[conditions.size()]));

			if (c != null && c.getCount() != 0) {
				c.moveToFirst();

				ContentValues cv = Toolkit.convertToContentValues(c);

				eventPage = cv.getAsInteger("event_page");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("ProjectDAO", String.valueOf(e.getMessage()));

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return eventPage;
	}

	/**
	 * Második kezdő oldal számának lekérdezése
	 * 
	 * @param projectId
	 *            - projekt azonosító
	 * @param projectLang
	 *            - projekt nyelv
	 * @return oldal száma
	 */
	public int selectStartPage2(int projectId, String projectLang) {
		
		// Reads start_page_2 with the same exact id-and-language lookup used for the search and
		// event pages. It returns 0 when no row matches.
		int startPage2 = 0;
		Cursor c = null;

		ArrayList<String> conditions = new ArrayList<String>();
		conditions.add(Integer.toString(projectId));
		conditions.add(projectLang);

		String sql = "SELECT start_page_2 FROM " + mTableName + " WHERE id=? AND lang=?";

		Log.d("ProjectDAO", Toolkit.getSqlForLogging(sql, conditions));

		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql,
					conditions.toArray(new String[conditions.size()]));

			if (c != null && c.getCount() != 0) {
				c.moveToFirst();

				ContentValues cv = Toolkit.convertToContentValues(c);
				
				startPage2 = cv.getAsInteger("start_page_2");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("ProjectDAO", String.valueOf(e.getMessage()));

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return startPage2;
	}

	/**
	 * Átadott projekt lista elemeinek beszúrása vagy frissítése az adatbázisban
	 * 
	 * @param list
	 *            - projekt elemek listája
	 */
	public void insertAll(List<Project> list) {

		// Each project is written with CONFLICT_REPLACE. Under SQLite's rules, a row that breaks a
		// uniqueness constraint is deleted and replaced by the new one. An exception ends the loop
		// at that item, and this method opens no transaction around the inserts.
		try {

			DatabaseHandler db = DatabaseHandler.getInstance(getContext());
			int count = 1;

			for (Project p : list) {
                db.getDb().insertWithOnConflict(mTableName, null,
                        getContentValues(p), SQLiteDatabase.CONFLICT_REPLACE);
				// Progress counts from 1 and is reported after each row. A list of three projects
				// sends 1, 2 and 3.
				Conn.sendProgress(count++);
			}

		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		}

	}

	/**
	 * Adatbázis tábla kiürítése
	 */
	public void clear() {

		try {

			// Deletes every row of every language. The handler comes from the static application
			// context rather than getContext().
			DatabaseHandler.getInstance(ApplicationContext.getAppContext())
					.open()
					.execSQL("DELETE FROM " + mTableName);

		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		}

	}

	/**
	 * Jelzi, hogy adatbázisban létezik-e eseménygyűjtést támogató projekt
	 * 
	 * @return requested {@code boolean}
	 */
	public boolean isThereAnyCollectEvents() {
		// True as soon as any row, in any language, has collect_events exactly 1. A value such as
		// 2 does not count. An empty table or a failing query gives false.
		Cursor c = null;

		String sql = "SELECT 1 FROM " + mTableName + " WHERE collect_events=1";

		Log.d("SQL", sql);

		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);

			if (c != null && c.getCount() > 0) {
				c.close();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("ProjectDAO", String.valueOf(e.getMessage()));

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}

	/**
	 * Jelzi, hogy adatbázisban létezik-e hanggyűjtést támogató projekt
	 * 
	 * @return requested {@code boolean}
	 */
	public boolean isThereAnyCollectMedia() {
		Cursor c = null;

		// Despite the method name, the column tested is collect_audio, with the same "exactly 1"
		// rule.
		String sql = "SELECT 1 FROM " + mTableName + " WHERE collect_audio=1";

		Log.d("SQL", sql);

		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);

			if (c != null && c.getCount() > 0) {
				c.close();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("ProjectDAO", String.valueOf(e.getMessage()));

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}

	/**
	 * Jelzi, hogy adatbázisban létezik-e RSS gyüjtést támogató projekt
	 * 
	 * @return requested {@code boolean}
	 */
	public boolean isThereAnyCollectRss() {
		// Same check as the other isThereAny methods, on collect_rss. Unlike those methods, this
		// one also calls close() on the DatabaseHandler in finally, on both the true and the false
		// path.
		Cursor c = null;
		DatabaseHandler db = null;

		try {
			db = DatabaseHandler.getInstance(getContext()).open();

			String sql = "SELECT 1 FROM " + mTableName + " WHERE collect_rss=1";

			c = db.rawQuery(sql, null);

			if (c != null && c.getCount() > 0) {
				c.close();
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}

			if (db != null)
				db.close();
		}

		return false;
	}

	/**
	 * Jelzi, hogy adatbázisban létezik-e share szolgáltatást támogató projekt
	 *
	 * @return requested {@code boolean}
	 */
	public boolean isThereAnyShareable() {
		Cursor c = null;

		// Tests can_share, the column filled from Project.getCanShare in getContentValues.
		String sql = "SELECT 1 FROM " + mTableName + " WHERE can_share=1";

		Log.d("SQL", sql);

		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);

			if (c != null && c.getCount() > 0) {
				c.close();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, String.valueOf(e.getMessage()));

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}


    /**
     * Adatbázisból {@link ArrayList} típusú összes elem kinyerése-
     *
     * @return - az összes elem feltöltött listában
     */
    public ArrayList<Project> selectAll() {
        // Returns every row of every language, so one id can appear several times. Unlike
        // getAllProjects, the result is an empty list, never null, when there are no rows or the
        // query fails.
        ArrayList<Project> list = new ArrayList<Project>();
        Cursor c = null;
        try {
            c = DatabaseHandler.getInstance(getContext()).open().rawQuery("SELECT * FROM " + mTableName, null);

            if (c != null && c.getCount() != 0) {
                c.moveToFirst();

                while (c.isAfterLast() == false) {
                    ContentValues cv = Toolkit.convertToContentValues(c);
                    Project x = initWithContentValues(cv);
                    list.add(x);
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Adatbázisból {@link ArrayList} típusú összes elem kinyerése adoatt ID-hoz.
     *
     * @param id - projekt azonosító
     * @return - az összes elem feltöltött listában
     */
    public ArrayList<Project> selectAllById(int id) {
        // Returns one Project per language row of the id, in the cursor's order, or an empty list
        // when nothing matches.
        ArrayList<Project> list = new ArrayList<Project>();
        Cursor c = null;
        try {
            ArrayList<String> conditions = new ArrayList<String>();
            conditions.add(Integer.toString(id));
            String sql = "SELECT * FROM " + mTableName + " WHERE id=?";

            Log.d(TAG, Toolkit.getSqlForLogging(sql, conditions));

            c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql,
                    conditions.toArray(new String[conditions.size()]));

            if (c != null && c.getCount() != 0) {
                c.moveToFirst();

                while (c.isAfterLast() == false) {
                    ContentValues cv = Toolkit.convertToContentValues(c);
                    Project x = initWithContentValues(cv);
                    list.add(x);
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
			Log.e(TAG, "", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Adatbázisból {@link ArrayList} típusú összes elem kinyerése adoatt nyeltz hez.
     *
     * @return - az összes elem feltöltött listában
     */
    public ArrayList<Project> selectAllByLang(String lang) {
        // Returns all projects stored in the given language. Errors are logged at debug level, and
        // the list collected so far is returned.
        ArrayList<Project> list = new ArrayList<Project>();
        Cursor c = null;
        try {
			ArrayList<String> conditions = new ArrayList<String>();
			conditions.add(lang);
			String sql = "SELECT * FROM " + mTableName + " WHERE lang=?";

			Log.d(TAG, Toolkit.getSqlForLogging(sql, conditions));

			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql,
					conditions.toArray(new String[conditions.size()]));

            if (c != null && c.getCount() != 0) {
                c.moveToFirst();

                while (c.isAfterLast() == false) {
                    ContentValues cv = Toolkit.convertToContentValues(c);
                    Project x = initWithContentValues(cv);
                    list.add(x);
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
			Log.d(TAG, "", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Adatbázisból {@link ArrayList} típusú összes ID elem kinyerése-
     *
     * @return - az összes különböző azonosító súly szerint rendezve
     */
    public ArrayList<Integer> selectAllID() {
        // Example: ids 1 (weight 5), 2 (weight 1) and 3 (weight 1) come back as [2, 3, 1], with
        // lighter ids first and ties broken by id. DISTINCT keeps each id once even when it has
        // several language rows.
        ArrayList<Integer> list = new ArrayList<Integer>();
        Cursor c = null;
        String sql = "SELECT DISTINCT id FROM " + mTableName + " ORDER BY weight,id";

        Log.d("SQL", sql);

        try {
            c = DatabaseHandler.getInstance(getContext()).open()
                    .rawQuery(sql, null);
            if (c != null && c.getCount() != 0) {
                list = new ArrayList<Integer>();
                c.moveToFirst();

                while (c.isAfterLast() == false) {
                    ContentValues cv = Toolkit.convertToContentValues(c);
                    list.add(cv.getAsInteger("id"));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ProjectDAO", String.valueOf(e.getMessage()));
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * A projekt táblában elérhető nyelvek listájának lekérése
     *
     * @return - elérhető nyelvek listája - nincs ismétlődés
     */
    public List<String> getAvailableLanguages() {

        // Starts as an empty list, so a failed query returns no languages rather than null.
        List<String> langs = new ArrayList<String>();
        Cursor c = null;

        try {
            c = DatabaseHandler.getInstance(getContext()).open()
                    .rawQuery("SELECT DISTINCT lang FROM " + mTableName, null);

            // A new cursor starts before its first row, so the first moveToNext moves to row one,
            // and the loop stops when moveToNext returns false after the last row.
            if (c.getCount() > 0)
                while (c.moveToNext()) {
                    // Column 0 is lang, the only column selected, and DISTINCT means each language
                    // is added once.
                    langs.add(c.getString(0));

                }

        } catch (Exception ex) {
            Log.e(TAG, "", ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return langs;

    }

}
