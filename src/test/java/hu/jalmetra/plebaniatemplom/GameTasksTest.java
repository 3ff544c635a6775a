package hu.jalmetra.plebaniatemplom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.plebaniatemplom.Activity.MyContentViewActivity;

import static hu.jalmetra.plebaniatemplom.GamesTest.clickDialog;
import static hu.jalmetra.plebaniatemplom.GamesTest.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The task screens of game 1401's first level, each played from the task board to its score: a
 * right answer (the task's 10 points), then a wrong one (0).
 */
public class GameTasksTest extends AppTestBase {

	@Test
	public void quiz() throws Exception {
		Intent task = task("Station 1");
		answerQuiz(launch(task), "1750");
		assertEquals(10, score(task));
		answerQuiz(launch(task), "1850");
		assertEquals(0, score(task));
	}

	@Test
	public void yesNoQuiz() throws Exception {
		Intent task = task("Station 10");
		Activity a = launch(task);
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
		for (String letter : new String[] {"P", "S", "A", "L", "M"}) {
			clickText(a.getWindow().getDecorView(), letter);
		}
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		clickDialog();
		waitUntil(a::isFinishing);
		assertEquals(10, score(task));
		a = launch(task);
		Dialog shown = ShadowDialog.getLatestDialog();
		// A wrong key costs one life once: tapped again, it costs none
		for (String letter : new String[] {"B", "B", "C", "D", "E", "F"}) {
			clickText(a.getWindow().getDecorView(), letter);
		}
		assertSame(shown, ShadowDialog.getLatestDialog());
		clickText(a.getWindow().getDecorView(), "G");
		clickDialog();
		waitUntil(a::isFinishing);
		assertEquals(0, score(task));
	}

	/** Checks the answer with the text, evaluates and confirms the result. */
	static void answerQuiz(Activity quiz, String answer) throws Exception {
		find(quiz.getWindow().getDecorView(), answer, quiz);
		evaluate(quiz);
	}

	private static void find(View view, String answer, Activity quiz) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(answer)) {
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

	/** The evaluate button, its "back" label, then the result dialog's OK: the score is stored. */
	static void evaluate(Activity a) throws Exception {
		clickText(a.getWindow().getDecorView(), "Evaluate");
		clickText(a.getWindow().getDecorView(), "Back");
		clickDialog();
		waitUntil(a::isFinishing);
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(a).getResultCode());
	}

	/** The task screen the board of game 1401's first level starts for the station. */
	private static Intent task(String station) throws Exception {
		MyContentViewActivity page = GamesTest.gamePage(1401);
		callPage(page, "launchGame", 1401, 14011);
		return GamesTest.tapTask(launch(nextStarted(page)), station);
	}

	private static int score(Intent task) {
		GameState state = GameUtil.getInstance().getStateOfGame(1401, 14011);
		for (GameState.Item item : state.getCompletedItems()) {
			if (item.gameTaskId == task.getIntExtra("task_id", 0)) {
				return item.score;
			}
		}
		return -1;
	}
}
