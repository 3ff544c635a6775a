/*
 * Holds a question's id, text and answers; id and text have setters only, and the answer list is
 * kept by reference, not copied.
 */
package hu.jalmetra.EContentViewer.db.Bean;

import java.util.List;

/**
 * A quiz question with its answers
 */
public class Question {

	private int id;
	private String text;
	private List<Answer> answers;

	public void setId(int id) {
		this.id = id;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<Answer> getAnswers() {
		return answers;
	}

	public void setAnswers(List<Answer> answers) {
		this.answers = answers;
	}
}
