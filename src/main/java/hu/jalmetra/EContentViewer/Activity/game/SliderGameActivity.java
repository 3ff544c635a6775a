/*
 * Runs a 4 x 4 sliding-tile puzzle built from the task's image, with a countdown timer and a
 * result saved for each game and level. onCreate loads the task and game item from the intent ids
 * and builds the button strip. It then sizes the sixteen cells, slices the image into them with
 * the bottom-right cell left blank, starts the timer and scrambles the board with random legal
 * moves. Each cell's tag holds the index of the tile it currently shows, and emptyPosition tracks
 * the blank; step keeps both in sync and check compares them. Finishing, running out of time or
 * quitting each record a score into the stored game states and close the activity.
 */
package hu.jalmetra.EContentViewer.Activity.game;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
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
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemSlider;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DAO.GameItemDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTaskDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTypeDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.dialog.ImageDialog;
import hu.jalmetra.EContentViewer.dialog.InfoDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SliderGameActivity extends Activity {

    /**
     * Cell index is row * WIDTH + column, so index 15 is the bottom-right cell.
     */
    private static final int HEIGHT = 4;
    private static final int WIDTH = 4;

    /**
     * Cells in row-major order; each holds an ImageView as child 0 and a number TextView as child
     * 1, which addImage and step read by position.
     */
    private RelativeLayout[] items = new RelativeLayout[WIDTH*HEIGHT];
    private int margin;
    /**
     * Number of random moves shuffle makes starting from the solved board.
     */
    private int difficulty = 100;
    /**
     * Index of the blank cell; next sets it to 15 and step moves it to each tapped position.
     */
    private int emptyPosition;
    private int steps;
    private String lang;
    private int gameId;
    private GameItem gameItem;
    private int gameLevelId;
    /**
     * Screen width and height in pixels; only the width is used to size cells.
     */
    private int[] dimens;

    private boolean enable = true;
    /**
     * Wall-clock start of the attempt, used for the elapsed time in the completion dialog; reset
     * when the type 2 intro dialog closes.
     */
    private long start;

    private GameTask task;
    private TaskItemSlider taskItem;
    private ImageView ivQuit;
    private TextView tvHelp;
    private TextView tvInfo;
    private TextView tvTaskDescription;
    private TextView tvTime;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Remaining countdown in milliseconds; decremented on the timer thread and read on the UI
     * thread for display and scoring.
     */
    private long time;
    private Bitmap currentImageBitmap;
    /**
     * Copied from the slider task item; above zero enables the hint image button, and isNumbers
     * above zero enables the tile number labels.
     */
    private int isHelp;
    private int isNumbers;
    private RelativeLayout rlButtons;
    private String sTime;
    /**
     * While true, timer ticks skip the decrement, so the countdown holds during dialogs.
     */
    private boolean pauseTimer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_slider_game);
        // Order matters: getGame must load task and taskItem before initBoard reads them, margin
        // and dimens must be set before initItems sizes cells, and next must lay out the solved
        // board with the blank at 15 before shuffle moves it.
        getGame();
        initUI();
        sTime = getString(R.string.your_time);
        dimens = getScreenSize();
        initItems();
        next();
        // Scrambling by legal moves from the solved board keeps the puzzle solvable, since every
        // move can be undone.
        shuffle(difficulty);
    }

    /**
     * Reads ids from the intent, each defaulting to 0, and loads the task, game item and slider
     * flags; the task's first item is cast to TaskItemSlider, so it must be one.
     */
    private void getGame() {
        lang = getIntent().getStringExtra("lang");
        gameLevelId = getIntent().getIntExtra("level_id", 0);
        gameId = getIntent().getIntExtra("game_id", 0);
        int task_id = getIntent().getIntExtra("task_id", 0);
        int game_item_id = getIntent().getIntExtra("game_item_id", 0);
        // The task is found by level, game item and task id, then stamped with the game and item
        // ids that the save dialogs write out.
        task = GameTaskDAO.getInstance(this).selectById(gameLevelId, game_item_id, task_id);
        task.setGameId(gameId);
        task.setGameItemId(game_item_id);
        taskItem = (TaskItemSlider) task.getTaskItems().get(0);
        gameItem = GameItemDAO.getInstance(this).selectById(game_item_id);
        isHelp = taskItem.getIsShow();
        isNumbers = taskItem.getIsNumber();
    }

    /**
     * Scales the strip background to the screen width, then places the info, help, description and
     * timer views at fixed fractions of that scaled size.
     */
    private void initBoard() {
        rlButtons = (RelativeLayout) findViewById(R.id.rl_buttons);
        Bitmap bitmapOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.bg_game1);
        int w = bitmapOriginal.getWidth();
        int h = bitmapOriginal.getHeight();
        int newWidth = ApplicationContext.getScreenDimension()[0];
        // Keeps the aspect ratio: a 720 x 280 background on a 1080-pixel-wide screen becomes 280 *
        // 1080 / 720 = 420 pixels high.
        float ratio = (float)(h*newWidth)/(float)w;
        Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmapOriginal, newWidth, (int) ratio, false);
        int newHeight = bitmapScaled.getHeight();
        // Each button is about a sixth of the width and just over half the height; at 1080 x 420
        // that is 180 x 224 pixels.
        int w1 = (int) (newWidth * 0.1667);
        int h1 = (int) (newHeight * 0.5357);
        LinearLayout.LayoutParams relP = (LinearLayout.LayoutParams) rlButtons.getLayoutParams();
        relP.width = newWidth;
        relP.height = bitmapScaled.getHeight();
        rlButtons.setLayoutParams(relP);
        Drawable drawable = new BitmapDrawable(getResources(), bitmapScaled);
        rlButtons.setBackground(drawable);
        tvTime = new TextView(this);
        tvTime.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        Typeface ubuntuBold = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf");
        tvTime.setTypeface(ubuntuBold, Typeface.BOLD);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTime.setText("");
        tvTime.setTextColor(getResources().getColor(R.color.primary_dark));
        // The timer label is half a button high and centred horizontally: (1080 - 180) / 2 = 450
        // pixels from the left.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(w1, (h1/2));
        tvTime.setLayoutParams(params2);
        tvTime.setTranslationX((newWidth-w1)/2);
        tvTime.setTranslationY((h1/2));

        tvHelp = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w1, h1);
        tvHelp.setLayoutParams(params);
        tvHelp.setBackgroundResource(R.drawable.active_button);
        tvHelp.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        Typeface ubuntuM = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf");
        tvHelp.setTypeface(ubuntuM, Typeface.BOLD);
        tvHelp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvHelp.setTextColor(getResources().getColor(R.color.text_light));
        tvHelp.setText(R.string.help2);
        // Help, description and info buttons share a top offset of 44.13% of the strip height and
        // sit at about 15%, 50% and 67.5% of the width.
        tvHelp.setTranslationX((newWidth * 0.1537f));
        tvHelp.setTranslationY((newHeight * 0.4413f));
        // The hint decodes the task's full image from its file on every tap; with the flag off the
        // button keeps its place but is hidden.
        if (isHelp>0) {
            tvHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bitmap bitmap = BitmapFactory.decodeFile(taskItem.getFile());
                    new ImageDialog(SliderGameActivity.this, bitmap).show();
                }
            });
        } else {
            tvHelp.setVisibility(View.INVISIBLE);
        }
        tvTaskDescription = new TextView(this);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(w1, h1);
        tvTaskDescription.setLayoutParams(params1);
        tvTaskDescription.setBackgroundResource(R.drawable.active_button);
        tvTaskDescription.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        Typeface ubuntuCr = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-cr.ttf");
        tvTaskDescription.setTypeface(ubuntuCr, Typeface.BOLD);
        tvTaskDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvTaskDescription.setTextColor(getResources().getColor(R.color.text_light));
        tvTaskDescription.setTranslationX((newWidth * 0.5009f));
        tvTaskDescription.setTranslationY((newHeight * 0.4413f));

        // The '?' button is shown only when the game type exists and its description is non-empty.
        String typeDescription = "";
        GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        if (gameType!=null) {
            typeDescription += gameType.getDescription();
        }
        if (!Toolkit.isNullOrEmpty(typeDescription)) {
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
        LinearLayout.LayoutParams params01 = new LinearLayout.LayoutParams(w1, h1);
        tvInfo.setLayoutParams(params01);
        tvInfo.setBackgroundResource(R.drawable.active_button);
        tvInfo.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        Typeface ubuntuM2 = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf");
        tvInfo.setTypeface(ubuntuM2, Typeface.BOLD);
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvInfo.setTextColor(getResources().getColor(R.color.text_light));
        tvInfo.setTranslationX((newWidth * 0.675f));
        tvInfo.setTranslationY((newHeight * 0.4413f));
        // Types 2 and 3 show an info button when the item has a long HTML description; for any
        // other type tvInfo keeps its background but gets no text or listener.
        switch (gameItem.getTypeId()) {
            case 3:
                if (!TextUtils.isEmpty(GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML())) {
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
            case 2:
                if (!TextUtils.isEmpty(GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML())) {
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
        // Views added later draw above earlier ones where they overlap.
        rlButtons.addView(tvInfo);
        rlButtons.addView(tvHelp);
        rlButtons.addView(tvTaskDescription);
        rlButtons.addView(tvTime);
    }

    private void initUI() {
        initBoard();
        // Read after initBoard and before initItems, which uses it to size cells.
        margin = findViewById(R.id.ll_field).getPaddingLeft();
        ivQuit = (ImageView) findViewById(R.id.iv_quit);
        ivQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuitDialog();
            }
        });
    }

    /**
     * Builds a fresh Timer and task, since a cancelled Timer cannot be scheduled again, and resets
     * the countdown from task minutes to milliseconds: 5 minutes gives 300000.
     */
    private void initTimer() {
                timer = new Timer();
                time = task.getTime()*60*1000;
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Paused ticks leave time unchanged; UI work is posted to the main thread
                        // because TimerTask runs on the timer's own thread.
                        if (!pauseTimer) {
                            time = time - 1000;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateTimer();
                                    // Cancelling at zero stops further ticks, so the out-of-time
                                    // dialog is shown once.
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
     * Formats the remaining time as mm:ss; 125000 ms gives 2 minutes and (125000 - 120000) / 1000
     * = 5 seconds, shown as 02:05.
     */
    private void updateTimer() {
        long milliseconds = time;
        int minutes = (int) (milliseconds / 1000 / 60);
        int seconds = (int) ((milliseconds - (minutes * 1000 * 60)) / 1000);
        tvTime.setText(new StringBuilder()
                .append(String.format("%02d", minutes)).append(":")
                .append(String.format("%02d", seconds)));
    }

    /**
     * Lays out the solved board and starts an attempt: slices the image into the cells, resets
     * steps, start and the blank at index 15, and starts the countdown.
     */
    private void next() {
        currentImageBitmap = BitmapFactory.decodeFile(taskItem.getFile());
        addImage(currentImageBitmap);
        steps = 0;
        start = System.currentTimeMillis();
        time = 0;
        emptyPosition = WIDTH * HEIGHT - 1;
        for (int i = 0; i < (WIDTH * HEIGHT); i++) {
            // Labels are made visible for every cell, the blank's included; step hides the label
            // of whichever cell becomes blank.
            if (isNumbers > 0) {
                items[i].getChildAt(1).setVisibility(View.VISIBLE);
            }
        }
        startTimer();
        updateSteps();
        // For type 2 games with a long description, the countdown holds while the intro dialog is
        // open, and either button resets start so reading time is not counted.
        if (gameItem.getTypeId() == 2) {
            String htmlData = GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML();
            if (!TextUtils.isEmpty(htmlData)) {
                pauseTimer = true;
                InfoDialog dialog = new InfoDialog(this, htmlData, true) {
                    @Override
                    public void onBack() {
                        pauseTimer = false;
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

    private void initItems() {
        // Row layouts ll1 to ll4 each supply four cells, so row r, column c lands at index r * 4 +
        // c.
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll1);
        items[0] = (RelativeLayout) ll.getChildAt(0);
        items[1] = (RelativeLayout) ll.getChildAt(1);
        items[2] = (RelativeLayout) ll.getChildAt(2);
        items[3] = (RelativeLayout) ll.getChildAt(3);
        ll = (LinearLayout) findViewById(R.id.ll2);
        items[4] = (RelativeLayout) ll.getChildAt(0);
        items[5] = (RelativeLayout) ll.getChildAt(1);
        items[6] = (RelativeLayout) ll.getChildAt(2);
        items[7] = (RelativeLayout) ll.getChildAt(3);
        ll = (LinearLayout) findViewById(R.id.ll3);
        items[8] = (RelativeLayout) ll.getChildAt(0);
        items[9] = (RelativeLayout) ll.getChildAt(1);
        items[10] = (RelativeLayout) ll.getChildAt(2);
        items[11] = (RelativeLayout) ll.getChildAt(3);
        ll = (LinearLayout) findViewById(R.id.ll4);
        items[12] = (RelativeLayout) ll.getChildAt(0);
        items[13] = (RelativeLayout) ll.getChildAt(1);
        items[14] = (RelativeLayout) ll.getChildAt(2);
        items[15] = (RelativeLayout) ll.getChildAt(3);
        for (int i=0; i<items.length; i++) {
            // Each tag starts equal to its index, which is the solved state check looks for.
            items[i].setTag(i);
            final int position = i;
            items[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any tap runs step, which ignores cells not next to the blank, and then
                    // check; a solved board stops the timer and shows the result.
                    if (enable) {
                        step(position);
                        if (check()) {
                            stopTimer();
                            showCompletedDialog();
                        }
                    }
                }
            });
            // Cells are square, both sides taken from the width: a 1080-pixel screen with 20-pixel
            // margins gives (1080 - 40) / 4 = 260 pixels.
            items[i].getLayoutParams().width = (dimens[0] - 2 * margin) / WIDTH;
            items[i].getLayoutParams().height = (dimens[0] - 2 * margin) / HEIGHT;
        }
    }

    private void addImage(Bitmap bitmap) {
        // Tile size uses integer division, so a 1003-pixel-wide image gives 250-pixel tiles and
        // its last 3 pixel columns are dropped.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        for (int i = 0; i < HEIGHT; i++) {
            for (int j = 0; j < WIDTH; j++) {
                // Row i, column j maps to index i * 4 + j, matching the cell order from initItems.
                ImageView iv = (ImageView) items[i * HEIGHT + j].getChildAt(0);
                iv.setImageBitmap(Bitmap.createBitmap(bitmap, j * (w / WIDTH), i * (h / HEIGHT), w / WIDTH, h / HEIGHT));
                TextView textView = (TextView) items[i * HEIGHT + j].getChildAt(1);
                // Labels read 1 to 16 in solved order, or are hidden when numbers are off.
                if (isNumbers>0) {
                    textView.setText(Integer.toString(i * HEIGHT + j + 1));
                } else {
                    textView.setVisibility(View.INVISIBLE);
                }
            }
        }
        ((ImageView) items[items.length - 1].getChildAt(0)).setImageBitmap(null);
    }


    private void shuffle(int number) {
        // Legal moves are recomputed after each move because they depend on where the blank now
        // is; a move may undo the one before it. The step count is reset afterwards so scrambling
        // does not count.
        List<Integer> possibleSteps = getPossibleSteps();
        Random rand = new Random();
        for (int i=0; i<number; i++) {
            step(possibleSteps.get(rand.nextInt(possibleSteps.size())));
            possibleSteps = getPossibleSteps();
        }
        steps = 0;
        updateSteps();
    }

    private List<Integer> getPossibleSteps() {
        // Lists the cells that can slide into the blank: two in a corner, three on an edge, four
        // inside.
        List<Integer> list = new ArrayList<>();
        //Left
        if ((emptyPosition - 1) > (emptyPosition/WIDTH)*WIDTH - 1) {
            // Left exists unless the blank is in column 0; for blank 4 the test is 3 > 1 * 4 - 1,
            // which fails.
            list.add(emptyPosition - 1);
        }
        //Right
        if ((emptyPosition + 1) < (emptyPosition/WIDTH+1)*WIDTH) {
            // Right exists unless the blank is in column 3; for blank 7 the test 8 < 2 * 4 fails.
            list.add(emptyPosition+1);
        }
        //Up
        if ((emptyPosition - WIDTH) > -1) {
            // Up and down only need the index to stay within 0 to 15.
            list.add(emptyPosition-WIDTH);
        }
        //Down
        if ((emptyPosition+WIDTH) < HEIGHT*WIDTH) {
            list.add(emptyPosition+WIDTH);
        }
        return list;
    }

    /**
     * Moves the tapped tile into the empty cell if its index is one away in the same row or one
     * row away; any other tap does nothing.
     */
    private void step(int pos) {
        // The row test stops wrap-around: with the blank at 4, tapping 3 is one index away but 3 /
        // 4 = 0 differs from 4 / 4 = 1, so nothing moves; with the blank at 15, tapping 14 or 11
        // moves.
        if (((pos==emptyPosition-1 || pos==emptyPosition+1) && pos/WIDTH==emptyPosition/WIDTH) || (pos==emptyPosition-WIDTH) || (pos==emptyPosition+WIDTH)) {
            ImageView iv = (ImageView) items[emptyPosition].getChildAt(0);
            ImageView iv2 = (ImageView) items[pos].getChildAt(0);
            // The tapped cell is next to the blank, so it holds a tile whose drawable is a
            // BitmapDrawable; it then becomes the blank.
            iv.setImageBitmap(((BitmapDrawable) iv2.getDrawable()).getBitmap());
            iv2.setImageBitmap(null);
            // Labels travel with the tile, and the new blank's label is hidden.
            if (isNumbers>0) {
                String text = ((TextView) items[emptyPosition].getChildAt(1)).getText().toString();
                ((TextView) items[emptyPosition].getChildAt(1)).setText(((TextView) items[pos].getChildAt(1)).getText().toString());
                ((TextView) items[pos].getChildAt(1)).setText(text);
                ((TextView) items[pos].getChildAt(1)).setVisibility(View.INVISIBLE);
                ((TextView) items[emptyPosition].getChildAt(1)).setVisibility(View.VISIBLE);
            }
            // Swapping tags keeps each tag equal to the solved index of the tile the cell shows.
            Integer i = (Integer) items[emptyPosition].getTag();
            items[emptyPosition].setTag(items[pos].getTag());
            items[pos].setTag(i);
            emptyPosition = pos;
            steps++;
            updateSteps();
        }
    }

    /**
     * Solved when every tag equals its cell index; comparing with an int unboxes the tag, so
     * values are compared, not Integer references.
     */
    private boolean check() {
        for (int i=0; i<items.length; i++) {
            if ((Integer)items[i].getTag()!=i) {
                return false;
            }
        }
        return true;
    }

    private void updateSteps() {
    }

    /**
     * Non-cancelable notice; confirming records this task with score 0 for the game and level,
     * returns RESULT_OK and finishes.
     */
    private void showOutOfTimeDialog() {
        BaseDialog dialog = new BaseDialog(this, "",
                getString(R.string.ok), null){
            @Override
            public void onSend() {
                SpinnerTask spinnerTask = new SpinnerTask(SliderGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // An existing state for this game and level gets a new time and its entry
                        // for this task added or replaced; otherwise a new state with one entry is
                        // appended.
                        List<GameState> gameStates = Prefs.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (gameState != null) {
                            gameState.setTime(System.currentTimeMillis());
                            GameState.Item gsi = new GameState.Item();
                            gsi.gameItemId = task.getGameItemId();
                            gsi.gameTaskId = task.getId();
                            gsi.score = 0;
                            // contains and indexOf use equals, so whether an entry is replaced
                            // depends on how GameState.Item compares.
                            if (!gameState.getCompletedItems().contains(gsi)) {
                                gameState.getCompletedItems().add(gsi);
                            } else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(gsi), gsi);
                            }
                            // set needs lastIndexOf to find the state in the loaded list; a result
                            // of -1 would throw.
                            gameStates.set(gameStates.lastIndexOf(gameState), gameState);
                        } else {
                            gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());
                            List<GameState.Item> gsilist = new ArrayList<>();
                            GameState.Item gsi = new GameState.Item();
                            gsi.gameItemId = task.getGameItemId();
                            gsi.gameTaskId = task.getId();
                            gsi.score = 0;
                            gsilist.add(gsi);
                            gameState.setCompletedItems(gsilist);
                            gameStates.add(gameState);
                        }
                        // The whole list is saved back, replacing the stored states.
                        Prefs.saveGameStates(getContext(), gameStates);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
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

    private void showCompletedDialog() {
        long current = System.currentTimeMillis();
        // 95000 ms elapsed gives 1 minute and (95000 - 60000) / 1000 = 35 seconds, shown as 01:35;
        // this clock runs through info-dialog pauses, unlike the countdown.
        long dur = current - start;
        int minutes = (int) (dur / 60000);
        int seconds = (int) ((dur - (minutes * 1000 * 60)) / 1000);
        BaseDialog dialog = new BaseDialog(this, "",
                getString(R.string.ok), null){
            @Override
            public void onSend() {
                // Confirming saves the score with the same add-or-replace steps as the out-of-time
                // dialog; the negative button only finishes, without saving.
                SpinnerTask spinnerTask = new SpinnerTask(SliderGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = Prefs.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (gameState != null) {
                            gameState.setTime(System.currentTimeMillis());
                            GameState.Item gsi = new GameState.Item();
                            gsi.gameItemId = task.getGameItemId();
                            gsi.gameTaskId = task.getId();
                            gsi.score = getScore();
                            if (!gameState.getCompletedItems().contains(gsi)) {
                                gameState.getCompletedItems().add(gsi);
                            } else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(gsi), gsi);
                            }
                            gameStates.set(gameStates.lastIndexOf(gameState), gameState);
                        } else {
                            gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());
                            List<GameState.Item> gsilist = new ArrayList<>();
                            GameState.Item gsi = new GameState.Item();
                            gsi.gameItemId = task.getGameItemId();
                            gsi.gameTaskId = task.getId();
                            gsi.score = getScore();
                            gsilist.add(gsi);
                            gameState.setCompletedItems(gsilist);
                            gameStates.add(gameState);
                        }
                        Prefs.saveGameStates(getContext(), gameStates);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                spinnerTask.start();
            }

            @Override
            public void onNegativeButtonClicked() {
                finish();
            }
        };
        int score = getScore();
        // The congratulation prefix appears only when the score is above zero.
        dialog.setQuestion((score>0?(getString(R.string.congrat)+" "):"")+getString(R.string.your_time)+": "+String.format("%02d", minutes) + ":"
                + String.format("%02d", seconds)+". "+getString(R.string.your_score)+" "+score);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Scales the maximum score by the share of time left: with 100 points, a 5-minute task and
     * 150000 ms left, 150000 / 1000 = 150 seconds, 150 / 60 = 2.5 minutes, and 100 * 2.5 / 5 = 50;
     * the seconds step drops partial seconds.
     */
    private int getScore() {
        int maxScore = task.getScore();
        float timePassed = time/1000/60f;
        return (int) ((maxScore*timePassed)/task.getTime());
    }

    private void startTimer() {
        initTimer();
        // First tick after one second, then every second.
        timer.schedule(timerTask, 1000, 1000);
    }

    private void stopTimer() {
        timer.cancel();
    }

    /**
     * Returns the default display's width and height in pixels.
     */
    private int[] getScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        return new int[] {width, height};
    }

    /**
     * Shows the game type's description again in a dialog whose two callbacks are empty.
     */
    private void showDescriptionDialog() {
        String description = "";
        GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        if (gameType!=null) {
            description += gameType.getDescription();
        }
        BaseDialog dialog = new BaseDialog(this, "",
                getString(R.string.ok), "") {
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
     * Holds the countdown while the long description is shown and releases it on either button;
     * unlike the intro dialog it leaves start unchanged, so reading time counts in the displayed
     * elapsed time.
     */
    private void showInfoDialog() {
        pauseTimer = true;
        InfoDialog dialog = new InfoDialog(this, GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML(), true) {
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
     * Holds the countdown while asking; confirming stops the timer and records the task with score
     * 0, cancelling resumes the countdown.
     */
    private void showQuitDialog() {
        pauseTimer = true;
        BaseDialog dialog = new BaseDialog(this, null,
                getString(R.string.btn_yes), getString(R.string.cancel)) {
            @Override
            public void onSend() {
                stopTimer();
                SpinnerTask spinnerTask = new SpinnerTask(SliderGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = Prefs.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (gameState != null) {
                            gameState.setTime(System.currentTimeMillis());
                            GameState.Item gsi = new GameState.Item();
                            gsi.gameItemId = task.getGameItemId();
                            gsi.gameTaskId = task.getId();
                            gsi.score = 0;
                            if (!gameState.getCompletedItems().contains(gsi)) {
                                gameState.getCompletedItems().add(gsi);
                            } else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(gsi), gsi);
                            }
                            gameStates.set(gameStates.lastIndexOf(gameState), gameState);
                        } else {
                            gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());
                            List<GameState.Item> gsilist = new ArrayList<>();
                            GameState.Item gsi = new GameState.Item();
                            gsi.gameItemId = task.getGameItemId();
                            gsi.gameTaskId = task.getId();
                            gsi.score = 0;
                            gsilist.add(gsi);
                            gameState.setCompletedItems(gsilist);
                            gameStates.add(gameState);
                        }
                        Prefs.saveGameStates(getContext(), gameStates);
                        setResult(RESULT_OK);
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

    @Override
    public void onBackPressed() {
        // Back goes through the quit confirmation instead of closing directly.
        showQuitDialog();
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer so no tick posts UI work after the activity is destroyed.
        stopTimer();
        super.onDestroy();
    }
}
