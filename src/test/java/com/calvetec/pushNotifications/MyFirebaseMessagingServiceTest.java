/*
 * Robolectric tests run with native graphics, so image decoding is real. The first test feeds one
 * message of each type to a service and checks each notification's style. It then opens
 * MainActivity from the rating notification and from a plain one to show that only the rating one
 * starts the review flow. The second test queues a message on a local NotificationsServer, opens
 * MainActivity twice and expects that message shown once. It then pushes that id again and a new
 * id twice, and expects one more notification.
 */
package com.calvetec.pushNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import com.example.photoresizer.TestSupport;
import com.example.photoresizer.activity.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.NotificationsServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyFirebaseMessagingServiceTest {

    /**
     * Robolectric's shadow of this manager records every notification posted during the test.
     */
    private final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    private List<Notification> shown() {
        return shadowOf(manager).getAllNotifications();
    }

    /** Idles the main looper (its clock on by 200 ms a turn) until the condition holds, 10 s at most. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The sleep lets background work such as the image download or the HTTP call proceed on
        // its own thread. Idling the looper then runs whatever those threads post to the main
        // thread.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static long logged(String text) {
        // Counts log entries with exactly this message under any tag, across everything logged in
        // the test.
        return ShadowLog.getLogs().stream().filter(l -> l.msg.equals(text)).count();
    }

    private static void receive(MyFirebaseMessagingService service, String id, String type, String title, String image) {
        Map<String, String> data = new HashMap<>();
        data.put("notificationType", type);
        data.put("title", title);
        data.put("message", "Text of " + title);
        if (image != null) {
            data.put("image", image);
        }
        service.onMessageReceived(new RemoteMessage(id, data));
    }

    @Test
    public void eachMessageTypeIsShownAsItsNotificationAndRatingLeadsToTheReviewFlow() throws Exception {
        // One instance handles all four messages, so they share its title and text fields.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        File picture = TestSupport.write(RuntimeEnvironment.getApplication().getCacheDir(), "p.png", 64, 32, Color.RED);
        receive(service, "1", "O", "One", null);
        receive(service, "2", "R", "Rating", null);
        receive(service, "3", "Z", "Zero", null);
        receive(service, "4", "P", "Picture", "file://" + picture.getAbsolutePath());
        // The picture notification appears only after its background download, hence the wait.
        waitFor(() -> shown().size() == 4);

        Map<String, Notification> byTitle = new HashMap<>();
        for (Notification n : shown()) {
            byTitle.put(n.extras.getString(Notification.EXTRA_TITLE), n);
            assertTrue(n.extras.getString(Notification.EXTRA_TEXT).startsWith("Text of "));
        }
        // O renders with BigTextStyle, Z with no style and therefore no template, and the picture
        // with BigPictureStyle and a bitmap.
        assertEquals("android.app.Notification$BigTextStyle", byTitle.get("One").extras.getString(Notification.EXTRA_TEMPLATE));
        assertNull(byTitle.get("Zero").extras.getString(Notification.EXTRA_TEMPLATE));
        Notification picture4 = byTitle.get("Picture");
        assertEquals("android.app.Notification$BigPictureStyle", picture4.extras.getString(Notification.EXTRA_TEMPLATE));
        assertTrue(picture4.extras.containsKey(Notification.EXTRA_PICTURE));

        // The intent wrapped by the rating notification's PendingIntent targets MainActivity and
        // carries the rating flag.
        Intent tap = shadowOf(byTitle.get("Rating").contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(0, logged("inAppreview: completed"));
        // Starting MainActivity with this intent runs checkForNotis, which sees the flag and
        // starts the review flow.
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        waitFor(() -> logged("inAppreview: completed") == 1);
        Intent plain = shadowOf(byTitle.get("One").contentIntent).getSavedIntent();
        // The plain notification's intent has no rating flag, so the count stays at 1.
        Robolectric.buildActivity(MainActivity.class, plain).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logged("inAppreview: completed"));
    }

    @Test
    public void aMissedOrRepeatedNotificationIsShownOnlyOnce() throws Exception {
        NotificationsServer server = new NotificationsServer().start();
        String base = System.getProperty("pushNotifications.baseUrl");
        // Routes the client's fetch to the local server. The old value is restored in finally so
        // other tests keep theirs.
        System.setProperty("pushNotifications.baseUrl", server.getBaseUrl());
        try {
            HttpURLConnection post = (HttpURLConnection) new URL(server.getBaseUrl()
                    + "notifications/?package_id=com.example.photoresizer").openConnection();
            post.setDoOutput(true);
            post.setRequestMethod("POST");
            try (OutputStream out = post.getOutputStream()) {
                // data is JSON text inside JSON, hence the doubled escapes, matching the
                // id-plus-data-text shape that onMessageReceived builds.
                out.write(("[{\"id\": \"m1\", \"data\": \"{\\\"notificationType\\\": \\\"Z\\\", "
                        + "\\\"title\\\": \\\"Missed\\\", \\\"message\\\": \\\"Text\\\"}\"}]").getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, post.getResponseCode());

            for (int start = 1; start <= 2; start++) {
                Robolectric.buildActivity(MainActivity.class).setup();
                final int calls = start;
                // Each launch fetches once. The test waits for one more setNotificationData log
                // per launch, then idles 1.5 s so any extra notification has time to appear.
                waitFor(() -> logged("setNotificationData: called") == calls);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
                // There is still exactly one notification after the second launch, so m1 is not
                // shown twice.
                assertEquals(1, shown().size());
                assertEquals("Missed", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
            }
            assertTrue(logged("subscribed to com.example.photoresizer") >= 2);
        } finally {
            if (base == null) System.clearProperty("pushNotifications.baseUrl");
            else System.setProperty("pushNotifications.baseUrl", base);
            server.stop();
        }

        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // m1 was already shown from the fetch and 5 arrives twice, so only one new notification
        // appears: 1 + 1 = 2.
        receive(service, "m1", "O", "Pushed", null);
        receive(service, "5", "O", "Pushed", null);
        receive(service, "5", "O", "Pushed", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(2, shown().size());
    }
}
