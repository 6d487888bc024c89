/*
 * Sends share and ranking data to the share service over HTTP and stores the links it returns in
 * SharedPrefs. Each public entry point builds a URL from ShareConfig.sharesUrl, the uuid and a
 * path, then adds platform, version, network and language query parameters and a signature. It
 * then sends the request on a new thread, so callers return at once and read the results from
 * SharedPrefs later. Several entry points clear their result key before the request, so an empty
 * value there means no answer has arrived yet or the request failed. The ShareConfig flags
 * shareTextSet, bannerEnabled, imageUploadDone and blessIndex are shared by uploadShareAudio,
 * uploadShareImage and buildShareJson, and they decide which fields the share body carries.
 * postBody and uploadFile retry up to MAX_TRIES times, while sendRequest makes a single attempt.
 */
package com.ixvotec.util;

import android.text.TextUtils;

import com.ixvotec.login.LoginManager;
import com.ixvotec.login.PlayerInfo;
import com.ixvotec.login.RankEntry;
import com.ixvotec.login.WeChatShare;
import com.ixvotec.share.ShareConfig;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.device.DeviceInfo;
import com.ixvotec.util.info.DeviceInfoProvider;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareRequests {

    /**
     * Clears both stored links on the caller's thread. Then, on a worker, GETs
     * <sharesUrl>/<uuid>/url and stores share_url and banner_url, each only when present and not
     * null.
     */
    public static void fetchShareUrls() {
        final String uuid = ShareConfig.getUuid();

        SharedPrefs.putString("key_share_h5_url", "");
        SharedPrefs.putString("key_share_bannner_url", "");

        new Thread() {
            @Override
            public void run() {
                String originUrl = ShareConfig.sharesUrl + "/" + uuid + "/url";
                // appendCommonParams always opens the query with '?', so the extra flag is joined
                // with '&'.
                originUrl = appendCommonParams(originUrl) + "&isShortA=1";
                // Signing runs after isShortA is added, so the signature covers it.
                String url = signUrl(SignUtil.SignType.GET, originUrl);
                String data = get(url);

                try {
                    // get returns "" on any failure, and parsing "" throws a JSONException that is
                    // caught below. In that case both links stay empty.
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject != null) {
                        // getJSONObject throws when "data" is missing or is not an object, and the
                        // same catch handles it.
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        if (dataJson != null) {
                            if (!dataJson.isNull("share_url")) {
                                String shareUrl = dataJson.getString("share_url");
                                SharedPrefs.putString("key_share_h5_url", shareUrl);
                            }
                            if (!dataJson.isNull("banner_url")) {
                                String bannerUrl = dataJson.getString("banner_url");
                                SharedPrefs.putString("key_share_bannner_url", bannerUrl);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The home share: its data goes up to the share service, and its links are fetched.
     */
    public static void shareHome() {
        // Each call starts its own thread, so the share upload and the link fetch run at the same
        // time with no order between them.
        uploadShareAudio();
        fetchShareUrls();
    }

    /**
     * 上传音频（如有修改），然后上传分享信息
     */
    public static void uploadShareAudio() {
        // The uuid and the share text are captured on the caller's thread, so later changes to
        // ShareConfig.shareText do not reach this upload.
        final String uuid = ShareConfig.getUuid();
        final String shareText = ShareConfig.shareText;

        new Thread() {
            @Override
            public void run() {

                // Audio is sent only when shareTextSet is true. The share text is PUT to /audio,
                // and the returned audio_url is stored for later share bodies.
                if (ShareConfig.shareTextSet) {
                    String originUrl = ShareConfig.sharesUrl + "/" + uuid + "/audio";
                    originUrl = appendCommonParams(originUrl);
                    String signedUrl = signUrl(SignUtil.SignType.PUT, originUrl);

                    String data = postBody(signedUrl, shareText);

                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject != null) {
                            JSONObject dataJson = jsonObject.getJSONObject("data");
                            if (dataJson != null) {
                                if (!dataJson.isNull("audio_url")) {
                                    String audioUrl = dataJson.getString("audio_url");
                                    SharedPrefs.putString("key_share_audio_url", audioUrl);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // shareTextSet is still true here when audio was just uploaded, so buildShareJson
                // leaves audio_url out of this body. It is reset only after the post below.
                String json = buildShareJson();
                // The share info is PUT to <sharesUrl>/<uuid> whether or not audio was uploaded,
                // and its response is not read.
                String originUrl = ShareConfig.sharesUrl + "/" + uuid;
                originUrl = appendCommonParams(originUrl);

                String signedUrl = signUrl(SignUtil.SignType.PUT, originUrl);

                postBody(signedUrl, json);
                // Reset even when the post failed. The next buildShareJson then includes the
                // stored audio_url.
                ShareConfig.shareTextSet = false;
            }
        }.start();
    }

    /**
     * Clears the stored crown-board banner link and parses the ranks on the caller's thread. The
     * worker builds the ranking body with leaderBoard false, PUTs it to /rank_banner and stores
     * the returned image_url.
     */
    public static void fetchTopChartsBanner(final String highRanks) {
        final String uuid = ShareConfig.getUuid();
        SharedPrefs.putString("key_top_charts_url", "");

        final List<RankEntry> entries = LoginManager.getInstance().parseCrownRanks(highRanks);

        new Thread(new Runnable() {
            @Override
            public void run() {

                PlayerInfo playerInfo = LoginManager.getInstance().getPlayerInfo();
                // Without a local player nothing is sent, and the stored link stays empty.
                if (playerInfo == null) {
                    return;
                }
                String json = buildRankingJson(false, playerInfo, entries);
                // buildRankingJson returns null when the player is not in the list, has no
                // neighbours, or the JSON fails. Any of these ends the thread without a request.
                if (TextUtils.isEmpty(json)) {
                    return;
                }

                String originUrl = ShareConfig.sharesUrl + "/" + uuid + "/rank_banner";
                originUrl = appendCommonParams(originUrl);

                // Unlike signUrl, this signature covers the URL plus '&__entity=' and the JSON
                // body. Only '&sig=' is appended to the sent URL, and the body goes in the request
                // instead.
                String entity = originUrl + "&__entity=" + json;
                String sig = SignUtil.sign(SignUtil.SignType.PUT, entity);
                String url = originUrl + "&sig=" + sig;

                String data = postBody(url, json);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject != null) {
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        if (dataJson != null) {
                            if (!dataJson.isNull("image_url")) {
                                String imageUrl = dataJson.getString("image_url");
                                SharedPrefs.putString("key_top_charts_url", imageUrl);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same flow as fetchTopChartsBanner, but for the song score board. It parses score ranks,
     * builds with leaderBoard true and stores the link under key_singles_ranking_url.
     */
    public static void fetchSinglesRankingBanner(final String songRanks) {
        final String uuid = ShareConfig.getUuid();
        SharedPrefs.putString("key_singles_ranking_url", "");

        final List<RankEntry> entries = LoginManager.getInstance().parseScoreRanks(songRanks);

        new Thread(new Runnable() {
            @Override
            public void run() {

                PlayerInfo playerInfo = LoginManager.getInstance().getPlayerInfo();
                if (playerInfo == null) {
                    return;
                }
                String json = buildRankingJson(true, playerInfo, entries);
                if (TextUtils.isEmpty(json)) {
                    return;
                }

                String originUrl = ShareConfig.sharesUrl + "/" + uuid + "/rank_banner";
                originUrl = appendCommonParams(originUrl);

                String entity = originUrl + "&__entity=" + json;
                String sig = SignUtil.sign(SignUtil.SignType.PUT, entity);
                String url = originUrl + "&sig=" + sig;

                String data = postBody(url, json);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject != null) {
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        if (dataJson != null) {
                            if (!dataJson.isNull("image_url")) {
                                String imageUrl = dataJson.getString("image_url");
                                SharedPrefs.putString("key_singles_ranking_url", imageUrl);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds the banner body: the local user's 1-based ranking, a board name, a type, the WeChat
     * user id and a list entry for each neighbour. It returns null when there are no neighbours,
     * when a needed user is not found in originList, or when a JSONException occurs.
     */
    private static String buildRankingJson(boolean leaderBoard, PlayerInfo localInfo, List<RankEntry> originList) {

        LoginManager loginManager = LoginManager.getInstance();

        String json = null;
        List<RankEntry> neighborList = loginManager.getNeighbors(localInfo.getId(), originList);
        if (neighborList == null || neighborList.size() == 0) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // Position of the local user in originList, made 1-based below. For example, index 0
            // becomes user_ranking 1.
            int index = loginManager.indexOfFbid(localInfo.userId, originList);
            if (index < 0) {
                return null;
            }
            index += 1;
            jsonObject.put("user_ranking", index);
            String rankName = "";
            if (leaderBoard) {
                // The song board is named after the current song, and the crown board uses the
                // localized "leaderboard" text.
                rankName = NativeUtil.getSongName();
            } else {
                rankName = NativeUtil.getLanguageTextByKey("leaderboard");
            }
            jsonObject.put("rank_name", rankName);
            int type = 0;
            // type is 1 for the song board and 0 for the crown board.
            if (leaderBoard) {
                type = 1;
            }
            jsonObject.put("type", type);
            jsonObject.put("access_token", WeChatShare.getInstance().getUserId());

            JSONArray jsonArray = new JSONArray();
            JSONObject item;
            // Only the first neighbour's rank is looked up in originList; each later neighbour
            // gets the previous rank plus one. So if the first neighbour sits at index 4, the list
            // ranks read 5, 6, 7 and so on. These are correct only when neighborList holds
            // consecutive entries of originList in the same order.
            int rank = -1;
            for (RankEntry rankEntry : neighborList) {
                item = new JSONObject();
                //ranking
                if (rank < 0) {
                    rank = loginManager.indexOfFbid(rankEntry.fbid, originList);
                    if (rank < 0) {
                        return null;
                    }
                    rank += 1;
                } else {
                    ++rank;
                }
                item.put("ranking", rank);
                //user_id
                item.put("user_id", rankEntry.fbid);
                //user_name
                item.put("user_name", rankEntry.nickname);

                int starCount = rankEntry.star;
                int crownCount = rankEntry.crown;

                // On the song board a star value above 3 turns into crowns. For example, star 5 is
                // sent as 0 stars and 2 crowns, while star 3 or less keeps its stars with 0
                // crowns. The crown board sends both stored values unchanged.
                if (leaderBoard) {
                    if (starCount > 3) {
                        crownCount = starCount - 3;
                        starCount = 0;
                    } else {
                        crownCount = 0;
                    }
                }

                item.put("stars", starCount);
                item.put("crowns", crownCount);
                item.put("score", rankEntry.score);
                item.put("user_level", rankEntry.level);
                jsonArray.put(item);
            }
            jsonObject.put("list", jsonArray);
            json = jsonObject.toString();
        } catch (JSONException e) {
            // After a JSONException json stays null, and callers treat null as nothing to send.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The body is built and the URL signed on the caller's thread; only the post runs on the
     * worker. type 0 (the song) uses the score unit text and any other type the tile title text.
     * type and star are sent as strings.
     */
    public static void uploadScreenshotBanner(int type, String songName, String score, int star) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", String.valueOf(type));
            json.put("name", songName);
            json.put("score", score);
            json.put("star", String.valueOf(star));
            String unit;
            if (type == 0) {
                unit = NativeUtil.getLanguageTextByKey("sharepic_score");
            } else {
                unit = NativeUtil.getLanguageTextByKey("sharepic_title_tile");
            }
            json.put("unit", unit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String bodyText = json.toString();

        String userId = ShareConfig.getUuid();
        String originUrl = ShareConfig.sharesUrl + "/" + userId + "/banner";
        originUrl = appendCommonParams(originUrl);
        final String bodyUrl = signUrl(SignUtil.SignType.PUT, originUrl);

        // Cleared before the worker starts, so a reader of this key sees "" until a new image_url
        // is stored.
        SharedPrefs.putString("key_screenshot_url", "");

        new Thread() {
            @Override
            public void run() {
                String data = postBody(bodyUrl, bodyText);
                // postBody returns "" once all attempts have failed, and then the key stays empty.
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A response without "data" or "image_url" throws a JSONException, which is
                    // caught below and leaves the key empty.
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    SharedPrefs.putString("key_screenshot_url", dataJson.getString("image_url"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * PUTs the share image file from ShareImageUtil to /image on a worker and stores the returned
     * image_url plus a preview URL built from a string resource and the uuid. imageUploadDone is
     * false while this runs.
     */
    public static void uploadShareImage() {
        final String userId = ShareConfig.getUuid();
        new Thread() {
            @Override
            public void run() {
                // With bannerEnabled set to true, buildShareJson leaves image_url out of the share
                // body.
                ShareConfig.bannerEnabled = true;
                ShareConfig.imageUploadDone = false;
                String originUrl = ShareConfig.sharesUrl + "/" + userId + "/image";
                originUrl = appendCommonParams(originUrl);
                String fileUrl = ShareImageUtil.getShareImagePath();
                // With no image path the upload is skipped, but imageUploadDone is still set at
                // the end.
                if (!TextUtils.isEmpty(fileUrl)) {
                    String signedUrl = signUrl(SignUtil.SignType.PUT, originUrl);
                    String data = uploadFile(signedUrl, fileUrl);
                    if (!TextUtils.isEmpty(data)) {
                        // The local file is deleted as soon as any non-empty response arrives,
                        // before the response is parsed. This happens even if the response turns
                        // out to lack an image_url.
                        ShareImageUtil.deleteFile(new File(fileUrl));
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            if (jsonObject != null) {
                                JSONObject dataJson = jsonObject.getJSONObject("data");
                                if (dataJson != null && !dataJson.isNull("image_url")) {
                                    String imageUrl = dataJson.getString("image_url");
                                    SharedPrefs.putString("key_share_bg_file_url", imageUrl);
                                    SharedPrefs.putString("key_share_preview_image_url", GameApp.appContext.getResources()
                                            .getString(R.string.result_page_share_preview_img_url, ShareConfig.getUuid()));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Set on every path: success, failed upload, unparsable response or no file.
                ShareConfig.imageUploadDone = true;
            }
        }.start();
    }

    /**
     * Returns null for an empty spec, "" when every attempt fails, and the response body
     * otherwise. Makes up to MAX_TRIES attempts, sleeping one second after each failure except
     * the last.
     */
    public static String uploadFile(String spec, String srcFilePath) {
        if (TextUtils.isEmpty(spec)) {
            return null;
        }

        String resultData = "";
        HttpURLConnection conn = null;
        DataOutputStream dos;
        // The boundary appears only in the Content-Type header. The body written below is the
        // file's raw bytes.
        String boundary = "7d51e5840296";
        int bytesRead, bufferSize;
        int maxBufferSize = 1024;
        byte[] buffer;
        int tryCount = 0;
        do {
            try {
                buffer = new byte[maxBufferSize];
                bufferSize = maxBufferSize;
                URL url = new URL(spec);
                conn = (HttpURLConnection) url.openConnection();
                setMultipartHeaders(conn, SignUtil.SignType.PUT, boundary);
                dos = new DataOutputStream(conn.getOutputStream());
                // A missing path or a file that does not exist sends an empty body rather than
                // failing the attempt.
                if (!TextUtils.isEmpty(srcFilePath)) {
                    File uploadFile = new File(srcFilePath);
                    if (uploadFile.exists()) {
                        FileInputStream fis = new FileInputStream(uploadFile);
                        try {
                            while ((bytesRead = fis.read(buffer, 0, bufferSize)) > 0) {
                                dos.write(buffer, 0, bytesRead);
                            }//while
                        } finally {
                            fis.close();
                        }
                    }//if file exists
                }//if src file path
                dos.flush();
                // getInputStream throws for 4xx and 5xx status codes, so an HTTP error counts as a
                // failed attempt just like a network error.
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                buffer = new byte[bufferSize];
                while ((bytesRead = is.read(buffer, 0, bufferSize)) != -1) {
                    bo.write(buffer, 0, bytesRead);
                }
                dos.close();
                is.close();
                resultData = bo.toString();
                // The first successful attempt leaves the loop, and finally still disconnects the
                // connection.
                break;
            } catch (Exception e) {
                tryCount += 1;
                // With MAX_TRIES 3, the first two failures each sleep one second before retrying.
                // The third failure prints the error, ends the loop and leaves resultData as "".
                if (tryCount < MAX_TRIES) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e2) {
                    }
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                } else {
                    e.printStackTrace();
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                }
            } finally {
                // Runs after every attempt, whether it succeeded or failed, so no connection is
                // carried into the next try.
                if (conn != null) {
                    conn.disconnect();
                }
                conn = null;
            }
        } while (tryCount < MAX_TRIES);

        return resultData;
    }

    /**
     * Builds the share body from ShareConfig, the settlement star text and stored links. Consuming
     * blessIndex is a side effect, so call it once per share.
     */
    public static String buildShareJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("music_id", ShareConfig.shareMode);
            jsonObj.put("desc", NativeUtil.getAlbumPersonalText());
            jsonObj.put("score", ShareConfig.score);
            jsonObj.put("music_name", ShareConfig.songName);
            //结算信息
            jsonObj.put("star", ShareImageUtil.getStarText());

            // image_url, from the stored background link with "" as the default, is sent only
            // while bannerEnabled is false.
            if (!ShareConfig.bannerEnabled) {
                String imageUrl = SharedPrefs.getString("key_share_bg_file_url", "");
                jsonObj.put("image_url", imageUrl);
            }
            // audio_url is sent only when no new audio is pending. If none is stored, the default
            // null makes put drop the key.
            if (!ShareConfig.shareTextSet) {
                //音频地址
                String audioUrl = SharedPrefs.getString("key_share_audio_url", null);
                jsonObj.put("audio_url", audioUrl);
            }
            //祝福语选中的key
            if (ShareConfig.blessIndex >= 0) {
                jsonObj.put("bless", ShareConfig.blessIndex);
                // Reset after use, so a chosen bless key goes out in only one share body.
                ShareConfig.blessIndex = -1;
            }
            if (com.ixvotec.util.DeviceInfo.isTencentChannel()) {
                jsonObj.put("from", "tencent");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * Signs the whole URL, query included, then appends sig with '?' or '&' depending on whether a
     * query already exists. URLs from appendCommonParams always have a query, so they get '&sig='.
     */
    private static String signUrl(SignUtil.SignType type, String url) {
        String signStr = SignUtil.sign(type, url);
        try {
            URL parsedUrl = new URL(url);
            String queryPart = parsedUrl.getQuery();
            if (queryPart == null) {
                url += "?sig=" + signStr;
            } else {
                url += "&sig=" + signStr;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // If the URL cannot be parsed, '&' is used anyway.
            url += "&sig=" + signStr;
        }
        return url;
    }

    /**
     * Always appends a query starting with '?', so the given URL must not carry its own query. For
     * example, language "en" and country "US" give "_lang=en-US", and an empty country gives
     * "_lang=en". The values are appended as they are, without URL encoding.
     */
    private static String appendCommonParams(String originUrl) {
        String language = SharedPrefs.getString("key_language_selected", "en");
        String country = SharedPrefs.getString("key_country_selected", "");

        StringBuilder builder = new StringBuilder();
        builder.append(language);
        if (!TextUtils.isEmpty(country)) {
            builder.append("-");
            builder.append(country);
        }

        originUrl += "?_plat=android"
                + "&_cv=" + AppInfoUtil.getVersionName(GameApp.appContext, GameApp.appContext.getPackageName())
                + "&_network=" + NetworkUtil.getNetworkType(GameApp.appContext)
                + "&_lang=" + builder.toString();

        return originUrl;
    }

    /**
     * 发送PUT请求
     *
     * @param spec    String 请求url
     * @param content String
     * @return String return type json data
     */
    public static String postBody(String spec, String content) {
        // Returns null for an empty URL or empty content, "" when every attempt fails, and the
        // response body otherwise. The retry and sleep rules are the same as in uploadFile.
        if (TextUtils.isEmpty(spec) || TextUtils.isEmpty(content)) {
            return null;
        }
        int tryCount = 0;
        String resultData = "";
        HttpURLConnection conn = null;
        DataOutputStream dos;
        // As in uploadFile, the boundary is only declared in the header. The body below is the
        // content encoded as UTF-8, with no multipart framing.
        String boundary = "7d51e5840296";
        byte[] buffer;
        int bytesRead;
        int bufferSize;
        int maxBufferSize = 1024;
        do {
            try {
                buffer = new byte[maxBufferSize];
                bufferSize = maxBufferSize;
                URL url = new URL(spec);
                conn = (HttpURLConnection) url.openConnection();
                setMultipartHeaders(conn, SignUtil.SignType.PUT, boundary);
                dos = new DataOutputStream(conn.getOutputStream());
                dos.write(content.getBytes("UTF-8"));
                dos.flush();
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                buffer = new byte[bufferSize];
                while ((bytesRead = is.read(buffer, 0, bufferSize)) != -1) {
                    bo.write(buffer, 0, bytesRead);
                }
                dos.close();
                is.close();
                resultData = bo.toString();
                break;
            } catch (Exception e) {
                // Any exception, including an HTTP error status raised by getInputStream, uses up
                // one of the MAX_TRIES attempts.
                tryCount += 1;
                if (tryCount < MAX_TRIES) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e2) {
                    }
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                } else {
                    e.printStackTrace();
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                }
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                conn = null;
            }
        } while (tryCount < MAX_TRIES);
        return resultData;
    }

    /**
     * Shared by postBody and uploadFile. It sets a 10 s connect timeout and a 20 s read timeout,
     * disables caching, takes the method from the sign type and sends a User-Agent and an
     * Accept-Language built from the device.
     */
    private static void setMultipartHeaders(HttpURLConnection conn, SignUtil.SignType type, String boundary) throws ProtocolException {
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        // post方式不能使用缓存
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod(type.getRequestMethod());
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        String userAgent = buildUserAgent();
        conn.setRequestProperty("User-Agent", userAgent);
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        String language = locale.getLanguage();
        // For example, language "zh" and country "CN" give "zh-CN,zh;q=0.8". An empty country
        // gives "zh-,zh;q=0.8".
        String acceptLanguage = String.format("%s-%s,%s;q=0.8", language, country, language);
        conn.setRequestProperty("Accept-Language", acceptLanguage);
    }

    private static String buildUserAgent() {
        DeviceInfo info = DeviceInfoProvider.getDeviceInfo(GameApp.appContext);
        // Produces "mt=<model>;os=<osVersion>;cv=<clientVersion>" from DeviceInfoProvider.
        return String.format("mt=%s;os=%s;cv=%s", info.model, String.valueOf(info.osVersion), info.clientVersion);
    }

    /**
     * 发送GET请求
     */
    public static String get(String url) {
        // A single attempt without retries, returning "" on any failure.
        return sendRequest(SignUtil.SignType.GET, url);
    }

    /**
     * 发送http请求
     *
     * @param type 请求类型
     * @param url
     * @return 响应内容，失败时为空字符串
     */
    public static String sendRequest(SignUtil.SignType type, String url) {

        String data = "";
        HttpURLConnection urlConn = null;

        // Every exception is swallowed, so failures show up only as the "" result.
        try {
            URL mURL = new URL(url);
            urlConn = (HttpURLConnection) mURL.openConnection();
            urlConn.setDoOutput(false);
            urlConn.setDoInput(true);
            urlConn.setUseCaches(false);
            urlConn.setReadTimeout(10000);
            urlConn.setConnectTimeout(10000);
            urlConn.setRequestMethod(type.getRequestMethod());
            urlConn.connect();
            // Only status 200 or 201 is read; any other status returns "".
            if (urlConn.getResponseCode() == 200 || urlConn.getResponseCode() == 201) {
                StringBuffer strBuffer = new StringBuffer();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "UTF-8"), 1024 * 10);
                String line;
                // Reading stops at the first empty line as well as at the end of the stream. Each
                // kept line gets a trailing "\n".
                while (!TextUtils.isEmpty(line = bufferedReader.readLine())) {
                    strBuffer.append(line).append("\n");
                }
                bufferedReader.close();
                data = strBuffer.toString();
            }
        } catch (Exception e) {

        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }

        return data;
    }

    /**
     * Total number of attempts that postBody and uploadFile make, not the number of retries.
     */
    private static final int MAX_TRIES = 3;

}
