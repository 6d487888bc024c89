/*
 * Routes login, logout and account queries from a numeric platform id to a platform object, and
 * parses leaderboard JSON into two lists the instance keeps. findPlatform maps ids 1001 and 1003
 * to the WeChatLogin singleton and every other id to null. For any other id, each public platform
 * method therefore does nothing, returns false or returns null. checkLogin and onResume read the
 * platform stored under "key_login_platform" and log it out when it reports logged in but gives no
 * user id. parseCrownRanks and parseScoreRanks refill the cached lists that the getters return,
 * and indexOfFbid and getNeighbors search such a list by fbid.
 */
package com.ixvotec.login;

import android.app.Activity;
import android.text.TextUtils;

import com.ixvotec.sharebase.PlatformLogin;
import com.ixvotec.util.Logger;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    /**
     * Refilled in place by parseCrownRanks. The parse method and the getter return this same list
     * object, so a list a caller holds changes on the next parse.
     */
    private List<RankEntry> crownRanks = new ArrayList();
    private List<RankEntry> scoreRanks = new ArrayList();

    private static LoginManager instance = null;
    private LoginManager(){}
    /**
     * Lazily creates the one instance, checking again under the class lock so that two threads
     * racing past the first null check still build only one.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    private PlatformLogin findPlatform(int platformId) {
        PlatformLogin login = null;
        // Both ids share one WeChatLogin; they differ only in the mode that login passes to
        // beginLogin.
        switch (platformId) {
            case 1001:
            case 1003:
                login = WeChatLogin.getInstance();
                break;
        }
        return login;
    }

    public void login(Activity aty, int platformId) {
        PlatformLogin login = findPlatform(platformId);
        if (login != null) {
            Logger.info("DL", "click login");
            // For the ids findPlatform maps, the WeChat branch runs. 1001 starts beginLogin(1),
            // which requires WeChat to be installed, and 1003 starts beginLogin(2), which skips
            // that check.
            if (platformId != 1003 && platformId != 1001) {
                login.login(aty);
            } else {
                WeChatLogin authorizer = (WeChatLogin) login;
                authorizer.beginLogin(platformId == 1001 ? 1 : 2);
            }
        }
    }

    public void dismissDialog(){
        WeChatLogin.getInstance().dismissDialog();
    }

    public void logout(int platformId) {
        PlatformLogin login = findPlatform(platformId);
        if (login != null) {
            login.logout();
        }
    }

    public boolean isLoggedIn(int platformId) {
        PlatformLogin login = findPlatform(platformId);
        if (login != null) {
            return login.isLoggedIn();
        }
        return false;
    }

    public String getUserId(int platformId) {
        PlatformLogin login = findPlatform(platformId);
        if (login != null) {
            return login.getUserId();
        }
        return null;
    }

    public void loginPlatform(int platformId) {
        PlatformLogin login = findPlatform(platformId);
        if (login != null) {
            login.refreshAuth();
        }
    }

    /**
     * Only platform 1001 or 1003 reaches a callback.
     */
    public void notifyLoginResult(int platformId) {
        PlatformLogin login = findPlatform(platformId);
        if (login != null) {
            login.onLoginCallback();
        }
    }

    /**
     * The login check on entering home: a stored login whose platform no longer holds an account
     * for it is logged out.
     */
    public void checkLogin() {
        // With nothing stored the id is 0, findPlatform returns null and isLoggedIn is false, so
        // nothing is logged out. With 1001 or 1003 stored, WeChatLogin counts any nonzero value as
        // logged in and takes its user id from the share controller, so a missing controller or an
        // empty name triggers logout.
        int platformId = SharedPrefs.getInt("key_login_platform", 0);
        if (isLoggedIn(platformId) && TextUtils.isEmpty(getUserId(platformId))) {
            logout(platformId);
        }
    }

    /**
     * Back in the game, from a platform app or the background: the same check as entering home.
     */
    public void onResume() {
        checkLogin();
    }

    public String getShareTitle(String appId) {
        WeChatShare share = WeChatShare.getInstance();
        return share.getShareTitle(appId);
    }

    public String getAvatarUrl(String userId) {
        return null;
    }

    /**
     * Expects a JSON object whose "data" object holds the strings "id" and "name". A missing or
     * null "data", a missing field or unparsable JSON all yield null, and parse errors also print
     * a stack trace.
     */
    public PlayerInfo getPlayerInfo() {
        String json = NativeUtil.getPlayerInfo();
        try {
            JSONObject object = new JSONObject(json);
            if (!object.isNull("data")) {
             JSONObject data = object.getJSONObject("data");
                String id = data.getString("id");
                String name = data.getString("name");
                return new PlayerInfo(id, name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
         }
        return null;
    }

    public List<RankEntry> parseCrownRanks(String json) {
        // The cache is emptied first, so null or empty input returns an empty list. If parsing
        // fails partway, the entries added before the error stay in the returned list.
        crownRanks.clear();
        if (TextUtils.isEmpty(json)) {
            return crownRanks;
        }
        try {
            JSONObject root = new JSONObject(json);
            if (!root.isNull("rank_list")) {
                JSONArray array = root.getJSONArray("rank_list");
                int size = array.length();
                for (int i = 0; i < size; ++i) {
                    JSONObject object = array.getJSONObject(i);
                    RankEntry entry = new RankEntry();
                    // Each field is read only when it is present and non-null; absent fields keep
                    // RankEntry's initial values.
                    if (!object.isNull("fbid")) {
                        entry.fbid = object.getString("fbid");
                    }
                    if (!object.isNull("nickname")) {
                        entry.nickname = object.getString("nickname");
                    }
                    if (!object.isNull("crown")) {
                        entry.crown = object.getInt("crown");
                    }
                    if (!object.isNull("star")) {
                        entry.star = object.getInt("star");
                    }
                    if (!object.isNull("level")) {
                        entry.level = object.getInt("level");
                    }
                    // getAvatarUrl returns null, so avatarUrl ends up null for every entry.
                    entry.avatarUrl = getAvatarUrl(entry.fbid);
                    crownRanks.add(entry);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return crownRanks;
    }

    /**
     * Same parsing as parseCrownRanks, but into its own cached list and reading "score" in place
     * of "crown".
     */
    public List<RankEntry> parseScoreRanks(String json) {
        scoreRanks.clear();
        if (TextUtils.isEmpty(json)) {
            return scoreRanks;
        }
        try {
            JSONObject root = new JSONObject(json);
            if (!root.isNull("rank_list")) {
                JSONArray array = root.getJSONArray("rank_list");
                int size = array.length();
                for (int i = 0; i < size; ++i) {
                    JSONObject object = array.getJSONObject(i);
                    RankEntry entry = new RankEntry();
                    if (!object.isNull("fbid")) {
                        entry.fbid = object.getString("fbid");
                    }
                    if (!object.isNull("nickname")) {
                        entry.nickname = object.getString("nickname");
                    }
                    if (!object.isNull("star")) {
                        entry.star = object.getInt("star");
                    }
                    if (!object.isNull("score")) {
                        entry.score = object.getInt("score");
                    }
                    if (!object.isNull("level")) {
                        entry.level = object.getInt("level");
                    }
                    entry.avatarUrl = getAvatarUrl(entry.fbid);
                    scoreRanks.add(entry);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return scoreRanks;
    }

    /**
     * Returns the position of the first entry whose fbid matches ignoring case. It returns -1 for
     * an empty fbid, a null or empty list, or no match, and entries with a null fbid never match
     * because equalsIgnoreCase(null) is false.
     */
    public int indexOfFbid(String fbid, List<RankEntry> ranks) {
        if (!TextUtils.isEmpty(fbid) && ranks != null && !ranks.isEmpty()) {
            int i = 0;

            for (int size = ranks.size(); i < size; ++i) {
                RankEntry entry = ranks.get(i);
                if (fbid.equalsIgnoreCase(entry.fbid)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Picks up to three consecutive entries around the fbid's position, or returns an empty list
     * when the fbid is not found. For five entries, index 0 gives 0–2, index 4 gives 2–4 and index
     * 2 gives 1–3. For two entries with the fbid last, the window starts at -1, which the bound
     * check skips, giving 0–1.
     */
    public List<RankEntry> getNeighbors(String fbid, List<RankEntry> ranks) {
        List<RankEntry> neighbors = new ArrayList();
        LoginManager manager = LoginManager.getInstance();
        int index = manager.indexOfFbid(fbid, ranks);
        int size = ranks.size();
        if (index >= 0) {
            int i;
            if (index == 0) {
                // The first entry takes the next two after it, and the size check trims the window
                // for lists shorter than three.
                for (i = 0; i < 3; ++i) {
                    if (size > i) {
                        neighbors.add(ranks.get(i));
                    }
                }
            } else if (index == size - 1) {
                for (i = size - 3; i < size; ++i) {
                    if (i >= 0 && size > i) {
                        neighbors.add(ranks.get(i));
                    }
                }
            } else {
                for (i = index - 1; i < index + 2; ++i) {
                    if (i >= 0 && size > i) {
                        neighbors.add(ranks.get(i));
                    }
                }
            }
        }
        return neighbors;
    }

    public List<RankEntry> getCrownRanks() {
        return crownRanks;
    }

    public List<RankEntry> getScoreRanks() {
        return scoreRanks;
    }

}
