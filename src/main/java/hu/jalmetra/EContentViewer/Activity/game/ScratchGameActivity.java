/*
 * Runs one timed multiple-choice round: a question and three answer labels sit beside a scratch
 * surface that hides a picture. onCreate loads a task from the intent ids through the DAOs, picks
 * one of its scratch items at random and shuffles its answers. It then builds a bar of buttons and
 * a time label over a scaled background image, fills in the question and starts a one-second
 * countdown. Picking an answer locks all three answers and shows the evaluate button; evaluating
 * stops the clock and marks the answers right or wrong, and a second press opens the result
 * dialog. The result, time-out and quit dialogs each merge a score entry into the game states kept
 * in Prefs, then finish with RESULT_OK.
 */
package hu.jalmetra.EContentViewer.Activity.game;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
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
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemScratch;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Answer;
import hu.jalmetra.EContentViewer.db.DAO.GameItemDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTaskDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTypeDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.dialog.InfoDialog;
import hu.jalmetra.EContentViewer.widgets.ScratchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ScratchGameActivity extends Activity {

    /**
     * Loaded in getQuiz from the level, item and task ids in the intent; its game item id is
     * overwritten with the intent's item id, and later lookups of the info text rely on that.
     */
    private GameTask task;
    private GameItem gameItem;
    /**
     * The one scratch item picked at random from taskItems; its answer list is shuffled once, and
     * the three answer labels and every index-based check read that shuffled order.
     */
    private TaskItemScratch taskItem;
    private List<TaskItemScratch> taskItems;

    private ImageView ivQuit;

    private TextView tvTime;
    private TextView tvEvaluate;
    private TextView tvTaskDescription;
    private TextView tvInfo;
    private TextView tvQuestion;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;

    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;

    private ScratchView scratchView;

    private RelativeLayout rlButtons;
    private String sTime;

    private String lang;
    private int gameLevelId;
    private int gameId;
    /**
     * Index 0 to 2 into the shuffled answers, set only by an answer click; getScore and
     * showCorrectAnswer use it, and both run only after the evaluate button, which appears only
     * after such a click.
     */
    int selectedAnswerIndex;

    /**
     * Remaining countdown in milliseconds; the timer thread lowers it by 1000 per unpaused tick,
     * and the UI thread reads it.
     */
    private long time;
    /**
     * start is reset when the intro dialog closes; gameEndTime is set only in evaluate, so the
     * elapsed time in showCompletedDialog is gameEndTime minus start.
     */
    private long start, gameEndTime;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Read by the timer thread on each tick; while true the tick returns early, so the countdown
     * and its label both freeze.
     */
    private boolean pauseTimer = false;

    /**
     * Switches the evaluate button's role: the first press evaluates, and later presses open the
     * completed dialog.
     */
    private boolean evaluated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order below matters: getQuiz must load task and gameItem before initUI, because
        // initBoard reads both; initUI must find the views before showQuiz fills them; start must
        // come last, because hideEvaluateButton uses tvEvaluate built in initBoard.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scratch_game);

        sTime = getString(R.string.your_time) + ": ";

        getQuiz();
        initUI();
        showQuiz();
        start();
    }

    /**
     * Records the start time, starts the countdown and hides the evaluate button, so evaluating is
     * impossible until an answer is picked.
     */
    private void start() {
        start = System.currentTimeMillis();
        startTimer();
        hideEvaluateButton();

        // For type 2 items with info text, the text is shown before play and the countdown is held
        // until the player leaves the dialog.
        if(gameItem.getTypeId() == 2) {
            // Reads the same item that gameItem came from, because getQuiz set the task's game
            // item id to the intent's item id.
            GameItem document = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
            String html = document.getLongDescriptionHTML();
            if(!TextUtils.isEmpty(html)) {
                pauseTimer = true;
                InfoDialog infoDialog = new InfoDialog(this, html, true) {
                    @Override
                    public void onBack() {
                        pauseTimer = false;
                        // Restarting the clock here leaves the reading time out of the elapsed
                        // time shown at the end; either dialog button has the same effect.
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
     * Builds the button bar. A background bitmap is scaled to the screen width, and the time,
     * evaluate, description and info views are sized and placed as fixed fractions of that scaled
     * image.
     */
    private void initBoard() {
        rlButtons = (RelativeLayout) findViewById(R.id.rl_buttons);

        Bitmap activeButton1Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_game1);
        int width = activeButton1Bitmap.getWidth();
        int height = activeButton1Bitmap.getHeight();

        int screenWidth = ApplicationContext.getScreenDimension()[0];

        // Keeps the aspect ratio: with a 720x168 bitmap on a 1080 px wide screen, scaledHeight is
        // 168*1080/720 = 252.
        int scaledHeight = (int) ( ((float)(height * screenWidth)) / width);
        Bitmap scaledButton1Bitmap = Bitmap.createScaledBitmap(activeButton1Bitmap,  screenWidth, scaledHeight, false);
        // Re-reads the height from the scaled bitmap, so the button sizes below match the image
        // actually drawn.
        scaledHeight = scaledButton1Bitmap.getHeight();

        // With the numbers above, buttonWidth is (int)(1080*0.1667) = 180 and buttonHeight is
        // (int)(252*0.5357) = 134.
        int buttonWidth = (int) (screenWidth * 0.1667);
        int buttonHeight = (int) (scaledHeight * 0.5357);

        // The cast requires rl_buttons to sit inside a LinearLayout; the bar is then sized to
        // match the scaled image exactly.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rlButtons.getLayoutParams();
        lp.width = screenWidth;
        lp.height = scaledButton1Bitmap.getHeight();
        rlButtons.setLayoutParams(lp);
        rlButtons.setBackground(new BitmapDrawable(getResources(), scaledButton1Bitmap));

        tvTime = new TextView(this);
        tvTime.setGravity(Gravity.CENTER);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf");
        tvTime.setTypeface(tf, Typeface.BOLD);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Stays empty until the first tick, one second after the timer starts, calls updateTimer.
        tvTime.setText("");
        tvTime.setTextColor(getResources().getColor(R.color.primary_dark));
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(buttonWidth, buttonHeight / 2);
        tvTime.setLayoutParams(lp2);
        // The children carry no placement rules, so each starts at the bar's top-left, and its
        // translation alone places it: here x = (1080-180)/2 = 450 centres the time label, and y =
        // 67.
        int x = (screenWidth - buttonWidth) / 2;
        int y = buttonHeight / 2;
        tvTime.setTranslationX(x);
        tvTime.setTranslationY(y);

        tvEvaluate = new TextView(this);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        tvEvaluate.setLayoutParams(lp3);
        tvEvaluate.setGravity(Gravity.CENTER);
        tvEvaluate.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvEvaluate.setTextColor(getResources().getColor(R.color.text_light));
        tvEvaluate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvEvaluate.setBackgroundResource(R.drawable.active_button);
        // The evaluate button sits near the bar's left edge; hideEvaluateButton in start keeps it
        // invisible until an answer is picked.
        float x3 = 0.0657F * screenWidth;
        float y3 = 0.0255F * scaledHeight;
        tvEvaluate.setTranslationX(x3);
        tvEvaluate.setTranslationY(y3);

        tvTaskDescription = new TextView(this);
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        tvTaskDescription.setLayoutParams(lp4);
        tvTaskDescription.setBackgroundResource(R.drawable.active_button);
        tvTaskDescription.setGravity(Gravity.CENTER);
        tvTaskDescription.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-cr.ttf"), Typeface.BOLD);
        tvTaskDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvTaskDescription.setTextColor(getResources().getColor(R.color.text_light));
        float x5 = 0.5009F * screenWidth;
        float y5 = 0.4413F * scaledHeight;
        tvTaskDescription.setTranslationX(x5);
        tvTaskDescription.setTranslationY(y5);


        //get task description
        String description = "";
        // The description is the game type's text; a missing type gives an empty string, and the
        // "?" button is then hidden with INVISIBLE, which keeps its space in the layout.
        GameType type = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        description += type != null ? type.getDescription() : "";

        if(Toolkit.isNullOrEmpty(description)) {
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
        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        tvInfo.setLayoutParams(lp5);
        tvInfo.setBackgroundResource(R.drawable.active_button);
        tvInfo.setGravity(Gravity.CENTER);
        tvInfo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvInfo.setTextColor(getResources().getColor(R.color.text_light));
        float x6 = 0.675F * screenWidth;
        float y6 = 0.4413F * scaledHeight;
        tvInfo.setTranslationX(x6);
        tvInfo.setTranslationY(y6);
        // Types 2 and 3 get an info button when the item has HTML text and hide it otherwise; for
        // any other type id, tvInfo keeps its button background but gets no text or click
        // listener.
        switch (gameItem.getTypeId()) {
            case 2: {
                GameItem document = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
                String html = document.getLongDescriptionHTML();
                if(!TextUtils.isEmpty(html)) {
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showInfoDialog();
                        }
                    });

                }
                else {
                    tvInfo.setVisibility(View.INVISIBLE);
                }
                break;
            }

            case 3: {
                GameItem document = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
                String html = document.getLongDescriptionHTML();
                if(!TextUtils.isEmpty(html)) {
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showInfoDialog();
                        }
                    });

                }
                else {
                    tvInfo.setVisibility(View.INVISIBLE);
                }
                break;
            }
        }

        // The add order sets the drawing order, so later views draw over earlier ones where they
        // overlap.
        rlButtons.addView(tvInfo);
        rlButtons.addView(tvTaskDescription);
        rlButtons.addView(tvTime);
        rlButtons.addView(tvEvaluate);
    }

    private void initUI() {
        initBoard();

        ivQuit = (ImageView) findViewById(R.id.iv_quit);
        ivQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuitDialog();
            }
        });

        tvQuestion = (TextView) findViewById(R.id.tv_question);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);

        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        iv3 = (ImageView) findViewById(R.id.iv3);

        scratchView = (ScratchView) findViewById(R.id.v_scratch);

        // Covers the hidden picture with a plain colour layer that the player scratches away.
        scratchView.setScratchSurfaceDrawable(new ColorDrawable(getResources().getColor(R.color.primary_dark)));
    }

    /**
     * Called on every answer click; it re-sets the same listener, whose action depends on the
     * evaluated flag at click time.
     */
    private void showEvaluateButton() {
        tvEvaluate.setText(getString(R.string.evaluate));
        tvEvaluate.setVisibility(View.VISIBLE);
        tvEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!evaluated) {
                    // evaluate also calls stopTimer; Timer.cancel may be called more than once
                    // without effect.
                    stopTimer();
                    evaluate();
                }
                else {
                    back();
                }
            }
        });
    }

    /**
     * Removing the listener as well as hiding the view means a press on the invisible area does
     * nothing.
     */
    private void hideEvaluateButton() {
        tvEvaluate.setText("");
        tvEvaluate.setVisibility(View.INVISIBLE);
        tvEvaluate.setOnClickListener(null);
    }

    /**
     * Needs at least three answers and shows only the first three of the shuffled list; the label
     * position is the index later stored in selectedAnswerIndex.
     */
    private void showQuiz() {
        tvQuestion.setText(taskItem.getQuestion());
        tv1.setText(taskItem.getAnswers().get(0).getText());
        tv2.setText(taskItem.getAnswers().get(1).getText());
        tv3.setText(taskItem.getAnswers().get(2).getText());

        // The picture under the scratch layer is decoded from the item's file path, and the item's
        // rotate flag is passed along with it.
        Bitmap bitmap = BitmapFactory.decodeFile(taskItem.getFile());
        scratchView.setBackgroundBitmap(bitmap, taskItem.isRotate());
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEvaluateButton();
                // Disabling all three labels makes the first pick final: once one is chosen, the
                // highlight and index cannot change.
                disableAnswers();
                selectedAnswerIndex = 0;
                selectAnswer();
            }
        });

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEvaluateButton();
                disableAnswers();
                selectedAnswerIndex = 1;
                selectAnswer();
            }
        });

        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEvaluateButton();
                disableAnswers();
                selectedAnswerIndex = 2;
                selectAnswer();
            }
        });
    }

    private void disableAnswers() {
        tv1.setEnabled(false);
        tv2.setEnabled(false);
        tv3.setEnabled(false);
    }

    /**
     * Only the chosen label is restyled; the others keep their layout look, because the choice can
     * never change afterwards.
     */
    private void selectAnswer() {
        if(selectedAnswerIndex == 0) {
            tv1.setBackground(getResources().getDrawable(R.drawable.bg_blue_rounded));
            tv1.setTextColor(getResources().getColor(R.color.white));
        }

        else if(selectedAnswerIndex == 1) {
            tv2.setBackground(getResources().getDrawable(R.drawable.bg_blue_rounded));
            tv2.setTextColor(getResources().getColor(R.color.white));
        }

        else if(selectedAnswerIndex == 2) {
            tv3.setBackground(getResources().getDrawable(R.drawable.bg_blue_rounded));
            tv3.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Finds the first answer marked true; if none is marked, correctIndex stays 0. The correct row
     * always gets a tick, and a different chosen row gets a cross. For example, with the correct
     * answer at 2 and the pick at 0, iv3 shows the tick and iv1 the cross.
     */
    private void showCorrectAnswer() {
        List<ImageView> ivs = new ArrayList<>();
        ivs.add(iv1);
        ivs.add(iv2);
        ivs.add(iv3);

        int correctIndex = 0;
        for(int i = 0; i < taskItem.getAnswers().size(); i++) {
            if(taskItem.getAnswers().get(i).isTrue()) {
                correctIndex = i;
                break;
            }
        }

        ivs.get(correctIndex).setVisibility(View.VISIBLE);
        ivs.get(correctIndex).setImageResource(R.drawable.ic_correct);
        if(correctIndex != selectedAnswerIndex) {
            ivs.get(selectedAnswerIndex).setVisibility(View.VISIBLE);
            ivs.get(selectedAnswerIndex).setImageResource(R.drawable.ic_wrong);
        }
    }

    /**
     * Scoring is all or nothing: the task's full score if the chosen answer is marked true,
     * otherwise 0.
     */
    private int getScore() {
        int result = 0;

        //check answers
        List<Answer> answers = taskItem.getAnswers();
        if(answers.get(selectedAnswerIndex).isTrue()) {
            result = task.getScore();
        }

        return result;
    }

    /**
     * A fresh Timer is needed on every start, because a cancelled Timer cannot schedule tasks
     * again.
     */
    private void initTimer() {
        timer = new Timer();
        // task.getTime() is in minutes: 2 minutes gives 120000 ms, and the first tick after one
        // second shows 01:59.
        time = task.getTime() * 60 * 1000;//get time in millis

        timerTask = new TimerTask() {
            @Override
            public void run() {
                if(pauseTimer) {
                    return;
                }
                time -= 1000;
                // The value is changed on the timer thread, but the label and dialog must be
                // touched on the UI thread, so that work is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTimer();
                        // At zero the timer is cancelled before the dialog, so no further ticks
                        // push time below zero or open a second dialog.
                        if(time <= 0) {
                            timer.cancel();
                            showOutOfTimeDialog();
                        }
                    }
                });
            }
        };
    }

    private void updateTimer() {
        // For time = 125000, min is 2 and sec is (125000 - 120000)/1000 = 5, so the label reads
        // 02:05.
        int min = (int) ( (time / 1000) / 60);
        int sec = (int) ( ( (time) - (min * 1000 * 60)) / 1000);

        tvTime.setText(String.format("%02d", min) + ":" + String.format("%02d", sec));
    }

    private void startTimer() {
        initTimer();
        // The first tick runs one second after scheduling and then once every second.
        timer.schedule(timerTask, 1000, 1000);
    }

    private void stopTimer() {
        timer.cancel();
    }

    /**
     * Fixes the end time before anything else, so the result dialog measures up to the evaluate
     * press; the button's label changes to back, and its listener now routes to back().
     */
    private void evaluate() {
        evaluated = true;
        gameEndTime = System.currentTimeMillis();
        stopTimer();
        tvEvaluate.setText(getString(R.string.back));
        showCorrectAnswer();
    }

    /**
     * Every intent id defaults to 0 when missing. The task lookup must return a task, because it
     * is used at once, and the task must hold at least one scratch item, or nextInt throws.
     */
    private void getQuiz() {
        lang = getIntent().getStringExtra("lang");
        gameLevelId = getIntent().getIntExtra("level_id", 0);
        gameId = getIntent().getIntExtra("game_id", 0);
        int taskId = getIntent().getIntExtra("task_id", 0);
        int itemId = getIntent().getIntExtra("game_item_id", 0);

        task = GameTaskDAO.getInstance(this).selectById(gameLevelId, itemId, taskId);
        task.setGameId(gameId);
        task.setGameItemId(itemId);

        // The cast assumes this task's items are all TaskItemScratch instances.
        taskItems = (List<TaskItemScratch>) task.getTaskItems();

        //select random task item
        Random random = new Random();
        int index = random.nextInt(taskItems.size());
        taskItem = taskItems.get(index);

        // Shuffling happens here, before showQuiz, so the label order, the stored index, getScore
        // and showCorrectAnswer all work on the same reordered list. Collections.shuffle reorders
        // the list it is given in place.
        shuffleAnswers();

        gameItem = GameItemDAO.getInstance(this).selectById(itemId);
    }

    private void shuffleAnswers() {
        Collections.shuffle(taskItem.getAnswers());
    }

    /**
     * Reached only through the evaluate button after evaluate has run, so gameEndTime is already
     * set.
     */
    private void back() {
        showCompletedDialog();
    }

    /**
     * Looks the description up again instead of reusing the text from initBoard; both buttons of
     * the dialog only close it.
     */
    private void showDescriptionDialog() {
        //get task description
        String description = "";
        GameType type = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        description += type != null ? type.getDescription() : "";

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
     * Shows the result. Elapsed time is gameEndTime minus start, so 95400 ms gives 1 min 35 s,
     * shown as 01:35. Pauses from showInfoDialog are not taken out, because that dialog does not
     * reset start.
     */
    private void showCompletedDialog() {
        long ms = (gameEndTime - start);
        int min = (int) (ms / (60 * 1000));
        int sec = (int) ( ( (ms) - (min * 1000 * 60)) / 1000);

        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(ScratchGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // Merges this result into the stored game states: the state for this game
                        // and level, if one exists, gets a fresh time and this task's entry added
                        // or replaced; otherwise a new state holding only this entry is appended.
                        // The list is then saved back.
                        List<GameState> gameStates = Prefs.getGameStates(getContext());
                        GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if(state != null) {
                            state.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();

                            // contains and indexOf depend on GameState.Item equality; an entry
                            // already there for the task is replaced, so a replay overwrites the
                            // earlier score.
                            if(!state.getCompletedItems().contains(item)) {
                                state.getCompletedItems().add(item);
                            } else {
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            }
                            // Writes the state back at its position in the list just read from
                            // Prefs; this relies on that list holding an entry equal to the state
                            // GameUtil returned.
                            gameStates.set(gameStates.lastIndexOf(state), state);
                        }
                        else {
                            GameState newState = new GameState();
                            newState.setGameId(gameId);
                            newState.setGameLevelId(gameLevelId);
                            newState.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();
                            items.add(item);
                            newState.setCompletedItems(items);
                            gameStates.add(newState);
                        }
                        Prefs.saveGameStates(getContext(), gameStates);
                        // RESULT_OK tells the caller that the stored states changed.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClicked() {
                // Leaving through the negative button finishes without saving this result.
                finish();
            }
        };

        int score = getScore();

        StringBuilder sb = new StringBuilder();
        // The congratulation is added only for a nonzero score, that is, only for a correct
        // answer.
        if(score > 0)
            sb.append(getString(R.string.congrat)).append(" ");
        sb.append(getString(R.string.your_time)).append(": ").append(String.format("%02d", min)).append(":").append(String.format("%02d", sec)).append(". ").append(getString(R.string.your_score)).append(" ").append(score);

        dialog.setQuestion(sb.toString());
        // Not cancelable, so the dialog closes only through one of its buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Opened from the UI thread once the countdown reaches zero; it saves the task with score 0
     * the same way the result dialog saves its score, and it cannot be cancelled.
     */
    private void showOutOfTimeDialog() {
        BaseDialog dialog = new BaseDialog(ScratchGameActivity.this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(ScratchGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = Prefs.getGameStates(getContext());
                        GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if(state != null) {
                            state.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;

                            if(!state.getCompletedItems().contains(item)) {
                                state.getCompletedItems().add(item);
                            } else {
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            }
                            gameStates.set(gameStates.lastIndexOf(state), state);
                        }
                        else {
                            GameState newState = new GameState();
                            newState.setGameId(gameId);
                            newState.setGameLevelId(gameLevelId);
                            newState.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            items.add(item);
                            newState.setCompletedItems(items);
                            gameStates.add(newState);
                        }
                        Prefs.saveGameStates(getContext(), gameStates);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }) {}.start();
            }

            // Left empty, so this button neither saves nor finishes the activity.
            @Override
            public void onNegativeButtonClicked() {

            }
        };

        dialog.setQuestion(getString(R.string.time_passed));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Unlike the intro dialog in start, this leaves start unchanged, so reading time pauses the
     * countdown but still counts toward the elapsed time reported at the end.
     */
    private void showInfoDialog() {
        // The countdown is paused while the info text is open.
        pauseTimer = true;
        GameItem document = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
        String html = document.getLongDescriptionHTML();
        InfoDialog infoDialog = new InfoDialog(this, html, true) {
            @Override
            public void onBack() {
                pauseTimer = false;
            }

            @Override
            public void onForward() {
                pauseTimer = false;
            }
        };
        infoDialog.setBUttonText(getString(R.string.back_to_game));
        infoDialog.show();
    }

    /**
     * Pauses the countdown while the player decides; confirming stops the timer and records the
     * task with score 0, and cancelling resumes the countdown.
     */
    private void showQuitDialog() {
        pauseTimer = true;

        BaseDialog dialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {
            @Override
            public void onSend() {
                stopTimer();
                new SpinnerTask(ScratchGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = Prefs.getGameStates(getContext());
                        GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if(state != null) {
                            state.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;

                            if(!state.getCompletedItems().contains(item)) {
                                state.getCompletedItems().add(item);
                            } else {
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            }
                            gameStates.set(gameStates.lastIndexOf(state), state);
                        }
                        else {
                            GameState newState = new GameState();
                            newState.setGameId(gameId);
                            newState.setGameLevelId(gameLevelId);
                            newState.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            items.add(item);
                            newState.setCompletedItems(items);
                            gameStates.add(newState);
                        }
                        Prefs.saveGameStates(getContext(), gameStates);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }).start();
            }

            // The countdown resumes from the remaining time it held before the dialog opened.
            @Override
            public void onNegativeButtonClicked() {
                pauseTimer = false;
            }
        };

        dialog.setQuestion(getString(R.string.sure_to_quit_game));
        dialog.show();
    }

    /**
     * The system back key goes through the same confirmation instead of closing the screen
     * directly.
     */
    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    /**
     * Cancels the timer so no tick runs, or posts UI work, after the activity is destroyed; the
     * timer always exists here, because onCreate starts it.
     */
    @Override
    protected void onDestroy() {
        stopTimer();
        super.onDestroy();
    }
}
