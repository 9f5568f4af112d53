/*
 * Robolectric tests of HomeActivity covering its start-up sounds and images, the start button, the
 * info dialog's email, share and rate actions, and the music switch. Each test builds a fresh
 * activity through openHome. Dialogs are read back with ShadowAlertDialog.getLatestAlertDialog, so
 * a dialog must be opened by a tap before its views are looked up. Started intents are taken from
 * the shadow's queue with getNextStartedActivity, and share and mail intents sit inside a chooser
 * under EXTRA_INTENT.
 */
package com.app.fluently.UI.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import com.app.fluently.Device;
import com.app.fluently.Manager.AppPreferences;
import com.app.fluently.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Robolectric's application, used to read strings and preferences and to configure the package
     * manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Device.mediaLasting must run before setup(); with 2000 here, the activity is then created,
     * started, resumed and made visible in one chain.
     */
    private HomeActivity openHome() {
        Device.mediaLasting(2000);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Returns whichever alert dialog was shown last, so if the click opens none, an older dialog
     * or null comes back.
     */
    private static AlertDialog tapAndGetDialog(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void homePlaysItsSoundsShowsTheLogoAndCloudAndStartOpensTheCategories() throws Exception {
        HomeActivity home = openHome();
        // Both the title player and the background player are already playing right after setup.
        assertTrue(home.appMp3ManagerTitle.getMediaPlayer().isPlaying());
        assertTrue(home.appMp3Manager.getMediaPlayer().isPlaying());
        // The home sound is looked up by its android.resource URI, built from the package name and
        // the raw resource id.
        assertTrue(Device.opened.contains("android.resource://com.app.fluently/" + R.raw.sound_home));

        // The cloud drawable can arrive after setup, so this polls for up to 20 rounds of
        // Device.wait(100) and stops as soon as a drawable appears; if none comes, the assertion
        // below fails.
        for (int i = 0; i < 20 && ((ImageView) home.findViewById(R.id.img_cloud)).getDrawable() == null; i++) {
            Device.wait(100);
        }
        assertNotNull(((ImageView) home.findViewById(R.id.img_logo)).getDrawable());
        assertNotNull(((ImageView) home.findViewById(R.id.img_cloud)).getDrawable());

        home.findViewById(R.id.btn_start).performClick();
        assertEquals(CategoryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emailDialogChecksEachFieldThenOffersAMailToSupport() {
        HomeActivity home = openHome();
        // The email row opens a second dialog, so the latest dialog is now the email form, not the
        // info dialog.
        tapAndGetDialog(home, R.id.img_info).findViewById(R.id.layout_email).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText email = dialog.findViewById(R.id.edittext_email);
        EditText title = dialog.findViewById(R.id.edittext_title);
        EditText message = dialog.findViewById(R.id.edittext_message);
        String required = app.getString(R.string.required_field);

        // Each send stops at the first failing field, in this order: empty email, malformed email,
        // empty title, empty message.
        dialog.findViewById(R.id.btn_send).performClick();
        assertEquals(required, email.getError().toString());
        email.setText("abc");
        dialog.findViewById(R.id.btn_send).performClick();
        assertEquals(app.getString(R.string.error_invalid_email), email.getError().toString());
        // A plus sign, mixed case, a hyphen and several domain labels must all pass the format
        // check.
        email.setText("Sara.Ali+kids@mail-2.School.org");
        dialog.findViewById(R.id.btn_send).performClick();
        assertEquals(required, title.getError().toString());
        title.setText("سؤال");
        dialog.findViewById(R.id.btn_send).performClick();
        assertEquals(required, message.getError().toString());
        // No intent is started while any field fails.
        assertNull(shadowOf(home).getNextStartedActivity());

        message.setText("شكرا");
        dialog.findViewById(R.id.btn_send).performClick();
        // On success the form is dismissed and the mail intent, inside a chooser, goes to the
        // support address with the title text as its subject.
        assertFalse(dialog.isShowing());
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("سؤال", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void shareSendsTheStoreLinkAndRateFallsBackToTheWebPage() {
        HomeActivity home = openHome();
        tapAndGetDialog(home, R.id.img_info).findViewById(R.id.layout_share).performClick();
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.app.fluently", share.getStringExtra(Intent.EXTRA_TEXT));

        tapAndGetDialog(home, R.id.img_info).findViewById(R.id.layout_rate).performClick();
        // Rate first tries the market URI directly, without a chooser.
        assertEquals("market://details?id=com.app.fluently", shadowOf(home).getNextStartedActivity().getDataString());

        // a device with a browser and no store app
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        tapAndGetDialog(home, R.id.img_info).findViewById(R.id.layout_rate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.app.fluently",
                shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void musicSwitchIsSavedAtOnceAndHomeThenPlaysNoMusic() throws Exception {
        // The controller is kept so that pause and resume can be driven later; mediaLasting still
        // runs before setup.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
        Device.mediaLasting(2000);
        HomeActivity home = controller.setup().get();
        // The switch starts unchecked while no preference has been saved.
        Switch music = tapAndGetDialog(home, R.id.img_music).findViewById(R.id.switch4);
        assertFalse(music.isChecked());
        music.performClick();
        // The click alone saves SoundMusic, with no confirm step, and leaves the separate
        // SoundAppName key untouched.
        assertTrue(AppPreferences.getBoolean(app, "SoundMusic"));
        assertFalse(AppPreferences.getBoolean(app, "SoundAppName"));

        // Pausing and resuming makes the activity read the saved setting, so no background player
        // is created, and a reopened dialog shows the switch checked.
        controller.pause().resume();
        assertNull(home.appMp3Manager.getMediaPlayer());
        assertTrue(tapAndGetDialog(home, R.id.img_music).<Switch>findViewById(R.id.switch4).isChecked());
    }
}
