/*
 * Checks ImageCompressor end to end. Each test writes coloured images under external Pictures,
 * passes their plain file paths as "arrayListUri" with way "main", and waits up to 30 s for
 * uiHelper to show, which marks the pager as ready. The tests then read the saved copies in the
 * files dir's "Photo Resizer" folder, the size labels, the share chooser's stream and the zip
 * handed to ZipActivity.
 */
package com.example.photoresizer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCompressorTest {

    private final File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");

    /**
     * Runs before each test so that FileProvider.getUriForFile resolves against this test's files
     * dir, not one left over from an earlier test.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        TestSupport.forgetFileProviderRoots();
    }

    /** Starts the screen as ImagePickerActivity's Done does (gallery paths) and waits for the pager. */
    private ImageCompressor start(File... files) throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File f : files) {
            // Parsing a bare path gives a Uri with no scheme whose path is the file path.
            uris.add(Uri.parse(f.getPath()));
        }
        Intent intent = new Intent().putExtra("way", "main").putParcelableArrayListExtra("arrayListUri", uris);
        ImageCompressor activity = Robolectric.buildActivity(ImageCompressor.class, intent).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.uiHelper).getVisibility() == View.VISIBLE, 30);
        return activity;
    }

    private static String text(ImageCompressor activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Uri shared(ImageCompressor activity) {
        activity.findViewById(R.id.share).performClick();
        return TestSupport.sharedStream(activity);
    }

    @Test
    public void compressesCopiesSharesAndZips() throws Exception {
        File big = TestSupport.write(pictures, "big.jpg", 2000, 2000, Color.RED);
        File other = TestSupport.write(pictures, "other.jpg", 300, 300, Color.BLUE);
        ImageCompressor activity = start(big, other);
        File dir = new File(activity.getFilesDir(), "Photo Resizer");
        File saved = new File(dir, "big.jpg");
        // A 2000x2000 solid JPEG must come out smaller but not empty, which shows it was
        // recompressed.
        assertTrue(saved.length() > 0 && saved.length() < big.length());
        assertTrue(new File(dir, "other.jpg").length() > 0);
        // Labels use integer division by 1000: a 45678-byte file shows "45Kb".
        assertEquals(big.length() / 1000 + "Kb", text(activity, R.id.original));
        assertEquals(saved.length() / 1000 + "Kb", text(activity, R.id.compress));
        // The share stream must be the FileProvider Uri of the saved copy, not of the source.
        assertEquals(FileProvider.getUriForFile(activity, "com.example.photoresizer.provider", saved), shared(activity));

        activity.findViewById(R.id.zip).performClick();
        Intent zip = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZipActivity.class.getName(), zip.getComponent().getClassName());
        // Entries follow the picked order and carry the plain file names.
        assertEquals("[big.jpg, other.jpg]", TestSupport.zipEntryNames(zip.getStringExtra("file")).toString());
    }

    @Test
    public void aZipThatFailsShowsTheErrorAndOpensNoZipScreen() throws Exception {
        // Two photos of the same name from two folders give the zip a duplicate entry.
        File one = TestSupport.write(pictures, "same.jpg", 300, 300, Color.RED);
        File two = TestSupport.write(new File(pictures, "Camera"), "same.jpg", 200, 200, Color.BLUE);
        ImageCompressor activity = start(one, two);
        activity.findViewById(R.id.zip).performClick();
        // A failed zip must start no activity and leave the error text as the latest toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noteShowsOnlyWhenNotSmallerAndFollowsThePage() throws Exception {
        // A small solid PNG comes out as a JPEG of about the same size; a large JPEG shrinks.
        File small = TestSupport.write(pictures, "small.png", 400, 400, Color.BLUE);
        File big = TestSupport.write(pictures, "big.jpg", 2000, 2000, Color.RED);
        ImageCompressor activity = start(small, big);
        View note = activity.findViewById(R.id.text);
        // The first page is the PNG, whose JPEG output is not smaller, so the note is shown.
        assertEquals(View.VISIBLE, note.getVisibility());

        // Moving to the second page must hide the note and switch both labels and the share target
        // to big.jpg.
        activity.findViewById(R.id.right_nav).performClick();
        File saved = new File(activity.getFilesDir(), "Photo Resizer/big.jpg");
        assertEquals(View.GONE, note.getVisibility());
        assertEquals(big.length() / 1000 + "Kb", text(activity, R.id.original));
        assertEquals(saved.length() / 1000 + "Kb", text(activity, R.id.compress));
        assertEquals(FileProvider.getUriForFile(activity, "com.example.photoresizer.provider", saved), shared(activity));

        // Going back shows the note again, so its visibility is recomputed on each page rather
        // than set once.
        activity.findViewById(R.id.left_nav).performClick();
        assertEquals(View.VISIBLE, note.getVisibility());
    }
}
