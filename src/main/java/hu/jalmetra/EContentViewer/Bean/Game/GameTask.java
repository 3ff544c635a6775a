package hu.jalmetra.EContentViewer.Bean.Game;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

import java.util.List;

/**
 * A task of a game; its items are of the TaskItem class of its game type.
 */
public class GameTask extends BeanBase {

	private Integer id;
	private Integer gameType;
	/**
	 * Minutes and points; 0 when the game pack gives none.
	 */
	private Integer time = 0;
	/**
	 * time and score start at 0 rather than null, but the setters accept null, so getTime() and
	 * getScore() can still return null after setTime(null).
	 */
	private Integer score = 0;
	/**
	 * These are primitive ints and read 0 until set, unlike the Integer id, which starts as null.
	 */
	private int gameItemId;
	private int gameId;
	/**
	 * Thanks to the wildcard, setTaskItems accepts a List of any TaskItem subclass, e.g.
	 * List<TaskItemQuiz>.
	 */
	private List<? extends TaskItem> taskItems;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getGameType() {
		return gameType;
	}

	public void setGameType(Integer gameType) {
		this.gameType = gameType;
	}

	public Integer getTime() {
		return time;
	}

	public void setTime(Integer time) {
		this.time = time;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public int getGameItemId() {
		return gameItemId;
	}

	public void setGameItemId(int gameItemId) {
		this.gameItemId = gameItemId;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setTaskItems(List<? extends TaskItem> taskItems) {
		this.taskItems = taskItems;
	}

	/**
	 * Raw list: the callers cast it to the list of their game type's TaskItem class.
	 */
	public List getTaskItems() {
		return taskItems;
	}
}
