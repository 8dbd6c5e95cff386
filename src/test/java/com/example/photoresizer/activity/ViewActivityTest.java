/*
 * Robolectric tests for the results pager, which shows resized or compressed images. start()
 * passes file URIs, the original sizes and a mode string ("res" or "com") as extras, then waits
 * for the pager's helper view. The tests check the size labels per page, the mode texts, the share
 * URI of the current page, and whether zipping opens ZipActivity or shows a failure toast.
 */
package com.example.photoresizer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewActivityTest {

    /**
     * The output folder the images are written into, inside the provider's files area.
     */
    private final File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Photo Resizer");

    @Before
    public void forgetFileProviderRoots() throws Exception {
        TestSupport.forgetFileProviderRoots();
    }

    /** Starts the screen as Resize ("res") or ImageResize ("com") Next does and waits for the pager. */
    private ViewActivity start(String who, ArrayList<String> original, File... files) throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File f : files) {
            uris.add(Uri.fromFile(f));
        }
        Intent intent = new Intent().putParcelableArrayListExtra("arrayListUri", uris)
                .putStringArrayListExtra("original", original).putExtra("who", who);
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.uiHelper).getVisibility() == View.VISIBLE, 30);
        return activity;
    }

    private static String text(ViewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks share and returns the stream URI that TestSupport pulls from the started share
     * intent.
     */
    private static Uri shared(ViewActivity activity) {
        activity.findViewById(R.id.share).performClick();
        return TestSupport.sharedStream(activity);
    }

    @Test
    public void showsResolutionSharesAndZips() throws Exception {
        // A 300-wide, 200-high image shows as "200*300" on this screen, while the original label
        // shows the first "original" entry as given.
        File a = TestSupport.write(saved, "1001.png", 300, 200, Color.RED);
        File b = TestSupport.write(saved, "1002.png", 120, 80, Color.BLUE);
        ViewActivity activity = start("res", new ArrayList<>(Arrays.asList("400*600", "160*240")), a, b);
        assertEquals("200*300", text(activity, R.id.compress));
        assertEquals("400*600", text(activity, R.id.original));
        // "res" picks the resize wording for both the mode label and the header.
        assertEquals("Resized", text(activity, R.id.who));
        assertEquals("Image Resize", text(activity, R.id.header));
        // The first page is current, so share sends a's provider URI.
        assertEquals(FileProvider.getUriForFile(activity, "com.example.photoresizer.provider", a), shared(activity));

        activity.findViewById(R.id.zip).performClick();
        Intent zip = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZipActivity.class.getName(), zip.getComponent().getClassName());
        // Zipping hands ZipActivity the archive path under "file". The archive's entries are the
        // plain file names in page order.
        assertEquals("[1001.png, 1002.png]", TestSupport.zipEntryNames(zip.getStringExtra("file")).toString());
    }

    @Test
    public void failedZipOpensNoZipScreen() throws Exception {
        File a = TestSupport.write(saved, "same.png", 30, 20, Color.RED);
        // Both files are named same.png in different folders. The zip is expected to fail with a
        // toast and no new screen.
        File b = TestSupport.write(new File(saved, "other"), "same.png", 30, 20, Color.BLUE);
        ViewActivity activity = start("res", new ArrayList<>(Arrays.asList("20*30", "20*30")), a, b);
        activity.findViewById(R.id.zip).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void compressedResultsShowKilobytesPerPage() throws Exception {
        File a = TestSupport.write(saved, "a.jpg", 300, 300, Color.RED);
        File b = TestSupport.write(saved, "b.jpg", 900, 900, Color.BLUE);
        // In "com" mode the current-page label is the file length divided by 1000 in integer
        // arithmetic plus "kb". For example, 1500 bytes reads "1kb".
        ViewActivity activity = start("com", new ArrayList<>(Arrays.asList("5kb", "40kb")), a, b);
        assertEquals(a.length() / 1000 + "kb", text(activity, R.id.compress));
        assertEquals("Compressed", text(activity, R.id.who));
        assertEquals("Image Compress", text(activity, R.id.header));

        // Moving to the next page updates both labels to b's values and makes share send b's URI.
        activity.findViewById(R.id.right_nav).performClick();
        assertEquals(b.length() / 1000 + "kb", text(activity, R.id.compress));
        assertEquals("40kb", text(activity, R.id.original));
        assertEquals(FileProvider.getUriForFile(activity, "com.example.photoresizer.provider", b), shared(activity));
    }
}
