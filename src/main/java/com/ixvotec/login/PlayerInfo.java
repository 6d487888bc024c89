package com.ixvotec.login;

/**
 * The logged-in player as the game describes it: id and name.
 */
public class PlayerInfo {

    public String userId;
    private String name;

    public PlayerInfo(String id, String name) {
        this.userId = id;
        this.name = name;
    }

    public String getId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
