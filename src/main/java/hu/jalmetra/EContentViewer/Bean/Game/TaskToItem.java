/*
 * Links a task to a game item within one game level through three ids.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

/**
 * Feladat és játékelem kapcsolata.
 */
public class TaskToItem extends BeanBase {
    private int taskId;
    private int gameItemId;
    private int gameLevelId;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getGameItemId() {
        return gameItemId;
    }

    public void setGameItemId(int gameItemId) {
        this.gameItemId = gameItemId;
    }

    public int getGameLevelId() {
        return gameLevelId;
    }

    public void setGameLevelId(int gameLevelId) {
        this.gameLevelId = gameLevelId;
    }

    public boolean equals(Object object) {
        // instanceof is false for null, so a null argument returns false without a cast.
        if (! (object instanceof TaskToItem)) {
            return false;
        }

        TaskToItem taskToItem = (TaskToItem)object;

        // The level id is left out, so the same task and item pair on two different levels
        // compares equal.
        return taskToItem.gameItemId == this.gameItemId && taskToItem.taskId == this.taskId;
    }
}
