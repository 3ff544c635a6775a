/*
 * Holds one memory game as a grid size in columns and rows plus two lists of file names, files and
 * resultFiles, all set through plain setters with no check that the grid and the lists match.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import java.util.List;

/**
 * Memory (pairs) task item.
 */
public class TaskItemMemory extends TaskItem {

	private int column;
	private int row;
	private List<String> files;
	private List<String> resultFiles;

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public List<String> getFiles() {
		return files;
	}

	public void setFiles(List<String> files) {
		this.files = files;
	}

	public List<String> getResultFiles() {
		return resultFiles;
	}

	public void setResultFiles(List<String> resultFiles) {
		this.resultFiles = resultFiles;
	}
}
