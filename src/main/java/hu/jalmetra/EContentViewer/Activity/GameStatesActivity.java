/*
 * Shows the task list and control board for one level of a game, and starts the mini-game for
 * whichever task the player picks or scans. onCreate reads the game, level and language from the
 * launching intent, loads the game through GameDAO and builds a scaled background with four
 * buttons: description, QR scan, map and pause. setGameData lists the level's tasks in their order
 * and shows the stored score; for games without QR codes a tap on a task starts its game activity.
 * When a started game returns RESULT_OK, the list is rebuilt, and once every task is completed a
 * score dialog saves and clears the stored state before the activity finishes.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hu.jalmetra.EContentViewer.Activity.game.CrossWordGameActivity;
import hu.jalmetra.EContentViewer.Activity.game.HangmanGameActivity;
import hu.jalmetra.EContentViewer.Activity.game.LetterShuffleGameActivity;
import hu.jalmetra.EContentViewer.Activity.game.MemoryGameActivity;
import hu.jalmetra.EContentViewer.Activity.game.OrderGameActivity;
import hu.jalmetra.EContentViewer.Activity.game.QuizGameActivity;
import hu.jalmetra.EContentViewer.Activity.game.ScratchGameActivity;
import hu.jalmetra.EContentViewer.Activity.game.SliderGameActivity;
import hu.jalmetra.EContentViewer.Activity.game.TypeQuizActivity;
import hu.jalmetra.EContentViewer.Activity.game.WordSearchGameActivity;
import hu.jalmetra.EContentViewer.Activity.game.YesNoQuizGameActivity;
import hu.jalmetra.EContentViewer.Adapters.GameStateAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameLevel;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.dialog.InfoDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GameStatesActivity extends Activity {
    private static final String TAG = "GameStatesActivity";

    /**
     * Request codes that let onActivityResult tell a returning mini-game apart from a returning QR
     * scanner.
     */
    public static final int REQUEST_LAUNCH_GAME = 124;
    public static final int REQUEST_SCAN_CODE = 125;


    private ImageButton btBack;
    private RecyclerView rvStates;
    private RelativeLayout rlButtons;
    private TextView tvGameDescription;
    private TextView tvScanCode;
    private TextView tvMap;
    private TextView tvPause;

    /**
     * Language, game id and level id come from the launching intent and are passed on unchanged to
     * every activity this screen starts.
     */
    private String lang;
    private int gameId;
    private int gameLevelId;
    private Game game;
    /**
     * Stored progress for this game and level, refreshed on each setGameData call; the
     * end-of-level dialog reads its score from here.
     */
    private GameState gameSave;

    /**
     * Recreated on every setGameData call, so isGameCompleted always checks the most recently
     * built list.
     */
    private GameStateAdapter gameStateAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The button positions in createBoard are fractions of the screen width, so the layout
        // assumes portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gamestates);
        // The order matters: createBoard, reached through initUI, reads game.hasQrCode and
        // getMapType, so the game must be loaded first, and setGameData needs rvStates, which
        // initUI creates.
        getData();
        initUI();
        setGameData();
    }

    private void getData() {
        lang = getIntent().getStringExtra("lang");
        // Missing extras default to 0, and the game is looked up only when a non-zero id arrived.
        gameId = getIntent().getIntExtra("game_id", 0);
        gameLevelId = getIntent().getIntExtra("level_id", 0);
        if (gameId != 0) {
            game = GameDAO.getInstance(this).selectByIdAndLang(gameId, lang);
            // Marks which items of the loaded game are already completed for this level before any
            // view reads isCompleted.
            GameUtil.getInstance().setItemsCompleted(game, gameLevelId);
        }
    }

    private void initUI() {
        btBack = (ImageButton) findViewById(R.id.bt_back);
        rvStates = (RecyclerView) findViewById(R.id.rv_states);

        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rvStates.setLayoutManager(new LinearLayoutManager(this));


        rlButtons = (RelativeLayout) findViewById(R.id.rl_buttons);
        // The buttons are built in code rather than in the layout because their size and position
        // depend on the scaled background bitmap.
        createBoard();
    }

    private void createBoard() {
        // Scales the background to the full screen width while keeping its aspect ratio. For
        // example, a 720x300 bitmap on a 1080-pixel-wide screen gives dstHeight = 300*1080/720 =
        // 450.
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.bg_gamestate);
        int width = b.getWidth();
        int height = b.getHeight();
        int dstWidth = ApplicationContext.getScreenDimension()[0];
        int dstHeight = (int) ((float) (height * dstWidth) / width);
        b = Bitmap.createScaledBitmap(b, dstWidth, dstHeight, false);
        // Reads the height back from the scaled bitmap so the later fractions use its real size.
        dstHeight = b.getHeight();

        // Every button shares one size taken as fixed fractions of the scaled background. With
        // 1080x450 this gives btWidth = (int)(1080*0.1594) = 172 and btHeight = (int)(450*0.5401)
        // = 243.
        int btWidth = (int) (dstWidth * 0.1594);
        int btHeight = (int) (dstHeight * 0.5401);

        // Resizes the container to exactly match the scaled bitmap, so the fractional translations
        // below fall on the same spots of the image on every screen.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlButtons.getLayoutParams();
        layoutParams.width = dstWidth;
        layoutParams.height = b.getHeight();
        rlButtons.setLayoutParams(layoutParams);
        BitmapDrawable bmd = new BitmapDrawable(getResources(), b);

        rlButtons.setBackground(bmd);

        tvGameDescription = new TextView(this);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(btWidth, btHeight);
        tvGameDescription.setLayoutParams(layoutParams1);
        tvGameDescription.setGravity(Gravity.CENTER);
        tvGameDescription.setText(R.string.game_desc);
        tvGameDescription.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvGameDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvGameDescription.setTextColor(getResources().getColor(R.color.text_light));
        tvGameDescription.setBackgroundResource(R.drawable.active_button);
        tvGameDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGameDescription();
            }
        });
        // Each button stays at the container's top-left and is moved into place with translations
        // expressed as fractions of the background's width and height.
        tvGameDescription.setTranslationX(dstWidth * 0.5022f);
        tvGameDescription.setTranslationY(dstHeight * 0.4315f);

        tvScanCode = new TextView(this);
        layoutParams1 = new RelativeLayout.LayoutParams(btWidth, btHeight);
        tvScanCode.setLayoutParams(layoutParams1);
        tvScanCode.setGravity(Gravity.CENTER);
        tvScanCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvScanCode.setTextColor(getResources().getColor(R.color.text_light));
        tvScanCode.setPadding(5, 0, 5, 0);
        // Scanning is offered only for games that use QR codes. Otherwise the button is made
        // INVISIBLE rather than GONE, so it still takes up its space but can't be seen or tapped.
        if (game.hasQrCode()) {
            tvScanCode.setText(R.string.scan_code);
            tvScanCode.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
            tvScanCode.setBackgroundResource(R.drawable.active_button);
            tvScanCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scanCode();
                }
            });
        } else {
            tvScanCode.setVisibility(View.INVISIBLE);
        }
        tvScanCode.setTranslationX(dstWidth * 0.0859f);
        tvScanCode.setTranslationY(dstHeight * 0.0129f);

        tvMap = new TextView(this);
        layoutParams1 = new RelativeLayout.LayoutParams(btWidth, btHeight);
        tvMap.setLayoutParams(layoutParams1);
        tvMap.setGravity(Gravity.CENTER);
        tvMap.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvMap.setTextColor(getResources().getColor(R.color.text_light));
        // map type 1: schematic map, 2: GPX map
        if (game.getMapType() == 1 || game.getMapType() == 2) {
            tvMap.setBackgroundResource(R.drawable.active_button);
            tvMap.setText(getString(R.string.map_small));
            tvMap.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
            tvMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    map();
                }
            });
        } else {
            tvMap.setVisibility(View.INVISIBLE);
        }
        tvMap.setTranslationX(dstWidth * 0.2524f);
        tvMap.setTranslationY(dstHeight * 0.0129f);

        tvPause = new TextView(this);
        layoutParams1 = new RelativeLayout.LayoutParams(btWidth, btHeight);
        tvPause.setLayoutParams(layoutParams1);
        tvPause.setGravity(Gravity.CENTER);
        tvPause.setText(R.string.pause);
        tvPause.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvPause.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvPause.setTextColor(getResources().getColor(R.color.text_light));
        tvPause.setBackgroundResource(R.drawable.active_button);
        tvPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        tvPause.setTranslationX(dstWidth * 0.3366f);
        tvPause.setTranslationY(dstHeight * 0.4315f);

        // Views are added in this order, so a later view is drawn over an earlier one where they
        // overlap.
        rlButtons.addView(tvGameDescription);
        rlButtons.addView(tvScanCode);
        rlButtons.addView(tvMap);
        rlButtons.addView(tvPause);
    }

    private void setGameData() {
        // The title shows the stored score, or 0 when no state has been saved yet for this game
        // and level.
        gameSave = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
        String scoreText = getString(R.string.score) + ": " + ( gameSave == null ? "0" : gameSave.getScore()+"" );
        ((TextView)findViewById(R.id.tv_title)).setText(scoreText);

        List<GameItem> items = game.getItems();
        List<GameItem> displayItems = new ArrayList<>();

        // Recalculates completion flags on every call, so after a game returns the list shows the
        // newly finished task as completed.
        GameUtil.getInstance().setItemsCompleted(game, gameLevelId);

        // Keeps only items linked to the current level. An item linked to several levels is added
        // once, because the inner loop breaks on the first match; items with null or empty links
        // are skipped.
        for (GameItem item : items) {
            List<GameItem.TaskToLevel> taskToLevel = item.getTaskToLevels();
            if (taskToLevel != null && !taskToLevel.isEmpty()) {
                for (GameItem.TaskToLevel level : taskToLevel) {
                    if (level.gameLevelId == gameLevelId) {
                        displayItems.add(item);
                        break;
                    }
                }
            }
        }

        // Sorts ascending by getOrder. For example, orders 3 and 1 compare as 1, so the item with
        // order 1 is listed first; equal orders compare as 0 and keep their relative position.
        Collections.sort(displayItems, new Comparator<GameItem>() {
            @Override
            public int compare(GameItem o1, GameItem o2) {
                return o1.getOrder() == o2.getOrder() ? 0 : (o1.getOrder() > o2.getOrder() ? 1 : -1);
            }
        });

        gameStateAdapter = new GameStateAdapter(this, displayItems);
        rvStates.setAdapter(gameStateAdapter);

        // Tapping a task starts it only for games without QR codes. QR games can start a task only
        // through scanning, which runs launchGame from onActivityResult.
        if (!game.hasQrCode()) {
            gameStateAdapter.setOnGameStateListener(new GameStateAdapter.OnGameStateListener() {
                @Override
                public void onGameStateSelected(GameItem item) {
                    launchGame(item);
                }
            });
        }
    }

    /**
     * Starts the mini-game for an item that is not yet completed. It finds the item's first link
     * to the current level, takes the task id and game type from it, and opens the activity for
     * that type with the task, level, game, item and language as extras. Nothing starts if no link
     * matches (task id stays 0) or the type matches no branch.
     */
    private void launchGame(GameItem item) {
        if (!item.isCompleted()) {
            int gameTaskId = 0;
            int gameType = 0;
            for (GameItem.TaskToLevel taskToLevel : item.getTaskToLevels()) {
                if (taskToLevel.gameLevelId == gameLevelId) {
                    gameTaskId = taskToLevel.gameTaskId;
                    gameType = taskToLevel.gameType;
                    break;
                }
            }
            if (gameTaskId != 0) {
                if (gameType == Game.Type.Memory) {
                    Intent intent = new Intent(this, MemoryGameActivity.class);
                    intent.putExtra("task_id", gameTaskId);
                    intent.putExtra("level_id", gameLevelId);
                    intent.putExtra("game_id", gameId);
                    intent.putExtra("game_item_id", item.getId());
                    intent.putExtra("lang", lang);
                    startActivityForResult(intent, REQUEST_LAUNCH_GAME);
                } else if (gameType == Game.Type.Slider) {
                    Intent intent = new Intent(this, SliderGameActivity.class);
                    intent.putExtra("task_id", gameTaskId);
                    intent.putExtra("level_id", gameLevelId);
                    intent.putExtra("game_id", gameId);
                    intent.putExtra("game_item_id", item.getId());
                    intent.putExtra("lang", lang);
                    startActivityForResult(intent, REQUEST_LAUNCH_GAME);
                } else if (gameType == Game.Type.QUIZ_SIMPLE) {
                    Intent intent = new Intent(this, QuizGameActivity.class);
                    intent.putExtra("task_id", gameTaskId);
                    intent.putExtra("level_id", gameLevelId);
                    intent.putExtra("game_id", gameId);
                    intent.putExtra("game_item_id", item.getId());
                    intent.putExtra("quiz_type", gameType);
                    intent.putExtra("lang", lang);
                    startActivityForResult(intent, REQUEST_LAUNCH_GAME);
                } else if (gameType == Game.Type.QUIZ_MULTI) {
                    Intent intent = new Intent(this, QuizGameActivity.class);
                    intent.putExtra("task_id", gameTaskId);
                    intent.putExtra("level_id", gameLevelId);
                    intent.putExtra("game_id", gameId);
                    intent.putExtra("game_item_id", item.getId());
                    intent.putExtra("quiz_type", gameType);
                    intent.putExtra("lang", lang);
                    startActivityForResult(intent, REQUEST_LAUNCH_GAME);
                } else if (gameType == Game.Type.YES_NO_QUIZ) {
                    Intent intent = new Intent(this, YesNoQuizGameActivity.class);
                    intent.putExtra("task_id", gameTaskId);
                    intent.putExtra("level_id", gameLevelId);
                    intent.putExtra("game_id", gameId);
                    intent.putExtra("game_item_id", item.getId());
                    intent.putExtra("lang", lang);
                    startActivityForResult(intent, REQUEST_LAUNCH_GAME);
                } else if (gameType == Game.Type.TYPE_QUIZ) {
                    Intent intent = new Intent(this, TypeQuizActivity.class);
                    intent.putExtra("task_id", gameTaskId);
                    intent.putExtra("level_id", gameLevelId);
                    intent.putExtra("game_id", gameId);
                    intent.putExtra("game_item_id", item.getId());
                    intent.putExtra("lang", lang);
                    startActivityForResult(intent, REQUEST_LAUNCH_GAME);
                } else if (gameType == Game.Type.LETTER_SHUFFLE) {
                    Intent intent = new Intent(this, LetterShuffleGameActivity.class);
                    intent.putExtra("task_id", gameTaskId);
                    intent.putExtra("level_id", gameLevelId);
                    intent.putExtra("game_id", gameId);
                    intent.putExtra("game_item_id", item.getId());
                    intent.putExtra("lang", lang);
                    startActivityForResult(intent, REQUEST_LAUNCH_GAME);
                } else if (gameType == Game.Type.SCRATCH_GAME) {
                    Intent intent = new Intent(this, ScratchGameActivity.class);
                    intent.putExtra("task_id", gameTaskId);
                    intent.putExtra("level_id", gameLevelId);
                    intent.putExtra("game_id", gameId);
                    intent.putExtra("game_item_id", item.getId());
                    intent.putExtra("lang", lang);
                    startActivityForResult(intent, REQUEST_LAUNCH_GAME);
                } else if (gameType == Game.Type.PUT_ORDER_GAME) {
                    Intent intent = new Intent(this, OrderGameActivity.class);
                    intent.putExtra("task_id", gameTaskId);
                    intent.putExtra("level_id", gameLevelId);
                    intent.putExtra("game_id", gameId);
                    intent.putExtra("game_item_id", item.getId());
                    intent.putExtra("lang", lang);
                    startActivityForResult(intent, REQUEST_LAUNCH_GAME);
                } else if (gameType == Game.Type.HANGMAN) {
                    Intent intent = new Intent(this, HangmanGameActivity.class);
                    intent.putExtra("task_id", gameTaskId);
                    intent.putExtra("level_id", gameLevelId);
                    intent.putExtra("game_id", gameId);
                    intent.putExtra("game_item_id", item.getId());
                    intent.putExtra("lang", lang);
                    startActivityForResult(intent, REQUEST_LAUNCH_GAME);
                } else if (gameType == Game.Type.WORD_SEARCH) {
                    Intent intent = new Intent(this, WordSearchGameActivity.class);
                    intent.putExtra("task_id", gameTaskId);
                    intent.putExtra("level_id", gameLevelId);
                    intent.putExtra("game_id", gameId);
                    intent.putExtra("game_item_id", item.getId());
                    intent.putExtra("lang", lang);
                    startActivityForResult(intent, REQUEST_LAUNCH_GAME);
                }  else if (gameType == Game.Type.CROSSWORDS) {
                    Intent intent = new Intent(this, CrossWordGameActivity.class);
                    intent.putExtra("task_id", gameTaskId);
                    intent.putExtra("level_id", gameLevelId);
                    intent.putExtra("game_id", gameId);
                    intent.putExtra("game_item_id", item.getId());
                    intent.putExtra("lang", lang);
                    startActivityForResult(intent, REQUEST_LAUNCH_GAME);
                }
            }
        }
    }

    /**
     * Returns true only when every item in the current adapter list is completed, which also holds
     * for an empty list.
     */
    private boolean isGameCompleted() {
        for (GameItem item : gameStateAdapter.getItems()) {
            if (!item.isCompleted())
                return false;
        }

        return true;
    }

    /**
     * The scanner is the host's app; its result comes back in onActivityResult.
     */
    private void scanCode() {
        try {
            // The SCAN action belongs to the ZXing barcode scanner. If no app handles it, the
            // exception is only logged and nothing else happens.
            startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN_CODE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Searches all items of the game, not just the current level's, and returns the first whose QR
     * code exactly equals the scanned text (case-sensitive). A null scan result matches nothing,
     * so the method returns null.
     */
    private GameItem getGameItemByQR(String qr) {
        for (GameItem item : game.getItems()) {
            if (item.getQrCode() != null && item.getQrCode().equals(qr)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Leaves with RESULT_OK without saving or clearing state, so stored progress stays for the
     * next visit; the back button behaves the same way.
     */
    private void pause() {
        setResult(RESULT_OK);
        finish();
    }

    private void showGameDescription() {
        // Shows the game's HTML description; the back and forward callbacks do nothing here.
        new InfoDialog(this, game.getGameDescriptionHTML(), false) {
            @Override
            public void onBack() {

            }

            @Override
            public void onForward() {

            }
        }.show();
    }

    private void map() {
        // Type 1 opens the schematic map directly. Any other type takes the GPX path, which starts
        // only through ApplicationContext.doWithCheckNetDialog, with has_contour set to 0.
        if (game.getMapType() == 1) {
            Intent intent = new Intent(GameStatesActivity.this, SchematicMapActivity.class);
            intent.putExtra("game_id", gameId);
            intent.putExtra("lang", lang);
            startActivity(intent);
        } else {
            ApplicationContext.doWithCheckNetDialog(GameStatesActivity.this, new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(GameStatesActivity.this, GpxActivity.class);
                    intent.putExtra("game_id", gameId);
                    intent.putExtra("lang", lang);
                    intent.putExtra("has_contour", 0);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Reads the current state from GameUtil again and saves it under the fixed name "Player". It
     * does nothing when no state exists.
     */
    private void saveGame() {
        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
        if (gameState != null) {
            GameUtil.getInstance().saveGame(gameState, "Player", lang);
        }
    }

    /**
     * Information dialog with only an OK label; both callbacks are empty.
     */
    private void showAlreadyPlayedDialog() {
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), ""){
            @Override
            public void onSend() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }
        };
        dialog.setQuestion(getString(R.string.game_already_completed));
        dialog.show();
    }

    /**
     * Same single-button dialog shape as showAlreadyPlayedDialog, with the invalid-code text.
     */
    private void showInvalidCode() {
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), ""){
            @Override
            public void onSend() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }
        };
        dialog.setQuestion(getString(R.string.invalid_qr_code));
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scanner result: an unknown code shows the invalid-code dialog, a completed item shows
        // the already-played dialog, and otherwise the item's game starts. The early return keeps
        // scan results out of the game-result branch below.
        if (requestCode == REQUEST_SCAN_CODE && resultCode == RESULT_OK && data != null) {
            GameItem item = getGameItemByQR(data.getStringExtra("SCAN_RESULT"));
            if (item == null) {
                showInvalidCode();
            } else if (item.isCompleted()) {
                showAlreadyPlayedDialog();
            } else {
                launchGame(item);
            }
            return;
        }
        // Only a mini-game that returns RESULT_OK triggers a refresh; other result codes leave the
        // list as it was.
        if (requestCode == REQUEST_LAUNCH_GAME && resultCode == RESULT_OK) {
            // Rebuilds the list and refreshes gameSave before the completion check, so both use
            // the state written by the finished game.
            setGameData();
            if (isGameCompleted()) {
                BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
                    @Override
                    public void onSend() {
                        // On OK the state is saved first and removed afterwards, because saveGame
                        // reads it from GameUtil. The RESULT_OK then tells the caller this level
                        // is done.
                        saveGame();
                        GameUtil.getInstance().removeState(GameUtil.getInstance().getStateOfGame(gameId, gameLevelId));
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                };

                // Finds the GameLevel whose id matches the current level, so its score messages
                // can be used; it stays null if none matches.
                GameLevel gameLevel = null;
                for (GameLevel tmpGLevel : game.getLevels()) {
                    if (tmpGLevel.getId() == gameLevelId) {
                        gameLevel = tmpGLevel;
                        break;
                    }
                }

                String question = getString(R.string.your_score) + "\n";
                int score = gameSave.getScore();
                question += score + "\n\n";
                String customMessage = null;
                if (gameLevel != null) {
                    // Picks the first message whose inclusive range contains the score. For
                    // example, a score of 80 matches a message with from 50 and to 100.
                    for (GameLevel.Message message: gameLevel.getMessages()) {
                        if (score >= message.from && score <= message.to) {
                            customMessage = message.message;
                            break;
                        }
                    }
                }

                // Falls back to the generic congratulation text when no range matched or the
                // matched message is empty.
                question += TextUtils.isEmpty(customMessage) ? getString(R.string.congrat_game_end) : customMessage;
                dialog.setQuestion(question);
                dialog.show();
                return;
            }
        }
    }

    /**
     * Always reports RESULT_OK to the caller, whether or not the level was finished.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
