/*
 * Builds whatever activity the launcher intent names and lets the runner's looper and services run
 * for three seconds. It then prints and saves that screen and opens the activity it started next.
 * The loop ends after five screens or when no activity was started. show prints the visible texts
 * and, once the window has a size, writes a PNG named by screen number and class.
 */
package com.dalratro.mysizeid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): no test. Launches the app from its MAIN/LAUNCHER intent against the
 * replacement back end, follows the screens it opens, prints each one and saves it as a PNG in
 * target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        AppRunner runner = new AppRunner();
        // Providers are created before the launcher activity, as when the app's process starts, so
        // code run at launch can reach them.
        runner.startProviders();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        for (int shown = 1; screen != null && shown <= 5; shown++) {
            runner.run(3000);
            show(shown, screen);
            screen = runner.openStartedActivity(screen);
        }
        runner.stop();
    }

    private static void show(int number, Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        System.out.println("=== screen " + number + ": " + screen.getClass().getName());
        System.out.print(AppRunner.texts(root));
        // A window not yet laid out has zero size, and Bitmap.createBitmap rejects a zero width or
        // height, so then only the texts are printed.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + number + "-" + screen.getClass().getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(saved " + file + ")");
        }
    }
}
