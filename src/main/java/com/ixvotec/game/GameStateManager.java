package com.ixvotec.game;

/**
 * The game screen the native game last reported through setGameUi.
 */
public class GameStateManager {

    /** The screens, by the numbers the game reports them with. */
    public enum GameUI {
        UI_HOME(200), UI_MUSIC(300), UI_HALL(400), UI_SETTING(500);

        private final int value;

        GameUI(int value) {
            this.value = value;
        }

        /** Null for a number that names no screen. */
        public static GameUI fromValue(int value) {
            for (GameUI ui : values()) {
                if (ui.value == value) {
                    return ui;
                }
            }
            return null;
        }
    }

    private static GameStateManager instance = null;

    private volatile GameUI currentUI = null;

    public static synchronized GameStateManager getInstance() {
        if (instance == null) {
            instance = new GameStateManager();
        }
        return instance;
    }

    public GameUI getCurrentUI() {
        return currentUI;
    }

    public void setCurrentUI(GameUI ui) {
        currentUI = ui;
    }

    public boolean isInHome() {
        return currentUI == GameUI.UI_HOME;
    }

    /** A song is being played on the music screen. */
    public boolean isPlaying() {
        return currentUI == GameUI.UI_MUSIC;
    }
}
