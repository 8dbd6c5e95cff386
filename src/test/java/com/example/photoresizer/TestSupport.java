package com.example.photoresizer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test support (needs @GraphicsMode(NATIVE) for images).
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * A width x height image of one colour; the name's extension (.png or other) picks PNG or JPEG.
     */
    public static File write(File dir, String name, int width, int height, int color) throws IOException {
        // mkdirs is false when the folder already exists; a real failure surfaces as the
        // FileOutputStream throwing.
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only a lower-case .png ending picks PNG. PNG is lossless and ignores quality 90.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The colours of the images startWithImages writes, in order. */
    public static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    /**
     * Starts the screen as ImagePickerActivity does ("way" main, "arrayListUri"), with a JPEG of
     * each width, height pair, coloured in the order of COLORS.
     */
    public static <T extends Activity> T startWithImages(Class<T> screen, int... sizes) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        ArrayList<Uri> uris = new ArrayList<>();
        // sizes holds width, height pairs, and i steps by 2: (300, 200, 80, 60) gives p0.jpg
        // 300x200 red and p2.jpg 80x60 green. An odd count, or more than three pairs, throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < sizes.length; i += 2)
            uris.add(Uri.fromFile(write(new File(app.getCacheDir(), "in"), "p" + i + ".jpg", sizes[i], sizes[i + 1], COLORS[i / 2])));
        Intent intent = new Intent(app, screen).putExtra("way", "main").putParcelableArrayListExtra("arrayListUri", uris);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Runs the main looper until the condition holds, while background work goes on; fails after
     * the given seconds.
     */
    public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Polls every 25 ms, 40 times a second, so waitFor(c, 10) tries up to 400 times. Sleeping
        // lets other threads run; idling runs what they posted to the main looper.
        for (int i = 0; i < seconds * 40 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so a condition met on the last pass still passes.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * FileProvider keeps its roots in a static cache, but each Robolectric test has a new files dir.
     */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // Relies on androidx FileProvider's private field name; if it is renamed this throws
        // NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * The stream of the share chooser the activity started last.
     */
    public static Uri sharedStream(Activity activity) {
        // Consumes a started intent, expected to be the chooser; a null here means nothing was
        // started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /**
     * Entry names in archive order, duplicates included.
     */
    public static List<String> zipEntryNames(String path) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(path))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                names.add(e.getName());
            }
        }
        return names;
    }
}
