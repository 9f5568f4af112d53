/*
 * Robolectric tests that open each AppErrorsManager dialog on a plain activity and check its
 * texts, its buttons and what its listeners receive. Every listener made by listener appends its
 * name plus the clicked button constant to one shared list. A single final equality then checks
 * both which callbacks fired and in what order. Dialogs are fetched through shown, which first
 * runs pending main-looper work, so the dialog just requested is the latest one.
 */
package com.app.fluently.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.app.fluently.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppErrorsManagerTest {

    /**
     * JUnit builds a new instance for each test, so each test gets a fresh activity and an empty
     * reported list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> reported = new ArrayList<>();

    private DialogInterface.OnClickListener listener(String name) {
        // which is the dialog button constant, so a positive click records name-1 and a negative
        // click records name-2.
        return (dialog, which) -> reported.add(name + which);
    }

    private static AlertDialog shown() {
        // Runs posted work first, so the dialog shown by the last call is the one returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Reads a text view inside the custom layout of the latest dialog.
     */
    private static String text(int id) {
        return ((TextView) shown().findViewById(id)).getText().toString();
    }

    private void assertAlert(String title, String message, String positive) {
        assertEquals(title, shadowOf(shown()).getTitle().toString());
        assertEquals(message, shadowOf(shown()).getMessage().toString());
        assertEquals(positive, shown().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void alertsShowTheirTextsAndReportTheirButtons() {
        // With no listener given, OK must still dismiss the dialog.
        AppErrorsManager.showErrorDialog((android.content.Context) activity, "رسالة");
        assertAlert(activity.getString(R.string.error), "رسالة", activity.getString(R.string.ok));
        shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(shown().isShowing());

        AppErrorsManager.showErrorDialog(activity, "خطأ ثان", listener("error"));
        shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This form has two listeners. Clicking the negative button must report cancel-2 and never
        // confirm.
        AppErrorsManager.showSuccessDialog(activity, "عنوان", "نص", listener("confirm"), listener("cancel"));
        assertAlert("عنوان", "نص", activity.getString(R.string.confirm));
        shown().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppErrorsManager.showDescriptionDialog(activity, "وصف", "تفاصيل", listener("description"));
        assertAlert("وصف", "تفاصيل", activity.getString(R.string.close));
        shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With no title given, the title falls back to the info string.
        AppErrorsManager.showSuccessDialog(activity, "تم", listener("success"));
        assertAlert(activity.getString(R.string.info), "تم", activity.getString(R.string.ok));
        shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Lets the last click's callback run before the order is checked.
        shown();
        // There is no entry for the first error dialog because it had no listener, and none for
        // confirm because its dialog was left by the negative button.
        assertEquals(Arrays.asList("error-1", "cancel-2", "description-1", "success-1"), reported);
    }

    @Test
    public void customErrorDialogsShowTitleAndBodyAndOnlyTheNotCancelableOneReportsClose() {
        // The cancelable custom dialog takes no listener. Its close view must dismiss it.
        AppErrorsManager.showCustomErrorDialog(activity, "تنبيه مهم", "النص");
        assertEquals("تنبيه مهم", text(R.id.text_title_error_dialog));
        assertEquals("النص", text(R.id.text_body_error_dialog));
        shown().findViewById(R.id.close_dialog).performClick();
        assertFalse(shown().isShowing());

        // An empty title shows the info string instead, and the close view reports the word Close
        // to the listener.
        AppErrorsManager.showCustomErrorDialogNotCancel(activity, "", "نص آخر", reported::add);
        assertEquals(activity.getString(R.string.info), text(R.id.text_title_error_dialog));
        // Back must leave this dialog open because it is not cancelable.
        shown().onBackPressed();
        assertTrue(shown().isShowing());
        shown().findViewById(R.id.close_dialog).performClick();
        // Only one entry, because the earlier cancelable dialog had nothing to report to.
        assertEquals(Arrays.asList("Close"), reported);
    }

    @Test
    public void recordingDialogReportsEachChoiceAndListenOnlyWhenAllowed() {
        // false disables the listen choice, while record still reports.
        AppErrorsManager.showRecordingDialog(activity, false, reported::add);
        assertFalse(shown().findViewById(R.id.text_listen).isEnabled());
        shown().findViewById(R.id.text_record).performClick();
        AppErrorsManager.showRecordingDialog(activity, true, reported::add);
        shown().findViewById(R.id.text_listen).performClick();
        AppErrorsManager.showRecordingDialog(activity, true, reported::add);
        shown().findViewById(R.id.text_close).performClick();
        assertFalse(shown().isShowing());
        // Each choice reports a fixed word, and close both dismisses the dialog and reports Close.
        assertEquals(Arrays.asList("record", "listen", "Close"), reported);
    }

    @Test
    public void winDialogShowsTheRoundedScoreAndTheStory() {
        // 87.5 shows as 88%, and the HTML shows as plain text with its tags dropped.
        AppErrorsManager.showWinDialog(activity, 87.5, "<p>نزل <b>المطر</b></p>", reported::add);
        assertEquals("88%", text(R.id.text_avg));
        // trim allows for the spacing that HTML rendering adds around a paragraph.
        assertEquals("نزل المطر", text(R.id.text_full_story).trim());
        shown().findViewById(R.id.text_close).performClick();
        assertEquals(Arrays.asList("Close"), reported);
    }
}
