/*
 * Reads and writes the content_to_content link table, which ties a parent content to its child
 * content per language and carries weight and ordering columns. Rows map to and from
 * ContentToContent beans through ContentValues, and the querying methods use the shared
 * DatabaseHandler with bound parameters, closing their cursor in a finally block. Several lookups
 * first query the requested language and, when that finds no rows, retry with the default language
 * of the project that owns the content. The sibling navigation methods build on selectByPriKey and
 * selectByParentId to step through children in weight order. The querying methods catch their
 * exceptions and return null, -1, 0, false or an empty list instead of throwing.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.ContentValuesHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.ContentToContent;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * getInstance caches one instance, but the constructor is public, so callers can also build
 * separate instances.
 */
public class ContentToContentDAO extends DAOBase<ContentToContent>{

	private static final String TAG = "ContentToContentDAO";
	
	/**
	 * Created lazily on the first getInstance call and reused by every later call in the process.
	 */
	private static ContentToContentDAO instance = null;
		
	public static ContentToContentDAO getInstance(Context context) {
		if (instance == null) {
			// Passing the application context means the cached instance does not keep a reference
			// to the caller's Activity or other short-lived context.
			instance = new ContentToContentDAO(context.getApplicationContext());
		}
		return instance;
	}
	
	public ContentToContentDAO(Context context) {
		super(context);
		// Inherited from DAOBase and used to build most SQL here, though a few queries name
		// content_to_content directly.
		mTableName = "content_to_content";
	}

	@Override
	public ContentValues getContentValues(ContentToContent object) {
		
		// The keys are the table's column names, and initWithContentValues reads back the same six
		// keys, so a renamed column must change in both places; insertAll uses this map for each
		// row.
		ContentValues content = new ContentValues();
		content.put("project_id", object.getProjectId());
		content.put("parent_id", object.getParentId());
		content.put("child_id", object.getChildId());
		content.put("weight", object.getWeight());
		content.put("lang", object.getLang());
		content.put("ordering", object.getOrdering());
		return content;
	}

	@Override
	public ContentToContent initWithContentValues(ContentValues values) {

		// Passes 0 as the third argument for every integer column and an empty string for lang,
		// alongside the same keys written by getContentValues.
		ContentToContent contentToContent = new ContentToContent();
		
		contentToContent.setProjectId(ContentValuesHelper.getAsInteger(values, "project_id", 0));
		contentToContent.setParentId(ContentValuesHelper.getAsInteger(values, "parent_id", 0));
		contentToContent.setChildId(ContentValuesHelper.getAsInteger(values, "child_id", 0));
		contentToContent.setWeight(ContentValuesHelper.getAsInteger(values, "weight", 0));
		contentToContent.setLang(ContentValuesHelper.getAsString(values, "lang", ""));
		contentToContent.setOrdering(ContentValuesHelper.getAsInteger(values, "ordering", 0));
		return contentToContent;
	}	
	
	@Override
	public Boolean checkIfExist(int id) {
		//TODO double pk
		return null;
	}

	@Override
	@Deprecated
	public Boolean delete(int Id) {
		//TODO double pk
		return false;
	}

	@Override
	@Deprecated
	public ContentToContent selectById(int id) {
		//TODO double pk
		return null;
	}
	
	/**
	 * Returns an empty list when the table has no rows, but returns null when the query throws, so
	 * callers must tell the two cases apart.
	 */
	public ArrayList<ContentToContent> selectAll() {
		
		String sql = "SELECT * FROM " + mTableName;
		ArrayList<ContentToContent> result = new ArrayList<ContentToContent>();
		Cursor c = null;
		
		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext()).open();
			c = handler.rawQuery(sql, null);
			
			// moveToFirst is only called when the cursor has rows, and the loop then walks until
			// isAfterLast, mapping each row through Toolkit.convertToContentValues.
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					
					result.add(initWithContentValues(Toolkit.convertToContentValues(c)));
					c.moveToNext();
				}
			}	
		}
		catch(Exception e){
			Log.e(TAG, "", e);
			return null;
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the parent's links sorted by ascending weight, falling back to the project's default
	 * language when the requested language has none.
	 */
	public ArrayList<ContentToContent> selectByParentId(int parentId, String lang){
		
		ArrayList<String> params = new ArrayList<String>();
		params.add(Integer.toString(parentId));
		params.add(lang);
		String sql = "SELECT * FROM " + mTableName + " WHERE parent_id=? AND lang=? ORDER BY weight";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
		ArrayList<ContentToContent> list = new ArrayList<ContentToContent>();
		Cursor c = null;
		DatabaseHandler handler = null;
	
		try {
			handler = DatabaseHandler.getInstance(getContext()).open();
			c = handler.rawQuery(sql, params.toArray(new String[params.size()]));
			
			// The first cursor is closed here before c is reassigned, because the finally block
			// can only close whichever cursor c points to at the end.
			if (c == null || c.getCount() == 0) {
				if (c != null) {
					c.close();
				}
				
				sql = "SELECT * FROM " + mTableName + " WHERE parent_id=? AND lang=(SELECT default_language FROM project WHERE id = (SELECT project_id FROM content WHERE id=? LIMIT 1) LIMIT 1) ORDER BY weight";
				// The fallback's second placeholder is a content id used to find the project, so
				// parentId replaces lang. Example: parentId 12 with lang "de" finds nothing,
				// params become ["12","12"], and the subquery reads content 12's project_id and
				// then that project's default_language.
				params.set(1, Integer.toString(parentId));
				c = handler.rawQuery(sql, params.toArray(new String[params.size()]));
			}
			
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					
					list.add(initWithContentValues(Toolkit.convertToContentValues(c)));
					c.moveToNext();
				}
			}	
		}
		catch(Exception e){
			Log.e(TAG, "", e);
			return null;
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
		
		return list;
	}
	
	/**
	 * Looks up a single link by parent, child and language, retrying with the parent's project
	 * default language when no row matches; returns null when nothing matches or on error.
	 */
	public ContentToContent selectByPriKey(int parentId, int childId, String lang){
		String sql;
		ArrayList<String> params = new ArrayList<String>();
		
		params.add(Integer.toString(parentId));
		params.add(Integer.toString(childId));
		params.add(lang);
		sql = "SELECT * FROM " + mTableName + " WHERE parent_id=? AND child_id=? AND lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
		ContentToContent contentToContent = null;
		Cursor c = null;
		DatabaseHandler handler = null;
	
		try {
			handler = DatabaseHandler.getInstance(getContext()).open();
			c = handler.rawQuery(sql, params.toArray(new String[params.size()]));
			
			if (c == null || c.getCount() == 0) {
				sql = "SELECT * FROM " + mTableName + " WHERE parent_id=? AND child_id=? AND lang=(SELECT default_language FROM project WHERE id = (SELECT project_id FROM content WHERE id=? LIMIT 1) LIMIT 1)";
					if (c != null) {
					c.close();
				}
				// Index 2 held lang; it now holds parentId, which the fallback query uses to find
				// the project, while indexes 0 and 1 keep parentId and childId.
				params.set(2, Integer.toString(parentId));
				c = handler.rawQuery(sql, params.toArray(new String[params.size()]));
			}
			
			// Only the first row is mapped, since the query has no ORDER BY and at most one link
			// is expected per key.
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				contentToContent = initWithContentValues(Toolkit.convertToContentValues(c));
			}	
		}
		catch(Exception e){
			Log.e(TAG, "", e);
			return null;
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
		
		return contentToContent;
	}
	
	/**
	 * Aktuális child id utáni gyerek
	 * @param parentId
	 * @param childId
	 * @param lang
	 * @return
	 */
	public ContentToContent selectNextChild(int parentId, int childId, String lang){
		
		// The current link is looked up first, and the sibling list is loaded only if it exists;
		// otherwise the list stays empty and the method returns null.
		ContentToContent contentToContent = selectByPriKey(parentId, childId, lang);
		ArrayList<ContentToContent> list = new ArrayList<ContentToContent>();
		
		if (contentToContent != null) {
			list = selectByParentId(parentId, lang);
		}
		int currentIndex = -1;
		
		// Example: siblings by weight have child ids [5, 8, 3]. childId 8 sets currentIndex to 2
		// and returns the link for 3. childId 3 sets it to 3, which equals the size, so the
		// current link itself is returned. An id not in the list leaves -1 and also returns the
		// current link.
		for(int i = 0; i < list.size(); i++){
			if (list.get(i).getChildId() == childId) {
				currentIndex = i+1;
				break;
			}
		}
		
		if (currentIndex >= 0 && currentIndex < list.size()) {			
			return list.get(currentIndex);
		}
		return contentToContent;
	}
	
	/**
	 * Works purely in memory on a caller-supplied id list. The Integer element is unboxed for the
	 * == test, so values are compared rather than references. Example: [4, 9, 2] with 9 gives 2,
	 * with 2 gives 2, and with 7 gives 7.
	 */
	public int selectNextChildId(int currentChildId, ArrayList<Integer> idList){
		int currentIndex = -1;
		
		for(int i = 0; i < idList.size(); i++){
			if (idList.get(i) == currentChildId) {
				currentIndex = i+1;
				break;
			}
		}
		
		if (currentIndex >= 0 && currentIndex < idList.size()) {			
			return idList.get(currentIndex);
		}
		return currentChildId;
	}
	
	/**
	 * Aktuális child id előtti gyerek
	 * @param parentId
	 * @param childId
	 * @param lang
	 * @return
	 */
	public ContentToContent selectPrevChild(int parentId, int childId, String lang){
		
		// Mirrors selectNextChild but steps one back. Example: with child ids [5, 8, 3], childId 3
		// gives the link for 8, while childId 5 yields index -1, so the link for 5 itself is
		// returned.
		ContentToContent contentToContent = selectByPriKey(parentId, childId, lang);
		ArrayList<ContentToContent> list = new ArrayList<ContentToContent>();
		
		if (contentToContent != null) {
			list = selectByParentId(parentId, lang);
		}
		int currentIndex = -1;
		
		for(int i = 0; i < list.size(); i++){
			if (list.get(i).getChildId() == childId) {
				currentIndex = i-1;
				break;
			}
		}
		
		if (currentIndex >= 0 && currentIndex < list.size()) {			
			return list.get(currentIndex);
		}
		return contentToContent;
	}
	
	/**
	 * Returns -1 when no parent is found or the query fails. When a child has several parents, the
	 * first row returned is used.
	 */
	public int selectParentIdByChildId(int childId, String lang){
		String sql;
		ArrayList<String> params = new ArrayList<String>();
		
		params.add(Integer.toString(childId));
		params.add(lang);
		sql = "SELECT parent_id FROM content_to_content WHERE child_id=? AND lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
		
		int result = -1;
		
		Cursor c = null;
	
		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext()).open();
			c = handler.rawQuery(sql, params.toArray(new String[params.size()]));
			
			if (c == null || c.getCount() == 0) {
				if (c != null) {
					c.close();
				}
				
				sql = "SELECT parent_id FROM " + mTableName + " WHERE child_id=? AND lang=(SELECT default_language FROM project WHERE id = (SELECT project_id FROM content WHERE id=? LIMIT 1) LIMIT 1) ORDER BY weight";
				// parentId is unknown here, so the child's own id selects the project whose
				// default language is tried. Only this fallback orders by weight; the first query
				// does not.
				params.set(1, Integer.toString(childId));
				c = handler.rawQuery(sql, params.toArray(new String[params.size()]));
			}
			
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				
				ContentValues values = Toolkit.convertToContentValues(c);
				// If parent_id were null, unboxing into int would throw, which the catch below
				// logs while result stays -1.
				result = values.getAsInteger("parent_id");
			}	
		}
		catch(Exception e){
			Log.e(TAG, "", e);
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Finds the parent whose dynamic items mark one of the child's categories as the default. It
	 * returns 0, not -1, when nothing matches, has no default-language fallback, and closes the
	 * handler in finally.
	 */
	public int selectDefaultParentIdByChildId(int childId, String lang){
		
		Log.d(TAG, "id: " + childId + " lang: " + lang);
		
		String sql;
		DatabaseHandler handler = null;
		int result = 0;
		ArrayList<String> params = new ArrayList<String>();
		
		params.add(Integer.toString(childId));
		params.add(lang);
		// The join links the child (content_to_category.content) to its categories. It then
		// requires the parent's content_dynamic_items row to have the same category with
		// category_default=1. GROUP BY yields one row per distinct parent, and the first is used.
		sql = "SELECT content_to_content.parent_id FROM content_to_content, content_to_category, content_dynamic_items "
				+ "where content_to_content.child_id=content_to_category.content "
				+ "AND content_to_content.parent_id=content_dynamic_items.content "
				+ "AND content_to_category.content=? "
				+ "AND content_to_content.lang=? "
				+ "AND content_dynamic_items.category=content_to_category.category "
				+ "AND content_dynamic_items.category_default=1 "
				+ "GROUP BY parent_id";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
		
		Cursor c = null;
	
		try {
			handler = DatabaseHandler.getInstance(getContext()).open();
			c = handler.rawQuery(sql, params.toArray(new String[params.size()]));
						
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				
				ContentValues values = Toolkit.convertToContentValues(c);
				result = values.getAsInteger("parent_id");
			}	
		}
		catch(Exception e){
			Log.e(TAG, "", e);
		}
		finally {
			if (c != null) {
				c.close();
			}
			
			if (handler != null) {
				handler.close();
			}
		}
		return result;
	}
	
	/**
	 * Composite-key counterpart of checkIfExist(int). False means either that no row exists or
	 * that the query threw, because exceptions are only logged.
	 */
	public Boolean checkIfExist(int parentId, int childId, String lang) {
		
		ArrayList<String> params = new ArrayList<String>();
		
		params.add(Integer.toString(parentId));
		params.add(Integer.toString(childId));
		params.add(lang);
		String sql = "SELECT 1 FROM " + mTableName + " WHERE parent_id=? AND child_id=? AND lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
		Cursor c = null;
			
		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, params.toArray(new String[params.size()]));
			
			if (c.getCount() > 0) {
				c.close();
				return true;
			}
			
		}
		catch(Exception e){
			Log.e(TAG, "", e);
		}
		finally{
			if (c != null) {
				c.close();
			}			
		}
		return false;
	}
	
	/**
	 * GROUP BY ordering yields one row per distinct ordering value, so true means the parent's
	 * links use more than one ordering. Example: orderings {0, 0, 1} give two groups and true,
	 * while all zeros give one group and false.
	 */
	public Boolean checkOrdering(int parentId, String lang) {
		
		ArrayList<String> params = new ArrayList<String>();
		
		params.add(Integer.toString(parentId));
		params.add(lang);
		String sql = "SELECT * FROM " + mTableName + " WHERE parent_id=? AND lang=? GROUP BY ordering";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
		Cursor c = null;
			
		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, params.toArray(new String[params.size()]));
			
			if (c.getCount() > 1) {
				c.close();
				return true;
			}
			
		}
		catch(Exception e){
			Log.e(TAG, "", e);
		}
		finally{
			if (c != null) {
				c.close();
			}			
		}
		return false;
	}

	/**
	 * True when at least one of the parent's links in this language has ordering 0.
	 */
	public Boolean checkDefaultOrdering(int parentId, String lang) {
		
		ArrayList<String> params = new ArrayList<String>();
		
		params.add(Integer.toString(parentId));
		params.add(lang);
		String sql = "SELECT * FROM " + mTableName + " WHERE parent_id=? AND lang=? AND ordering=0";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
		Cursor c = null;
			
		try {
			c = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, params.toArray(new String[params.size()]));
			
			if (c.getCount() > 0) {
				c.close();
				return true;
			}
			
		}
		catch(Exception e){
			Log.e(TAG, "", e);
		}
		finally{
			if (c != null) {
				c.close();
			}			
		}
		return false;
	}
	
	/**
	 * Deletes every link of the parent within the given project and language, not a single row by
	 * id. The sql string only feeds the log line, because the actual delete goes through
	 * getDb().delete with the same where clause.
	 */
	public Boolean deleteById(int parentId, int projectId, String lang){
		String sql;
		ArrayList<String> params = new ArrayList<String>();
		
		params.add(Integer.toString(parentId));
		params.add(Integer.toString(projectId));
		params.add(lang);

		sql = "DELETE FROM " + mTableName + " WHERE parent_id=? AND project_id=? AND lang=?";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
		
		DatabaseHandler handler = null;
		
		try {					
			handler = DatabaseHandler.getInstance(getContext()).open();
			
            // endTransaction in finally commits only if setTransactionSuccessful was reached;
            // otherwise the delete is rolled back.
            handler.beginTransaction();
			handler.getDb().delete(mTableName, "parent_id=? AND project_id=? AND lang=?", params.toArray(new String[params.size()]));
            handler.setTransactionSuccessful();
		} 
        catch (SQLException e) {
            // After an SQLException or IOException the method still returns true; only other
            // exception types make it return false.
            Log.e(TAG, "", e);
        }
		catch (IOException e) {
			Log.e(TAG, "", e);
		}
		catch (Exception e) {
			Log.e(TAG, "", e);
			return false;
		}
        finally {
            if(handler != null) handler.endTransaction();
        }
		return true;
	}
	
	
	/**
	 * delete all rows of content_to_content table
	 * @return
	 */
	public Boolean deleteAll(){
		String sql;
		sql = "DELETE FROM " + mTableName;
		
		try {					
			// Runs an unparameterized DELETE of the whole table; on error it prints the stack
			// trace and returns false.
			DatabaseHandler.getInstance(getContext()).open().execSQL(sql);
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Inserts each bean with CONFLICT_REPLACE, so a row that clashes on a unique or primary key
	 * replaces the stored one. The method does not call open() or start a transaction, so an
	 * exception stops the loop and leaves earlier rows inserted.
	 */
	public void insertAll(List<ContentToContent> contentList ) {

        try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext());
		
			// Starts at 1, so sendProgress receives 1 after the first insert and n after the nth.
			int count = 1;
			for(ContentToContent content : contentList) {			
				
				ContentValues contentValues = getContentValues(content);
				
                handler.getDb().insertWithOnConflict(mTableName, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                
                Conn.sendProgress(count);
				count++;
			}
		}
        catch (Exception e){
			Log.e(TAG, "", e);
		}
	}
 
	/**
	 * Same table-wide DELETE as deleteAll, but it uses ApplicationContext.getAppContext() instead
	 * of the DAO's context, logs failures, and reports no result.
	 */
	public void clear(){
        try {
        	DatabaseHandler handler = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
        	
        	String sql = "DELETE FROM " + mTableName;
        	
			handler.execSQL(sql);
        } catch (Exception e) {
			Log.e(TAG, "", e);
        }	               
    }
	
	/**
	 * Returns the child Content rows, not the links, whose link ordering equals the parent
	 * content's own ordering column, sorted by weight. Params [contentId, lang, contentId] fill
	 * the parent, language and ordering-subquery placeholders.
	 */
	public ArrayList<Content> getChildren(int contentId, String lang) {
		
		ArrayList<String> params = new ArrayList<String>();
		
		params.add(Integer.toString(contentId));
		params.add(lang);
		params.add(Integer.toString(contentId));
		
		String sql = "SELECT c.* FROM content_to_content cc " +
				"JOIN content c ON c.id = cc.child_id AND c.lang = cc.lang " +
				"WHERE cc.parent_id = ? AND c.lang = ? AND cc.ordering = (SELECT content.ordering FROM content WHERE content.id = ?) ORDER BY cc.weight";

		ArrayList<Content> contents = new ArrayList<Content>();
		
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
			
		Cursor c = null;

		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext()).open();
			
			c = handler.rawQuery(sql, params.toArray(new String[params.size()]));
			
			if (c == null || c.getCount() == 0) {
				
				// Rebinds parameters for the fallback query: [parentId, contentId for the project
				// lookup, lang], where the third fills c.lang.
				params.set(1, Integer.toString(contentId));
				params.set(2, lang);
				if (c != null) {
					c.close();
				}
				
				// The fallback drops the ordering filter and takes links in the project's default
				// language, while still joining Content rows in the requested language. Example:
				// contentId 12 with "en" becomes params [12, 12, "en"].
				sql = "SELECT * FROM content c " +
		        		"JOIN "+
		        		"(SELECT * FROM content_to_content " +
		        		"WHERE parent_id=? " +
		        		"AND lang=(SELECT default_language FROM project WHERE id = (SELECT project_id FROM content WHERE id=? LIMIT 1) LIMIT 1)) c2c " +
		        		"ON c.id = c2c.child_id AND c.lang=? ORDER BY c2c.weight";
				
				c = handler.rawQuery(sql, params.toArray(new String[params.size()]));
			}
			
			if (c != null && c.getCount() != 0) {
				
				contents = new ArrayList<Content>();
				c.moveToFirst();
				while (!c.isAfterLast()) {
					
					// Every column is copied as a string, and ContentDAO.initWithContentValues
					// builds the Content from these values; a SQL NULL arrives as null from
					// getString.
					ContentValues values = new ContentValues();
					for (int i = 0; i < c.getColumnCount(); i++) { 
						values.put(c.getColumnName(i), c.getString(i));
					}
					
					contents.add(ContentDAO.getInstance(getContext()).initWithContentValues(values));
					
					c.moveToNext();
				}
			}
		}
		catch(Exception e){
			Log.e(TAG, "", e);
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
		
		return contents;
	}
	
	public ArrayList<Content> getChildrenOrderedAndSelected(int contentId, 
			String lang, int ordering, List<Integer> selectedCategoryIdList) {

		Log.d(TAG, "getChildrenOrdered");
		
		ArrayList<String> params = new ArrayList<String>();
		
		// An empty list gets -1 so the IN clause has at least one placeholder and the substring
		// below has a comma to trim. This modifies the caller's list.
		if (selectedCategoryIdList.size() == 0) {
			selectedCategoryIdList.add(-1);
		}
		
		params.add(Integer.toString(contentId));
		params.add(lang);
		params.add(Integer.toString(ordering));
		
		for (Integer catId : selectedCategoryIdList) {
			params.add(Integer.toString(catId));
		}

		// Example: three categories give "?,?,?,", and dropping the last character leaves "?,?,?".
		// Params are contentId, lang, ordering and then the category ids, matching the placeholder
		// order.
		String idStringWithComma = Toolkit.repeatString("?,", selectedCategoryIdList.size());
		
		// The first query returns the parent's children in the given language and ordering that
		// are in the selected categories.
		String sql = String.format("SELECT c.* FROM content AS c, content_to_category AS c2cat, content_to_content AS c2c " +
				"WHERE c.id = c2cat.content " + 
				"AND c2c.child_id = c.id " +
				"AND c2c.parent_id=? " +
				"AND c.lang=? " +
				"AND c2c.ordering=? " +
				"AND c2cat.category IN (%s) " +
				"GROUP BY c.id ORDER BY c2c.weight", 
				idStringWithComma.substring(0, idStringWithComma.length()-1));

		ArrayList<Content> contents = new ArrayList<Content>();
		
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
			
		Cursor c = null;

		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext()).open();
			c = handler.rawQuery(sql, params.toArray(new String[params.size()]));
						
			// When the requested ordering yields nothing, the fallback replaces it with the
			// smallest ordering among the parent's links in this language. The fresh params2 list
			// is [contentId, lang, contentId, lang, category ids...] to match that query's
			// placeholders.
			if (c == null || c.getCount() == 0) {
				
				ArrayList<String> params2 = new ArrayList<String>();
	
				params2.add(Integer.toString(contentId));
				params2.add(lang);
				params2.add(Integer.toString(contentId));
				params2.add(lang);
				
				if (selectedCategoryIdList.size() == 0) {
					selectedCategoryIdList.add(-1);
				}
				
				for (Integer catId : selectedCategoryIdList) {
					params2.add(Integer.toString(catId));
				}
				
				String idString = Toolkit.repeatString("?,", selectedCategoryIdList.size());
				
				sql = String.format("SELECT c.* FROM content AS c, content_to_category AS c2cat, content_to_content AS c2c " +
						"WHERE c.id = c2cat.content " + 
						"AND c2c.child_id = c.id " +
						"AND c2c.parent_id=? " +
						"AND c.lang=? " +
						"AND c2c.ordering=(SELECT min(ordering) FROM content_to_content WHERE parent_id=? AND lang=?) " + // min(ordering) használása a default ordering szerint
						"AND c2cat.category IN (%s) " +
						"GROUP BY c.id ORDER BY c2c.weight",  
						idString.substring(0, idString.length()-1));
	
				Log.d(TAG, Toolkit.getSqlForLogging(sql, params2));
				
				c = handler.rawQuery(sql, params2.toArray(new String[params2.size()]));
			}
			
			if (c != null && c.getCount() != 0) {
				contents = new ArrayList<Content>();
				c.moveToFirst();
				while (!c.isAfterLast()) {
					
					ContentValues values = new ContentValues();
					for (int i = 0; i < c.getColumnCount(); i++) { 
						values.put(c.getColumnName(i), c.getString(i));
					}
					
					contents.add(ContentDAO.getInstance(getContext()).initWithContentValues(values));
					
					c.moveToNext();
				}
			}
		}
		catch(Exception e){
			Log.e(TAG, "", e);
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
		
		// The list is empty when neither query matches or when an exception occurs; GROUP BY c.id
		// keeps one Content for content in several selected categories.
		Log.d(TAG, "result size: " + contents.size());
		return contents;
	}
	
	/**
	 * Returns each distinct ordering value of the parent's links in this language, read from
	 * column 0; with no ORDER BY, their sequence is left to SQLite.
	 */
	public ArrayList<Integer> selectOrderingIds(int parentId, String lang) {
		
		ArrayList<String> params = new ArrayList<String>();
		
		params.add(Integer.toString(parentId));
		params.add(lang);
		
		String sql = "SELECT DISTINCT ordering FROM content_to_content WHERE parent_id = ? AND lang = ?;";
		
		ArrayList<Integer> ids = new ArrayList<Integer>();
		
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
			
		Cursor c = null;

		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext()).open();
			c = handler.rawQuery(sql, params.toArray(new String[params.size()]));
						
			if (c != null && c.getCount() != 0) {

				c.moveToFirst();
				while (!c.isAfterLast()) {
					
					ids.add(c.getInt(0));
					
					c.moveToNext();
				}
			}
		}
		catch(Exception e){
			Log.e(TAG, "", e);
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
		
		return ids;
	}
	
	/**
	 * Returns the children in this language that have at least one gps_coordinates row in the same
	 * language. DISTINCT collapses content with several coordinates, and there is no weight
	 * ordering or language fallback.
	 */
	public ArrayList<Content> getChildrenWithGps(int contentId, String lang) {
		
		ArrayList<String> params = new ArrayList<String>();
		
		params.add(Integer.toString(contentId));
		params.add(lang);
		
		String sql = "SELECT DISTINCT c.* FROM content AS c, content_to_content AS c2c, gps_coordinates AS gps "+
				"WHERE c.id=c2c.child_id " +
				"AND c.id = gps.content_id " +
				"AND c.lang=c2c.lang " +
				"AND c.lang=gps.lang " +
				"AND c2c.parent_id=? " +
				"and c.lang=?";

		ArrayList<Content> contents = new ArrayList<Content>();
		
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
			
		Cursor c = null;
		DatabaseHandler handler = null;
		
		try {
			handler = DatabaseHandler.getInstance(getContext()).open();
			c = handler.rawQuery(sql, params.toArray(new String[params.size()]));
			
			if (c != null && c.getCount() != 0) {
				
				contents = new ArrayList<Content>();
				c.moveToFirst();
				while (!c.isAfterLast()) {
					
					ContentValues values = new ContentValues();
					for (int i = 0; i < c.getColumnCount(); i++) { 
						values.put(c.getColumnName(i), c.getString(i));
					}
					
					contents.add(ContentDAO.getInstance(getContext()).initWithContentValues(values));
					
					c.moveToNext();
				}
			}
		}
		catch(Exception e){
			Log.e(TAG, "", e);
		}
		finally {
			if (c != null) {
				c.close();
			}
			
			if (handler != null) {
				handler.close();
			}
		}
		
		return contents;
	}

	/**
	 * Visszaadja az adott szülőnek a kategóriák szerint szűrt gyerek id-it
	 * @param parentId
	 * @param lang
	 * @param selectedCategoryIdList
	 * @return
	 */
	public ArrayList<Integer> getChildrenIdsSelected(int parentId, String lang, ArrayList<Integer> selectedCategoryIdList) {

		// Uses the same category filter as getChildrenOrderedAndSelected but ignores ordering,
		// returns ids only without weight sorting, and also adds -1 to an empty caller list.
		ArrayList<String> params = new ArrayList<String>();
		
		params.add(Integer.toString(parentId));
		params.add(lang);
		
		if (selectedCategoryIdList.size() == 0) {
			selectedCategoryIdList.add(-1);
		}
		
		for(Integer catId : selectedCategoryIdList) {
			params.add(Integer.toString(catId));
		}
		
		String idStringWithComma = Toolkit.repeatString("?,", selectedCategoryIdList.size());
		
		String sql = String.format("SELECT c.id FROM content AS c, content_to_category AS c2cat, content_to_content AS c2c " +
				"WHERE c.id = c2cat.content " + 
				"AND c2c.child_id = c.id " +
				"AND c2c.parent_id=? " +
				"AND c.lang=? " +
				"AND c2cat.category IN (%s) " +
				"GROUP BY c.id ", 
				idStringWithComma.substring(0, idStringWithComma.length()-1));

		ArrayList<Integer> contentIdList = new ArrayList<Integer>();
		
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
			
		Cursor c = null;

		try {
			DatabaseHandler handler = DatabaseHandler.getInstance(getContext()).open();
			c = handler.rawQuery(sql, params.toArray(new String[params.size()]));
						
			if (c != null && c.getCount() != 0) {

				c.moveToFirst();
				while (!c.isAfterLast()) {
					
					// The id column is found by name, since the query selects only c.id.
					contentIdList.add(c.getInt(c.getColumnIndex("id")));
					
					c.moveToNext();
				}
			}
		}
		catch(Exception e){
			Log.e(TAG, "", e);
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
		
		Log.d(TAG, "result size: " + contentIdList.size());
		return contentIdList;
	}
	
	/**
	 * Finds the content in this language whose next_page equals nextPage, then that content's
	 * parent in this language, and returns every child id under that parent. Example: if content
	 * 17 has next_page 40 and parent 5, nextPage 40 returns the children of 5.
	 */
	public ArrayList<Integer> selectPrevPageChildren(int nextPage, String lang) {

		String sql;
		ArrayList<String> params = new ArrayList<String>();
		
		// The three lang values and then nextPage follow the placeholder order of the outer query
		// and its two nested subqueries.
		params.add(lang);
		params.add(lang);
		params.add(lang);
		params.add(Integer.toString(nextPage));

		sql = "SELECT DISTINCT content_to_content.child_id FROM content_to_content " +
				" WHERE content_to_content.lang=? AND content_to_content.parent_id=" +
				"(select content_to_content.parent_id from content_to_content where content_to_content.lang=? " +
				"AND content_to_content.child_id=(SELECT content.id FROM content where content.lang=? and content.next_page=?))";
		Log.d(TAG, Toolkit.getSqlForLogging(sql, params));
		
		ArrayList<Integer> list = new ArrayList<Integer>();
		Cursor c = null;
	
		try {
			c = DatabaseHandler.getInstance(getContext()).open()
					.rawQuery(sql, params.toArray(new String[params.size()]));
						
			if (c != null && c.getCount() != 0) {
				
				c.moveToFirst();
				while (!c.isAfterLast()) {
					list.add(c.getInt(0));
					c.moveToNext();
				}
			}	
		}
		catch(Exception e){
			Log.e(TAG, "", e);
			// Returns null on error but an empty list when nothing matches, including when no
			// content has that next_page.
			return null;
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
		
		return list;
	}
}
