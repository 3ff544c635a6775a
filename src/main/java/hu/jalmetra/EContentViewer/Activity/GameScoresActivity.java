/*
 * Lists locally stored game scores for one game, grouped by level. Each row has delete, share,
 * and, when the game saves results online, upload buttons. getSaves must run before initUI: it
 * loads the game record and filters the stored saves that initUI and fillUI display. A toggle
 * switches the list to a server ranking fetched through Conn. Deleting a row updates the shared
 * save objects and writes the full save list back to Prefs, then redraws.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameSave;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.DateUtil;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;

import java.util.ArrayList;
import java.util.List;

public class GameScoresActivity extends Activity {

    private ImageView ivBack;
    private TextView tvSwitchOnline;
    private LinearLayout llContainer;

    private Game game;
    /**
     * Holds every stored save for all games. saves keeps the subset for this game and refers to
     * the same GameSave objects, so edits made through either list show up in both.
     */
    private List<GameSave> allSaves;
    private List<GameSave> saves;
    /**
     * Starts false, so the local list is shown first.
     */
    private boolean online;

    private int gameId;
    private int levelId;
    private String lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The window flags and feature request are set before setContentView, as the window
        // feature requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_gamescores);

        getSaves();
        initUI();
    }

    private void getSaves() {
        gameId = getIntent().getIntExtra("game_id", 0);
        levelId = getIntent().getIntExtra("level_id", 0);
        lang = getIntent().getStringExtra("lang");

        // If the game is not found for this id and language, game is null and its local saves are
        // shown as of a game whose results are not saved online.
        game = GameDAO.getInstance(this).selectByIdAndLang(gameId, lang);

        allSaves = Prefs.getGameSaves(this);
        saves = new ArrayList<>();

        // Filters on game id only. Every level of the game is shown, one heading per GameSave.
        // levelId is used only for the online ranking.
        for (GameSave save : allSaves) {
            if (save.getGameId() == gameId) {
                saves.add(save);
            }
        }
    }

    private void initUI() {
        ivBack = (ImageView) findViewById(R.id.bt_back);
        tvSwitchOnline = (TextView) findViewById(R.id.tv_switch_online);
        llContainer = (LinearLayout) findViewById(R.id.ll_container);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // INVISIBLE keeps the toggle's space in the layout. The toggle only works when the game
        // exists and its save-results value is non-zero.
        if (game == null || game.getSaveResults() == 0) {
            tvSwitchOnline.setVisibility(View.INVISIBLE);
            tvSwitchOnline.setText("");
        } else {
            tvSwitchOnline.setVisibility(View.VISIBLE);
            tvSwitchOnline.setText(getString(R.string.online_ranking));
            tvSwitchOnline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchOnline();
                }
            });
        }

        fillUI();
    }

    private void fillUI() {
        // The container is cleared first so a redraw after a deletion does not duplicate rows.
        llContainer.removeAllViews();

        for (int i = 0; i < saves.size(); i++) {
            GameSave gs = saves.get(i);

            llContainer.addView(getTitleTextView(gs.getLevelName()));
            for (int j = 0; j < gs.getItems().size(); j++) {
                GameSave.GameSaveItem gsi = gs.getItems().get(j);

                llContainer.addView(getRow(gs, gsi));
            }
        }
    }

    private View getRow(final GameSave gs, final GameSave.GameSaveItem gsi) {
        // Inflated against llContainer with attachToRoot false, so the row's layout params from
        // XML apply; the caller adds the view itself.
        View vRow = getInflater().inflate(R.layout.row_ranking_local, llContainer, false);

        TextView tvScore = (TextView) vRow.findViewById(R.id.tv_score);
        TextView tvDate = (TextView) vRow.findViewById(R.id.tv_date);
        ImageView ivDelete = (ImageView) vRow.findViewById(R.id.iv_delete);
        ImageView ivUpload = (ImageView) vRow.findViewById(R.id.iv_upload);
        ImageView ivShare = (ImageView) vRow.findViewById(R.id.iv_share);

        // The same condition as the toggle in initUI decides whether a row can be uploaded.
        if (game == null || game.getSaveResults() == 0) {
            ivUpload.setVisibility(View.GONE);
        } else {
            ivUpload.setVisibility(View.VISIBLE);
            ivUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadItem(gs, gsi);
                }
            });
        }

        // Concatenation makes a String. Passing the int score directly would select the setText
        // overload that treats it as a string resource id.
        tvScore.setText("" + gsi.score);
        tvDate.setText(DateUtil.getInstance().formatDateAndTime(gsi.time));

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSaveItem(gs, gsi);
            }
        });

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareItem(gs, gsi);
            }
        });

        return vRow;
    }

    private TextView getTitleTextView(String levelName) {
        TextView tv = new TextView(this);
        int gapSize = 10;
        // The font is loaded from assets again on every call, once per level heading.
        Typeface mTypeFace = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf");

        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        tv.setTextColor(getResources().getColor(R.color.primary_dark));
        tv.setTypeface(mTypeFace, Typeface.BOLD);

        tv.setText(levelName);

        LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Layout margins are in pixels, so the gap is 10 px, not 10 dp.
        lpText.topMargin = gapSize;
        lpText.bottomMargin = gapSize;
        tv.setLayoutParams(lpText);

        return tv;
    }

    /**
     * Switches between the local saves and the server's ranking of the game.
     */
    private void switchOnline() {
        // The label then names the mode the user can switch to, not the one being shown.
        online = !online;
        tvSwitchOnline.setText(online ? R.string.local_ranking : R.string.online_ranking);
        llContainer.removeAllViews();
        if (!online) {
            fillUI();
            return;
        }
        // The ranking is fetched inside the Runnable given to doWithNetOnly, and the rows are
        // added back on the UI thread through runOnUiThread.
        ApplicationContext.doWithNetOnly(this, new Runnable() {
            @Override
            public void run() {
                final List<GameSave.GameSaveItem> ranking = Conn.getGameRanking(gameId, levelId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // online is checked on every pass, so if the user switched back to local
                        // before the ranking arrived, no ranking rows are added. Entries are
                        // numbered from 1, as in "1. Anna  250".
                        for (int i = 0; online && i < ranking.size(); i++) {
                            TextView tv = new TextView(GameScoresActivity.this);
                            tv.setText((i + 1) + ". " + ranking.get(i).name + "  " + ranking.get(i).score);
                            llContainer.addView(tv);
                        }
                    }
                });
            }
        });
    }

    private void shareItem(GameSave gs, GameSave.GameSaveItem item) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // For example, the text reads "Quiz - Level 2: " followed by the your_score string and
        // "120".
        intent.putExtra(Intent.EXTRA_TEXT, gs.getGameName() + " - " + gs.getLevelName() + ": "
                + getString(R.string.your_score) + " " + item.score);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    private void uploadItem(final GameSave item, final GameSave.GameSaveItem gsi) {
        ApplicationContext.doWithNetOnly(this, new Runnable() {
            @Override
            public void run() {
                // The upload uses the save's own game and level ids, not this screen's levelId.
                // The outcome is reported only as a toast.
                final boolean uploaded = Conn.uploadGameScore(item.getGameId(), item.getGameLevelId(), gsi.name, gsi.score, gsi.time);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(GameScoresActivity.this, uploaded ? R.string.score_uploaded : R.string.score_upload_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void deleteSaveItem(GameSave gs, GameSave.GameSaveItem gsi) {
        // gs is the same object held in allSaves, so removing the item here also changes the list
        // saved below.
        gs.getItems().remove(gsi);

        // A level whose last score is deleted is dropped from both lists, so no empty heading
        // remains.
        if (gs.getItems().isEmpty()) {
            saves.remove(gs);
            allSaves.remove(gs);
        }

        // The whole allSaves list is written back, which keeps the other games' saves.
        Prefs.saveGameSaves(this, allSaves);
        //update UI
        fillUI();
    }

    private LayoutInflater inflater;
    /**
     * The inflater is created on first use and reused for every row.
     */
    private LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(this);
        }
        return inflater;
    }

}
