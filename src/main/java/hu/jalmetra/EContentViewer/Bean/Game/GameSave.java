package hu.jalmetra.EContentViewer.Bean.Game;

import java.util.List;

/**
 * Játék eredmények (mentés) leíró.
 */
public class GameSave {
    private int gameLevelId;
    private int gameId;
    private String levelName;
    private String gameName;

    private List<GameSaveItem> items;

    /**
     * A szint azonosítója.
     * @return
     */
    public int getGameLevelId() {
        return gameLevelId;
    }

    /**
     * Beállítja a pálya ID-ját
     * @param gameLevelId
     */
    public void setGameLevelId(int gameLevelId) {
        this.gameLevelId = gameLevelId;
    }

    /**
     * A Játék ID-je.
     * @return
     */
    public int getGameId() {
        return gameId;
    }

    /**
     * Játék ID-je beálítása.
     * @param gameId
     */
    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    /**
     * A szint neve.
     * @return
     */
    public String getLevelName() {
        return levelName;
    }

    /**
     * Beállítja a a szint nevé.
     * @param levelName
     */
    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    /**
     * A Játék neve.
     * @return
     */
    public String getGameName() {
        return gameName;
    }

    /**
     * Beállítja a Játék nevét.
     * @param gameName
     */
    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    /**
     * Tárolt játékeredmények listája.
     * @return
     */
    public List<GameSaveItem> getItems() {
        return items;
    }

    /**
     * Tárolt játékeredmények beállítása.
     * @param serverStorage
     */
    public void setItems(List<GameSaveItem> serverStorage) {
        this.items = serverStorage;
    }

    /**
     * Egy mentett játékeredmény.
     */
    public static class GameSaveItem {
        public String name;
        public int score;
        public long time;

        /**
         * Egyezik-e a két rekord?
         * @param object
         * @return
         */
        @Override
        public boolean equals(Object object) {
            // Casts without a type check, so comparing with a non-GameSaveItem throws
            // ClassCastException.
            if (object == null) {
                return false;
            }

            GameSaveItem gi = (GameSaveItem) object;

            // Two results are equal when their time matches, even if name or score differ.
            return gi.time == this.time;
        }
    }


    /**
     * Azonos játékhoz és pályához tartozik-e a mentés?
     * @param object
     * @return
     */
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        // Same unchecked cast: any other type throws instead of returning false.
        GameSave object2 = (GameSave) object;

        // A save is identified by game and level together, e.g. game 3 level 2 equals any other
        // save for 3/2.
        return object2.gameId == this.gameId && object2.gameLevelId == this.gameLevelId;
    }
}
