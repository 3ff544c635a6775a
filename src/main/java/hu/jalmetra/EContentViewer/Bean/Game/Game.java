package hu.jalmetra.EContentViewer.Bean.Game;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.db.Bean.BeanBase;
import hu.jalmetra.EContentViewer.db.Conn;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;
import java.util.List;

/**
 * Játék leíró. Teljes rekord...
 */
public class Game extends BeanBase {
    /**
     * id is the database id used by equals and by the thumbnail path; lid is a separate local id.
     */
    private int id;
    private int lid;
    private String name;
    private String lang;
    /**
     * Integer flag; callers read the raw value, not a boolean.
     */
    private int saveResults;
    private int mapType;
    private int mapView;
    private String mapFile;
    private String mapFileUrl;
    private String shortDescription;
    private String longDescription;
    private String longDescriptionHTML;
    private String gameDescriptionHTML;
    private String country;
    private String city;
    private boolean qrCode;
    private String thumbnail;
    private int itemsCount;
    private String params;
    private String group;
    /**
     * Stored as an int rather than a boolean; zero is the default before any value is set.
     */
    private int fullAccess;
    private String zipFile;
    /**
     * Size in a long so large archives do not overflow an int.
     */
    private long zipFileSize;
    /**
     * The string and Date forms are set separately; nothing here keeps them in step.
     */
    private String updatedAt;
    private Date updatedAtDate;

    /**
     * The lists are null until set; callers must check before iterating.
     */
    private List<GameItem> items;
    private List<GameLevel> levels;
    private List<GameTask> tasks;

    private List<NationalValue.Link> links;
    private List<ImageGallery> imageGalleries;

    private boolean hasUpdate;

    /**
     * A Játék ID-je az adatbázisban.
     * @return
     */
    public int getId() {
        return id;
    }

    /**
     * Beállítja a Játék ID-ját.
     * @param id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * A játék lokális azonosítója, ha van.
     * @return
     */
    public int getLid() {
        return lid;
    }

    /**
     * Beállítja a Játék lokális ID-ját
     * @param lid
     */
    public void setLid(int lid) {
        this.lid = lid;
    }

    /**
     * A Játék neve.
     * @return
     */
    public String getName() {
        return name;
    }

    /**
     * Beállítja a Játék nevét.
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * A Játék nyelve.
     * @return
     */
    public String getLanguage() {
        return lang;
    }

    /**
     * Beállítja a Játék nyelvét.
     * @param language
     */
    public void setLanguage(String language) {
        this.lang = language;
    }


    /**
     * Ment-e a szerverre a játék?
     * @return
     */
    public int getSaveResults() {
        return saveResults;
    }

    /**
     * Beállítja, hogy ment-e a szerverre a játék?
     * @param saveResults
     */
    public void setSaveResults(int saveResults) {
        this.saveResults = saveResults;
    }

    /**
     * A térkép típusa.
     * @return
     */
    public int getMapType() {
        return mapType;
    }

    /**
     * Beállítja a térkép típusát
     * @param mapType
     */
    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    /**
     * A térkép nézet típusa.
     * @return
     */
    public int getMapView() {
        return mapView;
    }

    /**
     * Beállítja a térkép nézet típusát.
     * @param mapView
     */
    public void setMapView(int mapView) {
        this.mapView = mapView;
    }

    /**
     * A letöltött térkép helye.
     * @return
     */
    public String getMapFile() {
        return mapFile;
    }

    /**
     * A térkép fájlának beállítása.
     * @param mapFile
     */
    public void setMapFile(String mapFile) {
        this.mapFile = mapFile;
    }

    /**
     * A játék rövid leírása.
     * @return
     */
    public String getShortDescription() {
        return shortDescription;
    }

    /**
     * A játék rövid leírásának beálítása.
     * @param shortDescription
     */
    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    /**
     * Játék részletes leírása.
     * @return
     */
    public String getLongDescription() {
        return longDescription;
    }

    /**
     * A játék részletek leírásának beállítása
     * @param longDescription
     */
    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    /**
     * HTML változata a leírásnak.
     * @return
     */
    public String getLongDescriptionHTML() {
        return longDescriptionHTML;
    }

    /**
     * A játék részletes leírásának beállítása.
     * Ez a leírás html formátumú.
     * @param longDescriptionHTML
     */
    public void setLongDescriptionHTML(String longDescriptionHTML) {
        this.longDescriptionHTML = longDescriptionHTML;
    }

    /**
     * A játék HTML formátumú leírása.
     * @return
     */
    public String getGameDescriptionHTML() {
        return gameDescriptionHTML;
    }

    public void setGameDescriptionHTML(String gameDescriptionHTML) {
        this.gameDescriptionHTML = gameDescriptionHTML;
    }

    /**
     * Melyik országban?
     * @return
     */
    public String getCountry() {
        return country;
    }

    /**
     * Az ország beállítása, ahol a Játék zajlik.
     * @param country
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Melyik Városban?
     * @return
     */
    public String getCity() {
        return city;
    }

    /**
     * A város beállítása, ahol a Játék zajlik.
     * @param city
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Volt-e QR kód?
     * @return
     */
    public boolean hasQrCode() {
        return qrCode;
    }

    public void setQrCode(boolean qrCode) {
        this.qrCode = qrCode;
    }

    /**
     * A játék ikonja online.
     * @return
     */
    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Beállítja a játék (online) kisképét.
     * @param thumbnail
     */
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Hány játék elemből épül fel?
     * @return
     */
    public int getItemsCount() {
        return itemsCount;
    }

    /**
     * Beállítja a játék elemek számát.
     * @param itemsCount
     */
    public void setItemsCount(int itemsCount) {
        this.itemsCount = itemsCount;
    }

    /**
     * A Játék plusz paraméterei.
     * @return
     */
    public String getParams() {
        return params;
    }

    /**
     * A játék paramétereinek a beállítása.
     * @param params
     */
    public void setParams(String params) {
        this.params = params;
    }

    /**
     * Milyen játék csoporthoz tartozik?
     * @return
     */
    public String getGroup() {
        return group;
    }

    /**
     * A játék csoportosításának beállítása.
     * @param group
     */
    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * A játék frissítésének pontos ideje Stringben.
     * @return
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * A játék frissítésének ideje Stringben.
     * @param updatedAt
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * A játék fortmális dátuma.
     * @return
     */
    public Date getUpdatedAtDate() {
        return updatedAtDate;
    }

    /**
     * Beállítja a játék frissítési dátumát.
     * @param updatedAtDate
     */
    public void setUpdatedAtDate(Date updatedAtDate) {
        this.updatedAtDate = updatedAtDate;
    }

    /**
     * A térkép fájlnevének az url-je.
     * Innen tölthető a térkép fájl.
     * @return
     */
    public String getMapFileUrl() {
        return mapFileUrl;
    }

    /**
     * Beállítja a térkép fájl letöltési url-jét.
     * @param mapFileUrl
     */
    public void setMapFileUrl(String mapFileUrl) {
        this.mapFileUrl = mapFileUrl;
    }

    /**
     * A felhasználónak van-e teljes hozzáférése ehhez a játékhoz?
     * @return
     */
    public int getFullAccess() {
        return fullAccess;
    }

    /**
     * Beállítja a teljes hozzáférés jelzőjét.
     * @param fullAccess
     */
    public void setFullAccess(int fullAccess) {
        this.fullAccess = fullAccess;
    }

    /**
     * A játék ZIP fájlja
     * @return
     */
    public String getZipFile() {
        return zipFile;
    }

    /**
     * Beállítja a ZIP fájl nevét.
     * @param zipFile
     */
    public void setZipFile(String zipFile) {
        this.zipFile = zipFile;
    }

    /**
     * A ZIP fájl hossza.
     * @return
     */
    public long getZipFileSize() {
        return zipFileSize;
    }

    /**
     * Beállítja a ZIP fájl méretét.
     * @param zipFileSize
     */
    public void setZipFileSize(long zipFileSize) {
        this.zipFileSize = zipFileSize;
    }

    /**
     * Van új verzió a szerveren a játékból?
     * @return
     */
    public boolean hasUpdate() {
        return hasUpdate;
    }

    /**
     * Beállítja, hogy van-e új játék a szerveren?
     * @param hasUpdate
     */
    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    /**
     * Kapcsolódó webes oldalak kapcsolók.
     * @return
     */
    public List<NationalValue.Link> getLinks() {
        return links;
    }

    /**
     * A Játék linkek beállitása.
     * @param links
     */
    public void setLinks(List<NationalValue.Link> links) {
        this.links = links;
    }

    /**
     * Játékelemek listája.
     * @return
     */
    public List<GameItem> getItems() {
        return items;
    }

    /**
     * Beállítja a játékelemeket.
     * @param items
     */
    public void setItems(List<GameItem> items) {
        this.items = items;
    }

    /**
     * Fényképgalériák listája.
     * @return
     */
    public List<ImageGallery> getImageGalleries() {
        return imageGalleries;
    }

    /**
     * Képgalériák beállítása.
     * @param imageGalleries
     */
    public void setImageGalleries(List<ImageGallery> imageGalleries) {
        this.imageGalleries = imageGalleries;
    }

    /**
     * A Játék pályáinak listája.
     * @return
     */
    public List<GameLevel> getLevels() {
        return levels;
    }

    /**
     * Beállítja a Játék pályák listáját.
     * @param gameLevels
     */
    public void setLevels(List<GameLevel> gameLevels) {
        this.levels = gameLevels;
    }

    /**
     * A Játék feladatainak listája (fogalmai)
     * @return
     */
    public List<GameTask> getTasks() {
        return tasks;
    }

    /**
     * Beállítja a Játék feladatait.
     * @param tasks
     */
    public void setTasks(List<GameTask> tasks) {
        this.tasks = tasks;
    }

    /**
     * Azonos ID-val található a játék?
     * @param object
     * @return
     */
    public boolean equals(Object object){
        // Games are equal when their ids match, regardless of every other field, including lid and
        // language.
        if(!(object instanceof Game)){
            return false;
        }else{
            Game anotherGame = (Game)object;
            // hashCode is derived from the same id, so hash-based sets and maps agree with this.
            return id==anotherGame.getId();
        }
    }

    /**
     * Az ID-ból számolt hash kód.
     * @return
     */
    @Override
    public int hashCode() {
        return id;
    }

    /**
     * A Játék lehetséges típusai.
     */
    public static class Type {

        /**
         * Numeric game type codes; values must stay stable because stored records refer to them by
         * number.
         */
        public static final int QUIZ_MULTI = 1;

        public static final int QUIZ_SIMPLE = 2;

        public static final int Memory = 3;

        public static final int Slider = 4;

        public static final int LETTER_SHUFFLE = 5;

        public static final int HANGMAN = 6;

        public static final int WORD_SEARCH = 7;

        public static final int PERSONALITY_TEST = 8;

        public static final int SCRATCH_GAME = 9;

        public static final int PAIR_TEXT_GAME = 10;

        public static final int PUT_ORDER_GAME = 11;

        public static final int YES_NO_QUIZ = 12;

        public static final int TYPE_QUIZ = 13;

        public static final int CUBE_TURN = 14;

        public static final int CROSSWORDS = 15;

        public static final int QUIZ_PICTURE = 16;

        public static final int ORDER_PICTURE = 17;

        public static final int PAIR_PICTURE_GAME = 18;
    }


    /**
     * A játék thumbnail helye.
     * @return
     */
    public File getThumbnailFile() {
        // With thumbnail download on, the image sits beside the game folders as "<id>.jpg", e.g.
        // games dir/42.jpg.
        if (Conn.GAMES_DOWNLOAD_THUMBNAILS) {

            return new File(ApplicationContext.getGamesDir() + File.separator + getId() + ".jpg");
        } else {

            File gameDir = new File(ApplicationContext.getGamesDir() + File.separator + getId());
            // Otherwise the game folder is searched for any file named "thumbnail.<ext>";
            // listFiles returns null when the folder does not exist.
            File[] thumbName = gameDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    return s.startsWith("thumbnail.");
                }
            });
            if (thumbName != null && thumbName.length > 0) {
                // If several match, the one returned depends on listFiles order, which is not
                // sorted.
                return thumbName[0];
            } else {

                // Fallback path is returned even if no such file exists, so callers should check
                // exists().
                return new File(ApplicationContext.getGamesDir() + File.separator + getId() + File.separator + "thumbnail.jpg");
            }
        }
    }

}
