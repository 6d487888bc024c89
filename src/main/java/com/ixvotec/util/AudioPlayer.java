package com.ixvotec.util;

import android.media.MediaPlayer;
import android.text.TextUtils;

/** Plays the shared song's preview (a file or a link), looping, on the share screens. */
public class AudioPlayer implements MediaPlayer.OnPreparedListener {
    private static AudioPlayer instance;
    private MediaPlayer player;
    private boolean prepared = false;
    private boolean playing = false;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /** Loads the source; it starts once prepared if play was asked for. */
    public void setSource(String source) {
        release();
        if (TextUtils.isEmpty(source)) {
            return;
        }
        player = new MediaPlayer();
        player.setLooping(true);
        player.setOnPreparedListener(this);
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            release();
        }
    }

    public void play() {
        playing = true;
        if (player != null && prepared) {
            player.start();
        }
    }

    public void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /** Goes on playing after pause, if play was asked for. */
    public void resume() {
        if (playing) {
            play();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (playing) {
            mp.start();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        playing = false;
    }
}
