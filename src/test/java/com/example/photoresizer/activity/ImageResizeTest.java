/*
 * Checks ImageResize as it is started after picking: TestSupport.startWithImages writes one JPEG
 * per width, height pair into the cache dir's "in" folder and passes their file Uris. The tests
 * drive the resize button, the percentage and quality seek bars, the thumbnail strip and the
 * preset spinner. They then read the files written to the files dir's "Photo Resizer" folder and
 * the intent for the next screen. Results arrive through background work, so the waits poll for up
 * to 10 s while idling the main looper.
 */
package com.example.photoresizer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.photoresizer.R;
import com.example.photoresizer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageResizeTest {

    /**
     * Files are named by pair index: sizes 300, 200, 80, 60 give p0.jpg and p2.jpg, not p1.jpg.
     */
    private static ImageResize start(int... sizes) throws Exception {
        return TestSupport.startWithImages(ImageResize.class, sizes);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        TestSupport.waitFor(done, 10);
    }

    private static String text(ImageResize a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Taps the thumbnail at that index in LoadImages, making that image the one being edited.
     */
    private static void pick(ImageResize a, int index) {
        ((ViewGroup) a.findViewById(R.id.LoadImages)).getChildAt(index).findViewById(R.id.grid_image).performClick();
    }

    @Test
    public void compressListsTheFileThenNextOpensViewActivity() throws Exception {
        ImageResize a = start(300, 200);
        File in = new File(a.getCacheDir(), "in/p0.jpg");
        a.findViewById(R.id.resize).performClick();
        ViewGroup thumbs = a.findViewById(R.id.LoadThumbs);
        // The press saves the image; its thumbnail appears in LoadThumbs once saving ends.
        waitFor(() -> thumbs.getChildCount() == 1);
        File out = new File(a.getFilesDir(), "Photo Resizer/p0.jpg");
        assertNotEquals(0, out.length());
        BitmapFactory.Options o = new BitmapFactory.Options();
        BitmapFactory.decodeFile(out.getPath(), o);
        // With no size change, the width stays 300.
        assertEquals(300, o.outWidth);
        assertEquals(out.length() / 1000 + "Kb", ((TextView) thumbs.getChildAt(0).findViewById(R.id.grid_text)).getText().toString());
        // With its only image done, the button reads Next, and a second press opens ViewActivity.
        assertEquals("Next", text(a, R.id.onetwo));

        a.findViewById(R.id.resize).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com", next.getStringExtra("who"));
        // The original list gives the input's size with a lower-case "kb", while the thumbnails
        // use "Kb".
        assertEquals(Arrays.asList(in.length() / 1000 + "kb"), next.getStringArrayListExtra("original"));
        assertEquals(Arrays.asList(Uri.fromFile(out)), next.getParcelableArrayListExtra("arrayListUri"));
    }

    @Test
    public void compressAppliesTheChosenSize() throws Exception {
        ImageResize a = start(400, 300);
        ((SeekBar) a.findViewById(R.id.percentage)).setProgress(50);
        a.findViewById(R.id.resize).performClick();
        waitFor(() -> ((ViewGroup) a.findViewById(R.id.LoadThumbs)).getChildCount() == 1);
        BitmapFactory.Options o = new BitmapFactory.Options();
        BitmapFactory.decodeFile(new File(a.getFilesDir(), "Photo Resizer/p0.jpg").getPath(), o);
        // 50% of 400x300 gives 200x150, since both sides scale by the same factor.
        assertEquals(200, o.outWidth);
        assertEquals(150, o.outHeight);
    }

    @Test
    public void seekBarsAndPresetsFillTheFieldsPerImage() throws Exception {
        ImageResize a = start(300, 200, 80, 60);
        SeekBar seekBar = a.findViewById(R.id.percentage);
        seekBar.setProgress(50);
        // The fields show floats: 50% of 300x200 gives "150.0" and "100.0".
        assertEquals("150.0", text(a, R.id.editWidth));
        assertEquals("100.0", text(a, R.id.editHeight));
        assertEquals("50%", text(a, R.id.resizeP));
        ((SeekBar) a.findViewById(R.id.percentageQuality)).setProgress(40);
        assertEquals("40%", text(a, R.id.quality));

        pick(a, 1);
        // Switching image sets the bar to that image's own 100% and the fields to its own size,
        // and switching back restores 50, so settings are kept per image.
        assertEquals(100, seekBar.getProgress());
        assertEquals("80.0", text(a, R.id.editWidth));
        assertEquals("60.0", text(a, R.id.editHeight));
        // The original label reads height*width: an 80x60 image shows "60*80".
        assertEquals("Original: 60*80", text(a, R.id.original));
        assertEquals("Compress (2/2)", text(a, R.id.onetwo));
        pick(a, 0);
        assertEquals(50, seekBar.getProgress());
        assertEquals("150.0", text(a, R.id.editWidth));

        Spinner spinner = a.findViewById(R.id.spinner);
        assertEquals(11, spinner.getCount());
        // Presets read height * width: "60 * 90" sets the width to 90 and the height to 60.
        assertEquals("60 * 90", spinner.getItemAtPosition(3));
        spinner.setSelection(3);
        // Spinner selection callbacks are posted, so the looper is idled before the fields are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("90.0", text(a, R.id.editWidth));
        assertEquals("60.0", text(a, R.id.editHeight));
        // Position 0 changes nothing, and the fields keep the last preset.
        spinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("90.0", text(a, R.id.editWidth));
    }

    @Test
    public void compressAllSavesAndOpensImageCompressorWithTheSizeList() throws Exception {
        ImageResize a = start(300, 200, 80, 60, 40, 90);
        a.findViewById(R.id.compressAll).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageCompressor.class.getName(), next.getComponent().getClassName());
        assertEquals("main", next.getStringExtra("way"));
        // The list gives each image's height*width in picked order, so 300x200 becomes "200*300".
        assertEquals(Arrays.asList("200*300", "60*80", "90*40"), next.getStringArrayListExtra("list"));
        assertTrue(a.isFinishing());
        // Each picked image once, in the picked order: the PNG copy of image i in slot i.
        ArrayList<Uri> copies = next.getParcelableArrayListExtra("arrayListUri");
        int[][] sizes = {{300, 200}, {80, 60}, {40, 90}};
        for (int i = 0; i < 3; i++) {
            File copy = new File(copies.get(i).getPath());
            assertEquals(new File(a.getFilesDir(), "Photo Resizer"), copy.getParentFile());
            assertTrue(copy.getName().endsWith(".png"));
            BitmapFactory.Options o = new BitmapFactory.Options();
            BitmapFactory.decodeFile(copy.getPath(), o);
            assertEquals(sizes[i][0], o.outWidth);
            assertEquals(sizes[i][1], o.outHeight);
        }
        // Waits again after the handoff so that a second start from leftover work would be
        // recorded; none may appear.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
