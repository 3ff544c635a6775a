/*
 * Runs a timed ordering game: one task item is picked at random from the task's list, its entries
 * are shuffled and shown as stacked text views, and the player drags entries onto each other to
 * swap them. onCreate must load the data first (getQuiz), then build the views (initUI), then draw
 * the items (showQuiz), then start the countdown (start), because each step reads fields the one
 * before it sets. The elements array mirrors the on-screen order. Evaluation compares that order
 * with the item list sorted by its natural order and redraws the rows with check marks. The
 * completed, time-out and quit dialogs all write a score for this task into the game states kept
 * in Prefs and then finish with RESULT_OK.
 */
package hu.jalmetra.EContentViewer.Activity.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.SpinnerTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemOrder;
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

public class OrderGameActivity extends Activity {

    private RelativeLayout rlContainer, rlButtons;
    private ImageView ivQuit;
    private ScrollView customScrollView;

    private TextView tvQuestion, tvInfo, tvTaskDescription, tvEvaluate, tvTime, tvTarget, tvGrab;
    /**
     * Current top-to-bottom order of the draggable views: slot i holds the view now showing in
     * position i. swapInArray keeps it matched to what is on screen, and getScore reads the items
     * from its tags.
     */
    private TextView[] elements;
    /**
     * Result rows built after evaluation; getElementWithCheck reads the previous entry's id to
     * place each row below the one before it.
     */
    private LinearLayout[] rows;
    /**
     * One flag per slot, set in getScore when the item in that slot equals the sorted item at the
     * same index. The code only ever sets entries to true.
     */
    private boolean[] correctAnswers;
    /**
     * The task's candidate items; getQuiz picks one of them at random into taskItem.
     */
    private List<TaskItemOrder> taskItems;
    private TaskItemOrder taskItem;
    private GameTask task;
    private GameItem gameItem;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Score from getScore at evaluation time; the dialogs later call getScore again rather than
     * reading this field.
     */
    private int score;
    /**
     * Wall-clock millisecond time when play began. It is reset when the opening info dialog
     * closes, so the time spent reading that dialog is left out of the reported time.
     */
    private long start;
    /**
     * Milliseconds left on the countdown. The Timer thread lowers it and the UI thread shows it.
     */
    private long time;
    /**
     * Set once by evaluate; showCompletedDialog reports gameEndTime minus start as the player's
     * time.
     */
    private long gameEndTime;
    private String sTime;
    private String lang;
    private int gameLevelId;
    private int gameId;
    /**
     * headerHeight is the container's top in scroll-independent screen coordinates, used to turn
     * touch y into container y. lastX and lastY hold the previous drag position, with 0 meaning
     * not yet set.
     */
    private float headerHeight, lastX, lastY;
    /**
     * Layout position of the grabbed view when the drag began. The view returns here on a miss,
     * and a swap partner moves here.
     */
    private int grabX, grabY;
    private boolean pauseTimer = false;
    private boolean evaluated = false;
    /**
     * True while a move animation runs; the touch listener ignores every event until the animation
     * ends.
     */
    private boolean isAnimating = false;

    /**
     * All sizes scale with screen width. For a 1080 px wide screen, items are 864 x 120 px and
     * MARGIN is 36 px.
     */
    private final int ITEM_WIDTH = (int) (ApplicationContext.getScreenDimension()[0] * 0.8);
    private final int ITEM_HEIGHT = ApplicationContext.getScreenDimension()[0] / 9;
    private final int MARGIN = ApplicationContext.getScreenDimension()[0] / 30;

    /**
     * Snapshot of the order at evaluation, rebuilt by each getScore call and drawn by showQuiz
     * once evaluated is true.
     */
    private List<TaskItemOrder.OrderItem> myOrder;

    /**
     * Length in milliseconds of the slide that moves items into place after a drop.
     */
    public static final int SWAP_DURATION = 200;
    /**
     * Scale applied to an item while it is held.
     */
    public static final float GRAB_ZOOM = 1.1F;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait; the item sizes are computed once from screen width when the activity
        // is created.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // requestWindowFeature must come before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_pur_order_game);

        sTime = getString(R.string.your_time);

        // Must run before initUI, because initBoard reads task and gameItem.
        getQuiz();

        initUI();

        showQuiz();
        
        // Runs last so the countdown starts only after tvTime exists; timer ticks call
        // updateTimer, which writes to it.
        start();
    }
    
    private void start() {
        start = System.currentTimeMillis();

        startTimer();

        // For game type id 2, the item's long description is shown first. The timer is already
        // scheduled, but its ticks skip the decrement while pauseTimer is true.
        int typeId = gameItem.getTypeId();

        if (typeId == 2) {

            String infoHtml = GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML();

            if (!TextUtils.isEmpty(infoHtml)) {
                pauseTimer = true;

                InfoDialog infoDialog = new InfoDialog(this, infoHtml, true) {
                    @Override
                    public void onBack() {
                        pauseTimer = false;
                        // Counting restarts when the dialog closes, so the reported time covers
                        // only actual play.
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
    
    private void initBoard() {
        rlButtons = (RelativeLayout) findViewById(R.id.rl_buttons);

        // Scales the background to the screen width and keeps its aspect ratio. For example, a
        // 1000 x 280 image on a 1080 px screen becomes 1080 x 302.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_game1);
        int oImageWidth = bitmap.getWidth();
        int oImageHeight = bitmap.getHeight();
        final int displayWidth = ApplicationContext.getScreenDimension()[0];
        final int displayHeight = (int) ((float) (oImageHeight * displayWidth) / oImageWidth);

        bitmap = Bitmap.createScaledBitmap(bitmap, displayWidth, displayHeight, false);

        final int height = bitmap.getHeight();

        // The button size and the row's y offset are fixed fractions of the scaled background, so
        // the buttons line up with the image at any width.
        int buttonWidth = (int) (displayWidth * 0.1667);
        int buttonHeight = (int) (height * 0.5357);
        float buttonYPos = height * 0.4413F;

        // The cast requires rl_buttons to sit inside a LinearLayout in the layout file; any other
        // parent type throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlButtons.getLayoutParams();
        params.width = displayWidth;
        params.height = bitmap.getHeight();

        rlButtons.setLayoutParams(params);
        rlButtons.setBackground(new BitmapDrawable(getResources(), bitmap));

        tvTime = new TextView(this);
        tvTime.setGravity(Gravity.CENTER);
        tvTime.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTime.setText("");
        tvTime.setTextColor(getResources().getColor(R.color.primary_dark));
        LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight / 2);
        tvTime.setLayoutParams(timeParams);
        // Centres the timer horizontally. With a 1080 px width, buttonWidth is 180, so the offset
        // is (1080 - 180) / 2 = 450.
        tvTime.setTranslationX((displayWidth - buttonWidth) / 2);
        tvTime.setTranslationY(buttonHeight / 2);

        tvEvaluate = new TextView(this);
        LinearLayout.LayoutParams evaluateParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        tvEvaluate.setLayoutParams(evaluateParams);
        tvEvaluate.setGravity(Gravity.CENTER);
        tvEvaluate.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvEvaluate.setTextColor(getResources().getColor(R.color.text_light));
        tvEvaluate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvEvaluate.setBackgroundResource(R.drawable.active_button);
        tvEvaluate.setTranslationX(displayWidth * 0.0657F);
        tvEvaluate.setTranslationY(height * 0.0255F);

        tvTaskDescription = new TextView(this);
        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        tvTaskDescription.setLayoutParams(descriptionParams);
        tvTaskDescription.setBackgroundResource(R.drawable.active_button);
        tvTaskDescription.setGravity(Gravity.CENTER);
        tvTaskDescription.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-cr.ttf"), Typeface.BOLD);
        tvTaskDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvTaskDescription.setTextColor(getResources().getColor(R.color.text_light));
        tvTaskDescription.setTranslationX(displayWidth * 0.5009F);
        tvTaskDescription.setTranslationY(buttonYPos);

        GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String description = gameType != null ? gameType.getDescription() + "" : "";

        // The help button shows "?" only when the game type has a description. Otherwise it is
        // made invisible, so it cannot be tapped but still takes its place.
        if (!Toolkit.isNullOrEmpty(description)) {
            tvTaskDescription.setText("?");
            tvTaskDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDescriptionDialog();
                }
            });
        } else {
            tvTaskDescription.setVisibility(View.INVISIBLE);
        }

        tvInfo = new TextView(this);
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        tvInfo.setLayoutParams(infoParams);
        tvInfo.setBackgroundResource(R.drawable.active_button);
        tvInfo.setGravity(Gravity.CENTER);
        tvInfo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvInfo.setTextColor(getResources().getColor(R.color.text_light));
        tvInfo.setTranslationX(displayWidth * 0.675F);
        tvInfo.setTranslationY(buttonYPos);

        int typeId = gameItem.getTypeId();

        // Types 2 and 3 get a working info button when a long description exists. Any other type
        // keeps tvInfo visible with its background but with no text and no listener.
        switch (typeId) {
            case 2:
                String infoHtml = GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML();
                if (!TextUtils.isEmpty(infoHtml)) {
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
                String infoHtml2 = GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML();
                if (!TextUtils.isEmpty(infoHtml2)) {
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
            default:
                break;
        }

        // Every child is placed at the container's top-left and positioned through translation;
        // the order of the addView calls decides which view draws on top.
        rlButtons.addView(tvInfo);
        rlButtons.addView(tvTaskDescription);
        rlButtons.addView(tvTime);
        rlButtons.addView(tvEvaluate);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Measured here rather than in onCreate because screen positions are known only after
        // layout. It runs again on every focus change, for example when a dialog closes.
        getHeaderHeight();
    }

    private void getQuiz() {
        lang = getIntent().getStringExtra("lang");
        // Missing int extras default to 0.
        gameLevelId = getIntent().getIntExtra("level_id", 0);
        gameId = getIntent().getIntExtra("game_id", 0);
        int gameTaskId = getIntent().getIntExtra("task_id", 0);
        int gameItemId = getIntent().getIntExtra("game_item_id", 0);

        task = GameTaskDAO.getInstance(this).selectById(gameLevelId, gameItemId, gameTaskId);
        task.setGameId(gameId);
        task.setGameItemId(gameItemId);

        // Unchecked cast: the task's items must be TaskItemOrder instances for the later reads to
        // work.
        taskItems = (List<TaskItemOrder>) task.getTaskItems();

        int maxPos = taskItems.size();
        Random random = new Random();
        // Random.nextInt throws IllegalArgumentException if the task has no items.
        int index = random.nextInt(maxPos);
        taskItem = taskItems.get(index);

        // All three arrays are sized by the chosen item's entry count and indexed by slot.
        elements = new TextView[taskItem.getItems().size()];
        rows = new LinearLayout[taskItem.getItems().size()];
        correctAnswers = new boolean[taskItem.getItems().size()];

        // Shuffles the task item's own list in place, and showQuiz draws entries in that order. A
        // shuffle can happen to leave the entries already in the correct order.
        shuffleAnswers();

        gameItem = GameItemDAO.getInstance(this).selectById(gameItemId);
    }

    private void shuffleAnswers() {
        Collections.shuffle(taskItem.getItems());
    }

    private void initUI() {
        // Must run before showEvaluateButton, which uses tvEvaluate, a view that initBoard
        // creates.
        initBoard();
        tvQuestion = (TextView) findViewById(R.id.tv_question);

        rlContainer = (RelativeLayout) findViewById(R.id.rl_container);

        customScrollView = (ScrollView) findViewById(R.id.custom_scrollview);

        ivQuit = (ImageView) findViewById(R.id.iv_quit);
        ivQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuitDialog();
            }
        });

        showEvaluateButton();
    }

    private void showEvaluateButton() {
        tvEvaluate.setText(getString(R.string.evaluate));
        tvEvaluate.setVisibility(View.VISIBLE);
        tvEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button evaluates once and afterwards opens the completion dialog.
                if (!evaluated) {
                    stopTimer();
                    evaluate();
                } else {
                    back();
                }
            }
        });
    }

    private void hideEvaluateButton() {
        tvEvaluate.setText("");
        tvEvaluate.setVisibility(View.INVISIBLE);
        // Clearing the listener keeps the hidden button from reacting to taps.
        tvEvaluate.setOnClickListener(null);
    }

    private void getHeaderHeight() {
        int[] locations = new int[2];
        rlContainer.getLocationOnScreen(locations);
        // getLocationOnScreen moves up as the content scrolls, and adding scrollY cancels that
        // out. For example, with a container whose top sits 400 px down in the scroll content, at
        // scroll 100 the container is at 300, giving 400. A raw touch at 500 becomes y = 600 in
        // the listener, which is 200 inside the container.
        headerHeight = locations[1] + customScrollView.getScrollY();
    }

    private void showQuiz() {

        // Rebuilds the container from scratch, so it can be called again after evaluation to swap
        // the draggable views for result rows.
        rlContainer.removeAllViews();

        tvQuestion.setText(taskItem.getQuestion());

        if (!evaluated) {
            // getElement reads elements[i - 1] for its layout anchor, so each view must be stored
            // before the next one is built.
            for (int i = 0; i < taskItem.getItems().size(); i++) {
                TaskItemOrder.OrderItem item = taskItem.getItems().get(i);
                TextView element = getElement(item, i);
                element.setOnTouchListener(touchListener);
                rlContainer.addView(element);
                elements[i] = element;
            }
        } else {
            // Walks myOrder, the order captured at evaluation, so correctAnswers[i] matches row i.
            for (int i = 0; i < myOrder.size(); i++) {
                LinearLayout row = getElementWithCheck(myOrder.get(i), i);
                ImageView iv = (ImageView) row.getChildAt(0);
                TextView tv = (TextView) row.getChildAt(1);

                if (correctAnswers[i]) {
                    iv.setBackground(getResources().getDrawable(R.drawable.ic_correct));
                } else {
                    iv.setBackground(getResources().getDrawable(R.drawable.ic_wrong));
                }

                rlContainer.addView(row);
                rows[i] = row;
            }
        }
    }

    private TextView getElement(TaskItemOrder.OrderItem item, int index) {
        TextView tv = new TextView(this);
        // Ids start at 1 so that every id is nonzero and can serve as a RelativeLayout BELOW
        // anchor.
        tv.setId(index + 1);
        tv.setGravity(Gravity.CENTER);
        tv.setBackground(getResources().getDrawable(R.drawable.bg_grey_rounded));
        tv.setTextColor(getResources().getColor(R.color.text_dark));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setText(item.getText());
        tv.setPadding(2 * MARGIN, MARGIN / 2, 2 * MARGIN, MARGIN / 2);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ITEM_WIDTH, ITEM_HEIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = MARGIN;

        // The layout chain is fixed when the view is created. Later swaps only change translation,
        // so layout slots and visual positions drift apart while elements keeps the visual order.
        if (index != 0) {
            layoutParams.addRule(RelativeLayout.BELOW, elements[index - 1].getId());
        }

        tv.setLayoutParams(layoutParams);

        // The tag carries the item so getScore can read the order back from the views.
        tv.setTag(item);

        return tv;
    }

    private LinearLayout getElementWithCheck(TaskItemOrder.OrderItem item, int index) {
        LinearLayout rl = new LinearLayout(this);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (index != 0) {
            // Needs rows[index - 1] to be set already, which showQuiz does right after building
            // each row.
            param.addRule(RelativeLayout.BELOW, rows[index - 1].getId());
        }

        param.topMargin = MARGIN;
        rl.setId(index + 1);
        rl.setOrientation(LinearLayout.HORIZONTAL);
        rl.setGravity(Gravity.CENTER);

        rl.setLayoutParams(param);

        ImageView iv = new ImageView(this);
        iv.setAdjustViewBounds(true);
        // Square icon with the item's height, holding the correct or wrong mark.
        iv.setLayoutParams(new LinearLayout.LayoutParams(ITEM_HEIGHT, ITEM_HEIGHT));
        ((LinearLayout.LayoutParams) iv.getLayoutParams()).rightMargin = MARGIN;
        rl.addView(iv);

        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setBackground(getResources().getDrawable(R.drawable.bg_header_grey_rounded));
        tv.setTextColor(getResources().getColor(R.color.primary_dark));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setText(item.getText());
        tv.setPadding(2 * MARGIN, MARGIN / 2, 2 * MARGIN, MARGIN / 2);
        tv.setLayoutParams(new LinearLayout.LayoutParams((int) (ITEM_WIDTH * 0.9), ITEM_HEIGHT));
        tv.setTag(item);
        rl.addView(tv);

        return rl;
    }

    private int getScore() {
        // Reads the order from the elements array, which is visual order, not view order in the
        // container.
        myOrder = new ArrayList<>();
        for (TextView element : elements) {
            myOrder.add((TaskItemOrder.OrderItem) element.getTag());
        }

        boolean correct = true;
        // Sorts the task item's list in place using OrderItem's natural ordering, which defines
        // the correct sequence. Repeated calls re-sort a list that is already sorted and return
        // the same result.
        Collections.sort(taskItem.getItems());
        for (int i = 0; i < elements.length; i++) {
            // Each slot is checked on its own, but the score is all or nothing. With 4 entries and
            // 3 in place, three flags are set and the score is 0.
            if (!((TaskItemOrder.OrderItem) elements[i].getTag()).equals(taskItem.getItems().get(i))) {
                correct = false;
            } else {
                correctAnswers[i] = true;
            }
        }

        int score = correct ? task.getScore() : 0;

        return score;
    }

    private void initTimer() {
        timer = new Timer();
        // Converts the task's time from minutes to milliseconds; for example, 2 becomes 120000.
        time = (long) (task.getTime() * 60 * 1000);

        // Runs on the Timer's background thread. Only the decrement happens there, and view
        // changes are posted to the UI thread.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!pauseTimer) {
                    time -= 1000L;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimer();

                            // With 120000 ms and one tick per second, the fail dialog appears on
                            // the 120th unpaused tick.
                            if (time <= 0) {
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
        // For 75000 ms, minutes is 1 and sec is (75000 - 60000) / 1000 = 15, shown as "01:15".
        int minutes = (int) ((time) / 1000 / 60);
        int sec = (int) ((time - (1000 * minutes * 60)) / 1000);
        tvTime.setText(String.format("%02d", minutes) + ":" + String.format("%02d", sec));
    }

    private void startTimer() {
        // A cancelled Timer cannot be scheduled again, so each start builds a new Timer and task.
        initTimer();
        // The first tick comes after one second, then one every second.
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Also called from onDestroy; timer is set in onCreate through start, so it is not null by
     * then.
     */
    private void stopTimer() {
        timer.cancel();
    }

    private void evaluate() {
        // The evaluated flag switches both the button's click behaviour and the drawing mode of
        // showQuiz.
        evaluated = true;
        gameEndTime = System.currentTimeMillis();

        // Timer.cancel has no effect when repeated, so the earlier cancel in the click handler
        // does no harm.
        stopTimer();
        tvEvaluate.setText(getString(R.string.back));

        // Must run before showQuiz, which draws myOrder and correctAnswers as filled in here.
        score = getScore();

        showQuiz();
    }

    private void back() {
        showCompletedDialog();
    }

    private void showDescriptionDialog() {
        GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String description = gameType != null ? gameType.getDescription() + "" : "";

        // An information-only dialog: both callbacks are empty, so it just shows the type's
        // description.
        BaseDialog baseDialog = new BaseDialog(this, "", getString(R.string.ok), "") {
            @Override
            public void onSend() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }
        };

        baseDialog.setQuestion(description);

        baseDialog.show();
    }

    private void showCompletedDialog() {
        // Elapsed play time; for 95000 ms this shows "01:35".
        long time = gameEndTime - start;
        int minutes = (int) (time / 1000 / 60);
        int sec = (int) ((time - (1000 * minutes * 60)) / 1000);

        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Loads all saved states, updates the entry for this game and level or
                        // creates it, saves the list back and closes with RESULT_OK. The work runs
                        // through SpinnerTask.
                        List<GameState> states = Prefs.getGameStates(getContext());
                        GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);

                        if (state != null) {

                            state.setTime(System.currentTimeMillis());

                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            // getScore is recomputed from the elements array, which no longer
                            // changes after evaluation because the draggable views are gone, so it
                            // matches the earlier value.
                            item.score = getScore();

                            // An equal item already in the list is replaced rather than added
                            // twice; GameState.Item's equality decides the match.
                            if (!state.getCompletedItems().contains(item)) {
                                state.getCompletedItems().add(item);
                            } else {
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            }

                            // lastIndexOf must find an equal state in the list just loaded from
                            // Prefs; an index of -1 would make set throw
                            // IndexOutOfBoundsException.
                            states.set(states.lastIndexOf(state), state);
                        } else {
                            state = new GameState();
                            state.setGameId(gameId);
                            state.setGameLevelId(gameLevelId);
                            state.setTime(System.currentTimeMillis());

                            List<GameState.Item> items = new ArrayList<GameState.Item>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();

                            items.add(item);
                            state.setCompletedItems(items);

                            states.add(state);
                        }

                        Prefs.saveGameStates(getContext(), states);

                        setResult(Activity.RESULT_OK);

                        finish();
                    }
                };
                SpinnerTask spinnerTask = new SpinnerTask(OrderGameActivity.this, runnable);
                spinnerTask.start();
            }

            @Override
            public void onNegativeButtonClicked() {
                // Closes without saving anything.
                finish();
            }
        };

        String text = "";
        int score = getScore();

        // The congratulations text is added only for a nonzero score.
        if (score > 0) {
            text += getString(R.string.congrat);
            text += " ";
        }

        text += getString(R.string.your_time);
        text += ": ";
        text += String.format("%02d", minutes);
        text += ":";
        text += String.format("%02d", sec);
        text += ". ";
        text += getString(R.string.your_score);
        text += " ";
        text += score;

        dialog.setQuestion(text);
        // Not cancelable, so the dialog can be dismissed only through a button.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showFailDialog() {
        // Shown when the countdown reaches zero; it saves score 0 through the same
        // update-or-append steps as the completion dialog.
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> states = Prefs.getGameStates(getContext());
                        GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);

                        if (state != null) {

                            state.setTime(System.currentTimeMillis());

                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            // A timed-out task is stored with score 0 whatever the current order
                            // is.
                            item.score = 0;

                            if (!state.getCompletedItems().contains(item)) {
                                state.getCompletedItems().add(item);
                            } else {
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            }

                            states.set(states.lastIndexOf(state), state);
                        } else {
                            state = new GameState();
                            state.setGameId(gameId);
                            state.setGameLevelId(gameLevelId);
                            state.setTime(System.currentTimeMillis());

                            List<GameState.Item> items = new ArrayList<GameState.Item>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;

                            items.add(item);
                            state.setCompletedItems(items);

                            states.add(state);
                        }

                        Prefs.saveGameStates(getContext(), states);

                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                };
                SpinnerTask spinnerTask = new SpinnerTask(OrderGameActivity.this, runnable);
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
     * Pauses the timer while open and resumes it when closed. start is not reset here, unlike the
     * opening info dialog.
     */
    private void showInfoDialog() {
        /**
         * Show longDescription HTML as info
         */

        String infoHtml = GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML();
        pauseTimer = true;
        InfoDialog infoDialog = new InfoDialog(this, infoHtml, true) {
            @Override
            public void onBack() {
                pauseTimer = false;
            }

            @Override
            public void onForward() {
                pauseTimer = false;
            }
        };

        // The button text tells the player the dialog returns to the game; either callback lifts
        // the pause.
        infoDialog.setBUttonText(getString(R.string.back_to_game));
        infoDialog.show();
    }

    private void showQuitDialog() {
        /**
         * Show quit confirm dialog
         */

        pauseTimer = true;

        // Pauses the countdown while asking. Confirming saves score 0 and finishes, and cancelling
        // resumes the countdown.
        BaseDialog dialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {
            @Override
            public void onSend() {
                // Cancelled before saving, so a tick cannot open the fail dialog while the save
                // runs.
                stopTimer();

                Runnable runnable = new Runnable() {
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
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            }

                            states.set(states.lastIndexOf(state), state);
                        } else {
                            state = new GameState();
                            state.setGameId(gameId);
                            state.setGameLevelId(gameLevelId);
                            state.setTime(System.currentTimeMillis());

                            List<GameState.Item> items = new ArrayList<GameState.Item>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;

                            items.add(item);
                            state.setCompletedItems(items);

                            states.add(state);
                        }

                        Prefs.saveGameStates(getContext(), states);

                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                };
                SpinnerTask spinnerTask = new SpinnerTask(OrderGameActivity.this, runnable);
                spinnerTask.start();
            }

            @Override
            public void onNegativeButtonClicked() {
                // Resumes the countdown; start is unchanged, so the paused time still counts
                // toward the reported time.
                pauseTimer = false;
            }
        };

        dialog.setQuestion(getString(R.string.sure_to_quit_game));

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same confirm-and-save path as the quit icon instead of
        // closing the activity at once.
        showQuitDialog();
    }

    @Override
    protected void onDestroy() {
        // Stops the Timer thread so it does not keep posting updates to a destroyed activity.
        stopTimer();
        super.onDestroy();
    }

    private void swapInArray(TextView tv1, TextView tv2) {

        // Finds both views by identity and swaps their slots. For example, [A, B, C] with A and C
        // swapped becomes [C, B, A]. A view that is not found keeps the default slot 0.
        int pos1 = 0, pos2 = 0;
        for (int i = 0; i < elements.length; i++) {
            if (tv1.equals(elements[i])) {
                pos1 = i;
            }

            if (tv2.equals(elements[i])) {
                pos2 = i;
            }
        }

        elements[pos1] = tv2;
        elements[pos2] = tv1;
    }

    private void grab(TextView tv) {
        // Only a scale animation; the measured size used for hit tests and drop checks stays
        // unscaled.
        tv.animate().scaleX(GRAB_ZOOM).scaleY(GRAB_ZOOM).setDuration(100L).start();
    }

    private void release(TextView tv) {
        tv.animate().scaleX(1F).scaleY(1F).setDuration(100L).start();
    }

    private TextView getGrabbed(float x, float y) {
        // Returns the first view whose bounds contain the point, or null when the touch falls
        // between items.
        for (TextView element : elements) {
            if (isIn(element, x, y)) {
                return element;
            }
        }

        return null;
    }

    private boolean isIn(TextView v, float x, float y) {
        // x is compared as a raw screen x with the view's x in its parent. y is first shifted by
        // headerHeight into the container's frame.
        return x > v.getX() && x < (v.getX() + v.getMeasuredWidth()) &&
                y - headerHeight > v.getY() && y - headerHeight < v.getY() + v.getMeasuredHeight();
    }

    private TextView getNearest(TextView tv) {
        // Picks the other item whose centre lies closest to the dropped item's centre.
        float x = (tv.getX() + tv.getMeasuredWidth() / 2);
        float y = (tv.getY() + tv.getMeasuredHeight() / 2);

        double min = Double.MAX_VALUE;
        TextView nearest = null;

        for (TextView element : elements) {
            if (!element.equals(tv)) {
                float curX = element.getX() + element.getMeasuredWidth() / 2;
                float curY = element.getY() + element.getMeasuredHeight() / 2;

                double d = Math.sqrt(Math.pow((curX - x), 2) + Math.pow((curY - y), 2));

                if (d < min) {
                    min = d;
                    nearest = element;
                }
            }
        }

        if (nearest != null) {
            // The nearest item counts only if it is less than one item size away on each axis.
            // Rows are ITEM_HEIGHT + MARGIN apart, for example 156 px: a drop 70 px from a
            // neighbour swaps, while an item dragged far to the side returns home.
            if (Math.abs(nearest.getX() - tv.getX()) < tv.getMeasuredWidth() && Math.abs(nearest.getY() - tv.getY()) < tv.getMeasuredHeight()) {
                return nearest;
            } else {
                return null;
            }
        }

        return null;
    }

    private void move(TextView tv, float x, float y) {
        isAnimating = true;
        // translationBy the difference lands the view exactly at (x, y). The flag blocks touches
        // until the slide ends.
        tv.animate().translationXBy(x - tv.getX()).translationYBy(y - tv.getY()).setDuration(SWAP_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimating = false;
            }
        }).start();
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Every event type is ignored while items are still sliding into place.
            if (!isAnimating) {
                float x = event.getRawX();
                // Adds the scroll offset so y uses the same frame as headerHeight.
                float y = event.getRawY() + customScrollView.getScrollY();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // Passed up the parent chain, this keeps the ScrollView from taking over the
                    // drag as a scroll.
                    rlContainer.requestDisallowInterceptTouchEvent(true);

                    // Hit-tests by coordinates over all items instead of using the touched view.
                    tvGrab = getGrabbed(x, y);

                    if (tvGrab != null) {
                        // Brought to front so the dragged item draws above the others.
                        tvGrab.bringToFront();
                        grabX = (int) tvGrab.getX();
                        grabY = (int) tvGrab.getY();

                        grab(tvGrab);
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (tvGrab != null) {

                        rlContainer.requestDisallowInterceptTouchEvent(false);
                        tvTarget = getNearest(tvGrab);

                        if (tvTarget != null) {
                            // The grabbed item moves to the target's spot and the target moves to
                            // the grabbed item's start. The array swap keeps elements in visual
                            // order for scoring.
                            move(tvGrab, tvTarget.getX(), tvTarget.getY());
                            move(tvTarget, grabX, grabY);
                            swapInArray(tvGrab, tvTarget);
                        } else {
                            move(tvGrab, grabX, grabY);
                        }

                        release(tvGrab);

                        tvGrab = null;
                        // Resets the sentinels so the next drag's first move starts with zero
                        // delta.
                        lastX = lastY = 0;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    if (tvGrab != null) {
                        // 0 means unset, so the first move event only records its position and
                        // moves nothing.
                        if (lastX == 0) {
                            lastX = x;
                        }

                        if (lastY == 0) {
                            lastY = y;
                        }

                        float dX = x - lastX;
                        float dY = y - lastY;

                        // Follows the finger directly, without animation, by the distance moved
                        // since the last event.
                        tvGrab.setX(tvGrab.getX() + dX);
                        tvGrab.setY(tvGrab.getY() + dY);

                        lastX = x;
                        lastY = y;

                    }
                }
            }

            // Returns true so the view keeps receiving the rest of the gesture, including move and
            // up events.
            return true;
        }
    };

}
