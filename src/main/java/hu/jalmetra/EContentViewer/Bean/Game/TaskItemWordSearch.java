/*
 * Holds one word search grid: a name, its x and y sizes and the words hidden in it, each with the
 * list of cells its letters use. All of it is fixed by the constructors, and getLongest scans the
 * words for the greatest length.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import android.util.Pair;

import java.util.List;

/**
 * Word search task item.
 */
public class TaskItemWordSearch extends TaskItem {

	private String name;
	private int xDimension;
	private int yDimension;
	private List<Word> words;

	public String getName() {
		return name;
	}

	public List<Word> getWords() {
		return words;
	}

	public TaskItemWordSearch(String name, int xDimension, int yDimension, List<Word> words) {
		this.name = name;
		this.xDimension = xDimension;
		this.yDimension = yDimension;
		this.words = words;
	}

	public int getxDimension() {
		return xDimension;
	}

	public int getyDimension() {
		return yDimension;
	}

	/**
	 * The length of the longest word.
	 */
	public int getLongest() {
		// Starts at 0, so an empty list gives 0; for words of 4, 7 and 5 letters the loop returns
		// 7. The words list must not be null, or the loop throws.
		int longest = 0;
		for (Word word : words) {
			longest = Math.max(longest, word.getWord().length());
		}
		return longest;
	}

	/**
	 * A word with the (x, y) cell of each of its letters.
	 */
	public static class Word {
		private String word;
		private List<Pair<Integer, Integer>> coords;

		public Word(String word, List<Pair<Integer, Integer>> coords) {
			this.word = word;
			this.coords = coords;
		}

		public String getWord() {
			return word;
		}

		public List<Pair<Integer, Integer>> getCoords() {
			return coords;
		}
	}
}
