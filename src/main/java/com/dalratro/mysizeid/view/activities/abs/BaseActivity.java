package com.dalratro.mysizeid.view.activities.abs;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.view.activities.SplashActivity;

/**
 * Abstract class for implementing common logic in all app's activities
 */
public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout comes from the subclass, so every subclass must return a valid layout id; the
        // view tree exists only after this call.
        setContentView(getLayoutResourceId());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a live user the app is restarted from the splash screen
        if (UserManager.getInstance().isAlive() == null) {
            startActivityAndFinish(new Intent(this, SplashActivity.class));
        } else {
            //アプリがバックグラウンドからノーマルモードに変更されたタイミングでフォント倍率を検出して処理
            float fontScale = getResources().getConfiguration().fontScale;
            // -1 means no scale was saved. The splash restart happens only when the scale saved in
            // onPause differs from the current one.
            if((MySizeIDSharedPreferences.getSystemFont(this) != -1) && (MySizeIDSharedPreferences.getSystemFont(this) != fontScale)){
                // The saved scale is cleared before the restart so the same change is not acted on
                // twice.
                MySizeIDSharedPreferences.setSystemFont(this, -1);

                // Unlike the no-user path, this activity is not finished here.
                Intent intent = new Intent(this, SplashActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Override method. Restarts the app from SplashActivity instead of retaining any state.
     * @return Nothing is returned.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // This restarts the app from the splash screen instead of carrying state across the
        // recreation, and the current activity is finished.
        startActivityAndFinish(new Intent(this, SplashActivity.class));
        return null;
    }

    /**
     * Get layout's resource id.
     *
     * @return layout's resource id.
     */
    protected abstract int getLayoutResourceId();

    @Override
    protected void onPause() {
        super.onPause();

        //アプリがバックグラウンドに移った場合にフォント倍率の変化を保存しておく
        float fontScale = getResources().getConfiguration().fontScale;
        // This is the value that onResume compares against the current font scale.
        MySizeIDSharedPreferences.setSystemFont(this, fontScale);
    }

    protected void startActivityAndFinish(Intent intent) {
        startActivity(intent);

        finish();
    }
}
