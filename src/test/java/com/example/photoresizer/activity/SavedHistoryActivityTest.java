/*
 * Robolectric tests for the saved-history screen. Each test writes images into the app's
 * files/Photo Resizer folder and stamps their modification times to fix the expected order. It
 * then opens the activity, waits for its background load, and lays out the grid so that view
 * holders exist. Finally it checks the item count, the empty-state view, the newest-first order,
 * the size labels and the item dialog's open and delete options.
 */
package com.example.photoresizer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.photoresizer.R;
import com.example.photoresizer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedHistoryActivityTest {

    /**
     * The folder the screen is expected to list, as the assertions show. Each test fills it
     * through image().
     */
    private final File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Photo Resizer");

    /**
     * Writes a blue image of the given width and height 10, then sets its modification time in
     * milliseconds. A file stamped 1_100_000_000_000 counts as newer than one stamped
     * 1_000_000_000_000, so it lands at position 0.
     */
    private File image(String name, int width, long modified) throws Exception {
        File file = TestSupport.write(folder, name, width, 10, Color.BLUE);
        file.setLastModified(modified);
        return file;
    }

    /** Opens the screen as MainActivity's history button does and waits for its list to load. */
    private SavedHistoryActivity open() throws Exception {
        SavedHistoryActivity activity = Robolectric.buildActivity(SavedHistoryActivity.class).setup().get();
        // Polls up to 200 times at 10 ms, about two seconds, idling the main looper each round so
        // the task's main-thread callback can run. If the task never finishes, the loop ends
        // anyway and the later assertions fail.
        for (int i = 0; i < 200 && activity.getImagesAsync.getStatus() != android.os.AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        // An exact 1000×2000 measure and layout makes the RecyclerView bind its items. Without it
        // findViewHolderForAdapterPosition has no holder to return.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 2000);
        return activity;
    }

    private View item(SavedHistoryActivity activity, int position) {
        // Throws NullPointerException if the position was not laid out, because the holder lookup
        // then yields null.
        return ((RecyclerView) activity.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(position).itemView;
    }

    private String size(SavedHistoryActivity activity, int position) {
        // Reads the item's size label, which the assertions expect in the form "W*Hpx".
        return ((TextView) item(activity, position).findViewById(R.id.txt_size)).getText().toString();
    }

    @Test
    public void itemOptionsOpenAnImageOrDeleteItFromDiskAndGrid() throws Exception {
        // The newer file sorts first, so position 1 holds the older one.
        File older = image("older.jpg", 20, 1_000_000_000_000L);
        File newer = image("newer.png", 30, 1_100_000_000_000L);
        SavedHistoryActivity activity = open();
        assertEquals(2, activity.uriInfoListAdapter.getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.rel_text).getVisibility());

        item(activity, 1).findViewById(R.id.btnViewImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.open).performClick();
        // Advances the looper clock two seconds so that anything the open option posts with a
        // delay runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), open.getComponent().getClassName());
        // The intent's data carries the plain file path.
        assertEquals(older.getAbsolutePath(), open.getData().getPath());

        item(activity, 0).findViewById(R.id.btnViewImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        // Delete removes the file from disk and from the adapter while leaving the other image in
        // place.
        assertFalse(newer.exists());
        assertEquals(1, activity.uriInfoListAdapter.getItemCount());
        assertTrue(older.exists());
    }

    @Test
    public void listsOnlyDecodableJpgPngJpegNewestFirstAndShowsEmptyStateWithoutSavedImages() throws Exception {
        // No folder exists yet, so the empty state shows. The next open checks the same for a
        // folder that exists but is empty.
        assertEquals(View.VISIBLE, open().findViewById(R.id.rel_text).getVisibility());
        folder.mkdirs();
        assertEquals(View.VISIBLE, open().findViewById(R.id.rel_text).getVisibility());

        // None of these four files counts: an upper-case .JPG extension, a .webp file, a .jpg
        // holding text, and a zero-byte .png. The screen therefore still shows its empty state.
        image("upper.JPG", 50, 1_400_000_000_000L);
        image("photo.webp", 60, 1_400_000_000_000L);
        try (FileWriter writer = new FileWriter(new File(folder, "broken.jpg"))) {
            writer.write("not an image");
        }
        new File(folder, "empty.png").createNewFile();
        assertEquals(View.VISIBLE, open().findViewById(R.id.rel_text).getVisibility());

        // By modification time the order is a.jpg (1.3e12, width 30), then b.png (1.2e12, width
        // 20), then c.jpeg (1.1e12, width 40). upper.JPG is newer still but is excluded. That
        // gives the labels 30, 20, 40.
        image("b.png", 20, 1_200_000_000_000L);
        image("a.jpg", 30, 1_300_000_000_000L);
        image("c.jpeg", 40, 1_100_000_000_000L);
        SavedHistoryActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.rel_text).getVisibility());
        assertEquals(3, activity.uriInfoListAdapter.getItemCount());
        assertEquals("30*10px", size(activity, 0));
        assertEquals("20*10px", size(activity, 1));
        assertEquals("40*10px", size(activity, 2));
    }
}
