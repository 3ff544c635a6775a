/*
 * Builds a Tour's item list from a downloaded tour pack's JSON and saves it. processTourPack reads
 * tour_<id>.json from the tour's directory through getFileContent and passes the text to
 * processTourJson. processTourJson loads the stored Tour for the id and language, turns each entry
 * of "tour_items" into a TourItem with its gallery, files, audio path and gadgets, then writes the
 * tour back through TourDAO with its update flag cleared. The getInt and getDouble helpers turn
 * JSON text into numbers, falling back to 0.
 */
package hu.jalmetra.EContentViewer.Util;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourUtil {
	private static TourUtil instance;

	/**
	 * Creates the single shared instance on first call; the class keeps no other state.
	 */
	public static TourUtil getInstance() {
		if (instance == null) 
			instance = new TourUtil();
		return instance;
	}

	/**
	 * The JSON file sits directly in the tour directory, e.g. tour 5 reads <tourDir>/tour_5.json;
	 * the parsed and saved Tour is returned.
	 */
	public Tour processTourPack(int tourId, String lang){
		File tourDir = new File(ApplicationContext.getTourDir(tourId));
		File jsonFile = new File( tourDir + File.separator + "tour_"+tourId+".json");
		
		String jsonData = getFileContent( jsonFile);
		
		return processTourJson(jsonData, tourId, lang);
	}
	/**
	 * Returns the stored Tour. Its new items and cleared update flag are set and persisted only
	 * when the whole JSON parses: any JSONException, such as a required key missing from any item,
	 * jumps past setItems and update.
	 */
	public Tour processTourJson(String data, int tourId, String lang) {
		Tour tour = TourDAO.getInstance(ApplicationContext.getAppContext()).selectByIdAndLang(tourId, lang);
		try {
			JSONObject jsonObj= new JSONObject( data);
			JSONArray jSightItems = jsonObj.getJSONArray("tour_items");
			
			List<TourItem> tItems = new ArrayList<TourItem>();
			for(int i=0;i<jSightItems.length();i++){
				JSONObject jsItem = jSightItems.getJSONObject(i);

				TourItem tItem = new TourItem();
				tItem.setTourId(tourId);
				tItem.setLanguage(lang);
				// getString also returns numeric JSON values as text, so ids may be given as
				// numbers or strings; a null or unparsable value becomes 0.
				tItem.setId(getInt(jsItem.getString("id")));
				tItem.setOrder(getInt(jsItem.getString("sort_order")));
				tItem.setName(jsItem.getString("name"));
				tItem.setTypeId(getInt(jsItem.getString("type_id")));
				tItem.setSightId(getInt(jsItem.getString("sight_id")));
				tItem.setShortDescription(jsItem.getString("short_description"));
				tItem.setLongDescription(jsItem.getString("long_description_html"));
				tItem.setLatitude(getDouble(jsItem.getString("latitude")));
				tItem.setLongitude(getDouble(jsItem.getString("longitude")));
				tItem.setShapeType(getInt(jsItem.getString("shape_type")));
				tItem.setParams(jsItem.getString("params"));
				if(tItem.getShapeType() == 3){
					try{
						// coordinates alternate x, y; the center is taken from them
						JSONArray jCoordinates = new JSONArray(jsItem.getString("coordinates"));
						// Each later pair overwrites the earlier one, so [1,2,3,4] leaves the
						// center at 3,4; a malformed array is ignored and keeps whatever was set
						// before the error.
						for(int iCoordinate=0;iCoordinate<jCoordinates.length();iCoordinate++){
							if(iCoordinate % 2 == 0){
								tItem.setCenterX(getDouble(jCoordinates.getString(iCoordinate)));
							} else {
								tItem.setCenterY(getDouble(jCoordinates.getString(iCoordinate)));
							}
						}
					} catch(JSONException ex){
			
					}
				}
				else if(tItem.getShapeType() == 0 || tItem.getShapeType() == 2){
		
				}
				else if(tItem.getShapeType() == 1){
					
				}
				// The "image_gallery" and "files" arrays must exist in every item, even if empty,
				// since getJSONArray throws otherwise.
				JSONArray jImageGallery = jsItem.getJSONArray("image_gallery");
				List<ImageGallery> lImageGallery = new ArrayList<ImageGallery>();
				for(int iGallery=0;iGallery<jImageGallery.length();iGallery++){
					ImageGallery gallery = new ImageGallery();
					JSONObject jsItemImage = jImageGallery.getJSONObject(iGallery);
					gallery.setName(jsItemImage.getString("name"));
					gallery.setDescription(jsItemImage.getString("description"));
					// Gallery images live in a per-item subfolder, e.g. item 12 with file a.jpg
					// gives <tourDir>/tour_item_12/a.jpg.
					gallery.setPath( ApplicationContext.getTourDir(tourId) + File.separator + "tour_item_"+tItem.getId() + File.separator + jsItemImage.getString("file"));
					lImageGallery.add(gallery);
				}
				tItem.setGalleries(lImageGallery);
				
				JSONArray jFiles = jsItem.getJSONArray("files");
				List<Tour.TourFile> lFiles = new ArrayList<Tour.TourFile>();
				for(int iFile=0;iFile<jFiles.length();iFile++){
					Tour.TourFile tFile = new Tour.TourFile();
					JSONObject jsFile = jFiles.getJSONObject(iFile);
					tFile.name = jsFile.getString("name");
					tFile.description = jsFile.getString("description");
					// Unlike gallery and audio paths, the file name is stored as given, without
					// the tour directory prefix.
					tFile.file = jsFile.getString("file");
					lFiles.add(tFile);
				}
				tItem.setFiles(lFiles);
				String audio_file = jsItem.getString("audio_file");
				// An empty audio_file leaves the item without audio; a non-empty one is resolved
				// into the item's subfolder like gallery images.
				if(!TextUtils.isEmpty(audio_file)){
					audio_file = ApplicationContext.getTourDir(tourId) + File.separator + "tour_item_"+tItem.getId() + File.separator + audio_file;
					tItem.setAudioFile(audio_file);
				}
				
		        // Gadgets are optional: a missing or non-object value is skipped, and keys whose
		        // value is JSON null are left out.
		        JSONObject jsonGadgets = jsItem.optJSONObject("gadgets");  
		        if (jsonGadgets != null) {    
		            Iterator<String> it = jsonGadgets.keys();
		            while (it.hasNext()) {  
		                String key = it.next();  
		                if(!jsonGadgets.isNull(key)){
		                	tItem.addGadget(key, jsonGadgets.getString(key));
		                }
		                
		            }  
		         }  				
				tItems.add(tItem);
			}
			tour.setItems(tItems);
			tour.setHasUpdate(false);
			TourDAO.getInstance(ApplicationContext.getAppContext()).update(tour);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tour;
	}

	/**
	 * Returns the whole file as text, or null if it cannot be opened or read; errors are only
	 * printed.
	 */
	public static String getFileContent(File file){
		 String fileContent = null;
         FileInputStream fis = null;
         try {
             fis = new FileInputStream(file);
             fileContent = TourUtil.convertStreamToString(fis);
         } catch (final FileNotFoundException e) {
        	 e.printStackTrace();
         } catch (final Exception e) {
        	 e.printStackTrace();
         }
         try {
             if (fis != null) {
                 fis.close();
             }
         } catch (final IOException e) {
        	 e.printStackTrace();
         }		
		return fileContent;
	}
    /**
     * Reads line by line with the platform default charset and ends every line with \n, so
     * "a\r\nb" becomes "a\nb\n".
     */
    public static String convertStreamToString(InputStream is)
    throws Exception {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(is));
           StringBuilder sb = new StringBuilder();
           String line = null;
           while ((line = reader.readLine()) != null) {
             sb.append(line).append("\n");
           }
           reader.close();
           return sb.toString();
    }	

	/**
	 * Returns 0 for null or for text that is not a decimal integer, e.g. "12" gives 12 while
	 * "null" or "1.5" give 0.
	 */
	private static int getInt(String toValue) {
		  if(toValue != null && toValue != "null"){
			  try { 
				  return Integer.valueOf(toValue);
			  } catch (NumberFormatException e){
				  e.printStackTrace();
				  return 0;
			  }
		  } else return 0;
		}
	
	private static float getFloat(String toValue) {
		  if(toValue != null && toValue != "null"){
			  try { 
				  return Float.valueOf(toValue);
			  } catch (NumberFormatException e){
				  e.printStackTrace();
				  return 0;
			  }
		  } else return 0;
		}
	
	/**
	 * Same fallback as getInt, used for coordinates: "47.5" gives 47.5, null or non-numeric text
	 * gives 0.
	 */
	private static double getDouble(String toValue) {
		  if(toValue != null && toValue != "null"){
			  try { 
				  return Double.valueOf(toValue);
			  } catch (NumberFormatException e){
				  e.printStackTrace();
				  return 0;
			  }
		  } else return 0;
		}
}
