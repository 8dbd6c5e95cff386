/*
 * Robolectric tests of the Resize screen, started through TestSupport with one source image per
 * width and height pair. The source strip selects an image, and the seek bar, spinner and size
 * fields set its target size. Resize saves that image and adds or replaces its thumbnail; its
 * label counts through the images and becomes "Next", which opens ViewActivity. Resize all saves
 * every image at one size and opens ImageFastResize. Sizes in thumbnails and in the extras are
 * written height first.
 */
package com.example.photoresizer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
public class ResizeTest {

    /**
     * Sizes come as width, height pairs: start(200, 100, 80, 60) gives a 200x100 image and an
     * 80x60 image.
     */
    static Resize start(int... sizes) throws Exception {
        return TestSupport.startWithImages(Resize.class, sizes);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        TestSupport.waitFor(done, 10);
    }

    private static String text(Resize a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void setSize(Resize a, String width, String height) {
        ((EditText) a.findViewById(R.id.editWidth)).setText(width);
        ((EditText) a.findViewById(R.id.editHeight)).setText(height);
    }

    /**
     * Selects the source at that index by clicking its image in the strip of loaded images.
     */
    private static void pick(Resize a, int index) {
        ((ViewGroup) a.findViewById(R.id.LoadImages)).getChildAt(index).findViewById(R.id.grid_image).performClick();
    }

    private static int[] dims(Uri uri) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // A bounds-only decode reads just the stored width and height, without loading any pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), o);
        return new int[]{o.outWidth, o.outHeight};
    }

    @Test
    public void resizeEachImageThenNextOpensViewActivity() throws Exception {
        Resize a = start(200, 100, 80, 60);
        ViewGroup thumbs = a.findViewById(R.id.LoadThumbs);
        ((SeekBar) a.findViewById(R.id.percentage)).setProgress(50);
        a.findViewById(R.id.resize).performClick();
        waitFor(() -> thumbs.getChildCount() == 1);
        // 50 percent of 200x100 saves a 100x50 image, and its thumbnail is labelled "50*100",
        // height first. The button then moves on to "Resize 1/2", meaning one of the two images is
        // done.
        assertEquals("50*100", ((TextView) thumbs.getChildAt(0).findViewById(R.id.grid_text)).getText().toString());
        assertEquals("Resize 1/2", text(a, R.id.resize));

        pick(a, 1);
        setSize(a, "40", "30");
        a.findViewById(R.id.resize).performClick();
        waitFor(() -> thumbs.getChildCount() == 2);
        // Once every image has a result, the same button reads "Next" and its next click leaves
        // the screen.
        assertEquals("Next", text(a, R.id.resize));

        a.findViewById(R.id.resize).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("res", next.getStringExtra("who"));
        // Both the original sizes and the saved files are passed on. Each original is written
        // height first: 200x100 becomes "100*200".
        assertEquals(Arrays.asList("100*200", "60*80"), next.getStringArrayListExtra("original"));
        ArrayList<Uri> saved = next.getParcelableArrayListExtra("arrayListUri");
        assertEquals(new File(a.getFilesDir(), "Photo Resizer"), new File(saved.get(0).getPath()).getParentFile());
        // Outputs go to "Photo Resizer" under the files directory and are saved as PNG even though
        // the sources were written by TestSupport.
        assertTrue(saved.get(0).getPath().endsWith(".png"));
        assertTrue(Arrays.equals(new int[]{100, 50}, dims(saved.get(0))));
        assertTrue(Arrays.equals(new int[]{40, 30}, dims(saved.get(1))));
    }

    @Test
    public void seekBarPercentFillsTheFieldsAndIsKeptPerImage() throws Exception {
        Resize a = start(200, 100, 80, 60);
        SeekBar seekBar = a.findViewById(R.id.percentage);
        assertEquals("200", text(a, R.id.editWidth));
        assertEquals("100", text(a, R.id.editHeight));
        seekBar.setProgress(30);
        // 30 percent of 200x100 fills the fields with 60.0 and 30.0. Values computed from the seek
        // bar are shown as decimals, while the starting values were whole numbers.
        assertEquals("60.0", text(a, R.id.editWidth));
        assertEquals("30.0", text(a, R.id.editHeight));
        assertEquals("30%", text(a, R.id.resizeP));

        pick(a, 1);
        // Selecting a new image resets the seek bar to 100 percent of that image, shows its
        // original size height first, and numbers the button by the selection, 2 of 2.
        assertEquals(100, seekBar.getProgress());
        assertEquals("80.0", text(a, R.id.editWidth));
        assertEquals("60.0", text(a, R.id.editHeight));
        assertEquals("Original: 60*80", text(a, R.id.original));
        assertEquals("Resize 2/2", text(a, R.id.resize));

        pick(a, 0);
        // Going back to the first image restores the 30 percent chosen for it, so each image keeps
        // its own setting.
        assertEquals(30, seekBar.getProgress());
        assertEquals("60.0", text(a, R.id.editWidth));
        assertEquals("30.0", text(a, R.id.editHeight));
    }

    @Test
    public void spinnerPresetsFillSquareSizesAndListPercentLabels() throws Exception {
        Resize a = start(200, 100);
        Spinner spinner = a.findViewById(R.id.spinner);
        // Sixteen entries: index 0, then five square presets, then percentage labels ending at 100
        // percent. For a 200x100 image, index 6 reads "10 * 20" (height first) and index 15 reads
        // "100 * 200".
        assertEquals(16, spinner.getCount());
        assertEquals("10 * 20", spinner.getItemAtPosition(6));
        assertEquals("100 * 200", spinner.getItemAtPosition(15));
        int[] presets = {0, 100, 200, 256, 512, 1024};
        // Index 0 is skipped, and the 0 at the front of presets only keeps the indices aligned.
        // Each square preset fills both fields with the same decimal value.
        for (int i = 1; i <= 5; i++) {
            spinner.setSelection(i);
            // Spinner selection callbacks are posted, so the looper must run before the fields are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(presets[i] + ".0", text(a, R.id.editWidth));
            assertEquals(presets[i] + ".0", text(a, R.id.editHeight));
        }
        a.findViewById(R.id.resize).performClick();
        ViewGroup thumbs = a.findViewById(R.id.LoadThumbs);
        waitFor(() -> thumbs.getChildCount() == 1);
        // The last preset, 1024, is saved as 1024x1024, which is larger than the 200x100 source.
        assertEquals("1024*1024", ((TextView) thumbs.getChildAt(0).findViewById(R.id.grid_text)).getText().toString());
    }

    @Test
    public void resavingReplacesTheThumbnailAndABadSizeSavesNothing() throws Exception {
        Resize a = start(200, 100);
        ViewGroup thumbs = a.findViewById(R.id.LoadThumbs);
        File out = new File(a.getFilesDir(), "Photo Resizer");
        setSize(a, "", "10");
        a.findViewById(R.id.resizeAll).performClick();
        // An empty width stops Resize all before it starts: the progress indicator stays
        // invisible.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.progress).getVisibility());
        setSize(a, "20", "10");
        a.findViewById(R.id.resize).performClick();
        waitFor(() -> thumbs.getChildCount() == 1);
        // With a single image, its first save starts no other screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        pick(a, 0);
        setSize(a, "30", "15");
        a.findViewById(R.id.resize).performClick();
        // Saving the same image again writes a second file, while its thumbnail is replaced in
        // place rather than a new one being added.
        waitFor(() -> out.list().length == 2
                && "15*30".equals(((TextView) thumbs.getChildAt(0).findViewById(R.id.grid_text)).getText().toString()));
        assertEquals(1, thumbs.getChildCount());

        pick(a, 0);
        setSize(a, "", "15");
        a.findViewById(R.id.resize).performClick();
        setSize(a, "0", "15");
        a.findViewById(R.id.resize).performClick();
        // Gives any background save time to finish before the screen is checked. An empty width or
        // a width of 0 writes no new file and adds no thumbnail.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, out.list().length);
        assertEquals(1, thumbs.getChildCount());
    }

    @Test
    public void resizeAllSavesEveryImageAndOpensImageFastResize() throws Exception {
        Resize a = start(200, 100, 80, 60);
        setSize(a, "30", "20");
        a.findViewById(R.id.resizeAll).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageFastResize.class.getName(), next.getComponent().getClassName());
        // Resize all sends the original sizes, height first, under "list", together with one saved
        // 30x20 file per image.
        assertEquals(Arrays.asList("100*200", "60*80"), next.getStringArrayListExtra("list"));
        ArrayList<Uri> saved = next.getParcelableArrayListExtra("arrayListUri");
        assertEquals(2, saved.size());
        for (Uri uri : saved) {
            assertEquals(new File(a.getFilesDir(), "Photo Resizer"), new File(uri.getPath()).getParentFile());
            assertTrue(Arrays.equals(new int[]{30, 20}, dims(uri)));
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Only one ImageFastResize launch is made per Resize all click; no second one arrives
        // later.
        assertNull(shadowOf(a).getNextStartedActivity());

        // Back on this screen after the batch, a single Resize lists its thumbnail and a second
        // Resize all opens ImageFastResize again.
        ViewGroup thumbs = a.findViewById(R.id.LoadThumbs);
        a.findViewById(R.id.resize).performClick();
        waitFor(() -> thumbs.getChildCount() == 1);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.progress).getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.resizeAll).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The second batch lists "20*30" for both images, which is the size of the first batch's
        // outputs rather than the original sources.
        assertEquals(Arrays.asList("20*30", "20*30"), shadowOf(a).getNextStartedActivity().getStringArrayListExtra("list"));
    }
}
