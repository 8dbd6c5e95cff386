/*
 * Home screen. Each feature button stores its choice and opens ImagePickerActivity, and the
 * history button opens SavedHistoryActivity. A "progress" extra on the launching or a redelivered
 * intent opens PhotoResizerActivity marked as coming from a notification. Creation also starts the
 * push-notification check.
 */
package com.example.photoresizer.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calvetec.pushNotifications.MyFirebaseMessagingService;
import com.example.photoresizer.R;
import com.example.photoresizer.SharedPref;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs on every creation of this activity. Each one subscribes and fetches again, and may
        // start the review flow if the intent carries the rating flag.
        MyFirebaseMessagingService.checkForNotis(this);

        setChoiceButton(R.id.btn_compress, "compress");
        setChoiceButton(R.id.btn_crop, "crop");
        setChoiceButton(R.id.btn_resizeAdvanced, "resizeAdvanced");
        setChoiceButton(R.id.btn_compressImage, "compressImage");
        findViewById(R.id.btn_history).setOnClickListener(v -> startActivity(new Intent(this, SavedHistoryActivity.class)));
        openProgress(getIntent());
    }

    /**
     * BatchResizeService's notification opens this screen with "progress", SINGLE_TOP, so it can
     * also arrive here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openProgress(intent);
    }

    private void openProgress(Intent intent) {
        if (intent.getBooleanExtra("progress", false)) {
            startActivity(new Intent(this, PhotoResizerActivity.class).putExtra("way", "notification"));
        }
    }

    /**
     * The stored choice picks the screen ImagePickerActivity opens next.
     */
    private void setChoiceButton(int id, String choice) {
        findViewById(id).setOnClickListener(v -> {
            // apply() updates the in-memory preferences at once, so the picker already sees this
            // choice.
            new SharedPref(this).setChoice(choice);
            startActivity(new Intent(this, ImagePickerActivity.class).putExtra("max", 100));
        });
    }
}
