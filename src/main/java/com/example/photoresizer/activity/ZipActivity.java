/*
 * Reads the zip path from the intent and shows the file's name and size. Share hands the file to
 * other apps as a content URI through a chooser. Home returns to the existing MainActivity and
 * closes this screen.
 */
package com.example.photoresizer.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.example.photoresizer.R;

import java.io.File;

/**
 * Shows the name and size of the zip at the "file" extra's path and shares it.
 */
public class ZipActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zip);
        // A missing "file" extra makes new File throw, so callers must set it. A file that doesn't
        // exist shows as 0 bytes, since its length() is 0.
        File file = new File(getIntent().getStringExtra("file"));
        ((TextView) findViewById(R.id.txt_zipName)).setText(file.getName());
        ((TextView) findViewById(R.id.txt_zipSize)).setText(Formatter.formatFileSize(this, file.length()));

        findViewById(R.id.btn_share).setOnClickListener(v -> {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/zip");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharetext) + " " + getString(R.string.app_name) + ". "
                        + getString(R.string.sharetext1) + "\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                // The authority must match a FileProvider declared for this package, and the file
                // must sit under its paths; otherwise this throws into the catch below.
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                // Intent resolution ignores extras, so querying before EXTRA_STREAM is set finds
                // the same apps. Each of them gets read access to the URI.
                for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                    grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
            } catch (Exception e) {
                CrashlyticsTracker.report(e, "Exception");
                e.printStackTrace();
            }
        });

        findViewById(R.id.btn_home).setOnClickListener(v -> {
            Intent intent = new Intent(this, MainActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity gets onNewIntent instead of
            // a new copy, and this intent carries no "progress" extra.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });
    }
}
