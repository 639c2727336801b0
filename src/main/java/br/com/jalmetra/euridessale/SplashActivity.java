/*
 * Plays a logo animation, waits for a delay read from resources, then opens the login screen and
 * finishes itself, so this activity is not left in the back stack.
 */
package br.com.jalmetra.euridessale;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class SplashActivity extends AppCompatActivity {

    private int splashTimeInterval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initGlobalVariables();
        initInterface();
    }

    private void initGlobalVariables() {
        // The resource string is parsed as an int and used as the sleep time in milliseconds; a
        // non-numeric value throws NumberFormatException here.
        splashTimeInterval = Integer.parseInt(getString(R.string.splash_time_interval));
    }

    private void initInterface() {

        final ImageView splashImage = findViewById(R.id.img_splash_logo);
        Animation splashAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_transition);
        splashImage.startAnimation(splashAnimation);

        final Intent intentLogin = new Intent(this, LoginActivity.class);

        // Waiting on a separate thread keeps the animation running on the UI thread during the
        // delay.
        Thread timerThread = new Thread() {

            @Override
            public void run() {
                try {
                    sleep(splashTimeInterval);
                    startActivity(intentLogin);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // The splash closes in every case; when the sleep is interrupted, the login
                    // screen is not started.
                    finish();
                }
            }
        };
        timerThread.start();
    }
}
