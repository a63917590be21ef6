/*
 * Walks the app screen by screen from SplashActivity, for at most eight activities. Each
 * activity's drawn window is saved as a numbered PNG under target/screens, and the file's path is
 * printed. Each round builds, shows and idles the activity named by the previous screen's next
 * started intent. The walk stops when a screen starts none.
 */
package com.prineto.project.talkwoo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The program's start (README): the backend replacement in-process, the app's settings pointed at
 * it, then SplashActivity under Robolectric, following the activities each screen starts and
 * saving a picture of every screen to target/screens/. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws IOException, ClassNotFoundException {
        System.out.println("backend replacement at " + Backend.freshProcess().baseUrl());
        // Runs the lifecycle-process provider by hand, since Robolectric does not run it.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent next = new Intent().setClassName("com.prineto.project.talkwoo", SplashActivity.class.getName());
        for (int step = 1; next != null && step <= 8; step++) {
            // The class is loaded by name from the intent's component, so any activity the app
            // starts can be built; asSubclass fails if it is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName(), true,
                    getClass().getClassLoader()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, next).setup().visible().get();
            // Two seconds of main-looper time let the screen's delayed work run before its picture
            // is taken.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Names such as 01-SplashActivity.png keep the files in the order the screens
            // appeared.
            File picture = new File(dir, String.format("%02d-%s.png", step, type.getSimpleName()));
            save(screen.getWindow().getDecorView(), picture);
            System.out.println(type.getSimpleName() + " -> " + picture);
            next = shadowOf(screen).getNextStartedActivity();
        }
    }

    private static void save(View view, File file) throws IOException {
        // A view never laid out has zero width. It is then measured and laid out at exactly 1080
        // by 1920, so the bitmap created below has a size.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
