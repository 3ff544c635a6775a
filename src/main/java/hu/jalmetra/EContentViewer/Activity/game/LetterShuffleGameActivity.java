/*
 * Runs a timed word puzzle: the letters of one randomly chosen answer become shuffled tiles, and
 * the player moves them one at a time into empty answer slots, with an undo tile that reverses the
 * last move. onCreate loads the task and game item through the DAOs using intent extras, builds
 * the board, lays out the tiles and starts a countdown that ticks once a second; dialogs pause it
 * through the shared pauseTimer flag. Picks and undos go through a stack of Move pairs and the
 * nextLetterIndex counter, and together these decide when the evaluate button appears. The answer
 * is then checked, and a confirmed completion, a timeout or a confirmed quit writes a GameState
 * item to Prefs before finishing with RESULT_OK.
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

import com.google.android.flexbox.FlexboxLayout;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.SpinnerTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemLetterShuffle;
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
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps all puzzle state in instance fields shared by the click handlers, the timer callbacks and
 * the dialog callbacks, which all run their view work on the UI thread.
 */
public class LetterShuffleGameActivity extends Activity {

    private String lang;
    /**
     * Level id from the intent; used both for the task lookup and as part of the key of the saved
     * GameState.
     */
    private int gameLevelId;
    private GameTask task;
    private List<TaskItemLetterShuffle> taskItems;
    /**
     * The single puzzle item played in this session, picked at random from taskItems in getQuiz.
     */
    private TaskItemLetterShuffle taskItem;
    private RelativeLayout rlButtons;
    private ImageView ivQuit;
    private TextView tvTaskDescription, tvTime, tvEvaluate, tvInfo;
    private String sTime;
    /**
     * Set in evaluate; together with start it gives the elapsed time shown in the completion
     * dialog.
     */
    private long gameEndTime;
    private int gameId;
    private GameItem gameItem;
    /**
     * Wall-clock start of play. It is reset when the intro dialog closes, so reading time there is
     * not counted in the elapsed time.
     */
    private long start;
    /**
     * While true, the timer task skips its decrement, which freezes the countdown behind info,
     * intro and quit dialogs.
     */
    private boolean pauseTimer = false;
    /**
     * Shuffled answer characters, one per tile; its size is also the number of answer slots and
     * the target for checkAllAnswered.
     */
    private List<Character> characters;
    /**
     * Letter tiles and answer slots are created in pairs in showQuiz, so both lists have
     * characters.size() entries.
     */
    private List<TextView> tvLetterList;
    private List<TextView> tvAnswerList;
    /**
     * Number of filled answer slots, and also the index of the next empty slot; stays between 0
     * and characters.size().
     */
    private int nextLetterIndex;
    /**
     * Picks in order, so an undo can always reverse the most recent one; its size always equals
     * nextLetterIndex.
     */
    private Stack<Move> moves;
    /**
     * Once true, tile and undo clicks are ignored and the evaluate button acts as a back button
     * instead.
     */
    private boolean evaluated = false;
    private int score;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Remaining countdown in milliseconds, lowered by 1000 on each unpaused tick.
     */
    private long time;

    // view ids reused as tag keys
    private final int KEY_HAS_LETTER = R.id.fl_letters;
    /**
     * Tag key holding the Character shown on a letter tile or placed in an answer slot; null marks
     * an empty slot.
     */
    private final int KEY_LETTER = R.id.action_settings;
    /**
     * Square tile side of one tenth of the screen width, computed when the instance is created;
     * for example, 1080 px wide gives 108 px tiles.
     */
    private final int ITEM_SIZE = ApplicationContext.getScreenDimension()[0] / 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // FullScreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_letter_shuffle_game);
        sTime = getString(R.string.your_time);

        getQuiz();
        initUI();
        showQuiz();
        start();
    }

    /**
     * Records the start time, starts the countdown and hides the evaluate button until every slot
     * is filled.
     */
    private void start() {
        start = System.currentTimeMillis();
        startTimer();
        hideEvaluateButton();

        // Only type id 2 shows the long HTML description as an intro dialog before play; the
        // countdown stays paused while it is open.
        if (gameItem.getTypeId() == 2) {
            String html = GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML();
            if (!TextUtils.isEmpty(html)) {
                // Paused before the dialog appears so that ticks during reading do not use up the
                // countdown; the remaining time itself is not reset, only start.
                pauseTimer = true;
                InfoDialog dialog = new InfoDialog(this, html, true) {
                    @Override
                    public void onBack() {
                        pauseTimer = false;
                        // reset time on dialog close
                        start = System.currentTimeMillis();
                    }

                    @Override
                    public void onForward() {
                        pauseTimer = false;
                        // reset time on dialog close
                        start = System.currentTimeMillis();
                    }
                };
                dialog.setBUttonText(getString(R.string.start_game));
                dialog.show();
            }
        }
    }

    /**
     * Builds the top control strip: the background is scaled to the screen width, and the four
     * controls are sized and placed as fractions of that scaled size, so their positions follow
     * the artwork on any screen.
     */
    private void initBoard() {
        rlButtons = (RelativeLayout) findViewById(R.id.rl_buttons);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_game1);
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        int widthRight = ApplicationContext.getScreenDimension()[0];
        // Keeps the aspect ratio; for example, an 800x300 bitmap on a 1080 px wide screen gives a
        // height of 300*1080/800 = 405.
        int heightRight = (int) ((float) (originalHeight * widthRight) / originalWidth);
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, widthRight, heightRight, false);
        int h = resizedBitmap.getHeight();

        // With the sizes from the example above, buttons are (int)(1080*0.1667) = 180 px wide and
        // (int)(405*0.5357) = 216 px high.
        int buttonWidth = (int) (widthRight * 0.1667);
        int buttonHeight = (int) (h * 0.5357);

        // The cast assumes rlButtons sits inside a LinearLayout; any other parent would throw
        // ClassCastException here.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rlButtons.getLayoutParams();
        param.width = widthRight;
        param.height = resizedBitmap.getHeight();
        rlButtons.setLayoutParams(param);
        rlButtons.setBackground(new BitmapDrawable(getResources(), resizedBitmap));

        // timer
        tvTime = new TextView(this);
        tvTime.setGravity(Gravity.CENTER);
        tvTime.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTime.setText("");
        tvTime.setTextColor(getResources().getColor(R.color.primary_dark));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight / 2);
        tvTime.setLayoutParams(layoutParams);
        // Centres the timer horizontally; with a width of 1080 and a button width of 180 it is
        // shifted (1080-180)/2 = 450 px.
        tvTime.setTranslationX((widthRight - buttonWidth) / 2);
        tvTime.setTranslationY(buttonHeight / 2);

        // evaluation
        tvEvaluate = new TextView(this);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        tvEvaluate.setLayoutParams(layoutParams2);
        tvEvaluate.setGravity(Gravity.CENTER);
        tvEvaluate.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvEvaluate.setTextColor(getResources().getColor(R.color.text_light));
        tvEvaluate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvEvaluate.setBackgroundResource(R.drawable.active_button);
        tvEvaluate.setTranslationX(widthRight * 0.0657f);
        tvEvaluate.setTranslationY(h * 0.0255f);

        // task description
        tvTaskDescription = new TextView(this);
        layoutParams2 = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        tvTaskDescription.setLayoutParams(layoutParams2);
        tvTaskDescription.setBackgroundResource(R.drawable.active_button);
        tvTaskDescription.setGravity(Gravity.CENTER);
        tvTaskDescription.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-cr.ttf"), Typeface.BOLD);
        tvTaskDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvTaskDescription.setTextColor(getResources().getColor(R.color.text_light));
        tvTaskDescription.setTranslationX(widthRight * 0.5009f);
        tvTaskDescription.setTranslationY(h * 0.4413f);

        // The "?" button is shown only when the game type has a non-empty description; otherwise
        // it is INVISIBLE, which keeps its space in the layout.
        GameType type = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String description = type != null ? "" + type.getDescription() : "";
        if (!Toolkit.isNullOrEmpty(description)) {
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

        // info
        tvInfo = new TextView(this);
        layoutParams2 = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        tvInfo.setLayoutParams(layoutParams2);
        tvInfo.setBackgroundResource(R.drawable.active_button);
        tvInfo.setGravity(Gravity.CENTER);
        tvInfo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvInfo.setTextColor(getResources().getColor(R.color.text_light));
        tvInfo.setTranslationX(widthRight * 0.675f);
        tvInfo.setTranslationY(h * 0.4413f);
        // Type ids 2 and 3 handle the info button the same way, showing it only when the game item
        // has long HTML text.
        switch (gameItem.getTypeId()) {
            case 2:
                String html2 = GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML();
                if (!TextUtils.isEmpty(html2)) {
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
                html2 = GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML();
                if (!TextUtils.isEmpty(html2)) {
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
        // None of the children have layout rules, so each sits at the top-left corner and the
        // translations above alone place them; views added later draw on top.
        rlButtons.addView(tvInfo);
        rlButtons.addView(tvTaskDescription);
        rlButtons.addView(tvTime);
        rlButtons.addView(tvEvaluate);
    }

    /**
     * Must run after getQuiz, because initBoard reads task and gameItem.
     */
    private void initUI() {
        initBoard();
        ivQuit = (ImageView) findViewById(R.id.iv_quit);
        ivQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuitDialog();
            }
        });
    }

    /**
     * Reads the ids from the intent (each defaults to 0 when absent) and loads the task; the task
     * lookup must return a task with at least one item, because Random.nextInt throws on a size of
     * zero.
     */
    private void getQuiz() {
        lang = getIntent().getStringExtra("lang");
        gameLevelId = getIntent().getIntExtra("level_id", 0);
        gameId = getIntent().getIntExtra("game_id", 0);
        int id = getIntent().getIntExtra("task_id", 0);
        int gameItemId = getIntent().getIntExtra("game_item_id", 0);

        task = GameTaskDAO.getInstance(this).selectById(gameLevelId, gameItemId, id);
        // Writes the intent ids onto the task, because later code, including the saved GameState
        // items, reads them back through task.getGameItemId().
        task.setGameId(gameId);
        task.setGameItemId(gameItemId);

        taskItems = (List<TaskItemLetterShuffle>) task.getTaskItems();
        taskItem = taskItems.get(new Random().nextInt(taskItems.size()));
        characters = new ArrayList<>();
        shuffleLetters();

        moves = new Stack<>();
        // Loaded last; initBoard and start branch on its type id.
        gameItem = GameItemDAO.getInstance(this).selectById(gameItemId);
    }

    /**
     * Every character of the answer, spaces included, becomes one shuffled element; for example,
     * "AB C" gives four elements in random order.
     */
    private void shuffleLetters() {
        characters.clear();
        String answer = taskItem.getAnswer();
        for (int i = 0; i < answer.length(); i++) {
            char c = answer.charAt(i);
            characters.add(c);
        }
        Collections.shuffle(characters);
    }

    private int getScore() {
        return score;
    }

    /**
     * Builds a new countdown of task.getTime() minutes; a value of 2 gives 120000 ms. The tick
     * runs on the Timer's background thread and posts the display update and the timeout check to
     * the UI thread.
     */
    private void initTimer() {
        timer = new Timer();
        time = task.getTime() * 60 * 1000;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!pauseTimer) {
                    // The decrement happens on the timer thread, while the zero check below runs
                    // later on the UI thread.
                    time = time - 1000;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimer();
                            // Cancelling stops further ticks, so the out-of-time dialog is shown
                            // only once.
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
     * Splits the remaining milliseconds into minutes and seconds; for example, 95000 gives 1 and
     * (95000-60000)/1000 = 35, shown as "01:35".
     */
    private void updateTimer() {
        int minutes = (int) (time / 1000 / 60);
        int s = (int) ((time - (minutes * 1000 * 60)) / 1000);
        tvTime.setText(String.format("%02d:%02d", minutes, s));
    }

    /**
     * A fresh Timer is built on every call because java.util.Timer cannot be scheduled again after
     * cancel; the first tick comes after one second.
     */
    private void startTimer() {
        initTimer();
        timer.schedule(timerTask, 1000, 1 * 1000);
    }

    /**
     * Timer.cancel may be called more than once, so the evaluate path can cancel again without
     * error.
     */
    private void stopTimer() {
        timer.cancel();
    }

    /**
     * The same button serves two steps: the first click evaluates, and any click after that opens
     * the completion dialog.
     */
    private void showEvaluateButton() {
        tvEvaluate.setText(getString(R.string.evaluate));
        tvEvaluate.setVisibility(View.VISIBLE);
        tvEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Removes the listener as well as hiding the button, so the invisible view cannot trigger an
     * evaluation.
     */
    private void hideEvaluateButton() {
        tvEvaluate.setText("");
        tvEvaluate.setVisibility(View.INVISIBLE);
        tvEvaluate.setOnClickListener(null);
    }

    /**
     * Creates one letter tile and one empty answer slot for each shuffled character, plus a single
     * undo tile after the last letter.
     */
    private void showQuiz() {
        tvLetterList = new ArrayList<>();
        tvAnswerList = new ArrayList<>();
        TextView tvQuestion = (TextView) findViewById(R.id.tv_question);
        FlexboxLayout flLetters = (FlexboxLayout) findViewById(R.id.fl_letters);
        FlexboxLayout flAnswer = (FlexboxLayout) findViewById(R.id.fl_answer);

        tvQuestion.setText(taskItem.getQuestion());

        for (int i = 0; i < characters.size(); i++) {
            char letter = characters.get(i);
            // Spaces are shown and stored as '_', which matches evaluate, where the expected
            // answer has its spaces replaced by '_' too.
            if (letter == ' ') {
                letter = '_';
            }

            TextView letterView = new TextView(this);
            letterView.setBackground(getResources().getDrawable(R.drawable.bg_blue_rounded));
            letterView.setGravity(Gravity.CENTER);
            letterView.setText(Character.toString(letter));
            letterView.setTypeface(letterView.getTypeface(), Typeface.BOLD);
            letterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            letterView.setTextColor(getResources().getColor(R.color.white));
            // The tag keeps the displayed character so that pickLetter can copy it into a slot
            // after the tile's text is cleared.
            letterView.setTag(KEY_LETTER, letter);
            letterView.setTag(KEY_HAS_LETTER, true);
            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ITEM_SIZE, ITEM_SIZE);
            layoutParams.bottomMargin = 5;
            layoutParams.topMargin = 5;
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            letterView.setLayoutParams(layoutParams);
            letterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignored after evaluation or when every slot is already full.
                    if (!evaluated && nextLetterIndex < tvAnswerList.size()) {
                        // The target is always the leftmost empty slot, because slots fill
                        // strictly in order.
                        Move move = new Move(letterView, tvAnswerList.get(nextLetterIndex));
                        pickLetter(move);
                        // The evaluate button appears only once all slots are filled; with five
                        // letters, that is after the fifth successful pick.
                        if (checkAllAnswered()) {
                            showEvaluateButton();
                        } else {
                            hideEvaluateButton();
                        }
                    }
                }
            });
            tvLetterList.add(letterView);
            flLetters.addView(letterView);

            // Added only after the last letter, so exactly one undo tile is created.
            if (i == characters.size() - 1) {
                TextView withdrawLetterView = new TextView(this);
                withdrawLetterView.setBackground(getResources().getDrawable(R.drawable.ic_withdraw));
                FlexboxLayout.LayoutParams withdrawLayoutParams = new FlexboxLayout.LayoutParams(ITEM_SIZE, ITEM_SIZE);
                withdrawLayoutParams.bottomMargin = 5;
                withdrawLayoutParams.topMargin = 5;
                withdrawLayoutParams.leftMargin = 5;
                withdrawLayoutParams.rightMargin = 5;
                withdrawLetterView.setLayoutParams(layoutParams);
                withdrawLetterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After an undo at least one slot is empty, so the evaluate button is
                        // always hidden.
                        if (!evaluated && !moves.isEmpty()) {
                            backLetter();
                            hideEvaluateButton();
                        }
                    }
                });
                flLetters.addView(withdrawLetterView);
            }

            TextView answerView = new TextView(this);
            answerView.setBackground(getResources().getDrawable(R.drawable.bg_grey_rounded));
            answerView.setGravity(Gravity.CENTER);
            // A null tag marks the slot as empty; evaluate builds the player's answer from these
            // tags.
            answerView.setTag(KEY_LETTER, null);
            answerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            answerView.setTextColor(getResources().getColor(R.color.primary_dark));
            answerView.setTypeface(letterView.getTypeface(), Typeface.BOLD);
            layoutParams = new FlexboxLayout.LayoutParams(ITEM_SIZE, ITEM_SIZE);
            layoutParams.bottomMargin = 5;
            layoutParams.topMargin = 5;
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            answerView.setLayoutParams(layoutParams);
            tvAnswerList.add(answerView);
            flAnswer.addView(answerView);
        }
    }

    /**
     * Moves the tile's character into the target slot, empties the tile, advances nextLetterIndex
     * and records the move. A tile that was already used returns false and leaves the counter and
     * stack unchanged.
     */
    private boolean pickLetter(Move move) {
        if (move.tvLetterUp.getTag(KEY_HAS_LETTER).equals(true)) {
            char letter = (char) move.tvLetterUp.getTag(KEY_LETTER);
            move.tvLetterUp.setTag(KEY_HAS_LETTER, false);
            move.tvLetterUp.setText("");
            move.tvLetterDown.setText(Character.toString(letter));
            move.tvLetterDown.setTag(KEY_LETTER, letter);
            nextLetterIndex++;
            moves.push(move);
            return true;
        }
        return false;
    }

    /**
     * Pops the newest move, puts its character back on the original tile and empties the slot.
     * Because picks fill slots in order and undos are last-in-first-out, the popped slot is always
     * the one at nextLetterIndex - 1.
     */
    private boolean backLetter() {
        if (nextLetterIndex == 0) {
            return false;
        }

        Move move = moves.pop();
        // The tag holds a boxed Character, so the char cast unboxes it before it is turned into
        // text.
        move.tvLetterUp.setText("" + (char) move.tvLetterDown.getTag(KEY_LETTER));
        move.tvLetterUp.setTag(KEY_HAS_LETTER, true);
        move.tvLetterDown.setText("");
        move.tvLetterDown.setTag(KEY_LETTER, null);
        nextLetterIndex--;
        return true;
    }

    /**
     * True once the number of filled slots equals the number of letters.
     */
    private boolean checkAllAnswered() {
        return nextLetterIndex == characters.size();
    }

    /**
     * Joins the slot characters in order and compares them with the answer without regard to case;
     * an answer of "Big Cat" expects "BIG_CAT" in any case. It is reached only when every slot is
     * filled, so no null tag is joined.
     */
    private void evaluate() {
        evaluated = true;
        gameEndTime = System.currentTimeMillis();
        stopTimer();
        tvEvaluate.setText(getString(R.string.back));
        String answer = "";
        for (TextView tv : tvAnswerList) {
            answer = answer + tv.getTag(KEY_LETTER);
        }
        boolean success = answer.equalsIgnoreCase(taskItem.getAnswer().replaceAll(" ", "_"));
        int color = getResources().getColor(success ? R.color.green : R.color.red);
        // There is no partial credit: a correct answer earns the task's full score and a wrong one
        // earns 0.
        score = success ? task.getScore() : 0;
        for (TextView tv : tvAnswerList) {
            tv.setTextColor(color);
        }
    }

    /**
     * Reached from the evaluate button after evaluation, so gameEndTime has already been set.
     */
    private void back() {
        showCompletedDialog();
    }

    /**
     * Shows the game type description again; both button callbacks do nothing here.
     */
    private void showDescriptionDialog() {
        GameType type = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String description = type != null ? "" + type.getDescription() : "";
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
     * Elapsed time is taken as gameEndTime - start; for example, 83500 ms is shown as 01:23. Time
     * spent in the info dialog is included, since only the intro dialog resets start.
     */
    private void showCompletedDialog() {
        long time = gameEndTime - start;
        int minutes = (int) (time / 60000);
        int s = (int) ((time - (minutes * 1000 * 60)) / 1000);
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                SpinnerTask spinnerTask = new SpinnerTask(LetterShuffleGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // Reads all saved states, updates or adds the entry for this game and
                        // level, and writes the whole list back. Replacing by lastIndexOf relies
                        // on GameState equality matching the entry in the list just read.
                        List<GameState> states = Prefs.getGameStates(getContext());
                        GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (state != null) {
                            state.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();
                            // Uses GameState.Item equality, so an existing equal item is
                            // overwritten with the new score instead of being added twice.
                            if (!state.getCompletedItems().contains(item)) {
                                state.getCompletedItems().add(item);
                            } else {
                                // replace existing item
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            }
                            states.set(states.lastIndexOf(state), state);
                        } else {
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
                            states.add(newState);
                        }
                        Prefs.saveGameStates(getContext(), states);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
                spinnerTask.start();
            }

            @Override
            public void onNegativeButtonClicked() {
                // Closes the screen without saving and without setting a result.
                finish();
            }
        };
        int score = getScore();
        // Only a positive score adds the congratulation prefix; a wrong answer shows just the time
        // and a score of 0.
        String correct = score > 0 ? getString(R.string.congrat) + " " : "";
        StringBuilder sb = new StringBuilder();
        sb.append(correct);
        sb.append(getString(R.string.your_time) + ": ");
        sb.append(String.format("%02d", minutes));
        sb.append(":");
        sb.append(String.format("%02d", s));
        sb.append(". ");
        sb.append(getString(R.string.your_score) + " " + score);
        dialog.setQuestion(sb.toString());
        // Not cancelable, so the player has to pick one of the buttons to leave the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shown by the timer when time runs out; confirming saves a score of 0 in the same way as a
     * completion. The negative callback does nothing, and the dialog cannot be cancelled.
     */
    private void showOutOfTimeDialog() {
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                SpinnerTask spinnerTask = new SpinnerTask(LetterShuffleGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> states = Prefs.getGameStates(getContext());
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
                                // replace existing item
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            }
                            states.set(states.lastIndexOf(state), state);
                        } else {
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
                            states.add(newState);
                        }
                        Prefs.saveGameStates(getContext(), states);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }) {
                };
                spinnerTask.start();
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
     * Pauses the countdown while the long description is open and resumes it from either button;
     * unlike the intro dialog, it does not reset start.
     */
    private void showInfoDialog() {
        pauseTimer = true;
        String html = GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML();
        InfoDialog dialog = new InfoDialog(this, html, true) {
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
     * Pauses the countdown while asking. Confirming stops the timer and saves this task with a
     * score of 0; cancelling resumes the countdown.
     */
    private void showQuitDialog() {
        pauseTimer = true;
        BaseDialog dialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {
            @Override
            public void onSend() {
                stopTimer();

                SpinnerTask spinnerTask = new SpinnerTask(LetterShuffleGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> states = Prefs.getGameStates(getContext());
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
                                // replace existing item
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            }
                            states.set(states.lastIndexOf(state), state);
                        } else {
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
                            states.add(newState);
                        }
                        Prefs.saveGameStates(getContext(), states);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
                spinnerTask.start();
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
     * Sends the back key through the quit confirmation, so leaving always passes through the
     * zero-score save or a cancel.
     */
    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    /**
     * Cancels the Timer so its background thread stops posting ticks to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        stopTimer();
        super.onDestroy();
    }

    /**
     * Pairs the tile a letter came from with the slot it went to, so an undo can reverse exactly
     * that transfer.
     */
    private class Move {
        public TextView tvLetterUp;
        public TextView tvLetterDown;

        public Move(TextView tvLetterUp, TextView tvLetterDown) {
            this.tvLetterUp = tvLetterUp;
            this.tvLetterDown = tvLetterDown;
        }
    }
}
