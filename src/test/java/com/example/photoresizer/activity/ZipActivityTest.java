/*
 * Robolectric test for the zip result screen. It builds a one-entry zip by hand, passes its path
 * as the "file" extra, and checks that the screen shows the file name and formatted size and
 * shares the archive as application/zip through the app's provider.
 */
package com.example.photoresizer.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.text.format.Formatter;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.example.photoresizer.R;
import com.example.photoresizer.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZipActivityTest {

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Runs TestSupport's provider reset before the test, as the other share tests do.
        TestSupport.forgetFileProviderRoots();
    }

    @Test
    public void showsTheZipAndSharesIt() throws Exception {
        // java.io.File drops the leading slash of a child path, so this is still files/Photo
        // Resizer.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "/Photo Resizer");
        File image = TestSupport.write(dir, "a.jpg", 64, 48, Color.RED);
        // A zip holding a single entry named after the image, with the image's bytes.
        File zip = new File(dir, "1700000000000.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(image.getName()));
            out.write(Files.readAllBytes(image.toPath()));
        }

        ZipActivity activity = Robolectric.buildActivity(ZipActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ZipActivity.class).putExtra("file", zip.getPath())).setup().get();
        assertEquals("1700000000000.zip", ((TextView) activity.findViewById(R.id.txt_zipName)).getText().toString());
        // The expected text uses Formatter with the activity's context, so units and locale match
        // what the screen shows.
        assertEquals(Formatter.formatFileSize(activity, zip.length()),
                ((TextView) activity.findViewById(R.id.txt_zipSize)).getText().toString());

        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share carries the zip's MIME type and its provider content URI as the stream.
        assertEquals("application/zip", send.getType());
        assertEquals(FileProvider.getUriForFile(activity, "com.example.photoresizer.provider", zip),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
