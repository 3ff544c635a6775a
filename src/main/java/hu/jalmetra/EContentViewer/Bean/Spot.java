/*
 * Describes a tour spot with a string id, descriptive text, coordinates and address, several
 * social-media URLs, a language, and collections for links, emails, phones and YouTube URLs.
 */
package hu.jalmetra.EContentViewer.Bean;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * spot: main point of the tour
 */
public class Spot extends BeanBase {
    private String id;
    private String name;
    private String shortDescription;
    private String longDescription;
    private String imageGallery;
    private String thumbnail;
    private String city;

    private double longitude;
    private double latitude;
    private String address;
    private String postcode;
    private String locationDescription;

    private String facebookUrl;
    private String twitterUrl;
    private String googlePlusUrl;
    private String instagramUrl;
    private String pinterestUrl;

    private String language;

    /**
     * Starts as an empty map rather than null, keyed and valued by strings.
     */
    private HashMap<String, String> links = new HashMap<>();

    /**
     * These three lists also start empty, so adding to them needs no null check.
     */
    private ArrayList<String> emails = new ArrayList<>();
    private ArrayList<String> phones = new ArrayList<>();
    private ArrayList<String> youtubeUrls = new ArrayList<>();

}
