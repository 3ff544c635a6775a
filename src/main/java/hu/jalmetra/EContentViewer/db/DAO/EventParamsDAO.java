/*
 * Keeps one row of detail fields per event in the eventParams table and rebuilds EventParams beans
 * from it. getContentValues flattens a bean, joining list fields into delimited strings and
 * turning booleans into 1 or 0. selectByEventId reverses each encoding column by column. Six
 * columns exist only after the ALTER constants have run on the table, and both the write and read
 * paths use them. All database calls go through the shared DatabaseHandler and log exceptions
 * instead of throwing, so a failed insert or read shows up only as a missing row, a null or a
 * partly filled bean.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class EventParamsDAO extends DAOBase<EventParams> {

    private static final String TAG = "EventParamsDAO";

    /**
     * eventId is the primary key, so each event has at most one row. The columns added by the
     * ALTER constants are not listed here.
     */
    public static final String CREATE_EVENTPARAMS_TABLE = "CREATE TABLE IF NOT EXISTS eventParams(\r\n" +
            "eventId integer primary key not null,\r\n" +
            "type integer,\r\n" +
            "address text,\r\n" +
            "locationName text,\r\n" +
            "locationDescription text,\r\n" +
            "shortDescription text,\r\n" +
            "longDescription text,\r\n" +
            "dateDescription text,\r\n" +
            "city text,\r\n" +
            "thumbnail text,\r\n" +
            "params text,\r\n" +
            "emails text,\r\n" +
            "links text,\r\n" +
            "phones text,\r\n" +
            "youtubeUrls text,\r\n" +
            "contributors text,\r\n" +
            "organizers text,\r\n" +
            "images text,\r\n" +
            "parentId text,\r\n" +
            "parentName text,\r\n" +
            "locationId integer,\r\n" +
            "postcode text,\r\n" +
            "homepageUrl text,\r\n" +
            "facebookUrl text,\r\n" +
            "googlePlusUrl text,\r\n" +
            "twitterUrl text,\r\n" +
            "pinterestUrl text,\r\n" +
            "instagramUrl text,\r\n" +
            "slug text,\r\n" +
            "highlighted integer,\r\n" +
            "validFrom integer,\r\n" +
            "validTo integer,\r\n" +
            "contestUrl text,\r\n" +
            "own integer)";
    public static final String DELETE_ALL = "DELETE FROM eventParams";
    /**
     * Each ALTER adds one column that getContentValues writes and selectByEventId reads. A table
     * created only from CREATE_EVENTPARAMS_TABLE lacks all six, so inserts and reads that touch
     * them need these statements applied first.
     */
    public static final String ADD_FACEBOOK_EVENT_COLUMN = "ALTER TABLE eventParams ADD facebookEventUrl text";
    public static final String ADD_TICKET_URL_COLUMN = "ALTER TABLE eventParams ADD ticketUrl text";
    public static final String ADD_LABEL_COLUMN = "ALTER TABLE eventParams ADD label text";
    public static final String ADD_ALL_DAY_COLUMN = "ALTER TABLE eventParams ADD allDay integer";
    public static final String ADD_INDEFINITE_COLUMN = "ALTER TABLE eventParams ADD indefinite integer";
    public static final String ADD_LONG_DESCRIPTION_HTML_COLUMN = "ALTER TABLE eventParams ADD longDescriptionHtml text";

    private static EventParamsDAO instance;

    public EventParamsDAO(Context aContext) {
        super(aContext);
        mTableName = "eventParams";
    }

    /**
     * Lazily creates the shared instance; the context from the first call is kept for all later
     * use.
     */
    public static EventParamsDAO getInstance(Context context) {
        if (instance == null) {
            instance = new EventParamsDAO(context);
        }
        return instance;
    }

    @Override
    public EventParams initWithContentValues(ContentValues v) {
        return null;
    }

    @Override
    public ContentValues getContentValues(EventParams eventParams) {
        ContentValues v = new ContentValues();

        v.put("eventId", eventParams.getEventId());
        v.put("type", eventParams.getType());
        v.put("locationName", eventParams.getLocationName());
        v.put("locationDescription", eventParams.getLocationDescription());
        v.put("dateDescription", eventParams.getDateDescription());
        v.put("city", eventParams.getCity());
        v.put("thumbnail", eventParams.getThumbnail());
        v.put("address", eventParams.getAddress());

        // Emails are joined with single spaces, and the trailing space is then removed: [p, q]
        // becomes "p q". A null or empty list is stored as an empty string, not NULL.
        StringBuilder emails = new StringBuilder();
        ArrayList<String> emailsArray = eventParams.getEmails();
        if (emailsArray != null && emailsArray.size() > 0) {
            for (String email : emailsArray) {
                emails.append(email + " ");
            }
            // This runs only after at least one append, so the last character is always the
            // separator just added.
            emails.deleteCharAt(emails.length() - 1);
        }
        v.put("emails", emails.toString());

        // Phones use a comma as separator, so a number may contain spaces but not commas: ["1 2",
        // "3"] is stored as "1 2,3".
        StringBuilder phones = new StringBuilder();
        ArrayList<String> phonesArray = eventParams.getPhones();
        if (phonesArray != null && phonesArray.size() > 0) {
            for (String phone : phonesArray) {
                phones.append(phone + ",");
            }
            phones.deleteCharAt(phones.length() - 1);
        }
        v.put("phones", phones.toString());

        // YouTube urls use the same space-joined encoding as emails.
        StringBuilder youtubeUrls = new StringBuilder();
        ArrayList<String> youtubeUrlsArray = eventParams.getYoutubeUrls();
        if (youtubeUrlsArray != null && youtubeUrlsArray.size() > 0) {
            for (String youtubeUrl : youtubeUrlsArray) {
                youtubeUrls.append(youtubeUrl + " ");
            }
            youtubeUrls.deleteCharAt(youtubeUrls.length() - 1);
        }
        v.put("youtubeUrls", youtubeUrls.toString());

        v.put("shortDescription", eventParams.getShortDescription());
        v.put("longDescription", eventParams.getLongDescription());
        v.put("longDescriptionHtml", eventParams.getLongDescriptionHtml());
        v.put("parentId", eventParams.getParentId());
        v.put("parentName", eventParams.getParentName());
        v.put("locationId", eventParams.getLocationId());
        v.put("postcode", eventParams.getPostcode());

        v.put("homepageUrl", eventParams.getHomepageUrl());
        v.put("facebookUrl", eventParams.getFacebookUrl());
        v.put("googlePlusUrl", eventParams.getGooglePlusUrl());
        v.put("twitterUrl", eventParams.getTwitterUrl());
        v.put("pinterestUrl", eventParams.getPinterestUrl());
        v.put("instagramUrl", eventParams.getInstagramUrl());
        v.put("slug", eventParams.getSlug());
        v.put("params", eventParams.getParams());

        // SQLite does not support boolean data type
        v.put("highlighted", eventParams.isHighlighted() ? 1 : 0);
        v.put("validFrom", eventParams.getValidFrom());
        v.put("validTo", eventParams.getValidTo());
        v.put("contestUrl", eventParams.getContestUrl());
        // own is written as 1 or 0; reading it back with == 1 gives the same result as a non-zero
        // test, because only these two values are stored here.
        v.put("own", eventParams.isOwn() ? 1 : 0);
        v.put("facebookEventUrl", eventParams.getFacebookEventUrl());
        v.put("ticketUrl", eventParams.getTicketUrl());
        v.put("label", eventParams.getLabel());
        // allDay and indefinite are also stored as 1 or 0, but they are read back as ints rather
        // than booleans.
        v.put("allDay", eventParams.isAllDay() ? 1 : 0);
        v.put("indefinite", eventParams.isIndefinite() ? 1 : 0);
        return v;
    }

    @Override
    public EventParams selectById(int id) {
        return null;
    }

    /**
     * Returns the params row for one event, or null when there is none. If a column read throws
     * part way through, the exception is logged and the bean filled so far is returned.
     */
    public EventParams selectByEventId(int eventId) {
        String sql = "SELECT * FROM " + mTableName + " WHERE eventId = " + eventId;

        EventParams eventParams = null;
        Cursor cursor = null;

        try {
            cursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                eventParams = new EventParams();
                eventParams.setEventId(cursor.getInt(cursor.getColumnIndex("eventId")));
                eventParams.setType(cursor.getInt(cursor.getColumnIndex("type")));
                eventParams.setLocationName(cursor.getString(cursor.getColumnIndex("locationName")));
                eventParams.setLocationDescription(cursor.getString(cursor.getColumnIndex("locationDescription")));
                eventParams.setDateDescription(cursor.getString(cursor.getColumnIndex("dateDescription")));
                eventParams.setCity(cursor.getString(cursor.getColumnIndex("city")));
                eventParams.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
                eventParams.setParams(cursor.getString(cursor.getColumnIndex("params")));
                eventParams.setAddress(cursor.getString(cursor.getColumnIndex("address")));

                // Splitting on spaces reverses the join in getContentValues, so an email
                // containing a space comes back as several elements. A NULL or empty column gives
                // an empty list, never null.
                String emails = cursor.getString(cursor.getColumnIndex("emails"));
                ArrayList<String> emailArray = new ArrayList<>();
                if (emails != null && emails.length() > 0) {
                    StringTokenizer tokenizer = new StringTokenizer(emails, " ");
                    while (tokenizer.hasMoreTokens()) {
                        emailArray.add(tokenizer.nextToken());
                    }
                }
                eventParams.setEmails(emailArray);

                // StringTokenizer skips empty tokens, so empty elements are lost: ["1", "", "2"]
                // is stored as "1,,2" and comes back as ["1", "2"].
                String phones = cursor.getString(cursor.getColumnIndex("phones"));
                ArrayList<String> phoneArray = new ArrayList<>();
                if (phones != null && phones.length() > 0) {
                    StringTokenizer tokenizer = new StringTokenizer(phones, ",");
                    while (tokenizer.hasMoreTokens()) {
                        phoneArray.add(tokenizer.nextToken());
                    }
                }
                eventParams.setPhones(phoneArray);

                // Same space-based decoding as emails.
                String youtubeUrls = cursor.getString(cursor.getColumnIndex("youtubeUrls"));
                ArrayList<String> youtubeUrlsArray = new ArrayList<>();
                if (youtubeUrls != null && youtubeUrls.length() > 0) {
                    StringTokenizer tokenizer = new StringTokenizer(youtubeUrls, " ");
                    while (tokenizer.hasMoreTokens()) {
                        youtubeUrlsArray.add(tokenizer.nextToken());
                    }
                }
                eventParams.setYoutubeUrls(youtubeUrlsArray);

                eventParams.setShortDescription(cursor.getString(cursor.getColumnIndex("shortDescription")));
                eventParams.setLongDescription(cursor.getString(cursor.getColumnIndex("longDescription")));
                eventParams.setLongDescriptionHtml(cursor.getString(cursor.getColumnIndex("longDescriptionHtml")));
                eventParams.setParentId(cursor.getInt(cursor.getColumnIndex("parentId")));
                eventParams.setParentName(cursor.getString(cursor.getColumnIndex("parentName")));
                eventParams.setLocationId(cursor.getInt(cursor.getColumnIndex("locationId")));
                eventParams.setPostcode(cursor.getString(cursor.getColumnIndex("postcode")));
                eventParams.setHomepageUrl(cursor.getString(cursor.getColumnIndex("homepageUrl")));
                eventParams.setFacebookUrl(cursor.getString(cursor.getColumnIndex("facebookUrl")));
                eventParams.setGooglePlusUrl(cursor.getString(cursor.getColumnIndex("googlePlusUrl")));
                eventParams.setTwitterUrl(cursor.getString(cursor.getColumnIndex("twitterUrl")));
                eventParams.setPinterestUrl(cursor.getString(cursor.getColumnIndex("pinterestUrl")));
                eventParams.setInstagramUrl(cursor.getString(cursor.getColumnIndex("instagramUrl")));
                eventParams.setSlug(cursor.getString(cursor.getColumnIndex("slug")));
                // SQLite does not support boolean data type
                eventParams.setHighlighted(cursor.getInt(cursor.getColumnIndex("highlighted")) != 0);
                eventParams.setValidFrom(cursor.getInt(cursor.getColumnIndex("validFrom")));
                eventParams.setValidTo(cursor.getInt(cursor.getColumnIndex("validTo")));
                eventParams.setContestUrl(cursor.getString(cursor.getColumnIndex("contestUrl")));
                // Stored values are only 0 or 1, so == 1 here agrees with the != 0 test used for
                // highlighted.
                eventParams.setOwn(cursor.getInt(cursor.getColumnIndex("own")) == 1);
                eventParams.setFacebookEventUrl(cursor.getString(cursor.getColumnIndex("facebookEventUrl")));
                eventParams.setTicketUrl(cursor.getString(cursor.getColumnIndex("ticketUrl")));
                eventParams.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                eventParams.setAllDay(cursor.getInt(cursor.getColumnIndex("allDay")));
                eventParams.setIndefinite(cursor.getInt(cursor.getColumnIndex("indefinite")));
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return eventParams;
    }

    /**
     * Writes one row and then closes the database. Because insert returns -1 rather than throwing
     * on a key conflict, a call for an eventId already stored leaves the old row unchanged and
     * raises nothing.
     */
    public void insertParams(EventParams eventParams) {
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
            dbHandler.getDb().insert(mTableName, null, getContentValues(eventParams));
            dbHandler.getDb().close();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Inserts each item under the same primary-key rule as insertParams; unlike insertParams, it
     * does not close the database after the loop.
     */
    public void insertAll(ArrayList<EventParams> paramsList) {
        try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext());
            for (EventParams params : paramsList) {
                dbHandler.getDb().insert(mTableName, null, getContentValues(params));
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    public void clear() {
        try {
            // Deletes all rows, getting the handler through the application context.
            DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open().execSQL(DELETE_ALL);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }
}
