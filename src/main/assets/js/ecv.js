/*
 * Page script of the content pages: every navigation function the rendered pages call is passed
 * to the app's bridge object (window.ECVBridge, see cordova.CordovaWebView) with its action name
 * and its arguments as a JSON array; the app plugin (Plugins.ECVNavigation) reads them by index.
 */
var ecv = {
    callbacks: {},
    nextId: 0,

    exec: function (action, args, success, error) {
        var id = '';
        if (success || error) {
            id = 'cb' + (++ecv.nextId);
            ecv.callbacks[id] = { success: success, error: error };
        }
        if (window.ECVBridge) {
            window.ECVBridge.exec(action, JSON.stringify(args || []), id);
        }
    },

    // Called by the app (CallbackContext) with the result of a call.
    callback: function (id, ok, message) {
        var cb = ecv.callbacks[id];
        delete ecv.callbacks[id];
        if (cb && ok && cb.success) {
            cb.success(message);
        } else if (cb && !ok && cb.error) {
            cb.error(message);
        }
    }
};

// Cordova-style entry point for page templates that call the plugin directly.
var cordova = {
    exec: function (success, error, service, action, args) {
        ecv.exec(action, args, success, error);
    }
};

// Every action of the ECVNavigation plugin, passed on with the arguments as given.
var MyPlugin = {};
[
    'linkMe', 'linkNext', 'linkPrev', 'linkCalendar', 'linkQRCode', 'linkMap', 'linkNative',
    'audioHandler', 'navigateCalendar', 'navigateCalendarDay', 'navigateEventContent',
    'navigateOfferContent', 'navigateSightContent', 'navigateNationalValueContent',
    'navigateTourContent', 'navigateGameContent', 'navigateTourItemContent', 'navigateRssContent',
    'navigateOrganizerContent', 'launchTour', 'downloadTour', 'deleteTour', 'updateTour',
    'tourOnMap', 'launchGame', 'downloadGame', 'deleteGame', 'updateGame', 'newGame',
    'showScoreBoard', 'navigateCalendarMonth', 'linkContentWithEvent', 'addremoveMyEvent',
    'gpsCoordinate', 'linkLeafletMap', 'linkOrderType', 'linkFileDownload', 'linkFavorites',
    'linkLists', 'linkPic', 'playAudio', 'playTourItemAudio', 'playSightAudio', 'deleteSightAudio',
    'linkParent', 'linkChildren', 'linkNavigation', 'linkStamp', 'linkGpsHunt',
    'linkAdventureGpsHunt', 'navigateSupplierContent'
].forEach(function (action) {
    window[action] = function () {
        ecv.exec(action, Array.prototype.slice.call(arguments));
    };
    MyPlugin[action] = window[action];
});

// Event list rows pass only the event; the plugin reads a content id too (0: the event page).
window.navigateEventContent = MyPlugin.navigateEventContent = function (eventId, contentId) {
    ecv.exec('navigateEventContent', [eventId, contentId || 0]);
};

// The plugin requires the flag even though it always passes false on.
window.linkAdventureGpsHunt = MyPlugin.linkAdventureGpsHunt = function (taskId, enabled) {
    ecv.exec('linkAdventureGpsHunt', [taskId, enabled === true]);
};

// The sight pages and lists show the user's stored rating of a place: on a page in its rating
// button (id 'rate'), on a list in the place's row.
var Rating = {
    getRatings: function (isList, type, id) {
        ecv.exec('getRating', [type, id], function (rating) {
            if (rating) {
                $(isList ? "li[sight_id='" + id + "']" : '#rate').append('<span class="rating">' + rating + ' / 5</span>');
            }
        });
    }
};

// Pages put their start-up script in the 'deviceready' handler.
document.addEventListener('DOMContentLoaded', function () {
    var event = document.createEvent('Events');
    event.initEvent('deviceready', false, false);
    document.dispatchEvent(event);
}, false);
