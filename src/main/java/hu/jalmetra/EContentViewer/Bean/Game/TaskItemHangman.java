/*
 * Holds one hangman puzzle: the question, the answer to guess and an attempt count, all fixed by
 * the constructor and only read back through getters.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

/**
 * Hangman task item.
 */
public class TaskItemHangman extends TaskItem {

	private String question;
	private String answer;
	private int attempt;

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}

	public int getAttempt() {
		return attempt;
	}

	public TaskItemHangman(String question, String answer, int attempt) {
		this.question = question;
		this.answer = answer;
		this.attempt = attempt;
	}
}
