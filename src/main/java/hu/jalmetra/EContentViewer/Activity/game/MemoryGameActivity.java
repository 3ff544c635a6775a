/*
 * Runs a timed memory card game, where the player turns over cards two at a time to find matching
 * pairs, and saves the result to the game progress. onCreate reads the task from the intent and
 * the DAOs, loads half as many bitmaps as there are grid cells, and builds the board and card
 * grid. It then deals two cards per bitmap into random cells and starts a countdown on a
 * background Timer. Card state lives in view tags and in the firstPos/secondPos fields, which the
 * flip animations update when they finish. Finishing the board, running out of time or quitting
 * each write a GameState entry through Prefs and then finish the activity.
 */
package hu.jalmetra.EContentViewer.Activity.game;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.SpinnerTask;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemMemory;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.Util.MyObjectAnimator;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameItemDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTaskDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTypeDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.dialog.ImageDialog;
import hu.jalmetra.EContentViewer.dialog.InfoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MemoryGameActivity extends Activity {

	/**
	 * Result codes returned by check(): no match, a match, or the match that clears the last pair
	 * on the board.
	 */
	private static final int CHECK_NO = 12;
	private static final int CHECK_YES = 13;
	private static final int CHECk_ALL = 14;

	/**
	 * Defaults only; getGame overwrites both with the task's column and row counts before anything
	 * is sized from them.
	 */
	private int WIDTH = 4, HEIGHT = 5;
	
	private GameTask task;
	private TaskItemMemory taskItem;
	private Game game;
	private GameItem gameItem;
	
	private Timer timer;
	private TimerTask timerTask;
	private long time;
	private TextView tvTime, tvTaskDescription;
	private TextView tvInfo, tvHelp;
	private ImageView ivQuit;
	private long start;
	
	/**
	 * Resource ids used as keys for View.setTag(int, Object), which Android requires to be
	 * resource ids. KEY_FILLED marks a cell already dealt a card, and KEY_GOTCHA marks a card
	 * already matched.
	 */
	private final int KEY_FILLED = R.string.ok;
	private final int KEY_GOTCHA = R.string.action_settings;
	
	private String lang;
	private String sTime, sSteps;
	
	/**
	 * One bitmap per pair. images holds the grid cells in row-major order, and each cell's default
	 * tag holds the bitmap of its face.
	 */
	private Bitmap[] bitmaps;
	private ImageView[] images;
	/**
	 * Indices of the face-up cards that are not yet matched, with -1 meaning none. A mismatched
	 * pair keeps both values set until the next click turns those cards down.
	 */
	private int firstPos = -1;
	private int secondPos = -1;
	private int steps = 0;
	/**
	 * Cleared while turnOn's flip animation runs, so clicks in that time are ignored.
	 */
	private boolean enabled = true; 
	/**
	 * Written on the UI thread and read by the Timer thread. While true, the countdown stops
	 * decreasing.
	 */
	private boolean pauseTimer = false;
	
	private LinearLayout llContainer;
	
	private RelativeLayout rlButtons;
	
	private MyObjectAnimator animator1;
	private MyObjectAnimator animator2;
	private MyObjectAnimator animator3;
	private MyObjectAnimator animator4;
	
	private int gameId, gameLevelId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_memory_game);
		
		sTime = getString(R.string.your_time);
		sSteps = getString(R.string.your_steps);
				
		// The order matters. getGame sets WIDTH/HEIGHT, loadImages sizes the arrays from them,
		// initUI fills images and sets their KEY_FILLED tags, and shuffle relies on those tags to
		// deal.
		getGame();
		loadImages();
		initUI();
		
		shuffle();
		initAnimations();
		
		startGame();
	}
	
	/**
	 * Records the start time for the elapsed time shown on completion, then starts the countdown.
	 * For item type 2 with a long description, it also shows an intro dialog that pauses the
	 * countdown. Closing that dialog resets start, so reading time is left out of the elapsed
	 * time.
	 */
	private void startGame() {
		start = System.currentTimeMillis();
		
		startTimer();
		updateSteps();
		
		if (gameItem.getTypeId() == 2) {
			String longDesc = GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML();
			
			if (!TextUtils.isEmpty(longDesc)) {
				pauseTimer = true;
				InfoDialog dialog = new InfoDialog(this, longDesc, true) {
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
				dialog.setBUttonText(getString(R.string.start_game));
				dialog.show();
			}
		}
	}
	
	/**
	 * Reads the ids from the intent and loads the task, game and game item. The first task item is
	 * cast to the memory type, and its column and row counts set the grid size.
	 */
	private void getGame() {
		lang = getIntent().getStringExtra("lang");
		gameLevelId = getIntent().getIntExtra("level_id", 0);
		gameId = getIntent().getIntExtra("game_id", 0);
		int gameTaskId = getIntent().getIntExtra("task_id", 0);
		int gameId = getIntent().getIntExtra("game_id", 0);
		int gameItemId = getIntent().getIntExtra("game_item_id", 0);
		
		task = GameTaskDAO.getInstance(this).selectById(gameLevelId, gameItemId, gameTaskId);
		task.setGameId(gameId);
		task.setGameItemId(gameItemId);
		
		game = GameDAO.getInstance(this).selectByIdAndLang(gameId, lang);
		gameItem = GameItemDAO.getInstance(this).selectById(gameItemId);
		taskItem = ((TaskItemMemory)task.getTaskItems().get(0));
		
		WIDTH = taskItem.getColumn();
		HEIGHT = taskItem.getRow();
	}
	
	/**
	 * Converts the task time from minutes to milliseconds. For example, 3 gives 180000. Each tick
	 * removes 1000 ms unless paused, then moves to the UI thread to redraw. At zero or below it
	 * cancels the timer and shows the out-of-time dialog.
	 */
	private void initTimer() {
		time = task.getTime() * 60 * 1000;
		
        timer = new Timer();
        timerTask = new TimerTask() {
			
			@Override
			public void run() {
				if (!pauseTimer) {
					time -= 1000;
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateTimer();
							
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
	 * Formats the remaining milliseconds as mm:ss. For example, time 125000 gives sec 125 and min
	 * 2, then s = (125000 - 120000) / 1000 = 5, which shows "02:05".
	 */
	private void updateTimer() {
		long sec = time / 1000;
		
		int min = (int)(sec / 60);
		int s = (int)((time - (min * 1000 * 60)) / 1000);
		
		tvTime.setText(String.format("%02d", min) + ":" + String.format("%02d", s));
	}
	
	/**
	 * Builds one horizontal row per task row. Each card is square and sized so the columns, the 6
	 * px gaps and a 1/20 screen-width margin on each side fill the width. For example, with w 1080
	 * and 4 columns, the margin is 54 and iSize = (1080 - 108 - 18) / 4 = 238.
	 */
	private void initUI() {
		llContainer = (LinearLayout)findViewById(R.id.ll_container);
		
		initBoard();
		
		int w = Resources.getSystem().getDisplayMetrics().widthPixels;
		
		int imageMargin = 6;
		int horizontalMargin = w / 20;
		int iSize = (w - horizontalMargin * 2 - (WIDTH - 1) * imageMargin) / WIDTH;
		
		int pos = 0;
		for (int i = 0; i < taskItem.getRow(); i++) {
			LinearLayout linearLayout = new LinearLayout(MemoryGameActivity.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = horizontalMargin;	
			params.rightMargin = horizontalMargin;	
			params.bottomMargin = imageMargin;	
			params.gravity = Gravity.CENTER;
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setLayoutParams(params);
			
			for (int j = 0; j < taskItem.getColumn(); j++) {
				ImageView image = new ImageView(MemoryGameActivity.this);
				LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(iSize, iSize);
				// Leaves no gap after the last column, which matches the (WIDTH - 1) gaps counted
				// in iSize.
				if (j < taskItem.getColumn() - 1)
					ivParams.rightMargin = imageMargin;	
				
				image.setLayoutParams(ivParams);
				linearLayout.addView(image);
				
				// pos runs through every cell, so images needs room for rows times columns.
				// loadImages allots exactly two cells per bitmap.
				images[pos] = image;
				pos++;
			}
			
			llContainer.addView(linearLayout);
		}
		
		for (int i = 0; i < WIDTH * HEIGHT; i++) {
			final int position = i;
			
			images[i].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Click handling depends on how many cards are face up. With none, any
					// unmatched card flips. With one, any other unmatched card flips. With two,
					// both are turned down and the clicked card flips unless it is one of them.
					// Each flip counts as a step.
					if (enabled) {
						final ImageView image = (ImageView)v;
						
						// A matched card is already invisible, but the KEY_GOTCHA check still
						// stops a flip if it is clicked.
						if (firstPos == -1 && secondPos == -1) {
							if (!((Boolean)image.getTag(KEY_GOTCHA))) {
								turnOn(image, position);
								
								steps++;
							}
						}
						else if (firstPos != -1 && secondPos == -1) {
							if (!((Boolean)image.getTag(KEY_GOTCHA)) && image != images[firstPos]) {
								turnOn(image, position);
								
								steps++;
							}
						}
						else {
							turnDown(images[firstPos]);
							turnDown(images[secondPos]);
							
							if (firstPos != position && secondPos != position) {
								turnOn(image, position);
								
								steps++;
							}
						}
						
						updateSteps();
					}
				}
			});
			
			images[i].setTag(KEY_FILLED, false);
			images[i].setTag(KEY_GOTCHA, false);
		}
		
		ivQuit = (ImageView)findViewById(R.id.iv_quit);
		
		ivQuit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showQuitDialog();
			}
		});
	}
	
	/**
	 * Scales the board background to the screen width while keeping its aspect ratio. For example,
	 * a 720x200 image on a 1080-wide screen becomes 1080x300. The timer, description and info
	 * labels are then sized and placed as fractions of that scaled board.
	 */
	private void initBoard() {
		rlButtons = (RelativeLayout)findViewById(R.id.rl_buttons);
		
		Bitmap tmpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_game1);
		int width = tmpBitmap.getWidth();
		int height = tmpBitmap.getHeight();
		
		int maxWidth = ApplicationContext.getScreenDimension()[0];
		
		int newHeight = (int)((float)(height * maxWidth) / width);
		
		Bitmap bmp = Bitmap.createScaledBitmap(tmpBitmap, maxWidth, newHeight, false);
		
		int h = bmp.getHeight();
		
		int tWidth = (int)(maxWidth * 0.1667);
		int tHeight = (int)(h * 0.5357);
		
		LinearLayout.LayoutParams rlParams = (LinearLayout.LayoutParams)rlButtons.getLayoutParams();
		rlParams.width = maxWidth;
		rlParams.height = bmp.getHeight();
		rlButtons.setLayoutParams(rlParams);
		rlButtons.setBackground(new BitmapDrawable(getResources(), bmp));
		
		tvTime = new TextView(this);
		tvTime.setGravity(Gravity.CENTER);
		tvTime.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
		tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tvTime.setText("");
		tvTime.setTextColor(getResources().getColor(R.color.primary_dark));
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(tWidth, tHeight / 2);
		tvTime.setLayoutParams(llParams);
		tvTime.setTranslationX((maxWidth - tWidth) / 2);
		tvTime.setTranslationY(tHeight / 2);
		
		tvTaskDescription = new TextView(this);
		LinearLayout.LayoutParams llParams1 = new LinearLayout.LayoutParams(tWidth, tHeight);
		tvTaskDescription.setLayoutParams(llParams1);
		tvTaskDescription.setBackgroundResource(R.drawable.active_button);
		tvTaskDescription.setGravity(Gravity.CENTER);
		tvTaskDescription.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-cr.ttf"), Typeface.BOLD);
		tvTaskDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tvTaskDescription.setTextColor(getResources().getColor(R.color.text_light));
		tvTaskDescription.setTranslationX(maxWidth * 0.5009f);
        tvTaskDescription.setTranslationY(h * 0.4413f);
		
		GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
		
		String description = "";
		if (gameType != null) {
			description += gameType.getDescription();
		}
		
		// The "?" button only appears when the game type has a description. Otherwise it is hidden
		// but still takes its place in the layout.
		if (!Toolkit.isNullOrEmpty(description)) {
			tvTaskDescription.setText("?");
			tvTaskDescription.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDescriptionDialog();
				}
			});
		}
		else
			tvTaskDescription.setVisibility(View.INVISIBLE);
		
		tvInfo = new TextView(this);
		LinearLayout.LayoutParams llParams2 = new LinearLayout.LayoutParams(tWidth, tHeight);
		tvInfo.setLayoutParams(llParams2);
		tvInfo.setBackgroundResource(R.drawable.active_button);
		tvInfo.setGravity(Gravity.CENTER);
		tvInfo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
		tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tvInfo.setTextColor(getResources().getColor(R.color.text_light));
		tvInfo.setTranslationX(maxWidth * 0.675f);
        tvInfo.setTranslationY(h * 0.4413f);
        
        // Item types 2 and 3 get an info button when their long description is not empty. For any
        // other type, tvInfo is added with no text or listener.
        switch (gameItem.getTypeId()) {
		case 2:
			String longDesc = GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML();
			
			if (!TextUtils.isEmpty(longDesc)) {
				tvInfo.setText(getString(R.string.info));
				tvInfo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showInfoDialog();
					}
				});
			}
			else
				tvInfo.setVisibility(View.INVISIBLE);
			
			break;
		case 3:
			String longDesc1 = GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML();
			
			if (!TextUtils.isEmpty(longDesc1)) {
				tvInfo.setText(getString(R.string.info));
				tvInfo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showInfoDialog();
					}
				});
			}
			else
				tvInfo.setVisibility(View.INVISIBLE);
			
			break;
		}
        
        rlButtons.addView(tvInfo);
        rlButtons.addView(tvTaskDescription);
        rlButtons.addView(tvTime);
	}
	
	/**
	 * Collects len distinct file paths by drawing random indices from 0 to len-1, so only the
	 * first len entries of the task's files are candidates. The loop runs until it has len
	 * different paths. It also allocates the images array at two cells per bitmap.
	 */
	private void loadImages() {
		List<String> currentFiles = new ArrayList<>();
		int len = (WIDTH * HEIGHT) / 2;
		Random random = new Random();
		bitmaps = new Bitmap[len];
		images = new ImageView[len * 2];
		
		while (currentFiles.size() < len) {
			int idx = random.nextInt(len);
			
			String filePath = taskItem.getFiles().get(idx);
			if (!currentFiles.contains(filePath))
				currentFiles.add(filePath);
		}
		
		for (int i = 0; i < bitmaps.length; i++) {
			bitmaps[i] = BitmapFactory.decodeFile(currentFiles.get(i));
		}
	}
	
	/**
	 * turnOn chains 0 to -90 and then -90 to -180, and turnDown chains -180 to -90 and then -90 to
	 * 0. The card picture is swapped at the -90 midpoint of each.
	 */
	private void initAnimations() {
		animator1 = new MyObjectAnimator(0, -90);
		animator2 = new MyObjectAnimator(-90, -180);
		
		animator3 = new MyObjectAnimator(-180, -90);
		animator4 = new MyObjectAnimator(-90, 0);
	}
	
	/**
	 * Shuffles the bitmap order, then deals each bitmap to two free cells. Each cell is found by
	 * drawing random indices until one is not yet KEY_FILLED. Both cells of a pair get the same
	 * Bitmap object as their default tag, which check() later compares.
	 */
	private void shuffle() {
		List<Bitmap> list = new ArrayList<Bitmap>(Arrays.asList(bitmaps));
		Collections.shuffle(list);
		bitmaps = list.toArray(new Bitmap[list.size()]);
		
		Random rand = new Random();
		
		for (int i = 0; i < bitmaps.length; i++) {
			int idx1 = 0;
			do {
				idx1 = rand.nextInt(images.length);
			}
			while(((Boolean)images[idx1].getTag(KEY_FILLED)));
			
			images[idx1].setImageResource(R.drawable.card_back);
			images[idx1].setTag(KEY_FILLED, true);
			images[idx1].setTag(bitmaps[i]);
			
			int idx2 = 0;
			do {
				idx2 = rand.nextInt(images.length);
			}
			while(((Boolean)images[idx2].getTag(KEY_FILLED)));
			
			images[idx2].setImageResource(R.drawable.card_back);
			images[idx2].setTag(KEY_FILLED, true);
			images[idx2].setTag(bitmaps[i]);
		}
	}
	
	/**
	 * Compares the two face-up cards' bitmaps. Matched cards are counted before the current pair
	 * is marked. If every other card is already matched, this pair clears the board. For example,
	 * on a 4x5 grid, 18 matched cards plus this pair returns CHECk_ALL.
	 */
	private int check() {
		if (images[firstPos].getTag().equals(images[secondPos].getTag())) {
			
			int count = 0;
			
			for (int i = 0; i < images.length; i++) {
				if (((Boolean)images[i].getTag(KEY_GOTCHA)) )
					count++;
			}
			
			if (count == WIDTH * HEIGHT - 2)
				return CHECk_ALL;
			
			return CHECK_YES;
		}
		
		return CHECK_NO;
	}
	
	/**
	 * Clears each card's filled and matched flags and makes it visible again.
	 */
	private void clearTable() {
		for (int i = 0; i < images.length; i++) {
			images[i].setTag(KEY_FILLED, false);
			images[i].setTag(KEY_GOTCHA, false);
			images[i].setVisibility(View.VISIBLE);
			images[i].setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Flips a card face up in two animation stages and blocks clicks until both are done.
	 * Afterwards the position is stored as the first card, or as the second, which triggers
	 * check(). A matched pair is hidden and the positions reset. A mismatch leaves both positions
	 * set and the cards face up.
	 */
	private void turnOn(final ImageView image, final int position) {
		enabled = false;
		
		animator1.start(image, new MyObjectAnimator.MyListener() {
			@Override
			public void onAnimationEnd() {
				image.setImageBitmap((Bitmap)image.getTag());
				
				animator2.start(image, new MyObjectAnimator.MyListener() {
					@Override
					public void onAnimationEnd() {
						enabled = true;
						
						if (firstPos == -1 && secondPos == -1) {
							firstPos = position;
						}
						else if (firstPos != -1){
							secondPos = position;
							int result = check();
							
							if (result == CHECK_YES) {
								images[firstPos].setTag(KEY_GOTCHA, true);
								images[secondPos].setTag(KEY_GOTCHA, true);
								images[firstPos].setVisibility(View.INVISIBLE);
								images[secondPos].setVisibility(View.INVISIBLE);
								
								firstPos = secondPos = -1;
							}
							else if (result == CHECk_ALL) {
								images[firstPos].setTag(KEY_GOTCHA, true);
								images[secondPos].setTag(KEY_GOTCHA, true);
								images[firstPos].setVisibility(View.INVISIBLE);
								images[secondPos].setVisibility(View.INVISIBLE);
								
								firstPos = secondPos = -1;
								timer.cancel();
								
								showCompletedDialog();
							}
						}
					}
				});
			}
		});
	}
	
	/**
	 * Flips a card back in two stages, putting the card back image at the midpoint. When it
	 * finishes, both positions are cleared so the next click starts a new pair.
	 */
	private void turnDown(final ImageView image) {
		animator3.start(image, new MyObjectAnimator.MyListener() {
			
			@Override
			public void onAnimationEnd() {
				image.setImageResource(R.drawable.card_back);
				
				animator4.start(image, new MyObjectAnimator.MyListener() {
					@Override
					public void onAnimationEnd() {
						secondPos = -1;	
						firstPos = -1;
					}
				
				});
			}
		});
	}
	
	/**
	 * Scales the task score by the fraction of time left. time / 1000 is whole seconds, then
	 * divided by 60.0f to give minutes. For example, 90000 ms left gives 1.5, and with score 100
	 * over a 3-minute task this returns 50.
	 */
	private int getScore() {
		int score = task.getScore();
		float remaininingTime = time / 1000 / 60.0f;		// in minutes
		
		return (int)((score * remaininingTime) / task.getTime());
	}
	
	/**
	 * When OK is pressed, saves a score of 0 for this task. In the game and level's saved state it
	 * replaces an equal completed item or adds a new one, creating the state if it does not exist
	 * yet. The activity then finishes with RESULT_OK.
	 */
	private void showOutOfTimeDialog() {
		BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
			
			@Override
			public void onSend() {
				new SpinnerTask(MemoryGameActivity.this, new Runnable() {
					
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
							}
							else {
								int idx = state.getCompletedItems().indexOf(item);
								state.getCompletedItems().set(idx, item);
							}
							
							// Writes the updated state back into the stored list at the position
							// found with the state's equality.
							gameStates.set(gameStates.lastIndexOf(state), state);
						}
						else {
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
		
		dialog.setQuestion(getString(R.string.time_passed));
		dialog.setCancelable(false);
		
		dialog.show();
	}
	
	/**
	 * Elapsed time is measured from start, not from the countdown. For example, 75300 ms gives min
	 * 1 and s 15, which shows "01:15". The saved record follows the same pattern as the
	 * out-of-time path, but stores getScore().
	 */
	private void showCompletedDialog() {
		long time = System.currentTimeMillis() - start;
		
		int min = (int)(time / 60000);
		int s = (int)((time - (min * 1000 * 60)) / 1000);
		
		BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
			
			@Override
			public void onSend() {
				new SpinnerTask(MemoryGameActivity.this, new Runnable() {
					
					@Override
					public void run() {
						List<GameState> gameStates = Prefs.getGameStates(getContext());
						GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
						
						if (state != null) {
							state.setTime(System.currentTimeMillis());
							GameState.Item item = new GameState.Item();
							item.gameItemId = task.getGameItemId();
							item.gameTaskId = task.getId();
							item.score = getScore();
							
							if (!state.getCompletedItems().contains(item)) {
								state.getCompletedItems().add(item);
							}
							else {
								int idx = state.getCompletedItems().indexOf(item);
								state.getCompletedItems().set(idx, item);
							}
							
							gameStates.set(gameStates.lastIndexOf(state), state);
						}
						else {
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
						
						Prefs.saveGameStates(getContext(), gameStates);
						
						setResult(RESULT_OK);
						finish();
					}
				}).start();
			}
			
			@Override
			public void onNegativeButtonClicked() {
				// Cancel closes the game without saving the result.
				finish();
			}
		};
		
		int score = getScore();
		
		// The congratulation text is added only when the score is above zero.
		dialog.setQuestion((score > 0 ? getString(R.string.congrat) + " " : "") + getString(R.string.your_time) + ": " + String.format("%02d", min) + ":" + String.format("%02d", s) + ". " + getString(R.string.your_score) + " " + score);
		dialog.setCancelable(false);
		
		dialog.show();
		
		String filePath = "";
		
		// Shows one result image picked at random from the task's result files. It is read from
		// the gametask_<id> folder in the game's directory.
		if (!taskItem.getResultFiles().isEmpty()) {
			String fileName = taskItem.getResultFiles().get(new Random().nextInt(taskItem.getResultFiles().size()));
			filePath = ApplicationContext.getGameDir(task.getGameId()) + File.separator + "gametask_" + task.getId() + File.separator + fileName;
		}
		
		if (!TextUtils.isEmpty(filePath)) {
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			new ImageDialog(this, bitmap).show();
		}
	}
	
	private void updateSteps() {
		// The step counter is not displayed.
	}
	
	private void showDescriptionDialog() {
		GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
		
		String description = "";
		if (gameType != null) {
			description = gameType.getDescription();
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
	 * Pauses the countdown while the info dialog is open. start is not reset here, so reading time
	 * still counts toward the elapsed time shown on completion.
	 */
	private void showInfoDialog() {
		String longDesc = GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML();
		
		pauseTimer = true;
		InfoDialog dialog = new InfoDialog(this, longDesc, true) {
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
	
	private void startTimer() {
		initTimer();
		
		// The first tick comes one second after start, and then one every second.
		timer.schedule(timerTask, 1000, 1000);
	}
	
	private void stopTimer() {
		timer.cancel();
	}
	
	/**
	 * Pauses the countdown while asking. Yes stops the timer and saves a score of 0 the same way
	 * as the out-of-time path. Cancel resumes the countdown.
	 */
	private void showQuitDialog() {
		pauseTimer = true;
		
		BaseDialog dialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {
			@Override
			public void onSend() {
				stopTimer();
				
				new SpinnerTask(MemoryGameActivity.this, new Runnable() {
					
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
							}
							else {
								int idx = state.getCompletedItems().indexOf(item);
								state.getCompletedItems().set(idx, item);
							}
							
							gameStates.set(gameStates.lastIndexOf(state), state);
						}
						else {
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
	
	@Override
	public void onBackPressed() {
		showQuitDialog();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the Timer thread so ticks do not reach the UI after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}
}
