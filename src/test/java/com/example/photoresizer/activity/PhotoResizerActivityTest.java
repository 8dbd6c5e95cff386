/*
 * Robolectric tests of the batch grid screen, which is opened the way ImagePickerActivity opens
 * it. Each input image gets two grid rows: a source at an even position and its output at the next
 * odd position, matching indices in mModifiedImages. The tests cover crop and resize dialogs with
 * their validation errors, saving and the size and percentage labels, share-all zipping, output
 * type and folder settings, output renaming, the rating panel and the exit dialog. Background
 * saves are awaited by polling with waitFor.
 */
package com.example.photoresizer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.photoresizer.R;
import com.example.photoresizer.SharedPref;
import com.example.photoresizer.TestSupport;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoResizerActivityTest {

    /**
     * The application context is used to write input files, send broadcasts and reach the default
     * preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so a test can pause and resume the live screen while a save is
     * running.
     */
    private ActivityController<PhotoResizerActivity> screen;

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Runs before every test, so FileProvider state set up by TestSupport does not carry over
        // from an earlier test.
        TestSupport.forgetFileProviderRoots();
    }

    /** Opens the grid as ImagePickerActivity does, with 200x100 images of the given names. */
    private PhotoResizerActivity start(String choice, String... names) throws Exception {
        // The choice is stored before the activity is built, because the grid decides which
        // per-row buttons to show from it.
        new SharedPref(app).setChoice(choice);
        ArrayList<Uri> uris = new ArrayList<>();
        for (String name : names)
            uris.add(Uri.parse(TestSupport.write(new File(app.getCacheDir(), "in"), name, 200, 100, Color.RED).getPath()));
        Intent intent = new Intent(app, PhotoResizerActivity.class)
                .putExtra("way", "main").putParcelableArrayListExtra("arrayListUri", uris);
        screen = Robolectric.buildActivity(PhotoResizerActivity.class, intent).setup();
        PhotoResizerActivity a = screen.get();
        // Two rows per input: start("crop", "a.jpg", "b.png") waits for 4 children. Positions 1
        // and 3 are then the outputs for a.jpg and b.png.
        waitFor(() -> a.mRecyclerView.getChildCount() == names.length * 2);
        return a;
    }

    /**
     * Polls up to 400 times. Each round sleeps 25 ms of real time, so background threads can
     * progress, and then advances the main looper 20 ms, so their posted callbacks run. That gives
     * roughly 10 s of wall time. The final assert fails the test if the condition never became
     * true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    private static View row(PhotoResizerActivity a, int position) {
        // Works only for positions that currently have a bound view holder; an unbound position
        // makes the lookup return null and this line throw.
        return a.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a list item in the newest dialog and returns whatever dialog is newest afterwards.
     * That is often a second dialog opened by the click, such as the size entry opened by item 2
     * of the crop menu.
     */
    private static Dialog pick(int item) {
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(item);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Passing a null height leaves that field as it is, for the percentage and pixel modes where
     * only a width is typed. The same dialog is returned so the caller can read its error text.
     */
    private static Dialog enter(Dialog dialog, String width, String height) {
        ((EditText) dialog.findViewById(R.id.editWidth)).setText(width);
        if (height != null) ((EditText) dialog.findViewById(R.id.editHeight)).setText(height);
        dialog.findViewById(R.id.btn_ok).performClick();
        return dialog;
    }

    private static Dialog settings(PhotoResizerActivity a) {
        a.findViewById(R.id.btn_setting).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the output path's extension with its dot, for example ".png", taken from the last
     * '.' in the path.
     */
    private static String ext(PhotoResizerActivity a, int i) {
        return a.mModifiedImages.get(i).substring(a.mModifiedImages.get(i).lastIndexOf('.'));
    }

    @Test
    public void cropToAnOutputSizeSavesItAndTheGridShowsSizeAndSaving() throws Exception {
        PhotoResizerActivity a = start("crop", "a.jpg");
        // With no banner loaded, the grid still shows between the header and the bottom bar.
        assertEquals(View.GONE, a.findViewById(R.id.bannerAdContainer).getVisibility());
        // These checks confirm that the list fills the space between the header and the bottom bar
        // even when the banner container is collapsed.
        assertTrue(a.mRecyclerView.getHeight() > 0);
        assertTrue(a.mRecyclerView.getTop() >= a.findViewById(R.id.lay_header).getBottom());
        assertEquals(a.findViewById(R.id.lay_bottom).getTop(), a.mRecyclerView.getBottom());
        row(a, 0).findViewById(R.id.lay_crop).performClick();
        // Item 2 asks for an exact output size. 80x100 fits inside the 200x100 source, so
        // CropActivity is started rather than an error being shown.
        enter(pick(2), "80", "100");
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());

        CropActivity c = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        // Done is pressed only after the crop view can produce a bitmap; pressing it earlier would
        // have nothing to hand back to the grid.
        waitFor(() -> c.cropimage.getCroppedImage() != null);
        c.done.performClick();
        // The output row shows its size as "width*heightpx". The file decoded below must match
        // that exactly.
        waitFor(() -> text(row(a, 1), R.id.txt_size).equals("80*100px"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        BitmapFactory.decodeFile(a.mModifiedImages.get(1), o);
        assertEquals(80, o.outWidth);
        assertEquals(100, o.outHeight);
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.txtSaved).getVisibility());
        assertTrue(text(row(a, 1), R.id.txtSaved).endsWith("% saved"));

        row(a, 0).findViewById(R.id.lay_crop).performClick();
        // Item 0 opens the free crop screen. Pressing done without moving the frame keeps the
        // whole 200x100 image.
        pick(0);
        Intent free = shadowOf(a).getNextStartedActivity();
        assertEquals(Image_Crop.class.getName(), free.getComponent().getClassName());
        Robolectric.buildActivity(Image_Crop.class, free).setup().get().findViewById(R.id.done).performClick();
        waitFor(() -> text(row(a, 1), R.id.txt_size).equals("200*100px"));
        // The pixel at (100, 50) is the centre of the 200x100 result. It is checked to be strongly
        // red and barely green, which matches the Color.RED source.
        int pixel = BitmapFactory.decodeFile(a.mModifiedImages.get(1)).getPixel(100, 50); // the red source, cropped whole
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50);

        row(a, 1).findViewById(R.id.btnViewImage).performClick();
        // The looper is advanced two seconds before the check, so a launch that is posted with a
        // delay is also counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), view.getComponent().getClassName());
        // The viewer gets the output path string as its data, with no scheme added, the same form
        // start() used for the inputs.
        assertEquals(a.mModifiedImages.get(1), view.getData().toString());
    }

    @Test
    public void aPauseWhileACropIsSavingLetsThatSaveFinishAsTheResult() throws Exception {
        PhotoResizerActivity a = start("crop", "a.jpg");
        // Index 0 is the first image; its output lands in row 1. A 3000x2000 bitmap makes the save
        // take long enough to still be running when the pause comes.
        a.getCropBitmap(Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888), 0); // a photo-sized crop
        screen.pause(); // the screen goes off while the save is still writing
        // The pause must not abandon the save: the row still has to report the full 3000x2000
        // size. startsWith allows text that follows the size in the label.
        waitFor(() -> text(row(a, 1), R.id.txt_size).startsWith("3000*2000px"));
        screen.resume();
        assertEquals(3000, BitmapFactory.decodeFile(a.mModifiedImages.get(1)).getWidth());
    }

    @Test
    public void shareAllZipsTheSavedOutputsOrShowsTheEmptyDialog() throws Exception {
        PhotoResizerActivity a = start("crop", "a.jpg", "b.jpg");
        View share = a.findViewById(R.id.lay_shareAll);
        share.performClick();
        // With no output saved yet, share-all opens a dialog headed "Nothing to share" instead of
        // launching anything.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_header) != null);
        assertEquals("Nothing to share", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_header));

        // Index 2 is b.jpg, so only row 3 gets an output; a.jpg's output stays unsaved.
        a.getCropBitmap(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), 2);
        waitFor(() -> text(row(a, 3), R.id.txt_size).equals("30*20px"));
        share.performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The started intent is a chooser, so the real send intent is read from its EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The zip is shared through the FileProvider, with the spaces in its folder and file name
        // encoded as %20.
        assertEquals("content://com.example.photoresizer.provider/files/Photo%20Resizer%20Zip/Photo%20Resizer.zip",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        try (ZipFile zip = new ZipFile(new File(app.getFilesDir(), "Photo Resizer Zip/Photo Resizer.zip"))) {
            // Only saved outputs go into the zip: one entry, named after row 3's output file.
            assertEquals(1, zip.size());
            assertNotNull(zip.getEntry(new File(a.mModifiedImages.get(3)).getName()));
        }
    }

    @Test
    public void outputTypePngAndANewFolderRenameThePendingOutputs() throws Exception {
        PhotoResizerActivity a = start("crop", "a.jpg", "b.png");
        // radioButton3 selects PNG. Every pending output is renamed at once, including the one for
        // the JPEG source a.jpg.
        settings(a).findViewById(R.id.radioButton3).performClick();
        assertEquals(".png", ext(a, 1));
        assertEquals(".png", ext(a, 3));

        settings(a).findViewById(R.id.btn_createFolder).performClick();
        Dialog folder = ShadowDialog.getLatestDialog();
        // Builds a string of exactly 100 'f' characters by replacing the 100 NUL characters of a
        // new array. This is the longest name the dialog accepts.
        String name = new String(new char[100]).replace('\0', 'f'); // the longest name allowed
        ((EditText) folder.findViewById(R.id.editfolderName)).setText(name);
        folder.findViewById(R.id.btn_confirm).performClick();
        // A valid name closes the dialog. The folder is created under the app's files directory
        // and both pending outputs move into it, keeping their .png type.
        assertFalse(folder.isShowing());
        File dir = new File(app.getFilesDir(), name);
        assertTrue(dir.isDirectory());
        assertEquals(dir, new File(a.mModifiedImages.get(1)).getParentFile());
        assertEquals(dir, new File(a.mModifiedImages.get(3)).getParentFile());
        assertEquals(".png", ext(a, 3));
    }

    @Test
    public void feedbackTutorialAndExit() throws Exception {
        PhotoResizerActivity a = start("crop", "a.jpg");
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_tutorial).getVisibility());
        // Dismissing the settings dialog is what hides the tutorial overlay.
        settings(a).dismiss();
        assertEquals(View.GONE, a.findViewById(R.id.lay_tutorial).getVisibility());

        // The rating panel comes up when a finished batch reports its last step.
        BatchProcess done = new BatchProcess(BatchProcess.ProcessStatus.COMPLETED, a.mModifiedImages,
                new ArrayList<>(Arrays.asList(true, true)), "percentage", "50 * 50");
        // The finished batch is stored as JSON under "MyObject" in the default preferences. The
        // progress broadcast below then reports step 1 of 1, the last step, which brings up the
        // rating panel.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("MyObject", new Gson().toJson(done)).commit();
        app.sendBroadcast(new Intent("myBroadcastProgress").putExtra("progress", 1).putExtra("max", 1));
        // Runs the main looper so the broadcast is delivered before the panel is checked.
        shadowOf(Looper.getMainLooper()).idle();
        View panel = a.findViewById(R.id.lay_helpFeedback);
        assertEquals(View.VISIBLE, panel.getVisibility());

        a.findViewById(R.id.lay_good).performClick();
        // Choosing "good" colours its label green, keeps the other label black, and shows only the
        // good-use options.
        assertEquals(ContextCompat.getColor(a, R.color.green1), ((TextView) a.findViewById(R.id.txt_g)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(a, R.color.black1), ((TextView) a.findViewById(R.id.txt_b)).getCurrentTextColor());
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_UseGood).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lay_UseBad).getVisibility());
        a.findViewById(R.id.lay_TabGood).performClick();
        Dialog email = ShadowDialog.getLatestDialog();
        assertTrue(email.isShowing());
        assertNotNull(email.findViewById(R.id.btn_ok));
        // The feedback dialog is told apart from the other dialogs by having an OK button and no
        // header.
        assertNull(email.findViewById(R.id.txt_header));
        email.dismiss();
        a.findViewById(R.id.lay_TabExcelent).performClick();
        // The excellent tab opens the app's store page, addressed by its package id.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.photoresizer",
                shadowOf(a).getNextStartedActivity().getDataString());

        a.findViewById(R.id.btn_back).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // The first back press only closes the panel. No new dialog appears, so the newest dialog
        // is still the feedback one.
        assertEquals(email, ShadowDialog.getLatestDialog());
        a.findViewById(R.id.btn_back).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        // The second back press opens the exit dialog, with a single child in its frame. The
        // activity finishes only after yes is pressed.
        assertEquals(1, ((ViewGroup) exit.findViewById(R.id.frameLayout)).getChildCount());
        assertFalse(a.isFinishing());
        exit.findViewById(R.id.btn_yes).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void getNewNameCountsUpPastExistingFiles() throws Exception {
        PhotoResizerActivity a = start("crop", "a.jpg");
        String dir = new File(app.getCacheDir(), "in").getPath() + File.separator;
        // A name that does not exist yet is returned unchanged. a.jpg exists because start() wrote
        // it, so the first free name is a(1).jpg.
        assertEquals(dir + "n.jpg", a.getNewName(dir + "n.jpg"));
        assertEquals(dir + "a(1).jpg", a.getNewName(dir + "a.jpg"));
        TestSupport.write(new File(dir), "a(1).jpg", 2, 2, Color.RED);
        // Once a(1).jpg exists, both "a(1).jpg" and "a.jpg" lead to a(2).jpg. An existing "(n)"
        // suffix is counted up, not stacked into a(1)(1).
        assertEquals(dir + "a(2).jpg", a.getNewName(dir + "a(1).jpg"));
        assertEquals(dir + "a(2).jpg", a.getNewName(dir + "a.jpg"));
        TestSupport.write(new File(dir), "a(7).jpg", 2, 2, Color.RED);
        // With a(7).jpg present, the next name is a(8).jpg: counting continues from the number in
        // the given name rather than from 1.
        assertEquals(dir + "a(8).jpg", a.getNewName(dir + "a(7).jpg"));
    }

    @Test
    public void resizeDialogRefusesEmptyZeroAndTooSmallValues() throws Exception {
        // The item resize button shows when the choice is "resize".
        PhotoResizerActivity a = start("resize", "a.jpg");
        row(a, 0).findViewById(R.id.lay_resize).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Runs the main looper so the dialog finishes setting itself up before values are typed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter a width percentage.", text(enter(d, "", null).getWindow().getDecorView(), R.id.txtError));
        assertEquals("Percentage must be greater than 0.", text(enter(d, "0", null).getWindow().getDecorView(), R.id.txtError));
        d.findViewById(R.id.radioPixel).performClick();
        // In pixel mode the height follows the 2:1 source ratio, as 60 giving 60x30 shows. A width
        // of 15 therefore gives a height of about 7, below the 10 pixel floor.
        assertEquals("Width and height must be at least 10 pixels.", text(enter(d, "15", null).getWindow().getDecorView(), R.id.txtError));
        assertTrue(d.isShowing());
        // While a value is refused, the dialog stays open and no output file is written.
        assertFalse(new File(a.mModifiedImages.get(1)).exists());

        enter(d, "60", null);
        waitFor(() -> text(row(a, 1), R.id.txt_size).equals("60*30px"));
        assertFalse(d.isShowing());
    }

    @Test
    public void aPercentageThatRoundsASmallImageToZeroStillSavesIt() throws Exception {
        PhotoResizerActivity a = start("resize", "a.jpg");
        // The grid's resize button hands the row's image over; here a 40x30 one.
        a.getResize(0, Uri.parse(TestSupport.write(new File(app.getCacheDir(), "in"), "s.jpg", 40, 30, Color.RED).getPath()));
        Dialog d = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        enter(d, "1", null);
        // 1 percent of 40x30 is 0.4x0.3, which would round to 0x0. The saved output must still be
        // at least 1x1.
        waitFor(() -> text(row(a, 1), R.id.txt_size).startsWith("1*1px"));
    }

    @Test
    public void outputSizeLargerThanTheImageIsRefused() throws Exception {
        PhotoResizerActivity a = start("crop", "a.jpg");
        row(a, 0).findViewById(R.id.lay_crop).performClick();
        Dialog d = pick(2);
        // Each limit is the source's own size, 200 wide and 100 high. Going one pixel over either
        // side gets its own message.
        assertEquals("Width cannot be larger than 200", text(enter(d, "201", "100").getWindow().getDecorView(), R.id.txtError));
        assertEquals("Height cannot be larger than 100", text(enter(d, "200", "101").getWindow().getDecorView(), R.id.txtError));
        assertTrue(d.isShowing());
        // A refused size starts no crop screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void outputTypeJpgOrOriginalAndFolderNameLimits() throws Exception {
        PhotoResizerActivity a = start("crop", "a.jpg", "b.png");
        // radioButton2 forces JPEG, so b.png's output becomes .jpg. radioButton1 then restores
        // each source's own type: .jpg for a.jpg and .png for b.png.
        settings(a).findViewById(R.id.radioButton2).performClick();
        assertEquals(".jpg", ext(a, 3));
        settings(a).findViewById(R.id.radioButton1).performClick();
        assertEquals(".jpg", ext(a, 1));
        assertEquals(".png", ext(a, 3));

        String before = a.mModifiedImages.toString();
        settings(a).findViewById(R.id.btn_createFolder).performClick();
        Dialog folder = ShadowDialog.getLatestDialog();
        View error = folder.findViewById(R.id.txtError);
        // Confirming an empty name shows the error and does nothing else.
        folder.findViewById(R.id.btn_confirm).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        ((EditText) folder.findViewById(R.id.editfolderName)).setText(new String(new char[101]).replace('\0', 'f'));
        folder.findViewById(R.id.btn_confirm).performClick();
        assertEquals("Folder name is too long (100 characters max).", ((TextView) error).getText().toString());
        assertTrue(folder.isShowing());
        // A name of 101 characters is refused with the length message, the dialog stays open, and
        // no output path changes.
        assertEquals(before, a.mModifiedImages.toString());
    }
}
