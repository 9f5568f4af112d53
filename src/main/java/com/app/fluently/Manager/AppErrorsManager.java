/*
 * Builds and shows the app's modal dialogs. Plain AlertDialogs cover errors, info and
 * confirm/cancel prompts, and custom-layout dialogs cover recording, app info, an email form,
 * sound settings and a completion screen with confetti. Every method is static and keeps no state:
 * each call builds a fresh dialog, wires its controls, then shows it only while the activity is
 * not finishing. Choices flow back through InstallCallback as a string tag such as "record" or
 * "close", or through InstallThreeValueCallback for the email form, and each handler that calls
 * back dismisses the dialog first. The sound dialog is the only one that writes state, saving four
 * switch values through AppPreferences.
 */
package com.app.fluently.Manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.app.fluently.Callback.InstallCallback;
import com.app.fluently.Callback.InstallThreeValueCallback;
import com.app.fluently.R;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class AppErrorsManager {

    /**
     * Takes a plain Context rather than an Activity, so it can only guard against null and cannot
     * check isFinishing; a Context that cannot host a window may make show() throw, and nothing
     * here catches that.
     */
    public static void showErrorDialog(Context context, String message) {
        if (context != null) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.error))
                    .setMessage(message)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

            // The message TextView only exists once show() has built the dialog's views, so this
            // lookup must come after show(); the null check covers a dialog with no standard
            // message view. A multiplier of 1.5 gives one and a half times the normal line height,
            // and the other plain dialogs below repeat this step.
            TextView textView = dialog.findViewById(android.R.id.message);
            if (textView != null)
                textView.setLineSpacing(0, 1.5f);


        }
    }

    /**
     * The caller's listener gets the OK click, with the dialog and the button id as usual, so any
     * follow-up action after the error belongs there.
     */
    public static void showErrorDialog(Activity context, String message, DialogInterface.OnClickListener listen) {
        // Skipping a finishing activity avoids attaching a window to an activity that is being
        // torn down.
        if (context != null && !context.isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.error)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, listen).show();

            TextView textView = dialog.findViewById(android.R.id.message);
            if (textView != null)
                textView.setLineSpacing(0, 1.5f);


        }
    }

    /**
     * Despite the name this is a two-button prompt: listen receives the confirm button and listen2
     * the cancel button, and both get the standard DialogInterface click arguments.
     */
    public static void showSuccessDialog(Activity context, String title, String message, DialogInterface.OnClickListener listen, DialogInterface.OnClickListener listen2) {
        if (context != null && !context.isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(context.getString(R.string.confirm), listen)
                    .setNegativeButton(context.getString(R.string.cancel), listen2).show();

            TextView textView = dialog.findViewById(android.R.id.message);
            if (textView != null)
                textView.setLineSpacing(0, 1.5f);


        }
    }

    /**
     * One close button only; passing a null listener still closes the dialog, since AlertDialog
     * buttons dismiss on click by default.
     */
    public static void showDescriptionDialog(Activity context, String title, String message, DialogInterface.OnClickListener listen) {
        if (context != null && !context.isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(context.getString(R.string.close), listen).show();

            TextView textView = dialog.findViewById(android.R.id.message);
            if (textView != null)
                textView.setLineSpacing(0, 1.5f);


        }
    }

    /**
     * Same shape as the error dialog with a listener, but titled with the info string instead of
     * the error string.
     */
    public static void showSuccessDialog(Activity context, String message, DialogInterface.OnClickListener listen) {
        if (context != null && !context.isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.info))
                    .setMessage(message)
                    .setPositiveButton(context.getString(R.string.ok), listen).show();

            TextView textView = dialog.findViewById(android.R.id.message);
            if (textView != null)
                textView.setLineSpacing(0, 1.5f);


        }
    }

    /**
     * The activity is used for its inflater and builder before any null check, so context must be
     * non-null, and title must be non-null as well because isEmpty() is called on it.
     */
    public static void showCustomErrorDialog(final Activity context, String title, String body) {
        LayoutInflater inflater = context.getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.dialog_custom_error_layout, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // A transparent window background lets the inflated layout draw its own frame instead of
        // sitting inside the default dialog panel.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialog.setView(alertLayout);


        final TextView text_title_error_dialog = alertLayout.findViewById(R.id.text_title_error_dialog);
        final TextView text_body_error_dialog = alertLayout.findViewById(R.id.text_body_error_dialog);
        final TextView close_dialog = alertLayout.findViewById(R.id.close_dialog);

        FontManager.applyFont(context, alertLayout);

        close_dialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // An empty title leaves whatever text the layout itself gives the title view, so callers
        // pass "" to keep that default.
        if (!title.isEmpty()) {

            text_title_error_dialog.setText(title);
        }
        text_body_error_dialog.setText(body);


        // If the activity's window token is already invalid, show() throws BadTokenException; it
        // is swallowed, so the call then simply shows nothing.
        if (!context.isFinishing() && context != null) {
            try {
                alertDialog.show();
            } catch (WindowManager.BadTokenException ignored) {

            }

        }
    }

    /**
     * Variant of the custom error dialog that cannot be dismissed by back press or an outside
     * touch, so the close button is the only way out and the callback always hears "Close" exactly
     * once per shown dialog.
     */
    public static void showCustomErrorDialogNotCancel(final Activity context, String title, String body, final InstallCallback installCallback) {
        LayoutInflater inflater = context.getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.dialog_custom_error_layout, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialog.setView(alertLayout);


        final TextView text_title_error_dialog = alertLayout.findViewById(R.id.text_title_error_dialog);
        final TextView text_body_error_dialog = alertLayout.findViewById(R.id.text_body_error_dialog);
        final TextView close_dialog = alertLayout.findViewById(R.id.close_dialog);

        FontManager.applyFont(context, alertLayout);

        close_dialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                // The callback runs after dismiss(), so a caller that opens another dialog or
                // finishes the activity here does not race the closing window.
                installCallback.onStatusDone("Close");
            }
        });

        if (!title.isEmpty()) {

            text_title_error_dialog.setText(title);
        }
        text_body_error_dialog.setText(body);


        if (!context.isFinishing() && context != null) {
            try {
                // Set before show() so the dialog is never on screen in a cancellable state.
                alertDialog.setCancelable(false);
                alertDialog.show();
            } catch (WindowManager.BadTokenException ignored) {

            }

        }
    }

    /**
     * Reports one of three tags, "record", "listen" or "Close" with a capital C; receivers must
     * match the exact spelling and case.
     */
    public static void showRecordingDialog(final Activity context, boolean listenStatus, final InstallCallback installCallback) {
        LayoutInflater inflater = context.getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.dialog_recording_layout, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setView(alertLayout);

        final TextView text_record = alertLayout.findViewById(R.id.text_record);
        final TextView text_listen = alertLayout.findViewById(R.id.text_listen);
        final TextView text_close = alertLayout.findViewById(R.id.text_close);

        // A disabled view does not fire its click listener, so when listenStatus is false (for
        // example, nothing recorded yet) the "listen" tag is never delivered.
        if (!listenStatus) {
            text_listen.setEnabled(false);
        } else {
            text_listen.setEnabled(true);
        }

        FontManager.applyFont(context, alertLayout);

        text_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                installCallback.onStatusDone("Close");
            }
        });
        text_record.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                installCallback.onStatusDone("record");
            }
        });
        text_listen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                installCallback.onStatusDone("listen");
            }
        });


        if (!context.isFinishing() && context != null) {
            try {
                alertDialog.show();
            } catch (WindowManager.BadTokenException ignored) {

            }

        }
    }

    /**
     * Tags from this dialog are lowercase: "close", "email", "share" and "rate", unlike the
     * capitalised "Close" from the error, recording and completion dialogs.
     */
    public static void showInfoDialog(final Activity context, final InstallCallback installCallback) {
        LayoutInflater inflater = context.getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.dialog_info_layout, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setView(alertLayout);

        final TextView text_body_error_dialog = alertLayout.findViewById(R.id.text_body_error_dialog);
        final ImageView img_logo = alertLayout.findViewById(R.id.img_logo);
        final ImageView img_close = alertLayout.findViewById(R.id.img_close);
        final LinearLayout layout_email = alertLayout.findViewById(R.id.layout_email);
        final LinearLayout layout_share = alertLayout.findViewById(R.id.layout_share);
        final LinearLayout layout_rate = alertLayout.findViewById(R.id.layout_rate);

        // Glide loads the animated logo into a custom target; GifDrawableImageViewTarget is used
        // with the value 1 as passed here.
        Glide.with(context).load(R.drawable.logo_gif).into(new GifDrawableImageViewTarget(img_logo, 1));
        // Fixed Arabic HTML text describing the app's reading features and its credits; the br
        // tags give line breaks and blank lines once parsed by Html.fromHtml.
        String descriptionHtml = "<p>تطبيق تعليمي محكّم علميًا " +
                "<br />" +
                "يهدف إلى تنمية المهارات القرائية وزيادة معدل الطلاقة والدقة القرائية من خلال الخاصيات المتاحة في التطبيق " +
                "( التغذية الراجعة الفورية - ملخص الاداء - " +
                "التسجيل الصوتي للتصحيح الذاتي - حساب الوقت التي تم قضاؤه في القراءة " +
                ") " +
                "<br />" +
                "<br />" +
                "<br />" +
                "فكرة واعداد : " +
                "<br />" +
                "أ. سارة محمد الأحمد " +
                "<br />" +
                "<br />" +
                "كتابة القصص: " +
                "<br />" +
                "أ. سارة محمد الأحمد " +
                "<br />" +
                "أ. ليلى خالد العمري" +
                "</p>";
        // Html.fromHtml turns the markup into styled text, so the tags are not shown literally.
        text_body_error_dialog.setText(Html.fromHtml(descriptionHtml));

        FontManager.applyFont(context, alertLayout);
        // Each of the four controls dismisses and then reports its own tag; the dialog has no
        // cancel listener, so closing it by back press or an outside touch reports nothing.
        img_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                installCallback.onStatusDone("close");
            }
        });
        layout_email.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                installCallback.onStatusDone("email");
            }
        });
        layout_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                installCallback.onStatusDone("share");
            }
        });
        layout_rate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                installCallback.onStatusDone("rate");
            }
        });


        if (!context.isFinishing() && context != null) {
            try {
                alertDialog.show();
            } catch (WindowManager.BadTokenException ignored) {

            }

        }
    }

    /**
     * Collects email, subject and message; the close icon dismisses without any callback, so the
     * caller only hears about a fully valid submission.
     */
    public static void showSendEmailDialog(final Activity context, final InstallThreeValueCallback installCallback) {
        LayoutInflater inflater = context.getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.dialog_send_email_layout, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setView(alertLayout);

        final Button btn_send = alertLayout.findViewById(R.id.btn_send);
        final ImageView img_close = alertLayout.findViewById(R.id.img_close);
        final EditText edittext_email = alertLayout.findViewById(R.id.edittext_email);
        final EditText edittext_title = alertLayout.findViewById(R.id.edittext_title);
        final EditText edittext_message = alertLayout.findViewById(R.id.edittext_message);

        FontManager.applyFont(context, alertLayout);

        img_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Checks run in a fixed order (empty email, malformed email, empty subject, empty message)
        // and stop at the first failure, which gets an inline error and focus; for example an
        // empty email with an empty subject only flags the email field.
        btn_send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Trimming first means input of only spaces counts as empty and a leading or
                // trailing space does not break the email pattern.
                String email_user = edittext_email.getText().toString().trim();
                String title_user = edittext_title.getText().toString().trim();
                String message_user = edittext_message.getText().toString().trim();

                if (TextUtils.isEmpty(email_user)) {
                    edittext_email.setError(context.getResources().getString(R.string.required_field));
                    edittext_email.requestFocus();
                } else {
                    if (!Patterns.EMAIL_ADDRESS.matcher(email_user).matches()) {
                        edittext_email.setError(context.getResources().getString(R.string.error_invalid_email));
                        edittext_email.requestFocus();
                    } else if (TextUtils.isEmpty(title_user)) {
                        edittext_title.setError(context.getResources().getString(R.string.required_field));
                        edittext_title.requestFocus();
                    } else if (TextUtils.isEmpty(message_user)) {
                        edittext_message.setError(context.getResources().getString(R.string.required_field));
                        edittext_message.requestFocus();
                    } else {
                        alertDialog.dismiss();
                        // The argument order is subject, message, email, which differs from the
                        // order of the fields on screen, so the callback implementation must read
                        // them in this order.
                        installCallback.onStatusDone(title_user, message_user, email_user);
                    }
                }
            }
        });

        if (!context.isFinishing() && context != null) {
            try {
                alertDialog.show();
            } catch (WindowManager.BadTokenException ignored) {

            }

        }
    }

    /**
     * Four switches mirror the boolean preferences "SoundAppName", "SoundCat", "SoundTitleStory"
     * and "SoundMusic"; each toggle is saved at once, so there is no save button and closing only
     * reports "close".
     */
    public static void showMusicDialog(final Activity context, final InstallCallback installCallback) {
        LayoutInflater inflater = context.getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.dialog_music_layout, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setView(alertLayout);

        final TextView text_body_error_dialog = alertLayout.findViewById(R.id.text_body_error_dialog);
        final ImageView img_logo = alertLayout.findViewById(R.id.img_logo);
        final ImageView img_close = alertLayout.findViewById(R.id.img_close);

        final Switch switch4 = alertLayout.findViewById(R.id.switch4);
        final Switch switch3 = alertLayout.findViewById(R.id.switch3);
        final Switch switch2 = alertLayout.findViewById(R.id.switch2);
        final Switch switch1 = alertLayout.findViewById(R.id.switch1);

        // Initial states are applied before any change listener is attached, so loading the saved
        // values does not trigger a write back to preferences.
        switch1.setChecked(AppPreferences.getBoolean(context,"SoundAppName"));
        switch2.setChecked(AppPreferences.getBoolean(context,"SoundCat"));
        switch3.setChecked(AppPreferences.getBoolean(context,"SoundTitleStory"));
        switch4.setChecked(AppPreferences.getBoolean(context,"SoundMusic"));



        Glide.with(context).load(R.drawable.logo_gif).into(new GifDrawableImageViewTarget(img_logo, 1));

        FontManager.applyFont(context, alertLayout);
        img_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                installCallback.onStatusDone("close");
            }
        });

        // isChecked is the new state after the toggle, so the stored value always follows what the
        // user sees.
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.saveOrEditBoolean(context,"SoundAppName",isChecked);
            }
        });

        switch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.saveOrEditBoolean(context,"SoundCat",isChecked);
            }
        });
        switch3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.saveOrEditBoolean(context,"SoundTitleStory",isChecked);
            }
        });
        switch4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.saveOrEditBoolean(context,"SoundMusic",isChecked);
            }
        });



        if (!context.isFinishing() && context != null) {
            try {
                alertDialog.show();
            } catch (WindowManager.BadTokenException ignored) {

            }

        }
    }

    /**
     * Shows the result after a story: avg is displayed as a whole-number percentage and fullStory
     * is parsed as HTML, with a confetti stream playing behind the content.
     */
    public static void showWinDialog(final Activity context, double avg, String fullStory, final InstallCallback installCallback) {
        LayoutInflater inflater = context.getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.dialog_win_layout, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setView(alertLayout);

        final TextView text_full_story = alertLayout.findViewById(R.id.text_full_story);
        final TextView text_avg = alertLayout.findViewById(R.id.text_avg);
        final TextView text_close = alertLayout.findViewById(R.id.text_close);


        // The "#" pattern keeps no decimals and DecimalFormat rounds half-even, so 87.6 becomes
        // "88", 86.5 becomes "86" and 87.5 becomes "88".
        DecimalFormat precision = new DecimalFormat("#");
        String avg_str = precision.format(avg);

        // The percent sign is appended here, so avg is expected on a 0 to 100 scale; 0.876 would
        // display as "1%".
        text_avg.setText(avg_str + "%");
        // fullStory must be HTML or plain text; its markup is rendered as styling rather than
        // shown as tags.
        text_full_story.setText(Html.fromHtml(fullStory));

        FontManager.applyFont(context, alertLayout);

        KonfettiView konfettiView = alertLayout.findViewById(R.id.viewKonfetti);
        // Particles fly in every direction from 0 to 359 degrees and fade out after 2000 ms. The
        // source band runs from 50 px left of the view to 50 px past the screen's width, as the
        // view is not measured yet, 50 px above the top edge. At 300 per second for 5000 ms, that is about 1500 particles.
        konfettiView.build()
                .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA)
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 5f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(12, 5f))
                .setPosition(-50f, context.getResources().getDisplayMetrics().widthPixels + 50f, -50f, -50f)
                .streamFor(300, 5000L);

        // Reports "Close" with a capital C, the same tag the recording and non-cancellable error
        // dialogs use.
        text_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                installCallback.onStatusDone("Close");

            }
        });


        // The confetti stream is already started above, so when show() is skipped or fails the
        // stream runs in a view that never appears on screen.
        if (!context.isFinishing() && context != null) {
            try {
                alertDialog.show();
            } catch (WindowManager.BadTokenException ignored) {

            }

        }
    }
}
