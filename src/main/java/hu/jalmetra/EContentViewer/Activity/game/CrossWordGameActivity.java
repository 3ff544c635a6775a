/*
 * Runs one timed crossword round: it reads level, game, task and item ids from the launching
 * intent, loads the task through the DAOs and picks one of its crossword items at random. Each
 * word becomes a row of single-letter boxes, and the box in the shared answer column is
 * highlighted and collected, in row order, as the letters of the hidden answer. A java.util.Timer
 * counts down on its own thread and posts display updates to the UI thread, while dialogs pause it
 * through a shared flag. When every answer box holds a letter, an evaluate button scores the
 * round. The completion, timeout and quit dialogs then write a GameState record to Prefs and
 * finish with RESULT_OK.
 */
package hu.jalmetra.EContentViewer.Activity.game;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.SpinnerTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemCrossWord;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DAO.GameItemDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTaskDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTypeDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.dialog.InfoDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class CrossWordGameActivity extends Activity {

	/**
	 * Rows of letter boxes go into llTable and the numbered clues into llDefinitions; both are
	 * filled by showQuiz.
	 */
	private LinearLayout llTable, llDefinitions;
	private RelativeLayout rlButtons;
	/**
	 * sTime holds the localized "your time" label read in onCreate.
	 */
	private  String lang, sTime;
	private GameTask task;
	private ImageView ivQuit;
	private GameItem gameItem;
	private TextView tvEvaluate, tvInfo;
	private int gameLevelId, gameId;
	/**
	 * start is the wall-clock moment play began (reset when the intro dialog closes), and
	 * gameEndTime is set by evaluate; their difference is the time shown in the completion dialog.
	 */
	private long start, gameEndTime;
	/**
	 * Set only by evaluate: the task's full score for a correct answer, otherwise 0.
	 */
	private int score;
	/**
	 * Read on the Timer thread at each tick and written from dialog callbacks on the UI thread;
	 * while true the countdown does not advance.
	 */
	private boolean pauseTimer = false;
	/**
	 * Switches the evaluate button from scoring to opening the completion dialog.
	 */
	private boolean evaluated = false;
	private String[] solution;
	/**
	 * One box per row, the one in the answer column, added in row order so their letters read the
	 * answer top to bottom.
	 */
	private List<TextView> answerBoxes;
	/**
	 * Every letter box grouped by row, so the text watcher can move focus to the neighbouring box
	 * in the same row.
	 */
	private List<List<TextView>> rows;
	private TextWatcher myTextWatcher;
	private TextView tvTime, tvTaskDescription;
	private List<TaskItemCrossWord> taskItems;
	private TaskItemCrossWord taskItem;
	private Timer timer;
	/**
	 * Remaining countdown in milliseconds, decremented on the Timer thread.
	 */
	private long time;
	private TimerTask timerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cross_word_game);
		sTime = getString(R.string.your_time);
		// Order matters: getQuiz must run first because initUI and showQuiz read task, gameItem
		// and taskItem, and start() needs tvEvaluate, which initBoard creates.
		getQuiz();
		initUI();
		showQuiz();
		start();

	}

	/**
	 * Records the start time, begins the countdown and hides the evaluate button until every
	 * answer box is filled.
	 */
	private void start() {
		start = System.currentTimeMillis();
		startTimer();
		hideEvaluateButton();
		// For item type 2 with a long HTML description, the description is shown first, and the
		// countdown stays paused until the player leaves the dialog.
		if (gameItem.getTypeId() == 2) {
			GameItem gameItemRec = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
			String content = gameItemRec.getLongDescriptionHTML();
			if (!TextUtils.isEmpty(content)) {
				this.pauseTimer = true;
				InfoDialog dialog = new InfoDialog(this, content, true) {

					@Override
					public void onForward() {
						pauseTimer = false;
						// Resetting start keeps reading time out of the elapsed time reported at
						// the end.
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
	 * Builds the top button bar: the background image is scaled to the screen width, and the time,
	 * evaluate, description and info views are sized and placed as fractions of that scaled image.
	 */
	private void initBoard() {
		rlButtons = (RelativeLayout) findViewById(R.id.rl_buttons);
		Bitmap original = BitmapFactory.decodeResource(getResources(), R.drawable.bg_game1);
		int originalWidth = original.getWidth();
		int originalHeight = original.getHeight();
		int actualWidth = ApplicationContext.getScreenDimension()[0];
		// The height is scaled to keep the aspect ratio; for example, a 720x200 image on a
		// 1080-pixel-wide screen becomes 1080x300.
		float factor = ((float) (originalHeight * actualWidth) / (float) originalWidth);
		int actualHeight = (int) factor;
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(original, actualWidth, actualHeight, false);
		int originalHeight2 = resizedBitmap.getHeight();
		// Each button is one sixth of the screen width and 0.5357 of the bar height; with the
		// numbers above that is 180 wide (1080*0.1667) and 160 high (300*0.5357 = 160.7,
		// truncated).
		int originalWidth2 = (int) (actualWidth * 0.1667);
		int originalHeight2x25 = (int) (originalHeight2 * 0.5357);
		// The cast assumes rlButtons sits inside a LinearLayout; any other parent type would throw
		// ClassCastException here.
		LayoutParams rlButtonLayoutParam = (LayoutParams) rlButtons.getLayoutParams();
		rlButtonLayoutParam.width = actualWidth;
		rlButtonLayoutParam.height = resizedBitmap.getHeight();
		rlButtons.setLayoutParams(rlButtonLayoutParam);
		rlButtons.setBackground(new BitmapDrawable(getResources(), resizedBitmap));

		tvTime = new TextView(this);
		tvTime.setGravity(Gravity.CENTER);
		tvTime.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
		tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tvTime.setText("");
		tvTime.setTextColor(getResources().getColor(R.color.text_dark));
		LinearLayout.LayoutParams lpTvTime = new LinearLayout.LayoutParams(originalWidth2, originalHeight2x25 / 2);
		tvTime.setLayoutParams(lpTvTime);
		// The clock is half a button high and centred horizontally by translation: (1080-180)/2 =
		// 450 pixels in, and 80 pixels down.
		tvTime.setTranslationX((actualWidth - originalWidth2) / 2);
		tvTime.setTranslationY(originalHeight2x25 / 2);

		tvEvaluate = new TextView(this);
		LinearLayout.LayoutParams lpTvEvaluate = new LinearLayout.LayoutParams(originalWidth2, originalHeight2x25);
		tvEvaluate.setLayoutParams(lpTvEvaluate);
		tvEvaluate.setGravity(Gravity.CENTER);
		tvEvaluate.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
		tvEvaluate.setTextColor(getResources().getColor(R.color.text_light));
		tvEvaluate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tvEvaluate.setBackgroundResource(R.drawable.active_button);
		// The children carry no layout rules, so each starts at the bar's top-left corner and is
		// positioned purely by these fractional translations of the scaled image.
		tvEvaluate.setTranslationX(actualWidth * 0.0657f);
		tvEvaluate.setTranslationY(originalHeight2 * 0.0255f);

		tvTaskDescription = new TextView(this);
		LinearLayout.LayoutParams lpTvDescription = new LinearLayout.LayoutParams(originalWidth2, originalHeight2x25);
		tvTaskDescription.setLayoutParams(lpTvDescription);
		tvTaskDescription.setBackgroundResource(R.drawable.active_button);
		tvTaskDescription.setGravity(Gravity.CENTER);
		tvTaskDescription.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-cr.ttf"), Typeface.BOLD);
		tvTaskDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tvTaskDescription.setTextColor(getResources().getColor(R.color.text_light));
		tvTaskDescription.setTranslationX(actualWidth * 0.5009f);
		tvTaskDescription.setTranslationY(originalHeight2 * 0.4413f);

		GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
		// The "?" button appears and opens the game type's description only when that description
		// is non-empty; otherwise it is hidden but still keeps its place.
		String description = gameType != null ? gameType.getDescription() + "" : "";
		if (!Toolkit.isNullOrEmpty(description)) {
			tvTaskDescription.setText("?");
			tvTaskDescription.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDescriptionDialog();
				}
			});
		} else {
			tvTaskDescription.setVisibility(View.INVISIBLE);
		}

		tvInfo = new TextView(this);
		LinearLayout.LayoutParams lpTvInfo = new LinearLayout.LayoutParams(originalWidth2, originalHeight2x25);
		tvInfo.setLayoutParams(lpTvInfo);
		tvInfo.setBackgroundResource(R.drawable.active_button);
		tvInfo.setGravity(Gravity.CENTER);
		tvInfo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
		tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tvInfo.setTextColor(getResources().getColor(R.color.text_light));
		tvInfo.setTranslationX(actualWidth * 0.675f);
		tvInfo.setTranslationY(originalHeight2 * 0.4413f);

		// Item types 2 and 3 get an info button when the item has a long HTML description, and the
		// button is hidden when that text is empty; other types leave tvInfo added without text or
		// click handler.
		switch (gameItem.getTypeId()) {
			case 2: {
				GameItem gameItemRec = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
				String content = gameItemRec.getLongDescriptionHTML();
				if (!TextUtils.isEmpty(content)) {
					tvInfo.setText(getString(R.string.info));
					tvInfo.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showInfoDialog();
						}
					});
				} else {
					tvInfo.setVisibility(View.INVISIBLE);
				}
			}
				break;
			case 3: {
				GameItem gameItemRec = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
				String content = gameItemRec.getLongDescriptionHTML();
				if (!TextUtils.isEmpty(content)) {
					tvInfo.setText(getString(R.string.info));
					tvInfo.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showInfoDialog();
						}
					});
				} else {
					tvInfo.setVisibility(View.INVISIBLE);
				}
			}
				break;
			default:
				break;
		}
		// Children added later are drawn on top of earlier ones wherever the translated views
		// overlap.
		rlButtons.addView(tvInfo);
		rlButtons.addView(tvTaskDescription);
		rlButtons.addView(tvTime);
		rlButtons.addView(tvEvaluate);
	}

	private void initUI() {
		initBoard();
		final TextView tvQuestion = (TextView) findViewById(R.id.tv_question);
		tvQuestion.setText(taskItem.getName());
		ivQuit = (ImageView) findViewById(R.id.iv_quit);
		ivQuit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showQuitDialog();
			}
		});
	}

	/**
	 * Intent extras that are missing default to 0 (lang to null); gameId and gameItemId are
	 * written onto the task because the saving code later reads them back from it.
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
		taskItems = task.getTaskItems();
		// One crossword variant is chosen at random for each launch; Random.nextInt throws
		// IllegalArgumentException if the task has no items.
		taskItem = taskItems.get(new Random().nextInt(taskItems.size()));
		gameItem = GameItemDAO.getInstance(this).selectById(gameItemId);
	}

	/**
	 * Builds one row per word, made of a number label followed by one editable box per letter of
	 * the answer, and then lists the numbered clues underneath in the same order.
	 */
	private void showQuiz() {
		solution = new String[taskItem.getWords().size()];
		answerBoxes = new ArrayList<TextView>();
		rows = new ArrayList<List<TextView>>();
		llDefinitions = (LinearLayout) findViewById(R.id.ll_definitions);
		llTable = (LinearLayout) findViewById(R.id.ll_table);
		// Boxes are a thirteenth of the screen width, for example 1080/13 = 83 pixels.
		int boxwidth = ApplicationContext.getScreenDimension()[0] / 13;
		int answerColumn = taskItem.getAnswerColumn();
		for (int j = 0; j < taskItem.getWords().size(); j++) {
			List<TextView> rowBoxes = new ArrayList<TextView>();
			LinearLayout row = new LinearLayout(this);
			LinearLayout.LayoutParams lpRow = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lpRow.bottomMargin = 10;
			row.setLayoutParams(lpRow);
			TextView tvNumber = new TextView(this);
			LayoutParams lpTvNumber = new LinearLayout.LayoutParams(boxwidth, boxwidth);
			// Columns are 1-based and each one is a box plus a 10-pixel margin, so the label's
			// right margin shifts the word to its start column; startColumn 3 with 83-pixel boxes
			// gives (10+83)*2 = 186 pixels.
			lpTvNumber.rightMargin = (10 + boxwidth) * (taskItem.getWords().get(j).getStartColumn() - 1);
			tvNumber.setLayoutParams(lpTvNumber);
			tvNumber.setGravity(Gravity.CENTER);
			tvNumber.setTextSize(18);
			tvNumber.setTextColor(getResources().getColor(R.color.black));
			tvNumber.setText((j + 1) + ".");
			row.addView(tvNumber);
			for (int k = 0; k < taskItem.getWords().get(j).getAnswer().length(); k++) {
				final int z = k;
				final int currentRow = j;
				String letter = String.valueOf(taskItem.getWords().get(j).getAnswer().charAt(k));
				final EditText et = new EditText(this);
				LayoutParams lpEt = new LinearLayout.LayoutParams(boxwidth, boxwidth);
				lpEt.rightMargin = 10;
				et.setLayoutParams(lpEt);
				et.setGravity(Gravity.CENTER);
				// The box whose index within the word equals answerColumn - startColumn lies in
				// the answer column; for example, answerColumn 5 and startColumn 3 mark the third
				// letter (index 2). A row whose word does not reach that column adds no answer
				// box.
				et.setBackgroundResource(z == answerColumn - taskItem.getWords().get(j).getStartColumn() ? R.drawable.bg_red_rounded : R.drawable.bg_grey_rounded);
				if (z == answerColumn - taskItem.getWords().get(j).getStartColumn()) {
					et.setBackgroundResource(R.drawable.bg_red_rounded);
					answerBoxes.add(et);
				}
				et.setTextColor(getResources().getColor(R.color.white));
				et.setTextSize(22);
				et.setPadding(0, 0, 0, 0);
				et.setTypeface(et.getTypeface(), Typeface.BOLD);
				try {
					// Reflection sets TextView's private cursor drawable field; any exception is
					// ignored and the box keeps the default cursor.
					Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
					f.setAccessible(true);
					f.set(et, R.drawable.cursor);
				} catch (Exception e) {

				}
				// Each box gets its own watcher that captures the box and its row index, keeping
				// one uppercase letter per box and moving focus along the row.
				myTextWatcher = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						if (s != null) {
							// Deleting a letter steps focus back to the previous box in the row,
							// and the evaluate button is hidden again once any answer box is
							// empty.
							if (s.length() == 0) {
								int selectedIndex = rows.get(currentRow).indexOf(et) - 1;
								if (selectedIndex > -1) {
									rows.get(currentRow).get(selectedIndex).requestFocus();
								}
								if (!isReady()) {
									hideEvaluateButton();
								}
							} else if (s.length() == 1) {
								// The listener is detached around setText because setText would
								// otherwise re-enter afterTextChanged; setSelection(1) then puts
								// the cursor after the letter.
								et.removeTextChangedListener(this);
								String temp = s.subSequence(0, s.length()).toString();
								et.setText(temp.toUpperCase());
								et.addTextChangedListener(this);
								et.setSelection(1);
								int selectedIndex = rows.get(currentRow).indexOf(et) + 1;
								if (selectedIndex < rows.get(currentRow).size()) {
									rows.get(currentRow).get(selectedIndex).requestFocus();
								}
								if (isReady()) {
									showEvaluateButton();
								}

							} else if (s.length() > 1) {
								// Keeps only the text after the first character, so typing into a
								// filled box replaces it: with the cursor after "A", typing "b"
								// gives "Ab", which is stored as "B".
								et.removeTextChangedListener(this);
								String temp = s.subSequence(1, s.length()).toString();
								et.setText(temp.toUpperCase());
								et.addTextChangedListener(this);
								et.setSelection(1);
								int selectedIndex = rows.get(currentRow).indexOf(et) + 1;
								if (selectedIndex < rows.get(currentRow).size()) {
									rows.get(currentRow).get(selectedIndex).requestFocus();
								}
								if (isReady()) {
									showEvaluateButton();
								}

							}

						}
					}
				};
				et.addTextChangedListener(myTextWatcher);

				row.addView(et);
				rowBoxes.add(et);

			}
			rows.add(rowBoxes);
			llTable.addView(row);
		}
		for (int i = 0; i < taskItem.getWords().size(); i++) {
			TextView tvDefinition = new TextView(this);
			LinearLayout.LayoutParams lpTvDefinition = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tvDefinition.setLayoutParams(lpTvDefinition);
			tvDefinition.setTextColor(getResources().getColor(R.color.black));
			tvDefinition.setTextSize(20);
			tvDefinition.setText((i + 1) + "." + taskItem.getWords().get(i).getDefinition());
			llDefinitions.addView(tvDefinition);
		}
	}

	/**
	 * True when every answer-column box holds text; with no answer boxes at all it returns true.
	 */
	private boolean isReady() {
		for (TextView tv : answerBoxes) {
			if (TextUtils.isEmpty(tv.getText().toString())) {
				return false;
			}
		}
		return true;
	}

	private int getScore() {
		return score;
	}

	/**
	 * Builds a fresh Timer and a task that, on each tick, takes one second off the remaining time
	 * unless paused and then updates the clock on the UI thread.
	 */
	private void initTimer() {
		timer = new Timer();
		// task time is in minutes, so 5 gives 5*60*1000 = 300000 ms.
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
							// Checked on the UI thread after each update; at zero the timer is
							// cancelled so no further ticks run, and the out-of-time dialog takes
							// over.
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

	private void updateTimer() {
		// Splits the remaining milliseconds into minutes and seconds; for example, 125000 ms shows
		// as "02:05".
		int mins = (int) ((time / 1000) / 60);
		int secs = (int) ((time - (mins * 1000 * 60)) / 1000);
		tvTime.setText(String.format("%02d", mins) + ":" + String.format("%02d", secs));
	}

	private void startTimer() {
		initTimer();
		// The first tick comes one second after scheduling, then one every second.
		timer.schedule(timerTask, 1000, 1000);
	}

	private void stopTimer() {
		// Timer.cancel may be called repeatedly, so cancelling again in onDestroy after an earlier
		// stop has no effect.
		timer.cancel();
	}

	private void showEvaluateButton() {
		tvEvaluate.setText(getString(R.string.evaluate));
		tvEvaluate.setVisibility(View.VISIBLE);
		// The same button does two jobs: before evaluation it stops the clock and scores the
		// round, and after evaluation it opens the completion dialog.
		tvEvaluate.setOnClickListener(new OnClickListener() {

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

	private void hideEvaluateButton() {
		tvEvaluate.setText("");
		tvEvaluate.setVisibility(View.INVISIBLE);
		tvEvaluate.setOnClickListener(null);
	}

	/**
	 * Joins the answer-column letters in row order and compares them to the item's answer ignoring
	 * case; a match earns the task's score, while a mismatch scores 0 and turns the boxes light
	 * red.
	 */
	private void evaluate() {
		this.evaluated = true;
		// Taken here so the reported time ends at evaluation rather than when the completion
		// dialog is opened.
		gameEndTime = System.currentTimeMillis();
		tvEvaluate.setText(getString(R.string.back));
		StringBuilder result = new StringBuilder();
		for (TextView tv : answerBoxes) {
			result.append(tv.getText().toString());
		}
		if (result.toString().equalsIgnoreCase(taskItem.getAnswer())) {
			score = task.getScore();
			for (TextView tv : answerBoxes) {
				tv.setBackgroundResource(R.drawable.bg_green_rounded);
				tv.setTextColor(getResources().getColor(R.color.white));
			}
		} else {
			score = 0;
			for (TextView tv : answerBoxes) {
				tv.setBackgroundResource(R.drawable.bg_light_red_rounded);
				tv.setTextColor(getResources().getColor(R.color.white));
			}
		}
	}

	private void back() {
		showCompletedDialog();
	}

	/**
	 * Shows the game type's description with a single OK button; both callbacks do nothing, and
	 * the countdown keeps running meanwhile.
	 */
	private void showDescriptionDialog() {
		GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
		String description = gameType != null ? gameType.getDescription() + "" : "";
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
	 * Reports the wall-clock time from start to evaluation, together with the score, and saves the
	 * result when OK is pressed.
	 */
	private void showCompletedDialog() {
		long diff = gameEndTime - start;
		// For example, a difference of 95000 ms gives 1 minute and 35 seconds; time spent in info
		// or quit dialogs is included here even though the countdown paused.
		int mins = (int) (diff / (60 * 1000));
		int secs = (int) ((diff - (mins * 1000 * 60)) / 1000);

		BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {

			@Override
			public void onSend() {
				// Loads the saved states and finds the one for this game and level, then adds this
				// task's item or overwrites an equal one; contains, indexOf and lastIndexOf depend
				// on the equals methods of GameState.Item and GameState.
				new SpinnerTask(CrossWordGameActivity.this, new Runnable() {
					@Override
					public void run() {
						List<GameState> gameStates = Prefs.getGameStates(getContext());
						GameState gState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
						if (gState != null) {
							gState.setTime(System.currentTimeMillis());
							GameState.Item itemToInsert = new GameState.Item();
							itemToInsert.gameItemId = task.getGameItemId();
							itemToInsert.gameTaskId = task.getId();
							itemToInsert.score = getScore();
							if (!gState.getCompletedItems().contains(itemToInsert)) {
								gState.getCompletedItems().add(itemToInsert);
							} else {
								gState.getCompletedItems().set(gState.getCompletedItems().indexOf(itemToInsert), itemToInsert);
							}
							gameStates.set(gameStates.lastIndexOf(gState), gState);
						} else {
							gState = new GameState();
							gState.setGameId(gameId);
							gState.setGameLevelId(gameLevelId);
							gState.setTime(System.currentTimeMillis());
							List<GameState.Item> completedItems = new ArrayList<GameState.Item>();
							GameState.Item itemToInsert = new GameState.Item();
							itemToInsert.gameItemId = task.getGameItemId();
							itemToInsert.gameTaskId = task.getId();
							itemToInsert.score = getScore();
							completedItems.add(itemToInsert);
							gState.setCompletedItems(completedItems);
							gameStates.add(gState);
						}
						// The whole list is written back before the activity reports RESULT_OK and
						// closes.
						Prefs.saveGameStates(getContext(), gameStates);
						setResult(Activity.RESULT_OK);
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
		// The congratulation prefix appears only when the score is above zero.
		String scoreStr = (score > 0 ? getString(R.string.congrat) + " " : "") + getString(R.string.your_time) + ": " + String.format("%02d", mins) + ":" + String.format("%02d", secs) + ". " + getString(R.string.your_score) + " " + score;
		dialog.setQuestion(scoreStr);
		// Not cancelable, so the player has to press the button, which saves the result and
		// finishes.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Shown when the countdown reaches zero; OK records this task with score 0 through the same
	 * save path as the completion dialog.
	 */
	private void showOutOfTimeDialog() {
		BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {

			@Override
			public void onSend() {
				new SpinnerTask(CrossWordGameActivity.this, new Runnable() {
					@Override
					public void run() {
						List<GameState> gameStates = Prefs.getGameStates(getContext());
						GameState gState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
						if (gState != null) {
							gState.setTime(System.currentTimeMillis());
							GameState.Item itemToInsert = new GameState.Item();
							itemToInsert.gameItemId = task.getGameItemId();
							itemToInsert.gameTaskId = task.getId();
							itemToInsert.score = 0;
							if (!gState.getCompletedItems().contains(itemToInsert)) {
								gState.getCompletedItems().add(itemToInsert);
							} else {
								gState.getCompletedItems().set(gState.getCompletedItems().indexOf(itemToInsert), itemToInsert);
							}
							gameStates.set(gameStates.lastIndexOf(gState), gState);
						} else {
							gState = new GameState();
							gState.setGameId(gameId);
							gState.setGameLevelId(gameLevelId);
							gState.setTime(System.currentTimeMillis());
							List<GameState.Item> completedItems = new ArrayList<GameState.Item>();
							GameState.Item itemToInsert = new GameState.Item();
							itemToInsert.gameItemId = task.getGameItemId();
							itemToInsert.gameTaskId = task.getId();
							itemToInsert.score = 0;
							completedItems.add(itemToInsert);
							gState.setCompletedItems(completedItems);
							gameStates.add(gState);
						}
						Prefs.saveGameStates(getContext(), gameStates);
						setResult(Activity.RESULT_OK);
						finish();
					}
				}) {}.start();
			}

			@Override
			public void onNegativeButtonClicked() {
			}
		};
		String question = getString(R.string.time_passed);
		dialog.setQuestion(question);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * The countdown pauses while the info dialog is open, and either button resumes it; start is
	 * not reset here.
	 */
	private void showInfoDialog() {
		GameItem gameItemRec = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
		String content = gameItemRec.getLongDescriptionHTML();
		pauseTimer = true;
		InfoDialog dialog = new InfoDialog(this, content, true) {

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
	 * Pauses the countdown while asking; confirming stops the timer and records the task with
	 * score 0, even after a correct evaluation, whereas cancelling resumes play.
	 */
	private void showQuitDialog() {
		pauseTimer = true;
		BaseDialog dialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {

			@Override
			public void onSend() {
				stopTimer();
				new SpinnerTask(CrossWordGameActivity.this, new Runnable() {

					@Override
					public void run() {
						List<GameState> gameStates = Prefs.getGameStates(getContext());
						GameState gState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
						if (gState != null) {
							gState.setTime(System.currentTimeMillis());
							GameState.Item itemToInsert = new GameState.Item();
							itemToInsert.gameItemId = task.getGameItemId();
							itemToInsert.gameTaskId = task.getId();
							itemToInsert.score = 0;
							if (!gState.getCompletedItems().contains(itemToInsert)) {
								gState.getCompletedItems().add(itemToInsert);
							} else {
								gState.getCompletedItems().set(gState.getCompletedItems().indexOf(itemToInsert), itemToInsert);
							}
							gameStates.set(gameStates.lastIndexOf(gState), gState);
						} else {
							gState = new GameState();
							gState.setGameId(gameId);
							gState.setGameLevelId(gameLevelId);
							gState.setTime(System.currentTimeMillis());
							List<GameState.Item> completedItems = new ArrayList<GameState.Item>();
							GameState.Item itemToInsert = new GameState.Item();
							itemToInsert.gameItemId = task.getGameItemId();
							itemToInsert.gameTaskId = task.getId();
							itemToInsert.score = 0;
							completedItems.add(itemToInsert);
							gState.setCompletedItems(completedItems);
							gameStates.add(gState);
						}
						Prefs.saveGameStates(getContext(), gameStates);
						setResult(Activity.RESULT_OK);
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
	 * Sends the back key through the quit confirmation, so leaving this way also records the task.
	 */
	@Override
	public void onBackPressed() {
		showQuitDialog();
	}

	@Override
	protected void onDestroy() {
		// Cancels the Timer so its thread stops posting clock updates to a destroyed activity.
		stopTimer();
		super.onDestroy();
	}



}
