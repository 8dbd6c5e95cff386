/*
 * Robolectric tests of the start screen. Each mode button writes its choice through SharedPref and
 * then launches ImagePickerActivity with a "max" extra, and the history button opens
 * SavedHistoryActivity. A launch whose intent carries the boolean "progress" extra is sent on to
 * PhotoResizerActivity. That redirect is checked both when the activity is created and when the
 * same intent arrives again through newIntent.
 */
package com.example.photoresizer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.photoresizer.R;
import com.example.photoresizer.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void modeButtonsStoreTheirChoiceAndOpenThePicker() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both arrays are paired by index: clicking buttons[i] must store choices[i]. The four
        // lengths must stay equal or the loop reads past the shorter array.
        int[] buttons = {R.id.btn_compress, R.id.btn_crop, R.id.btn_resizeAdvanced, R.id.btn_compressImage};
        String[] choices = {"compress", "crop", "resizeAdvanced", "compressImage"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(choices[i], new SharedPref(main).getChoice());
            // getNextStartedActivity removes the intent it returns. Each loop pass therefore sees
            // only the launch caused by its own click, and the history check after the loop is not
            // confused by leftovers.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(ImagePickerActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.hasExtra("max"));
        }
        main.findViewById(R.id.btn_history).performClick();
        assertEquals(SavedHistoryActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void progressNotificationReopensTheBatchScreen() {
        MainActivity plain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is the baseline: without the "progress" extra, setting up the screen launches
        // nothing by itself.
        assertNull(shadowOf(plain).getNextStartedActivity());

        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("progress", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, fromNotification).setup();
        Intent batch = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PhotoResizerActivity.class.getName(), batch.getComponent().getClassName());
        // The redirect must not reuse "main", the "way" value that PhotoResizerActivityTest.start
        // passes for a normal entry into the grid.
        assertNotEquals("main", batch.getStringExtra("way"));

        // This replays the notification on an activity that is already running, as the single-top
        // flag allows. The redirect has to happen on this path too, not only in creation.
        controller.newIntent(fromNotification);
        assertEquals(PhotoResizerActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
