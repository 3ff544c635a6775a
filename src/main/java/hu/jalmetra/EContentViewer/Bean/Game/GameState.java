/*
 * Holds progress on one game level: the game and level ids, a time value, and the list of
 * completed items, each with its own score. The total score is not stored; getScore sums the item
 * scores each time it is called, so it always follows the current list. Two states are equal when
 * their game id and level id match. Two items are equal when their item id and task id match.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import java.util.List;

/**
 * Játék állapota.
 */
public class GameState {
    private int gameId;
    private int gameLevelId;
    private long time;
    private List<Item> completedItems;

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getGameLevelId() {
        return gameLevelId;
    }

    public void setGameLevelId(int gameLevelId) {
        this.gameLevelId = gameLevelId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<Item> getCompletedItems() {
        return completedItems;
    }

    public void setCompletedItems(List<Item> completedItems) {
        this.completedItems = completedItems;
    }

    public int getScore() {

        // A list that was never set gives 0 instead of throwing. An empty list also gives 0,
        // because the loop adds nothing. For items scoring 3, 5 and 0 the result is 8.
        if (completedItems == null) {
            return 0;
        }

        int result = 0;

        for (Item item : completedItems) {
            result += item.score;
        }


        return result;
    }

    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        GameState gameState = (GameState)(object);

        // Time and completed items are not compared, so a later state of the same game level
        // equals an earlier one.
        return gameState.gameId == this.gameId && gameState.gameLevelId == this.gameLevelId;
    }

    public static class Item {
        public int gameItemId;
        public int gameTaskId;
        public int score;

        /**
         * Bejegyzések egyezőségének vizsgálata.
         * @param object
         * @return
         */
        public boolean equals(Object object) {
            if (object == null) {
                return false;
            }

            Item gameStateItem = (Item) object;

            // Score is ignored here, so the same item and task with a different score still count
            // as equal.
            return gameStateItem.gameItemId == this.gameItemId && gameStateItem.gameTaskId == this.gameTaskId;
        }
    }
}
