/*
 * Runs a timed word-search puzzle. Intent extras select a task from the database, and one of its
 * items is picked at random. That item's words become empty answer slots plus a grid of random
 * letters, with the words written in at their coordinates. A drag over the grid builds a string
 * from the cells touched; on release, a matching word fills its slots, hides its cells and leaves
 * answerViews, and an empty map ends the game. A Timer thread counts down unless pauseTimer is set
 * and posts display updates to the UI thread. Finishing, timing out or quitting saves a GameState
 * entry to Prefs and finishes with RESULT_OK.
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
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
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
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemWordSearch;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class WordSearchGameActivity extends Activity {

    /**
     * Remaining countdown in milliseconds. The timer thread decrements it, and the UI thread reads
     * it to draw the clock and to detect zero.
     */
    private long time;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * The one item chosen at random in getQuiz; its words, grid dimensions and letter coordinates
     * define the whole board.
     */
    private TaskItemWordSearch taskItem;
    private GameTask task;
    private List<TaskItemWordSearch> taskItems;
    private String lang;
    private int gameLevelId;
    private int gameId;
    /**
     * Maps each word not yet found to its row of answer-slot views. Found words are removed, so an
     * empty map means the puzzle is solved, and getScore relies on that.
     */
    private Map<String, List<TextView>> answerViews;
    /**
     * Moment the timed play began. It is reset when the opening info dialog closes, so reading
     * time is not counted, and showCompletedDialog subtracts it from gameEndTime.
     */
    private long start;
    /**
     * Set by evaluate() when the last word is found; showCompletedDialog subtracts start from it
     * to get the elapsed time.
     */
    private long gameEndTime;
    /**
     * View tag key holding the letter a grid cell shows. An existing resource id is used because
     * View.setTag(int, Object) only accepts application resource ids as keys.
     */
    private final static int KEY_LETTER = R.id.action_settings;
    private final static int KEY_SHOWING = R.id.aboutitem;
    /**
     * Letters of the cells touched in the current drag, in touch order; rebuilt from scratch on
     * each ACTION_DOWN.
     */
    private String selectedWord;
    private LinearLayout llLetters;
    private RelativeLayout rlButtons;
    private TextView tvTime;
    private TextView tvEvaluate;
    private TextView tvTaskDescription;
    private TextView tvInfo;
    /**
     * Written on the UI thread by the dialogs and read on the timer thread; while it is true, each
     * tick is skipped and the countdown stands still.
     */
    private boolean pauseTimer = false;
    /**
     * Decides whether a tap on the evaluate button evaluates or leads back to the completed
     * dialog.
     */
    private boolean evaluated = false;
    /**
     * All grid cells in row-major order, so a cell's list index is row * xDim + column, with
     * zero-based row and column.
     */
    private List<TextView> letterTextViewList;
    /**
     * Cells touched in the current drag. Release uses this list to reset their highlight, and to
     * hide them when they spell a word.
     */
    private List<TextView> selectedTextViews;
    private GameItem gameItem;
    private String sTime;
    private int score;
    /**
     * Pool the filler letters are drawn from uniformly; the letters of the hidden words come from
     * the task item instead.
     */
    private static final String ABC[] = {"A","Á","B","C","D","E","É","F","G","H","I","Í","J","K","L","M","N","O","Ó","Ö","Ő","P","Q","R","S","T","U","Ú","Ü","Ű","V","W","X","Y","Z",};
    private ImageView ivQuit;



    /**
     * Attached to the grid container, so it receives the whole gesture. Raw screen coordinates are
     * matched against each cell's screen position to find the cell under the finger. Returning
     * true on every event keeps the MOVE and UP events coming.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getRawX();
            float y = event.getRawY();
            TextView tv = getTextViewOn(x, y);
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                // A new press discards the previous selection. If the press lands outside any
                // lettered cell, the string starts empty and only later MOVE events add to it.
                selectedWord = new String();
                selectedTextViews.clear();
                if (tv != null && tv.getTag(KEY_LETTER)!=null) {
                    selectedTextViews.add(tv);
                    selectTextView(tv);
                    selectedWord += (String) tv.getTag(KEY_LETTER);
                    Log.d("touch", selectedWord);
                }
            }
            else if(event.getAction() == MotionEvent.ACTION_MOVE){
                // Any lettered cell entered during the drag is appended once, wherever it lies
                // relative to the previous cell. Moving back over a selected cell neither removes
                // it nor repeats it.
                if (tv != null && tv.getTag(KEY_LETTER)!=null && !selectedTextViews.contains(tv)) {
                    selectedTextViews.add(tv);
                    selectTextView(tv);
                    selectedWord += (String) tv.getTag(KEY_LETTER);
                    Log.d("touch", selectedWord);
                }
            }
            else if(event.getAction() == MotionEvent.ACTION_UP){
                // Highlights are reset before the check, so a failed attempt leaves the grid
                // looking as it did before the drag.
                unselectAll();
                // Both tests must pass. checkWord ignores case, but the map lookup is exact, so
                // the selected letters must match the stored word's case. showAnswer removes the
                // key, so the same word cannot be counted twice.
                if(checkWord() && answerViews.containsKey(selectedWord)){
                    showAnswer();
                    hideSelected();
                    // Finding the last word runs evaluate(), which stops the clock and records the
                    // end time that the completed dialog reads.
                    if(answerViews.isEmpty()){
                        evaluate();
                        showCompletedDialog();
                    }
                }
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * set fullscreen
         */
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Orientation is locked to portrait and the window made fullscreen before the content view
        // is set. requestWindowFeature has to come before setContentView, or the framework throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_word_search_game);

        sTime = getString(R.string.your_time);

        // getQuiz must run first, because initBoard, initUI, showQuiz and start all read task,
        // taskItem or gameItem. start comes last, so the countdown begins only once the grid
        // exists.
        getQuiz();
        initUI();
        showQuiz();
        start();
    }

    /**
     * Starts the countdown at once. For a game item with type id 2 and a long description, an
     * intro dialog is shown with the timer paused. Either of its buttons resumes the timer and
     * resets start, so reading time is excluded from the elapsed time.
     */
    private void start(){
        start = System.currentTimeMillis();
        startTimer();
        hideEvaluateButton();
        if(gameItem.getTypeId() == 2){
            // This local shadows the gameItem field; it is looked up again by the task's game item
            // id.
            GameItem gameItem = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
            String description = gameItem.getLongDescriptionHTML();
            if(!TextUtils.isEmpty(description)){
                pauseTimer = true;
                InfoDialog d = new InfoDialog(this,description,true) {
                    @Override
                    public void onForward() {
                        pauseTimer = false;
                        start = System.currentTimeMillis();
                    }
                    @Override
                    public void onBack() {
                        pauseTimer = false;
                        start = System.currentTimeMillis();
                    }
                };
                d.setBUttonText(getString(R.string.start_game));
                d.show();
            }
        }
    }

    /**
     * Builds the button strip over a background image scaled to the screen width. Every size and
     * offset below is a fraction of the scaled width or height, so the buttons keep their place on
     * the background at any screen size.
     */
    private void initBoard(){
        rlButtons = (RelativeLayout)findViewById(R.id.rl_buttons);

        /**
         * background
         */
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_game1);
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        int reqWidth = ApplicationContext.getScreenDimension()[0];
        // Height keeps the image's aspect ratio; for example, a 720x300 image on a 1080-pixel-wide
        // screen gives 300 * 1080 / 720 = 450.
        int reqHeight = (int) ((float) (originalHeight * reqWidth) / originalWidth);
        bitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, false);
        int h = bitmap.getHeight();

        // With the 1080x450 example, buttons are (int)(1080 * 0.1667) = 180 wide and (int)(450 *
        // 0.5357) = 241 high.
        int dummyW = (int) (reqWidth * 0.1667);
        int dummyH = (int) (h * 0.5357);

        LinearLayout.LayoutParams rlLp = (LinearLayout.LayoutParams)rlButtons.getLayoutParams();
        rlLp.width = reqWidth;
        // The strip takes the scaled bitmap's exact size, so the background draws without further
        // stretching.
        rlLp.height = bitmap.getHeight();
        rlButtons.setLayoutParams(rlLp);
        rlButtons.setBackground(new BitmapDrawable(getResources(), bitmap));


        /**
         * Time textView
         */
        tvTime = new TextView(this);
        tvTime.setGravity(Gravity.CENTER);
        tvTime.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTime.setText("");
        tvTime.setTextColor(getResources().getColor(R.color.text_dark));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dummyW, dummyH / 2);
        tvTime.setLayoutParams(lp);
        // Centred horizontally, (1080 - 180) / 2 = 450 in the example, and placed half a button
        // height down. The clock is half as tall as the buttons.
        tvTime.setTranslationX((reqWidth-dummyW)/2);
        tvTime.setTranslationY(dummyH/2);

        /**
         * Evaluate button
         */
        tvEvaluate = new TextView(this);
        lp = new LinearLayout.LayoutParams(dummyW, dummyH);
        tvEvaluate.setLayoutParams(lp);
        tvEvaluate.setGravity(Gravity.CENTER);
        tvEvaluate.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvEvaluate.setTextColor(getResources().getColor(R.color.text_light));
        tvEvaluate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvEvaluate.setBackgroundResource(R.drawable.active_button);
        tvEvaluate.setTranslationX(0.0657f * reqWidth);
        tvEvaluate.setTranslationY(0.0255f * h);

        /**
         * Description button
         */
        tvTaskDescription = new TextView(this);
        lp = new LinearLayout.LayoutParams(dummyW, dummyH);
        tvTaskDescription.setLayoutParams(lp);
        tvTaskDescription.setBackgroundResource(R.drawable.active_button);
        tvTaskDescription.setGravity(Gravity.CENTER);
        tvTaskDescription.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-cr.ttf"), Typeface.BOLD);
        tvTaskDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvTaskDescription.setTextColor(getResources().getColor(R.color.text_light));
        tvTaskDescription.setTranslationX(0.5009f * reqWidth);
        tvTaskDescription.setTranslationY(h * 0.4413f);

        // The help button appears only when the task's game type exists and has a non-empty
        // description. Otherwise it is made invisible, which keeps its space in the layout.
        GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String description = "";
        if(gameType != null){
            description += gameType.getDescription();
        }
        if(!Toolkit.isNullOrEmpty(description)){
            tvTaskDescription.setText("?");
            tvTaskDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDescriptionDialog();
                }
            });
        }
        else{
            tvTaskDescription.setVisibility(View.INVISIBLE);
        }

        /**
         * info button
         */
        tvInfo = new TextView(this);
        lp = new LinearLayout.LayoutParams(dummyW, dummyH);
        tvInfo.setLayoutParams(lp);
        tvInfo.setBackgroundResource(R.drawable.active_button);
        tvInfo.setGravity(Gravity.CENTER);
        tvInfo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvInfo.setTextColor(getResources().getColor(R.color.text_light));
        tvInfo.setTranslationX(reqWidth * 0.675f);
        tvInfo.setTranslationY(h * 0.4413f);

        // Type ids 2 and 3 both show the info button when the game item has a long description.
        // For any other id the button stays visible with its background but gets no text or click
        // handler.
        final int gameType1 = gameItem.getTypeId();
        switch (gameType1){
            case 2:
                GameItem gameItem = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
                String description1 = gameItem.getLongDescriptionHTML();
                if(!TextUtils.isEmpty(description1)){
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog();
                        }
                    });
                }
                else{
                    tvInfo.setVisibility(View.INVISIBLE);
                }
                break;
            case 3:
                GameItem gameItem1 = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
                String description2 = gameItem1.getLongDescriptionHTML();
                if(!TextUtils.isEmpty(description2)){
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog();
                        }
                    });
                }
                else{
                    tvInfo.setVisibility(View.INVISIBLE);
                }
                break;
        }
        // Added in this order, so inside the RelativeLayout a later view is drawn over an earlier
        // one where they overlap.
        rlButtons.addView(tvInfo);
        rlButtons.addView(tvTaskDescription);
        rlButtons.addView(tvTime);
        rlButtons.addView(tvEvaluate);
    }

    /**
     * Reaches task and gameItem through initBoard, and needs taskItem for the question text, so
     * getQuiz must have run.
     */
    private void initUI(){
        initBoard();

        TextView tvQuestion = (TextView)findViewById(R.id.tv_question);
        tvQuestion.setText(taskItem.getName());

        ivQuit = (ImageView)findViewById(R.id.iv_quit);
        // The quit image opens the same confirmation as the back key.
        ivQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuitDialog();
            }
        });
    }

    /**
     * Missing integer extras default to 0. The task is loaded by level, item and task id, then
     * given the game and item ids used later when results are saved. One item is picked at random,
     * so the task needs at least one item, since Random.nextInt(0) throws
     * IllegalArgumentException.
     */
    private void getQuiz(){
        Intent intent = getIntent();
        lang = intent.getStringExtra("lang");
        gameLevelId = intent.getIntExtra("level_id",0);
        gameId = intent.getIntExtra("game_id",0);
        int taskId = intent.getIntExtra("task_id",0);
        int itemId = intent.getIntExtra("game_item_id",0);
        task = GameTaskDAO.getInstance(this).selectById(gameLevelId, itemId, taskId);
        task.setGameId(gameId);
        task.setGameItemId(itemId);
        taskItems = (List<TaskItemWordSearch>)task.getTaskItems();
        Random rand = new Random();
        taskItem = taskItems.get(rand.nextInt(taskItems.size()));

        GameItemDAO gameItemDAO = GameItemDAO.getInstance(this);
        gameItem = gameItemDAO.selectById(itemId);
    }

    /**
     * Creates the collections first, because the touch listener and the result code use them. It
     * then builds the answer rows and the grid, and finally writes the word letters over the
     * random filler.
     */
    private void showQuiz(){
        answerViews = new HashMap<>();
        letterTextViewList = new ArrayList<>();
        selectedTextViews = new ArrayList<>();

        int width = ApplicationContext.getScreenDimension()[0];
        // Answer slots are a twelfth of the screen width, e.g. 90 px on a 1080-pixel screen,
        // whatever the word length.
        int w = width / 12;

        TextView tvQuestion = (TextView)findViewById(R.id.tv_question);
        LinearLayout llAnswers = (LinearLayout)findViewById(R.id.ll_answers);
        llLetters = (LinearLayout)findViewById(R.id.ll_letters);

        taskItem.getLongest();
        for(TaskItemWordSearch.Word word : taskItem.getWords()){
            // Each word gets a centred row of empty grey slots with no letter tag. These slots are
            // not in letterTextViewList, so the drag can never hit them.
            List<TextView> letterViews = new ArrayList<>();
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = 5;
            linearLayout.setLayoutParams(lp);
            for(int i = 0; i < word.getWord().length(); i++){
                String letter = String.valueOf(word.getWord().charAt(i));
                TextView tv = new TextView(this);
                lp = new LinearLayout.LayoutParams(w, w);
                lp.rightMargin = 5;
                tv.setLayoutParams(lp);
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundResource(R.drawable.bg_grey_rounded);
                tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setTextColor(getResources().getColor(R.color.black));
                linearLayout.addView(tv);
                letterViews.add(tv);
            }
            llAnswers.addView(linearLayout);
            // Keyed by the word text exactly as stored, which is what the exact containsKey check
            // in the touch listener compares against.
            answerViews.put(word.getWord(), letterViews);
        }

        // The cell size shrinks with both the column count and the per-cell margin. For example, a
        // width of 1080 with xDim 8 gives 1080/9 - 20 = 120 - 20 = 100 px.
        w = (ApplicationContext.getScreenDimension()[0] / (taskItem.getxDimension() + 1)) - 20;
        int xDim = taskItem.getxDimension();
        int yDim = taskItem.getyDimension();
        Random rand  = new Random();
        // The grid is built as yDim rows of xDim cells, added to letterTextViewList in row order,
        // so the list position is the lookup index used below.
        for(int i = 0; i < yDim; i++){
            LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = 20;
            linearLayout.setLayoutParams(lp);
            for(int j = 0; j < xDim; j++){
                // Every cell first gets a random filler letter, stored both as its text and as the
                // tag the touch code reads.
                String letter = ABC[rand.nextInt(ABC.length)];
                TextView tv = new TextView(this);
                lp = new LinearLayout.LayoutParams(w, w);
                lp.rightMargin = 20;
                tv.setLayoutParams(lp);
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundResource(R.drawable.bg_red_rounded);
                tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                tv.setTextColor(getResources().getColor(R.color.black));
                tv.setText(letter);
                tv.setTag(KEY_LETTER, letter);
                linearLayout.addView(tv);
                letterTextViewList.add(tv);
            }
            llLetters.addView(linearLayout);
        }

        // Word letters overwrite the filler at their coordinates, which are 1-based, with first as
        // column and second as row. For example, xDim 8 and (3, 2) give (2 - 1) * 8 + (3 - 1) =
        // 10. Where two words share a cell, the later word's letter is the one left.
        for(TaskItemWordSearch.Word word : taskItem.getWords()){
            for(int i = 0; i < word.getWord().length(); i++){
                String letter = String.valueOf(word.getWord().charAt(i));
                Pair coords = (Pair) word.getCoords().get(i);
                int index = (((Integer)coords.second - 1) * xDim) + (((Integer)coords.first)-1);
                letterTextViewList.get(index).setText(letter);
                letterTextViewList.get(index).setTag(KEY_LETTER, letter);
            }
        }

        // The listener sits on the container rather than on the cells, so one gesture can run
        // across many cells.
        llLetters.setOnTouchListener(touchListener);
    }

    /**
     * Linear scan in row-major order, with inclusive bounds on all sides. Returns null over the
     * margins between cells and outside the grid. Cells made INVISIBLE after a found word keep
     * their size and position, so they can still be returned here.
     */
    private TextView getTextViewOn(float x, float y){
        int[] p;
        for(TextView tv : letterTextViewList){
            p = new int[2];
            tv.getLocationOnScreen(p);
            if( (p[0] <= x) && ((p[0] + tv.getWidth()) >= x) && (p[1] <= y) && ((p[1] + tv.getHeight()) >= y) ){
                return tv;
            }
        }
        return null;
    }

    /**
     * Case-insensitive comparison against every word of the chosen item, stopping at the first
     * match.
     */
    private boolean checkWord(){
        boolean found = false;
        for(TaskItemWordSearch.Word word : taskItem.getWords()){
            if(word.getWord().equalsIgnoreCase(selectedWord)){
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Writes the selected letters into the word's slots one by one. The selection has the word's
     * length because the key matched exactly. Removing the key is what marks the word found.
     */
    private void showAnswer(){
        List<TextView> textViews = answerViews.get(selectedWord);
        for(int i = 0; i < selectedWord.length(); i++){
            textViews.get(i).setText("" + selectedWord.charAt(i));
        }
        answerViews.remove(selectedWord);
    }

    /**
     * The lighter background marks a cell as part of the current drag; unselectTextView restores
     * the normal grid background set in showQuiz.
     */
    private void selectTextView(TextView textView){
        textView.setBackgroundResource(R.drawable.bg_light_red_rounded);
    }

    private void unselectTextView(TextView textView){
        textView.setBackgroundResource(R.drawable.bg_red_rounded);
    }

    private void unselectAll(){
        for (TextView tv : selectedTextViews){
            unselectTextView(tv);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the grid rows from collapsing, so the remaining cells stay
     * where they were laid out.
     */
    private void hideSelected(){
        for (TextView tv : selectedTextViews){
            tv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * All or nothing: the task's full score once every word is found, otherwise 0.
     */
    private int getScore() {
        if (answerViews.isEmpty()) {
            return task.getScore();
        }
        return 0;
    }

    /**
     * Builds a fresh Timer on each call, since a cancelled Timer cannot schedule again. time
     * starts at the task's limit in minutes; e.g. 2 becomes 120000 ms.
     */
    private void initTimer(){
        timer = new Timer();
        time = task.getTime() * 60 * 1000;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // While paused, the tick is skipped entirely. The decrement happens on the timer
                // thread, but drawing and the zero check are posted to the UI thread, because
                // views may only be touched there.
                if(!pauseTimer) {
                    time -= 1000;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimer();
                            if (time <= 0) {
                                // The timer is cancelled before the dialog opens, so no further
                                // ticks arrive while it is showing.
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
     * Splits the remaining milliseconds into mm:ss. For example, 125000 gives 2 minutes and
     * (125000 - 120000) / 1000 = 5 seconds, shown as 02:05.
     */
    private void updateTimer(){
        long currTime = time;
        int minutes = (int) ((currTime / 1000) / 60);
        int seconds = (int) ((currTime - (minutes * 1000 * 60)) / 1000);
        String time = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        tvTime.setText(time);
    }

    private void startTimer(){
        initTimer();
        // The first tick comes one second after starting, then one every second.
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Timer.cancel has no effect after the first call. That matters here, because evaluate, the
     * quit dialog and onDestroy may each call it.
     */
    private void stopTimer(){
        timer.cancel();
    }

    /**
     * Before evaluation the button stops the clock and evaluates; afterwards the same button opens
     * the completed dialog.
     */
    private void showEvaluateButton(){
        tvEvaluate.setText(getString(R.string.evaluate));
        tvEvaluate.setVisibility(View.VISIBLE);
        tvEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!evaluated) {
                    stopTimer();
                    evaluate();
                }
                else{
                    back();
                }
            }
        });
    }

    /**
     * Clears the text and the listener as well as hiding the button.
     */
    private void hideEvaluateButton(){
        tvEvaluate.setText("");
        tvEvaluate.setVisibility(View.INVISIBLE);
        tvEvaluate.setOnClickListener(null);
    }

    /**
     * Marks the game over and records the end time for showCompletedDialog. It also stops the
     * clock so the game can no longer time out.
     */
    private void evaluate(){
        evaluated = true;
        gameEndTime = System.currentTimeMillis();
        stopTimer();
        tvEvaluate.setText(getString(R.string.back));
    }

    private void back(){
        showCompletedDialog();
    }

    /**
     * Re-reads the game type on every call. The timer keeps running while this dialog is open.
     */
    private void showDescriptionDialog(){
        /**
         * show description dialog
         */
        GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String description = "";
        if(gameType != null){
            description += gameType.getDescription();
        }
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
     * Elapsed time runs from start to gameEndTime; e.g. 95000 ms shows as 01:35. OK saves the
     * result in the background and finishes, while the negative handler finishes without saving.
     * The dialog cannot be cancelled.
     */
    private void showCompletedDialog(){
        long diff = gameEndTime - start;
        int minutes = (int)(diff / 1000 / 60);
        int seconds = (int)((diff - (minutes*1000*60))/1000);
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                // The save runs through SpinnerTask. The GameState lookup by game and level
                // decides between updating an existing entry and appending a new one.
                new SpinnerTask(WordSearchGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = Prefs.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (gameState != null) {
                            gameState.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();
                            // contains and indexOf, using GameState.Item's equality, decide
                            // whether this result is appended or replaces an earlier one for the
                            // same task.
                            if (!gameState.getCompletedItems().contains(item)) {
                                gameState.getCompletedItems().add(item);
                            } else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item), item);
                            }
                            // The updated state is written back at the position lastIndexOf finds
                            // in the list loaded from Prefs.
                            gameStates.set(gameStates.lastIndexOf(gameState), gameState);
                        } else {
                            gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();
                            items.add(item);
                            gameState.setCompletedItems(items);
                            gameStates.add(gameState);
                        }
                        // RESULT_OK and finish come only after the states are saved.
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
        // Congratulations are prefixed only for a positive score, which getScore returns only when
        // every word was found.
        String sEval = (score > 0) ? (getString(R.string.congrat) + " ") : "";
        sEval += getString(R.string.your_time) + ": " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + ". " + getString(R.string.your_score) + " " + score;
        dialog.setQuestion(sEval);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Performs the same save as the completed dialog, but always with score 0. The dialog cannot
     * be cancelled and its negative handler does nothing, so OK is the way out.
     */
    private void showOutOfTimeDialog(){
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(WordSearchGameActivity.this, new Runnable() {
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
                            List<GameState.Item> items = new ArrayList<>();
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
                }) {
                }.start();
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
     * Pauses the clock while the long description is shown and resumes it on either button. Unlike
     * start(), it does not reset start, so this reading time counts in the elapsed time shown at
     * the end.
     */
    private void showInfoDialog(){
        /**
         * get game item
         */
        GameItemDAO gameItemDAO = GameItemDAO.getInstance(this);
        GameItem gameItem = gameItemDAO.selectById(task.getGameItemId());
        String description = gameItem.getLongDescriptionHTML();
        pauseTimer = true;
        InfoDialog dialog = new InfoDialog(this,description,true) {
            @Override
            public void onForward() {
                pauseTimer = false;
            }

            @Override
            public void onBack() {
                pauseTimer = false;
            }
        };
        dialog.setBUttonText(getString(R.string.back_to_game));
        dialog.show();
    }

    /**
     * Pauses the clock while asking. Yes stops the timer, records the task with score 0 and
     * finishes; Cancel resumes the countdown.
     */
    private void showQuitDialog(){
        pauseTimer = true;
        BaseDialog dialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {
            @Override
            public void onSend() {
                stopTimer();
                new SpinnerTask(WordSearchGameActivity.this, new Runnable() {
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
                            List<GameState.Item> items = new ArrayList<>();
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
     * Back does not close the activity directly; it goes through the quit confirmation.
     */
    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    /**
     * Cancels the timer so its thread stops ticking and posting updates once the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        stopTimer();
        super.onDestroy();
    }
}
