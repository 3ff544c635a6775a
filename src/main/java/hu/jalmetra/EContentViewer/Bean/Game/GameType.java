/*
 * Holds a game type's id, name and description as a mutable bean; each field goes through a plain
 * accessor with no checks, and the boxed id stays null until set.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

/**
 * A game type with its description.
 */
public class GameType extends BeanBase {

	private Integer id;
	private String name;
	private String description;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
