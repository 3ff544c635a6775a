/*
 * Keeps ratings in two independent tables keyed by object id, one for sights and one for tours.
 * Each value is a pair of the rating and its updatedAt string. insert and get route on the
 * ratingFor string to the matching sight or tour method. Inserting the same id again replaces the
 * earlier pair.
 */
package hu.jalmetra.EContentViewer.Bean;

import android.util.Pair;

import java.util.Hashtable;

/*
 * Tárgy/Túra értékelések.
 */
public class TARatingsCollection {

    private Hashtable<Integer,Pair<Integer,String>> sightRatings = new Hashtable<>();                       // Hashtable 'itemId' : ('rating' : 'updatedAt')
    private Hashtable<Integer,Pair<Integer,String>> tourRatings = new Hashtable<>();                       // Hashtable 'tourId' : ('rating' : 'updatedAt')



    /*
     * 'ratingFor' : 'sight' or 'tour'
     */
    public void insert(String ratingFor, int IdOfObject, int rating, String updatedAt) {
        // The match is exact and case-sensitive. Any other value is silently ignored, and a null
        // ratingFor throws NullPointerException.
        if (ratingFor.equals("sight")) {
            sightInsert(IdOfObject, rating, updatedAt);
        } else if (ratingFor.equals("tour")) {
            tourInsert(IdOfObject, rating, updatedAt);
        }
    }

    /*
    * 'ratingFor' : 'sight' or 'tour'
    */
    public Pair<Integer,String> get(String ratingFor, int IdOfObject) {
        if (ratingFor.equals("sight")) {
            return sightGet(IdOfObject);
        } else if (ratingFor.equals("tour")) {
            return tourGet(IdOfObject);
        } else {
            // Unknown ratingFor values give null, the same result as an id that is missing.
            return null;
        }
    }

    public void sightInsert(int IdOfObject, int rating, String updatedAt) {
        // put overwrites any rating already stored for this id. Sight id 5 and tour id 5 do not
        // collide, because they live in separate tables.
        sightRatings.put(IdOfObject, Pair.create(rating, updatedAt));
    }

    public Pair<Integer,String> sightGet(int IdOfObject) {
        // An absent id gives null, so callers must check before reading the rating or the date
        // from the pair.
        if (sightRatings.containsKey(IdOfObject)) {
            return sightRatings.get(IdOfObject);
        } else {
            return null;
        }
    }

    public void tourInsert(int IdOfObject, int rating, String updatedAt) {
        // Same overwrite rule as for sights, applied only to the tour table.
        tourRatings.put(IdOfObject, Pair.create(rating, updatedAt));
    }

    public Pair<Integer,String> tourGet(int IdOfObject) {
        if (tourRatings.containsKey(IdOfObject)) {
            return tourRatings.get(IdOfObject);
        } else {
            return null;
        }
    }
}
