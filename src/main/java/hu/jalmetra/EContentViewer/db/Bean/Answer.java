package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Answer for a quiz question
 */
public class Answer {

	private String text;
	/**
	 * Whether this is the correct answer
	 */
	private boolean correct;

	public Answer() {
	}

	public Answer(String text, boolean correct) {
		this.text = text;
		this.correct = correct;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * isTrue and setTrue read and write the correct flag.
	 */
	public boolean isTrue() {
		return correct;
	}

	public void setTrue(boolean correct) {
		this.correct = correct;
	}
}
