/*
 * Plays each task type of game 1401's first level through its own screen and checks the score the
 * app saves. task() opens the game page, starts the game through the bridge and taps a station on
 * the task board, returning the task's intent; each test launches that intent twice, once solving
 * it and once failing or giving up. score() reads the result back from GameUtil's saved state by
 * the intent's task id. evaluate() and quit() end a screen through its buttons and dialogs and
 * wait for the activity to finish, so the score is stored before it is read, while the other
 * helpers make the clicks, drags, card flips and puzzle moves each screen needs.
 */
package hu.jalmetra.plebaniatemplom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.plebaniatemplom.Activity.MyContentViewActivity;

import static hu.jalmetra.plebaniatemplom.GamesTest.clickDialog;
import static hu.jalmetra.plebaniatemplom.GamesTest.clickText;
import static hu.jalmetra.plebaniatemplom.GamesTest.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task screens of game 1401's first level, each played from the task board to its score: a
 * right answer (the task's 10 points), then a wrong one (0). Memory and slider score by the time
 * left, so a solved one scores above 0, a given-up one 0.
 */
public class GameTasksTest extends AppTestBase {

	@Test
	public void quiz() throws Exception {
		Intent task = task("Station 1");
		// The same intent is launched again, so the second, wrong answer replaces the stored 10
		// with 0.
		answerQuiz(launch(task), "1750");
		assertEquals(10, score(task));
		answerQuiz(launch(task), "1850");
		assertEquals(0, score(task));
	}

	@Test
	public void yesNoQuiz() throws Exception {
		Intent task = task("Station 10");
		Activity a = launch(task);
		// Only the first row's statement is answered, once with its true image and once with its
		// false one.
		ViewGroup row = (ViewGroup) ((ViewGroup) a.findViewById(R.id.ll_container)).getChildAt(0);
		row.findViewById(R.id.iv_true).performClick();
		evaluate(a);
		assertEquals(10, score(task));
		a = launch(task);
		((ViewGroup) a.findViewById(R.id.ll_container)).getChildAt(0).findViewById(R.id.iv_false).performClick();
		evaluate(a);
		assertEquals(0, score(task));
	}

	@Test
	public void typeQuiz() throws Exception {
		Intent task = task("Station 11");
		Activity a = launch(task);
		((EditText) a.findViewById(R.id.et_answer)).setText("14");
		evaluate(a);
		assertEquals(10, score(task));
		a = launch(task);
		((EditText) a.findViewById(R.id.et_answer)).setText("12");
		evaluate(a);
		assertEquals(0, score(task));
	}

	@Test
	public void scratch() throws Exception {
		Intent task = task("Station 8");
		Activity a = launch(task);
		// Picks the Tower option; Gate, picked in the second run, scores 0.
		clickText(a.getWindow().getDecorView(), "Tower");
		evaluate(a);
		assertEquals(10, score(task));
		a = launch(task);
		clickText(a.getWindow().getDecorView(), "Gate");
		evaluate(a);
		assertEquals(0, score(task));
	}

	@Test
	public void hangman() throws Exception {
		Intent task = task("Station 6");
		Activity a = launch(task);
		// These letters fill the whole word; two seconds of idle let the delayed result dialog
		// appear before clickDialog confirms it.
		for (String letter : new String[] {"P", "S", "A", "L", "M"}) {
			clickText(a.getWindow().getDecorView(), letter);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		clickDialog();
		waitUntil(a::isFinishing);
		assertEquals(10, score(task));
		a = launch(task);
		// The dialog shown by the previous run is kept to prove that no new one appears while
		// lives remain.
		Dialog shown = ShadowDialog.getLatestDialog();
		// A wrong key costs one life once: tapped again, it costs none
		for (String letter : new String[] {"B", "B", "C", "D", "E", "F"}) {
			clickText(a.getWindow().getDecorView(), letter);
		}
		// B, C, D, E and F are five distinct wrong keys, the second B costing nothing, so no end
		// dialog yet; G, the sixth, ends the game with 0.
		assertSame(shown, ShadowDialog.getLatestDialog());
		clickText(a.getWindow().getDecorView(), "G");
		clickDialog();
		waitUntil(a::isFinishing);
		assertEquals(0, score(task));
	}

	/** Checks the answer with the text, evaluates and confirms the result. */
	static void answerQuiz(Activity quiz, String answer) throws Exception {
		// Walks the whole view tree; answer must equal the option's text exactly.
		find(quiz.getWindow().getDecorView(), answer, quiz);
		evaluate(quiz);
	}

	private static void find(View view, String answer, Activity quiz) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(answer)) {
			// In the matched text's parent every child that is not a TextView is clicked, which
			// selects that option.
			ViewGroup slot = (ViewGroup) view.getParent();
			for (int i = 0; i < slot.getChildCount(); i++) {
				if (!(slot.getChildAt(i) instanceof TextView)) {
					slot.getChildAt(i).performClick();
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), answer, quiz);
			}
		}
	}

	@Test
	public void memory() throws Exception {
		Intent task = task("Station 3");
		Activity a = launch(task);
		// Cells are collected row by row from ll_container; matching cards are found by comparing
		// their tags.
		List<View> cells = new ArrayList<>();
		ViewGroup board = a.findViewById(R.id.ll_container);
		for (int i = 0; i < board.getChildCount(); i++) {
			for (int j = 0; j < ((ViewGroup) board.getChildAt(i)).getChildCount(); j++) {
				cells.add(((ViewGroup) board.getChildAt(i)).getChildAt(j));
			}
		}
		View first = cells.get(0);
		View other = cells.stream().filter(c -> c != first && c.getTag() != first.getTag()).findFirst().get();
		flip(first);
		flip(other);
		flip(first); // no pair: both turn back
		// After the mismatch turned both back, first is flipped again and then its pair, so the
		// pair is removed and first becomes INVISIBLE.
		flip(first);
		flip(cells.stream().filter(c -> c != first && c.getTag() == first.getTag()).findFirst().get());
		assertEquals(View.INVISIBLE, first.getVisibility());
		flip(other);
		// Matching other's pair ends the board, and the result dialog is read right after.
		flip(cells.stream().filter(c -> c != other && c.getTag() == other.getTag()).findFirst().get());
		// The dialog text ends with the score after its last space; replaceAll keeps only that, so
		// a text ending in " 37" gives 37.
		int shown = Integer.parseInt(dialogText().replaceAll(".* ", ""));
		clickDialog();
		waitUntil(a::isFinishing);
		assertTrue(shown > 0);
		assertEquals(shown, score(task));
		// Giving up through quit stores 0 for the same task.
		quit(launch(task));
		assertEquals(0, score(task));
	}

	@Test
	public void slider() throws Exception {
		Intent task = task("Station 4");
		Activity a = launch(task);
		// Tiles are read row by row from ll1 to ll4, so index i is row i / 4 and column i % 4;
		// each tag is the cell the tile belongs in, and tag 15 marks the empty cell.
		View[] tiles = new View[16];
		int[] rows = {R.id.ll1, R.id.ll2, R.id.ll3, R.id.ll4};
		int[] state = new int[16];
		int empty = 0;
		for (int i = 0; i < 16; i++) {
			tiles[i] = ((ViewGroup) a.findViewById(rows[i / 4])).getChildAt(i % 4);
			state[i] = (Integer) tiles[i].getTag();
			empty = state[i] == 15 ? i : empty;
		}
		List<Integer> moves = new ArrayList<>();
		// Iterative deepening: each pass allows one more move until solve() finds a path, so the
		// path found is a shortest one.
		for (int depth = 0; !solve(state, empty, -1, depth, moves); depth++) {
		}
		// Each position is the tile clicked, which slides into the empty cell next to it.
		for (int pos : moves) {
			tiles[pos].performClick();
		}
		int shown = Integer.parseInt(dialogText().replaceAll(".* ", ""));
		clickDialog();
		waitUntil(a::isFinishing);
		assertTrue(shown > 0);
		assertEquals(shown, score(task));
		quit(launch(task));
		assertEquals(0, score(task));
	}

	@Test
	public void letterShuffle() throws Exception {
		Intent task = task("Station 5");
		Activity a = launch(task);
		// Each tap takes the first letter tile showing that character; the second run taps the
		// same letters in the wrong order.
		for (char c : "BELL".toCharArray()) {
			pickLetter(a, c);
		}
		evaluate(a);
		assertEquals(10, score(task));
		a = launch(task);
		for (char c : "LLEB".toCharArray()) {
			pickLetter(a, c);
		}
		evaluate(a);
		assertEquals(0, score(task));
	}

	@Test
	public void wordSearch() throws Exception {
		Intent task = task("Station 7");
		Activity a = launch(task);
		ViewGroup grid = a.findViewById(R.id.ll_letters);
		// Cells are (row, column): three cells along row 0 are no word, so the first cell stays
		// VISIBLE; four make a word and hide it.
		drag(grid, new int[][] {{0, 0}, {0, 1}, {0, 2}});
		assertEquals(View.VISIBLE, cell(grid, 0, 0).getVisibility()); // "BEL" is no word
		drag(grid, new int[][] {{0, 0}, {0, 1}, {0, 2}, {0, 3}});
		assertEquals(View.INVISIBLE, cell(grid, 0, 0).getVisibility());
		// The second word runs down column 0 from row 1; finding both words brings the end dialog.
		drag(grid, new int[][] {{1, 0}, {2, 0}, {3, 0}, {4, 0}});
		clickDialog();
		waitUntil(a::isFinishing);
		assertEquals(10, score(task));
		a = launch(task);
		drag(a.findViewById(R.id.ll_letters), new int[][] {{0, 0}, {0, 1}, {0, 2}, {0, 3}});
		quit(a); // one word of two found
		assertEquals(0, score(task));
	}

	@Test
	public void order() throws Exception {
		Intent task = task("Station 9");
		Activity a = launch(task);
		// sortAs drags each wanted item onto the one now at its place; this order scores 10, the
		// first two swapped score 0.
		sortAs(a, "Advent", "Christmas", "Easter");
		evaluate(a);
		assertEquals(10, score(task));
		a = launch(task);
		sortAs(a, "Christmas", "Advent", "Easter");
		evaluate(a);
		assertEquals(0, score(task));
	}

	@Test
	public void crossword() throws Exception {
		Intent task = task("Station 12");
		Activity a = launch(task);
		// Each word fills one row of ll_table; the second run changes one letter of the last word.
		fill(a, "AMEN", "ALTAR", "SAINT", "PSALM");
		evaluate(a);
		assertEquals(10, score(task));
		a = launch(task);
		fill(a, "AMEN", "ALTAR", "SAINT", "PEALM");
		evaluate(a);
		assertEquals(0, score(task));
	}

	/** Clicks a card and lets its flip run. */
	private static void flip(View v) {
		v.performClick();
		// One second of idle lets the flip and any delayed turn-back run before the next click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Finds slides that put every tile (tag) on its own cell; 15 is the empty one. */
	private static boolean solve(int[] s, int empty, int prev, int depth, List<Integer> path) {
		// h sums each tile's row and column distance from its target cell, skipping the empty
		// cell; tag 5 at index 0 adds |0-1| + |0-1| = 2.
		int h = 0;
		for (int i = 0; i < 16; i++) {
			h += s[i] == 15 ? 0 : Math.abs(i / 4 - s[i] / 4) + Math.abs(i % 4 - s[i] % 4);
		}
		// A slide moves one tile by one cell, so h never exceeds the moves left; a branch stops
		// once h passes the remaining depth, and h == 0 means solved.
		if (h == 0 || h > depth) {
			return h == 0;
		}
		// Candidates are the cells above, below, left and right of the empty cell; a row edge
		// gives -1, and -1 or an index past 15 is skipped.
		for (int p : new int[] {empty - 4, empty + 4, empty % 4 > 0 ? empty - 1 : -1, empty % 4 < 3 ? empty + 1 : -1}) {
			// p != prev stops a move that would undo the one just made.
			if (p >= 0 && p < 16 && p != prev) {
				// The tile at p slides into the empty cell and p becomes empty; the path records
				// p, the cell to click.
				s[empty] = s[p];
				s[p] = 15;
				path.add(p);
				if (solve(s, p, empty, depth - 1, path)) {
					return true;
				}
				// On failure the move is undone in both path and array, so the caller's state is
				// as it was.
				path.remove(path.size() - 1);
				s[p] = s[empty];
				s[empty] = 15;
			}
		}
		return false;
	}

	/**
	 * Does nothing when no tile shows the letter.
	 */
	private static void pickLetter(Activity a, char c) {
		ViewGroup letters = a.findViewById(R.id.fl_letters);
		for (int i = 0; i < letters.getChildCount(); i++) {
			if (((TextView) letters.getChildAt(i)).getText().toString().equals(String.valueOf(c))) {
				letters.getChildAt(i).performClick();
				return;
			}
		}
	}

	private static View cell(ViewGroup grid, int row, int col) {
		return ((ViewGroup) grid.getChildAt(row)).getChildAt(col);
	}

	/** A finger drawn over the grid's cells (row, column). */
	private static void drag(ViewGroup grid, int[][] path) {
		// Each cell is touched at its on-screen centre: DOWN at the first, MOVE at the others, and
		// UP at the last ends the drag.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < path.length; i++) {
			View c = cell(grid, path[i][0], path[i][1]);
			int[] p = new int[2];
			c.getLocationOnScreen(p);
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					p[0] + c.getWidth() / 2f, p[1] + c.getHeight() / 2f, 0));
			if (i == path.length - 1) {
				grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p[0] + c.getWidth() / 2f, p[1] + c.getHeight() / 2f, 0));
			}
		}
		// Idling lets the found word's result and any dialog it posts run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the items into the given order, one swap at a time. */
	private static void sortAs(Activity a, String... order) {
		ViewGroup list = a.findViewById(R.id.rl_container);
		a.onWindowFocusChanged(true); // the laid out window gets the focus
		for (int i = 0; i < order.length; i++) {
			// want is found by text and here by screen position, since dragged items move; the
			// drag is DOWN, a one-pixel MOVE to start it, a MOVE to here's centre and UP.
			TextView want = find(list, order[i]);
			TextView here = at(list, i);
			if (want != here) {
				long t = SystemClock.uptimeMillis();
				int[] from = center(want);
				int[] to = center(here);
				want.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
				want.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, from[0], from[1] + 1, 0));
				want.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
				want.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to[0], to[1], 0));
				// One second lets the swap settle before the next positions are read.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			}
		}
	}

	private static TextView find(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i)).getText().toString().equals(text)) {
				return (TextView) list.getChildAt(i);
			}
		}
		// Returns null when no item has that text.
		return null;
	}

	/** The item shown at the index-th place from the top. */
	private static TextView at(ViewGroup list, int index) {
		List<TextView> items = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			items.add((TextView) list.getChildAt(i));
		}
		// Sorting by getY gives the order on screen, which can differ from the child order after
		// swaps.
		items.sort((x, y) -> Float.compare(x.getY(), y.getY()));
		return items.get(index);
	}

	private static int[] center(View v) {
		int[] p = new int[2];
		v.getLocationOnScreen(p);
		// The view's centre in screen coordinates: its top-left corner plus half its size.
		return new int[] {p[0] + v.getWidth() / 2, p[1] + v.getHeight() / 2};
	}

	/** Types the words into the crossword's rows. */
	private static void fill(Activity a, String... words) {
		ViewGroup table = a.findViewById(R.id.ll_table);
		for (int r = 0; r < words.length; r++) {
			ViewGroup row = (ViewGroup) table.getChildAt(r);
			for (int k = 0; k < words[r].length(); k++) {
				((EditText) row.getChildAt(k + 1)).setText(String.valueOf(words[r].charAt(k)));
			}
		}
	}

	/** The quit button and its "Yes": the task is given up. */
	private static void quit(Activity a) throws Exception {
		// Quitting asks for confirmation; clickDialog answers it and the screen finishes.
		a.findViewById(R.id.iv_quit).performClick();
		clickDialog();
		waitUntil(a::isFinishing);
	}

	/** The evaluate button, its "back" label, then the result dialog's OK: the score is stored. */
	static void evaluate(Activity a) throws Exception {
		clickText(a.getWindow().getDecorView(), "Evaluate");
		clickText(a.getWindow().getDecorView(), "Back");
		clickDialog();
		waitUntil(a::isFinishing);
		// RESULT_OK shows the screen ended through evaluation and not by quitting.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	/** The task screen the board of game 1401's first level starts for the station. */
	private static Intent task(String station) throws Exception {
		// gamePage comes from GamesTest; launchGame gets ids 1401 and 14011, the board it starts
		// is launched, and tapTask returns the intent of the station's task.
		MyContentViewActivity page = GamesTest.gamePage(1401);
		callPage(page, "launchGame", 1401, 14011);
		return GamesTest.tapTask(launch(nextStarted(page)), station);
	}

	private static int score(Intent task) {
		// Looks through the completed items kept for 1401 and 14011 for the one with the intent's
		// task_id.
		GameState state = GameUtil.getInstance().getStateOfGame(1401, 14011);
		for (GameState.Item item : state.getCompletedItems()) {
			if (item.gameTaskId == task.getIntExtra("task_id", 0)) {
				return item.score;
			}
		}
		// -1 means the task has no completed entry; no assertion here expects it.
		return -1;
	}
}
