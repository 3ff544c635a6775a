/*
 * Holds one letter shuffle puzzle as a question and its answer, both fixed by the constructor and
 * only read back.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

/**
 * Letter shuffle task item.
 */
public class TaskItemLetterShuffle extends TaskItem {

	private String question;
	private String answer;

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}

	public TaskItemLetterShuffle(String question, String answer) {
		this.question = question;
		this.answer = answer;
	}
}
