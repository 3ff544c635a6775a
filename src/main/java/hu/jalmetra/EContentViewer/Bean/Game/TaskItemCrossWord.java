/*
 * Holds one crossword puzzle: a name, the solution answer with the column it runs in, and a list
 * of words, each a definition and answer placed at a start column and row. Every value comes in
 * through the constructors and is read back through getters only, so a built puzzle changes only
 * if a caller edits the returned words list.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import java.util.List;

/**
 * Crossword task item.
 */
public class TaskItemCrossWord extends TaskItem {

	private String name;
	private String answer;
	private int answerColumn;
	private List<Word> words;

	public String getName() {
		return name;
	}

	public String getAnswer() {
		return answer;
	}

	public int getAnswerColumn() {
		return answerColumn;
	}

	public List<Word> getWords() {
		return words;
	}

	public TaskItemCrossWord(String name, String answer, int answerColumn, List<Word> words) {
		this.name = name;
		this.answer = answer;
		this.answerColumn = answerColumn;
		this.words = words;
	}

	/**
	 * A row of the crossword; columns and rows count from 1.
	 */
	public static class Word {
		private String definition;
		private String answer;
		private int startColumn;
		private int startRow;

		/**
		 * Positions are stored as given; nothing here checks them against the answer length or the
		 * grid.
		 */
		public Word(String definition, String answer, int startColumn, int startRow) {
			this.definition = definition;
			this.answer = answer;
			this.startColumn = startColumn;
			this.startRow = startRow;
		}

		public String getDefinition() {
			return definition;
		}

		public String getAnswer() {
			return answer;
		}

		public int getStartColumn() {
			return startColumn;
		}

		public int getStartRow() {
			return startRow;
		}
	}
}
