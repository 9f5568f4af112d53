/*
 * Checks that the launcher intent opens SplashActivity and that the splash starts HomeActivity
 * only after about seven seconds. It also checks that leaving the splash first starts nothing.
 * Both tests sleep in real time and never advance the main looper, so they count on the splash
 * timing its wait off the main looper.
 */
package com.app.fluently;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.app.fluently.UI.Activities.HomeActivity;
import com.app.fluently.UI.Activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherShowsSplashThenOpensHomeAfterSevenSeconds() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.app.fluently");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // Taken before setup, so the 6.5 s check is measured from when the splash began.
        long start = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertNotNull(splash.findViewById(R.id.layout));
        System.out.println("Started " + splash.getClass().getSimpleName());

        // Nothing may have started by 6.5 s. The sleep is clamped at zero in case setup alone took
        // longer.
        Thread.sleep(Math.max(0, start + 6500 - System.currentTimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        Intent next = null;
        // Polls every 100 ms and gives up at 20 s, so a missing start fails the test instead of
        // hanging it.
        while (next == null && System.currentTimeMillis() < start + 20000) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        System.out.println("After 7 s it opened " + next.getComponent().getShortClassName());
    }

    @Test
    public void leavingTheSplashBeforeTheWaitEndsOpensNothing() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // After back and full teardown, waiting past seven seconds must start nothing.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();

        Thread.sleep(7500);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
