/*
 * Holds a quiz id and its questions, both write-only; the list is kept by reference.
 */
package hu.jalmetra.EContentViewer.db.Bean;

import java.util.List;

/**
 * Bean class for table 'quiz'
 */
public class Quiz extends BeanBase {

	private int id;
	private List<Question> questions;

	public void setId(int id) {
		this.id = id;
	}

	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}
}
