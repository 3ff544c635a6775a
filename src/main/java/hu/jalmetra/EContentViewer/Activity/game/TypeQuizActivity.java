/*
 * Runs one timed quiz task of a game. It reads the game, level, item and task ids from the
 * launching intent, loads the task and its question items from the database and shuffles them. It
 * then shows one question block with a text field per item, over a scaled board image that holds
 * the time, evaluate, description and info buttons. A java.util.Timer counts the task's minutes
 * down once per second on its own thread, and dialogs pause it through the shared pauseTimer flag.
 * Once every field has text, the evaluate button re-renders the blocks in evaluated mode, which
 * marks each answer and adds up the score, and a second press opens the result dialog. Completing,
 * running out of time and quitting each store a GameState entry through Prefs, set RESULT_OK and
 * finish.
 */
package hu.jalmetra.EContentViewer.Activity.game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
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
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemTypeQuiz;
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

/**
 * Aktywitas dla tyou kwizu
 *
 */
public class TypeQuizActivity extends Activity {
    private String lang;
    private int gameId, gameLevelId;
    private String sTime;

    private LinearLayout llContainer;
    private RelativeLayout rlButtons;
    /**
     * Question items of the task in shuffled order; its indices match those of answers and of the
     * blocks built by showQuiz.
     */
    private List<TaskItemTypeQuiz> taskItems;
    private GameTask task;
    private ImageView ivQuit;
    private TextView tvTaskDescription, tvTime, tvEvaluate, tvInfo;
    /**
     * Sum of task.getScore() over correctly answered items, added by showQuiz in evaluated mode;
     * starts at 0.
     */
    private int score;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * time is the remaining countdown in milliseconds, start is the wall-clock moment play began
     * (reset when the starting info dialog closes), and gameEndTime is the moment of evaluation;
     * the result dialog shows gameEndTime minus start.
     */
    private long time, start, gameEndTime;
    /**
     * Text typed for each item, filled by the text watchers; entry i belongs to taskItems.get(i).
     */
    private String[] answers;
    private GameItem gameItem;
    /**
     * pauseTimer is written on the UI thread by dialogs and read on the timer thread, and stops
     * the countdown while set; evaluated switches showQuiz from input to marking and switches the
     * evaluate button from evaluating to opening the result dialog.
     */
    private boolean pauseTimer = false, evaluated = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView, which is why this call precedes
        // it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_type_quiz);
        sTime = getString(R.string.your_time);
        // The order matters: getQuiz loads task and gameItem, which initUI reads when building the
        // buttons, and initUI creates llContainer and tvEvaluate, which showQuiz and start use.
        getQuiz();
        initUI();
        showQuiz();
        start();
    }

    /**
     * Starts the countdown and hides the evaluate button until all fields have text. For game
     * items of type 2 with a long description, it shows that description first with the countdown
     * paused.
     */
    private void start() {
        start = System.currentTimeMillis();
        // The timer is scheduled right away; the pause flag set below keeps its ticks from
        // lowering time while the dialog is open.
        startTimer();
        hideEvaluateButton();
        /*
        pobranie i sprawdzenie instrukcji z bazy (moze byc rownierz pusta, w zaleznosci od typu i opisu)
         */
        switch (gameItem.getTypeId()) {
            case 2:
                GameItem item = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
                String info = item.getLongDescriptionHTML();
                if (!TextUtils.isEmpty(info)) {
                    // Pausing before the dialog is shown means no tick is lost while the player
                    // reads.
                    pauseTimer = true;
                    InfoDialog dialog = new InfoDialog(this, info, true) {
                        @Override
                        public void onBack() {
                            pauseTimer = false;
                            // Resetting start makes the reported elapsed time count from the
                            // dialog's close rather than from onCreate.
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
                break;
        }
    }

    /**
     * default UI
     */
    private void initBoard() {
        // Scales the board background to the screen width and places four TextViews on it by
        // translation, with sizes and offsets given as fractions of the scaled board.
        rlButtons = (RelativeLayout) findViewById(R.id.rl_buttons);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_game1);
        int bw = bmp.getWidth();
        int bh = bmp.getHeight();
        int boardPartWidth = ApplicationContext.getScreenDimension()[0];
        int newW = boardPartWidth;
        // Keeps the aspect ratio: a 1000×560 bitmap on a 1080-pixel-wide screen becomes 1080×604
        // (1080*560/1000, truncated).
        int newH = (int) ((float) (newW * bh) / bw);
        Bitmap resizedImage = Bitmap.createScaledBitmap(bmp, newW, newH, false);
        bh = resizedImage.getHeight();
        // bw is reused as the width of each button, one sixth of the screen (180 px for 1080), and
        // x serves as the button height, 0.5357 of the scaled board height (323 px for 604).
        bw = (int) (boardPartWidth * 0.1667);
        int x = (int) (resizedImage.getHeight() * 0.5357);

        // The cast requires rlButtons to sit in a LinearLayout; its size is set to the scaled
        // bitmap so the background is not stretched.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rlButtons.getLayoutParams();
        lp.width = boardPartWidth;
        lp.height = resizedImage.getHeight();
        rlButtons.setLayoutParams(lp);
        rlButtons.setBackground(new BitmapDrawable(getResources(), resizedImage));
        //czas
        tvTime = new TextView(this);
        tvTime.setGravity(Gravity.CENTER);
        tvTime.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTime.setText("");
        tvTime.setTextColor(getResources().getColor(R.color.primary_dark));
        lp = new LinearLayout.LayoutParams(bw, x / 2);
        tvTime.setLayoutParams(lp);
        // Centers the half-height time label horizontally: (1080 - 180) / 2 = 450 px in the
        // example.
        tvTime.setTranslationX((boardPartWidth - bw) / 2);
        tvTime.setTranslationY(x / 2);

        //oblicz wiersz
        tvEvaluate = new TextView(this);
        lp = new LinearLayout.LayoutParams(bw, x);
        tvEvaluate.setLayoutParams(lp);
        tvEvaluate.setGravity(Gravity.CENTER);
        tvEvaluate.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvEvaluate.setTextColor(getResources().getColor(R.color.text_light));
        tvEvaluate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvEvaluate.setBackgroundResource(R.drawable.active_button);
        tvEvaluate.setTranslationX(boardPartWidth * 0.0657f);
        tvEvaluate.setTranslationY(resizedImage.getHeight() * 0.0255f);

        //pokaz ZADANIE
        tvTaskDescription = new TextView(this);
        lp = new LinearLayout.LayoutParams(bw, x);
        tvTaskDescription.setLayoutParams(lp);
        tvTaskDescription.setBackgroundResource(R.drawable.active_button);
        tvTaskDescription.setGravity(Gravity.CENTER);
        tvTaskDescription.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-cr.ttf"), Typeface.BOLD);
        tvTaskDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvTaskDescription.setTextColor(getResources().getColor(R.color.text_light));
        tvTaskDescription.setTranslationX(boardPartWidth * 0.5009f);
        tvTaskDescription.setTranslationY(resizedImage.getHeight() * 0.4413f);
        // The description button shows "?" only when the game type yields a non-empty description;
        // otherwise it stays in the layout but invisible and has no click listener.
        GameType type = GameTypeDAO.getInstance(this).selectById(task.getGameType());//get type description
        String desc = "";
        if (type != null) desc += type.getDescription();
        if (!Toolkit.isNullOrEmpty(desc)) {
            tvTaskDescription.setText("?");
            tvTaskDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDescriptionDialog();
                }
            });
        } else tvTaskDescription.setVisibility(View.INVISIBLE);


        //show info
        tvInfo = new TextView(this);
        lp = new LinearLayout.LayoutParams(bw, x);
        tvInfo.setLayoutParams(lp);
        tvInfo.setBackgroundResource(R.drawable.active_button);
        tvInfo.setGravity(Gravity.CENTER);
        tvInfo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvInfo.setTextColor(getResources().getColor(R.color.text_light));
        tvInfo.setTranslationX(boardPartWidth * 0.675f);
        tvInfo.setTranslationY(resizedImage.getHeight() * 0.4413f);
        // Item types 2 and 3 get an info button when the item's long description is non-empty; the
        // two branches do the same thing.
        switch (gameItem.getTypeId()) {
            case 3:
                GameItem item = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
                String info = item.getLongDescriptionHTML();
                if (!TextUtils.isEmpty(info)) {
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog();
                        }
                    });
                } else tvInfo.setVisibility(View.INVISIBLE);
                break;
            case 2:
                item = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
                info = item.getLongDescriptionHTML();
                if (!TextUtils.isEmpty(info)) {
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog();
                        }
                    });
                } else tvInfo.setVisibility(View.INVISIBLE);
                break;
        }
        // Views are added in this order, so later ones draw above earlier ones where they overlap.
        rlButtons.addView(tvInfo);
        rlButtons.addView(tvTaskDescription);
        rlButtons.addView(tvTime);
        rlButtons.addView(tvEvaluate);
    }

    /**
     * useFull UI elements
     */
    private void initUI() {
        initBoard();
        llContainer = (LinearLayout) findViewById(R.id.ll_container);

        ivQuit = (ImageView) findViewById(R.id.iv_quit);
        ivQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuitDialog();
            }
        });
    }

    /**
     * Called once every item has text. The listener checks evaluated on each click, so the same
     * button first evaluates and then opens the result dialog.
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
                } else back();
            }
        });
    }

    /**
     * Clearing the listener as well as hiding keeps the invisible button from acting.
     */
    private void hideEvaluateButton() {
        tvEvaluate.setText("");
        tvEvaluate.setVisibility(View.INVISIBLE);
        tvEvaluate.setOnClickListener(null);
    }

    /**
     * Missing int extras default to 0. The task is looked up by level, item and task id, and the
     * game and item ids are copied onto it because the save code later reads them from task.
     */
    private void getQuiz() {
        Intent intent = getIntent();
        lang = intent.getStringExtra("lang");
        gameLevelId = intent.getIntExtra("level_id", 0);
        gameId = intent.getIntExtra("game_id", 0);
        int taskId = intent.getIntExtra("task_id", 0);
        int itemId = intent.getIntExtra("game_item_id", 0);
        task = GameTaskDAO.getInstance(this).selectById(gameLevelId, itemId, taskId);
        task.setGameId(gameId);
        task.setGameItemId(itemId);
        // Unchecked cast: the task's items are taken to be quiz items here.
        taskItems = (List<TaskItemTypeQuiz>) task.getTaskItems();
        // The array is sized before the shuffle; shuffling only reorders, so the sizes stay equal.
        answers = new String[taskItems.size()];
        shuffleStatements();
        // gameItem supplies the type id that start and initBoard switch on.
        gameItem = GameItemDAO.getInstance(this).selectById(itemId);
    }

    private void shuffleStatements() {
        Collections.shuffle(taskItems);
    }

    private int getScore() {
        return score;
    }

    /**
     * Creates a fresh Timer on each call, since a cancelled Timer cannot be scheduled again. Each
     * tick runs on the timer thread, lowers time by one second unless paused, and posts the label
     * update and the timeout check to the UI thread. A task time of 2 gives 120000 ms, so the
     * label reads 01:59 after the first tick and the out-of-time dialog appears on the 120th tick.
     */
    private void initTimer() {
        timer = new Timer();
        time = task.getTime() * 60 * 1000;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!pauseTimer) {
                    time = time - 1000;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimer();
                            if (time <= 0) {
                                // Cancelling stops further ticks, so the dialog is shown once.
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
     * Formats the remaining milliseconds as mm:ss. For 95000, m = 1 and 35000 remain, so s = 35
     * and the label reads 01:35; minutes are not capped at 59.
     */
    private void updateTimer() {
        long aux = this.time;
        int m, s;
        m = (int) (aux / 1000) / 60;
        aux = aux - m * 60 * 1000;
        s = (int) aux / 1000;
        tvTime.setText(String.format("%02d", m) + ":" + String.format("%02d", s));
    }

    private void startTimer() {
        initTimer();
        // The first tick comes after one second, then one comes every second; ticks skipped by the
        // pause flag are not made up.
        timer.schedule(timerTask, 1000, 1000);
    }

    private void stopTimer() {
        // Timer.cancel may be called more than once, which evaluate and onDestroy rely on after
        // the click handler or the timeout has already cancelled.
        timer.cancel();
    }

    /**
     * Marks the quiz as evaluated, records the end time and redraws the blocks, during which
     * showQuiz adds up the score. It must run only once, since each evaluated redraw adds to score
     * again.
     */
    private void evaluate() {
        evaluated = true;
        gameEndTime = System.currentTimeMillis();
        stopTimer();
        tvEvaluate.setText(getString(R.string.back));
        showQuiz();
    }

    /**
     * Rebuilds one inflated block per item, in taskItems order. Before evaluation each field gets
     * a watcher; after it, each field is refilled from answers and compared with the expected
     * answer.
     */
    private void showQuiz() {
        llContainer.removeAllViews();
        for (int i = 0; i < taskItems.size(); i++) {
            // finalI and item are captured by the watcher, so each edit writes its own answers
            // slot.
            final int finalI = i;
            final TaskItemTypeQuiz item = taskItems.get(i);
            LinearLayout block = (LinearLayout) getLayoutInflater().inflate(R.layout.block_type_quiz, null, false);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margin is in raw pixels, not dp.
            lp.bottomMargin = 40;
            block.setLayoutParams(lp);

            TextView tvQuestion = (TextView) block.findViewById(R.id.tv_question);
            EditText etAnswer = (EditText) block.findViewById(R.id.et_answer);
            final ImageView ivEvaluation = (ImageView) block.findViewById(R.id.iv_evaluation);

            tvQuestion.setText(item.getQuestion());
            if (!evaluated) {
                etAnswer.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The answered flag lives on the item, so checkAllAnswered sees the state
                        // of every field, not only this one.
                        item.setAnswered(!TextUtils.isEmpty(s));
                        answers[finalI] = s.toString();
                        if (item.isAnswered()) {
                            if (checkAllAnswered()) {
                                showEvaluateButton();
                            } else {
                                hideEvaluateButton();
                            }
                        }
                    }
                });
            } else {
                // Refills the new EditText from answers, since the redraw creates fresh views.
                etAnswer.setText(answers[i]);
                String answer = item.getAnswer();
                // The comparison ignores case only: an expected "Paris" accepts "paris" but not
                // "Paris " with a trailing space. Each match adds task.getScore(), so three
                // correct items with a task score of 5 give 15.
                if (answer.equalsIgnoreCase(etAnswer.getText().toString())) {
                    score = score + task.getScore();
                    ivEvaluation.setImageResource(R.drawable.ic_correct);
                } else ivEvaluation.setImageResource(R.drawable.ic_wrong);
                ivEvaluation.setVisibility(View.VISIBLE);
            }
            llContainer.addView(block);
        }
    }

    /**
     * Returns true for an empty list, so a task without items counts as fully answered.
     */
    private boolean checkAllAnswered() {
        for (TaskItemTypeQuiz item : taskItems) {
            if (!item.isAnswered()) return false;
        }
        return true;
    }

    private void back() {
        showCompletedDialog();
    }

    /**
     * Re-reads the game type and shows its description in a dialog with only an OK label; both
     * callbacks are empty.
     */
    private void showDescriptionDialog() {
        GameType type = GameTypeDAO.getInstance(this).selectById(task.getGameType());//get type description
        String desc = "";
        if (type != null) desc += type.getDescription();
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), "") {
            @Override
            public void onSend() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }
        };
        dialog.setQuestion(desc);
        dialog.show();
    }

    private void showCompletedDialog() {
        // Elapsed play time: 125400 ms gives m = 2, leaving 5400 ms, so s = 5 and the dialog shows
        // 02:05. Because only the starting info dialog resets start, time spent in the info dialog
        // opened later still counts here.
        long aux = gameEndTime - start;
        int m, s;
        m = (int) (aux / 60000);
        aux = aux - m * 1000 * 60;
        s = (int) aux / 1000;
        BaseDialog dialog = new BaseDialog(TypeQuizActivity.this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                // The save work is handed to SpinnerTask as a Runnable, which ends by finishing
                // the activity with RESULT_OK.
                SpinnerTask t = new SpinnerTask(TypeQuizActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // Stored states are loaded from Prefs, and GameUtil looks up the one for
                        // this game and level. An existing state gets its time refreshed and this
                        // task's item added, or replaced where an equal item already exists. The
                        // state is then written back at the position lastIndexOf finds by
                        // equality, so that lookup depends on GameState equality matching the
                        // stored entry. Otherwise a new state holding just this item is appended.
                        List<GameState> states = Prefs.getGameStates(getContext());
                        GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (state != null) {
                            state.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            // This path stores the evaluated score; the timeout and quit paths
                            // store 0.
                            item.score = getScore();
                            if (!state.getCompletedItems().contains(item))
                                state.getCompletedItems().add(item);
                            else
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            states.set(states.lastIndexOf(state), state);
                        } else {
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
                            states.add(state);
                        }
                        Prefs.saveGameStates(getContext(), states);
                        TypeQuizActivity.this.setResult(RESULT_OK);//ustawienie kodu cofniecia sie do aktywnosci
                        TypeQuizActivity.this.finish();
                    }
                });
                t.start();
            }

            // Leaving through the second button finishes without saving and without setting a
            // result.
            @Override
            public void onNegativeButtonClicked() {
                TypeQuizActivity.this.finish();
            }
        };
        int score = getScore();
        // The congratulation prefix appears only when the score is positive.
        dialog.setQuestion((score > 0 ? getString(R.string.congrat) + " " : "") + getString(R.string.your_time) + ": " + String.format("%02d", m) + ":" + String.format("%02d", s) + ". " + getString(R.string.your_score)+" "+score);
        // Not cancelable, so the player has to choose one of the buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showOutOfTimeDialog() {
        // Shown from the UI-thread part of the last tick. The dialog cannot be cancelled, and OK
        // records the task with score 0 in the same way that showCompletedDialog records a result.
        BaseDialog dialog = new BaseDialog(TypeQuizActivity.this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                SpinnerTask t = new SpinnerTask(TypeQuizActivity.this, new Runnable() {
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
                            if (!state.getCompletedItems().contains(item))
                                state.getCompletedItems().add(item);
                            else
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            // As in the result dialog, an equal stored item is overwritten, here
                            // with a score of 0.
                            states.set(states.lastIndexOf(state), state);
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
                            states.add(state);
                        }
                        Prefs.saveGameStates(getContext(), states);
                        TypeQuizActivity.this.setResult(RESULT_OK);//ustawienie kodu cofniecia sie do aktywnosci
                        TypeQuizActivity.this.finish();
                    }
                }) {
                };
                t.start();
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
     * wywoluje modala z informacjami dla grajacego dot. wybranego zadania
     */
    private void showInfoDialog() {
        // Pauses the countdown while the long description is open; unlike the starting dialog in
        // start, closing this one does not reset start.
        pauseTimer = true;
        InfoDialog dialog = new InfoDialog(TypeQuizActivity.this, GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML(), true) {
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

    private void showQuitDialog() {
        // Pauses the countdown while asking; confirming stops the timer and stores the task with
        // score 0, and cancelling resumes the countdown.
        pauseTimer = true;
        BaseDialog dialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {
            @Override
            public void onSend() {
                // zapis
                stopTimer();
                SpinnerTask t = new SpinnerTask(TypeQuizActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> states = Prefs.getGameStates(getContext());
                        GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (state != null) {
                            state.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            // Quitting also overwrites an equal stored item, so any score already
                            // saved for this task becomes 0.
                            item.score = 0;
                            if (!state.getCompletedItems().contains(item))
                                state.getCompletedItems().add(item);
                            else
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            states.set(states.lastIndexOf(state), state);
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
                            states.add(state);
                        }
                        Prefs.saveGameStates(getContext(), states);
                        TypeQuizActivity.this.setResult(RESULT_OK);//ustawienie kodu cofniecia sie do aktywnosci
                        TypeQuizActivity.this.finish();
                    }
                });
                t.start();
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
     * Back goes through the quit dialog instead of closing the activity directly.
     */
    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    @Override
    protected void onDestroy() {
        stopTimer();
        super.onDestroy();
    }
}
