package com.pellalix.makeover.facemaker.makeupcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.pellalix.makeover.facemaker.makeupcamera.app.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: Robolectric hosts the app. Boots App, starts the activity named by the first
 * argument (app.MainActivity by default) with an optional image path or URI (second argument, as the
 * "image_path" extra and as the data), and writes a PNG of its window to the path it prints.
 */
public class StartExample {
    public static void main(String[] args) {
        System.setProperty("start.activity", args.length > 0 ? args[0] : "app.MainActivity");
        System.setProperty("start.image", args.length > 1 ? args[1] : "");
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(failure -> failure.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void start() throws Exception {
            String name = System.getProperty("start.activity"), image = System.getProperty("start.image");
            Class<?> activityClass = Class.forName(name.startsWith("com.") ? name : "com.pellalix.makeover.facemaker.makeupcamera." + name);
            Intent intent = new Intent();
            if (!image.isEmpty()) {
                intent.putExtra("image_path", image).setData(image.contains(":") ? Uri.parse(image) : Uri.fromFile(new File(image)));
            }
            Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                    android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (activityClass != MainActivity.class) {
                // As in the app, other screens open over the home screen, which the editor calls on.
                Robolectric.buildActivity(MainActivity.class).setup();
            }
            Activity activity = Robolectric.buildActivity(activityClass.asSubclass(Activity.class), intent).setup().get();
            for (int i = 0; i < 20; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
            }
            View window = activity.getWindow().getDecorView().getRootView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("java.io.tmpdir"), activityClass.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window written to " + png.getAbsolutePath());
        }
    }
}
