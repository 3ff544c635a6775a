/*
 * Runs one round of a hangman-style word game. The launching Intent supplies level, game, task and
 * item ids; the task is loaded from the database and one of its hangman items is picked at random.
 * The screen is a header board, a keyboard of letter keys and a grid of blank answer cells.
 * onCreate calls getQuiz, initUI, showQuiz and start in that order, because the UI steps read the
 * task and the chosen item, and the countdown reads the task's time limit. A letter tap either
 * fills matching cells or costs a life. Filling every guessable cell, running out of lives,
 * running out of time, or confirming quit each leads to a dialog whose confirm button saves a
 * GameState entry through Prefs and finishes with RESULT_OK. A java.util.Timer ticks once per
 * second on its own thread, skips ticks while pauseTimer is set, and posts display updates to the
 * UI thread.
 */
package hu.jalmetra.EContentViewer.Activity.game;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.SpinnerTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemHangman;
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
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class HangmanGameActivity extends Activity {

    private String lang;

    /**
     * Taken from the Intent, with 0 when absent. The pair gameId and gameLevelId is the key for
     * finding or creating the progress record saved when the round ends.
     */
    private int gameLevelId, gameId;
    /**
     * Loaded in getQuiz. It supplies the time limit in minutes, the fixed score, the game type and
     * the list of hangman items.
     */
    private GameTask task;
    private List<TaskItemHangman> taskItems;
    /**
     * The single item chosen at random for this round. Its question, answer and attempt count
     * drive the whole board.
     */
    private TaskItemHangman taskItem;

    /**
     * Its type id decides whether the info button and the intro dialog appear; only ids 2 and 3
     * are handled.
     */
    private GameItem gameItem;

    private ImageView ivQuit;
    private ImageView[] ivLives;

    private TextView tvTime;
    private TextView tvTaskDescription;
    private TextView tvInfo;

    private TextView tvQuestion;

    /**
     * Holds only the answer cells for non-space characters, in answer order. pickLetter fills
     * these cells and checkCompleted checks them.
     */
    private List<TextView> tvAnswerList;
    private List<TextView> tvAbcList;

    /**
     * llLetters receives the rows of answer cells and llAbc the rows of keys; both are filled row
     * by row at runtime.
     */
    private LinearLayout llLetters, llAbc, rlContainer;

    private RelativeLayout rlButtons;

    private LinearLayout llLives;

    /**
     * 40 keys laid out seven per row, so showAbc builds six rows: five full rows of letters and a
     * last row holding the five punctuation keys.
     */
    private String[] abc = new String[]{"A", "Á", "B", "C", "D", "E", "É", "F", "G", "H", "I", "Í", "J", "K", "L", "M", "N", "O", "Ó", "Ö", "Ő", "P", "Q", "R", "S", "T", "U", "Ú", "Ü", "Ű", "V", "W", "X", "Y", "Z", ".", ",", "-", "!", "?"};
    /**
     * Starts at the chosen item's attempt count and drops by one on each missed key; reaching 0
     * ends the round as failed.
     */
    private int lives;

    /**
     * Sizes in pixels, derived from the screen width that initBoard also uses. For a 1080 px
     * width: answer cells 90, keys 98, hearts 63. A row of nine cells plus 10 px margins takes 900
     * px, and a row of seven keys takes 756 px.
     */
    private final int ITEM_SIZE = ApplicationContext.getScreenDimension()[0] / 12;
    private final int ABC_ITEM_SIZE = ApplicationContext.getScreenDimension()[0] / 11;
    private final int LIVE_SIZE = (int)(ITEM_SIZE*0.7);

    /**
     * time is the remaining countdown in ms. start marks when play began, and is reset after the
     * intro dialog. gameEndTime is set in evaluate, and the completed dialog measures the elapsed
     * time from start to gameEndTime.
     */
    private long time, start, gameEndTime;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Written on the UI thread by the dialogs and read on the timer thread. While it is true,
     * ticks neither count down nor refresh the display.
     */
    private boolean pauseTimer = false;

    private String sTime;
    /**
     * Set once the answer is complete, so that later key taps return immediately.
     */
    private boolean evaluated = false;



    // existing view ids reused as tag keys on the letter views
    private final int KEY_HAS_LETTER = R.id.ll_abc;
    /**
     * On a key, the letter tag holds the key's text. On an answer cell, it first holds the
     * expected character and, once the cell is filled, the letter that was picked.
     */
    private final int KEY_LETTER = R.id.action_settings;



    /**
     * Runs the setup steps in dependency order: getQuiz loads the data, initUI and showQuiz build
     * the views from it, and start begins the countdown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to be called before setContentView, otherwise Android rejects
        // the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_game_hangman);

        sTime = getString(R.string.your_time);

        getQuiz();
        initUI();
        showQuiz();
        start();
    }

    /**
     * The countdown starts at once. For type-2 items with a long description, an intro dialog
     * pauses the countdown. Either close callback restarts the elapsed-time clock, so the time
     * spent reading is not counted in the reported time. The remaining time was frozen and is not
     * refilled.
     */
    private void start() {
        start = System.currentTimeMillis();
        startTimer();

        if(gameItem.getTypeId() == 2) {
            String description = GameItemDAO.getInstance(HangmanGameActivity.this).selectById(task.getGameItemId()).getLongDescriptionHTML();
            if(!TextUtils.isEmpty(description)) {
                pauseTimer = true;

                InfoDialog dialog = new InfoDialog(HangmanGameActivity.this, description, true) {
                    @Override
                    public void onBack() {
                        pauseTimer = false;
                        //reset timer
                        start = System.currentTimeMillis();
                    }

                    @Override
                    public void onForward() {
                        pauseTimer = false;
                        //reset timer
                        start = System.currentTimeMillis();
                    }
                };
                // The intro dialog's button is labelled as starting the game; showInfoDialog later
                // reuses the same dialog class with a back-to-game label.
                dialog.setBUttonText(getString(R.string.start_game));
                dialog.show();
            }
        }
    }

    /**
     * Scales the header background to the screen width, keeping its aspect ratio. It then places
     * the time, lives, description and info views by translation, as fractions of the scaled size.
     * Must run after getQuiz, since it reads task and gameItem.
     */
    private void initBoard() {
        rlButtons = (RelativeLayout) findViewById(R.id.rl_buttons);
        rlContainer = (LinearLayout) findViewById(R.id.rl_container);


        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_game2);


        int containerWidth = bmp.getWidth();
        int containerHeight = bmp.getHeight();

        int w = ApplicationContext.getScreenDimension()[0];

        // Height is scaled by the same factor as the width. For example, a 1200x560 bitmap on a
        // 1080 px screen gives 1080*560/1200 = 504.
        int scaledHeight = (int) ((float)(w*containerHeight)/containerWidth);
        Bitmap bitmap = Bitmap.createScaledBitmap(bmp, w, scaledHeight, false);

        int scaledWidth = bitmap.getWidth();
        scaledHeight = bitmap.getHeight();

        // With the 1080x504 example, buttonWidth = (int)180.036 = 180 and buttonHeight =
        // (int)269.99 = 269.
        int buttonWidth = (int) (w * 0.1667d);
        int buttonHeight = (int) (scaledHeight * 0.5357d);

        // The cast requires rl_buttons to sit in a LinearLayout; any other parent would throw
        // ClassCastException here.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rlButtons.getLayoutParams();
        lp.width = w;
        lp.height = bitmap.getHeight();

        rlButtons.setLayoutParams(lp);
        rlButtons.setBackground(new BitmapDrawable(getResources(), bitmap));


        tvTime = new TextView(HangmanGameActivity.this);
        tvTime.setGravity(Gravity.CENTER);
        tvTime.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTime.setText("");
        tvTime.setTextColor(getResources().getColor(R.color.primary_dark));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight/2);
        tvTime.setLayoutParams(layoutParams);
        // Centres the time box horizontally: (1080 - 180) / 2 = 450 px, using integer division. It
        // sits half a button height down.
        tvTime.setTranslationX((scaledWidth - buttonWidth) / 2);
        tvTime.setTranslationY(buttonHeight/2);

        llLives = new LinearLayout(HangmanGameActivity.this);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(buttonWidth * 2, buttonHeight);
        llLives.setLayoutParams(llParams);
        llLives.setGravity(Gravity.CENTER);
        // The lives strip is two button widths wide and centred: (1080 - 360) / 2 = 360. Its top
        // edge sits at half the board height, 252 px in the example.
        llLives.setTranslationX((scaledWidth - buttonWidth * 2) / 2);
        llLives.setTranslationY(scaledHeight/2);


        tvTaskDescription = new TextView(HangmanGameActivity.this);
        layoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        tvTaskDescription.setLayoutParams(layoutParams);
        tvTaskDescription.setBackgroundResource(R.drawable.active_button);
        tvTaskDescription.setGravity(Gravity.CENTER);
        tvTaskDescription.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-cr.ttf"), Typeface.BOLD);
        tvTaskDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvTaskDescription.setTextColor(getResources().getColor(R.color.text_light));

        // Left button position: 1080 * 0.0657 ≈ 71 px across and 504 * 0.0279 ≈ 14 px down. The
        // info button uses the same top offset at 0.762 of the width.
        tvTaskDescription.setTranslationX((float) (scaledWidth * 0.0657));
        tvTaskDescription.setTranslationY((float) (scaledHeight * 0.0279));


        GameType type = GameTypeDAO.getInstance(HangmanGameActivity.this).selectById(task.getGameType());
        String description = "";
        if(type != null) {
            description = type.getDescription() + "";
        }
        // The "?" button is shown and clickable only when the game type yields a non-empty
        // description; otherwise it keeps its space but is invisible.
        if(!Toolkit.isNullOrEmpty(description)) {
            tvTaskDescription.setText("?");
            tvTaskDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDescriptionDialog();
                }
            });
        }
        else {
            tvTaskDescription.setVisibility(View.INVISIBLE);
        }


        tvInfo = new TextView(HangmanGameActivity.this);
        layoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        tvInfo.setLayoutParams(layoutParams);
        tvInfo.setBackgroundResource(R.drawable.active_button);
        tvInfo.setGravity(Gravity.CENTER);
        tvInfo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvInfo.setTextColor(getResources().getColor(R.color.text_light));

        tvInfo.setTranslationX((float) (scaledWidth * 0.762));
        tvInfo.setTranslationY((float) (scaledHeight * 0.0279));

        // Types 2 and 3 behave the same way. The info button gets a label and a listener only when
        // the item's long HTML description is non-empty, and is made invisible otherwise.
        switch (gameItem.getTypeId()) {
            case 2:
                String description2 = GameItemDAO.getInstance(HangmanGameActivity.this).selectById(task.getGameItemId()).getLongDescriptionHTML();
                if(!TextUtils.isEmpty(description2)) {
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog();
                        }
                    });
                }
                else {
                    tvInfo.setVisibility(View.INVISIBLE);
                }
                break;
            case 3:
                String description3 = GameItemDAO.getInstance(HangmanGameActivity.this).selectById(task.getGameItemId()).getLongDescriptionHTML();
                if(!TextUtils.isEmpty(description3)) {
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog();
                        }
                    });
                }
                else {
                    tvInfo.setVisibility(View.INVISIBLE);
                }
                break;
        }



        // These views have no layout rules, so each starts at the top-left and is positioned only
        // by the translations set above. Views added later draw over earlier ones.
        rlButtons.addView(tvInfo);
        rlButtons.addView(tvTaskDescription);
        rlButtons.addView(tvTime);
        rlButtons.addView(llLives);
    }

    /**
     * initBoard runs first, because it creates tvTime and llLives, which showQuiz and the timer
     * later write to.
     */
    private void initUI() {
        initBoard();

        tvQuestion = (TextView) findViewById(R.id.tv_question);
        llLetters = (LinearLayout) findViewById(R.id.ll_letters);
        llAbc = (LinearLayout) findViewById(R.id.ll_abc);

        ivQuit = (ImageView) findViewById(R.id.iv_quit);


        ivQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuitDialog();
            }
        });
    }

    /**
     * Reads the Intent extras and loads the task with the level, item and task ids. It then
     * chooses the round's item and sets the starting life count. Missing extras default to 0.
     */
    private void getQuiz() {
        lang = getIntent().getStringExtra("lang");
        gameLevelId = getIntent().getIntExtra("level_id", 0);
        gameId = getIntent().getIntExtra("game_id", 0);

        int taskId = getIntent().getIntExtra("task_id", 0);
        int gameItemId = getIntent().getIntExtra("game_item_id", 0);

        task = GameTaskDAO.getInstance(HangmanGameActivity.this).selectById(gameLevelId, gameItemId, taskId);
        // Stores the game and item ids on the task so that start, initBoard and the save callbacks
        // can read them from it.
        task.setGameId(gameId);
        task.setGameItemId(gameItemId);
        // Unchecked cast. If the task's items are not TaskItemHangman, the failure surfaces as a
        // ClassCastException when an element is assigned below.
        taskItems = (List<TaskItemHangman>) task.getTaskItems();

        Random random = new Random();
        // Random.nextInt throws IllegalArgumentException for a size of 0, so the task needs at
        // least one item.
        taskItem = taskItems.get(random.nextInt(taskItems.size()));
        lives = taskItem.getAttempt();
        ivLives = new ImageView[lives];

        gameItem = GameItemDAO.getInstance(HangmanGameActivity.this).selectById(gameItemId);
    }

    /**
     * Rebuilds the whole heart strip on each call: attempt hearts in total, with the first lives
     * of them full. For example, 5 attempts and 3 lives give 3 full hearts followed by 2 empty
     * ones.
     */
    private void showLives() {
        llLives.removeAllViews();

        for(int i = 0; i < taskItem.getAttempt(); i++) {
            ImageView iv = new ImageView(HangmanGameActivity.this);
            iv.setAdjustViewBounds(true);
            iv.setPadding(2, 2, 2, 2);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LIVE_SIZE, LIVE_SIZE);
            iv.setLayoutParams(layoutParams);

            if(i < lives) {
                iv.setImageResource(R.drawable.ic_heart_full);
            }
            else {
                iv.setImageResource(R.drawable.ic_heart_empty);
            }

            llLives.addView(iv);
        }
    }

    /**
     * Builds one TextView per entry of abc, starting a new row every seven keys. Each key carries
     * its letter and a "usable" flag in tags; the click handler reads and clears them.
     */
    private void showAbc() {
        int i = 0;
        LinearLayout ll = null;
        for(final String s : abc) {
            // At i = 0 a row is always created, so ll is non-null by the time the first key is
            // added.
            if(i % 7 == 0) {
                ll = new LinearLayout(HangmanGameActivity.this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = 10;
                ll.setLayoutParams(layoutParams);
                llAbc.addView(ll);


            }

            final TextView letterView = new TextView(HangmanGameActivity.this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ABC_ITEM_SIZE, ABC_ITEM_SIZE);
            layoutParams.rightMargin = 10;
            letterView.setGravity(Gravity.CENTER);
            letterView.setBackgroundResource(R.drawable.bg_blue_rounded);
            letterView.setTextColor(getResources().getColor(R.color.white));
            letterView.setTypeface(ResourcesCompat.getFont(HangmanGameActivity.this, R.font.ubuntu), Typeface.BOLD);
            letterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            letterView.setText(s);
            letterView.setTag(KEY_LETTER, s);
            letterView.setTag(KEY_HAS_LETTER, true);
            letterView.setLayoutParams(layoutParams);
            letterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once the answer is complete, further taps are ignored, including during the
                    // one-second delay before the result dialog.
                    if(evaluated) {
                        return;
                    }

                    // A key stops taking part once its letter has been used, because pickLetter
                    // or a miss clears its tag.
                    if(letterView.getTag(KEY_HAS_LETTER).equals(true)) {
                        boolean picked = pickLetter(letterView, (String) letterView.getTag(KEY_LETTER));
                        if(!picked) {
                            // A miss disables and blanks the key, so the same letter can cost at
                            // most one life.
                            letterView.setTag(KEY_HAS_LETTER, false);
                            letterView.setText("");
                            lives--;
                            showLives();

                            // The failed dialog appears once lives reaches 0 on this tap.
                            if(lives == 0) {
                                showFailedDialog();
                            }
                        }
                        else {
                            // A hit only ends the round when no guessable cell is left empty.
                            if(checkCompleted()) {
                                evaluate();
                            }
                        }
                    }
                }
            });


            ll.addView(letterView);
            i++;
        }
    }

    /**
     * Lays out one cell per character of the answer, nine per row, so long answers wrap mid-word.
     * A space gets a lighter background and stays out of tvAnswerList, so it never needs guessing.
     * For example, a six-character answer with one space gives one row and five guessable cells.
     */
    private void showSolution() {
        int i = 0;
        LinearLayout ll = null;
        for(char c : taskItem.getAnswer().toCharArray()) {
            if(i % 9 == 0) {
                ll = new LinearLayout(HangmanGameActivity.this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = 10;
                ll.setLayoutParams(layoutParams);
                llLetters.addView(ll);
            }

            TextView letterView = new TextView(HangmanGameActivity.this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ITEM_SIZE, ITEM_SIZE);
            layoutParams.rightMargin = 10;
            letterView.setGravity(Gravity.CENTER);
            letterView.setBackgroundResource(R.drawable.bg_grey_rounded);
            letterView.setTextColor(getResources().getColor(R.color.primary_dark));
            letterView.setTypeface(ResourcesCompat.getFont(HangmanGameActivity.this, R.font.ubuntu), Typeface.BOLD);
            letterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // The expected character is stored as a one-character string, and the cell shows no
            // text until it is filled.
            letterView.setTag(KEY_LETTER, c + "");
            letterView.setTag(KEY_HAS_LETTER, false);
            letterView.setLayoutParams(layoutParams);

            ll.addView(letterView);

            if(c != ' ') {
                tvAnswerList.add(letterView);
            }
            else {
                letterView.setBackgroundResource(R.drawable.bg_light_grey_rounded);
            }
            i++;
        }
    }

    /**
     * The lists are created before showAbc and showSolution, because showSolution adds answer
     * cells to tvAnswerList.
     */
    private void showQuiz() {
        tvQuestion.setText(taskItem.getQuestion());

        tvAbcList = new ArrayList<>();
        tvAnswerList = new ArrayList<>();

        showAbc();
        showLives();
        showSolution();
    }

    /**
     * Fills every still-empty answer cell whose expected character matches the key, ignoring case,
     * so one key fills all its occurrences. For example, "A" on the answer ALMA fills cells 0 and
     * 3. A filled cell then displays and stores the key's own text. On a hit the key is disabled
     * and blanked. Returns whether any cell matched.
     */
    private boolean pickLetter(TextView letterView, String letter) {
        boolean found = false;

        for(TextView textView : tvAnswerList) {
            // Filled cells are skipped, so a later key cannot match or overwrite them.
            if(textView.getTag(KEY_HAS_LETTER).equals(false)) {
                if(((String)textView.getTag(KEY_LETTER)).equalsIgnoreCase(letter)) {
                    textView.setTag(KEY_HAS_LETTER, true);
                    textView.setTag(KEY_LETTER, letter);
                    textView.setText(letter);
                    found = true;
                }
            }
        }

        if(found) {
            letterView.setTag(KEY_HAS_LETTER, false);
            letterView.setTag(KEY_LETTER, "");
            letterView.setText("");
        }

        return found;
    }

    /**
     * The score is the task's fixed value, independent of the time taken or the lives left.
     */
    private int getScore() {
        return task.getScore();
    }

    /**
     * Marks the round as finished, records the end time and stops the countdown. The result dialog
     * appears one second later, so the completed word stays visible first. The Handler is created
     * on the UI thread and posts back to it.
     */
    private void evaluate() {
        evaluated = true;
        gameEndTime = System.currentTimeMillis();
        stopTimer();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showCompletedDialog();
            }
        }, 1000);
    }

    /**
     * Returns false at the first empty guessable cell; an answer with no guessable cells yields
     * true.
     */
    private boolean checkCompleted() {
        for(TextView textView : tvAnswerList) {
            if(!textView.getTag(KEY_HAS_LETTER).equals(true)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a fresh Timer and task. The limit is given in minutes: for example, 3 becomes 180000
     * ms. The remaining time is decremented on the timer thread, and the display update and the
     * zero check run on the UI thread.
     */
    private void initTimer() {
        timer = new Timer();
        time = (task.getTime() * 60) * 1000;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if(!pauseTimer) {
                    time -= 1000;

                    HangmanGameActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimer();

                            // At zero the timer is cancelled first, so only one out-of-time dialog
                            // is shown.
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
     * Splits the remaining milliseconds into minutes and seconds. For example, 125000 gives 2 and
     * 5, displayed as "02:05".
     */
    private void updateTimer() {
        long l = time / (1000 * 60);
        long s = (time - (l * 1000 * 60)) / 1000;

        tvTime.setText(String.format("%02d", l) + ":" + String.format("%02d", s));
    }

    /**
     * initTimer must run first, because a cancelled java.util.Timer cannot be scheduled again. The
     * first tick comes one second after the start.
     */
    private void startTimer() {
        initTimer();

        timer.schedule(timerTask, 1000, 1000);
    }
    /**
     * Called from evaluate, the failed and quit paths, and onDestroy; start has already created
     * timer by then.
     */
    private void stopTimer() {
        timer.cancel();
    }


    private void back() {
        showCompletedDialog();
    }

    /**
     * Looks the game type up again for its description. Both callbacks are empty, so either button
     * simply closes the dialog, and the countdown keeps running meanwhile.
     */
    private void showDescriptionDialog() {
        GameType type = GameTypeDAO.getInstance(HangmanGameActivity.this).selectById(task.getGameType());
        String description = "";
        if(type != null) {
            description = type.getDescription() + "";
        }

        BaseDialog dialog = new BaseDialog(HangmanGameActivity.this, "", getString(R.string.ok), "") {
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
     * Reports the time from start to gameEndTime. For example, 95000 ms shows as 01:35. OK saves
     * the task's score into the stored game states and closes the activity with RESULT_OK; the
     * other button finishes without saving or setting a result.
     */
    private void showCompletedDialog() {
        long elapsed = gameEndTime - start;

        long l = elapsed / (1000 * 60);
        long s = (elapsed - (l * 1000 * 60)) / 1000;

        BaseDialog dialog = new BaseDialog(HangmanGameActivity.this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(HangmanGameActivity.this, new Runnable() {
                    @Override
                    public void run() {

                        // Loads the saved list and looks up the state for this game and level. An
                        // existing state gets a new timestamp, and its entry for this item and
                        // task is either added or replaced. Replacing relies on GameState.Item
                        // equality in contains and indexOf.
                        List<GameState> gameStates = Prefs.getGameStates(getContext());
                        GameState currentState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if(currentState != null) {
                            currentState.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();
                            if(!currentState.getCompletedItems().contains(item)) {
                                currentState.getCompletedItems().add(item);
                            }
                            else {
                                currentState.getCompletedItems().set(currentState.getCompletedItems().indexOf(item), item);
                            }
                            // The state returned by GameUtil has to equal an entry of the list
                            // just loaded, since set takes the index from lastIndexOf.
                            gameStates.set(gameStates.lastIndexOf(currentState), currentState);
                        }
                        else {
                            // When no state exists for this game and level, a new one is created
                            // holding just this result and appended.
                            GameState state = new GameState();
                            state.setGameId(gameId);
                            state.setGameLevelId(gameLevelId);
                            state.setTime(System.currentTimeMillis());

                            List<GameState.Item> list = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();
                            list.add(item);

                            state.setCompletedItems(list);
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
                finish();
            }
        };
        int score = getScore();
        // The congratulation prefix appears only when the score is positive; the time and the
        // score are always included.
        dialog.setQuestion(((score>0)?getString(R.string.congrat) + " ":"") + getString(R.string.your_time) + ": " + String.format("%02d", l) + ":" + String.format("%02d", s) + ". " + getString(R.string.your_score) + " " + score);
        // The dialog cannot be dismissed by back or by an outside tap, so the player has to press
        // a button.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shown from the timer after it has been cancelled. OK records this item and task with score 0
     * in the same way as the completed path and finishes with RESULT_OK.
     */
    private void showOutOfTimeDialog() {
        BaseDialog dialog = new BaseDialog(HangmanGameActivity.this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(HangmanGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = Prefs.getGameStates(getContext());
                        GameState currentState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if(currentState != null) {
                            currentState.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            if(!currentState.getCompletedItems().contains(item)) {
                                currentState.getCompletedItems().add(item);
                            }
                            else {
                                currentState.getCompletedItems().set(currentState.getCompletedItems().indexOf(item), item);
                            }
                            gameStates.set(gameStates.lastIndexOf(currentState), currentState);
                        }
                        else {
                            GameState state = new GameState();
                            state.setGameId(gameId);
                            state.setGameLevelId(gameLevelId);
                            state.setTime(System.currentTimeMillis());

                            List<GameState.Item> list = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            list.add(item);

                            state.setCompletedItems(list);
                            gameStates.add(state);
                        }

                        Prefs.saveGameStates(getContext(), gameStates);

                        setResult(RESULT_OK);
                        finish();
                    }
                }) {}.start();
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
     * Stops the countdown so that running out of time cannot raise a second dialog. OK then
     * records score 0 and finishes with RESULT_OK.
     */
    private void showFailedDialog() {
        stopTimer();

        BaseDialog dialog = new BaseDialog(HangmanGameActivity.this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(HangmanGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = Prefs.getGameStates(getContext());
                        GameState currentState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if(currentState != null) {
                            currentState.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            if(!currentState.getCompletedItems().contains(item)) {
                                currentState.getCompletedItems().add(item);
                            }
                            else {
                                currentState.getCompletedItems().set(currentState.getCompletedItems().indexOf(item), item);
                            }
                            gameStates.set(gameStates.lastIndexOf(currentState), currentState);
                        }
                        else {
                            GameState state = new GameState();
                            state.setGameId(gameId);
                            state.setGameLevelId(gameLevelId);
                            state.setTime(System.currentTimeMillis());

                            List<GameState.Item> list = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            list.add(item);

                            state.setCompletedItems(list);
                            gameStates.add(state);
                        }

                        Prefs.saveGameStates(getContext(), gameStates);

                        setResult(RESULT_OK);
                        finish();
                    }
                }) {}.start();
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        };
        dialog.setQuestion(getString(R.string.run_out_of_lives));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The countdown is paused while the info dialog is open. Closing it either way clears
     * pauseTimer.
     */
    private void showInfoDialog() {
        pauseTimer = true;
        String description = GameItemDAO.getInstance(HangmanGameActivity.this).selectById(task.getGameItemId()).getLongDescriptionHTML();
        InfoDialog dialog = new InfoDialog(HangmanGameActivity.this, description, true) {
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
     * Pauses the countdown while the player decides. Yes stops the timer, records score 0 and
     * finishes with RESULT_OK. Cancel clears pauseTimer so the countdown resumes.
     */
    private void showQuitDialog() {
        pauseTimer = true;

        BaseDialog dialog = new BaseDialog(HangmanGameActivity.this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {
            @Override
            public void onSend() {
                stopTimer();

                new SpinnerTask(HangmanGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = Prefs.getGameStates(getContext());
                        GameState currentState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if(currentState != null) {
                            currentState.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            if(!currentState.getCompletedItems().contains(item)) {
                                currentState.getCompletedItems().add(item);
                            }
                            else {
                                currentState.getCompletedItems().set(currentState.getCompletedItems().indexOf(item), item);
                            }
                            gameStates.set(gameStates.lastIndexOf(currentState), currentState);
                        }
                        else {
                            GameState state = new GameState();
                            state.setGameId(gameId);
                            state.setGameLevelId(gameLevelId);
                            state.setTime(System.currentTimeMillis());

                            List<GameState.Item> list = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            list.add(item);

                            state.setCompletedItems(list);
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
     * The back key goes through the quit confirmation instead of closing the activity directly.
     */
    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    /**
     * Cancelling the timer here stops its thread from posting updates to an activity that is being
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        stopTimer();
        super.onDestroy();
    }

}
