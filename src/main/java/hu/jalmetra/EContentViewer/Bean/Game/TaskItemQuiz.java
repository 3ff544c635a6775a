/*
 * Holds one multiple-choice question with its list of answers; the question and the list are fixed
 * by the constructor, and each answer's checked flag is the one value that changes, through
 * setChecked.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import java.util.List;

/**
 * Quiz task item.
 */
public class TaskItemQuiz extends TaskItem {

	private String question;
	private List<QuizAnswer> answers;

	public String getQuestion() {
		return question;
	}

	public List<QuizAnswer> getAnswers() {
		return answers;
	}

	public TaskItemQuiz(String question, List<QuizAnswer> answers) {
		this.question = question;
		this.answers = answers;
	}

	/**
	 * An answer; correct is 1 for a right answer. checked is the player's choice.
	 */
	public static class QuizAnswer {
		private String answer;
		private int correct;
		/**
		 * Not set by the constructor, so each new answer starts unchecked.
		 */
		private boolean checked;

		public QuizAnswer(String answer, int correct) {
			this.answer = answer;
			this.correct = correct;
		}

		public String getAnswer() {
			return answer;
		}

		public int getCorrect() {
			return correct;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}
}
