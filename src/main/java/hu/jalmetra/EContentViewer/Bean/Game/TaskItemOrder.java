/*
 * Holds one put-in-order puzzle: a question and a list of elements, each a text with its rank.
 * Because OrderItem compares by that rank, sorting the list by natural order puts the texts back
 * in sequence.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import java.util.List;

/**
 * Put-in-order task item.
 */
public class TaskItemOrder extends TaskItem {

	private String question;
	private List<OrderItem> items;

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public List<OrderItem> getItems() {
		return items;
	}

	public void setItems(List<OrderItem> items) {
		this.items = items;
	}

	/**
	 * An element to put in place; sorting restores the right order.
	 */
	public static class OrderItem implements Comparable<OrderItem> {
		private String text;
		private int order;

		public OrderItem(String text, int order) {
			this.text = text;
			this.order = order;
		}

		public String getText() {
			return text;
		}

		@Override
		public int compareTo(OrderItem another) {
			// Compares the ranks instead of subtracting them, so it cannot overflow; ranks 2 and 5
			// give -1, and equal ranks give 0.
			return order < another.order ? -1 : (order == another.order ? 0 : 1);
		}
	}
}
