/*
 * Checks ImagePickerActivity against a seeded media store. setUp writes a.jpg (800x600, blue) and
 * b.png (20x10, red) under Pictures/Holiday and c.jpg (30x30, green) under Pictures/Other, then
 * registers MediaStoreProvider under the MediaStore authority. Each test stores a choice in
 * SharedPref before building the picker with "max" 100, and that stored choice decides which
 * screen Done or a camera photo opens. Helpers open folders by their label, tap grid cells, and
 * run the main looper between short sleeps while thumbnails and lists load.
 */
package com.example.photoresizer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.example.photoresizer.R;
import com.example.photoresizer.SharedPref;
import com.example.photoresizer.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerActivityTest {

    private File holiday, big;

    @Before
    public void setUp() throws Exception {
        // Cleared first so that the FileProvider Uris asserted below use this test's files dir.
        TestSupport.forgetFileProviderRoots();
        holiday = new File(Environment.getExternalStorageDirectory(), "Pictures/Holiday");
        big = TestSupport.write(holiday, "a.jpg", 800, 600, Color.BLUE);
        TestSupport.write(holiday, "b.png", 20, 10, Color.RED);
        TestSupport.write(new File(holiday.getParentFile(), "Other"), "c.jpg", 30, 30, Color.GREEN);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void foldersOpenToSizedGridAndTapsSelectThenDoneOpensNextScreen() {
        ImagePickerActivity picker = open("compress");
        GridView folders = picker.findViewById(R.id.folder_grid);
        // Two folders, Holiday and Other; the Broken folder exists only in the test that creates
        // it.
        assertEquals(2, folders.getAdapter().getCount());
        View folder = folders.getChildAt(position(folders, "Holiday"));
        // The count for Holiday covers a.jpg and b.png.
        assertEquals("2 items", text(folder, R.id.grid_text_count));
        ImageView thumb = folder.findViewById(R.id.grid_image);
        // The cover thumbnail loads later; its centre pixel must be the red of b.png.
        waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        GridView grid = openFolder(picker, "Holiday");
        assertEquals(View.GONE, folders.getVisibility());
        // The grid puts b.png first; the small image's label carries "px" while the 800*600 label
        // does not.
        assertEquals("20*10px", text(grid.getChildAt(0), R.id.txt_Size));
        assertEquals("800*600", text(grid.getChildAt(1), R.id.txt_Size));
        // The size label is bytes/1024 with up to two decimals: 40960 bytes gives "40KB" and 41000
        // bytes gives "40.04KB".
        assertEquals(new DecimalFormat("##.##").format(big.length() / 1024f) + "KB", text(grid.getChildAt(1), R.id.txt_res));

        TextView count = picker.findViewById(R.id.txtCount);
        tap(grid, 0);
        tap(grid, 1);
        assertEquals("2", count.getText().toString());
        ImageView first = grid.getChildAt(0).findViewById(R.id.thumbnail_image);
        // A selected cell's thumbnail gets a foreground; tapping it again clears the foreground
        // and lowers the count.
        assertNotNull(first.getForeground());
        tap(grid, 0);
        assertEquals("1", count.getText().toString());
        assertNull(first.getForeground());

        picker.findViewById(R.id.btn_done).performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        // With choice "compress", Done opens Resize, passes only the still-selected a.jpg as a
        // file path Uri, and closes the picker.
        assertEquals(Resize.class.getName(), next.getComponent().getClassName());
        ArrayList<Uri> uris = next.getParcelableArrayListExtra("arrayListUri");
        assertEquals(1, uris.size());
        assertEquals(big.getAbsolutePath(), uris.get(0).getPath());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void unreadableImageAndEmptyDoneAreRefused() throws Exception {
        File broken = new File(holiday.getParentFile(), "Broken/d.jpg");
        broken.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not an image".getBytes());
        }
        ImagePickerActivity picker = open("compress");
        // Done with nothing selected must show a toast and start nothing.
        picker.findViewById(R.id.btn_done).performClick();
        assertEquals(picker.getString(R.string.min_count_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());

        GridView grid = openFolder(picker, "Broken");
        // An image that can't be decoded is greyed out in the grid. Tapping it shows a toast
        // instead of selecting it, so the count stays hidden.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.gray_image).getVisibility());
        tap(grid, 0);
        assertEquals(picker.getString(R.string.error_imageSelection), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, picker.findViewById(R.id.txtCount).getVisibility());
    }

    @Test
    public void backAndToolbarLeaveAFolderBeforeClosing() {
        ImagePickerActivity picker = open("compress");
        View folders = picker.findViewById(R.id.folder_grid);
        openFolder(picker, "Holiday");
        // Back inside a folder returns to the folder grid and hides the gallery grid rather than
        // closing the picker.
        picker.onBackPressed();
        assertEquals(View.VISIBLE, folders.getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.gallery_grid).getVisibility());
        openFolder(picker, "Other");
        picker.findViewById(R.id.icon_toolbar).performClick();
        assertEquals(View.VISIBLE, folders.getVisibility());
        assertFalse(picker.isFinishing());
        // The toolbar icon with no folder open finishes the picker.
        picker.findViewById(R.id.icon_toolbar).performClick();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void cameraPhotoGoesToFilesTempJpgAndOpensNextScreen() {
        ImagePickerActivity picker = open("resizeAdvanced");
        picker.findViewById(R.id.useCamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera request code and output Uri are fixed: the photo is written to .temp.jpg in
        // the files dir through the app's FileProvider.
        assertEquals(1025, camera.requestCode);
        File temp = new File(picker.getFilesDir(), ".temp.jpg");
        assertEquals(FileProvider.getUriForFile(picker, "com.example.photoresizer.provider", temp),
                camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // No data intent comes back, so the picker must locate the photo through .temp.jpg alone.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent next = shadowOf(picker).getNextStartedActivity();
        // Choice "resizeAdvanced" routes the photo to ImageResize as a file Uri.
        assertEquals(ImageResize.class.getName(), next.getComponent().getClassName());
        ArrayList<Uri> uris = next.getParcelableArrayListExtra("arrayListUri");
        assertEquals(Uri.fromFile(temp), uris.get(0));
    }

    @Test
    public void cameraPhotoTakenWhileThePickerIsRecreatedOpensNextScreen() {
        new SharedPref(RuntimeEnvironment.getApplication()).setChoice("crop");
        ActivityController<ImagePickerActivity> controller = Robolectric.buildActivity(ImagePickerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImagePickerActivity.class).putExtra("max", 100)).setup();
        controller.get().findViewById(R.id.useCamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        // recreate() replaces the activity before the result arrives, so the result goes to a
        // fresh instance that must still route to PhotoResizerActivity under the "crop" choice.
        ImagePickerActivity picker = controller.recreate().get();
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(new ComponentName(picker, PhotoResizerActivity.class), next.getComponent());
        assertEquals(Uri.fromFile(new File(picker.getFilesDir(), ".temp.jpg")), next.getParcelableArrayListExtra("arrayListUri").get(0));
    }

    @Test
    public void storedChoicePicksTheNextScreen() {
        // Each row pairs a stored choice with the screen Done must open.
        String[][] routes = {{"crop", PhotoResizerActivity.class.getName()},
                {"resizeAdvanced", ImageResize.class.getName()}, {"compressImage", ImageCompressor.class.getName()}};
        for (String[] route : routes) {
            ImagePickerActivity picker = open(route[0]);
            // A fresh picker is built for each route, with c.jpg in Other as the only selection.
            tap(openFolder(picker, "Other"), 0);
            picker.findViewById(R.id.btn_done).performClick();
            Intent next = shadowOf(picker).getNextStartedActivity();
            assertEquals(route[1], next.getComponent().getClassName());
            assertEquals("main", next.getStringExtra("way"));
        }
    }

    private ImagePickerActivity open(String choice) {
        new SharedPref(RuntimeEnvironment.getApplication()).setChoice(choice);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImagePickerActivity.class).putExtra("max", 100)).setup().get();
        GridView folders = picker.findViewById(R.id.folder_grid);
        // Waits until the folder adapter is set and has laid out children, because position()
        // reads children, not adapter items.
        waitFor(() -> folders.getAdapter() != null && folders.getChildCount() > 0);
        return picker;
    }

    private static GridView openFolder(Activity picker, String name) {
        GridView folders = picker.findViewById(R.id.folder_grid);
        tap(folders, position(folders, name));
        GridView grid = picker.findViewById(R.id.gallery_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        return grid;
    }

    /**
     * Only laid-out children are searched; a folder scrolled out of view would raise the
     * AssertionError.
     */
    private static int position(GridView folders, String name) {
        for (int i = 0; i < folders.getChildCount(); i++) {
            if (name.equals(text(folders.getChildAt(i), R.id.grid_text))) {
                return i;
            }
        }
        throw new AssertionError("no folder " + name);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void tap(GridView grid, int position) {
        // Runs posted work after the click, so the selection's effects are visible to the next
        // assertion.
        grid.performItemClick(grid.getChildAt(position), position, 0);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Runs at most 2000 rounds of a 10 ms sleep plus a looper idle, about 20 s, so that
        // background loads can post their results. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
