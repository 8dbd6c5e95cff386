/*
 * Checks ImageFastResize as it is reached from Resize. start() picks three small images in Resize,
 * sets 900x600, presses Resize all, then builds ImageFastResize from the intent Resize started and
 * waits for its pager. The Uris in that intent are kept in saved, so shares and zip entries can be
 * matched against the files Resize wrote.
 */
package com.example.photoresizer.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFastResizeTest {

    @Before
    public void forgetFileProviderRoots() throws Exception {
        TestSupport.forgetFileProviderRoots();
    }

    /**
     * Set by start() before any assertion reads it; index i holds the output for the i-th picked
     * image.
     */
    private ArrayList<Uri> saved;

    /**
     * Opened by Resize's Resize all of a red 60x40, a green 12x18 and a blue 30x30 image to 900x600
     * (small sources, large outputs: the saves overlap); waits for the pager.
     */
    private ImageFastResize start() throws Exception {
        Resize resize = ResizeTest.start(60, 40, 12, 18, 30, 30);
        ResizeTest.setSize(resize, "900", "600");
        resize.findViewById(R.id.resizeAll).performClick();
        // Polls for up to 10 s until Resize has recorded a started activity, peeking so the intent
        // is still there for the next line.
        TestSupport.waitFor(() -> shadowOf(resize).peekNextStartedActivity() != null, 10);
        Intent intent = shadowOf(resize).getNextStartedActivity();
        saved = intent.getParcelableArrayListExtra("arrayListUri");
        ImageFastResize activity = Robolectric.buildActivity(ImageFastResize.class, intent).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.uiHelper).getVisibility() == View.VISIBLE, 30);
        return activity;
    }

    private static String text(ImageFastResize activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Shares the page's result: the resized copy of the picked image of that colour. */
    private void assertShares(ImageFastResize activity, int index, int color) {
        activity.findViewById(R.id.share).performClick();
        File file = new File(saved.get(index).getPath());
        assertEquals(FileProvider.getUriForFile(activity, "com.example.photoresizer.provider", file),
                TestSupport.sharedStream(activity));
        // ORing with 0xFF0F0F0F forces the alpha and the low four bits of each channel, so small
        // JPEG drift passes: red 0xFFFF0000 and a decoded 0xFFFC0302 both become 0xFFFF0F0F. The
        // point (150, 100) lies inside the 900x600 output.
        assertEquals(color | 0xFF0F0F0F, BitmapFactory.decodeFile(file.getPath()).getPixel(150, 100) | 0xFF0F0F0F);
    }

    @Test
    public void showsSizesSharesAndZips() throws Exception {
        ImageFastResize activity = start();
        // Labels read height*width: the 60x40 source shows "40*60" and the 900x600 output shows
        // "600*900".
        assertEquals("40*60", text(activity, R.id.original));
        assertEquals("600*900", text(activity, R.id.compress));
        assertShares(activity, 0, Color.RED);

        activity.findViewById(R.id.zip).performClick();
        Intent zip = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZipActivity.class.getName(), zip.getComponent().getClassName());
        // The zip holds the three outputs in picked order, named by their last path segments.
        assertEquals(Arrays.asList(saved.get(0).getLastPathSegment(), saved.get(1).getLastPathSegment(),
                saved.get(2).getLastPathSegment()),
                TestSupport.zipEntryNames(zip.getStringExtra("file")));
    }

    @Test
    public void labelsAndShareFollowThePage() throws Exception {
        ImageFastResize activity = start();
        String[] originals = {"40*60", "18*12", "30*30"};
        for (int i = 0; i < 3; i++) {
            assertEquals(originals[i], text(activity, R.id.original));
            assertEquals("600*900", text(activity, R.id.compress));
            assertShares(activity, i, TestSupport.COLORS[i]);
            // After the third page the right arrow must not move any further, so the label stays
            // on the last image.
            activity.findViewById(R.id.right_nav).performClick();
        }
        assertEquals(originals[2], text(activity, R.id.original));

        // Left from the last page goes back to the second image.
        activity.findViewById(R.id.left_nav).performClick();
        assertEquals(originals[1], text(activity, R.id.original));
    }
}
