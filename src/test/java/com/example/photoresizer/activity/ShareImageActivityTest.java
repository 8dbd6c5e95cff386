/*
 * Robolectric tests for the screen that shows one image and offers share, home, more-apps and
 * rating actions. Helpers write a 40×20 JPEG, optionally tagged with an EXIF orientation, and
 * start the activity with that file's path as intent data. The tests check the viewer's rotation
 * and source size, the share chooser's content URI for internal and external files, and
 * navigation. They also check that the rating choices change highlights and open a dialog or the
 * store, and that the feedback state carries over to a later activity instance.
 */
package com.example.photoresizer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.example.photoresizer.R;
import com.example.photoresizer.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareImageActivityTest {

    /**
     * Runs TestSupport's reset before each test, so each test computes provider URIs from the same
     * starting point.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        TestSupport.forgetFileProviderRoots();
    }

    /** A saved JPEG in files/Photo Resizer with the given EXIF orientation (null: none). */
    private File saved(String name, String orientation) throws Exception {
        File file = TestSupport.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Photo Resizer"),
                name, 40, 20, Color.RED);
        // With a null orientation the file keeps the encoder's EXIF as written; otherwise the tag
        // is rewritten in place.
        if (orientation != null) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            exif.saveAttributes();
        }
        return file;
    }

    /** Opened as RecyclerPhotoAdapter and RecyclerSavePhotoAdapter open it: the path as data. */
    private ShareImageActivity open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareImageActivity.class);
        intent.setData(Uri.parse(file.getAbsolutePath()));
        return Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
    }

    @Test
    public void viewShowsTheRotatedImageAndSharesGoesHomeAndOpensMoreApps() throws Exception {
        // EXIF orientation "6" is the rotate-90-clockwise value, which the viewer reports as 90
        // degrees.
        File file = saved("a.jpg", "6");
        ShareImageActivity activity = open(file);
        SubsamplingScaleImageView image = activity.findViewById(R.id.image);
        // Polls up to 100 times at 20 ms until the view has decoded its source, since getSWidth
        // stays at 0 before that.
        for (int i = 0; i < 100 && image.getSWidth() <= 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(90, image.getOrientation());
        // The source width stays 40, the unrotated pixel width, even though the display is turned.
        assertEquals(40, image.getSWidth());

        activity.findViewById(R.id.btn_share).performClick();
        // Sharing does not start at once, as AdsTest shows with its loading dialog, so the clock
        // is advanced before the chooser is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The file under files/Photo Resizer is shared through the app's provider authority, with
        // the space in the folder name encoded as %20.
        assertEquals("content://com.example.photoresizer.provider/files/Photo%20Resizer/a.jpg",
                String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));

        // A source photo the app was given from external storage (the grid's view button) shares too.
        File poster = TestSupport.write(new File(Environment.getExternalStorageDirectory(), "Pictures/Trip"),
                "poster.png", 30, 20, Color.GREEN);
        // An image under external storage, as the grid's view button would pass it, must also
        // produce a readable stream. Its bytes are compared with the file on disk.
        ShareImageActivity source = open(poster);
        source.findViewById(R.id.btn_share).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Uri stream = TestSupport.sharedStream(source);
        try (InputStream in = source.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(poster.toPath()), in.readAllBytes());
        }

        activity.findViewById(R.id.btn_more).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper",
                shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.btn_home).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingHighlightsTheChoiceBadAndGoodOpenTheEmailDialogExcellentTheStore() throws Exception {
        ShareImageActivity activity = open(saved("a.jpg", null));
        int green = ContextCompat.getColor(activity, R.color.green1);
        int black = ContextCompat.getColor(activity, R.color.black);
        // Each row lists the layout to click, its label, its "use" layout, its icon, and the
        // drawable the icon should show once chosen.
        int[][] choices = {{R.id.lay_bad, R.id.txt_b, R.id.lay_UseBad, R.id.img_b, R.drawable.bad_2},
                {R.id.lay_good_Hide, R.id.txt_g, R.id.lay_UseGood, R.id.img_g, R.drawable.good_2},
                {R.id.lay_excellent, R.id.txt_e, R.id.lay_UseExcellent, R.id.img_e, R.drawable.excellent_2}};
        for (int[] choice : choices) {
            activity.findViewById(choice[0]).performClick();
            assertEquals(View.GONE, activity.findViewById(R.id.lay_instructions).getVisibility());
            for (int[] other : choices) {
                // Rows are compared by reference, so only the clicked row counts as chosen.
                boolean chosen = other == choice;
                // Only the chosen label turns green1 while the others stay black. Only the chosen
                // "use" layout is visible, and the chosen icon's background comes from its _2
                // drawable.
                assertEquals(chosen ? green : black, ((TextView) activity.findViewById(other[1])).getCurrentTextColor());
                assertEquals(chosen ? View.VISIBLE : View.GONE, activity.findViewById(other[2]).getVisibility());
                if (chosen) {
                    assertEquals(other[4], shadowOf(activity.findViewById(other[3]).getBackground()).getCreatedFromResId());
                }
            }
        }

        for (int tab : new int[]{R.id.lay_TabBad, R.id.lay_TabGood}) {
            // Resetting ShadowDialog makes getLatestDialog return the dialog opened by this click,
            // not the previous tab's one.
            ShadowDialog.reset();
            activity.findViewById(tab).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        }

        // Excellent opens the store details page. A canceled result from the store still hides the
        // rating panel and shows the more-apps section.
        activity.findViewById(R.id.lay_TabExcelent).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.photoresizer", store.getDataString());
        shadowOf(activity).receiveResult(store, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, activity.findViewById(R.id.lay_helpFeedback).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.moreAppAdrel).getVisibility());
        // Feedback given: a later visit shows the more-apps section instead of the rating panel.
        ShareImageActivity again = open(saved("b.jpg", null));
        assertEquals(View.GONE, again.findViewById(R.id.lay_helpFeedback).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.moreAppAdrel).getVisibility());
    }

    @Test
    public void aFileUriAsDataShowsItsImage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareImageActivity.class);
        intent.setData(Uri.fromFile(saved("f.jpg", "6")));
        SubsamplingScaleImageView image = Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get().findViewById(R.id.image);
        for (int i = 0; i < 100 && image.getSWidth() <= 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(90, image.getOrientation());
        assertEquals(40, image.getSWidth());
    }

    @Test
    public void imageIsTurnedByItsExifOrientation() throws Exception {
        // Pairs of EXIF orientation value and expected degrees. "1"→0, "3"→180, "6"→90, "8"→270,
        // and no tag gives 0.
        String[][] cases = {{"1", "0"}, {"3", "180"}, {"6", "90"}, {"8", "270"}, {null, "0"}};
        for (String[] c : cases) {
            // The names differ per case, and "r" + null gives "rnull.jpg". No wait is needed here,
            // since the orientation is already set right after setup.
            SubsamplingScaleImageView image = open(saved("r" + c[0] + ".jpg", c[0])).findViewById(R.id.image);
            assertEquals("orientation " + c[0], Integer.parseInt(c[1]), image.getOrientation());
        }
    }
}
