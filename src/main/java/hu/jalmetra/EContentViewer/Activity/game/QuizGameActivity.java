/*
 * Runs a timed multiple-choice quiz for one game task. onCreate loads the task, its questions and
 * its game item through the DAOs from the intent extras, builds a strip of positioned controls
 * over a scaled background, renders each question as a block of checkable answers and starts a
 * one-second countdown. Ticking answers decides when the evaluate button appears; evaluating stops
 * the timer, re-renders every block with correct and wrong marks and fills a per-question score
 * array. On confirm, the completion, time-out and quit dialogs each merge a GameState entry for
 * this game and level into the list stored in Prefs, then finish with RESULT_OK. The pauseTimer
 * flag, set from dialogs on the UI thread and read on the timer thread, freezes the countdown
 * while a dialog is open.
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
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemQuiz;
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
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity to play a quiz game
 */
public class QuizGameActivity extends Activity {

    /**
     * Holds one inflated question block per task item; showQuiz empties and refills it on each
     * render.
     */
    private LinearLayout llContainer;

    /**
     * Hidden until every question has a checked answer; after evaluation the same view shows the
     * back text and opens the completion dialog.
     */
    private TextView tvEvaluate; // button
    /**
     * Shows "?" and opens the game type description, or is invisible when the type has no
     * description.
     */
    private TextView tvTaskDescription; // button
    private TextView tvHelp;
    /**
     * Gets the info label only for game item types 2 and 3 that have a long description.
     */
    private TextView tvInfo; // button

    /**
     * Sized to the scaled background bitmap; the four controls are placed on it by translation.
     */
    private RelativeLayout rlButtons; // board

    private String lang;
    /**
     * Read from the "quiz_type" extra with default 1; the value 2 trims the quiz to one random
     * question.
     */
    private int quizType;
    /**
     * One slot per remaining question, in taskItems order; after evaluation each holds -1 for a
     * failed question or the summed task score of its correctly checked answers.
     */
    private int[] scores;
    /**
     * Together with gameLevelId, selects which stored GameState the result is merged into.
     */
    private int gameId;
    private int gameLevelId;
    private GameTask task;
    /**
     * Questions after optional trimming, each with its answers shuffled once; showQuiz and
     * checkAllAnswered both walk this list, so block order matches the scores indexes.
     */
    private List<TaskItemQuiz> taskItems;
    /**
     * Filled with mm:ss by updateTimer on each tick.
     */
    private TextView tvTime; // separated from board
    private ImageView ivQuit;

    /**
     * Remaining countdown in milliseconds, decremented on the timer thread and formatted on the UI
     * thread.
     */
    private long time;
    /**
     * Wall-clock start of play; reset when the opening info dialog closes, so the reported time
     * leaves out the time spent reading it.
     */
    private long start;
    /**
     * Wall-clock moment of evaluation, used with start for the time shown on completion.
     */
    private long gameEndTime;

    private String sTime;
    /**
     * Game item looked up from the extra's item id; its type id decides which info controls and
     * dialogs appear.
     */
    private GameItem gameItem;
    /**
     * Switches showQuiz from answer-input mode to scoring mode, and the evaluate button from
     * evaluating to leaving.
     */
    private boolean evaluated = false;
    /**
     * While true the timer keeps firing but skips the decrement, so the countdown freezes.
     */
    private boolean pauseTimer = false;
    private Timer timer;
    private TimerTask timerTask;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_quiz);

        sTime = getString(R.string.your_time);

        // Order matters: getQuiz loads task and gameItem, which initBoard reads; initUI finds
        // llContainer before showQuiz fills it; start then hides tvEvaluate, which initBoard
        // created.
        getQuiz();

        initUI();

        showQuiz();

        start();
    }

    /**
     * Starts play by recording the start time, scheduling the countdown and hiding the evaluate
     * button. For game item type 2 with a long description, it also opens an info dialog with a
     * start button and holds the countdown until that dialog is closed.
     */
    private void start() {
        start = System.currentTimeMillis();

        startTimer();

        hideEvaluateButton();

        // Only type 2 gets this opening dialog; type 3 gets just the info button on the board.
        if (gameItem.getTypeId() == 2) {
            String description = GameItemDAO.getInstance(this).selectById(task.getGameItemId())
                    .getLongDescriptionHTML();
            if (!TextUtils.isEmpty(description)) {
                pauseTimer = true;
                InfoDialog dialog = new InfoDialog(this, description, true) {
                    @Override
                    public void onBack() {
                        pauseTimer = false;
                        // Restarting the clock keeps the reading time out of the elapsed time
                        // shown at the end; the countdown itself never moved, because pauseTimer
                        // was set.
                        start = System.currentTimeMillis();
                    }

                    @Override
                    public void onForward() {
                        pauseTimer = false;
                        start = System.currentTimeMillis();
                    }
                };
                dialog.setBUttonText(getString(R.string.start_game));
                dialog.show();
            }
        }
    }

    /**
     * Builds the control strip. It scales the background to the screen width, derives the button
     * sizes as fractions of the scaled size, then creates the time, evaluate, description and info
     * views and offsets each by translation over the board.
     */
    private void initBoard() {
        rlButtons = (RelativeLayout) findViewById(R.id.rl_buttons);

        Bitmap map = BitmapFactory.decodeResource(getResources(), R.drawable.bg_game1);
        int bmapWidth = map.getWidth();
        int bmapHeight = map.getHeight();
        int screenWidth = ApplicationContext.getScreenDimension()[0];
        // Height keeps the aspect ratio: a 1000x280 bitmap on a 1080-pixel-wide screen becomes
        // 1080x302, since 280*1080/1000 = 302.4 truncates to 302.
        map = Bitmap.createScaledBitmap(map, screenWidth, (int) ((float) (bmapHeight * screenWidth) / bmapWidth), false);

        // Despite the name, this is the scaled board height, so every fraction below is a fraction
        // of the board and not of the display.
        int screenHeight = map.getHeight();
        // With the 1080x302 example, buttons are 180 wide (1080*0.1667 = 180.04) and 161 high
        // (302*0.5357 = 161.78).
        int buttonWidth = (int) (screenWidth * 0.1667);
        int buttonHeight = (int) (screenHeight * 0.5357);

        LinearLayout.LayoutParams rlParams = (LinearLayout.LayoutParams) rlButtons.getLayoutParams();
        rlParams.width = screenWidth;
        rlParams.height = map.getHeight();
        rlButtons.setLayoutParams(rlParams);

        rlButtons.setBackground(new BitmapDrawable(getResources(), map));

        tvTime = new TextView(this);
        tvTime.setGravity(Gravity.CENTER);
        tvTime.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTime.setText("");
        tvTime.setTextColor(getResources().getColor(R.color.primary_dark));

        // The time label is half a button high and centred horizontally, at (1080-180)/2 = 450 in
        // the example, then moved down by half a button height.
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight / 2);
        tvTime.setLayoutParams(tvParams);
        tvTime.setTranslationX((screenWidth - buttonWidth) / 2);
        tvTime.setTranslationY(buttonHeight / 2);

        tvEvaluate = new TextView(this);
        LinearLayout.LayoutParams tvParams2 = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        tvEvaluate.setLayoutParams(tvParams2);
        tvEvaluate.setGravity(Gravity.CENTER);
        tvEvaluate.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvEvaluate.setTextColor(getResources().getColor(R.color.text_light));
        tvEvaluate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvEvaluate.setBackgroundResource(R.drawable.active_button);
        tvEvaluate.setTranslationX(0.0657f * screenWidth);
        tvEvaluate.setTranslationY(0.0255f * screenHeight);

        tvTaskDescription = new TextView(this);
        LinearLayout.LayoutParams tvParams3 = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        tvTaskDescription.setLayoutParams(tvParams3);
        tvTaskDescription.setBackgroundResource(R.drawable.active_button);
        tvTaskDescription.setGravity(Gravity.CENTER);
        tvTaskDescription.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-cr.ttf"), Typeface.BOLD);
        tvTaskDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvTaskDescription.setTextColor(getResources().getColor(R.color.text_light));
        tvTaskDescription.setTranslationX(0.5009f * screenWidth);
        tvTaskDescription.setTranslationY(screenHeight * 0.4413f);

        GameTypeDAO gameTypeDAO = GameTypeDAO.getInstance(this);
        GameType gameType = gameTypeDAO.selectById(task.getGameType());
        // Starting from an empty string means a missing game type falls through to the invisible
        // branch.
        String s = "";
        if (gameType != null) {
            s += gameType.getDescription();
        }
        if (!Toolkit.isNullOrEmpty(s)) {
            tvTaskDescription.setText("?");
            tvTaskDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDescriptionDialog();
                }
            });
        } else {
            tvTaskDescription.setVisibility(View.INVISIBLE);
        }

        tvInfo = new TextView(this);
        LinearLayout.LayoutParams tvParams4 = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        tvInfo.setLayoutParams(tvParams4);
        tvInfo.setBackgroundResource(R.drawable.active_button);
        tvInfo.setGravity(Gravity.CENTER);
        tvInfo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvInfo.setTextColor(getResources().getColor(R.color.text_light));
        tvInfo.setTranslationX(screenWidth * 0.675f);
        tvInfo.setTranslationY(screenHeight * 0.4413f);

        // Types 2 and 3 get the same info button; for any other type id the view keeps its
        // background but gets no text or click listener.
        switch (gameItem.getTypeId()) {
            case 2:
                GameItemDAO gameItemDAO = GameItemDAO.getInstance(this);
                GameItem item = gameItemDAO.selectById(task.getGameItemId());
                String description = item.getLongDescriptionHTML();
                if (!TextUtils.isEmpty(description)) {
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog();
                        }
                    });

                } else {
                    tvInfo.setVisibility(View.INVISIBLE);
                }
                break;
            case 3:
                gameItemDAO = GameItemDAO.getInstance(this);
                item = gameItemDAO.selectById(task.getGameItemId());
                description = item.getLongDescriptionHTML();
                if (!TextUtils.isEmpty(description)) {
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog();
                        }
                    });

                } else {
                    tvInfo.setVisibility(View.INVISIBLE);
                }
                break;
        }

        // Children drawn later sit above earlier ones, so the evaluate view is topmost wherever
        // the views overlap.
        rlButtons.addView(tvInfo);
        rlButtons.addView(tvTaskDescription);
        rlButtons.addView(tvTime);
        rlButtons.addView(tvEvaluate);
    }

    /**
     * Builds the board, then looks up the question container and wires the quit icon to the same
     * dialog the back key opens.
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
     * Shows the evaluate button with one listener that serves both phases: before evaluation it
     * stops the timer and scores the quiz, and afterwards it opens the completion dialog.
     */
    private void showEvaluateButton() {
        tvEvaluate.setText(getString(R.string.evaluate));
        tvEvaluate.setVisibility(View.VISIBLE);
        tvEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!evaluated) {
                    // evaluate() cancels the timer a second time; Timer.cancel ignores repeated
                    // calls.
                    stopTimer();
                    evaluate();
                } else {
                    back();
                }
            }
        });
    }

    /**
     * Clears the text and the listener together, so no evaluation listener is left while a
     * question is still unanswered.
     */
    private void hideEvaluateButton() {
        tvEvaluate.setText("");
        tvEvaluate.setVisibility(View.INVISIBLE);
        tvEvaluate.setOnClickListener(null);
    }

    /**
     * Reads the intent extras and loads the task by level, item and task id; missing ids default
     * to 0 and a missing quiz type defaults to 1. The task's game and item ids are overwritten
     * from the extras before its items are taken.
     */
    private void getQuiz() {
        lang = getIntent().getStringExtra("lang");
        quizType = getIntent().getIntExtra("quiz_type", 1);
        gameLevelId = getIntent().getIntExtra("level_id", 0);
        gameId = getIntent().getIntExtra("game_id", 0);
        int taskId = getIntent().getIntExtra("task_id", 0);
        int gameItemId = getIntent().getIntExtra("game_item_id", 0);
        GameTaskDAO taskDAO = GameTaskDAO.getInstance(this);
        task = taskDAO.selectById(gameLevelId, gameItemId, taskId);
        task.setGameId(gameId);
        task.setGameItemId(gameItemId);

        // Unchecked cast; elements are only checked as TaskItemQuiz when the loops below read
        // them.
        taskItems = (List<TaskItemQuiz>) task.getTaskItems();
        if (quizType == 2) {
            // keep only one randomly chosen question
            TaskItemQuiz keptItem = taskItems.get(new Random().nextInt(taskItems.size()));
            taskItems.clear();
            taskItems.add(keptItem);
        }
        // Sized after trimming, so quiz type 2 has exactly one score slot.
        scores = new int[taskItems.size()];

        // The shuffle happens once here and not in showQuiz, so the post-evaluation render keeps
        // the answer order the player saw.
        shuffleAnswers();

        GameItemDAO gameItemDAO = GameItemDAO.getInstance(this);
        gameItem = gameItemDAO.selectById(gameItemId);
    }

    /**
     * Renders every question block from taskItems. It is called twice: from onCreate in input
     * mode, and from evaluate with evaluated set, where it also fills scores. Every block is
     * re-inflated each time, so the second render carries no click listeners and the answers are
     * locked.
     */
    private void showQuiz() {
        llContainer.removeAllViews();

        int counter = 0;
        for (final TaskItemQuiz item : taskItems) {
            LinearLayout llQuiz = (LinearLayout) getLayoutInflater().inflate(R.layout.block_quiz, null, false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margin is in raw pixels, not density-independent units.
            layoutParams.bottomMargin = 40;
            llQuiz.setLayoutParams(layoutParams);
            TextView tvQuestion = (TextView) llQuiz.findViewById(R.id.tv_question);
            // The block has six answer slots, so a question with more than six answers throws
            // ArrayIndexOutOfBoundsException; slots past the answer count are left untouched.
            LinearLayout[] llContainers = new LinearLayout[]{
                    (LinearLayout) llQuiz.findViewById(R.id.ll_1),
                    (LinearLayout) llQuiz.findViewById(R.id.ll_2),
                    (LinearLayout) llQuiz.findViewById(R.id.ll_3),
                    (LinearLayout) llQuiz.findViewById(R.id.ll_4),
                    (LinearLayout) llQuiz.findViewById(R.id.ll_5),
                    (LinearLayout) llQuiz.findViewById(R.id.ll_6),
            };

            View[] separators = new View[]{
                    llQuiz.findViewById(R.id.v_1),
                    llQuiz.findViewById(R.id.v_2),
                    llQuiz.findViewById(R.id.v_3),
                    llQuiz.findViewById(R.id.v_4),
                    llQuiz.findViewById(R.id.v_5),
                    llQuiz.findViewById(R.id.v_6),
            };

            final ImageView[] ivArray = new ImageView[]{
                    (ImageView) llQuiz.findViewById(R.id.iv_1),
                    (ImageView) llQuiz.findViewById(R.id.iv_2),
                    (ImageView) llQuiz.findViewById(R.id.iv_3),
                    (ImageView) llQuiz.findViewById(R.id.iv_4),
                    (ImageView) llQuiz.findViewById(R.id.iv_5),
                    (ImageView) llQuiz.findViewById(R.id.iv_6)
            };

            TextView[] tvArray = new TextView[]{
                    (TextView) llQuiz.findViewById(R.id.tv_answer_1),
                    (TextView) llQuiz.findViewById(R.id.tv_answer_2),
                    (TextView) llQuiz.findViewById(R.id.tv_answer_3),
                    (TextView) llQuiz.findViewById(R.id.tv_answer_4),
                    (TextView) llQuiz.findViewById(R.id.tv_answer_5),
                    (TextView) llQuiz.findViewById(R.id.tv_answer_6)
            };

            tvQuestion.setText(item.getQuestion());
            for (int i=0; i<item.getAnswers().size(); i++) {
                llContainers[i].setVisibility(View.VISIBLE);
                separators[i].setVisibility(View.VISIBLE);
                tvArray[i].setText(item.getAnswers().get(i).getAnswer());
                if (!evaluated) {
                    // Copying the index into a final local lets the anonymous listener capture it.
                    final int finalI1 = i;
                    ivArray[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Toggles the answer model as well as the icon, so checkAllAnswered
                            // and the scoring pass see the choice.
                            item.getAnswers().get(finalI1).setChecked(!item.getAnswers().get(finalI1).isChecked());
                            if (item.getAnswers().get(finalI1).isChecked()) {
                                ivArray[finalI1].setImageResource(R.drawable.ic_cb_checked);
                            } else {
                                ivArray[finalI1].setImageResource(R.drawable.ic_cb_unchecked);
                            }
                            // Rechecked on every toggle: unticking the last ticked answer of any
                            // question hides the button again.
                            if (checkAllAnswered()) {
                                showEvaluateButton();
                            } else {
                                hideEvaluateButton();
                            }
                        }
                    });
                } else {
                    // Scoring example with a task score of 5: two correct ticks give 5, then 10. A
                    // wrong tick sets -1, and the >= 0 test skips any later correct tick, so the
                    // order of the ticks cannot rescue a failed question.
                    if (item.getAnswers().get(i).isChecked()) {
                        if (item.getAnswers().get(i).getCorrect() == 1) {
                            ivArray[i].setImageResource(R.drawable.ic_cb_correct);
                            if (scores[counter]>=0) {
                                scores[counter] += task.getScore();
                            }
                        } else {
                            // a wrong checked answer fails the whole question
                            ivArray[i].setImageResource(R.drawable.ic_cb_wrong);
                            scores[counter] = -1;
                        }
                    } else {
                        // Unticked correct answers are revealed, but they neither add to nor
                        // reduce the score.
                        if (item.getAnswers().get(i).getCorrect() == 1) {
                            ivArray[i].setImageResource(R.drawable.ic_cb_correct);
                        } else {
                            ivArray[i].setImageResource(R.drawable.ic_cb_unchecked);
                        }
                    }
                }
            }
            llContainer.addView(llQuiz);
            // counter follows the taskItems index, so scores line up with questions.
            counter++;
        }
    }

    /**
     * Returns true when each question has at least one ticked answer; an empty taskItems list also
     * returns true.
     */
    private boolean checkAllAnswered() {
        for (TaskItemQuiz item : taskItems) {
            boolean checked = false;
            for (TaskItemQuiz.QuizAnswer answer : item.getAnswers()) {
                if (answer.isChecked()) {
                    checked = true;
                    break;
                }
            }
            if (!checked) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shuffles each answer list in place, so getAnswers must return a modifiable list.
     */
    private void shuffleAnswers() {
        for (TaskItemQuiz taskItemQuiz : taskItems) {
            Collections.shuffle(taskItemQuiz.getAnswers());
        }
    }

    /**
     * Adds task.getScore() once for each question not marked -1 and ignores the summed values in
     * scores. Example with a task score of 5 and scores {10, -1, 5}: two questions pass, giving
     * 10.
     */
    private int getScore() {
        int score = 0;

        for (int item : scores) {
            if (item >= 0) {
                score += task.getScore();
            }
        }

        return score;
    }

    /**
     * Sets the countdown to the task time, read as minutes and converted to milliseconds (2 gives
     * 120000), and builds a task that the Timer thread runs each second. A cancelled Timer cannot
     * be scheduled again, so a fresh Timer and task are made on every call.
     */
    private void initTimer() {
        timer = new Timer();
        time = task.getTime() * 60 * 1000;
        timerTask = new TimerTask() {
            public void run() {
                if (!pauseTimer) {
                    // The decrement runs on the timer thread; the label update and the expiry
                    // check are posted to the UI thread because views may only be touched there.
                    time -= 1000;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            updateTimer();
                            if (time <= 0) {
                                // Cancelling stops further ticks before the fail dialog appears.
                                timer.cancel();
                                showFailDialog();
                            }
                        }
                    });
                }
            }

        };
    }

    private void updateTimer() {
        // Example: 95000 ms gives 1 minute and (95000-60000)/1000 = 35 seconds, shown as 01:35.
        int minutes = (int) ((time / 1000) / 60);
        int seconds = (int) ((time - (minutes * 1000 * 60)) / 1000);
        tvTime.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
    }

    private void startTimer() {
        initTimer();
        // The first tick comes after one second, so the label stays empty until then and its first
        // value is the full time less one second.
        timer.schedule(timerTask, 1000, 1000);
    }

    private void stopTimer() {
        // Discards all scheduled ticks; a tick that is already running still finishes.
        timer.cancel();
    }

    /**
     * Sets evaluated before showQuiz so the re-render takes the scoring branch, and records
     * gameEndTime so the elapsed time shown later stays fixed. The evaluate listener stays
     * installed and now routes to back().
     */
    private void evaluate() {
        evaluated = true;
        gameEndTime = System.currentTimeMillis();
        stopTimer();
        tvEvaluate.setText(getString(R.string.back));
        showQuiz();
    }

    private void back() {
        showCompletedDialog();
    }

    /**
     * Shows the game type description in a dialog whose callbacks do nothing, so it only informs;
     * the countdown keeps running meanwhile.
     */
    private void showDescriptionDialog() {
        String description = "";

        GameTypeDAO gameTypeDAO = GameTypeDAO.getInstance(this);
        GameType gameType = gameTypeDAO.selectById(task.getGameType());

        if (gameType != null) {
            description += gameType.getDescription();
        }

        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), "") {
            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onSend() {

            }
        };
        dialog.setQuestion(description);
        dialog.show();
    }

    /**
     * Shows the elapsed time between start and evaluation along with the score. Confirming saves
     * the result and finishes with RESULT_OK; the negative callback finishes without saving or
     * setting a result.
     */
    private void showCompletedDialog() {
        long diff = gameEndTime - start;
        // Example: a diff of 83500 ms gives 1 minute and 23 seconds. Time spent in the mid-game
        // info dialog is included, since only the opening dialog resets start.
        int minutes = (int) (diff / (1000 * 60));
        int seconds = (int) ((diff - (minutes * 1000 * 60)) / 1000);

        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(QuizGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // Loads the stored list, then asks GameUtil for the state of this game and
                        // level.
                        List<GameState> gameStates = Prefs.getGameStates(getContext());
                        GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (state != null) {
                            state.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();
                            // An item already recorded, by GameState.Item equals, is replaced at
                            // its position rather than added a second time.
                            if (!state.getCompletedItems().contains(item)) {
                                state.getCompletedItems().add(item);
                            } else {
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            }
                            // Writes the updated state back over the matching entry in the list
                            // from Prefs, found by GameState equals.
                            gameStates.set(gameStates.lastIndexOf(state), state);
                        } else {
                            // First result for this game and level: a new state with a single
                            // completed item is appended.
                            state = new GameState();
                            state.setGameId(gameId);
                            state.setGameLevelId(gameLevelId);
                            state.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();
                            items.add(item);
                            state.setCompletedItems(items);
                            gameStates.add(state);
                        }

                        // setResult runs before finish, so the caller receives RESULT_OK.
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
        String message = "";
        // The congratulation prefix appears only when the score is positive.
        if (score>0) {
            message += getString(R.string.congrat) + " ";
        }
        message += getString(R.string.your_time) + ": " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + ". " + getString(R.string.your_score) + " " + score;
        dialog.setQuestion(message);
        // Not cancelable, so the back key cannot close it without a choice being made.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shown when the countdown reaches zero. Confirming records this task with score 0 through the
     * same merge as the completion dialog and finishes with RESULT_OK; the negative callback does
     * nothing.
     */
    private void showFailDialog() {
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(QuizGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = Prefs.getGameStates(getContext());
                        GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (state != null) {
                            state.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            if (!state.getCompletedItems().contains(item)) {
                                state.getCompletedItems().add(item);
                            } else {
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            }
                            gameStates.set(gameStates.lastIndexOf(state), state);
                        } else {
                            state = new GameState();
                            state.setGameId(gameId);
                            state.setGameLevelId(gameLevelId);
                            state.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            items.add(item);
                            state.setCompletedItems(items);
                            gameStates.add(state);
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
        String message = getString(R.string.time_passed);
        dialog.setQuestion(message);
        // Not cancelable, so the back key leaves it open.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Opening the info dialog sets pauseTimer, and closing it in either direction clears the flag.
     */
    private void showInfoDialog() {
        pauseTimer = true;
        String description = GameItemDAO.getInstance(this).selectById(task.getGameItemId())
                .getLongDescriptionHTML();
        InfoDialog dialog = new InfoDialog(this, description, true) {
            @Override
            public void onBack() {
                // Unlike the opening dialog in start(), closing this one leaves start unchanged,
                // so the reported time includes the reading time while the countdown does not.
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
     * Freezes the countdown while asking. Yes stops the timer and records the task with score 0
     * before finishing; cancel resumes the countdown.
     */
    private void showQuitDialog() {
        pauseTimer = true;
        BaseDialog dialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {
            @Override
            public void onSend() {
                // Stopping first keeps the countdown from expiring and opening the fail dialog
                // while the state is being written.
                stopTimer();
                new SpinnerTask(QuizGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = Prefs.getGameStates(getContext());
                        GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (state != null) {
                            state.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            if (!state.getCompletedItems().contains(item)) {
                                state.getCompletedItems().add(item);
                            } else {
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            }
                            gameStates.set(gameStates.lastIndexOf(state), state);
                        } else {
                            state = new GameState();
                            state.setGameId(gameId);
                            state.setGameLevelId(gameLevelId);
                            state.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            items.add(item);
                            state.setCompletedItems(items);
                            gameStates.add(state);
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
     * Replaces the default finish, so leaving by the back key goes through the quit dialog and its
     * saved score of 0.
     */
    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    /**
     * Cancels the timer so its thread stops posting ticks to a destroyed activity; stopTimer
     * relies on start() having run in onCreate and set timer.
     */
    @Override
    protected void onDestroy() {
        stopTimer();
        super.onDestroy();
    }

}
