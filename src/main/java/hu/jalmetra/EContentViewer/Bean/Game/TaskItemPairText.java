package hu.jalmetra.EContentViewer.Bean.Game;

import java.util.List;

/**
 * Pair-the-texts (or pictures) task item.
 */
public class TaskItemPairText extends TaskItem {

	private String question;
	private List<OrderItem> items;

	public void setQuestion(String question) {
		this.question = question;
	}

	public void setItems(List<OrderItem> items) {
		this.items = items;
	}

	/**
	 * A pair: text and its pair, with its number.
	 */
	public static class OrderItem {
		/**
		 * Unlike TaskItemOrder.OrderItem, this class is not Comparable, so sorting it needs an
		 * explicit Comparator.
		 */
		private String text;
		private String textPair;
		private int order;

		public OrderItem(String text, String textPair, int order) {
			this.text = text;
			this.textPair = textPair;
			this.order = order;
		}
	}
}
