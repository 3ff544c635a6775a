/*
 * Runs a background sync that pulls tourist content from the server through Conn and MakaszConn
 * and stores it in the local database through the DAO singletons. A caller builds the task,
 * switches sections on with the chained setters or setAllStatusByConfig, and then executes it.
 * doInBackground runs each enabled handle method in a fixed order on the worker thread, and
 * onPostExecute then calls the subclass's onFinish. Each handler creates its tables if needed,
 * asks the server whether anything changed since the last sync time, downloads every content
 * language and passes the lists to a private insert method. The shared currentStep and maxSteps
 * counters drive the "n/m" progress messages sent through Conn, and the sync time and the user's
 * item lists are written to Prefs only after all handlers have returned.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Bean.NativeEvent;
import hu.jalmetra.EContentViewer.Bean.Offer;
import hu.jalmetra.EContentViewer.Bean.OfferCategory;
import hu.jalmetra.EContentViewer.Bean.Organizer;
import hu.jalmetra.EContentViewer.Bean.Region;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourCategory;
import hu.jalmetra.EContentViewer.Bean.TourCity;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.Util.TourUtil;
import hu.jalmetra.EContentViewer.broadcast.GeofenceBroadcastReceiver;
import hu.jalmetra.EContentViewer.db.Bean.AudioPackage;
import hu.jalmetra.EContentViewer.db.Bean.Manufacturer;
import hu.jalmetra.EContentViewer.db.Bean.ManufacturerCategory;
import hu.jalmetra.EContentViewer.db.Bean.Product;
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;
import hu.jalmetra.EContentViewer.db.Bean.Store;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.EventCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTypeDAO;
import hu.jalmetra.EContentViewer.db.DAO.ManufacturerCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ManufacturerDAO;
import hu.jalmetra.EContentViewer.db.DAO.ManufacturerToCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueStoreDAO;
import hu.jalmetra.EContentViewer.db.DAO.NativeEventDAO;
import hu.jalmetra.EContentViewer.db.DAO.OfferCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.OfferDAO;
import hu.jalmetra.EContentViewer.db.DAO.OrganizerDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProductDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectParamDAO;
import hu.jalmetra.EContentViewer.db.DAO.RegionDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightDAO;
import hu.jalmetra.EContentViewer.db.DAO.StoreDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.db.MakaszConn;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Abstract so that the caller supplies onFinish. The task takes no parameters and returns nothing;
 * its results go to the database, Prefs and files.
 */
public abstract class TurisztikaiAdatbazisDownload extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "TurisztikaiADownl";
    /**
     * Content language codes, taken once from the keys of the available content languages. Every
     * handler loops over them for both the update checks and the downloads.
     */
    private String[] languages = new String[0];
    /**
     * Section switches. Each one is set only through its setter, which also adds that section's
     * steps to maxSteps.
     */
    private boolean eventsEnabled = false;
    private boolean sightsEnabled = false;
    private boolean toursEnabled = false;
    private boolean nationalValuesEnabled = false;
    private boolean offersEnabled = false;
    private boolean gamesEnabled = false;
    private boolean organizersEnabled = false;
    private boolean stampingEnabled = false;
    private boolean editorAudioEnabled = false;
    private boolean MakaszCardEnabled = false;
    /**
     * User item lists loaded from Prefs at the start of doInBackground. handleSights removes
     * deleted sights from them, and listsChanged records whether they must be written back.
     */
    private List<ItemList> lists;
    private boolean listsChanged = false;
    private Context context;
    /**
     * Saved to Prefs after every run as the local content database version.
     */
    private final int TA_DB_VERSION = 1;
    /**
     * Time of the previous sync, read once in the constructor. A stored 0, which the handlers
     * treat as a first run, gives the epoch. handleGames compares server dates against it.
     */
    private final Date lastUpdateDate;
    /**
     * lastUpdateDate formatted to the minute. The server update, change and deletion calls take it
     * as their since argument.
     */
    private final String since;
    /**
     * Total shown as the denominator of the progress messages. It grows with each enabled section.
     */
    private int maxSteps;
    /**
     * Running step number. Every handler and insert method increments it before it sends its
     * progress message.
     */
    private int currentStep;

    public TurisztikaiAdatbazisDownload(Context context, boolean isFullUpdate) {
        this.context = context;
        // toArray with the zero-length array returns a new array sized to the key set, so
        // languages ends up holding exactly those keys.
        this.languages = ApplicationContext.getAvailableContentLang().keySet().toArray(this.languages);
        this.lastUpdateDate = new Date(Prefs.getLastTAUpdate(context));
        this.since = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(this.lastUpdateDate);
        // A full update puts the same base count into both counters, so the first section's
        // message reads base plus one. A partial update starts both counters at 0. Example: a full
        // update with projects RSS on and only events enabled gives maxSteps 4 + 2 = 6, and the
        // messages read 5/6 and then 6/6.
        if (isFullUpdate) {
            if (Conn.PROJECTS_RSS_ENABLED) {
                maxSteps = 4;
                currentStep = 4;
            } else {
                maxSteps = 2;
                currentStep = 2;
            }
        } else {
            maxSteps = 0;
            currentStep = 0;
        }
    }

    /**
     * Each two-step section counts one step for the download and one for the save. When nothing
     * changed, the handler bumps currentStep itself so the count still advances by two. Calling a
     * setter twice with true counts its steps twice, so set each section once.
     */
    public TurisztikaiAdatbazisDownload setEventsEnabled(boolean eventsEnabled) {
        this.eventsEnabled = eventsEnabled;
        if (eventsEnabled) {
            maxSteps += 2; // downloading + saving
        }
        return this;
    }

    public TurisztikaiAdatbazisDownload setSightsEnabled(boolean sightsEnabled) {
        this.sightsEnabled = sightsEnabled;
        if (sightsEnabled) {
            maxSteps += 2; // downloading + saving
        }
        return this;
    }

    public TurisztikaiAdatbazisDownload setToursEnabled(boolean toursEnabled) {
        this.toursEnabled = toursEnabled;
        if (toursEnabled) {
            maxSteps += 2; // downloading + saving
        }
        return this;
    }

    public TurisztikaiAdatbazisDownload setNationalValuesEnabled(boolean nationalValuesEnabled) {
        this.nationalValuesEnabled = nationalValuesEnabled;
        if (nationalValuesEnabled) {
            maxSteps += 2; // downloading + saving
        }
        return this;
    }

    public TurisztikaiAdatbazisDownload setOffersEnabled(boolean offersEnabled) {
        this.offersEnabled = offersEnabled;
        if (offersEnabled) {
            maxSteps += 2; // downloading + saving
        }
        return this;
    }

    public TurisztikaiAdatbazisDownload setGamesEnabled(boolean gamesEnabled) {
        this.gamesEnabled = gamesEnabled;
        if (gamesEnabled) {
            maxSteps += 2; // downloading + saving
        }
        return this;
    }

    public TurisztikaiAdatbazisDownload setOrganizersEnabled(boolean organizersEnabled) {
        this.organizersEnabled = organizersEnabled;
        if (organizersEnabled) {
            maxSteps += 2; // downloading + saving
        }
        return this;
    }

    /**
     * A single step, because handleStamps only creates tables.
     */
    public TurisztikaiAdatbazisDownload setStampingEnabled(boolean isStampingEnabled) {
        this.stampingEnabled = isStampingEnabled;
        if (stampingEnabled) {
            maxSteps += 1;
        }
        return this;
    }

    /**
     * One step, matching the single increment in handleEditorAudioDownload.
     */
    public TurisztikaiAdatbazisDownload setEditorAudioDownloadEnabled(boolean isEditorSoundDownloadEnabled){
        this.editorAudioEnabled = isEditorSoundDownloadEnabled;
        if (editorAudioEnabled){
            maxSteps += 1;
        }
        return  this;
    }
    /**
     * Eight steps. Four are counted in handleMakaszCards, at its start and after each of its first
     * three downloads, and four in insertOrUpdateDiscounts, one before each insert.
     */
    public TurisztikaiAdatbazisDownload setMAKASZCardEnabled(boolean isMakaszCardEnabled){
        this.MakaszCardEnabled = isMakaszCardEnabled;
        if (MakaszCardEnabled){
            maxSteps += 8;
        }
        return  this;
    }

    /**
     * Enables every section from the Conn build flags. Call it after the constructor and before
     * execute, because the progress total is fixed by these calls.
     */
    public TurisztikaiAdatbazisDownload setAllStatusByConfig() {
        setEventsEnabled(Conn.EVENTS_ENABLED);
        setSightsEnabled(Conn.SIGHTS_ENABLED);
        setToursEnabled(Conn.TOURS_ENABLED);
        setNationalValuesEnabled(Conn.NATIONAL_VALUES_ENABLED);
        setOffersEnabled(Conn.OFFERS_ENABLED);
        setGamesEnabled(Conn.GAMES_ENABLED);
        setOrganizersEnabled(Conn.ORGANIZERS_ENABLED);
        setStampingEnabled(Conn.STAMPING_ENABLED);
        setEditorAudioDownloadEnabled(Conn.MYAPPS_SOUNDENABLED);
        setMAKASZCardEnabled(Conn.MAKASZ_CARD_ENABLED);
        return this;
    }

    /**
     * Called on the UI thread from onPostExecute once all enabled sections have run.
     */
    public abstract void onFinish();

    /**
     * Runs on the worker thread. The lists are loaded first because handleSights may edit them.
     * The sync time is saved after every handler has returned, whatever each one logged, so the
     * next run's since value starts from this moment. Makasz data is fetched only while no Makasz
     * update time is stored.
     */
    @Override
    protected Void doInBackground(Void... voids) {
        ApplicationContext.getApplicationLastUpdate();
        lists = Prefs.getLists(context);
        if (editorAudioEnabled){ handleEditorAudioDownload( ); }
        if (eventsEnabled) handleEvents();
        if (sightsEnabled) handleSights();
        if (toursEnabled) handleTours();
        if (nationalValuesEnabled) handleNationalValues();
        if (offersEnabled) handleOffers();
        if (gamesEnabled) handleGames();
        if (organizersEnabled) handleOrganizers();
        if (stampingEnabled) handleStamps();
        if (MakaszCardEnabled) {
            long makaszLastupdate = Prefs.getLastMakaszUpdate(context);
            if (makaszLastupdate == 0) {
                handleMakaszCards();
            }
        }
        Prefs.saveLastTAUpdate(context, System.currentTimeMillis());
        Prefs.saveDbVersion(context, TA_DB_VERSION);
        // The lists are written back only when a sight removal actually changed one of them.
        if (listsChanged) {
            Prefs.saveLists(context, lists);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        onFinish();
    }

    /**
     * Downloads the editor audio package for the current app language. All project ids are sent to
     * the server, and the language counts as present when any returned package has the app
     * language. A failing check is logged and leaves the language absent. The zip is fetched for
     * the default project only, and only when Conn reports this language's files as not yet
     * downloaded. It is then unpacked through the content parser and the downloaded flag is set.
     */
    protected void handleEditorAudioDownload(  ) {
        currentStep++;
        Conn.sendTitle(context.getResources().getString(R.string.audio));
        ApplicationContext.getAppContext().getResources().getString(R.string.msg_download_data);
        Conn.sendMessage(ApplicationContext.getLangResource("msg_download_data") + currentStep + "/" + maxSteps);
        String steps = String.valueOf(currentStep) +"/"+ String.valueOf(maxSteps);
        Log.d("Sikala handleEditorAudioDownload ", steps);

        ArrayList<Integer> projectIds = new ArrayList<>();
        ProjectDAO projectDAO = ProjectDAO.getInstance(ApplicationContext.getAppContext());
        projectIds = projectDAO.selectAllID();
        int projectId = projectDAO.getDefaultProject();
        String appLang = ApplicationContext.getAppLang();
        Boolean langIsPresent = false;
        try {
            ArrayList<AudioPackage> audioPackageArrayList = Conn.checkAudioFiles( projectIds );
            if (!audioPackageArrayList.isEmpty()) {
                for (AudioPackage packNam : audioPackageArrayList) {
                    if ( packNam.getLang().equals(appLang)){
                        langIsPresent = true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Hiba a hangfájl ellenőrzésekor", e);
        }

        if ( langIsPresent ){
            if (!Conn.isAudioFilesDownload(appLang)) {
                try {
                    String audioZipFilePath = Conn.downloadAudioFiles(projectId, appLang);
                    // A null path means nothing is processed, and the downloaded flag is left as
                    // it was.
                    if (audioZipFilePath != null) {
                        ApplicationContext.getContentParser().processAudioZip( audioZipFilePath, projectId, context);
                        ApplicationContext.setEditorSoundDownloaded(true);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "Hiba a hangfájl letöltésekor", e);
                }
            }
        }
    }

    /**
     * Events are replaced as a whole rather than merged. When any language reports a change, the
     * image directory is emptied and every event, category and city is fetched again and written
     * into freshly cleared tables.
     */
    protected void handleEvents() {
        currentStep++;
        Conn.sendTitle(context.getResources().getString(R.string.events));
        ApplicationContext.getAppContext().getResources().getString(R.string.msg_download_data);
        Conn.sendMessage(context.getResources().getString(R.string.msg_download_data) + currentStep + "/" + maxSteps);
        String steps = String.valueOf(currentStep) +"/"+ String.valueOf(maxSteps);
        Log.d("Sikala handleEvents ", steps);
        ApplicationContext.createEventImagesDir();   // Events Images directory
        try {
            DatabaseHandler.getInstance(context).open().createEventsTablesIfNeeded();
        } catch (Exception e) {
            Log.e(TAG, "Hiba az események tábláinak létrehozásakor", e);
        }

        List<NativeEvent> nativeEventList = new ArrayList<>();
        List<EventCategory> eventCategoryList = new ArrayList<>();
        List<EventCity> eventCityList = new ArrayList<>();

        boolean hasUpdate = false;
        for (String f:languages) { // events
            // The server check sits to the left of || so that it runs for every language, even
            // after one language has reported a change. Swapping the operands would skip the
            // remaining checks. The other handlers use the same pattern.
            hasUpdate = Conn.checkEventsUpdate(since, f) || hasUpdate;
        }

        if (hasUpdate) {
            ApplicationContext.emptyEventImagesDir();

            for (String lang : languages) {
                nativeEventList.addAll(Conn.getAllEventsReduced(lang));
                eventCategoryList.addAll(Conn.getEventCategories(lang));
                eventCityList.addAll(Conn.getCities());
            }
            insertEventsIntoDb( nativeEventList, eventCategoryList, eventCityList);
        } else {
            // No change, so the skipped save step is counted here and later sections keep the same
            // step numbers.
            currentStep++;
            Conn.sendMessage(ApplicationContext.getLangResource("msg_process_sights") + currentStep + "/" + maxSteps);
        }
    }

    protected void handleSights() {
        currentStep++;
        Conn.sendTitle(context.getResources().getString(R.string.sights));
        Conn.sendMessage(ApplicationContext.getLangResource("msg_download_data") + currentStep + "/" + maxSteps);
        String steps = String.valueOf(currentStep) +"/"+ String.valueOf(maxSteps);
        Log.d("Sikala handleSights ", steps);

        if (Conn.SIGHTS_DOWNLOAD_THUMBNAILS) {
            ApplicationContext.createSightsDir();   // Sights Images directory
        }

        try {
            DatabaseHandler.getInstance(context).open().createSightsTablesIfNeeded();
        } catch (Exception e) {
            Log.e(TAG, "Hiba a látnivalók tábláinak létrehozásakor", e);
        }

        // szinkronizálás kényszerítése
        String useSince = since;
        // A stored force flag resets the since value to the epoch, so every sight is fetched
        // again. The flag is cleared at once, so only this run is forced.
        if (Prefs.getSightsDeleteAndUpdate(context)) {
            Prefs.saveSightsDeleteAndUpdate(context, false);
            useSince = "1970-01-01 00:00";
        }

        List<Sight> sights = new ArrayList<>();
        List<SightCategory> sightCategories = new ArrayList<>();
        List<EventCity> cities = new ArrayList<>();
        List<Region> regions = new ArrayList<>();
        boolean hasUpdate = false;

        for (String f:languages) { // sights
            hasUpdate = Conn.checkSightsUpdate(useSince, f) || hasUpdate;
        }

        if (hasUpdate) {
            for (String lang : languages) {
                Log.d("Sikala handleSights ", "Látnivalók betöltése!");
                // Sights are fetched only since useSince. Categories, cities and regions are
                // fetched in full, because insertOrUpdateSights clears and refills those tables.
                sights.addAll(Conn.getAllSights(lang, useSince, true));
                sightCategories.addAll(Conn.getSightCategories(lang));
                cities.addAll(Conn.getSightCities(lang));
                regions.addAll(Conn.getRegions(lang));
            }

            insertOrUpdateSights(sights, sightCategories, cities, regions);
        } else {
            currentStep++;
            Conn.sendMessage(ApplicationContext.getLangResource("msg_process_sights") + currentStep + "/" + maxSteps);
        }

        // Deletions are requested only after a previous sync. A first run has no local sights to
        // remove.
        if (Prefs.getLastTAUpdate(context) != 0) {
            List<Integer> deletedSights = Conn.getDeletedSights(useSince);
            removeDeletedSights(deletedSights);
            // deletedSights ItemList-ek elemeinek törlése
            if (!deletedSights.isEmpty() && lists != null && !lists.isEmpty()) {
                for (ItemList list : lists) {
                    for (Integer sightId : deletedSights) {
                        // List items are keyed here as pairs whose first value is 0 for sights.
                        // removeItem is called first so that every list and id is tried, and the
                        // flag stays true once any removal succeeds.
                        listsChanged = list.removeItem(new Pair<>(0, sightId)) || listsChanged;
                    }
                }
            }
        }

        // The stored sights' geofences, once location is allowed.
        if (ApplicationContext.GEOFENCE_ENABLED && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Runs whether or not sights changed, as long as geofencing is enabled and fine
            // location has been granted.
            GeofenceBroadcastReceiver.register(context);
        }
    }

    /**
     * Tours are merged, not replaced. Deletions reported by the server are applied first, then
     * tours changed since the last sync are upserted and their pack files are fetched.
     */
    protected void handleTours() {
        currentStep++;
        Conn.sendTitle(context.getResources().getString(R.string.tours));
        Conn.sendMessage(ApplicationContext.getLangResource("msg_download_data") + currentStep + "/" + maxSteps);
        String steps = String.valueOf(currentStep) +"/"+ String.valueOf(maxSteps);
        Log.d("Sikala handleTours ", steps);

        ApplicationContext.createToursDir();

        try {
            DatabaseHandler.getInstance(context).open().createTourTablesIfNeeded();
        } catch (Exception e) {
            Log.e(TAG, "Hiba a túrák tábláinak létrehozásakor", e);
        }
        List<Tour> tours = new ArrayList<>();

        boolean hasUpdate = false;
        for (String f:languages) {
            hasUpdate = Conn.checkToursUpdate(since, f) || hasUpdate;
        }

        // Deleted tour ids are removed before the new data is inserted, and only when a previous
        // sync exists.
        if (Prefs.getLastTAUpdate(context) != 0) {
            // Deleting tours
            List<Integer> deletedTours = Conn.getDeletedTours(since);
            if (!deletedTours.isEmpty()) {
                TourDAO.getInstance(context).deleteAll(deletedTours);
            }
        }

        List<TourCity> tourCities = new ArrayList<>();
        List<TourCategory> tourCategories = new ArrayList<>();

        if (hasUpdate) {
            for (String lang : languages) {
                // tours
                List<Tour> t = Conn.getTours(lang, since);
                // A null answer for a language skips that language's tours, cities and categories
                // together.
                if (t != null) {
                    tours.addAll(t);
                    for (Tour tour : t) {
                        try {
                            // When packs are not downloaded at start, a tour is marked as having
                            // an update only if it already exists locally.
                            if (!Conn.TOURS_DOWNLOAD_AT_START) {
                                tour.setHasUpdate((ApplicationContext.isTourExists(tour.getId())));
                            }
                            // Each tour is processed in its own try, so a failing tour is logged
                            // and the others still go through.
                            Conn.saveTourFiles(tour);
                        } catch (Exception e) {
                            Log.e(TAG, "Túrák feldolgozása", e);
                        }
                    }
                    tourCities.addAll(Conn.getTourCities(lang));
                    tourCategories.addAll(Conn.getTourCategories(lang));
                }
            }

            insertOrUpdateTours(tours, tourCategories, tourCities);

            // Packs are downloaded after the rows are saved. Example: with download at start off,
            // and tours 3 and 5 changed but only tour 3 present locally, only tour 3's pack is
            // fetched and processed.
            if (Conn.TOURS_DOWNLOAD_AT_START) {
                for (Tour tour : tours) {
                    Conn.downloadTour(tour.getZipFile(), tour.getId());
                    TourUtil.getInstance().processTourPack(tour.getId(), tour.getLanguage());
                }
            } else {
                for (Tour tour : tours) {
                    if (ApplicationContext.isTourExists(tour.getId())) {
                        Conn.downloadTour(tour.getZipFile(), tour.getId());
                        TourUtil.getInstance().processTourPack(tour.getId(), tour.getLanguage());
                    }
                }

            }
        } else {
            currentStep++;
            Conn.sendMessage(ApplicationContext.getLangResource("msg_process_sights") + currentStep + "/" + maxSteps);
        }
    }

    /**
     * National values are merged in the same way as tours: server deletions come first after a
     * previous sync, then the values changed since the last sync. Categories and stores are
     * replaced as a whole in insertOrUpdateNationalValues.
     */
    protected void handleNationalValues() {
        currentStep++;
        Conn.sendTitle(context.getResources().getString(R.string.national_values));
        Conn.sendMessage(ApplicationContext.getLangResource("msg_download_data") + currentStep + "/" + maxSteps);
        String steps = String.valueOf(currentStep) +"/"+ String.valueOf(maxSteps);
        Log.d("Sikala handleNationalValues ", steps);



        try {
            DatabaseHandler.getInstance(context).open().createNationalValueTablesIfNeeded();

        } catch (Exception e) {
            Log.e(TAG, "Hiba a helyi érték táblák létrehozása során", e);
        }
        List<NationalValue> nationalValueList = new ArrayList<>();
        List<NationalValue.Category> nationalValueCategories = new ArrayList<>();
        List<NationalValue.ValueStore> nationalValueStores = new ArrayList<>();

        boolean hasUpdate = false;
        for (String f:languages) {
            hasUpdate = Conn.checkNationalValuesUpdate(since, f) || hasUpdate;
        }

        if (Prefs.getLastTAUpdate(context) != 0) {
            // Deleting national values
            List<Integer> deletedNationalValuesIds = Conn.getDeletedNationalValues(since);
            if (!deletedNationalValuesIds.isEmpty()) {
                NationalValueDAO.getInstance(context).deleteAll(deletedNationalValuesIds);
            }
        }

        if (hasUpdate) {
            for (String lang : languages) {
                nationalValueList.addAll(Conn.getNationalValues(since, lang));
                nationalValueCategories.addAll(Conn.getNationalValueCategories(lang));
                nationalValueStores.addAll(Conn.getNationalValueStores(lang));
            }
            insertOrUpdateNationalValues(nationalValueList, nationalValueCategories, nationalValueStores);
        } else {
            currentStep++;
            Conn.sendMessage(ApplicationContext.getLangResource("msg_process_sights") + currentStep + "/" + maxSteps);
        }
    }

    /**
     * Offers follow the same pattern as tours. Deleted offers also lose their thumbnail files
     * through removeDeletedOffers.
     */
    protected void handleOffers() {
        currentStep++;
        Conn.sendTitle(context.getResources().getString(R.string.offers));
        Conn.sendMessage(ApplicationContext.getLangResource("msg_download_data") + currentStep + "/" + maxSteps);
        String steps = String.valueOf(currentStep) +"/"+ String.valueOf(maxSteps);
        Log.d("Sikala handleOffers ", steps);

        try {
            DatabaseHandler.getInstance(context).open().createOfferTablesIfNeeded();
        } catch (Exception e) {
            Log.e(TAG, "Hiba az ajánlatok tábláinak létrehozása során", e);
        }
        // offer images
        ApplicationContext.createOfferImagesDir();

        List<Offer> offers = new ArrayList<>();
        List<OfferCategory> offerCategories = new ArrayList<>();

        boolean hasUpdate = false;
        for (String f:languages) {
            hasUpdate = Conn.checkOffersUpdate(since, f) || hasUpdate;
        }

        if (Prefs.getLastTAUpdate(context) != 0) {
            // Deleting offers
            List<Integer> deletedOffersIds = Conn.getDeletedOffers(since);
            if (!deletedOffersIds.isEmpty()) {
                removeDeletedOffers(deletedOffersIds);
            }
        }

        if (hasUpdate) {
            for (String lang : languages) {
                offerCategories.addAll(Conn.getOfferCategories(lang));
                // A failing offer download for one language is logged and the loop continues, so
                // categories and the other languages are still saved.
                try {
                    offers.addAll(Conn.getOffers(since, lang));
                } catch (Exception e) {
                    Log.e(TAG, "Nincs egyetlen ajánlat sem!", e);
                }
            }

            insertOrUpdateOffers(offers, offerCategories);
        } else {
            currentStep++;
            Conn.sendMessage(ApplicationContext.getLangResource("msg_process_sights") + currentStep + "/" + maxSteps);
        }
    }

    /**
     * Games decide on an update per game instead of with one server check. Each language's server
     * map of game id to update time is compared with that language's local map.
     */
    protected void handleGames() {
        currentStep++;
        Conn.sendTitle(context.getResources().getString(R.string.games));
        Conn.sendMessage(ApplicationContext.getLangResource("msg_download_data") + currentStep + "/" + maxSteps);
        String steps = String.valueOf(currentStep) +"/"+ String.valueOf(maxSteps);
        Log.d("Sikala handleGames ", steps);

        ApplicationContext.createGamesDir();

        try {
            DatabaseHandler.getInstance(context).open().createGameTablesIfNeeded();
        } catch (Exception e) {
            Log.e(TAG, "Játékok tábláinak létrehozása", e);
        }

        List<Game> games = new ArrayList<>();
        List<GameType> gameTypes = new ArrayList<>();
        List<Integer> deletedGames = new ArrayList<>();

        Map<Integer, Date> gameUpdates;
        Map<Integer, Date> currentUpdates = new HashMap<>();
        boolean hasUpdate = false;
        for (String lang : languages) {
            gameUpdates = Conn.gameUpdateInfo(lang);
            // Each language's local games are checked against that language's answer; the local
            // update info of every language builds up for the update marks below.
            Map<Integer, Date> langUpdates = GameDAO.getInstance(context).selectUpdateInfo(lang);
            currentUpdates.putAll(langUpdates);
            // Example: local games 1 and 2, and the server map holds {1: a time after
            // lastUpdateDate, 4: any time}. Game 1 sets hasUpdate and is removed from the map.
            // Game 2 is absent, so it is queued for deletion. The leftover game 4 is new, which
            // also sets hasUpdate.
            for (Map.Entry<Integer, Date> gu : langUpdates.entrySet()) {
                if (gameUpdates.containsKey(gu.getKey())) {
                    Date d = gameUpdates.get(gu.getKey());
                    if (d != null) {
                        if (d.after(lastUpdateDate)) {
                            hasUpdate = true;
                        }
                    }
                    // Matched ids are removed so that only games unknown locally remain in the
                    // map. This needs the map returned by Conn to be modifiable.
                    gameUpdates.remove(gu.getKey());
                } else {
                    deletedGames.add(gu.getKey());
                }
            }
            if (!gameUpdates.isEmpty()) {
                hasUpdate = true;
            }
        }

        // Deletions are applied even when nothing else changed.
        if (!deletedGames.isEmpty()) {
            removeDeletedGames(deletedGames);
        }

        // All games of every language are fetched, not only the changed ones.
        if (hasUpdate) {
            for (String lang : languages) {
                List<Game> g = Conn.getGames(lang);
                games.addAll(g);
                for (Game game : g) {
                    try {
                        if (!Conn.GAMES_DOWNLOAD_AT_START) {
                            // A game that is already stored is marked when its server time is
                            // later than the stored time. A new game is not marked. A missing date
                            // throws inside the try and is logged for that game only.
                            if (currentUpdates.containsKey(game.getId())) {
                                if (game.getUpdatedAtDate().after(currentUpdates.get(game.getId()))) {
                                    game.setHasUpdate(true);
                                }
                            }
                        }
                        Conn.saveGameThumbnail(game);
                    } catch (Exception e) {
                        Log.e(TAG, "Játékok feldolgozása", e);
                    }
                }
                gameTypes.addAll(Conn.getGameTypes(lang));
            }
            insertOrUpdateGames(games, gameTypes);

            // Packs for every fetched game are downloaded and processed only when downloading at
            // start is on. Otherwise no pack is fetched here.
            if (Conn.GAMES_DOWNLOAD_AT_START) {
                for (Game game : games) {
                    Conn.downloadGame(game.getId());
                    GameUtil.getInstance().processGamePack(game.getId(), game.getLanguage());
                }
            }
        } else {
            currentStep++;
            Conn.sendMessage(ApplicationContext.getLangResource("msg_process_sights") + currentStep + "/" + maxSteps);
        }
    }

    /**
     * Organizers are replaced as a whole. If any language reports a change, all organizers of all
     * languages are fetched and written into a cleared table.
     */
    protected void handleOrganizers() {
        currentStep++;
        Conn.sendTitle(context.getResources().getString(R.string.organizers));
        Conn.sendMessage(ApplicationContext.getLangResource("msg_download_data") + currentStep + "/" + maxSteps);
        String steps = String.valueOf(currentStep) +"/"+ String.valueOf(maxSteps);
        Log.d("Sikala handleOrganizers ", steps);

        try {
            DatabaseHandler.getInstance(context).open().createOrganizerTablesIfNeeded();
        } catch (Exception e) {
            Log.e(TAG, "Hiba a szervezetek tábláinak létrehozásakor");
        }

        List<Organizer> organizers = new ArrayList<>();
        boolean hasUpdate = false;
        for (String f : languages) {
            hasUpdate = Conn.checkOrganizerUpdate(since, f) || hasUpdate;
        }

        if (hasUpdate) {
            for (String lang : languages) {
                try {
                    // A failing language is logged and skipped, and the others are still saved.
                    organizers.addAll(Conn.getOrganizers(lang));
                } catch (Exception e) {
                    Log.e(TAG, "Nincs egyetlen szervezet sem!", e);
                }
            }

            insertOrUpdateOrganizers(organizers);
        } else {
            currentStep++;
            Conn.sendMessage(ApplicationContext.getLangResource("msg_process_sights") + currentStep + "/" + maxSteps);
        }
    }

    /**
     * Only creates the stamp tables and downloads no data, which is why this section counts a
     * single step.
     */
    protected void handleStamps() {
        currentStep++;
        Conn.sendMessage(context.getResources().getString(R.string.msg_download_data) + currentStep + "/" + maxSteps);
        Log.e(TAG, "Pecsételős táblák létrehozása");
        String steps = String.valueOf(currentStep) +"/"+ String.valueOf(maxSteps);
        Log.d("Sikala handleStamps ", steps);
        try {
            DatabaseHandler.getInstance(context).open().createStampTablesIfNeeded();
        } catch (Exception e) {
            Log.e(TAG, "Pecsételős táblák létrehozása", e);
        }
    }

    /**
     * Clears all six event tables before inserting, so the stored data holds exactly the
     * downloaded lists. The calls shown here insert only categories, cities and events.
     */
    private void insertEventsIntoDb(List<NativeEvent> nativeEventList, List<EventCategory> eventCategoryList,
                                  List<EventCity> eventCityList) {
        currentStep++;
        Conn.sendMessage(ApplicationContext.getLangResource("msg_process_sights") + currentStep + "/" + maxSteps);
        String steps = String.valueOf(currentStep) +"/"+ String.valueOf(maxSteps);
        Log.d("Sikala insertEventsIntoDb" , steps );



        EventDAO.getInstance(context).clear();
        EventInstanceDAO.getInstance(context).clear();
        EventCategoryDAO.getInstance(context).clear();
        EventCityDAO.getInstance(context).clear();
        EventParamsDAO.getInstance(context).clear();
        EventImageDAO.getInstance(context).clear();

        EventCategoryDAO.getInstance(context).insertAll(eventCategoryList);
        EventCityDAO.getInstance(context).insertAll(eventCityList);

        NativeEventDAO.getInstance(context).insertAll(nativeEventList);
    }

    /**
     * Downloads manufacturer categories, manufacturers, stores and products, then clears the five
     * Makasz tables and refills them. The tables are cleared even when a download returned null.
     * The insert, and with it the saved Makasz time, happens only when all four lists are present.
     * A run with a null list therefore leaves the tables empty, and the next run downloads again.
     */
    protected void handleMakaszCards() {
        currentStep++;
        Conn.sendTitle(context.getResources().getString(R.string.offers));
        Conn.sendMessage(context.getResources().getString(R.string.msg_download_data) + currentStep + "/" + maxSteps);
        String steps = String.valueOf(currentStep) +"/"+ String.valueOf(maxSteps);
        Log.d("Sikala handleMakaszCards ", steps);

        try {
            DatabaseHandler.getInstance(context).open().createMakaszTablesIfNeeded();
            Log.e(TAG, "Makasz táblák létrehozása");
        } catch (Exception e) {
            Log.e(TAG, "Hiba az Makasz tábláinak létrehozásakor", e);
        }

        List<ManufacturerCategory> manCatList = MakaszConn.getManufacturerCategories();
        currentStep++;
        Conn.sendTitle(context.getResources().getString(R.string.offers));
        Conn.sendMessage(context.getResources().getString(R.string.msg_download_data) + currentStep + "/" + maxSteps);
        String steps1 = String.valueOf(currentStep) +"/"+ String.valueOf(maxSteps);
        Log.d("Sikala Makasz 1", steps1);



        List<Manufacturer> manList= MakaszConn.getManufacturers();
        currentStep++;
        Conn.sendTitle(context.getResources().getString(R.string.offers));
        Conn.sendMessage(context.getResources().getString(R.string.msg_download_data) + currentStep + "/" + maxSteps);
        String steps2 = String.valueOf(currentStep) +"/"+ String.valueOf(maxSteps);
        Log.d("Sikala Makasz 2", steps2);

        List<Store> storeList = MakaszConn.getStores();
        currentStep++;
        Conn.sendTitle(context.getResources().getString(R.string.offers));
        Conn.sendMessage(context.getResources().getString(R.string.msg_download_data) + currentStep + "/" + maxSteps);
        String steps3 = String.valueOf(currentStep) +"/"+ String.valueOf(maxSteps);
        Log.d("Sikala Makasz 3", steps3);

        List<Product> productList= MakaszConn.getProducts();


        ManufacturerDAO.getInstance(context).clear();
        ProductDAO.getInstance(context).clear();
        StoreDAO.getInstance(context).clear();
        ManufacturerToCategoryDAO.getInstance(context).clear();
        ManufacturerCategoryDAO.getInstance(context).clear();
        // All four lists are needed together, so a single null list skips the whole insert.
        if (manCatList != null && manList != null && storeList != null && productList != null) {
            insertOrUpdateDiscounts(manCatList, manList, storeList, productList);
        }

    }

    /**
     * Upserts sights and replaces categories, cities and regions. Before saving, the
     * category_file_pairs project parameter attaches a file id and a GPS id to each matching
     * category.
     */
    private void insertOrUpdateSights(List<Sight> sightList, List<SightCategory> sightCategories,
                                      List<EventCity> cities, List<Region> regions) {
        currentStep++;
        Conn.sendMessage(ApplicationContext.getLangResource("msg_process_sights") + currentStep + "/" + maxSteps);
        String steps = String.valueOf(currentStep) +"/"+ String.valueOf(maxSteps);
        Log.d("Sikala insertOrUpdateSights ", steps);

        ProjectParamDAO projectParamDAO = ProjectParamDAO.getInstance(context);
        ProjectParam projectParam = projectParamDAO.selectByKey("category_file_pairs");
        if (projectParam != null) {
            // "categoryId:fileId,gpsId" pairs separated by '#'
            String s = projectParam.getValue();
            // Example: "12:a1,g1#15:b2,g2" gives category 12 the file id a1 and GPS id g1, and
            // category 15 the ids b2 and g2. Each token needs a ':' followed later by a ','.
            // Without them, substring gets -1 and throws. A non-numeric category id throws
            // NumberFormatException. Neither exception is caught here.
            StringTokenizer tokenizer = new StringTokenizer(s, "#");
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                String categoryId = token.substring(0, token.indexOf(":"));
                String temp = token.substring(token.indexOf(":") + 1);
                String fileId = temp.substring(0, temp.indexOf(","));
                String gpsFileId = temp.substring(temp.indexOf(",") + 1);
                SightCategory sightCategory = new SightCategory();
                sightCategory.setId(Integer.parseInt(categoryId));
                // The lookup uses a category that holds only the id, so it matches through
                // SightCategory's equals. An id with no downloaded category is ignored.
                int index = sightCategories.indexOf(sightCategory);
                if (index > -1) {
                    sightCategory = sightCategories.get(index);
                    sightCategory.setFileId(fileId);
                    sightCategory.setGpsId(gpsFileId);
                    sightCategories.set(index, sightCategory);
                }
            }
        }

        // adatok
        SightCategoryDAO.getInstance(context).clear();
        SightCategoryDAO.getInstance(context).insertAll(sightCategories);
        // Sights are upserted rather than cleared, because the list holds only those changed since
        // useSince.
        SightDAO.getInstance(context).insertOrUpdateAll(sightList);
        SightCityDAO.getInstance(context).clear();
        SightCityDAO.getInstance(context).insertAll(cities);

        RegionDAO.getInstance(context).clear();
        RegionDAO.getInstance(context).insertAll(regions);
    }

    /**
     * After a previous sync, each downloaded offer's row and its category links are deleted by id
     * and then inserted again. On a first run both tables are cleared. Any failure is logged and
     * stops the remaining writes.
     */
    private void insertOrUpdateOffers(List<Offer> offers, List<OfferCategory> offerCategories) {
        try {
            currentStep++;
            Conn.sendMessage(ApplicationContext.getLangResource("msg_process_sights") + currentStep + "/" + maxSteps);
            String steps = String.valueOf(currentStep) +"/"+ String.valueOf(maxSteps);
            Log.d("Sikala insertOrUpdateOffers " , steps);

            if (Prefs.getLastTAUpdate(context) != 0) {
                if (!offers.isEmpty()) {
                    for (Offer offer : offers) {
                        OfferCategoryDAO.getInstance(context).deleteAllWithOfferId(offer.getId());
                        OfferDAO.getInstance(context).delete(offer.getId());
                    }
                }
            } else {
                OfferCategoryDAO.getInstance(context).clear();
                OfferDAO.getInstance(context).clear();
            }
            OfferCategoryDAO.getInstance(context).insertAll(offerCategories);
            OfferDAO.getInstance(context).insertAll(offers);
        } catch (Exception e) {
            Log.e(TAG, "Ajánlatok adatbázis műveletek", e);
        }
    }

    /**
     * Categories and cities are replaced and tours are upserted. A failure is logged and stops the
     * remaining writes.
     */
    private void insertOrUpdateTours(List<Tour> tours, List<TourCategory> tourCategories, List<TourCity> tourCities) {
        try {
            currentStep++;
            Conn.sendMessage(ApplicationContext.getLangResource("msg_process_sights") + currentStep + "/" + maxSteps);
            String steps = String.valueOf(currentStep) +"/"+ String.valueOf(maxSteps);
            Log.d("Sikala insertOrUpdateTours ", steps);
            // tours
            TourCategoryDAO.getInstance(context).clear();
            TourCategoryDAO.getInstance(context).insertAll(tourCategories);
            TourDAO.getInstance(context).insertOrUpdateAll(tours);
            TourCityDAO.getInstance(context).clear();
            TourCityDAO.getInstance(context).insertAll(tourCities);
        } catch (Exception e) {
            Log.e(TAG, "Túrák adatábzis műveletek", e);
        }
    }

    /**
     * Categories and stores are always cleared. Values are deleted by id after a previous sync, or
     * the table is cleared on a first run. All three lists are then inserted.
     */
    private void insertOrUpdateNationalValues(List<NationalValue> nationalValueList, List<NationalValue.Category> nationalValueCategories,
                                              List<NationalValue.ValueStore> nationalValueStores) {
        try {
            currentStep++;
            Conn.sendMessage(context.getResources().getString(R.string.msg_process_sights) + currentStep + "/" + maxSteps);
            String steps = String.valueOf(currentStep) +"/"+ String.valueOf(maxSteps);
            Log.d("Sikala insertOrUpdateNationalValues ", steps);
            NationalValueCategoryDAO.getInstance(context).clear();
            NationalValueStoreDAO.getInstance(context).clear();

            if (Prefs.getLastTAUpdate(context) != 0) {
                if (!nationalValueList.isEmpty()) {
                    for (NationalValue nationalValue : nationalValueList) {
                        NationalValueDAO.getInstance(context).delete(nationalValue.getId());
                    }
                }
            } else {
                NationalValueDAO.getInstance(context).clear();
            }
            NationalValueDAO.getInstance(context).insertAll(nationalValueList);
            NationalValueCategoryDAO.getInstance(context).insertAll(nationalValueCategories);
            NationalValueStoreDAO.getInstance(context).insertAll(nationalValueStores);
        } catch (Exception e) {
            Log.e(TAG, "Nemzeti értékek adatbázis műveletek", e);
        }
    }

    /**
     * The DAO upserts the games, and the game types are replaced as a whole. A failure is logged.
     */
    private void insertOrUpdateGames(List<Game> games, List<GameType> gameTypes) {
        try {
            currentStep++;
            Conn.sendMessage(context.getResources().getString(R.string.msg_process_sights) + currentStep + "/" + maxSteps);
            String steps = String.valueOf(currentStep) +"/"+ String.valueOf(maxSteps);
            Log.d("Sikala insertOrUpdateGames ", steps);
            // adatok
            GameDAO.getInstance(context).insertOrUpdateAll(games);

            GameTypeDAO.getInstance(context).clear();
            GameTypeDAO.getInstance(context).insertAll(gameTypes);
        } catch (Exception e) {
            Log.e(TAG, "Játékok adatbázis műveletek", e);
        }
    }

    /**
     * Replaces all organizers with the downloaded list. A failure is logged.
     */
    private void insertOrUpdateOrganizers(List<Organizer> organizers) {
        try {
            currentStep++;
            Conn.sendMessage(context.getResources().getString(R.string.msg_process_sights) + currentStep + "/" + maxSteps);
            String steps = String.valueOf(currentStep) +"/"+ String.valueOf(maxSteps);
            Log.d("Sikala insertOrUpdateOrganizers", steps);
            // adatok
            OrganizerDAO.getInstance(context).clear();
            OrganizerDAO.getInstance(context).insertAll(organizers);
        } catch (Exception e) {
            Log.e(TAG, "Szervezetek adatbázis műveletek", e);
        }
    }

    /**
     * Deletes each sight's <id>.jpg thumbnail when thumbnails are kept, then deletes the rows.
     * File.delete reports a missing file by returning false, and that result is ignored.
     */
    private void removeDeletedSights(List<Integer> deletedSights) {
        if (Conn.SIGHTS_DOWNLOAD_THUMBNAILS) {
            for (Integer deletedId : deletedSights) {
                String file = ApplicationContext.getSightsDir() + File.separator + deletedId + ".jpg";
                File f = new File(file);
                try {
                    f.delete();
                } catch (Exception e) {
                }
            }
        }
        SightDAO.getInstance(context).deleteAll(deletedSights);
    }

    private void removeDeletedTours(List<Integer> deletedTours) {
        TourDAO.getInstance(context).deleteAll(deletedTours);
    }

    /**
     * Deletes the game rows with the given ids. Pack files are not touched here.
     */
    private void removeDeletedGames(List<Integer> deletedGames) {
        GameDAO.getInstance(context).deleteAll(deletedGames);
    }

    /**
     * Works like removeDeletedSights, except that offer thumbnails are <id>.png files in the offer
     * images directory.
     */
    private void removeDeletedOffers(List<Integer> deletedOffers) {
        if (Conn.OFFERS_DOWNLOAD_THUMBNAILS) {
            for (Integer deletedId : deletedOffers) {
                String file = ApplicationContext.getOfferImagesDir() + File.separator + deletedId + ".png";
                File f = new File(file);
                try {
                    f.delete();
                } catch (Exception e) {
                }
            }
        }
        OfferDAO.getInstance(context).deleteAll(deletedOffers);
    }

    /**
     * Saves the thumbnail again for every sight the DAO lists. Each failure is logged and the loop
     * continues.
     */
    private void changeSightsPNGtoJPG() {
        List<Sight> list = new ArrayList<>();
        list.addAll(SightDAO.getInstance(context).get_change_thumbnail_list());
        if (!list.isEmpty()) {
            for (Sight s : list) {
                try {
                    Conn.saveSightThumbnail(s);
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }
        }
    }

    /**
     * Inserts the four Makasz lists in this order, counting a step before each insert. The Makasz
     * update time is saved only after all four inserts succeed. An exception stops at the failing
     * insert and skips the save, so handleMakaszCards runs again on the next sync.
     */
    private void insertOrUpdateDiscounts(List<ManufacturerCategory> manCatList,
                                         List<Manufacturer> manList, List<Store> storeList,
                                         List<Product> productList) {
        currentStep++;
        Conn.sendTitle(context.getResources().getString(R.string.offers));
        Conn.sendMessage(context.getResources().getString(R.string.msg_process_sights) + currentStep + "/" + maxSteps);

        String steps = String.valueOf(currentStep) +"/"+ String.valueOf(maxSteps);
        Log.d("Sikala insertOrUpdateDiscounts ", steps);

        try {
            ManufacturerCategoryDAO.getInstance(context).insertAll(manCatList);
            Log.e(TAG, "Makasz 1");
            currentStep++;
            Conn.sendTitle(context.getResources().getString(R.string.offers));
            Conn.sendMessage(context.getResources().getString(R.string.msg_process_sights) + currentStep + "/" + maxSteps);
            ManufacturerDAO.getInstance(context).insertAll(manList);
            currentStep++;
            Conn.sendTitle(context.getResources().getString(R.string.offers));
            Conn.sendMessage(context.getResources().getString(R.string.msg_process_sights) + currentStep + "/" + maxSteps);
            Log.e(TAG, "Makasz 2");
            StoreDAO.getInstance(context).insertAll(storeList);
            currentStep++;
            Conn.sendTitle(context.getResources().getString(R.string.offers));
            Conn.sendMessage(context.getResources().getString(R.string.msg_process_sights) + currentStep + "/" + maxSteps);
            Log.e(TAG, "Makasz 3");
            ProductDAO.getInstance(context).insertAll(productList);
            Log.e(TAG, "Makasz 4");
            // Once stored, this nonzero time keeps doInBackground from calling handleMakaszCards
            // again.
            Prefs.saveLastMakaszUpdate(context.getApplicationContext(), System.currentTimeMillis());

        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
