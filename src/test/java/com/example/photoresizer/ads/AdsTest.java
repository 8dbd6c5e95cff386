/*
 * Robolectric tests for ad handling around user actions when no ad is available. On the image
 * screen the banner container holds an AdView but stays hidden, and share first shows a loading
 * dialog and starts the chooser only after it closes. With InterstitialAdsHelper alone, an action
 * requested while the ad is still loading waits behind the dialog, runs once the load fails, and
 * never runs a second time.
 */
package com.example.photoresizer.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.example.photoresizer.R;
import com.example.photoresizer.TestSupport;
import com.example.photoresizer.activity.InterstitialAdsHelper;
import com.example.photoresizer.activity.ShareImageActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {

    @Before
    public void forgetFileProviderRoots() throws Exception {
        TestSupport.forgetFileProviderRoots();
    }

    @Test
    public void withNoAdTheBannerHidesAndShareGoesOnAfterTheLoadingDialog() throws Exception {
        File image = TestSupport.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Photo Resizer"),
                "a.jpg", 64, 48, Color.RED);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShareImageActivity.class)
                .setData(Uri.parse(image.getAbsolutePath()));
        ShareImageActivity activity = Robolectric.buildActivity(ShareImageActivity.class, open).setup().get();
        ViewGroup banner = activity.findViewById(R.id.bannerAdContainer);
        // The AdView is the container's last child, and the container stays GONE because no ad
        // loads here.
        assertTrue(banner.getChildAt(banner.getChildCount() - 1) instanceof AdView);
        assertEquals(View.GONE, banner.getVisibility());

        activity.findViewById(R.id.btn_share).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // While the dialog shows, nothing has started. One second of looper time closes the dialog
        // and starts the chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(loading.isShowing());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void anAdStillLoadingHoldsTheDialogUntilItFailsThenTheActionRunsOnce() {
        // A bare Activity is enough to host the helper. loadInterstitialAd must be called before
        // showInterstitialAd for the dialog to wait on a pending load.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAdsHelper helper = new InterstitialAdsHelper(activity);
        helper.loadInterstitialAd();
        // A one-element array lets the lambda count calls.
        int[] runs = {0};
        helper.showInterstitialAd(() -> runs[0]++);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, runs[0]);
        // Idling lets the failed load arrive. The dialog then closes and the action runs exactly
        // once.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, runs[0]);
        // Two more seconds of clock time must not trigger a second, delayed run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, runs[0]);
    }
}
