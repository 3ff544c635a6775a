/*
 * Shows the points of a tour, or of a game, on a Leaflet map drawn by a local HTML page inside a
 * WebView, and plays the audio of the selected tour item. onCreate loads the tour and game by id
 * and language, reads the stored GPX file into gpxContent, and then calls myReload. myReload
 * rebuilds the points list and loads the page, which reads points, GPX text and labels back
 * through the "Android" JavaScript bridge. Once the page has loaded, the left and right buttons
 * step tourItemPosition and drive the map with javascript: URLs, and the audio button runs a small
 * MediaPlayer state machine keyed by mMediaState. Location work goes through MyMyLocation; without
 * permission, that work is parked in locationRunnable and run from onRequestPermissionsResult.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.MyMyLocation;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourItemDAO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The activity is its own MediaPlayer prepared and completion listener and its own MediaController
 * control, so the one mMPlayer field backs the audio button and all of these callbacks.
 */
public class GpxActivity extends NativePageBase implements MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl, MediaPlayer.OnCompletionListener {
    private static final String TAG = "GpxActivity";

    private Tour tour;
    WebView webView;
    ImageView ivCurrentPosition;
    LinearLayout llButtons;
    ImageView ivLeft;
    ImageView ivRight;
    ImageView ivList;
    ImageView ivAudio;
    ProgressBar progressBar;
    Location currentLocation;

    // media states: 1 = idle, 2 = playing, 3 = paused
    private int mMediaState = 1;
    /**
     * Created lazily on the first audio play and reused after that; initMediaPlayer resets it
     * before each new data source.
     */
    private MediaPlayer mMPlayer = null;
    /**
     * Starts at -1 so that the right() call made from onPageFinished moves it to 0, the first
     * item. With 5 items it then cycles 0..4.
     */
    private int tourItemPosition = -1;
    private int tourId;
    private String lang;

    /**
     * Intent extra keys read in onCreate. A missing id defaults to 0, a missing contour flag to 0
     * and a missing language to null.
     */
    public static final String EXTRA_GAME_ID = "game_id";
    public static final String EXTRA_TOUR_ID = "tourId";
    public static final String EXTRA_LANG = "lang";
    public static final String EXTRA_HAS_COUNTOUR = "has_contour";

    private Game game;
    private int gameId;

    /**
     * Replaced by the loaded tour's or game's item lists, which may be null, so every reader
     * checks for null as well as for empty.
     */
    private List<TourItem> items = new ArrayList<TourItem>();
    private List<GameItem> gameItems = new ArrayList<GameItem>();
    /**
     * Rebuilt by selectPoints on every myReload and read by index from the JavaScript bridge, so
     * bridge index i is the i-th tour item, or the i-th game item when there are no tour items.
     */
    private List<GpsCoordinates> points = new ArrayList<GpsCoordinates>();

    /**
     * Copied from ApplicationContext and handed to the map page through getLeafletMap_type().
     */
    public final static int mLeafletMap_Type = ApplicationContext.LEAFLETMAP_TYPE;
    public final static int iconWidth = ApplicationContext.MAP_ICON_WIDTH;
    public final static int iconHeight = ApplicationContext.MAP_ICON_HEIGHT;
    public final static int fontSize = ApplicationContext.MAP_FONT_SIZE;

    public static int myLocation_set = 0;

    /**
     * Location work deferred until the permission dialog answers; each request overwrites it, so
     * only the latest pending action runs after a grant.
     */
    Runnable locationRunnable;

    /**
     * GPX text read from disk by getGpxContent, with line breaks dropped; it stays an empty string
     * when the file cannot be read.
     */
    String gpxContent;
    /**
     * Passed from the intent straight to the page through the bridge's hasContour().
     */
    int hasContour;
    private int mapType;
    private String mAudioPath;

    protected Hashtable<Integer, String> categoryIconPaths = new Hashtable<Integer, String>();

    /**
     * The order matters: the WebView is configured before any page load, and the GPX text is read
     * before myReload, so the page finds it when it queries the bridge.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(getLayoutInflater().inflate(R.layout.ml_leafletmap, null));
        findViewById(R.id.btnHome).setVisibility(View.VISIBLE);
        findViewById(R.id.btnMenu).setVisibility(View.GONE);

        progressBar = (ProgressBar) super.findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.leaflet_map_webview);
        ivCurrentPosition = (ImageView) findViewById(R.id.iv_current_position);
        llButtons = (LinearLayout) findViewById(R.id.ll_buttons);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        ivList = (ImageView) findViewById(R.id.iv_list);
        ivAudio = (ImageView) findViewById(R.id.iv_audio);

        // Stays disabled until onPageFinished. The left, right and audio handlers check it, so
        // taps made before the map's markers exist are ignored; the list button does not check it.
        llButtons.setEnabled(false);

        ivCurrentPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCurrentPosition();
            }
        });

        webViewSetter();

        lang = getIntent().getStringExtra(EXTRA_LANG);
        tourId = getIntent().getIntExtra(EXTRA_TOUR_ID, 0);
        gameId = getIntent().getIntExtra(EXTRA_GAME_ID, 0);
        hasContour = getIntent().getIntExtra(EXTRA_HAS_COUNTOUR, 0);
        tour = TourDAO.getInstance(this).selectByIdAndLang(tourId, lang);
        // Games are looked up only when Conn.GAMES_ENABLED is set; otherwise game stays null and
        // only tour data is used.
        if (Conn.GAMES_ENABLED) {
            game = GameDAO.getInstance(this).selectByIdAndLang(gameId, lang);
        }
        if (tour != null) items = tour.getItems();
        if (game != null) gameItems = game.getItems();

        // Tour items take precedence: they get the navigation row, while a game-only map hides it.
        if (items != null && !items.isEmpty()) {
            llButtons.setVisibility(View.VISIBLE);

            ivLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (llButtons.isEnabled()) left();
                }
            });
            ivRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (llButtons.isEnabled()) right();
                }
            });
            ivList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    list();
                }
            });
            ivAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (llButtons.isEnabled()) playAudio();
                }
            });

            // Audio icon state for the first item: half alpha and disabled when it has no audio
            // file. The same rule is repeated in left() and right() for each newly selected item.
            if (TextUtils.isEmpty(tour.getItems().get(0).getAudioFile())) {
                ivAudio.setAlpha(0.5f);
                ivAudio.setEnabled(false);
            } else {
                ivAudio.setAlpha(1f);
                ivAudio.setEnabled(true);
            }
        } else if (gameItems != null && !gameItems.isEmpty()) {
            llButtons.setVisibility(View.GONE);
        }

        // Reads the file synchronously on the UI thread, before the page that consumes it is
        // loaded.
        getGpxContent();
        myReload();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMPlayer != null && mMPlayer.isPlaying()) {
            stopPlaying();
        }
    }

    /**
     * Steps back with wrap-around: with 5 items, position 0 becomes -1 and then 4. The two
     * javascript: calls open the popup of the marker at that index and pan the map to the item, so
     * the page's markers array must follow the same order as items.
     */
    private void left() {
        if (--tourItemPosition < 0) {
            tourItemPosition = items.size() - 1;
        }
        if (TextUtils.isEmpty(tour.getItems().get(tourItemPosition).getAudioFile())) {
            ivAudio.setAlpha(0.5f);
            ivAudio.setEnabled(false);
        } else {
            ivAudio.setAlpha(1f);
            ivAudio.setEnabled(true);
        }
        webView.loadUrl("javascript:markers[" + tourItemPosition + "].openPopup()");
        webView.loadUrl("javascript:map.panTo(new L.LatLng(" + items.get(tourItemPosition).getLatitude() + ", " + items.get(tourItemPosition).getLongitude() + "))");
    }

    /**
     * Steps forward with wrap-around: with 5 items, position 4 becomes 5 and then 0, and the
     * initial -1 becomes 0.
     */
    private void right() {
        if (++tourItemPosition == items.size()) {
            tourItemPosition = 0;
        }
        if (TextUtils.isEmpty(tour.getItems().get(tourItemPosition).getAudioFile())) {
            ivAudio.setAlpha(0.5f);
            ivAudio.setEnabled(false);
        } else {
            ivAudio.setAlpha(1f);
            ivAudio.setEnabled(true);
        }
        webView.loadUrl("javascript:markers[" + tourItemPosition + "].openPopup()");
        webView.loadUrl("javascript:map.panTo(new L.LatLng(" + items.get(tourItemPosition).getLatitude() + ", " + items.get(tourItemPosition).getLongitude() + "))");
    }

    /**
     * Opens the content list page for this tour in the content view activity.
     */
    private void list() {
        Intent intent = new Intent(this, ApplicationContext.getContentViewActivityClass());
        intent.putExtra("ContentID", ApplicationContext.contentListPage);
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.putExtra("TourId", tourId);
        startActivity(intent);
    }

    /**
     * Drives mMediaState: paused (3) resumes, playing (2) stops, idle (1) prepares the current
     * item's file, starts it and marks it playing. When no file can be prepared, dialog 3000
     * reports that the audio was not found.
     */
    public void playAudio() {
        Log.d("GpxActivity", "startPlaying");

        switch (mMediaState) {
            case 3:
                mMPlayer.start();
                break;
            case 2:
                stopPlaying();
                break;
            case 1:

                // Needs tourItemPosition to be 0 or more. That holds because the button works only
                // after onPageFinished has called right().
                if (initMediaPlayer() == false) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(3000);
                        }

                    });
                    return;
                }

                mMPlayer.start();
                mMediaState = 2;
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds dialog 3000, requested by playAudio when no audio file could be prepared; every
        // other id goes to the base class.
        if (id == 3000) {
            return new AlertDialog.Builder(this).setMessage(R.string.msg_audio_not_found)
                    .setPositiveButton(R.string.btn_ok, null).create();
        }
        return super.onCreateDialog(id);
    }

    /**
     * A stopped MediaPlayer cannot be started again without a reset and prepare, which is why the
     * state drops to idle and the next play goes through initMediaPlayer.
     */
    public void stopPlaying() {
        Log.d("GpxActivity", "stopPlaying");
        mMPlayer.stop();

        mMediaState = 1;
    }

    /**
     * Registers this activity for the prepared and completion callbacks on the new player.
     */
    public void createMediaPlayer() {
        mMPlayer = new MediaPlayer();

        mMPlayer.setOnPreparedListener(this);
        mMPlayer.setOnCompletionListener(this);

        mMediaState = 2;
    }

    /**
     * reset() first puts the player back in its idle state, the only state in which setDataSource
     * is accepted, whether it was stopped, completed or prepared before. The current item is
     * fetched again from TourItemDAO by id and language to get its audio path. prepare() is
     * synchronous, so playAudio can call start() right after. The result is true when either
     * source prepared; each exception is logged and leaves that source unused.
     */
    private boolean initMediaPlayer() {
        if (mMPlayer == null) createMediaPlayer();

        mMPlayer.reset();
        boolean fileFound = false;

        TourItemDAO tourItemDAO = TourItemDAO.getInstance(this);
        TourItem tourItem = tourItemDAO.selectByIdAndLang(items.get(tourItemPosition).getId(), lang);

        if (tourItem != null && tourItem.getAudioFile() != null) {
            File mediaFile = new File(tourItem.getAudioFile());
            if (mediaFile.exists()) {
                try {
                    mMPlayer.setDataSource(mediaFile.getAbsolutePath());
                    mMPlayer.prepare();
                    fileFound = true;
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "", e);
                } catch (IllegalStateException e) {
                    Log.e(TAG, "", e);
                } catch (IOException e) {
                    Log.e(TAG, "", e);
                }
            }
        }

        // A null or empty mAudioPath becomes new File(""), whose exists() is false, so this second
        // source is skipped.
        File mediaFile2 = new File(Toolkit.isNullOrEmpty(mAudioPath) ? "" : mAudioPath);
        try {
            if (mediaFile2.exists()) {
                mMPlayer.setDataSource(mAudioPath);
                mMPlayer.prepare();
                fileFound = true;
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
        } catch (IllegalStateException e) {
            Log.e(TAG, "", e);
        } catch (IOException e) {
            Log.e(TAG, "", e);
        }

        return fileFound;
    }

    /**
     * Picks the path from whichever object loaded: a tour uses TOURS_DIR/<tourId>.gpx (tour 12
     * gives TOURS_DIR/12.gpx), a game uses GAMES_DIR/<gameId>/<mapFile>. With neither, the path is
     * empty, the open fails, and gpxContent is set to an empty string. Lines are joined without
     * newlines, and the reader is closed in the finally block even after a read error.
     */
    private void getGpxContent() {
        StringBuilder stringBuilder = new StringBuilder();
        String content = "";
        String filePath = "";

        if (tour != null) {
            filePath = ApplicationContext.TOURS_DIR + File.separator + tour.getId() + ".gpx";
        } else if (game != null) {
            filePath = ApplicationContext.GAMES_DIR + File.separator + game.getId() + File.separator + game.getMapFile();
        }

        File gpxFile = new File(filePath);
        try {
            BufferedReader reader = new BufferedReader(new FileReader(gpxFile.getAbsolutePath()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                content = stringBuilder.toString();
            } catch (IOException e) {
                Log.e(TAG, "", e);
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "", e);
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "", e);
        }

        gpxContent = content;
    }

    private void downloadGpxContent() {
        if (tour != null && !TextUtils.isEmpty(tour.getMapFileUrl())) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        URL gpxUrl = new URL(tour.getMapFileUrl());
                        HttpURLConnection connection = (HttpURLConnection) gpxUrl.openConnection();
                        connection.setConnectTimeout(30000);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuilder textBuilder = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            textBuilder.append(line);
                        }
                        reader.close();
                        gpxContent = textBuilder.toString();
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }

                    myReload();

                    return null;
                }
            }.execute();
        } else if (game != null && !TextUtils.isEmpty(game.getMapFileUrl())) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        URL gpxUrl = new URL(game.getMapFileUrl());
                        HttpURLConnection connection = (HttpURLConnection) gpxUrl.openConnection();
                        connection.setConnectTimeout(30000);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuilder textBuilder = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            textBuilder.append(line);
                        }
                        reader.close();
                        gpxContent = textBuilder.toString();
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }

                    myReload();

                    return null;
                }
            }.execute();
        }
    }

    void webViewSetter() {
        //LEAFLETMAP
        webView.clearCache(true);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "Android");
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        webView.setWebViewClient(new GeoWebViewClient());

        webView.setWebChromeClient(new GeoWebChromeClient());

        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setClickable(false);

        // Touch and key listeners only log and return false, so the events are not consumed and
        // still reach the WebView's own handling.
        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                Log.d("webView", "onTouch");
                return false;
            }
        });
        webView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("webView", "onClick");
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d("webView", "onKey");
                return false;
            }
        });
    }


    /**
     * Copies id, name, coordinates and short description of each tour item, or of each game item
     * when there are none, into a fresh list in the same order. When both are empty, points is
     * empty and the bridge reports 0 coordinates.
     */
    public void selectPoints() {
        points = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            for (TourItem item : items) {
                GpsCoordinates point = new GpsCoordinates();
                point.setContentId(item.getId());
                point.setTitle(item.getName());
                point.setGpsLat(item.getLatitude());
                point.setGpsLng(item.getLongitude());
                point.setDescription(item.getShortDescription());
                points.add(point);
            }
        } else if (gameItems != null && !gameItems.isEmpty()) {
            for (GameItem item : gameItems) {
                GpsCoordinates point = new GpsCoordinates();
                point.setContentId(item.getId());
                point.setTitle(item.getName());
                point.setGpsLat(item.getLatitude());
                point.setGpsLng(item.getLongitude());
                point.setDescription(item.getShortDescription());
                points.add(point);
            }
        }
    }

    /**
     * selectPoints runs inside the runnable given to ApplicationContext.doWithNetOnly, and loadUrl
     * is posted to the UI thread because WebView calls belong there. Every reload fires
     * onPageFinished again, which calls right() once more when there are tour items.
     */
    public void myReload() {
        ApplicationContext.doWithNetOnly(this, new Runnable() {
            @Override
            public void run() {
                selectPoints();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("file://" + Path.combine(ApplicationContext.getAppPath(), "/ml_gpx_map.html"));
                    }
                });
            }
        });
    }

    /**
     * A finished track returns to idle, so the next tap prepares the file again; a paused state is
     * left unchanged.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        Log.d("GpxActivity", "onCompletion");
        if (mMediaState == 2) {
            mMediaState = 1;
        }
    }

    /**
     * Only logs, since initMediaPlayer prepares synchronously and does not wait for this callback.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d("GpxActivity", "onPrepared");
    }

    /**
     * MediaController entry points: start and pause also update mMediaState, so playAudio takes
     * the right branch afterwards.
     */
    @Override
    public void start() {
        Log.d("GpxActivity", "media start");
        mMediaState = 2;
        mMPlayer.start();
    }

    @Override
    public void pause() {
        Log.d("GpxActivity", "media pause");
        mMediaState = 3;
        mMPlayer.pause();
    }

    @Override
    public int getDuration() {
        return mMPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mMPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mMPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mMPlayer.isPlaying();
    }

    /**
     * Reports no buffering and allows pause and seeking in both directions, which fits playback
     * from a local file.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * With permission, MyMyLocation gets a fix and its callback copies the static
     * MyMyLocation.myLocation into currentLocation and reloads the map. Without permission, the
     * same work is stored in locationRunnable after the request is made. Both run on the UI
     * thread, so the permission result cannot arrive before the assignment.
     */
    private void showCurrentPosition() {
        if (hasLocationPermission()) {
            new MyMyLocation(this, new Runnable() {
                @Override
                public void run() {
                    currentLocation = MyMyLocation.myLocation;
                    myReload();
                }
            }, null, null);
        } else {
            requestLocationPermission();
            locationRunnable = new Runnable() {
                @Override
                public void run() {
                    new MyMyLocation(GpxActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            currentLocation = MyMyLocation.myLocation;
                            myReload();
                        }
                    }, null, null);
                }
            };
        }
    }

    public class MyJavaScriptInterface {
        int selected_index = 0;

        MyJavaScriptInterface() {
        }

        @android.webkit.JavascriptInterface
        public int getLeafletMap_type() {
            return mLeafletMap_Type;
        }

        @android.webkit.JavascriptInterface
        public int getCoordinatesSize() {
            return points.size();
        }

        @android.webkit.JavascriptInterface
        public double getLatAt(int index) {
            return points.get(index).getGpsLat();
        }

        @android.webkit.JavascriptInterface
        public double getLongAt(int index) {
            return points.get(index).getGpsLng();
        }

        /**
         * Ignores the index: every point of a tour reports a next page (1), and any other map
         * reports 0.
         */
        @android.webkit.JavascriptInterface
        public int hasNextPage(int index) {
            if (tour != null) {
                return 1;
            } else {
                return 0;
            }
        }

        /**
         * Gets a location fix and then opens a Google Maps directions URL from the fix to the
         * chosen point. A fix at 47.5,19.04 and a point at 47.49,19.05 give
         * saddr=47.5,19.04&daddr=47.49,19.05. Without permission, it requests one and parks the
         * same work in locationRunnable.
         */
        @android.webkit.JavascriptInterface
        public void showOnRoutePlanner(final int index) {
            if (hasLocationPermission()) {
                // The location fix shows dialogs, so it starts on the UI thread, not the bridge thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                new MyMyLocation(GpxActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        Log.d("MyItemizedOverlay", "open on google maps");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://maps.google.com/maps?saddr=" + MyMyLocation.myLocation.getLatitude() + "," + MyMyLocation.myLocation.getLongitude() + "&daddr=" + points.get(index).getGpsLat() + "," + points.get(index).getGpsLng()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }, null, null);
                    }
                });
            } else {
                requestLocationPermission();
                locationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        new MyMyLocation(GpxActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                Log.d("MyItemizedOverlay", "open on google maps");
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("http://maps.google.com/maps?saddr=" + MyMyLocation.myLocation.getLatitude() + "," + MyMyLocation.myLocation.getLongitude() + "&daddr=" + points.get(index).getGpsLat() + "," + points.get(index).getGpsLng()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }, null, null);
                    }
                };
            }
        }

        /**
         * Returns localized button labels for the map popups; getShowString and getRouteString
         * return the same two strings, read through the application context.
         */
        @android.webkit.JavascriptInterface
        public String getInfoButtonPath() {
            return getString(R.string.btn_show);
        }

        @android.webkit.JavascriptInterface
        public String getRouteButtonPath() {
            return getString(R.string.btn_routeplanner);
        }

        /**
         * Opens the full-page content view for the point's content id, which is a tour item id or
         * a game item id depending on which list built points. FLAG_ACTIVITY_NO_HISTORY keeps that
         * page off the back stack once the user leaves it.
         */
        @android.webkit.JavascriptInterface
        public void openPage(int index) {
            Log.d("GpxActivity", "openPage " + index);
            int id = points.get(index).getContentId();

            Intent i = new Intent(GpxActivity.this, ApplicationContext.getContentViewActivityClass());
            i.putExtra("ContentID", ApplicationContext.contentItemFullPage);
            i.putExtra("PageType", Enums.PageType.ptContent);
            i.putExtra(ContentViewActivity.EXTRA_TOUR_ITEM_ID, id);
            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(i);
        }

        @android.webkit.JavascriptInterface
        public int hasContour() {
            return GpxActivity.this.hasContour;
        }

        /**
         * Tells the page what it is showing: 1 for a tour, 2 for a game, 0 when neither loaded.
         */
        @android.webkit.JavascriptInterface
        public int getType() {
            if (tour != null) {
                return 1;
            } else {
                return game != null ? 2 : 0;
            }
        }

        /**
         * Requires a loaded tour; with tour null the call throws.
         */
        @android.webkit.JavascriptInterface
        public String getGpxPath() {
            return tour.getMapFileUrl();
        }

        /**
         * Never hands null to JavaScript: a null or empty value becomes "".
         */
        @android.webkit.JavascriptInterface
        public String getGpxContent() {
            return TextUtils.isEmpty(gpxContent) ? "" : gpxContent;
        }

        @android.webkit.JavascriptInterface
        public String getShowString() {
            return new String(ApplicationContext.getAppContext().getString(R.string.btn_show));
        }

        @android.webkit.JavascriptInterface
        public String getRouteString() {
            return new String(ApplicationContext.getAppContext().getString(R.string.btn_routeplanner));
        }

        /**
         * 1 when GPX text was loaded, otherwise 0, so the page can skip drawing a track.
         */
        @android.webkit.JavascriptInterface
        public int hasGpx() {
            return Toolkit.isNullOrEmpty(gpxContent) == false ? 1 : 0;
        }

        @android.webkit.JavascriptInterface
        public String getAddressAt(int index) {
            return "";
        }

        @android.webkit.JavascriptInterface
        public void getUrlAt(int index) {
        }

        @android.webkit.JavascriptInterface
        public void openContent(int index) {
        }

        /**
         * Title and description of the point at the given index in points.
         */
        @android.webkit.JavascriptInterface
        public String getTitleAt(int index) {
            return points.get(index).getTitle();
        }

        @android.webkit.JavascriptInterface
        public String getDescAt(int index) {
            return points.get(index).getDescription();
        }

        /**
         * Same flow as the activity's showCurrentPosition, but the fix is started through
         * runOnUiThread because bridge calls arrive off the UI thread.
         */
        @android.webkit.JavascriptInterface
        public void showCurrentPosition() {
            if (hasLocationPermission()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                new MyMyLocation(GpxActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        currentLocation = MyMyLocation.myLocation;
                        myReload();
                    }
                }, null, null);
                    }
                });
            } else {
                requestLocationPermission();
                locationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        new MyMyLocation(GpxActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                currentLocation = MyMyLocation.myLocation;
                                myReload();
                            }
                        }, null, null);
                    }
                };
            }
        }

        /**
         * Example: Conn.isOnline() returning 2 while ApplicationContext.isUseMobileData() is false
         * gives 0, so the page treats mobile data as offline unless the setting allows it.
         */
        @android.webkit.JavascriptInterface
        public int isOnline() {
            Log.d("GpxActivity", "Internet:" + Conn.isOnline());
            // 0: not connected, 2: mobile data
            if (Conn.isOnline() == 0 || (Conn.isOnline() == 2 && !ApplicationContext.isUseMobileData()))
                return 0;
            else return 1;
        }

        @android.webkit.JavascriptInterface
        public String getIconUrl(int index) {
            return "";
        }
    }

    public class GeoWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            boolean allow = origin != null && isLocalUrl(origin);
            callback.invoke(origin, allow, false);
        }
    }

    /**
     * File URLs load inside the WebView; every other URL goes to an ACTION_VIEW intent, and a
     * missing handler is only logged. It always returns true, so the WebView itself never
     * navigates away from local pages.
     */
    public class GeoWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isLocalUrl(url)) {
                view.loadUrl(url);
                return true;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "", e);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            // progress bar should start here.
            // loading begins.
        }

        /**
         * Hides the progress bar, enables the navigation row and selects the next tour item. On
         * the first load that moves -1 to 0 and opens the first marker's popup.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            llButtons.setEnabled(true);

            if (items != null && !items.isEmpty()) {
                right();
            }
        }
    }

    public void showNoInternetDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.msg_internet_need)
                .setPositiveButton(R.string.btn_settings_internet, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        })
                .setCancelable(false)
                .create()
                .show();
    }

    private static boolean isLocalUrl(String url) {
        return url != null && "file".equalsIgnoreCase(Uri.parse(url).getScheme());
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        // Request code 231 is the one onRequestPermissionsResult matches.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 231);
    }

    /**
     * After a grant for request 231, a first MyMyLocation fix runs and its callback runs
     * locationRunnable, which starts its own fix. A denial or an empty result array does nothing,
     * and locationRunnable stays stored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 231) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new MyMyLocation(this, new Runnable() {
                    @Override
                    public void run() {
                        locationRunnable.run();
                    }
                }, null, null);
            }
        }
    }

}
