/*
 * Plays one story at a time from a raw resource, an asset under mp3/ or a file, and keeps a seek
 * bar, a seconds label and a play button image in step with it. Each story method installs the
 * seek bar listener, releases any earlier player and starts a new one at the bar's position
 * (progress × 100 ms). On the first play, or when the source kind changes, it also starts a
 * background thread that advances the bar every 100 ms. Pausing and dragging share the isTouching
 * flag, which makes that thread undo its steps. Completion and stopPlaying reset the views and set
 * isFirst, so the next play starts a new thread. The story methods and stopPlaying use the views,
 * so they need the four-argument constructor.
 */
package com.app.fluently.Manager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.app.fluently.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AppMp3Manager {

    Context context;
    /**
     * The one player held here; every play method releases the previous one before creating the
     * next.
     */
    MediaPlayer mediaPlayer;
    private boolean IsPlay = false;
    /**
     * True until a progress thread has been started for the current run.
     */
    private boolean isFirst = true;
    /**
     * 1 after a resource or asset story, 2 after a file story; a play of the other kind puts
     * progress back to 0 instead of resuming.
     */
    private int TypeSound = 1;
    private int length = 0;
    AppCompatSeekBar voiceSeekBar;
    /**
     * Current seek bar step, written by the progress thread and on the UI thread, hence volatile.
     */
    private volatile int progressCounter = 0;
    /**
     * Progress thread; each new one interrupts the one before it.
     */
    Thread thread;    
    TextView text_duration;

    private ImageView img_play;

    public AppMp3Manager(Context context) {
        this.context = context;

    }

    /**
     * True while the user drags or playback is paused; while it holds, each posted step is undone
     * so the counter stands still.
     */
    private boolean isTouching = false;

    enum PlayerStatus {
        playing, paused;
    }
    
    /**
     * Null until the first story plays.
     */
    private PlayerStatus playerStatus = null;

    public AppMp3Manager(Context context, AppCompatSeekBar voiceSeekBar, TextView text_duration, ImageView img_play) {
        this.context = context;
        this.voiceSeekBar = voiceSeekBar;
        this.text_duration = text_duration;
        isFirst = true;
        this.img_play = img_play;
    }

    /**
     * Plays a raw resource with no seek bar or completion handling; stopHomePlaying leaves the
     * field null, so the create branch runs every time.
     */
    public void paly(int raw_id) {
        stopHomePlaying();
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(context, raw_id);
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
        }
    }

    /**
     * Releases the player and puts the views back in their idle state: progress 0, play icon, tag
     * "0", empty label and a disabled seek bar. The progress thread ends, and isFirst is set so the
     * next play starts a fresh one. The field is cleared last because statusPaused still needs the
     * live player.
     */
    public void stopPlaying() {
        if (mediaPlayer != null) {
            if (thread != null)
                thread.interrupt();
            statusPaused();
            mediaPlayer.stop();
            mediaPlayer.release();
            voiceSeekBar.setProgress(0);
            progressCounter = 0;
            length = 0;
            img_play.setImageResource(R.drawable.play_button);
            img_play.setTag("0");
            text_duration.setText("");
            isFirst = true;
            voiceSeekBar.setEnabled(false);
            mediaPlayer = null;
        }
    }

    /**
     * Releases the player but leaves the views, the progress thread and the bar's position as they
     * are, which lets the next story method resume from that position.
     */
    public void stopHomePlaying() {
        if (mediaPlayer != null) {
            statusPaused();
            mediaPlayer.stop();
            mediaPlayer.release();

            mediaPlayer = null;
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Plays the file path/UniqueID_InDB and returns its duration in ms, or 0 when the file can't
     * be opened or prepared. TypeSound 2 marks a file source, so a later resource story resets
     * progress.
     */
    public int palyMyStory(String path, String UniqueID_InDB) {
        
        // Installed before the player exists; the listener reads the field only when a drag ends.
        initSeekBar();

        File mySaveFile = new File(path + File.separator + UniqueID_InDB);

        stopHomePlaying();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playerCompleted();
            }
        });

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(mySaveFile);
            try {
                // MediaPlayer lets the caller close the stream once setDataSource returns, so the
                // finally block can close it here.
                mediaPlayer.setDataSource(fileInputStream.getFD());
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            } finally {
                fileInputStream.close();
            }
        } catch (IOException e) {
            // A file that can't be opened or set as the source ends here, with no player held.
            mediaPlayer.release();
            mediaPlayer = null;
            return 0;
        }

        try {
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return 0;
        }
        IsPlay = true;
        statusPlaying();

        // If isFirst and TypeSound 1 both hold, handleSeekBar runs twice; the second call
        // interrupts the first thread and restarts at step 0.
        if (isFirst) {
            isFirst = false;
            handleSeekBar(mediaPlayer.getDuration());
        }

        if (TypeSound == 1) {
            progressCounter = 0;
            voiceSeekBar.setProgress(0);
            handleSeekBar(mediaPlayer.getDuration());
        }
        mediaPlayer.setLooping(false);
        // Resumes at the bar's position: progress 250 seeks to 25,000 ms.
        mediaPlayer.seekTo(voiceSeekBar.getProgress() * 100);
        mediaPlayer.start();
        TypeSound = 2;
        return mediaPlayer.getDuration();
    }

    /**
     * Plays a raw resource the same way palyMyStory plays a file; here the switch from a file
     * story (TypeSound 2) resets progress.
     */
    public int palyStory(int raw_id) {

        initSeekBar();
        stopHomePlaying();
        mediaPlayer = MediaPlayer.create(context, raw_id);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playerCompleted();
            }
        });
        IsPlay = true;
        statusPlaying();

        if (isFirst) {
            isFirst = false;
            handleSeekBar(mediaPlayer.getDuration());
        }

        if (TypeSound == 2) {
            progressCounter = 0;
            voiceSeekBar.setProgress(0);
            handleSeekBar(mediaPlayer.getDuration());
        }
        mediaPlayer.setLooping(false);
        mediaPlayer.seekTo(voiceSeekBar.getProgress() * 100);
        mediaPlayer.start();
        TypeSound = 1;
        return mediaPlayer.getDuration();
    }

    /**
     * Plays the asset mp3/<mp3>. Returns 0 when the asset can't be opened or prepared.
     */
    public int palyStoryByRes(String mp3) {

        initSeekBar();
        stopHomePlaying();
        try {
            AssetFileDescriptor descriptor = context.getAssets().openFd("mp3/" + mp3);

            mediaPlayer = new MediaPlayer();

            Log.e("infomp3", descriptor.getFileDescriptor() + " " + descriptor.getStartOffset() + " " + descriptor.getLength());
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // The descriptor may be closed once setDataSource has returned.
            descriptor.close();

            mediaPlayer.prepare();

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playerCompleted();
                }
            });

            IsPlay = true;
            statusPlaying();

            if (isFirst) {
                isFirst = false;
                handleSeekBar(mediaPlayer.getDuration());
            }

            if (TypeSound == 2) {
                progressCounter = 0;
                voiceSeekBar.setProgress(0);
                handleSeekBar(mediaPlayer.getDuration());
            }
            mediaPlayer.setLooping(false);
            mediaPlayer.seekTo(voiceSeekBar.getProgress() * 100);
            mediaPlayer.start();
            TypeSound = 1;
            return mediaPlayer.getDuration();

        } catch (IOException e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        return 0;
    }

    /**
     * Pauses without releasing, so the player, bar and thread stay; statusPaused sets isTouching,
     * which stops the bar advancing.
     */
    public void pauseStory() {
        if (mediaPlayer != null) {
            length = mediaPlayer.getCurrentPosition();
            statusPaused();
        }
    }

    /**
     * Sets the bar's maximum in 100 ms steps and restarts the thread that advances it. Example:
     * 65,432 ms gives a maximum of 654; after about 12.5 s the step is 125 and the label shows 12,
     * the seconds elapsed.
     */
    private int handleSeekBar(final int duration) {
        // the seek bar advances in steps of 100 ms
        final int netDuration = duration / 100;
        voiceSeekBar.setMax(netDuration);
        // Starting from the bar's current step lets a resumed story continue where the bar stands.
        progressCounter = voiceSeekBar.getProgress();
        Log.e("durationduration", duration + " " + progressCounter + " " + netDuration);
        if (thread != null) {
            thread.interrupt();
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                progressCounter = voiceSeekBar.getProgress();
                while (!Thread.currentThread().isInterrupted()) {
                    // The thread ends on its own once the counter reaches the maximum.
                    if (progressCounter < netDuration) {
                        SystemClock.sleep(100);
                        final int finalI = progressCounter;
                        voiceSeekBar.post(new Runnable() {
                            @Override
                            public void run() {
                                // While dragging or paused, the step is undone. The counter holds
                                // still, but the thread keeps running until playback stops or
                                // completes.
                                if (!isTouching) {
                                    voiceSeekBar.setProgress(finalI);
                                    if (finalI > 0) {
                                        text_duration.setText(finalI / 10 + "");
                                    }
                                } else {
                                    progressCounter--;
                                }
                            }
                        });
                        // Counted here after posting, so the UI thread may undo this step later.
                        progressCounter += 1;
                    } else {
                        break;
                    }
                }
            }
        });

        thread.start();

        return progressCounter;
    }

    /**
     * Clearing isTouching lets the thread's steps stand again.
     */
    private void statusPlaying() {
        playerStatus = PlayerStatus.playing;
        isTouching = false;
        voiceSeekBar.setEnabled(true);
    }

    /**
     * Resets the views but keeps the player allocated, and ends the progress thread. seekTo(0)
     * makes the next start play from the beginning.
     */
    private void playerCompleted() {
        // Runs from the completion listener, after a progress thread has been started.
        thread.interrupt();
        voiceSeekBar.setProgress(0);
        progressCounter = 0;
        length = 0;
        mediaPlayer.seekTo(length);
        img_play.setImageResource(R.drawable.play_button);
        img_play.setTag("0");
        text_duration.setText("");
        isFirst = true;
        voiceSeekBar.setEnabled(false);
    }

    /**
     * Setting isTouching freezes the counter for as long as playback is paused.
     */
    private void statusPaused() {
        mediaPlayer.pause();
        isTouching = true;
        playerStatus = PlayerStatus.paused;
    }

    /**
     * A drag freezes the counter. On release it seeks only while playing, turning steps back into
     * ms (progress × 100), and the counter stays frozen while paused.
     */
    private void initSeekBar() {
        voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouching = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.seekTo(seekBar.getProgress() * 100);
                        // The progress thread goes on counting from the dragged step.
                        progressCounter = seekBar.getProgress();
                    }

                isTouching = playerStatus == PlayerStatus.paused;
            }
        });
    }

}
