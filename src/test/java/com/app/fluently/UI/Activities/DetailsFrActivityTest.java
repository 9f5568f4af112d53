/*
 * Tests the fragment form of the story details screen. It covers the image slider, the listen tab,
 * switching tabs and keeping the chosen tab across recreation. The listen tab plays the story
 * sound and reveals parts as playback passes their start seconds. Device makes every opened sound
 * last 12 seconds, so the playback timing is predictable.
 */
package com.app.fluently.UI.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.app.fluently.Device;
import com.app.fluently.R;
import com.app.fluently.UI.Fragments.ExamFragment;
import com.app.fluently.UI.Fragments.ListenStroyFragment;
import com.app.fluently.UI.Fragments.MyVoiceFragment;
import com.smarteist.autoimageslider.SliderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DetailsFrActivityTest {

    private DetailsFrActivity open(Intent intent) {
        // Every sound opened reports a 12-second length.
        Device.mediaLasting(12000);
        return Robolectric.buildActivity(DetailsFrActivity.class, intent).setup().get();
    }

    private static Fragment tab(DetailsFrActivity activity) {
        // Fragment transactions run on the main looper, so it is idled before the tab is looked
        // up.
        Shadows.shadowOf(activity.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Test
    public void listenTabPlaysTheStorySoundAndRevealsThePartsBySecond() throws Exception {
        DetailsFrActivity activity = open(new Intent().putExtra("id", 1));
        SliderView slider = activity.findViewById(R.id.imageSlider);
        // The slider's first child is its ViewPager, and story 1 has two slider images.
        assertEquals(2, ((ViewPager) slider.getChildAt(0)).getAdapter().getCount());
        ListenStroyFragment listen = (ListenStroyFragment) tab(activity);
        TextView story = listen.getView().findViewById(R.id.text_full_story);
        // Before anything plays, the full story text is already shown.
        assertTrue(story.getText().toString().startsWith("كانت هناك قطة صغيرة"));

        listen.getView().findViewById(R.id.img_play).performClick();
        assertTrue(Device.opened.contains("android.resource://com.app.fluently/" + R.raw.sound));
        // Runs posted tasks until the duration reads 4. By then the sound text must hold the first
        // two parts, joined with no space.
        Device.runUntilShown(listen.getView().findViewById(R.id.text_duration), "4");
        assertEquals("كانت هناك قطة صغيرة تحب اللعب.في يوم جميل خرجت إلى الحديقة.",
                ((TextView) listen.getView().findViewById(R.id.text_full_story_sound)).getText().toString());

        // A second tap pauses. The play button's tag becomes 0, and after idling the duration
        // stays at 4.
        listen.getView().findViewById(R.id.img_play).performClick();
        assertEquals("0", listen.getView().findViewById(R.id.img_play).getTag());
        Shadows.shadowOf(activity.getMainLooper()).idle();
        assertEquals("4", ((TextView) listen.getView().findViewById(R.id.text_duration)).getText().toString());

        activity.findViewById(R.id.btn_myvoice).performClick();
        assertTrue(tab(activity) instanceof MyVoiceFragment);
        activity.findViewById(R.id.btn_exam).performClick();
        assertTrue(tab(activity) instanceof ExamFragment);
    }

    @Test
    public void theChosenTabStaysWhenTheActivityIsRecreated() {
        ActivityController<DetailsFrActivity> controller =
                Robolectric.buildActivity(DetailsFrActivity.class, new Intent().putExtra("id", 1)).setup();
        controller.get().findViewById(R.id.btn_exam).performClick();
        assertTrue(tab(controller.get()) instanceof ExamFragment);
        // recreate destroys and rebuilds the activity, and the exam tab must come back.
        assertTrue(tab(controller.recreate().get()) instanceof ExamFragment);
    }

    @Test
    public void anUnknownIdStillOpensTheListenTabAndNoIdOpensNothing() {
        // An id unknown to the database still opens the listen tab, while an intent with no id
        // leaves the fragment container empty.
        assertTrue(tab(open(new Intent().putExtra("id", 99))) instanceof ListenStroyFragment);
        assertNull(tab(open(new Intent())));
    }
}
