package hu.jalmetra.EContentViewer.Bean;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Egyszerű URL leíró
 */
public class Url extends BeanBase {

    /**
     * Milyen típusú az URL
     */
    public class Type {
        /**
         * These codes are matched against the type field by getUrlsByType and getFirstUrlByType.
         */
        public static final int OTHER = 10;
        public static final int OUTER_CONTEST = 15;
        public static final int INNER_CONTEST = 16;
        public static final int FACEBOOK = 20;
        public static final int TWITTER = 30;
        public static final int YOUTUBE = 40;
        public static final int INSTAGRAM = 60;
        public static final int PINTEREST = 50;
        public static final int TICKET = 70;
        /**
         * BOOKING and BOOKURL share 71, so filtering by either returns the same links.
         */
        public static final int BOOKING = 71;
        public static final int WEBSITE = 80;
        public static final int WIKIPEDIA = 90;
        public static final int DOWNLOAD_APP = 91;
        public static final int PRICES = 100;
        public static final int OPENING_HOURS = 110;
        public static final int BOOKURL = 71;
        public static final int WEBSHOP = 120;
    }

    /**
     * A link cimke szövege.
     */
    public String label;


    /**
     * Az URL címe.
     */
    public String url;

    /**
     * Az URL típusa.
     */
    public int type;

    /**
     * URL létrehozása címkével, címmel és típussal.
     * @param label
     * @param url
     * @param type
     */
    public  Url(String label, String url, int type){
        this.label=label;
        this.url=url;
        this.type=type;
    }

    /**
     * Az URL-ek szűrése típus alapján.
     * @param urls
     * @param type
     * @return
     */
    public static List<Url> getUrlsByType(List<Url> urls, int type){

        // Null or empty input returns an immutable empty list; a caller must not add to it.
        if(urls==null||urls.isEmpty()){
            return Collections.emptyList();
        }

        // A fresh list is built so the input list is left unchanged.
        List<Url> result = new ArrayList<Url>();

        for(Url url:urls){
            if(url.type==type){
                result.add(url);
            }
        }

        return result;
    }

    /**
     * Az URL-ek szűrése típus alapján az első előfordulás visszaadására.
     * @param urls
     * @param type
     * @return null ha nem ilyen típusú URL-ek vannak
     */
    public static Url getFirstUrlByType(List<Url> urls, int type){

        if(urls==null||urls.isEmpty()){
            return null;
        }

        // Order of the input decides which match wins; only the first is returned.
        for(Url url:urls){
            if(url.type==type){
                return url;
            }
        }

        return null;
    }

}
