/*
 * Robolectric tests of DetailsActivity playing story one: its title and slider,
 * sentence-by-sentence highlighting that follows the seconds label, play, pause and resume on one
 * button, and highlights rebuilt when the second goes back. openStoryOne fixes the media length
 * and the preference the story list would leave. The highlighted helper turns whatever the color
 * spans cover into comparable text.
 */
package com.app.fluently.UI.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.fluently.Device;
import com.app.fluently.Manager.AppPreferences;
import com.app.fluently.R;
import com.smarteist.autoimageslider.SliderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenTest {

    /**
     * The first three sentences of story one's text, in the order the highlight must reach them.
     */
    private static final String PART_1 = "كانت هناك قطة صغيرة تحب اللعب.";
    private static final String PART_2 = "في يوم جميل خرجت إلى الحديقة.";
    private static final String PART_3 = "رأت فراشة ملونة فركضت خلفها.";

    /**
     * 12000 here is what makes the total time read 00:12 once play is tapped.
     */
    private DetailsActivity openStoryOne() {
        Device.mediaLasting(12000);
        // as the story list leaves it before opening a story
        AppPreferences.saveOrEditBoolean(RuntimeEnvironment.getApplication(), "soundTitle", true);
        // Story id 1 opened with action 3.
        Intent intent = new Intent().putExtra("id", 1).putExtra("action", 3);
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    @Test
    public void playingStoryOneHighlightsItsPartsInOrderAndTappingAgainPausesThenResumes() throws Exception {
        DetailsActivity details = openStoryOne();
        assertEquals("القطة الصغيرة", ((TextView) details.findViewById(R.id.text_title_toolbar)).getText().toString());
        SliderView slider = details.findViewById(R.id.imageSlider);
        // The pager is the slider's first child, and story one has two images.
        assertEquals(2, ((ViewPager) slider.getChildAt(0)).getAdapter().getCount());
        // The home player is a separate player from appMp3Manager and is already playing before
        // play is tapped.
        assertTrue(details.appMp3ManagerHome.getMediaPlayer().isPlaying());

        TextView story = details.findViewById(R.id.text_full_story);
        TextView seconds = details.findViewById(R.id.text_duration);
        List<String> highlighted = new ArrayList<>();
        // Each change of the seconds label records the stretch under color spans, skipping empty
        // results and repeats, so the list keeps the parts in the order they were first
        // highlighted.
        seconds.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String part = highlighted(story, CharacterStyle.class);
                if (!part.isEmpty() && !highlighted.contains(part)) {
                    highlighted.add(part);
                }
            }
        });

        details.findViewById(R.id.img_play).performClick();
        // Tag "1" marks playing and "0" marks paused.
        assertEquals("1", details.findViewById(R.id.img_play).getTag());
        assertTrue(details.voiceSeekBar.isEnabled());
        assertEquals("00:12", details.text_time.getText().toString());

        Device.runUntilShown(seconds, "7");
        assertEquals(Arrays.asList(PART_1, PART_2, PART_3), highlighted);
        // The background span covers one word, while the foreground spans cover the whole current
        // sentence.
        assertEquals("فراشة", highlighted(story, BackgroundColorSpan.class));
        assertEquals(70, details.voiceSeekBar.getProgress());

        details.findViewById(R.id.img_play).performClick();
        assertEquals("0", details.findViewById(R.id.img_play).getTag());
        MediaPlayer paused = details.appMp3Manager.getMediaPlayer();
        assertFalse(paused.isPlaying());

        details.findViewById(R.id.img_play).performClick();
        // Resuming releases the paused player, which is why it is in END, and starts a new one
        // instead of restarting the old one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
        assertTrue(details.appMp3Manager.getMediaPlayer().isPlaying());
    }

    @Test
    public void movingBackRebuildsTheHighlightUpToTheNewSecond() throws Exception {
        DetailsActivity details = openStoryOne();
        TextView story = details.findViewById(R.id.text_full_story);
        TextView seconds = details.findViewById(R.id.text_duration);
        details.findViewById(R.id.img_play).performClick();
        Device.runUntilShown(seconds, "8");
        // At second 8 only the third sentence carries the foreground highlight.
        assertEquals(PART_3, highlighted(story, ForegroundColorSpan.class));

        // the seek bar's thread reports the second it was moved back to
        seconds.setText("5");
        // The played-so-far view lists finished sentences one per line, so at second 5 it holds
        // the first two.
        String played = ((TextView) details.findViewById(R.id.text_full_story_sound)).getText().toString();
        assertEquals(PART_1 + "\n" + PART_2, played.trim());

        seconds.setText("2");
        // Going back to second 2 drops the later highlights and marks only the first sentence;
        // moving forward to 4 moves the highlight to the second.
        assertEquals(PART_1, highlighted(story, ForegroundColorSpan.class));

        seconds.setText("4");
        assertEquals(PART_2, highlighted(story, ForegroundColorSpan.class));
    }

    /** The stretch of text that spans of this kind cover, trimmed. */
    private static String highlighted(TextView view, Class<? extends CharacterStyle> kind) {
        // Plain text with no spans yields an empty string.
        if (!(view.getText() instanceof Spanned)) {
            return "";
        }
        Spanned text = (Spanned) view.getText();
        // Starting at length and 0 means any counted span narrows start and widens end, giving the
        // union range: spans 10–20 and 15–30 give 10–30.
        int start = text.length();
        int end = 0;
        for (CharacterStyle span : text.getSpans(0, text.length(), kind)) {
            // Only the two color span kinds are counted, so passing CharacterStyle covers both at
            // once.
            if (span instanceof ForegroundColorSpan || span instanceof BackgroundColorSpan) {
                start = Math.min(start, text.getSpanStart(span));
                end = Math.max(end, text.getSpanEnd(span));
            }
        }
        // A space before a period is removed so the covered text matches the sentence constants;
        // no span at all gives an empty string.
        return start < end ? text.subSequence(start, end).toString().replace(" .", ".").trim() : "";
    }
}
