/*
 * Robolectric tests that drive the game features from the synced tourist data to the game list
 * page, a game's page, the task board, the task screens and the scoreboard. The page's JavaScript
 * actions are called by name through callPage, and each started screen is launched from the intent
 * it left behind. Static state is shared across steps: the Conn.GAMES_DOWNLOAD_AT_START flag, the
 * game saves kept in Prefs and the level states held by the GameUtil singleton. The helpers at the
 * end reach a game page, simulate the QR scanner, lay out the board's list so its rows exist, and
 * read or click the latest dialog.
 */
package hu.jalmetra.plebaniatemplom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import hu.jalmetra.EContentViewer.Activity.GameScoresActivity;
import hu.jalmetra.EContentViewer.Activity.GameStatesActivity;
import hu.jalmetra.EContentViewer.Activity.game.CrossWordGameActivity;
import hu.jalmetra.EContentViewer.Activity.game.QuizGameActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.GameSave;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTaskDAO;
import hu.jalmetra.plebaniatemplom.Activity.MyContentViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Games: the game data sync, the game list and game page, the task board and the scoreboard.
 */
public class GamesTest extends AppTestBase {

	/**
	 * The flag is static, so a test that clears it would leak into every later test in the same
	 * JVM without this reset.
	 */
	@After
	public void downloadAtStart() {
		Conn.GAMES_DOWNLOAD_AT_START = true;
	}

	@Test
	public void syncStoresTheGamesAndTheirPacks() throws Exception {
		MyContentViewActivity home = startApp();
		syncTouristData(home);
		assertTrue(GameDAO.getInstance(home).selectAllIds("en").contains(1401));
		waitUntil(() -> GameDAO.getInstance(home).selectByIdAndLang(1401, "en") != null); // a shared-DB close race elsewhere
		assertEquals(2, GameDAO.getInstance(home).selectByIdAndLang(1401, "en").getLevels().size());
		assertEquals(15, (int) GameTaskDAO.getInstance(home).selectById(14011, 140162, 140112).getGameType());
		assertTrue(ApplicationContext.isGameExists(1402));
	}

	@Test
	public void gameListOpensTheGamePageWhoseLevelStartsTheBoard() throws Exception {
		// The sync already put the game on the device, so its page offers both levels to launch
		// and no download.
		MyContentViewActivity page = gamePage(1401);
		assertTrue(html(page), html(page).contains("<h1>Church explorer</h1>"));
		assertTrue(html(page), html(page).contains("launchGame(1401,14011)") && html(page).contains("launchGame(1401,14012)"));
		assertFalse(html(page), html(page).contains("downloadGame("));

		// 14012 is the game's second level, and the board must carry it as level_id.
		callPage(page, "launchGame", 1401, 14012);
		// Robolectric only records started intents, so the board is launched by hand from the one
		// the page started.
		GameStatesActivity board = launch(nextStarted(page));
		assertEquals(14012, board.getIntent().getIntExtra("level_id", 0));
		assertEquals("[Station 1, Station 2]", taskNames(board).toString());
	}

	@Test
	public void deleteThenDownloadThenUpdateAGame() throws Exception {
		// With the download at start off, the sync leaves game 1401 absent, so its page must offer
		// the download.
		Conn.GAMES_DOWNLOAD_AT_START = false;
		MyContentViewActivity page = gamePage(1401);
		assertFalse(ApplicationContext.isGameExists(1401));
		assertTrue(html(page), html(page).contains("downloadGame(1401)"));

		callPage(page, "downloadGame", 1401);
		// The download runs in the background; it is finished once the refreshed page offers the
		// delete instead.
		waitUntil(() -> html(page).contains("deleteGame('1401')"));
		assertTrue(html(page), html(page).contains("launchGame(1401,14011)"));
		assertEquals(12, GameDAO.getInstance(page).selectByIdAndLang(1401, "en").getItems().size());

		GameDAO.getInstance(page).setUpdate(1401, true); // the sync saw a newer version on the server
		// The page's HTML is built when it loads, so it is rebuilt to show the new update flag.
		page.refreshContent();
		assertTrue(html(page), html(page).contains("updateGame('1401')"));
		callPage(page, "updateGame", "1401");
		waitUntil(() -> !html(page).contains("updateGame("));

		// No wait follows, so deleting is expected to complete within the call.
		callPage(page, "deleteGame", "1401");
		assertFalse(ApplicationContext.isGameExists(1401));
		assertTrue(html(page), html(page).contains("downloadGame(1401)"));
	}

	@Test
	public void qrBoardPlaysScannedTasksAndTheLevelEndSavesTheScore() throws Exception {
		MyContentViewActivity page = gamePage(1402);
		callPage(page, "launchGame", 1402, 14021);
		GameStatesActivity board = launch(nextStarted(page));

		// An unknown code starts no task and shows only the notice dialog.
		scan(board, "NO-SUCH-CODE");
		assertEquals("This QR code is not valid.", dialogText());

		// The code G140251 maps to the quiz task 140201 of level 14021.
		Intent task = scan(board, "G140251");
		assertEquals(QuizGameActivity.class.getName(), task.getComponent().getClassName());
		assertEquals(140201, task.getIntExtra("task_id", 0));
		QuizGameActivity quiz = launch(task);
		GameTasksTest.answerQuiz(quiz, "1750");
		// The task's result is not routed back automatically, so the board gets RESULT_OK for the
		// task's intent by hand; the answer "1750" is worth 10 points.
		shadowOf(board).receiveResult(task, Activity.RESULT_OK, null);
		assertEquals("Score: 10", ((TextView) board.findViewById(R.id.tv_title)).getText().toString());

		// A task already done cannot be started again by rescanning its code.
		scan(board, "G140251");
		assertEquals("You have already completed this task.", dialogText());

		task = scan(board, "G140252");
		CrossWordGameActivity crossWord = launch(task);
		crossWord.onBackPressed(); // gives the task up: 0 points
		clickDialog();
		waitUntil(crossWord::isFinishing);
		shadowOf(board).receiveResult(task, Activity.RESULT_OK, null);
		// Once the last task returns, the level ends and a dialog shows the total of 10 and "Try
		// again!".
		assertTrue(dialogText(), dialogText().contains("10") && dialogText().contains("Try again!"));
		clickDialog();
		assertTrue(board.isFinishing());
		// A finished level drops its saved state and adds a GameSave whose first item holds the
		// score.
		assertNull(GameUtil.getInstance().getStateOfGame(1402, 14021));
		GameSave save = Prefs.getGameSaves(board).get(0);
		assertEquals("Beginner", save.getLevelName());
		assertEquals(10, save.getItems().get(0).score);

		// the game page now offers the scoreboard
		page.refreshContent();
		callPage(page, "showScoreBoard", 1402, 0);
		assertEquals(GameScoresActivity.class.getName(), nextStarted(page).getComponent().getClassName());
	}

	@Test
	public void boardButtonsAndNewGame() throws Exception {
		MyContentViewActivity page = gamePage(1401);
		callPage(page, "launchGame", 1401, 14012);
		GameStatesActivity board = launch(nextStarted(page));
		clickText(board.getWindow().getDecorView(), "Game description");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Intent task = tapTask(board, "Station 1");
		QuizGameActivity quiz = launch(task);
		GameTasksTest.answerQuiz(quiz, "1650");
		shadowOf(board).receiveResult(task, Activity.RESULT_OK, null);
		// The answer "1650" scores 0, yet the task still counts as done, as the next line checks.
		assertEquals("Score: 0", ((TextView) board.findViewById(R.id.tv_title)).getText().toString());
		assertNull(tapTask(board, "Station 1")); // done tasks do not start again
		// Pausing closes the board but keeps the level's state for the page to continue.
		clickText(board.getWindow().getDecorView(), "Pause");
		assertTrue(board.isFinishing());

		// the paused level is continued from the page, or dropped by a new game
		page.refreshContent();
		// While a level is paused, the page offers "continue" and a new game instead of launching
		// the first level.
		assertTrue(html(page), html(page).contains("newGame(1401)") && html(page).contains("continue"));
		assertFalse(html(page), html(page).contains("launchGame(1401,14011)"));
		callPage(page, "newGame", 1401);
		// A new game drops every saved level state of the game, so the page offers the launch
		// again.
		assertTrue(GameUtil.getInstance().getStatesOfGame(1401).isEmpty());
		assertTrue(html(page), html(page).contains("launchGame(1401,14011)"));
	}

	@Test
	public void scoreboardSharesUploadsRanksAndDeletesOnlyItsOwnScores() throws Exception {
		MyContentViewActivity home = startApp();
		syncTouristData(home);
		// Two saves belong to game 1401, one per level, and one to game 1402; only the first two
		// should appear below.
		Prefs.saveGameSaves(home, new ArrayList<>(java.util.Arrays.asList(
				save(1401, 14011, "Beginner", 30, 1000), save(1401, 14012, "Advanced", 20, 2000), save(1402, 14021, "Beginner", 5, 3000))));
		Intent intent = new Intent(home, GameScoresActivity.class).putExtra("game_id", 1401).putExtra("lang", "en");
		GameScoresActivity scores = launch(intent);
		ViewGroup rows = scores.findViewById(R.id.ll_container);
		assertEquals(4, rows.getChildCount()); // two level titles, a row each

		// Child 1 is the Beginner row (30 points) and child 3 the Advanced row (20 points).
		rows.getChildAt(1).findViewById(R.id.iv_share).performClick();
		// The started intent is a chooser wrapping the ACTION_SEND share.
		Intent share = nextStarted(scores).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Church explorer - Beginner: Your score: 30", share.getStringExtra(Intent.EXTRA_TEXT));

		rows.getChildAt(1).findViewById(R.id.iv_upload).performClick();
		waitUntil(() -> "Your score has been uploaded.".equals(ShadowToast.getTextOfLatestToast()));
		rows.getChildAt(3).findViewById(R.id.iv_upload).performClick();
		// The toast text would match the first upload's toast, so the second upload is confirmed
		// on the server's ranking.
		waitUntil(() -> Conn.getGameRanking(1401, 0).size() == 2);
		clickText(scores.getWindow().getDecorView(), "Online ranking");
		// The online view replaces the four local rows with one text row per ranked score.
		waitUntil(() -> rows.getChildCount() == 2);
		assertEquals("1. Player  30", ((TextView) rows.getChildAt(0)).getText().toString());
		assertEquals("2. Player  20", ((TextView) rows.getChildAt(1)).getText().toString());
		clickText(scores.getWindow().getDecorView(), "My scores");
		assertEquals(4, rows.getChildCount());

		rows.getChildAt(3).findViewById(R.id.iv_delete).performClick();
		assertEquals(2, rows.getChildCount());
		List<GameSave> left = Prefs.getGameSaves(scores);
		assertEquals(2, left.size());
		// Deleting the Advanced row removes only that save; the game 1401 Beginner save stays
		// first and game 1402's save second.
		assertEquals(1402, left.get(1).getGameId()); // the other game's score stays

		setNetwork(-1);
		rows.getChildAt(1).findViewById(R.id.iv_upload).performClick();
		// With the network off, the upload sends nothing, so the ranking still holds two entries.
		assertEquals(2, Conn.getGameRanking(1401, 0).size()); // offline: nothing is sent
	}

	@Test
	public void uploadToAServerThatFailsSaysSo() throws Exception {
		MyContentViewActivity home = startApp();
		syncTouristData(home);
		Prefs.saveGameSaves(home, new ArrayList<>(java.util.Collections.singletonList(save(1401, 14011, "Beginner", 30, 1000))));
		GameScoresActivity scores = launch(new Intent(home, GameScoresActivity.class).putExtra("game_id", 1401).putExtra("lang", "en"));
		// The base URL is pointed at an unknown path on the local test server after the scoreboard
		// opens, so the click's upload fails.
		ApplicationContext.getInstance().setUrl("http://127.0.0.1:" + server.port() + "/missing/");
		((ViewGroup) scores.findViewById(R.id.ll_container)).getChildAt(1).findViewById(R.id.iv_upload).performClick();
		waitUntil(() -> "Uploading the score failed.".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Builds a save holding one "Player" item; game 1401 is named "Church explorer" and any other
	 * id "Quick quiz".
	 */
	private static GameSave save(int gameId, int levelId, String levelName, int score, long time) {
		GameSave save = new GameSave();
		save.setGameId(gameId);
		save.setGameLevelId(levelId);
		save.setLevelName(levelName);
		save.setGameName(gameId == 1401 ? "Church explorer" : "Quick quiz");
		GameSave.GameSaveItem item = new GameSave.GameSaveItem();
		item.name = "Player";
		item.score = score;
		item.time = time;
		save.setItems(new ArrayList<>(java.util.Collections.singletonList(item)));
		return save;
	}

	/** Starts the app, syncs, and opens the game's page from the side menu's game list. */
	static MyContentViewActivity gamePage(int gameId) throws Exception {
		MyContentViewActivity home = startApp();
		syncTouristData(home);
		MyContentViewActivity list = launch(menu(home, "PAGE#361#"));
		// The sync must have stored the game's thumbnail in the games folder, and the list must
		// show it as the image.
		assertTrue(html(list), html(list).contains("navigateGameContent(" + gameId + ", 360)"));
		File thumb = new File(ApplicationContext.getGamesDir(), gameId + ".jpg");
		assertTrue(html(list), thumb.isFile() && html(list).contains("<img src=\"" + thumb));
		callPage(list, "navigateGameContent", gameId, 360);
		return launch(nextStarted(list));
	}

	/** The scan button, and the host's scanner answering with the code. */
	private static Intent scan(GameStatesActivity board, String code) throws Exception {
		clickText(board.getWindow().getDecorView(), "Scan code");
		// The board hands scanning to an external scanner through its SCAN intent.
		Intent scanner = nextStarted(board);
		assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
		shadowOf(board).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		// Returns the screen started after the scan, or null when none was, as for an invalid or
		// repeated code.
		return shadowOf(board).getNextStartedActivity();
	}

	private static List<String> taskNames(GameStatesActivity board) {
		List<String> names = new ArrayList<>();
		RecyclerView rv = board.findViewById(R.id.rv_states);
		// Without a measure and layout pass the RecyclerView has no child views, and the loop
		// below would read nothing.
		rv.measure(0, 0);
		rv.layout(0, 0, 1080, 1920);
		for (int i = 0; i < rv.getChildCount(); i++) {
			names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
		}
		return names;
	}

	/** Taps the board's task row; returns the task screen it starts, if any. */
	static Intent tapTask(GameStatesActivity board, String name) {
		RecyclerView rv = board.findViewById(R.id.rv_states);
		// Called only to lay out the list so its rows exist.
		taskNames(board);
		for (int i = 0; i < rv.getChildCount(); i++) {
			if (((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString().equals(name)) {
				rv.getChildAt(i).performClick();
			}
		}
		// Every row with the given name is clicked; null comes back when none started a screen.
		return shadowOf(board).getNextStartedActivity();
	}

	/**
	 * Searches the view tree depth first and clicks every TextView, buttons included, whose text
	 * matches exactly.
	 */
	static void clickText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			view.performClick();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clickText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/**
	 * Reads the message view of the latest dialog; it fails if no dialog was shown.
	 */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return ((TextView) d.findViewById(R.id.textView)).getText().toString();
	}

	/** The latest dialog's first button. */
	static void clickDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSend).performClick();
	}

	@Test
	public void syncsWithNothingChangedKeepEveryGameOfEveryLanguage() throws Exception {
		MyContentViewActivity home = startApp();
		for (int i = 0; i < 3; i++) {
			// A TreeSet sorts the union of both languages' ids, so the string comparison does not
			// depend on row order.
			syncTouristData(home); // the second and third find nothing changed on the server
			TreeSet<Integer> ids = new TreeSet<>(GameDAO.getInstance(home).selectAllIds("hu"));
			ids.addAll(GameDAO.getInstance(home).selectAllIds("en"));
			assertEquals("sync " + (i + 1), "[1301, 1302, 1401, 1402]", ids.toString());
		}
	}
}
