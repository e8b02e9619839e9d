package lv.zenvafen.sbrulv.utils;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lv.zenvafen.sbrulv.App;

/**
 * Plays a word's stored sound or a recording. One sound at a time: each play stops the last one.
 * MediaPlayer reads files, so the bytes are written to a cache file first.
 */
public class AudioPlayer {

    private MediaPlayer mediaPlayer;

    /**
     * Does nothing for null or empty audio. Prepares synchronously, so getDuration is right at once.
     */
    public void play(byte[] audio) {
        stop();
        if (audio == null || audio.length == 0) return;
        try {
            File file = new File(App.getInstance().getCacheDir(), "audioPlayer.mp3");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(audio);
            fileOutputStream.close();
            playRecord(file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void playRecord(String path) {
        stop();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            Log.e("AudioPlayer", "cannot play " + path, e);
            stop();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * In milliseconds; 0 while nothing plays.
     */
    public int getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }
}
