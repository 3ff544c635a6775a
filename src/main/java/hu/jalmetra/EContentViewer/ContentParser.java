/*
 * Imports content packages into the local database and extracts packaged files under the
 * application path. parseXml reads package.xml and hands each project element to parseProject,
 * which, inside one transaction, writes the project rows for each language and then calls
 * parseContent, parseFiles, parseEvent, parseGpsCategory and parseRssFeed before applying the
 * listed deletions. After that, application.xml goes to parseApplicationData, and both XML files
 * are deleted. processAudioZip extracts a zip through copyFile and marks matching file rows as
 * downloaded. The static parseStartTimestamp is shared by all runs, and copyFile compares file
 * times against it. Progress is sent as package-scoped broadcasts. initInstance must run before
 * getInstance.
 */
package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ximpleware.AutoPilot;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import hu.jalmetra.EContentViewer.Util.Decompress;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.Util.XMLHelper;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.ContentMeta;
import hu.jalmetra.EContentViewer.db.Bean.ContentToContent;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.Files;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.RssFeed;
import hu.jalmetra.EContentViewer.db.Bean.SchematicMapLinks;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentMetaDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCategoriesDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.RSSFeedDAO;
import hu.jalmetra.EContentViewer.db.DAO.SchematicMapLinksDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Holds one shared instance and drives every import step from a VTD-XML cursor, writing through
 * the DAO singletons obtained with the stored context.
 */
public class ContentParser {
	/**
	 * Context passed to the DAO and DatabaseHandler lookups; the progress broadcasts use
	 * ApplicationContext.getAppContext() instead.
	 */
	private Context mCtx = null;
	/**
	 * Created by the first initInstance call; getInstance returns null until then.
	 */
	protected static ContentParser instance;
	/**
	 * Wall-clock milliseconds taken at the start of parseXml, parsePackageInZip or
	 * processAudioZip; copyFile treats any file modified at or after this moment as already
	 * extracted in the current run.
	 */
	protected static long parseStartTimestamp;
	/**
	 * Set by parseXml from the first-run flag; when true, parseContent keeps existing child links
	 * and parseFiles skips looking up stored file rows.
	 */
	protected static boolean mInsertOnly;
	
	private static final String TAG = "ContentParser";
	
	/**
	 * Stores the context; the parse methods need it before any DAO is reached.
	 */
	public ContentParser(Context context) {
		mCtx = context;
	}
	
	/**
	 * Only the first call creates the instance; a later call with a different context is ignored
	 * and the first context stays in use.
	 */
	public static void initInstance(Context context) {
		if (instance==null) { 
			instance = new ContentParser(context);
		}
	}


	/**
	 * Extracts one zip entry to the same relative path under the application folder. Returns true
	 * when the file was written or already written during this run. Returns false when the target
	 * resolves outside the application folder, when the entry is not found, or when an exception
	 * is caught and printed.
	 */
	protected boolean copyFile(ZipFile theZipFile, String theZipEntry){
		
	    int BUFFER = 1024;
	    byte data[] = new byte[BUFFER];

	    InputStream is = null;
	    FileOutputStream fos = null;
		
		// The trailing slash is stripped so that the last path segment, not an empty string,
		// becomes the file name.
		if (theZipEntry.endsWith("/"))
			theZipEntry  = theZipEntry.replaceAll("/$", "");
		
		try { 
			// Splits the entry name at its last slash: "media/a/b.mp3" gives file "b.mp3" in
			// appPath/media/a, while "x.mp3" has lastIndexOf -1, so the name is the whole string
			// and Math.max(0, -1) = 0 yields an empty folder part, which puts the file directly in
			// the application path.
			String fileName = theZipEntry.substring(theZipEntry.lastIndexOf("/")+1);
			File relPath = new File(Path.combine(ApplicationContext.getAppPath(), theZipEntry.substring(0, Math.max(0, theZipEntry.lastIndexOf("/")))));
			File newFile = new File(relPath, fileName );

			// Canonical paths resolve ".." segments, so an entry such as "../x.mp3" resolves above
			// the application folder and is skipped instead of being written there.
			if (!isInsideFolder(new File(ApplicationContext.getAppPath()), newFile)) {
				Log.d(TAG, "skipping zip entry outside application folder: " + theZipEntry);
				return false;
			}

			// already extracted during this run
			if (newFile.exists() && (newFile.lastModified() >= parseStartTimestamp)) {
				return true;
			}
			if (!newFile.exists() || newFile.lastModified() < parseStartTimestamp) {
				// Looks up the entry by the name with its trailing slash removed, so the name
				// passed to getEntry may differ from the one listed in the archive.
				ZipEntry entry = theZipFile.getEntry(theZipEntry);
				if( entry != null ){
					is = theZipFile.getInputStream(entry);
					// Parent folders must exist before FileOutputStream can create the file.
					if (!relPath.exists())
						relPath.mkdirs();
					fos = new FileOutputStream(newFile);
					int len = 0;
					// Copies in 1024-byte chunks until read reports end of stream with -1.
					while ((len = is.read(data)) > 0) {
						fos.write(data, 0, len);
					}
					// Streams are closed in the finally block, both on this return and when an
					// exception is caught.
					return true;
				}
				else{
					return false;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		
    	// Reached only when an exception was caught above, since every other path returns earlier.
    	return false;

	}
	
	/**
	 * Compares canonical paths. The base folder itself counts as inside. The appended separator
	 * keeps a sibling such as "/app/data2" from matching the base "/app/data" by prefix alone.
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}
	
	/**
	 * Returns null if initInstance has not run yet.
	 */
	public static ContentParser getInstance() {
		return instance;
	}
	
	/**
	 * Updates project settings from application XML and returns the ids of the listed projects in
	 * document order. The input "1" is treated as having no data and returns an empty list without
	 * opening the database. Parse or database errors are logged, not thrown; the transaction then
	 * ends without being marked successful, and the list still holds any ids added before the
	 * failure.
	 */
	public ArrayList<Integer> parseApplicationData(String data ) throws Exception {
		ArrayList<Integer> toReturn = new ArrayList<Integer>();
		if (!data.equals("1")) {
			DatabaseHandler db = DatabaseHandler.getInstance(mCtx);
			try {
				db.beginTransaction();
				VTDGen vg = new VTDGen();
				vg.setDoc(data.getBytes());
				// false turns off namespace awareness for this parse.
				vg.parse(false);
				VTDNav vn = vg.getNav();
				AutoPilot ap = new AutoPilot(vn);
				// Selects only the application element whose id attribute equals this app's GUID.
				ap.selectXPath(String.format("/application[@id='%s']", ApplicationContext.getGuid()));
				Log.d(TAG, ApplicationContext.getGuid());
				
				if (ap.evalXPath() != -1) {
					XMLHelper.getIntAttrValue(vn, "application_project");
					// The application_project value becomes the default project.
					ProjectDAO.getInstance(ApplicationContext.getAppContext()).setDefaultProject(XMLHelper.getIntValue(vn, "application_project"));
					ApplicationContext.setApplicationLastUpdate(XMLHelper.getLongValue(vn, "updated"));
					VTDNav vnProjectAttribute = XMLHelper.getChildNamed("projects", vn);
					// Walks every project child: FC moves to the first matching child, and NS
					// moves to each next sibling until none remains.
					if (vnProjectAttribute.toElement(VTDNav.FC, "project")) {
						do {
							int project_id = XMLHelper.getIntAttrValue(vnProjectAttribute, "id");
							toReturn.add(project_id);
							VTDNav vnWeight = XMLHelper.getChildNamed("weight", vnProjectAttribute);
							VTDNav vnEntryPage = XMLHelper.getChildNamed("entry_page", vnProjectAttribute);
							// selectAllById returns every stored row with this id, so weight and
							// entry page are applied to the project in all of its languages; an id
							// with no stored rows changes nothing but is still returned.
							for (Project projectToUpdate : ProjectDAO.getInstance(ApplicationContext.getAppContext()).selectAllById(project_id)) {
								// Absent weight or entry_page elements leave the stored values
								// unchanged.
								if (vnWeight != null) projectToUpdate.setWeight(XMLHelper.getIntValue(vnWeight));
								if (vnEntryPage != null) projectToUpdate.setStart_page(XMLHelper.getIntValue(vnEntryPage));
								
								ProjectDAO.getInstance(ApplicationContext.getAppContext()).insertOrUpdate(projectToUpdate);
							}
						} while (vnProjectAttribute.toElement(VTDNav.NS, "project"));
					}
					// Moves the cursor back up from the project elements to their parent.
					vn.toElement(VTDNav.P);
				} else {
					Log.d(TAG, "Invalid application ID");
				}
				// Reached even when no application matched the GUID; in that case nothing has been
				// written and an empty list is returned.
				db.setTransactionSuccessful();
			}
			catch (Exception ex) {
				ex.printStackTrace();
				Log.e(TAG, "Error: " + ex.toString());
			} finally {
				db.endTransaction();
			}
		}
		return toReturn;
	}
	
	/**
	 * Upserts one content element for the given project, together with its meta entries, events,
	 * child links, GPS coordinates and schematic map links. A content with no stored row for its
	 * id and language is created only when its translated attribute is 1; otherwise the method
	 * returns before touching any related table. Scalar fields change only when their element is
	 * present, so omitted elements keep stored values. The content row itself is written last.
	 */
	public void parseContent(VTDNav vn, int project_id) {
		// Works on a copy so the caller's cursor stays on this content element for its sibling
		// walk.
		vn = vn.cloneNav();
		int content_id = XMLHelper.getIntAttrValue(vn, "id");
		String lang = XMLHelper.getAttrValue(vn, "lang");
		int translated = XMLHelper.getIntAttrValue(vn, "translated");

		Log.d(TAG, String.format("decoding content %d", content_id));
		
		VTDNav vnContentType = XMLHelper.getChildNamed("type", vn);
		VTDNav vnContentTemplateId = XMLHelper.getChildNamed("template_id", vn);
		VTDNav vnContentFavoriteItemId = XMLHelper.getChildNamed("favorite", vn);
		VTDNav vnContentStart= XMLHelper.getChildNamed("content_start", vn);
		VTDNav vnContentEnd = XMLHelper.getChildNamed("content_end", vn);
		VTDNav vnContentHelpId = XMLHelper.getChildNamed("help_id", vn);
		VTDNav vnContentNextPage = XMLHelper.getChildNamed("next_page", vn);
		VTDNav vnContentOrientation = XMLHelper.getChildNamed("orientation", vn);
		VTDNav vnContentAudioId = XMLHelper.getChildNamed("audio_file", vn);
		VTDNav vnContentSearch = XMLHelper.getChildNamed("search", vn);
		VTDNav vnContentMetaData = XMLHelper.getChildNamed("meta", vn);
		VTDNav vnShare_name=XMLHelper.getChildNamed("share_name",vn);
		VTDNav vnShare_link=XMLHelper.getChildNamed("share_link",vn);
		
		Content c = ContentDAO.getInstance(mCtx).selectByPriKey(content_id, lang);
		// An untranslated content that is not yet stored is skipped entirely, meta, events and
		// children included.
		if  (c==null && translated==1) c = new Content();
		if (c==null) return;
		
		c.setId(content_id);
		c.setLang(lang);
		c.setProject(project_id);
		// Every stored content is marked translated, whatever the attribute said.
		c.setTranslated(1);
		
		if (vnContentType!=null) {
			c.setType(XMLHelper.getIntValue(vnContentType));
		}
		if (vnContentTemplateId!=null) {
			c.setTemplate_id(XMLHelper.getIntValue(vnContentTemplateId));
		}
		if (vnContentStart!=null) {
			c.setContent_start(XMLHelper.getTextValue(vnContentStart).replaceAll("file://@ANDROID_PACKAGE_PATH@/www/res/", ""));
		}
		if (vnContentEnd!=null) {
			c.setContent_end(XMLHelper.getTextValue(vnContentEnd).replaceAll("file://@ANDROID_PACKAGE_PATH@/www/res/", ""));
		}
		if (vnContentHelpId!=null) {
			c.setHelp_id(XMLHelper.getIntValue(vnContentHelpId));
		}
		if (vnContentNextPage!=null) {
			c.setNext_page_id(XMLHelper.getIntValue(vnContentNextPage));
		}
		if (vnContentFavoriteItemId!=null) {
			c.setFavoriteItemId(XMLHelper.getIntValue(vnContentFavoriteItemId));
		}
		if (vnContentOrientation!=null) {
			c.setOrientation(XMLHelper.getTextValue(vnContentOrientation));
		}
		if (vnContentAudioId!=null) {
			c.setAudioId(XMLHelper.getIntValue(vnContentAudioId));
		}
		if (vnContentSearch!=null) {
			c.setSearch(XMLHelper.getTextValue(vnContentSearch));
		}
		if (vnContentMetaData!=null) {
			c.setMeta(XMLHelper.getTextValue(vnContentMetaData));
		}
		if (vnShare_name!=null){
			c.setShareName(XMLHelper.getTextValue(vnShare_name));
		}
		if (vnShare_link!=null){
			c.setShareLink(XMLHelper.getTextValue(vnShare_link));
		}
		
		VTDNav vnMeta_data = XMLHelper.getChildNamed("meta_data", vn);
		// Meta rows are keyed by content id and key only, so the language of this content plays no
		// part in them.
		if (vnMeta_data != null) {
			VTDNav vnMeta = XMLHelper.getChildNamed("meta", vnMeta_data);
			while (vnMeta != null) {
				parseMeta(vnMeta, content_id);
				vnMeta = XMLHelper.getNextSiblingNamed("meta", vnMeta);
			}
		}
		
		VTDNav vnEvents = XMLHelper.getChildNamed("events", vn);
		if (vnEvents != null) {
			VTDNav vnEventItem = XMLHelper.getChildNamed("event", vnEvents);
			while (vnEventItem != null) {
				// Events found under a content are linked to it; project-level events get content
				// id 0 from parseProject.
				parseEvent(vnEventItem, project_id, content_id, lang);
				vnEventItem = XMLHelper.getNextSiblingNamed("event", vnEventItem);
			}
		}

		
		VTDNav vnChildren = XMLHelper.getChildNamed("children", vn);
		if (vnChildren != null) {
			// On later runs, existing child links for this content, project and language are
			// removed first, so children dropped from the package disappear. On the first run
			// there is nothing to remove.
			if (!mInsertOnly) {
				ContentToContentDAO.getInstance(mCtx).deleteById(content_id, project_id, lang);
			}
			VTDNav vnChildItem = XMLHelper.getChildNamed("child", vnChildren);
			while (vnChildItem != null) {
				int child_id = XMLHelper.getIntAttrValue(vnChildItem, "id");
				VTDNav vnChildItemWeight = XMLHelper.getChildNamed("weight", vnChildItem);
				ContentToContent cc = ContentToContentDAO.getInstance(mCtx).selectByPriKey(content_id, child_id, lang);
				if (cc==null) cc = new ContentToContent();
				if (cc.getLang()!=lang) cc = new ContentToContent();
				// The link record is filled completely each time, so an existing row and a new one
				// end up with the same values.
				cc.setParentId(content_id);
				cc.setChildId(child_id);
				cc.setWeight(XMLHelper.getIntValue(vnChildItemWeight));
				cc.setLang(lang);
				cc.setProjectId(project_id);
				// A failed link write is only logged; the loop continues with the next child.
				if (!ContentToContentDAO.getInstance(mCtx).insertOrUpdate(cc)) {
					Log.d(TAG, String.format("failed to insert content_to_content with parent_id %d and child_id %d to database", 
					content_id, child_id));
				}
				vnChildItem = XMLHelper.getNextSiblingNamed("child", vnChildItem);
			}
		}

		
		VTDNav vnGpsCoordinates = XMLHelper.getChildNamed("gps_coordinates", vn);
		if (vnGpsCoordinates != null) {
			VTDNav vnGpsCoordinateItem = XMLHelper.getChildNamed("gps_coordinate", vnGpsCoordinates);
			while (vnGpsCoordinateItem != null) {
				// The argument order here is content id first, then project id, matching
				// parseGpsCoordinate's signature.
				parseGpsCoordinate(vnGpsCoordinateItem, content_id, project_id);
				vnGpsCoordinateItem = XMLHelper.getNextSiblingNamed("gps_coordinate", vnGpsCoordinateItem);
			}
		}
		
		VTDNav vnSchematicMapLinks = XMLHelper.getChildNamed("schematic_map_links", vn);
		if (vnSchematicMapLinks != null) {
			VTDNav vnSchematicMapLinkItem = XMLHelper.getChildNamed("schematic_map_link", vnSchematicMapLinks);
			while (vnSchematicMapLinkItem != null) {
				// Each link overwrites the previous one, so the content keeps the id of the last
				// link; if that link's write fails, its id is 0.
				c.setSchematic_map_link_id(parseSchematicMapLink(vnSchematicMapLinkItem, content_id, lang));
				vnSchematicMapLinkItem = XMLHelper.getNextSiblingNamed("schematic_map_link", vnSchematicMapLinkItem);
			}
		}
		
		// Saved after the schematic links so the row carries the final link id.
		if (!ContentDAO.getInstance(mCtx).insertOrUpdate(c)) {
			Log.d(TAG, String.format("failed to insert content with id %d to database", c.getId()));
		}	
	}
	
	/**
	 * Upserts one key/value meta entry for a content. A missing key element yields the key "", and
	 * a missing value element keeps any stored value. The lookup is by content id and key, so a
	 * repeated key updates the same row.
	 */
	protected void parseMeta(VTDNav vn, int content_id) {
		vn = vn.cloneNav();
		VTDNav vnKey = XMLHelper.getChildNamed("key", vn);
		VTDNav vnValue = XMLHelper.getChildNamed("value", vn);
		String key = "";
		if (vnKey != null) {
			key = XMLHelper.getTextValue(vnKey);
		}
		ContentMeta c = ContentMetaDAO.getInstance(mCtx).selectByPriKey(content_id, key);
		if (c==null) {
			c = new ContentMeta();
		}
		c.setContent_id(content_id);
		c.setKey(key);
		if (vnValue != null) {
			c.setValue(XMLHelper.getTextValue(vnValue));
		}
		if (!ContentMetaDAO.getInstance(mCtx).insertOrUpdate(c)) {
			Log.d(TAG, String.format("failed to insert content meta with content_id %d and key %s into database.", 
			c.getContent_id(), c.getKey()));
		}
	}
	
	/**
	 * Upserts one event, a GPS coordinate row for it and one instance per dated occurrence. A
	 * missing lang attribute falls back to the caller's language. Lat and lng are always written
	 * to the coordinate, even when those elements are absent. Any failed write is logged and stops
	 * the method, so later dates are not stored; earlier writes stay in the caller's transaction.
	 */
	protected void parseEvent(VTDNav vn, int project_id, int content_id, String lang) {
		vn = vn.cloneNav();
		int event_id = XMLHelper.getIntAttrValue(vn, "id");
		String event_lang = XMLHelper.getAttrValue(vn, "lang");
		if (event_lang==null) event_lang = lang;
		Log.d(TAG, String.format("decoding event %d", event_id));
		
		VTDNav vnTitle = XMLHelper.getChildNamed("title", vn);
		VTDNav vnDescription = XMLHelper.getChildNamed("description", vn);
		VTDNav vnLocation = XMLHelper.getChildNamed("location", vn);
		VTDNav vnTimezone = XMLHelper.getChildNamed("timezone", vn);
		VTDNav vnLat = XMLHelper.getChildNamed("lat", vn);
		VTDNav vnLng = XMLHelper.getChildNamed("lng", vn);
		VTDNav vnListImage = XMLHelper.getChildNamed("list_image", vn);
		VTDNav vnPageImage = XMLHelper.getChildNamed("page_image", vn);
		
		Event event = EventDAO.getInstance(mCtx).selectByPriKey(event_id, event_lang);
		if (event == null) {
			event = new Event();
		}
		event.setEventId(event_id);
		event.setProjectId(project_id);
		event.setContentId(content_id);
		event.setLang(event_lang);
		// The URL is cleared on every import.
		event.setUrl("");
		
		if (vnTitle != null) {
			event.setTitle(XMLHelper.getTextValue(vnTitle));
		}
		if (vnDescription != null) {
			event.setDescription(XMLHelper.getTextValue(vnDescription));
		}
		if (vnLocation != null) {
			event.setLocation(XMLHelper.getTextValue(vnLocation));
		}
		if (vnTimezone != null) {
			event.setTimezone(XMLHelper.getTextValue(vnTimezone));
		}
		if (vnListImage != null) {
			event.setListimageId(XMLHelper.getIntValue(vnListImage));
		}
		if (vnPageImage != null) {
			event.setPageimageId(XMLHelper.getIntValue(vnPageImage));
		}
		
		GpsCoordinates gpsLocation = null;
		
		// An event stored earlier brings its coordinate id, so its existing coordinate row is
		// reused.
		if (event.getGpsCoordinateId() > 0) {
			gpsLocation = GpsCoordinatesDAO.getInstance(mCtx).selectByPriKey(event.getGpsCoordinateId(), lang);
		}
		
		if (gpsLocation == null) {
			gpsLocation = new GpsCoordinates();
			gpsLocation.setProjectId(project_id);
			gpsLocation.setContentId(content_id);
		}
		// A new coordinate row takes the event's coordinate id, or the next free one, which the
		// event is linked to below.
		if (gpsLocation.getGpsCoordinateId() == 0) {
			// For example, a new event has coordinate id 0, so selectNextId supplies the id; an
			// event already linked to id 7 whose coordinate row is missing recreates row 7.
			gpsLocation.setGpsCoordinateId(event.getGpsCoordinateId() > 0 ? event.getGpsCoordinateId() : GpsCoordinatesDAO.getInstance(mCtx).selectNextId());
		}
		
		gpsLocation.setLang(lang);
		gpsLocation.setGpsLat(XMLHelper.getDoubleValue(vnLat));
		gpsLocation.setGpsLng(XMLHelper.getDoubleValue(vnLng));
		// The coordinate takes the event title and an empty description, overwriting whatever was
		// stored.
		gpsLocation.setTitle(event.getTitle());
		gpsLocation.setDescription("");
		
		if (!GpsCoordinatesDAO.getInstance(mCtx).insertOrUpdate(gpsLocation)) {
			Log.d(TAG, String.format("failed to insert event item with id %d to database: could not insert gps coordinate with id %d", 
			event.getEventId(), gpsLocation.getGpsCoordinateId()));
			// Without a stored coordinate, the event itself is not written.
			return;
		}
		// The link is set only after the coordinate write succeeds, so the event never points at
		// an unwritten row.
		event.setGpsCoordinateId(gpsLocation.getGpsCoordinateId());
		
		if (!EventDAO.getInstance(mCtx).insertOrUpdate(event)) {
			Log.d(TAG, String.format("failed to insert event item with id %d to database", 
			event.getEventId()));
			return;
		}		
		
		VTDNav vnDates = XMLHelper.getChildNamed("dates", vn);
		if (vnDates != null) {
		
			VTDNav vnDate = XMLHelper.getChildNamed("date", vnDates);
			
			while (vnDate != null) {
				VTDNav vnEventStart= XMLHelper.getChildNamed("start", vnDate);
				VTDNav vnEventEnd = XMLHelper.getChildNamed("end", vnDate);

				if (vnEventStart!=null) {
					// Instances are matched by event id, language and start time in milliseconds,
					// so a date whose start time changed becomes a new instance and the old one is
					// left in place.
					long startInMillis = Toolkit.dateStringToLong(XMLHelper.getTextValue(vnEventStart), "yyyy-MM-dd HH:mm");
					EventInstance eventInstance = EventInstanceDAO.getInstance(mCtx).selectByEventID(event_id, event_lang, startInMillis);
					if (eventInstance == null) eventInstance = new EventInstance();
					// The event id is stored on the instance as a string.
					eventInstance.setEventId("" + event_id);
					eventInstance.setEventLang(event_lang);
					eventInstance.setStart(startInMillis);

					if (vnEventEnd != null && !"".equals(XMLHelper.getTextValue(vnEventEnd))) {
						long endInMillis = Toolkit.dateStringToLong(XMLHelper.getTextValue(vnEventEnd), "yyyy-MM-dd HH:mm");
						eventInstance.setEnd(endInMillis);
					} else {
						// A missing or empty end element stores -1, which the next step reads as
						// all-day.
						eventInstance.setEnd(-1);
					}
					
					// an instance without end time is an all-day event
					eventInstance.setAllDay(eventInstance.getEnd() == -1 ? 1 : 0);
					
					if (!EventInstanceDAO.getInstance(mCtx).insertOrUpdate(eventInstance)) {
						Log.d(TAG, String.format("failed to insert event instance item with id %d to database", 
						eventInstance.getEventInstanceId()));
						return;
					}

				}
				vnDate = XMLHelper.getNextSiblingNamed("date", vnDate);
			}
		}		
	}
	
	protected void parseFiles(VTDNav vn, int project_id) {
		vn = vn.cloneNav();
		int file_id = XMLHelper.getIntAttrValue(vn, "id");
		int content_id = XMLHelper.getIntAttrValue(vn, "content");
		String lang = XMLHelper.getAttrValue(vn, "lang");
		String appPath = ApplicationContext.getAppPath();
		
		VTDNav vnFilePath = XMLHelper.getChildNamed("path", vn);
		Files f = null;
		// On the first run no stored row is looked up, so a new row is always built.
		if (!mInsertOnly) f = FileDAO.getInstance(mCtx).selectByPriKey(file_id, content_id, lang);
		if (f==null) f = new Files();
		f.setFileId(file_id);
		f.setContentId(content_id);
		f.setProjectId(project_id);
		f.setPath(XMLHelper.getTextValue(vnFilePath).replaceAll("@ANDROID_PACKAGE_PATH@/www/res", appPath));
		f.setLang(lang);
		// Reset on every import, so the flag reflects only whether the file exists now.
		f.setDownloaded(0);
		if (new File(f.getPath().replaceAll("file://", "")).exists()) {
			f.setDownloaded(1);
		}
		if (!FileDAO.getInstance(mCtx).insertOrUpdate(f)) {
			Log.d(TAG, String.format("failed to insert file with file_id %d and content_id %d to database", 
			file_id, content_id));
		}
	}

	/**
	 * Upserts one GPS category in its own language and in every language named by its
	 * translations. The rows are collected in a table keyed by language, so each language is
	 * written once. The base row keeps stored values for any absent name or icon.
	 */
	protected void parseGpsCategory(VTDNav vn, int project_id) {
		vn = vn.cloneNav();
		int category_id = XMLHelper.getIntAttrValue(vn, "id");
		String lang = XMLHelper.getAttrValue(vn, "lang");
		
		VTDNav vnName = XMLHelper.getChildNamed("name", vn);
		VTDNav vnIcon = XMLHelper.getChildNamed("icon", vn);
		Hashtable<String, GpsCategories> htGpsCategories = new Hashtable<String, GpsCategories>();

		GpsCategories cat = null;
		cat = GpsCategoriesDAO.getInstance(mCtx).selectByPriKey(category_id, lang);
		
		if (cat == null) {
			cat = new GpsCategories();
		}
		
		cat.setGpsCategoryId(category_id);
		cat.setLang(lang);
		cat.setProjectId(project_id);
		htGpsCategories.put(lang, cat);
		
		if (vnName != null) {
			// Removes the package placeholder prefix from the name text.
			cat.setName(XMLHelper.getTextValue(vnName).replaceAll("@ANDROID_PACKAGE_PATH@/www/res/", ""));
		}
		if (vnIcon != null) {
			cat.setIcon(XMLHelper.getIntValue(vnIcon));
		}

		VTDNav vnTranslations = XMLHelper.getChildNamed("translations", vn);
		if (vnTranslations != null) {

			VTDNav vnTranslationItem = XMLHelper.getChildNamed("translation", vnTranslations);
			while (vnTranslationItem != null) {	
						
				String tag = XMLHelper.getAttrValue(vnTranslationItem, "tag");
				String translationLang = XMLHelper.getAttrValue(vnTranslationItem, "lang");
				String value = XMLHelper.getTextValue(vnTranslationItem, "value");
				// The first translation for a new language clones the category. A name
				// translation sets the name of the category for that language.
				if (htGpsCategories.containsKey(translationLang)) {
					if ("name".equals(tag)) htGpsCategories.get(translationLang).setName(value);
				} else {
					// The copy is taken after the base name and icon are set, so a translation
					// whose tag is not "name" still carries the base name.
					GpsCategories translatedCategory = (GpsCategories) cat.copy();
					translatedCategory.setLang(translationLang);
					if ("name".equals(tag)) translatedCategory.setName(value);
					htGpsCategories.put(translationLang, translatedCategory);
				}
				vnTranslationItem = XMLHelper.getNextSiblingNamed("translation", vnTranslationItem);
			}
		}
		// Hashtable iteration order is unspecified, so languages are written in no fixed order.
		for (GpsCategories category_item : htGpsCategories.values()) {
			if (!GpsCategoriesDAO.getInstance(mCtx).insertOrUpdate(category_item)) {
				Log.d(TAG, String.format("failed to insert project with id %d into database.", 
				category_item.getGpsCategoryId()));
			}
		}
	}
	
	/**
	 * Upserts one GPS coordinate keyed by id and language; gps_x is stored as latitude and gps_y
	 * as longitude. Absent elements keep stored values, while project and content are always
	 * overwritten with the caller's ids.
	 */
	protected void parseGpsCoordinate(VTDNav vn, int content_id, int project_id) {
		vn = vn.cloneNav();
		
		int gpsCoordinateId = XMLHelper.getIntAttrValue(vn, "id");
		String lang = XMLHelper.getAttrValue(vn, "lang");

		VTDNav vnType = XMLHelper.getChildNamed("type", vn);
		VTDNav vnGpsX = XMLHelper.getChildNamed("gps_x", vn);
		VTDNav vnGpsY = XMLHelper.getChildNamed("gps_y", vn);
		VTDNav vnGpsCategory = XMLHelper.getChildNamed("gps_category", vn);
		VTDNav vnTitle = XMLHelper.getChildNamed("title", vn);
		VTDNav vnDescription = XMLHelper.getChildNamed("description", vn);
		
		GpsCoordinates gpsCoordinate = GpsCoordinatesDAO.getInstance(mCtx).selectByPriKey(gpsCoordinateId, lang);
		if (gpsCoordinate == null) {
			gpsCoordinate = new GpsCoordinates();
		}
		
		gpsCoordinate.setGpsCoordinateId(gpsCoordinateId);
		gpsCoordinate.setLang(lang);
		gpsCoordinate.setProjectId(project_id);
		gpsCoordinate.setContentId(content_id);
		
		if (vnType != null) {
			gpsCoordinate.setType(XMLHelper.getIntValue(vnType));
		}
		if (vnGpsX != null) {
			gpsCoordinate.setGpsLat(XMLHelper.getDoubleValue(vnGpsX));
		}
		if (vnGpsY != null) {
			gpsCoordinate.setGpsLng(XMLHelper.getDoubleValue(vnGpsY));
		}
		if (vnGpsCategory != null) {
			gpsCoordinate.setGpsCategoryId(XMLHelper.getIntValue(vnGpsCategory));
		}
		if (vnTitle != null) {
			gpsCoordinate.setTitle(XMLHelper.getTextValue(vnTitle));
		}
		if (vnDescription != null) {
			gpsCoordinate.setDescription(XMLHelper.getTextValue(vnDescription));
		}
		if (!GpsCoordinatesDAO.getInstance(mCtx).insertOrUpdate(gpsCoordinate)) {
			Log.d(TAG, String.format("failed to insert gps coordinate with id %d into database.", 
			gpsCoordinate.getGpsCoordinateId()));
		}
	}
	
	/**
	 * Records the run start and extracts the package archive into the application path. Any
	 * exception is wrapped in an ApplicationException.
	 */
	public void parsePackageInZip(String packagePath) throws Exceptions.ApplicationException {
		Log.d(TAG, "parsePackageInZip: " + packagePath);
		parseStartTimestamp = System.currentTimeMillis();
		try {
			Log.d(TAG, "parseXmlData: " + ApplicationContext.getAppPath());
			Log.d(TAG, "path: " + packagePath);
			String appPath = ApplicationContext.getAppPath();
			Decompress d = new Decompress(packagePath, appPath,true);
			d.doWork();
		} catch (Exception ex) {
			throw new Exceptions.ApplicationException("Exception", ex);
		}		
	}
	
	/**
	 * Imports one project element inside a single transaction: project rows per language, then
	 * contents, files, events, categories and RSS items, then the deletions. Any exception is
	 * logged, rolls back the whole project and is rethrown.
	 */
	protected void parseProject(VTDNav vn) throws Exception {
		// The handler is obtained before the try block so the finally clause can always end the
		// transaction.
		DatabaseHandler db = DatabaseHandler.getInstance(mCtx);
		vn = vn.cloneNav();
		try {
			
			// The database is opened before the transaction that covers every write for this
			// project.
			db.open();
			db.beginTransaction();
			int project_id = XMLHelper.getIntAttrValue(vn, "id");
			String lang = XMLHelper.getAttrValue(vn, "lang");
			
			VTDNav vnName = XMLHelper.getChildNamed("name", vn);
			VTDNav vnImportELementCount = XMLHelper.getChildNamed("import_element_count", vn);
			VTDNav vnVersion = XMLHelper.getChildNamed("version", vn);
			VTDNav vnPublishDate = XMLHelper.getChildNamed("publish_date", vn);
			VTDNav vnFavoritePage = XMLHelper.getChildNamed("favorite_page", vn);
			VTDNav vnCalendarPage = XMLHelper.getChildNamed("calendar_page", vn);
			VTDNav vnEventListPage = XMLHelper.getChildNamed("event_list_page", vn);
			VTDNav vnEventListItemPage = XMLHelper.getChildNamed("event_list_item_page", vn);
			VTDNav vnEventPage = XMLHelper.getChildNamed("event_page", vn);
			VTDNav vnSearchPage = XMLHelper.getChildNamed("search_page", vn);
			VTDNav vnHelpPage = XMLHelper.getChildNamed("help_page", vn);
			VTDNav vnFramework = XMLHelper.getChildNamed("framework", vn);
			VTDNav vnCollectGps = XMLHelper.getChildNamed("collect_gps", vn);
			VTDNav vnCollectAudio= XMLHelper.getChildNamed("collect_audio", vn);
			VTDNav vnCollectEvents = XMLHelper.getChildNamed("collect_events", vn);
			VTDNav vnCollectRss= XMLHelper.getChildNamed("collect_rss", vn);
			VTDNav vnDefaultTimezone= XMLHelper.getChildNamed("default_timezone", vn);
			VTDNav vnProjectWeight= XMLHelper.getChildNamed("weight", vn);
			VTDNav vnProjectCanShare = XMLHelper.getChildNamed("can_share", vn);
			
			// Holds one project row per language; the first entry is the element's own language.
			Hashtable<String, Project> projectsForLanguee = new Hashtable<String, Project>();
			
			Project p = ProjectDAO.getInstance(mCtx).selectByPriKey(project_id, lang);
			if (p == null) { 
				p = new Project();
			}
			p.setId(project_id);
			p.setLang(lang);
			projectsForLanguee.put(lang, p);
			// The element's language is recorded as the project's default language.
			p.setDefault_lang(lang);
			
			if (vnName != null) {
				p.setName(XMLHelper.getTextValue(vnName));
			} 
			if (vnImportELementCount != null) {
				// Sets the progress maximum and resets progress to 0. Only contents, files and
				// events send increments further down; categories and RSS items do not.
				sendMax(XMLHelper.getIntValue(vnImportELementCount));
				sendProgress(0);
			}
			if (vnVersion != null) {
				p.setVersion(XMLHelper.getIntValue(vnVersion));
			}
			if (vnFramework != null) {
				p.setFramework(XMLHelper.getIntValue(vnFramework));
			}
			if (vnPublishDate != null) {
				// The stored publish date is kept as the previous one before it is replaced; a new
				// project passes on whatever value a fresh Project holds.
				p.setPrev_Publish_date( p.getPublish_date());
				p.setPublish_date(XMLHelper.getLongValue(vnPublishDate));
			}
			if (vnFavoritePage != null) {
				p.setFavorite_page(XMLHelper.getIntValue(vnFavoritePage));
			}
			if (vnHelpPage != null) {
				p.setHelp_page(XMLHelper.getIntValue(vnHelpPage));
			}
			if (vnCalendarPage != null) {
				p.setCalendar_page(XMLHelper.getIntValue(vnCalendarPage));
			}
			if (vnEventListPage != null) {
				p.setEvent_list_page(XMLHelper.getIntValue(vnEventListPage));
			}
			if (vnEventListItemPage != null) {
				p.setEvent_list_item_page(XMLHelper.getIntValue(vnEventListItemPage));
			}			
			if (vnEventPage != null) {
				p.setEvent_page(XMLHelper.getIntValue(vnEventPage));
			}		
			if (vnSearchPage != null) {
				p.setSearch_page(XMLHelper.getIntValue(vnSearchPage));
			}
			if (vnDefaultTimezone != null) {
				p.setDefault_timezone(XMLHelper.getTextValue(vnDefaultTimezone));
			}
			if (vnCollectGps != null) {
				p.setCollect_gps(XMLHelper.getIntValue(vnCollectGps));
			}
			if (vnCollectAudio != null) {
				p.setCollect_audio(XMLHelper.getIntValue(vnCollectAudio));
			}
			if (vnCollectEvents != null) {
				p.setCollect_events(XMLHelper.getIntValue(vnCollectEvents));
			}
			if (vnCollectRss != null) {
				p.setCollect_rss(XMLHelper.getIntValue(vnCollectRss));
			}
			if (vnProjectCanShare != null) {
				p.setCanShare(XMLHelper.getIntValue(vnProjectCanShare));
			}
			if (vnProjectWeight != null) {
				p.setWeight(XMLHelper.getIntValue(vnProjectWeight));
			}					
			VTDNav vnLangs = XMLHelper.getChildNamed("languages", vn);
			if (vnLangs != null) {
				VTDNav vnLang = XMLHelper.getChildNamed("language", vnLangs);
				while (vnLang != null) {	
					String extra_lang = XMLHelper.getAttrValue(vnLang, "id");
					if (!projectsForLanguee.containsKey(extra_lang)) {
						// Copies are made after all base fields are set, so each extra language
						// inherits them. The copy, not any stored row for that language, is what
						// gets written.
						Project extraLangProject = (Project) p.copy();
						extraLangProject.setLang(extra_lang);
						projectsForLanguee.put(extra_lang, extraLangProject);
					} 
					vnLang = XMLHelper.getNextSiblingNamed("language", vnLang);
				}
				
			}
			VTDNav vnTranslations = XMLHelper.getChildNamed("translations", vn);
			if (vnTranslations != null) {

				VTDNav vnTranslationItem = XMLHelper.getChildNamed("translation", vnTranslations);
				while (vnTranslationItem != null) {	
							
					String tag = XMLHelper.getAttrValue(vnTranslationItem, "tag");
					String translationLang = XMLHelper.getAttrValue(vnTranslationItem, "lang");
					String value = XMLHelper.getTextValue(vnTranslationItem, "value");
					// Translations for languages absent from the languages list are ignored;
					// parseGpsCategory instead creates rows for them.
					if (projectsForLanguee.containsKey(translationLang)) {
						if ("name".equals(tag)) projectsForLanguee.get(translationLang).setName(value);
					} 
					vnTranslationItem = XMLHelper.getNextSiblingNamed("translation", vnTranslationItem);
				}
			}			

			for (Project project_item : projectsForLanguee.values()) {
				if (!ProjectDAO.getInstance(mCtx).insertOrUpdate(project_item)) {
					Log.d(TAG, String.format("failed to insert project with id %d into database.", 
					project_item.getId()));
				}
			}
			
			VTDNav vnContents  = XMLHelper.getChildNamed("contents", vn);
			if (vnContents != null) {
				VTDNav vnContent  = XMLHelper.getChildNamed("content", vnContents);
				
				while (vnContent != null ) {
					parseContent(vnContent, project_id);
					sendIncrement();
					vnContent = XMLHelper.getNextSiblingNamed("content", vnContent);
				}
			}
			VTDNav vnFiles = XMLHelper.getChildNamed("files", vn);
			if (vnFiles!=null) {
				VTDNav vnfile = XMLHelper.getChildNamed("file", vnFiles);
				while (vnfile != null) {
					parseFiles(vnfile, project_id);
					sendIncrement();
					vnfile = XMLHelper.getNextSiblingNamed("file", vnfile);
				}
			}
			VTDNav vnEvents = XMLHelper.getChildNamed("events", vn);
			if (vnEvents != null) {
				VTDNav vnEventItem = XMLHelper.getChildNamed("event", vnEvents);
				while (vnEventItem != null) {
					// Project-level events are stored with content id 0.
					parseEvent(vnEventItem, project_id, 0, lang);
					sendIncrement();
					vnEventItem = XMLHelper.getNextSiblingNamed("event", vnEventItem);
				}
			}
			
			VTDNav vnGpsCategories = XMLHelper.getChildNamed("gps_categories", vn);
			if (vnGpsCategories != null) {
				VTDNav vnGpsCategoryItem = XMLHelper.getChildNamed("gps_category", vnGpsCategories);
				while (vnGpsCategoryItem != null) {
					parseGpsCategory(vnGpsCategoryItem, project_id);
					vnGpsCategoryItem = XMLHelper.getNextSiblingNamed("gps_category", vnGpsCategoryItem);
				}
			}
			
			VTDNav vnRssItems = XMLHelper.getChildNamed("rss", vn);
			if (vnRssItems != null) {
				VTDNav vnRssItem = XMLHelper.getChildNamed("rss_item", vnRssItems);
				while (vnRssItem != null) {
					parseRssFeed(vnRssItem, project_id);
					vnRssItem = XMLHelper.getNextSiblingNamed("rss_item", vnRssItem);
				}
			}
			
			// Deletions run after all inserts, so an item that appears both in the data and in a
			// deletion list ends up deleted.
			VTDNav vnDeletedContents = XMLHelper.getChildNamed("deleted_contents", vn);
			if (vnDeletedContents != null) {
				VTDNav vnDeletedContent = XMLHelper.getChildNamed("deleted_page", vnDeletedContents);
				while (vnDeletedContent != null) {
					int deleted_content_id = XMLHelper.getIntAttrValue(vnDeletedContent, "id");
					String deleted_content_lang = XMLHelper.getAttrValue(vnDeletedContent, "lang");
					ContentDAO.getInstance(mCtx).delete(deleted_content_id, deleted_content_lang);
					vnDeletedContent = XMLHelper.getNextSiblingNamed("deleted_page", vnDeletedContent);
				}
			}
			
			VTDNav vnDeletedEvents = XMLHelper.getChildNamed("deleted_events", vn);
			if (vnDeletedEvents != null) {
				VTDNav vnDeletedEvent = XMLHelper.getChildNamed("deleted_event", vnDeletedEvents);
				while (vnDeletedEvent != null) {
					int deleted_event_id = XMLHelper.getIntAttrValue(vnDeletedEvent, "id");
					// For deleted events, only instances are removed through EventInstanceDAO; the
					// event rows are not touched here.
					EventInstanceDAO.getInstance(mCtx).deleteByEventId(deleted_event_id);
					vnDeletedEvent = XMLHelper.getNextSiblingNamed("deleted_event", vnDeletedEvent);
				}
			}
			
			VTDNav vnDeletedRssLinks = XMLHelper.getChildNamed("deleted_rss_links", vn);
			if (vnDeletedRssLinks != null) {
				VTDNav vnDeletedRssLink = XMLHelper.getChildNamed("deleted_rss_link", vnDeletedRssLinks);
				while (vnDeletedRssLink != null) {
					int deleted_rss_link_id = XMLHelper.getIntAttrValue(vnDeletedRssLink, "id");
					RSSFeedDAO.getInstance(mCtx).delete(deleted_rss_link_id);
					vnDeletedRssLink = XMLHelper.getNextSiblingNamed("deleted_rss_link", vnDeletedRssLink);
				}
			}
			
			VTDNav vnDeletedGpsCategories = XMLHelper.getChildNamed("deleted_gps_categories", vn);
			if (vnDeletedGpsCategories != null) {
				VTDNav vnDeletedGpsCategory = XMLHelper.getChildNamed("deleted_gps_category", vnDeletedGpsCategories);
				while (vnDeletedGpsCategory != null) {
					int deleted_gps_category_id = XMLHelper.getIntAttrValue(vnDeletedGpsCategory, "id");
					GpsCategoriesDAO.getInstance(mCtx).delete(deleted_gps_category_id);
					vnDeletedGpsCategory = XMLHelper.getNextSiblingNamed("deleted_gps_category", vnDeletedGpsCategory);
				}
			}

			db.setTransactionSuccessful();	
		} catch (Exception ex) {
			Log.d(TAG, String.format("Error:\n%s", ex.toString()));
			ex.printStackTrace();
			// The exception is rethrown after endTransaction runs without
			// setTransactionSuccessful, so this project's writes are not kept and parseXml stops
			// before any later project.
			throw ex;
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Upserts one RSS item by id and language. Id, project and language are set only when a new
	 * row is built, so an existing row keeps its project. Name and URL change only when their
	 * elements are present.
	 */
	protected void parseRssFeed(VTDNav vn, int project_id) {
		vn = vn.cloneNav();
		int rss_id = XMLHelper.getIntAttrValue(vn, "id");
		Log.d(TAG, String.format("decoding rss item %d", rss_id));
		
		VTDNav vnName = XMLHelper.getChildNamed("name", vn);
		VTDNav vnUrl = XMLHelper.getChildNamed("url", vn);	
		String rssLang = XMLHelper.getAttrValue(vn, "lang");
		
		RssFeed rssItem = RSSFeedDAO.getInstance(mCtx).selectByPriKey(rss_id, rssLang);
		if (rssItem==null) {
			rssItem = new RssFeed();
			rssItem.setRss_feed_id(rss_id);
			rssItem.setProject_id(project_id);
			rssItem.setLang(rssLang);
		}
		if (vnName!=null) {
			rssItem.setTitle(XMLHelper.getTextValue(vnName));
		}
		if (vnUrl!=null) {
			rssItem.setUrl(XMLHelper.getTextValue(vnUrl));
		}
		if(!RSSFeedDAO.getInstance(mCtx).insertOrUpdate(rssItem)) {
			Log.d(TAG, String.format("failed to insert rss item with id %d to database", 
					rssItem.getRss_feed_id()));
		}
	}

	/**
	 * Upserts one schematic map link by its id. Returns that id, or 0 when the write fails, and
	 * parseContent stores the result on the content.
	 */
	protected int parseSchematicMapLink(VTDNav vn, int contentId, String lang) {
		vn = vn.cloneNav();
		int id = XMLHelper.getIntAttrValue(vn, "id");
		Log.d(TAG, String.format("decoding schematic map link %d", id));
		
		VTDNav vnName = XMLHelper.getChildNamed("name", vn);
		VTDNav vnType = XMLHelper.getChildNamed("type", vn);	
		VTDNav vnSchematicMapPage = XMLHelper.getChildNamed("schematic_map_page", vn);
		VTDNav vnCoordX = XMLHelper.getChildNamed("coord_x", vn);
		VTDNav vnCoordY = XMLHelper.getChildNamed("coord_y", vn);
		VTDNav vnSchematicFile = XMLHelper.getChildNamed("schematic_file", vn);
		
		// The lookup uses the id alone, without the content or language.
		SchematicMapLinks item = SchematicMapLinksDAO.getInstance(mCtx).selectById(id);
		if (item==null) {
			item = new SchematicMapLinks();
		}
		item.setId(id);
		if (vnName != null) {
			item.setName(XMLHelper.getTextValue(vnName));
		}
		if (vnType != null) {
			item.setType(XMLHelper.getIntValue(vnType));
		}
		if (vnSchematicMapPage != null) {
			// The schematic_map_page value is stored as the link's content id.
			item.setContentId(XMLHelper.getIntValue(vnSchematicMapPage));
		}
		if (vnCoordX != null) {
			item.setCoordX(XMLHelper.getIntValue(vnCoordX));
		}
		if (vnCoordY != null) {
			item.setCoordY(XMLHelper.getIntValue(vnCoordY));
		}
		if (vnSchematicFile != null) {
			item.setImageId(XMLHelper.getIntValue(vnSchematicFile));
		}
		if(!SchematicMapLinksDAO.getInstance(mCtx).insertOrUpdate(item)) {
			Log.d(TAG, String.format("failed to insert schematic map link with id %d to database", 
				item.getId()));
			return 0;
		}
		return id;
	}
			
	/**
	 * Runs the full XML import from package.xml in the application path. Each project is committed
	 * in its own transaction, so a failure keeps the projects already committed and skips the
	 * rest. application.xml, when present, is applied afterwards. Every exception is wrapped in an
	 * ApplicationException.
	 */
	public void parseXml() throws Exceptions.ApplicationException {
		
		// The first-run flag decides the insert-only mode used by parseContent and parseFiles.
		mInsertOnly = ApplicationContext.isFirstRun();
		
		File xmlToDelete = null;
		File packageXml = null;
		InputStream is = null;
		
		parseStartTimestamp = System.currentTimeMillis();
		
		try {
			Log.d(TAG, "parseXmlData: " + ApplicationContext.getAppPath());
			packageXml = new File(Path.combine(ApplicationContext.getAppPath(), "package.xml"));
			VTDGen vg = new VTDGen();
			vg.parseFile(packageXml.getPath(), false);
			VTDNav vn = vg.getNav();
			AutoPilot ap = new AutoPilot(vn);
			// Every projects element under package is visited, and each of its project children is
			// imported in order.
			ap.selectXPath("/package/projects");
			while (ap.evalXPath() != -1) {
			    if (vn.toElement(VTDNav.FC, "project")) {
			        do {
			        	// parseProject works on a clone, so vn stays on this project and the NS
			        	// sibling walk continues correctly.
			        	parseProject(vn);
			        } while (vn.toElement(VTDNav.NS, "project"));
			    }
			    // Returns to the projects element before the XPath moves on to the next match.
			    vn.toElement(VTDNav.P);
			}
			xmlToDelete = new File(Path.combine(ApplicationContext.getAppPath(), "application.xml"));
			if (xmlToDelete.exists()) {
				is = new BufferedInputStream(new FileInputStream(xmlToDelete));
				// The whole application.xml is read into a string; its returned project ids are
				// not used here.
				parseApplicationData(Toolkit.toString(is));
			}
		} catch (Exception ex) {
			throw new Exceptions.ApplicationException("Exception", ex);
		} finally {
			// Both XML files are deleted when present, whether the import succeeded or failed, so
			// a failed package is not processed again on the next run.
			try {
				if (is != null)
					is.close();
				if (xmlToDelete.exists())
					xmlToDelete.delete();
				if (packageXml.exists())
					packageXml.delete();
			} catch (Exception ex) {
				throw new Exceptions.ApplicationException("Exception", ex);
			}
		}		
	}


	/**
	 * Extracts every entry of an audio zip and marks the file rows whose stored path matches each
	 * written file as downloaded. Progress has a maximum equal to the entry count, one increment
	 * per entry and a close broadcast at the end. Errors are logged, not thrown. The zip is
	 * deleted only when extraction finishes without an exception.
	 */
	public void processAudioZip(String zipPath, int projectId, Context context) {
		String newPath = "";
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipPath);
			// Progress is reset before the maximum is set, so the receiver starts from 0 for this
			// zip.
			sendProgress(0);
			sendMax(zipFile.size());
			// Taken before extraction, so files left by earlier runs are older than this mark and
			// get overwritten.
			parseStartTimestamp = System.currentTimeMillis();
			DatabaseHandler db = DatabaseHandler.getInstance(context).open();
			db.beginTransaction();
			try {
			Enumeration<? extends ZipEntry> entriesEnum = zipFile.entries();
			while (entriesEnum.hasMoreElements()){
				ZipEntry currentZipEntry = (ZipEntry)entriesEnum.nextElement();
				if (copyFile(zipFile, currentZipEntry.getName())) {
					newPath =  "file://" + Path.combine(ApplicationContext.getAppPath(), currentZipEntry.getName());
					FileDAO.getInstance(context).setDownloadedWherePath(newPath, 1);
				}
				// Sent for every entry, including skipped or failed ones, so progress reaches the
				// maximum.
				sendIncrement();
			}
			db.setTransactionSuccessful();
			} finally {
				// The transaction is ended whether or not extraction completes.
				db.endTransaction();
			}
			// The zip is closed before deleting its file; the finally block closes it again.
			zipFile.close();
			(new File(zipPath)).delete();
		} catch (Exception ex) {
			Log.d(TAG, "processAudioZip: Exception: " + ex.toString());
			ex.printStackTrace();
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
				}
			}
			Log.d(TAG, "processAudioZip: Audio download complete");
			// Sent on both success and failure, so the receiver always learns that processing has
			// ended.
			sendClose();
		}
	}

	/**
	 * Each broadcast uses the action "receiver", is limited by setPackage to this app's own
	 * package and carries one extra; here it is the progress maximum.
	 */
	private static void sendMax(int max) {
		Intent max_intent = new Intent("receiver");
		max_intent.putExtra("max", max);
		max_intent.setPackage(ApplicationContext.getAppContext().getPackageName());
		ApplicationContext.getAppContext().sendBroadcast(max_intent);		
	}
	
	/**
	 * Sets the absolute progress value, which this class only ever sets to 0.
	 */
	private static void sendProgress(int progress) {
		Intent progress_intent = new Intent("receiver");
		progress_intent.putExtra("progress", progress);
		progress_intent.setPackage(ApplicationContext.getAppContext().getPackageName());
		ApplicationContext.getAppContext().sendBroadcast(progress_intent);
	}

	/**
	 * Asks the receiver to advance progress by one step; the extra is the flag true.
	 */
	private void sendIncrement() {
		Intent increment_intent = new Intent("receiver");
		increment_intent.putExtra("increment", true);
		increment_intent.setPackage(ApplicationContext.getAppContext().getPackageName());
		ApplicationContext.getAppContext().sendBroadcast(increment_intent);		
	}
	
	/**
	 * Tells the receiver that processing has ended.
	 */
	private void sendClose() {
		Intent close_intent = new Intent("receiver");
		close_intent.putExtra("close", true);
		close_intent.setPackage(ApplicationContext.getAppContext().getPackageName());
		ApplicationContext.getAppContext().sendBroadcast(close_intent);
	}
}
