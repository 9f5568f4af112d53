/*
 * Tests the reading test in DetailsActivity. Opening the exam underlines the part to read. The
 * microphone button starts Arabic speech recognition, and each recognition result is matched
 * against the underlined part. Fake results come through hear, which hands the latest recognizer a
 * bundle of candidate readings. Reading every part colours the matched text and plays a win sound.
 * It also shows a score dialog and saves the score, time and result HTML to the story row, which a
 * later visit shows as the old result. The other tests cover leaving mid-test, a reading that
 * matches nothing, no network and no microphone permission.
 */
package com.app.fluently.UI.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.app.fluently.Data.Database.StoryDataSourceDB;
import com.app.fluently.Device;
import com.app.fluently.Medols.Story;
import com.app.fluently.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExamTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private DetailsActivity openStory(int id) {
        // Every sound opened lasts one second.
        Device.mediaLasting(1000);
        return Robolectric.buildActivity(DetailsActivity.class, new Intent().putExtra("id", id)).setup().get();
    }

    /**
     * The readings go in the order given, as the recognizer's list of candidates.
     */
    private static void hear(String... readings) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(readings)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    private static String underlined(DetailsActivity details) {
        Spanned text = (Spanned) ((TextView) details.findViewById(R.id.text_full_story)).getText();
        UnderlineSpan[] spans = text.getSpans(0, text.length(), UnderlineSpan.class);
        // Returns the text under the first underline span, trimmed, or an empty string when
        // nothing is underlined.
        return spans.length == 0 ? "" : text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString().trim();
    }

    @Test
    public void readingEveryPartScoresTheStorySavesItAndShowsItAsTheOldResult() throws Exception {
        // Without this grant the microphone only asks for the permission, as the last test shows.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DetailsActivity details = openStory(5);
        details.findViewById(R.id.btn_exam).performClick();
        // Opening the exam underlines the first part of story 5.
        assertEquals("نزل المطر على المدينة.", underlined(details));

        details.findViewById(R.id.btn_recognizer).performClick();
        // Runs what the click posted, so the recognizer exists before it is fetched.
        Device.wait(0);
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Intent asked = shadowOf(recognizer).getLastRecognizerIntent();
        // The recognizer must be asked for Arabic.
        assertEquals("ar", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // The ready callback must show the talk text.
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        Device.wait(0);
        assertEquals(View.VISIBLE, details.findViewById(R.id.text_talk).getVisibility());
        // Lets 2.5 s of real time pass before any result, so the timer has something to measure.
        Device.wait(2500);

        // Only the second candidate matches the underlined part, yet the part still passes and the
        // underline moves on to the next one.
        hear("بيت", "نزل المطر على المدينة");
        assertEquals("ففرح الأطفال بالماء.", underlined(details));
        Spanned text = (Spanned) ((TextView) details.findViewById(R.id.text_full_story)).getText();
        // The passed part is coloured 0xFF81B938 over exactly its text.
        ForegroundColorSpan praised = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xFF81B938, praised.getForegroundColor());
        assertEquals("نزل المطر على المدينة.", text.subSequence(text.getSpanStart(praised), text.getSpanEnd(praised)).toString());
        // A passed part also plays the win sound, which is the latest source opened.
        assertTrue(Device.opened.get(Device.opened.size() - 1).endsWith("/" + R.raw.win_new_1));
        // This reading differs from the second part in a few letters and is still accepted, which
        // ends the test.
        hear("ففرح الاطفال بالمال");
        Device.wait(0);

        // The score dialog shows 97% once both parts are read.
        assertEquals(View.VISIBLE, details.findViewById(R.id.layout_dialog).getVisibility());
        assertEquals("97%", ((TextView) details.findViewById(R.id.text_avg)).getText().toString());
        String time = ((TextView) details.findViewById(R.id.text_timer)).getText().toString();
        // The timer reads mm:ss and must fall between one and nine seconds.
        assertTrue(time, time.matches("00:0[1-9]"));
        // The story row keeps the score without its percent sign, the same timer text, and HTML
        // that contains the last part.
        Story saved = new StoryDataSourceDB(app).getStoryById(5);
        assertEquals("97", saved.getAvg());
        assertEquals(time, saved.getTimer());
        assertTrue(saved.getResult_html().contains("ففرح الأطفال بالماء."));

        // Reopening story 5 shows the old-result view, and its click reopens the dialog with the
        // saved score and time.
        DetailsActivity again = openStory(5);
        View oldResult = again.findViewById(R.id.text_test_result);
        assertEquals(View.VISIBLE, oldResult.getVisibility());
        oldResult.performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_dialog).getVisibility());
        assertEquals("97%", ((TextView) again.findViewById(R.id.text_avg)).getText().toString());
        assertEquals(time, ((TextView) again.findViewById(R.id.text_timer)).getText().toString());
    }

    @Test
    public void leavingTheTestReleasesTheRecognizerAndStopsTheTalkAnimation() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Device.mediaLasting(1000);
        ActivityController<DetailsActivity> controller =
                Robolectric.buildActivity(DetailsActivity.class, new Intent().putExtra("id", 5)).setup();
        DetailsActivity details = controller.get();
        details.findViewById(R.id.btn_exam).performClick();
        details.findViewById(R.id.btn_recognizer).performClick();
        Device.wait(0);
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        Device.wait(0);

        // Tearing down mid-listening must destroy the recognizer.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(recognizer).isDestroyed());
        TextView talk = details.findViewById(R.id.text_talk);
        String shown = talk.getText().toString();
        // A second of looper time passes. An unchanged talk text shows its animation no longer
        // runs.
        shadowOf(details.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shown, talk.getText().toString());
    }

    @Test
    public void aReadingThatMatchesNothingColoursNothingAndHintsTheNextWord() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DetailsActivity details = openStory(5);
        details.findViewById(R.id.btn_exam).performClick();
        details.findViewById(R.id.btn_recognizer).performClick();
        Device.wait(0);

        // A reading that shares nothing with the part.
        hear("شجرة");
        // 300 ms of looper time lets the hint appear. It must show the part's first word, while
        // the underline stays put and no dialog opens.
        shadowOf(details.getMainLooper()).idleFor(Duration.ofMillis(300));
        TextView hint = details.findViewById(R.id.text_hint_idea);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("نزل", hint.getText().toString().trim());
        assertEquals("نزل المطر على المدينة.", underlined(details));
        assertEquals(View.GONE, details.findViewById(R.id.layout_dialog).getVisibility());
    }

    @Test
    public void withoutANetworkTheMicSaysTheFeatureNeedsTheInternet() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the microphone shows the internet-required message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DetailsActivity details = openStory(5);
        details.findViewById(R.id.btn_exam).performClick();
        details.findViewById(R.id.btn_recognizer).performClick();
        Device.wait(0);

        TextView body = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_body_error_dialog);
        assertEquals(app.getString(R.string.internetconnectionfeaturerequires), body.getText().toString());
        // No recognizer intent is sent when offline.
        assertNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
    }

    @Test
    public void withoutTheMicrophonePermissionTheMicOnlyAsksForIt() throws Exception {
        DetailsActivity details = openStory(5);
        details.findViewById(R.id.btn_exam).performClick();
        details.findViewById(R.id.btn_recognizer).performClick();
        Device.wait(0);

        // The only request is for RECORD_AUDIO, and neither a dialog nor recognition follows it.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(details).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
    }
}
