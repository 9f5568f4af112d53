/*
 * Home screen that plays the app-name sound once at creation unless the stored "SoundAppName" flag
 * is true. It loads the logo and cloud GIFs through Glide and wires the start, info and music
 * icons. Start opens CategoryActivity, and the info dialog returns a status string that is routed
 * to the email, share or rate action, while the music dialog's result is ignored. Two players are
 * kept: home music, recreated and started in onResume when "SoundMusic" is false, and the title
 * sound, which only onCreate starts. Both are stopped on back press, pause, stop and destroy.
 */
package com.app.fluently.UI.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.fluently.Callback.InstallCallback;
import com.app.fluently.Callback.InstallThreeValueCallback;
import com.app.fluently.Manager.AppErrorsManager;
import com.app.fluently.Manager.AppLanguage;
import com.app.fluently.Manager.AppMp3ManagerHome;
import com.app.fluently.Manager.AppMp3ManagerTitle;
import com.app.fluently.Manager.AppPreferences;
import com.app.fluently.Manager.FontManager;
import com.app.fluently.Manager.GifDrawableImageViewTarget;
import com.app.fluently.R;
import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class HomeActivity extends AppCompatActivity {
    private Handler handler;
    AppMp3ManagerHome appMp3Manager;
    AppMp3ManagerTitle appMp3ManagerTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLanguage.setContentLang(this);
        // From API 28 the window may draw into the short-edge display cutout with no layout
        // limits. Older versions get a full-screen, untitled window, and requestWindowFeature runs
        // before setContentView as it must.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_home);
        FontManager.applyFont(this, findViewById(R.id.layout));
        appMp3Manager = new AppMp3ManagerHome(this);
        appMp3ManagerTitle = new AppMp3ManagerTitle(this);
        boolean SoundAppName=AppPreferences.getBoolean(this,"SoundAppName");
        Log.e("SoundAppName",""+SoundAppName);
        if (!SoundAppName) {
            appMp3ManagerTitle.palyNameGame(R.raw.app_name);
        }

        handler = new Handler(Looper.getMainLooper());
        // The GIF loads are posted to the main looper, so they run in a later main-thread message,
        // after onCreate has returned and the layout is set.
        handler.post(new Runnable() {
            public void run() {
                ImageView imageView = findViewById(R.id.img_logo);
                Glide.with(getApplicationContext())
                        .load(R.drawable.logo_gif)
                        .into(new GifDrawableImageViewTarget(imageView, 1));

                ImageView img_cloud = findViewById(R.id.img_cloud);
                Glide.with(getApplicationContext())
                        .load(R.drawable.cloud)
                        .into(new GifDrawableImageViewTarget(img_cloud, 100000));
            }
        });

        Button btn_start = findViewById(R.id.btn_start);
        btn_start.setOnClickListener(view -> {
            // The Tada animation is started but not awaited, and CategoryActivity is launched at
            // once.
            btnClickMusicAndAnimation(R.id.btn_start);
            startActivity(new Intent(getApplicationContext(), CategoryActivity.class));
        });
        ImageView imageView = this.findViewById(R.id.img_info);
        imageView.setOnClickListener(v -> AppErrorsManager.showInfoDialog(HomeActivity.this, new InstallCallback() {
            @Override
            public void onStatusDone(String status) {
                // "close" and any status other than the three listed do nothing.
                if (!TextUtils.equals("close", status)) {
                    if (TextUtils.equals("email", status)) {
                        EmailApp();
                    } else if (TextUtils.equals("share", status)) {
                        ShareApp();

                    } else if (TextUtils.equals("rate", status)) {
                        RateApp();

                    }
                }
            }
        }));
        ImageView img_music = findViewById(R.id.img_music);
        YoYo.with(Techniques.RollIn).duration(700).playOn(img_music);
        // The callback is empty, so whatever the music dialog returns has no effect here.
        img_music.setOnClickListener(v -> AppErrorsManager.showMusicDialog(HomeActivity.this, new InstallCallback() {
            @Override
            public void onStatusDone(String status) {
            }
        }));

    }

    final void RateApp() {
        String packageName = this.getPackageName();
        try {
            // The market: URI opens the store app. If no activity handles it, the catch retries
            // with the store's web page for the same package. That retry sits outside the try, so
            // an exception from it is not caught here.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException ex) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    final void ShareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String appName = this.getResources().getString(R.string.app_name);
        // The shared text is a fixed store link for com.app.fluently, not built from
        // getPackageName as RateApp's link is.
        String playStoreMarketLink = "https://play.google.com/store/apps/details?id=com.app.fluently";
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, playStoreMarketLink);
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    final void EmailApp() {
        // The dialog hands back the subject, the message and the user's email, and the mail always
        // goes to one fixed support address.
        AppErrorsManager.showSendEmailDialog(HomeActivity.this, new InstallThreeValueCallback() {

            @Override
            public void onStatusDone(String subject, String message, String email) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The rfc822 type limits the chooser to apps that handle email messages.
                intent.setType("message/rfc822");
                String Email = "support@app.example";
                String[] to = {Email};
                intent.putExtra(Intent.EXTRA_EMAIL, to);
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                // The message and the sender's email go in one body, joined by a single space. The
                // subject has its own extra.
                intent.putExtra(Intent.EXTRA_TEXT, message + " " + email);
                try {
                    startActivity(Intent.createChooser(intent, "تطبيق بطلاقة"));
                } catch (ActivityNotFoundException ex) {
                    // A missing handler is reported with a short toast rather than left to
                    // propagate.
                    Toast.makeText(HomeActivity.this, "فشل ارسال الرسالة", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }


    private void btnClickMusicAndAnimation(int id) {
        Button btn = findViewById(id);
        YoYo.with(Techniques.Tada).duration(200).playOn(btn);
    }

    @Override
    public void onBackPressed() {
        appMp3Manager.stopPlaying();
        appMp3ManagerTitle.stopPlaying();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        appMp3Manager.stopPlaying();
        appMp3ManagerTitle.stopPlaying();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // A new player is built on every resume. The title player is not restarted, so the
        // app-name sound plays only from onCreate.
        appMp3Manager = new AppMp3ManagerHome(this);
        boolean SoundMusic = AppPreferences.getBoolean(this, "SoundMusic");
        if (!SoundMusic) {
            appMp3Manager.palyMusic(R.raw.sound_home);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        appMp3Manager.stopPlaying();
        appMp3ManagerTitle.stopPlaying();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        appMp3Manager.stopPlaying();
        appMp3ManagerTitle.stopPlaying();
        super.onStop();
    }
}
