/*
 * Holds one scratch-the-picture puzzle: a question, a list of Answer objects, the file name of the
 * picture and a rotate flag, all set and read through plain accessors with no checks; rotate
 * starts false.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import hu.jalmetra.EContentViewer.db.Bean.Answer;

import java.util.List;

/**
 * Scratch-the-picture task item.
 */
public class TaskItemScratch extends TaskItem {

	private String question;
	private List<Answer> answers;
	private String file;
	private boolean rotate;

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public List<Answer> getAnswers() {
		return answers;
	}

	public void setAnswers(List<Answer> answers) {
		this.answers = answers;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public boolean isRotate() {
		return rotate;
	}

	public void setRotate(boolean rotate) {
		this.rotate = rotate;
	}
}
