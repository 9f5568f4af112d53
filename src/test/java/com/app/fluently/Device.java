package com.app.fluently;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's part in the tests: media that the player can open, and time for the app's
 * background threads, whose results reach the main looper.
 */
public final class Device {

    /** What the media player was asked to open, in order. */
    public static final List<String> opened = new ArrayList<>();

    /** Every sound the app opens lasts durationMs. */
    public static void mediaLasting(int durationMs) {
        opened.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened.add(describe(source));
            return new ShadowMediaPlayer.MediaInfo(durationMs, 0);
        });
    }

    private static String describe(DataSource source) {
        try {
            Field name = DataSource.class.getDeclaredField("dataSource");
            name.setAccessible(true);
            return (String) name.get(source);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main thread's tasks one by one, as the app's threads post them, until the view shows text. */
    public static void runUntilShown(TextView view, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!text.equals(view.getText().toString()) && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    /** Lets ms of real time pass, then runs what was posted to the main thread. */
    public static void wait(int ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
