/*
 * Runs a timed true/false quiz for one game task and records the result. onCreate loads the task,
 * its shuffled statements and the game item from the DAOs using Intent extras, builds a scaled
 * button strip, renders one row per statement, and starts a one-second countdown that the info,
 * intro and quit dialogs pause through the shared pauseTimer flag. Once every statement is
 * answered the evaluate button appears; evaluating rebuilds the rows with correct/wrong marks and
 * adds up the score. Completing, running out of time or quitting writes a GameState entry to Prefs
 * and finishes with RESULT_OK.
 */
package hu.jalmetra.EContentViewer.Activity.game;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.SpinnerTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemYesNoQuiz;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DAO.GameItemDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTaskDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTypeDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.dialog.InfoDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class YesNoQuizGameActivity extends Activity {

    /**
     * Rows for the statements are added to llContainer; the four button views below are created in
     * code by initBoard and placed on rlButtons.
     */
    private LinearLayout llContainer;
    private TextView tvTaskDescription, tvInfo, tvEvaluate, tvTime;
    private RelativeLayout rlButtons;
    private ImageView ivQuit;


    /**
     * sTime is assigned in onCreate but not read anywhere in this class.
     */
    private String lang, sTime;
    private int gameId, gameLevelId;
    private GameTask task;
    private List<TaskItemYesNoQuiz> taskItems;
    private GameItem gameItem;

    /**
     * Sum of task.getScore() over correctly answered statements, added up inside showQuiz during
     * the evaluated pass.
     */
    private int score;

    /**
     * start is the base for the elapsed time shown in the completed dialog and is reset when the
     * intro dialog closes; gameEndTime is captured in evaluate.
     */
    private long start, gameEndTime;

    /**
     * pauseTimer is read by the timer thread each tick and set by the dialogs; evaluated switches
     * showQuiz from answer mode to result mode and the evaluate button from evaluate to back.
     */
    private boolean pauseTimer = false, evaluated = false;

    /**
     * Must run after initUI, because hideEvaluateButton touches tvEvaluate, which initBoard
     * creates. The countdown starts right away, but for type-2 items with a long description the
     * intro dialog sets pauseTimer so no seconds are lost while it is open.
     */
    private void start() {
        start = System.currentTimeMillis();
        startTimer();
        hideEvaluateButton();
        if (gameItem.getTypeId() == 2) {
            GameItem item = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
            String description = item.getLongDescriptionHTML();
            if (!TextUtils.isEmpty(description)) {
                pauseTimer = true;
                InfoDialog infoDialog = new InfoDialog(this, description, true) {
                    @Override
                    public void onBack() {
                        pauseTimer = false;
                        // Restarting the elapsed-time base here leaves the time spent reading the
                        // intro out of the result shown in the completed dialog.
                        start = System.currentTimeMillis();
                    }

                    @Override
                    public void onForward() {
                        pauseTimer = false;
                        start = System.currentTimeMillis();
                    }
                };
                infoDialog.setBUttonText(getString(R.string.start_game));
                infoDialog.show();
            }
        }
    }

    /**
     * Scales the background to the screen width while keeping its aspect ratio and sizes the
     * buttons as fractions of the scaled bitmap. For example, a 600x200 bitmap on a
     * 1080-pixel-wide screen gives height (200*1080)/600 = 360, buttonWidth (int)(0.1667*1080) =
     * 180 and buttonHeight (int)(0.5357*360) = 192.
     */
    private void initBoard() {
        rlButtons = (RelativeLayout) findViewById(R.id.rl_buttons);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_game1);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int width = ApplicationContext.getScreenDimension()[0];
        int height = (int) ((float) (h * width) / w);
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        // Height is read back from the scaled bitmap so the layout and button sizes match what
        // createScaledBitmap actually produced.
        height = bitmap.getHeight();
        int buttonWidth = (int) (0.1667 * width);
        int buttonHeight = (int) (0.5357 * height);
        // The cast assumes rl_buttons sits inside a LinearLayout in the layout file; the strip is
        // given exactly the scaled bitmap's size.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlButtons.getLayoutParams();
        params.width = width;
        params.height = bitmap.getHeight();
        rlButtons.setLayoutParams(params);
        rlButtons.setBackground(new BitmapDrawable(getResources(), bitmap));
        tvTime = new TextView(this);
        tvTime.setGravity(Gravity.CENTER);
        tvTime.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTime.setText("");
        tvTime.setTextColor(getResources().getColor(R.color.primary_dark));
        params = new LinearLayout.LayoutParams(buttonWidth, buttonHeight / 2);
        tvTime.setLayoutParams(params);
        // Centers the clock horizontally with integer division; with the numbers above it gets
        // translationX (1080-180)/2 = 450 and translationY 192/2 = 96.
        tvTime.setTranslationX((width - buttonWidth) / 2);
        tvTime.setTranslationY(buttonHeight / 2);
        tvEvaluate = new TextView(this);
        params = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        tvEvaluate.setLayoutParams(params);
        tvEvaluate.setGravity(Gravity.CENTER);
        tvEvaluate.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvEvaluate.setTextColor(getResources().getColor(R.color.text_light));
        tvEvaluate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvEvaluate.setBackgroundResource(R.drawable.active_button);
        tvEvaluate.setTranslationX(0.0657f * width);
        tvEvaluate.setTranslationY(0.0255f * height);
        tvTaskDescription = new TextView(this);
        params = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        tvTaskDescription.setLayoutParams(params);
        tvTaskDescription.setBackgroundResource(R.drawable.active_button);
        tvTaskDescription.setGravity(Gravity.CENTER);
        tvTaskDescription.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-cr.ttf"), Typeface.BOLD);
        tvTaskDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvTaskDescription.setTextColor(getResources().getColor(R.color.text_light));
        tvTaskDescription.setTranslationX(0.5009f * width);
        tvTaskDescription.setTranslationY(0.4413f * height);
        // The "?" button appears only when the task's game type exists and has a non-empty
        // description; a missing type yields "" and hides it.
        GameType type = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String description = "";
        description = description + (type != null ? type.getDescription() : "");
        if (Toolkit.isNullOrEmpty(description)) {
            tvTaskDescription.setVisibility(View.INVISIBLE);
        } else {
            tvTaskDescription.setText("?");
            tvTaskDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDescriptionDialog();
                }
            });
        }
        tvInfo = new TextView(this);
        params = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        tvInfo.setLayoutParams(params);
        tvInfo.setBackgroundResource(R.drawable.active_button);
        tvInfo.setGravity(Gravity.CENTER);
        tvInfo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvInfo.setTextColor(getResources().getColor(R.color.text_light));
        tvInfo.setTranslationX(0.675f * width);
        tvInfo.setTranslationY(0.4413f * height);
        // Only item types 2 and 3 configure the info button: it shows when the item's long
        // description is non-empty and is hidden otherwise. For any other type tvInfo stays
        // visible with its background but has no text and no click listener.
        switch (gameItem.getTypeId()) {
            case 2:
                GameItem item = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
                String gameItemDesc = item.getLongDescriptionHTML();
                if (!TextUtils.isEmpty(gameItemDesc)) {
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showInfoDialog();
                        }
                    });
                } else {
                    tvInfo.setVisibility(View.INVISIBLE);
                }
                break;
            case 3:
                item = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
                String desc = item.getLongDescriptionHTML();
                if (!TextUtils.isEmpty(desc)) {
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showInfoDialog();
                        }
                    });
                } else {
                    tvInfo.setVisibility(View.INVISIBLE);
                }
                break;
        }
        // Order of addView sets the drawing order on rlButtons; the evaluate button is added last
        // so it draws above the others.
        rlButtons.addView(tvInfo);
        rlButtons.addView(tvTaskDescription);
        rlButtons.addView(tvTime);
        rlButtons.addView(tvEvaluate);
    }

    /**
     * initBoard runs first so tvTime, tvEvaluate, tvInfo and tvTaskDescription exist before
     * anything else uses them.
     */
    private void initUI() {
        initBoard();
        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        ivQuit = (ImageView) findViewById(R.id.iv_quit);
        ivQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuitDialog();
            }
        });
    }

    /**
     * The listener has two roles: before evaluation it stops the countdown and scores the quiz,
     * and afterwards the same button, now relabelled by evaluate, opens the completed dialog.
     */
    private void showEvaluateButton() {
        tvEvaluate.setText(getString(R.string.evaluate));
        tvEvaluate.setVisibility(View.VISIBLE);
        tvEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!evaluated) {
                    stopTimer();
                    evaluate();
                } else {
                    back();
                }
            }
        });

    }

    /**
     * Clearing the listener as well as hiding the view keeps an invisible button from reacting to
     * taps.
     */
    private void hideEvaluateButton() {
        tvEvaluate.setText("");
        tvEvaluate.setVisibility(View.INVISIBLE);
        tvEvaluate.setOnClickListener(null);
    }

    /**
     * Missing extras fall back to 0. The task's game id and item id are set from the extras
     * because the state-saving code reads them back from task. Statements are shuffled once here,
     * so their order can differ on each launch.
     */
    private void getQuiz() {
        lang = getIntent().getStringExtra("lang");
        gameLevelId = getIntent().getIntExtra("level_id", 0);
        gameId = getIntent().getIntExtra("game_id", 0);
        int taskId = getIntent().getIntExtra("task_id", 0);
        int gameItemId = getIntent().getIntExtra("game_item_id", 0);
        task = GameTaskDAO.getInstance(this).selectById(gameLevelId, gameItemId, taskId);
        task.setGameId(gameId);
        task.setGameItemId(gameItemId);
        taskItems = (List<TaskItemYesNoQuiz>) task.getTaskItems();
        shuffleStatements();
        gameItem = GameItemDAO.getInstance(this).selectById(gameItemId);
    }

    private void shuffleStatements() {
        Collections.shuffle(taskItems);
    }

    private int getScore() {
        return score;
    }

    private Timer timer;
    private TimerTask timerTask;
    private long time;

    /**
     * time is the remaining countdown in milliseconds, task.getTime() minutes; for example 2 gives
     * 120000. The TimerTask runs on the Timer's own thread, so it only decrements time there and
     * posts the clock update and the timeout check to the UI thread.
     */
    private void initTimer() {
        timer = new Timer();
        time = task.getTime() * 60 * 1000;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!pauseTimer) {
                    time -= 1000;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimer();
                            // When time reaches zero the timer is cancelled and the out-of-time
                            // dialog is shown; this check runs once per tick after the label is
                            // refreshed.
                            if (time <= 0) {
                                timer.cancel();
                                showOutOfTimeDialog();
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Splits the remaining milliseconds into whole minutes and seconds; for time 95000, min = 1
     * and s = (95000-60000)/1000 = 35, shown as "01:35".
     */
    private void updateTimer() {
        int min = (int) ((time / 1000) / 60);
        int s = (int) ((time - min * 1000 * 60) / 1000);
        tvTime.setText(String.format("%02d", min) + ":" + String.format("%02d", s));
    }

    /**
     * A fresh Timer and task are built on each call; the first tick comes one second after
     * scheduling, then one every second.
     */
    private void startTimer() {
        initTimer();
        timer.schedule(timerTask, 1000, 1000);
    }

    private void stopTimer() {
        timer.cancel();
    }

    /**
     * Records the end time, stops the countdown and relabels the button to back, then calls
     * showQuiz again so it takes its evaluated branch and both marks answers and adds to score.
     */
    private void evaluate() {
        evaluated = true;
        gameEndTime = System.currentTimeMillis();
        stopTimer();
        tvEvaluate.setText(getString(R.string.back));
        showQuiz();
    }

    /**
     * Rebuilds every row from taskItems each call. In answer mode it wires the true/false images
     * to store the choice on the item; in evaluated mode it draws result marks and adds
     * task.getScore() to score for each correct answer. For example, 4 statements with 3 right and
     * a task score of 5 add 15.
     */
    private void showQuiz() {
        llContainer.removeAllViews();
        for (final TaskItemYesNoQuiz item : taskItems) {
            LinearLayout llRow = (LinearLayout) getLayoutInflater().inflate(R.layout.row_yes_no_quiz, null, false);
            TextView tvStatement = (TextView) llRow.findViewById(R.id.tv_statement);
            final ImageView ivTrue = (ImageView) llRow.findViewById(R.id.iv_true);
            final ImageView ivFalse = (ImageView) llRow.findViewById(R.id.iv_false);
            tvStatement.setText(item.getText());
            // checked state: 1 = answered true, -1 = answered false, 0 = unanswered
            if (!evaluated) {
                    ivTrue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            item.setChecked(1);
                            ivTrue.setImageResource(R.drawable.ic_cb_checked);
                            ivFalse.setImageResource(R.drawable.ic_cb_unchecked);
                            // The evaluate button is shown only when no statement is left at 0,
                            // checked again after every tap.
                            if (checkAllAnswered()) {
                                showEvaluateButton();
                            } else {
                                hideEvaluateButton();
                            }
                        }
                    });
                    ivFalse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            item.setChecked(-1);
                            ivTrue.setImageResource(R.drawable.ic_cb_unchecked);
                            ivFalse.setImageResource(R.drawable.ic_cb_checked);
                            if (checkAllAnswered()) {
                                showEvaluateButton();
                            } else {
                                hideEvaluateButton();
                            }
                        }
                    });
            } else {
                // Answered false: a true statement gets the correct mark on the true box and the
                // wrong mark on the false box; a false statement is marked correct on the false
                // box and scores.
                if (item.getChecked() == -1) {
                    if (item.isTrue()) {
                        ivTrue.setImageResource(R.drawable.ic_cb_correct);
                        ivFalse.setImageResource(R.drawable.ic_cb_wrong);
                    } else {
                        ivFalse.setImageResource(R.drawable.ic_cb_correct);
                        score += task.getScore();
                    }
                } else {
                    // Any other checked value counts as answered true: a true statement scores,
                    // and a false one gets the correct mark on the false box and the wrong mark on
                    // the true box.
                    if (item.isTrue()) {
                        ivTrue.setImageResource(R.drawable.ic_cb_correct);
                        score += task.getScore();
                    } else {
                        ivFalse.setImageResource(R.drawable.ic_cb_correct);
                        ivTrue.setImageResource(R.drawable.ic_cb_wrong);
                    }
                }
            }
            llContainer.addView(llRow);
        }
    }


    /**
     * Returns false as soon as any item is still 0; an empty list returns true.
     */
    private boolean checkAllAnswered() {
        for (TaskItemYesNoQuiz item : taskItems)
            if (item.getChecked() == 0)
                return false;
        return true;
    }

    private void back() {
        showCompletedDialog();
    }

    /**
     * Looks the game type up again on each click and shows its description in a dialog whose only
     * button closes it without further action.
     */
    private void showDescriptionDialog() {
        GameType type = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String description = "";
        description = description + (type != null ? type.getDescription() : "");
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), "") {
            @Override
            public void onSend() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }
        };
        dialog.setQuestion(description);
        dialog.show();
    }


    /**
     * Elapsed time is gameEndTime - start, split like the clock: 95000 ms gives min 1 and s 35,
     * shown as "01:35". Confirming saves the score in a SpinnerTask and finishes; the negative
     * handler finishes without saving.
     */
    private void showCompletedDialog() {
        long t = gameEndTime - start;
        int min = (int) (t / (60 * 1000));
        int s = (int) ((t - min * (1000 * 60)) / 1000);
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(YesNoQuizGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // The saved list is loaded first, then the state for this game and level
                        // comes from GameUtil. If one exists, this task's item is appended or
                        // replaced by contains/indexOf, and the state is written back at
                        // gameStates.lastIndexOf(gameState), so it must compare equal to an
                        // element of the freshly loaded list. Otherwise a new state with a single
                        // item is appended.
                        List<GameState> gameStates = Prefs.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (gameState != null) {
                            gameState.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();
                            if (!gameState.getCompletedItems().contains(item)) {
                                gameState.getCompletedItems().add(item);
                            } else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item), item);
                            }
                            gameStates.set(gameStates.lastIndexOf(gameState), gameState);
                        } else {
                            gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<GameState.Item>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();
                            items.add(item);
                            gameState.setCompletedItems(items);
                            gameStates.add(gameState);
                        }
                        Prefs.saveGameStates(getContext(), gameStates);
                        setResult(RESULT_OK);
                        finish();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClicked() {
                finish();
            }
        };
        int score = getScore();
        // The congratulation prefix is added only when score is above zero; the dialog cannot be
        // cancelled, so the player must pick a button.
        dialog.setQuestion((score > 0 ? getString(R.string.congrat) + " " : "") + getString(R.string.your_time) + ": " + String.format("%02d", min) + ":" + String.format("%02d", s) + ". " + getString(R.string.your_score) + " " + score);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shown from the timer callback once time runs out. The state is saved exactly as in the
     * completed dialog, but the recorded score is 0 whatever was answered.
     */
    private void showOutOfTimeDialog() {
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(YesNoQuizGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = Prefs.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (gameState != null) {
                            gameState.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            if (!gameState.getCompletedItems().contains(item)) {
                                gameState.getCompletedItems().add(item);
                            } else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item), item);
                            }
                            gameStates.set(gameStates.lastIndexOf(gameState), gameState);
                        } else {
                            gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<GameState.Item>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            items.add(item);
                            gameState.setCompletedItems(items);
                            gameStates.add(gameState);
                        }
                        Prefs.saveGameStates(getContext(), gameStates);
                        setResult(RESULT_OK);
                        finish();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        };
        dialog.setQuestion(getString(R.string.time_passed));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The countdown pauses while the long description is shown and resumes on either button.
     * Unlike the intro dialog, start is not reset here.
     */
    private void showInfoDialog() {
        GameItem item = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
        String info = item.getLongDescriptionHTML();
        pauseTimer = true;
        InfoDialog dialog = new InfoDialog(this, info, true) {
            @Override
            public void onBack() {
                pauseTimer = false;
            }

            @Override
            public void onForward() {
                pauseTimer = false;
            }
        };
        dialog.setBUttonText(getString(R.string.back_to_game));
        dialog.show();
    }

    /**
     * The countdown pauses while the dialog is open; confirming stops the timer and saves a 0
     * score for this task the same way as the timeout path, while cancel resumes the countdown.
     */
    private void showQuitDialog() {
        pauseTimer = true;
        BaseDialog dialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {
            @Override
            public void onSend() {
                stopTimer();
                new SpinnerTask(YesNoQuizGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = Prefs.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (gameState != null) {
                            gameState.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            if (!gameState.getCompletedItems().contains(item)) {
                                gameState.getCompletedItems().add(item);
                            } else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item), item);
                            }
                            gameStates.set(gameStates.lastIndexOf(gameState), gameState);
                        } else {
                            gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<GameState.Item>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            items.add(item);
                            gameState.setCompletedItems(items);
                            gameStates.add(gameState);
                        }
                        Prefs.saveGameStates(getContext(), gameStates);
                        setResult(RESULT_OK);
                        finish();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClicked() {
                pauseTimer = false;
            }
        };
        dialog.setQuestion(getString(R.string.sure_to_quit_game));
        dialog.show();
    }

    /**
     * The back key goes through the quit confirmation instead of closing the activity directly.
     */
    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    /**
     * Android requires requestWindowFeature before setContentView. The rest of the order matters
     * too: getQuiz loads task and gameItem that initBoard reads, initUI creates the views showQuiz
     * and start use, and start is what creates the timer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_yes_no_quiz);
        sTime = getString(R.string.your_time);
        getQuiz();
        initUI();
        showQuiz();
        start();
    }

    /**
     * Cancels the countdown so its thread stops posting updates after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        stopTimer();
        super.onDestroy();
    }
}
