/*
 * Robolectric tests of recording a reader's own voice in DetailsActivity. A finished recording is
 * copied to FluentlyVoice/Audio under external storage as android::<id>.m4a and recorded in
 * StoryDataSourceDB, and the listen button plays it back. Other tests cover a recording with no
 * file, a stored name whose file is gone, missing permissions, and the two share buttons. Each
 * test opens a story by intent through openStory and reads result messages from the latest alert
 * dialog.
 */
package com.app.fluently.UI.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.app.fluently.Data.Database.StoryDataSourceDB;
import com.app.fluently.Device;
import com.app.fluently.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyVoiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Arbitrary bytes used only to prove that the saved file is a byte-for-byte copy.
     */
    private final byte[] voice = {1, 2, 3, 4, 5, 6, 7, 8};

    private DetailsActivity openStory(Intent intent) {
        // 4000 here is what makes the time read 00:04 when a recording is played.
        Device.mediaLasting(4000);
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    /**
     * Success and error messages share one dialog layout, so the body text tells them apart.
     */
    private String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(R.id.text_body_error_dialog)).getText().toString();
    }

    @Test
    public void recordingIsStoredUnderTheStoryAndListenPlaysItBack() throws Exception {
        // All three permissions are granted first, so recording starts without any permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        DetailsActivity details = openStory(new Intent().putExtra("id", 2));
        // The first button opens the voice sheet, and the sheet button starts recording.
        details.findViewById(R.id.btn_myvoice).performClick();
        details.findViewById(R.id.btn_myvoice_Sheet).performClick();
        Device.wait(1100);
        // After just over a second the counter shows hours, minutes and seconds.
        assertEquals("00:00:01", ((TextView) details.findViewById(R.id.textViewRecordingCounter)).getText().toString());

        // the microphone's part: what it heard lands at the recorder's output file
        Files.write(new File(app.getCacheDir(), "mediafile").toPath(), voice);
        // Ending copies the cache file into external storage and saves the file name in the
        // story's my_sound column.
        details.findViewById(R.id.textViewRecordingEnd).performClick();

        File saved = new File(Environment.getExternalStorageDirectory(), "FluentlyVoice/Audio/android::2.m4a");
        assertArrayEquals(voice, Files.readAllBytes(saved.toPath()));
        assertEquals("android::2.m4a", new StoryDataSourceDB(app).getStoryById(2).getMy_sound());
        assertEquals(app.getString(R.string.audiorecordingstoredsuccessfully), shownMessage());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.close_dialog).performClick();
        // Closing the success dialog starts DetailsActivity again for the same story id.
        Intent reopened = shadowOf(details).getNextStartedActivity();
        assertEquals(2, reopened.getIntExtra("id", -1));

        DetailsActivity again = openStory(reopened);
        again.findViewById(R.id.btn_myvoice).performClick();
        // Listen plays the stored recording and sets the play button to its playing state.
        again.findViewById(R.id.btn_listen_Sheet).performClick();
        assertTrue(again.appMp3Manager.getMediaPlayer().isPlaying());
        assertEquals("1", again.findViewById(R.id.img_play).getTag());
        assertEquals("00:04", again.text_time.getText().toString());
    }

    @Test
    public void aRecordingThatCannotBeCopiedIsNotStoredNorReportedAsStored() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        DetailsActivity details = openStory(new Intent().putExtra("id", 2));
        details.findViewById(R.id.btn_myvoice).performClick();
        details.findViewById(R.id.btn_myvoice_Sheet).performClick();
        // the recorder left no file behind
        details.findViewById(R.id.textViewRecordingEnd).performClick();

        // With no cache file, the copy fails, so my_sound stays null and the generic error is
        // shown.
        assertNull(new StoryDataSourceDB(app).getStoryById(2).getMy_sound());
        assertEquals(app.getString(R.string.error), shownMessage());
    }

    @Test
    public void listeningToARecordingWhoseFileIsGonePlaysNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        StoryDataSourceDB stories = new StoryDataSourceDB(app);
        // open() is called before updateMyVoiceRecord; the database names a recording whose file
        // was never written.
        stories.open();
        stories.updateMyVoiceRecord(2, "android::2.m4a");
        DetailsActivity details = openStory(new Intent().putExtra("id", 2));
        details.findViewById(R.id.btn_myvoice).performClick();
        details.findViewById(R.id.btn_listen_Sheet).performClick();
        // A missing file leaves the activity without a player.
        assertNull(details.appMp3Manager.getMediaPlayer());
    }

    @Test
    public void recordWithoutPermissionsOnlyAsksForThem() {
        DetailsActivity details = openStory(new Intent().putExtra("id", 2));
        details.findViewById(R.id.btn_myvoice).performClick();
        details.findViewById(R.id.btn_myvoice_Sheet).performClick();
        // Without permissions, the first tap asks only for the microphone.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(details).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        details.findViewById(R.id.btn_myvoice_Sheet).performClick();
        // Once the microphone is granted, the next tap asks for read and then write storage, and
        // the recorder panel stays hidden.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(details).getLastRequestedPermission().requestedPermissions);
        assertEquals(View.GONE, details.findViewById(R.id.layout_recorder).getVisibility());
    }

    @Test
    public void shareIconSharesTheRecordingOrAsksToRecordFirst() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DetailsActivity details = openStory(new Intent().putExtra("id", 3));
        details.findViewById(R.id.img_share).performClick();
        // With no saved recording, share shows a prompt to record first.
        assertEquals(app.getString(R.string.Recordstoryshareit), shownMessage());

        StoryDataSourceDB stories = new StoryDataSourceDB(app);
        stories.open();
        stories.updateMyVoiceRecord(3, "android::3.m4a");
        // The activity is reopened because it reads my_sound when the story opens.
        details = openStory(new Intent().putExtra("id", 3));
        details.findViewById(R.id.img_share).performClick();
        Intent shared = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/mp3", shared.getType());
        Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the stream's path is checked; no file is written for it.
        assertTrue(stream.getPath().endsWith("/FluentlyVoice/Audio/android::3.m4a"));
    }

    @Test
    public void resultPanelShareSharesAScreenshot() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DetailsActivity details = openStory(new Intent().putExtra("id", 3));
        details.findViewById(R.id.text_share).performClick();

        Intent shared = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", shared.getType());
        File screenshot = new File(((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The screenshot file exists and is not empty.
        assertTrue(screenshot.length() > 0);
    }
}
