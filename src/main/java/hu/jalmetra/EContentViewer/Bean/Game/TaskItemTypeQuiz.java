/*
 * Holds one type-the-answer question: the question and answer are fixed by the constructor, while
 * answered starts false and changes only through setAnswered.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

/**
 * Type-the-answer quiz task item.
 */
public class TaskItemTypeQuiz extends TaskItem {

	private String question;
	private String answer;
	private boolean answered;

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}

	public boolean isAnswered() {
		return answered;
	}

	public void setAnswered(boolean answered) {
		this.answered = answered;
	}

	public TaskItemTypeQuiz(String question, String answer) {
		this.question = question;
		this.answer = answer;
	}
}
