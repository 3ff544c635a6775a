/*
 * Turns named actions from the web page into navigation and media calls on the activity that hosts
 * the page. Cordova calls execute with an action name and a JSON argument array, and an if/else
 * chain matches the name against fixed strings. Most branches read their arguments on the calling
 * thread, then post a Runnable to the UI thread. That Runnable casts the current activity to
 * ContentViewActivity or CalendarViewActivity, calls one method on it and then reports success.
 * The plugin keeps no state of its own beyond the inherited cordova field, so the result of every
 * call depends on which activity is hosting the page at the time it runs.
 */
package hu.jalmetra.EContentViewer.Plugins;

import android.util.Log;
import android.util.Pair;
import android.webkit.JavascriptInterface;

import hu.jalmetra.EContentViewer.Activity.CalendarViewActivity;
import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.cordova.CallbackContext;
import hu.jalmetra.EContentViewer.cordova.CordovaPlugin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Every branch follows the same pattern: parse the arguments, hop to the UI thread, call the
 * activity, then reply. A new action needs all four steps and a return of true.
 */
public class ECVNavigation extends CordovaPlugin {

    /**
     * Log tag shared by the action trace at the top of execute and by the parse-error log in
     * navigateCalendarDay.
     */
    private static final String TAG = "ECVNavigation";

    /**
     * Returns true once a matching action has been scheduled, not once it has finished. The page's
     * success callback arrives later, from the UI thread. A JSONException from a missing or
     * mistyped argument leaves execute before anything is posted, so in that case no callback is
     * sent from here.
     */
    @Override
    @JavascriptInterface
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Every call is logged with its action name, including names that match no branch and end
        // in the false return at the bottom.
        Log.d(TAG, "Plugin Called: " + action);
        // String.equals is used, so matching is exact and case-sensitive. For example, "LinkMe"
        // reaches no branch and execute returns false.
        if (action.equals("linkMe")) {
            // Arguments are read before the Runnable is posted. A bad first argument therefore
            // throws here, on the plugin thread, and the activity is never called. The value is
            // final so that the anonymous Runnable can capture it.
            final int contentId = args.getInt(0);
            // runOnUiThread runs the block at once if the caller is already on the main thread,
            // and posts it otherwise. The activity methods work on views, so they must run there.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithContent(contentId);
                    // Success is sent only after createWithContent returns. If that call throws,
                    // the page gets no reply at all.
                    callbackContext.success();
                }
            });
            // True tells the bridge the action was recognised. The real outcome reaches the page
            // only through callbackContext.
            return true;
        } else if (action.equals("linkNext")) {
            // linkNext, linkPrev, linkCalendar and linkQRCode take no arguments. They just ask the
            // content activity to move relative to what it is already showing, or to open another
            // view.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createNextContent();
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkPrev")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createPrevContent();
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkCalendar")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithCalendar();
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkQRCode")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithQRCode();
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkMap")) {
            // linkMap passes a single content id, read the same way as in linkMe, and the hosting
            // activity must be a ContentViewActivity.
            final int contentId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithMap(contentId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkNative")) {
            // The native link is the only argument and is passed through as a string without any
            // checks. getString also accepts numbers and turns them into text.
            final String str = args.getString(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithNative(str);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("audioHandler")) {
            // audioHandler forwards one content id. How playback is toggled or started is left
            // entirely to the activity.
            final int contentId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).audioHandler(contentId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("navigateCalendar")) {
            // The first argument is the calendar content id; the second is a day written as
            // year-month-day text.
            final int contentId = args.getInt(0);
            String day = args.getString(1);
            // A new formatter is built on every call, so no SimpleDateFormat instance is shared
            // between threads. It uses the default locale and time zone, so the parsed instant is
            // local midnight of that day.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            // If parsing fails, longDate keeps its value of 0, so refreshCalendar is then given
            // the epoch instead of the requested day.
            long longDate = 0;
            try {
                // getTime gives milliseconds since the epoch. The formatter is lenient by default,
                // so an out-of-range field rolls over instead of failing, and trailing text after
                // the day is ignored.
                longDate = formatter.parse(day).getTime();
            } catch (ParseException e) {
                // The parse failure is only printed. Execution goes on, and the page still gets
                // success with the fallback value of 0.
                e.printStackTrace();
            }
            // The copy exists only because the Runnable can capture just a final or effectively
            // final local variable, and longDate is reassigned inside the try.
            final long finalLongDate = longDate;
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((CalendarViewActivity) cordova.getActivity()).refreshCalendar(contentId, finalLongDate);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("navigateCalendarDay")) {
            final int contentId = args.getInt(0);
            String day = args.getString(1);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            long longDate = 0;
            try {
                longDate = formatter.parse(day).getTime();
            } catch (ParseException e) {
                Log.e(TAG, "", e);
            }
            final long finalLongDate = longDate;
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((CalendarViewActivity) cordova.getActivity()).createWithDayEvent(contentId, finalLongDate);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("navigateEventContent")) {
            // The event id comes first and the content id second. The calendar path uses only the
            // event id, while the content-view fallback needs both.
            final int eventId = args.getInt(0);
            final int contentId = args.getInt(1);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The cast decides the path: a calendar host opens the event directly. A
                    // ClassCastException coming from inside createWithEventContent would also be
                    // caught here and would likewise lead to the fallback.
                    try {
                        ((CalendarViewActivity) cordova.getActivity()).createWithEventContent(eventId);
                    } catch (ClassCastException e) {
                        // Not hosted by the calendar, fall back to the content view
                        ((ContentViewActivity) cordova.getActivity()).createWithEventContent(eventId, contentId);
                    }
                    // Success is reported after whichever of the two paths completed.
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("navigateOfferContent")) {
            // The offer, sight, national value, tour, game, tour item and organizer branches all
            // read an object id at index 0 and a content id at index 1. Each passes both, in that
            // order, to the matching createWith method of ContentViewActivity.
            final int offerId = args.getInt(0);
            final int contentId = args.getInt(1);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithOfferContent(offerId, contentId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("navigateSightContent")) {
            final int sightId = args.getInt(0);
            final int contentId = args.getInt(1);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithSightContent(sightId, contentId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("navigateNationalValueContent")) {
            final int nationalValueId = args.getInt(0);
            final int contentId = args.getInt(1);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithNationalValueContent(nationalValueId, contentId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("navigateTourContent")) {
            final int tourId = args.getInt(0);
            final int contentId = args.getInt(1);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithTourContent(tourId, contentId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("navigateGameContent")) {
            final int gameId = args.getInt(0);
            final int contentId = args.getInt(1);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithGameContent(gameId, contentId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("navigateTourItemContent")) {
            final int tourItemId = args.getInt(0);
            final int contentId = args.getInt(1);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithTourItemContent(tourItemId, contentId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("navigateRssContent")) {
            // RSS items are identified by title and publication time, not by a numeric id. pubDate
            // is read as a long so that millisecond timestamps beyond the int range survive.
            final String title = args.getString(0);
            final long pubDate = args.getLong(1);
            // Here the content id is the third argument, unlike the navigate branches above, where
            // it is second.
            final int contentId = args.getInt(2);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithRssFeedItemContent(title, pubDate, contentId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("navigateOrganizerContent")) {
            final int organizerId = args.getInt(0);
            final int contentId = args.getInt(1);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithOrganizerContent(organizerId, contentId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("launchTour")) {
            // launchTour takes the tour id and a second int called itemListId, and passes both
            // through unchanged.
            final int tourId = args.getInt(0);
            final int itemListId = args.getInt(1);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).launchTour(tourId, itemListId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("downloadTour")) {
            // The downloadTour, deleteTour and updateTour branches each take just a tour id. The
            // calls only start the work; success is sent as soon as the activity method returns.
            final int tourId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).downloadTour(tourId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("deleteTour")) {
            final int tourId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).deleteTour(tourId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("updateTour")) {
            final int tourId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).updateTour(tourId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("tourOnMap")) {
            // tourOnMap takes no argument, so the activity must already know which tour is
            // current.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).tourOnMap();
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("launchGame")) {
            final int gameId = args.getInt(0);
            // optInt returns 0 when index 1 is missing or cannot be read as a number, where getInt
            // would throw. For example, [12] and [12, 0] both lead to launchGame(12), while [12,
            // 3] leads to launchGame(12, 3).
            final int levelId = args.optInt(1);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A level id of 0 selects the one-argument overload, so an explicit level 0
                    // cannot be requested through this action.
                    if (levelId == 0) {
                        ((ContentViewActivity) cordova.getActivity()).launchGame(gameId);
                    } else {
                        ((ContentViewActivity) cordova.getActivity()).launchGame(gameId, levelId);
                    }
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("downloadGame")) {
            // The downloadGame, deleteGame, updateGame and newGame branches each take only a game
            // id, as the tour lifecycle branches do.
            final int gameId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).downloadGame(gameId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("deleteGame")) {
            final int gameId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).deleteGame(gameId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("updateGame")) {
            final int gameId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).updateGame(gameId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("newGame")) {
            final int gameId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).newGame(gameId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("showScoreBoard")) {
            final int scoreBoardId = args.getInt(0);
            // Unlike launchGame, showScoreBoard reads the level with getInt, so both arguments are
            // required and a missing level throws before scheduling.
            final int levelId = args.getInt(1);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).showScoreBoard(scoreBoardId, levelId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("navigateCalendarMonth")) {
            // The value read here is passed to createWithEventsOfMonth, and the host must be a
            // CalendarViewActivity.
            final int eventId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((CalendarViewActivity) cordova.getActivity()).createWithEventsOfMonth(eventId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkContentWithEvent")) {
            // This branch reads the content id first and the event id second, the reverse of
            // navigateEventContent, and it always targets the calendar activity.
            final int contentId = args.getInt(0);
            final int eventId = args.getInt(1);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((CalendarViewActivity) cordova.getActivity()).createWithContentWithEvent(contentId, eventId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("addremoveMyEvent")) {
            // The third int, sender, is passed through unchanged; how it is interpreted is left to
            // addremoveMyEvent.
            final int contentId = args.getInt(0);
            final int eventId = args.getInt(1);
            final int sender = args.getInt(2);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).addremoveMyEvent(contentId, eventId, sender);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("gpsCoordinate")) {
            // The single id is handed to showOnMap, so the map is opened for that stored GPS
            // entry.
            final int gpsId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).showOnMap(gpsId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkLeafletMap")) {
            // Every element of the argument array is taken as a category id, in order. For
            // example, [4, 9] becomes the list [4, 9], and an empty array gives an empty list. A
            // non-numeric element throws before anything is posted.
            final ArrayList<Integer> categoryIds = new ArrayList<>();
            for (int i = 0; i < args.length(); i++) {
                categoryIds.add(args.getInt(i));
            }
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithLeafletMap(categoryIds);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkOrderType")) {
            final int contentId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).createWithLinkOrderType(contentId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkFileDownload")) {
            // The URL string goes straight to saveOrShowFile, which decides whether to store or
            // open it.
            final String url = args.getString(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).saveOrShowFile(url);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkFavorites")) {
            // linkFavorites, linkLists, playAudio, playTourItemAudio, playSightAudio, linkParent,
            // linkChildren and linkNavigation take no arguments. They act on whatever content the
            // activity is currently showing.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).linkFavorites();
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkLists")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).linkLists();
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkPic")) {
            final String url = args.getString(0);
            // getString is used for both arguments here, so alt must be present, even if empty, or
            // the call throws.
            final String alt = args.getString(1);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).linkPic(url, alt);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("playAudio")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).playAudio();
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("playTourItemAudio")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).playTourItemAudio();
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("playSightAudio")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).playSightAudio();
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("deleteSightAudio")) {
            // deleteSightAudio is the only audio action that takes an id; the play actions take
            // none.
            final int sightId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).deleteSightAudio(sightId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkParent")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).linkParent();
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkChildren")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).linkChildren();
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkNavigation")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).linkNavigation();
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkStamp")) {
            // The object type comes first as a string, followed by the object id and the race id
            // as ints, and all three are passed to stamp.
            final String objectType = args.getString(0);
            final int objectId = args.getInt(1);
            final int raceId = args.getInt(2);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).stamp(objectType, objectId, raceId);
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkGpsHunt")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ContentViewActivity) cordova.getActivity()).toggleLocationUpdates();
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("linkAdventureGpsHunt")) {
            final int taskId = args.getInt(0);
            // getBoolean accepts a JSON boolean or the strings "true"/"false" in any case. Any
            // other value throws before the toggle is scheduled.
            final boolean continues = args.getBoolean(1);
            // The lambda form behaves just like the anonymous Runnables above.
            cordova.getActivity().runOnUiThread(() -> {
                ((ContentViewActivity) cordova.getActivity()).toggleAdventureLocationUpdates(taskId, continues);
                callbackContext.success();
            });
            return true;
        } else if (action.equals("navigateSupplierContent")) {
            final int supplierId = args.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The cast failure is caught and ignored, so under a host that is not a
                    // ContentViewActivity nothing opens, and the page still receives success.
                    try {
                        ((ContentViewActivity) cordova.getActivity()).createWithSupplierContent(supplierId);
                    } catch (ClassCastException e) {
                    }
                    callbackContext.success();
                }
            });
            return true;
        } else if (action.equals("getRating")) {
            // The page script's Rating object asks for the user's stored rating of the place
            // ('sight' or 'tour', id); the answer is the rating, or "" when there is none.
            Pair<Integer, String> rating = Prefs.getTARating(cordova.getActivity(), args.getString(0), args.getInt(1));
            // This is the only branch that replies on the calling thread; it reads preferences and
            // does not touch views. The stored Pair's integer part is sent as text, so a stored 4
            // reaches the page as "4", and the string part is not used.
            callbackContext.success(rating == null ? "" : String.valueOf(rating.first));
            return true;
        }
        // Reached only when no branch matched the action string. Nothing is scheduled and no
        // callback is sent from here.
        return false;
    }
}
