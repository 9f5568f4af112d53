/*
 * Plays short title and game sounds through a single held player. stopPlaying, palyTryAgain,
 * palyMusic, palyWinSoundClose, palyWord and palyWordRaw stop and release the current player
 * before starting the next. palyButton, palyWinSound, palyNameGame and palyTitleStory pass it to
 * AppMp3ManagerHome.releaseWhenDone instead, so it finishes and sounds can overlap. palyTryAgain,
 * palyWord and palyWordRaw play nothing when the "sounds" preference is true.
 */
package com.app.fluently.Manager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Holds one player for title sounds. Each paly method replaces the held reference; a replaced
 * player that is still playing is released when it ends.
 */
public class AppMp3ManagerTitle {

    Context context;
    MediaPlayer mediaPlayer;

    public AppMp3ManagerTitle(Context context) {
        this.context = context;

    }

    public void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void palyTryAgain(int raw_id) {
        stopPlaying();

        if (mediaPlayer == null) {
            // When the "sounds" preference is true nothing plays and the field stays null.
            if (!AppPreferences.getBoolean(context, "sounds")) {
                mediaPlayer = MediaPlayer.create(context, raw_id);
                mediaPlayer.setLooping(false);
                mediaPlayer.start();
            }
        }
    }

    public void palyMusic(int raw_id) {

        stopPlaying();

        mediaPlayer = MediaPlayer.create(context, raw_id);
        mediaPlayer.setLooping(false);
        mediaPlayer.start();

    }

    public void palyButton(int raw_id) {
        // The earlier sound keeps playing alongside the new one until it ends.
        AppMp3ManagerHome.releaseWhenDone(mediaPlayer);
        mediaPlayer = MediaPlayer.create(context, raw_id);
        mediaPlayer.setLooping(false);
        mediaPlayer.start();
    }

    public void palyWinSound(int raw_id) {
        AppMp3ManagerHome.releaseWhenDone(mediaPlayer);
        mediaPlayer = MediaPlayer.create(context, raw_id);
        mediaPlayer.setLooping(false);
        mediaPlayer.start();
    }

    public void palyWinSoundClose(int raw_id) {
        stopPlaying();
        mediaPlayer = MediaPlayer.create(context, raw_id);
        mediaPlayer.setLooping(false);
        mediaPlayer.start();
    }

    public void palyNameGame(int raw_id) {
        // Plays whatever the preferences hold; no preference is checked here.
        AppMp3ManagerHome.releaseWhenDone(mediaPlayer);
        mediaPlayer = MediaPlayer.create(context, raw_id);
        mediaPlayer.setLooping(false);
        mediaPlayer.start();
    }

    /**
     * Needs a held player; the empty listener replaces any listener it had.
     */
    public void ISComplet() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            }
        });
    }

    public void palyTitleStory(String mp3) {

        AppMp3ManagerHome.releaseWhenDone(mediaPlayer);
        mediaPlayer = new MediaPlayer();

        try {
            String soundPath = "mp3/title_mp3/" + mp3;
            Log.e("getTitle_sound", soundPath + "");

            // trim acts on the whole path, so only trailing whitespace from mp3 is removed: "a.mp3
            // " becomes mp3/title_mp3/a.mp3.
            AssetFileDescriptor descriptor = context.getAssets().openFd(soundPath.trim());
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
                    descriptor.getStartOffset(), descriptor.getLength());
            // MediaPlayer lets the caller close the descriptor once setDataSource has returned.
            descriptor.close();

            mediaPlayer.prepare();
            mediaPlayer.setLooping(false);
            mediaPlayer.start();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void palyWord(String mp3) {

        // Stopping first leaves the field null, so the inner check passes unless the preference
        // skips playback.
        stopPlaying();
        if (!AppPreferences.getBoolean(context, "sounds")) {
            if (mediaPlayer == null) {
                try {
                    AssetFileDescriptor descriptor = context.getAssets().openFd("mp3/" + mp3);

                    mediaPlayer = new MediaPlayer();

                    mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
                            descriptor.getStartOffset(), descriptor.getLength());
                    descriptor.close();

                    mediaPlayer.prepare();
                    mediaPlayer.setLooping(false);
                    mediaPlayer.start();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void palyWordRaw(int raw_id) {
        stopPlaying();
        if (!AppPreferences.getBoolean(context, "sounds")) {
            mediaPlayer = MediaPlayer.create(context, raw_id);
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
        }
    }

}
