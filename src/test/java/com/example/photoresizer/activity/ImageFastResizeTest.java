package com.example.photoresizer.activity;

import static org.junit.Assert.assertEquals;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFastResizeTest {

    private final File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Photo Resizer");

    @Before
    public void forgetFileProviderRoots() throws Exception {
        TestSupport.forgetFileProviderRoots();
    }

    /** Starts the screen as Resize's Resize all does (saved PNGs, original "h*w" list) and waits for the pager. */
    private ImageFastResize start() throws Exception {
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(
                Uri.fromFile(TestSupport.write(saved, "2001.png", 300, 200, Color.RED)),
                Uri.fromFile(TestSupport.write(saved, "2002.png", 60, 90, Color.BLUE))));
        Intent intent = new Intent().putParcelableArrayListExtra("arrayListUri", uris)
                .putStringArrayListExtra("list", new ArrayList<>(Arrays.asList("400*600", "180*120")));
        ImageFastResize activity = Robolectric.buildActivity(ImageFastResize.class, intent).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.uiHelper).getVisibility() == View.VISIBLE, 30);
        return activity;
    }

    private static String text(ImageFastResize activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertShares(ImageFastResize activity, String name) {
        activity.findViewById(R.id.share).performClick();
        assertEquals(FileProvider.getUriForFile(activity, "com.example.photoresizer.provider", new File(saved, name)),
                TestSupport.sharedStream(activity));
    }

    @Test
    public void showsSizesSharesAndZips() throws Exception {
        ImageFastResize activity = start();
        assertEquals("400*600", text(activity, R.id.original));
        assertEquals("200*300", text(activity, R.id.compress));
        assertShares(activity, "2001.png");

        activity.findViewById(R.id.zip).performClick();
        Intent zip = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZipActivity.class.getName(), zip.getComponent().getClassName());
        assertEquals("[2001.png, 2002.png]", TestSupport.zipEntryNames(zip.getStringExtra("file")).toString());
    }

    @Test
    public void labelsAndShareFollowThePage() throws Exception {
        ImageFastResize activity = start();
        activity.findViewById(R.id.right_nav).performClick();
        activity.findViewById(R.id.right_nav).performClick();
        assertEquals("180*120", text(activity, R.id.original));
        assertEquals("90*60", text(activity, R.id.compress));
        assertShares(activity, "2002.png");

        activity.findViewById(R.id.left_nav).performClick();
        assertEquals("400*600", text(activity, R.id.original));
        assertEquals("200*300", text(activity, R.id.compress));
    }
}
