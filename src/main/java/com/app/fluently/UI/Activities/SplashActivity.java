package com.app.fluently.UI.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.app.fluently.Manager.AppLanguage;
import com.app.fluently.Manager.FontManager;
import com.app.fluently.R;

public class SplashActivity extends AppCompatActivity {

    private Thread thread;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // This must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppLanguage.setContentLang(this);
        setContentView(R.layout.activity_splash);
        FontManager.applyFont(this, findViewById(R.id.layout));


        // The 7-second wait runs on a worker thread, so the main thread keeps drawing the splash.
        // If the thread is interrupted, as it is when the splash is destroyed, HomeActivity is
        // never started.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(7000);
                    GoToActivity();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    @Override
    protected void onDestroy() {
        thread.interrupt();
        super.onDestroy();
    }


    private void GoToActivity() {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(intent);
    }

}
