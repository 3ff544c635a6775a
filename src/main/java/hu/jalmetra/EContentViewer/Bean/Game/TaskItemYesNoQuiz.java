/*
 * Holds one yes/no statement: the text and its truth are fixed by the constructor, and checked is
 * an int set through setChecked that starts at 0.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

/**
 * Yes/no quiz task item.
 */
public class TaskItemYesNoQuiz extends TaskItem {

	private String text;
	private int isTrue;
	private int checked;

	public String getText() {
		return text;
	}

	public int getChecked() {
		return checked;
	}

	public void setChecked(int checked) {
		this.checked = checked;
	}

	public TaskItemYesNoQuiz(String text, int isTrue) {
		this.text = text;
		this.isTrue = isTrue;
	}

	public boolean isTrue() {
		// Only the stored value 1 counts as true; 0 or any other number reads as false.
		return isTrue == 1;
	}
}
