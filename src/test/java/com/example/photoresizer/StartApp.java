/*
 * Builds a full app start inside Robolectric from a plain main method: JUnitCore runs the single
 * test, so the Robolectric runner supplies the Android environment, and the exit status reports
 * the result. The test seeds external storage with three JPEGs, registers MediaStoreProvider under
 * the MediaStore authority, starts NotificationsServer and publishes its base URL as a system
 * property. Only then does it build SplashActivity, advance the main looper and rebuild the
 * activity that the splash asked to start. The server must be running and the property set before
 * the splash activity is built.
 */
package com.example.photoresizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.photoresizer.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.MediaStoreProvider;
import standin.NotificationsServer;

/**
 * Starts the app under Robolectric (see README): sample images in the media store, the
 * notifications server stand-in, SplashActivity, its 5 s delay, then the screen it opens. Prints
 * that screen's view tree and writes it to target/start.png. Not a test: surefire skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // runClasses prints nothing by itself, so each failure's trace is printed here; the exit
        // code is 0 only when every test passed.
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/Samples");
        folder.mkdirs();
        int[] colors = {Color.RED, Color.BLUE, Color.GREEN};
        for (int i = 0; i < colors.length; i++) {
            // Widths step by 160 (640, 800 and 960, all at height 480), so each sample has its own
            // size as well as its own colour.
            Bitmap bitmap = Bitmap.createBitmap(640 + 160 * i, 480, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(new File(folder, "sample" + i + ".jpg"))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // Routes MediaStore queries in this run to MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        NotificationsServer server = new NotificationsServer().start();
        System.setProperty("pushNotifications.baseUrl", server.getBaseUrl());

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric's paused looper runs delayed work only when its clock is advanced; 6 s
        // passes the splash's 5 s delay with a margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Robolectric records started activities rather than launching them, so the next screen is
        // built here from the recorded intent's class name, with that same intent for its extras.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Two more seconds let work the new screen posts on start run before the tree is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("Activity reached: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        print(root, "");
        // The decor view was laid out by setup(); a zero width or height here would make
        // createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        server.stop();
    }

    private static void print(View view, String indent) {
        // Only ids whose top byte is 0x7f, the app's own resource package, are named; framework
        // ids and View.NO_ID (-1) are skipped, since getResourceEntryName would fail for an id
        // with no entry.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        // Recurses depth first, adding two spaces per level, so the printout mirrors the nesting.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
