package com.ixvotec.login;

/**
 * One row of a leaderboard the game sends: the player, their crowns or score, stars and level.
 */
public class RankEntry {

    public String fbid;
    public String nickname;
    public String avatarUrl;
    public int crown;
    public int star;
    public int score;
    public int level;
}
