package hu.jalmetra.EContentViewer.Bean.Game;

import java.util.List;

/**
 * A level of a game with its score messages.
 */
public class GameLevel {

	private int id;
	/**
	 * sortOrder is set only by the constructor and has no getter, so code outside this class
	 * cannot read it.
	 */
	private int sortOrder;
	private String name;
	private List<Message> messages;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Message> getMessages() {
		return messages;
	}

	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}

	public GameLevel(int id, int sortOrder, String name) {
		this.id = id;
		this.sortOrder = sortOrder;
		this.name = name;
	}

	/**
	 * The message shown for a score between from and to.
	 */
	public static class Message {
		/**
		 * from, to and message are public and mutable; nothing here checks that from is at most
		 * to.
		 */
		public int from;
		public int to;
		public String message;
	}
}
