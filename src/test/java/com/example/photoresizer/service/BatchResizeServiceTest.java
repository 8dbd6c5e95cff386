/*
 * Robolectric tests for the batch resize service and the screens around it. The service reads a
 * BatchProcess record stored as JSON under "MyObject" in default preferences, writes each output,
 * counts saved images under "count", and posts notification 1101. The tests either reach it
 * through the grid's batch dialog or seed the record directly, then poll the stored record and
 * decode output bounds. They check size rules, a second start during a run, and reopening the grid
 * from the notification path.
 */
package com.example.photoresizer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.photoresizer.R;
import com.example.photoresizer.SharedPref;
import com.example.photoresizer.TestSupport;
import com.example.photoresizer.activity.BatchProcess;
import com.example.photoresizer.activity.MainActivity;
import com.example.photoresizer.activity.PhotoResizerActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatchResizeServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences the service and tests share, through the "MyObject" and "count" keys.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void batchDialogResizesEveryImageAndTheNotificationReopensTheGrid() throws Exception {
        // The resize choice is stored before the screen opens, so the screen reads it on creation.
        new SharedPref(app).setChoice("crop");
        File dir = new File(app.getFilesDir(), "in");
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(
                Uri.fromFile(TestSupport.write(dir, "a.jpg", 200, 100, Color.RED)),
                Uri.fromFile(TestSupport.write(dir, "b.png", 120, 80, Color.BLUE))));
        PhotoResizerActivity screen = Robolectric.buildActivity(PhotoResizerActivity.class,
                new Intent(app, PhotoResizerActivity.class).putExtra("way", "main")
                        .putParcelableArrayListExtra("arrayListUri", uris)).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recyclerview);
        // The grid's adapter is set asynchronously, so the test waits for it before clicking.
        waitFor(() -> grid.getAdapter() != null);

        screen.findViewById(R.id.lay_BatchResize).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idling lets the dialog finish setting up before its width field is filled in.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.editWidth)).setText("50");
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BatchResizeService.class.getName(), started.getComponent().getClassName());

        // Hold the service's task so the batch is still running when its notification is tapped.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        // startCommand passes flags 0 and start id 1.
        Robolectric.buildService(BatchResizeService.class, started).create().startCommand(0, 1);
        assertNotNull(notification());
        // A MainActivity started with "progress" true forwards to the grid. The reopened grid
        // shows four items, which are the two sources and their two outputs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("progress", true)).setup().get();
        PhotoResizerActivity reopened = Robolectric.buildActivity(PhotoResizerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(4, ((RecyclerView) reopened.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals(BatchProcess.ProcessStatus.VIEW, record().getProcessStatus());

        hold.countDown();
        View shareAll = screen.findViewById(R.id.lay_shareAll);
        // Released, the batch runs. The original screen's share-all button appears once it is
        // done.
        waitFor(() -> shareAll.getVisibility() == View.VISIBLE);
        BatchProcess done = record();
        assertEquals(BatchProcess.ProcessStatus.VIEW, done.getProcessStatus());
        // Entries alternate source and output, so indexes 1 and 3 are the outputs. 200×100 becomes
        // 100×50 and 120×80 becomes 60×40, half of each source.
        assertSize(done.getmUriArr().get(1), 100, 50);
        assertSize(done.getmUriArr().get(3), 60, 40);
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null && ((TextView) grid
                .findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_size)).getText().toString()
                .startsWith("100*50px"));
    }

    @Test
    public void sizeRulesPercentageWidthHeightAndAutoSides() throws Exception {
        File source = TestSupport.write(new File(app.getFilesDir(), "in"), "s.jpg", 200, 100, Color.GREEN);
        // On a 200×100 source: "25 * 50" as percentage gives 50×50. "30 * 70" is taken as given.
        // "80 * auto" keeps the 2:1 ratio, giving 80×40, and "auto * 30" gives 60×30.
        resize(source, "percentage", "25 * 50", 50, 50);
        resize(source, "keepWidthHeight", "30 * 70", 30, 70);
        resize(source, "keepWidthHeight", "80 * auto", 80, 40);
        resize(source, "keepWidthHeight", "auto * 30", 60, 30);
    }

    @Test
    public void aSecondStartWhileABatchRunsKeepsItsResultsAndALaterStartRunsAgain() throws Exception {
        File dir = new File(app.getFilesDir(), "in");
        String a = TestSupport.write(dir, "a.jpg", 200, 100, Color.RED).getPath();
        String b = TestSupport.write(dir, "b.jpg", 200, 100, Color.BLUE).getPath();
        String out = new File(app.getFilesDir(), "Photo Resizer/ab").getPath();
        seed("percentage", "50 * 50", a, out + "1.jpg", b, out + "2.jpg");
        ServiceController<BatchResizeService> service = Robolectric.buildService(BatchResizeService.class).create().startCommand(0, 1);
        // A count above 0 means the first image is saved, so the second start arrives mid-run. It
        // must not lose the results, and all four flags end up true.
        waitFor(() -> prefs.getInt("count", 0) > 0); // the first image is saved, the second is under way
        service.startCommand(0, 2);
        waitFor(() -> record().getProcessStatus() == BatchProcess.ProcessStatus.COMPLETED);
        assertEquals(Arrays.asList(true, true, true, true), record().getMboolean());

        // With a new START record the same service runs again. 25% of 200×100 is 50×25.
        seed("percentage", "25 * 25", a, out + "3.jpg");
        service.startCommand(0, 3);
        waitFor(() -> record().getProcessStatus() == BatchProcess.ProcessStatus.COMPLETED);
        assertSize(out + "3.jpg", 50, 25);
    }

    /**
     * Paths alternate source, output. Even indexes are marked true (sources already present) and
     * odd ones false (outputs still to write). commit() writes synchronously, so the record is on
     * disk before the service starts.
     */
    private void seed(String profile, String value, String... paths) {
        ArrayList<Boolean> saved = new ArrayList<>();
        for (int i = 0; i < paths.length; i++)
            saved.add(i % 2 == 0);
        BatchProcess seed = new BatchProcess(BatchProcess.ProcessStatus.START,
                new ArrayList<>(Arrays.asList(paths)), saved, profile, value);
        prefs.edit().putString("MyObject", new Gson().toJson(seed)).commit();
    }

    private void resize(File source, String profile, String value, int width, int height) throws Exception {
        // Gives each call its own output name from profile, value length and first character. For
        // example, "25 * 50" makes percentage72.png and "auto * 30" makes keepWidthHeight9a.png.
        String out = new File(app.getFilesDir(), "Photo Resizer/" + profile + value.length() + value.charAt(0) + ".png").getPath();
        seed(profile, value, source.getPath(), out);
        Robolectric.buildService(BatchResizeService.class).create().startCommand(0, 1);
        waitFor(() -> record().getProcessStatus() == BatchProcess.ProcessStatus.COMPLETED);
        assertSize(out, width, height);
        // On completion both flags are true and the count is back at 0.
        assertEquals(Arrays.asList(true, true), record().getMboolean());
        assertEquals(0, prefs.getInt("count", -1));
        // The completion notice can be swiped away.
        assertEquals(0, notification().flags & android.app.Notification.FLAG_ONGOING_EVENT);
    }

    private BatchProcess record() {
        // Reads the stored record back. An absent key yields "", which Gson turns into null.
        return new Gson().fromJson(prefs.getString("MyObject", ""), BatchProcess.class);
    }

    private android.app.Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 1101 is the id the service is expected to post its notification under.
        return shadowOf(manager).getNotification(1101);
    }

    private static void assertSize(String path, int width, int height) {
        // Decodes only the bounds, so the check reads the width and height without loading pixels.
        // The file path is the failure message.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        assertEquals(path, width + "x" + height, options.outWidth + "x" + options.outHeight);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Every wait in this class uses the same limit of 15 passed to TestSupport.waitFor.
        TestSupport.waitFor(done, 15);
    }
}
