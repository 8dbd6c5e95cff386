/*
 * Runs a stored batch of image resizes as a foreground service and resumes where an earlier run
 * stopped. initilizeValues reads the batch saved as JSON under "MyObject", whose path list
 * alternates source and output, marks it running and starts SaveResizeImage. That task walks the
 * sources from the persisted "count" onward. For each one, calculateWithImageUri works out the
 * target size, setImageBitmap loads a downsampled bitmap and saveBitmap writes it, while
 * callAgainSaveBitmap shrinks the image and retries on failure. Progress goes to a custom
 * notification and a "myBroadcastProgress" broadcast; at the end the batch is stored as completed
 * and the count reset.
 */
package com.example.photoresizer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.example.photoresizer.R;
import com.example.photoresizer.activity.BatchProcess;
import com.example.photoresizer.activity.CrashlyticsTracker;
import com.example.photoresizer.activity.MainActivity;
import com.example.photoresizer.activity.PhotoResizerActivity;
import com.example.photoresizer.view.ImageUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class BatchResizeService extends Service {

    /**
     * Flat list of paths in pairs: even index i is a source image and index i+1 the path its
     * resized copy is written to, so n images give 2n entries.
     */
    ArrayList<String> modifiedUriList;
    /**
     * Only the source paths, the even entries of modifiedUriList; its size is the batch total used
     * for progress, and its being non-empty marks a batch as in progress.
     */
    ArrayList<String> mholdUriList;
    String CHANNEL_ID = "my_channel_01";
    /**
     * Result flags parallel to modifiedUriList; only odd (output) indexes are set, true when saved
     * and false when every retry failed.
     */
    ArrayList<Boolean> booleanUriList;
    /**
     * Number of images finished so far, saved or given up, persisted under "count" after each one
     * so a restarted service resumes at that index.
     */
    public int checkCountSave = 0;
    /**
     * Retries used on the current image by callAgainSaveBitmap; reset to 0 before each image and
     * when retries run out.
     */
    int countSize = 0;
    NotificationManager notificationManager;
    NotificationCompat.Builder builder;
    RemoteViews remoteViews;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Current target size of the image being saved; callAgainSaveBitmap shrinks these in place on
     * every retry.
     */
    float widthhold;
    float heighthold;
    /**
     * When not "percentage" the values are pixel sizes; valueResize holds them as "W * H", and in
     * pixel mode either side may be "auto".
     */
    String resizeProfile;
    String valueResize;

    private BroadcastReceiver myBroadcast_shownotification = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras();

        }
    };


    /**
     * One id for the foreground notice and every update, so each notify replaces the same
     * notification.
     */
    int notification_check_id = 1101;

    @Override
    public void onCreate() {
        super.onCreate();
        // Loading the saved count here means a service recreated after its process was killed
        // starts from the last finished image, not the first.
        try {
            prefs = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            editor = prefs.edit();
            checkCountSave = prefs.getInt("count", 0);
        } catch (Exception e) {
            CrashlyticsTracker.report(e, "Exception");

        }
        modifiedUriList = new ArrayList<>();
        mholdUriList = new ArrayList<>();
        booleanUriList = new ArrayList<>();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Registered for the whole life of the service; onDestroy must unregister it.
        registerReceiver(myBroadcast_shownotification,
                new IntentFilter("showNoti"));
    }


    /**
     * Maximum shrink-and-retry attempts per image, each scaling both sides to widthPersantage
     * percent of the previous try.
     */
    int outofmemoryCall_Num = 5;
    int widthPersantage = 80;
    private void initilizeValues() {
        freeMemory();

        mholdUriList.clear();
        Gson gson = new Gson();
        // The batch must already be saved under "MyObject" before the service starts; its lists
        // replace whatever this instance held.
        String json = prefs.getString("MyObject", "");
        BatchProcess processObj = gson.fromJson(json, BatchProcess.class);
        modifiedUriList = processObj.getmUriArr();
        booleanUriList = processObj.getMboolean();
        resizeProfile = processObj.getResizeProfile();
        valueResize = processObj.getValueResize();

        // Writes the same batch back with status RUNNING, keeping lists and resize settings, so
        // the stored state shows work in progress until onPostExecute stores COMPLETED.
        BatchProcess obj = new BatchProcess();
        obj.setProcessStatus(BatchProcess.ProcessStatus.RUNNING);
        obj.setmUriArr(modifiedUriList);
        obj.setMboolean(booleanUriList);
        obj.setResizeProfile(resizeProfile);
        obj.setValueResize(valueResize);
        editor.putString("MyObject", gson.toJson(obj));
        editor.commit();

        remoteViews = new RemoteViews(this.getPackageName(),
                R.layout.custom_notifiaction);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8.0 and later need a channel before posting; this one is made silent and without
        // vibration so the frequent progress updates stay quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID,
                    "ANDROID_CHANNEL_NAME",
                    NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableVibration(false);
            mChannel.setSound(null,null);
            notificationManager.createNotificationChannel(mChannel);

            builder = new NotificationCompat.Builder(this,CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(getString(R.string.app_name))
                    .setAutoCancel(true).setOngoing(true)
                    .setSound(null)
                    .setContent(remoteViews);


        }else{
            builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(getString(R.string.app_name))
                    .setAutoCancel(true).setOngoing(true)
                    .setSound(null)
                    .setContent(remoteViews);
        }

        // Even entries are the source images, odd entries the matching output paths
        for (int i = 0; i < modifiedUriList.size(); i++) {
            // For [a.jpg, out/a.jpg, b.png, out/b.png] this keeps a.jpg and b.png.
            if(i % 2 ==0)
                mholdUriList.add(modifiedUriList.get(i));
        }

        // The task resizes off the main thread; its callbacks share this service's lists, counters
        // and notification objects.
        new SaveResizeImage().execute();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A batch still being worked through (its list is cleared when it completes) is not
        // started again, so its lists are not swapped under the running task.
        if (mholdUriList.isEmpty())
            initilizeValues();
        // If the process is killed, the system restarts the service and redelivers the intent; the
        // list is then empty, so the batch is reloaded and resumes at the persisted count.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {

        // Pairs with the registration in onCreate; skipping it would leak the receiver.
        unregisterReceiver(myBroadcast_shownotification);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service cannot be bound; it is driven only through start requests.
        return null;
    }

    private class SaveResizeImage extends AsyncTask<Void, Integer, Void> {

        /**
         * Number of the last image processed, 1-based; onPostExecute compares it with the batch
         * size to decide whether the batch completed.
         */
        int progress = 0;

        Notification notification;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                // Built once from builder, then its contentView is replaced by a second layout, so
                // later updates edit this object directly and post it again.
                notification = builder.build();
                notification.contentView = new RemoteViews(getApplicationContext()
                        .getPackageName(), R.layout.custom_notifiaction1);
                String process = getResources().getString(R.string.service_process) + "      "
                        + getResources().getString(R.string.plzwait);
                notification.contentView.setImageViewResource(R.id.imagenotileft,
                        R.mipmap.ic_launcher);
                notification.contentView.setTextViewText(R.id.text, process);
                // The bar starts at the resumed count, e.g. 2 of 5 when two images were finished
                // before a restart.
                notification.contentView
                        .setProgressBar(R.id.progress_bar, mholdUriList.size(),
                                checkCountSave, false);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(notification_check_id, notification);

            } catch (Exception e) {
                CrashlyticsTracker.report(e, "Exception");

            }
            // Placed after the try so the service is promoted to the foreground even when part of
            // the setup throws.
            BatchResizeService.this.startForeground(notification_check_id,notification);
        }

        @Override
        public Void doInBackground(Void... params) {

            // Starts at the persisted count so finished images are skipped; with 5 sources and a
            // count of 2, i runs 2 to 4 and images 3 to 5 are processed.
            for (int i = checkCountSave; i < mholdUriList.size(); i++) {

                progress = i + 1;
                // Each image gets a fresh retry budget.
                countSize = 0;
                calculateWithImageUri(Uri.parse(mholdUriList.get(i)), progress);

                // The last image is not reported here; onPostExecute sends its broadcast after
                // storing the completed state.
                if (progress != mholdUriList.size())
                    publishProgress(progress);

            }

            freeMemory();

            return null;
        }

        @Override
        public void onProgressUpdate(Integer... pro) {
            try {

                Intent resultIntent = new Intent(BatchResizeService.this,
                        MainActivity.class);

                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // A tap while running opens MainActivity with the "progress" extra set, built over
                // its declared parent stack.
                resultIntent.putExtra("progress",true);

                TaskStackBuilder stackBuilder = TaskStackBuilder
                        .create(BatchResizeService.this);
                stackBuilder.addParentStack(MainActivity.class);
                stackBuilder.addNextIntent(resultIntent);
                PendingIntent resultPendingIntent = stackBuilder
                        .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(resultPendingIntent);

                // Example: after the second of five images the text is the process label followed
                // by " :  2/5".
                String process = getResources().getString(R.string.service_process)+" :  "
                        + pro[0] + "/" + mholdUriList.size();


                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.contentView.setImageViewResource(R.id.imagenotileft,
                        R.mipmap.ic_launcher);
                notification.contentView.setTextViewText(R.id.text, process);
                notification.contentView.setProgressBar(R.id.progress_bar,
                        mholdUriList.size(), pro[0], false);
                // The tap target is set on the custom layout's root view, because this
                // notification uses its own contentView.
                notification.contentView.setOnClickPendingIntent(
                        R.id.mainNotifcation, resultPendingIntent);

                notificationManager.notify(notification_check_id, notification);

            } catch (Exception e) {
                CrashlyticsTracker.report(e, "Exception");
            }

            super.onProgressUpdate(pro);
        }

        /**
         * Overloads AsyncTask's varargs publishProgress: an int argument resolves to this method,
         * which calls onProgressUpdate directly on the calling thread instead of posting it, then
         * broadcasts progress and max.
         */
        private void publishProgress(int progress) {
            // When progress equals the total only the broadcast is sent, which is how the final
            // call from onPostExecute reports completion without redrawing the bar.
            if (progress != mholdUriList.size()) {
                this.onProgressUpdate(progress);
            }
            try {
                Intent intent = new Intent("myBroadcastProgress");
                intent.putExtra("progress", progress);
                intent.putExtra("max", mholdUriList.size());
                getApplicationContext().sendBroadcast(intent);
            } catch (Exception e) {
                CrashlyticsTracker.report(e, "Exception");
            }
        }

        @Override
        public void onPostExecute(Void params) {
            super.onPostExecute(params);

            // Drops the foreground state and its notice; the notify below posts the completion
            // notice again under the same id as an ordinary notification.
            BatchResizeService.this.stopForeground(true);
            try {
                Intent resultIntent = new Intent(BatchResizeService.this,
                        PhotoResizerActivity.class);

                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                resultIntent.putExtra("way", "notification");
                resultIntent.putExtra("open", false);

                TaskStackBuilder stackBuilder = TaskStackBuilder
                        .create(BatchResizeService.this);
                stackBuilder.addParentStack(PhotoResizerActivity.class);
                stackBuilder.addNextIntent(resultIntent);
                PendingIntent resultPendingIntent = stackBuilder
                        .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(resultPendingIntent);

                String mText = getResources().getString(R.string.process_complete);
                notification.contentView.setTextViewText(R.id.text, mText);
                notification.contentView.setProgressBar(R.id.progress_bar, 100,
                        100, false);
                notification.contentView.setViewVisibility(R.id.buttonNotifyView,
                        View.VISIBLE);
                notification.contentView.setViewVisibility(R.id.progress_bar,
                        View.INVISIBLE);

                // Unlike the silent progress updates, the completion notice asks for the default
                // sound and vibration.
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.contentView.setOnClickPendingIntent(
                        R.id.mainNotifcation, resultPendingIntent);

                // The notice is no longer ongoing, so the user can dismiss it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
                notificationManager.notify(notification_check_id, notification);

            } catch (Exception e) {
                CrashlyticsTracker.report(e, "Exception");
            }

            // Only when the last processed number equals the batch size is the batch stored as
            // COMPLETED and the source list cleared, which lets the next start command load a new
            // batch.
            if (progress == mholdUriList.size()) {

                Gson gson = new Gson();
                BatchProcess obj = new BatchProcess();
                obj.setProcessStatus(BatchProcess.ProcessStatus.COMPLETED);
                obj.setmUriArr(modifiedUriList);
                obj.setMboolean(booleanUriList);
                obj.setResizeProfile(resizeProfile);
                obj.setValueResize(valueResize);
                editor.putString("MyObject", gson.toJson(obj));
                editor.commit();

                this.publishProgress(progress);

                mholdUriList.clear();
            }

            try {

                // The count is reset whether or not the batch completed, so the next batch starts
                // at its first image.
                checkCountSave = 0;
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt("count", checkCountSave);
                edit.commit();
            } catch (Exception e) {
                CrashlyticsTracker.report(e, "Exception");
            }

            BatchResizeService.this.stopSelf();
        }
    }

    /**
     * Works out one image's target size from the profile, loads and scales it, and saves it to its
     * paired output path; id is the 1-based image number, and failures go to callAgainSaveBitmap
     * for shrinking retries.
     */
    private void calculateWithImageUri(Uri currentUri, int id) {

        Bitmap bitmap = null;
        try {
            BitmapFactory.Options bounds = ImageUtils.getBitmapDims(currentUri, this);
            float selectedImageWidth = bounds.outWidth;
            float selectedImageHeight = bounds.outHeight;

            float targetHeight = 0;
            float targetWidth = 0;
            // Height over width, e.g. 0.75 for a 4000 x 3000 image; used to fill in an "auto"
            // side.
            float ratioSrc = selectedImageHeight
                    / selectedImageWidth;

            String delims = " * ";
            // split takes a regex, and " * " there means one or more spaces, so "800 * 600" yields
            // ["800", "*", "600"] and the numbers are tokens 0 and 2.
            String[] tokens = valueResize.split(delims);
            String width = tokens[0];
            String height = tokens[2];

            if (resizeProfile.equals("percentage")) {

                int widthPercent = Integer.parseInt(tokens[0]);
                int heightPercent = Integer.parseInt(tokens[2]);
                // Example: 4000 x 3000 with "50 * 50" gives 2000 x 1500.
                targetWidth = (selectedImageWidth * widthPercent) / 100;
                targetHeight = (selectedImageHeight * heightPercent) / 100;

            } else {

                if (width.equals("auto")) {
                    // Example: "auto * 600" on a 4000 x 3000 source gives width 600 / 0.75 = 800.
                    targetHeight = Integer.parseInt(tokens[2]);
                    targetWidth = (targetHeight / ratioSrc);

                } else if (height.equals("auto")) {

                    targetWidth = Integer.parseInt(tokens[0]);
                    // Example: "1024 * auto" on the same source gives height 1024 * 0.75 = 768.
                    targetHeight = (targetWidth * ratioSrc);

                } else {
                    // Both sides given, so the source aspect ratio is not kept.
                    targetWidth = Integer.parseInt(tokens[0]);
                    targetHeight = Integer.parseInt(tokens[2]);


                }
            }

            // Kept for callAgainSaveBitmap, which starts shrinking from these values.
            widthhold = targetWidth;
            heighthold = targetHeight;

            // A downsampled copy is loaded first so the full-size source need not fit in memory;
            // the exact size comes from the scale below.
            bitmap = setImageBitmap(currentUri, targetWidth,
                    targetHeight);

            try {
                Bitmap bit = Bitmap.createScaledBitmap(bitmap,
                        (int) targetWidth, (int) targetHeight, false);
                // Output path of the id-th image sits at the odd index 2 * id - 1
                int j = id - 1 + id;
                // A null result ends this image without setting its flag or advancing the count.
                if (bit == null) {
                    return;
                }

                if (saveBitmap(bit, j)) {
                    booleanUriList.set(j, true);
                    ++checkCountSave;
                    editor.putInt("count", checkCountSave);
                    editor.commit();
                } else {
                    // A failed write starts the retries from the scaled bitmap, not the loaded
                    // one.
                    callAgainSaveBitmap(bit, j);
                }

            } catch (Error | Exception e) {


                CrashlyticsTracker.report(e, "Exception");
                int j = id - 1 + id;
                // If scaling threw, retries start again from the loaded bitmap.
                callAgainSaveBitmap(bitmap, j);
            }

        } catch (Error | Exception e) {

            CrashlyticsTracker.report(e, "Exception");
            // Same index as j above, written as id + (id - 1).
            int j = id + (id - 1);
            callAgainSaveBitmap(bitmap, j);
        }
    }

    /**
     * Retries saving one image, first shrinking the held size to 80 percent on each attempt: 1000
     * x 800 becomes 800 x 640, then 640 x 512, and the fifth try is at 327 x 262.
     */
    private void callAgainSaveBitmap(Bitmap bitmap, int index) {

        // Each call consumes one attempt whether it succeeds or not; after five, the image is
        // recorded as failed.
        if (countSize < outofmemoryCall_Num) {

            Bitmap bit = null;

            try {
                countSize = countSize + 1;

                float valueDiscount = widthPersantage;


                widthhold = widthhold * valueDiscount / 100;
                heighthold = heighthold * valueDiscount / 100;

                bit = Bitmap.createScaledBitmap(bitmap,
                        (int) widthhold, (int) heighthold, false);

                try {
                    if (saveBitmap(bit, index)) {
                        booleanUriList.set(index, true);

                        ++checkCountSave;
                        editor.putInt("count", checkCountSave);
                        editor.commit();
                    } else {
                        // Retries from the already shrunk bitmap, so the sizes keep dropping.
                        callAgainSaveBitmap(bit, index);
                    }

                } catch (Error | Exception e) {


                    CrashlyticsTracker.report(e, "Exception");
                    callAgainSaveBitmap(bit, index);

                }

            } catch (Error | Exception e) {


                CrashlyticsTracker.report(e, "Exception");
                callAgainSaveBitmap(bitmap, index);
            }
        } else {

            // Out of attempts: the flag is set false and the count still advances, so the loop
            // moves on and a restart does not retry this image.
            countSize = 0;

            booleanUriList.set(index, false);
            ++checkCountSave;
            editor.putInt("count", checkCountSave);
            editor.commit();
        }
    }


    /**
     * Asks the runtime to run pending finalizers and collect garbage before and after a batch; the
     * runtime may ignore these requests.
     */
    public void freeMemory() {

        try {
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();

        } catch (Exception e) {
            CrashlyticsTracker.report(e, "Exception");
        }
    }

    /**
     * Writes the bitmap to the output path at index in modifiedUriList and returns the compress
     * result; every exception and OutOfMemoryError is reported rather than thrown, giving false or
     * what compress returned.
     */
    private boolean saveBitmap(Bitmap bitmap,int index){
        boolean check=false;

        try{
            // Created in internal storage on each call; the file itself goes to the stored output
            // path, which need not be inside it.
            File directory = new File(
                getFilesDir(),
                "/Photo Resizer");

        if (!directory.exists()) {
            directory.mkdirs();
        }


            String resizeUri = modifiedUriList.get(index);
            File newFile = new File(resizeUri);

            // The format follows the text after the last dot: exactly ".png" gives PNG, anything
            // else JPEG at quality 100; a path with no dot makes substring throw, which the outer
            // catch turns into false.
            String extension = resizeUri.substring(resizeUri.lastIndexOf("."));
            boolean checkPng = extension.equals(".png");

            try (FileOutputStream fileOutputStream = new FileOutputStream(newFile)) {
                if (!checkPng) {
                    check = bitmap.compress(Bitmap.CompressFormat.JPEG,
                            100, fileOutputStream);
                } else {
                    check = bitmap.compress(Bitmap.CompressFormat.PNG,
                            100, fileOutputStream);
                }
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();

                    // Asks the media scanner to index the new file so it shows in galleries.
                    Intent mediaScanIntent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(newFile);
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);

                } catch (Exception e) {
                    CrashlyticsTracker.report(e, "Exception");

                    // Even on failure the call pauses a second before returning what compress
                    // reported.
                    Thread.sleep(1000);
                    return check;

                } catch (OutOfMemoryError e) {
                    CrashlyticsTracker.report(e, "Exception");

                    Thread.sleep(1000);
                    return check;
                }
            }

            // Pauses one second after each write that got this far, so a batch takes at least a
            // second per image.
            Thread.sleep(1000);

        } catch (Exception e) {

            CrashlyticsTracker.report(e, "Exception");
        } catch (OutOfMemoryError e) {

            CrashlyticsTracker.report(e, "Exception");
        }


        return check;
    }

    /**
     * Loads a downsampled bitmap sized to the larger target side, first at full size and then at
     * about 90, 80 percent and lower, stopping above 10 percent; returns null if every attempt
     * fails. Example: an 800 x 600 target asks for 800, then roughly 720.
     */
    private Bitmap setImageBitmap(Uri currentUri,float targetWidth,float targetHeight){
        Bitmap bitmap = null;
        float currentScaling = 1;

        if (targetWidth > targetHeight) {
            targetHeight = targetWidth;
        }
        while (currentScaling> 0.1f) {

            try {
                int requestedSize =(int) (targetHeight*currentScaling);
                try {

                    bitmap = ImageUtils.getResampleImageBitmap(
                            currentUri, BatchResizeService.this,
                            requestedSize);
                    return bitmap;
                } catch (Error | Exception e) {
                    CrashlyticsTracker.report(e, "Exception");
                    currentScaling = currentScaling - 0.1f;
                }

            } catch (Error e) {
                e.printStackTrace();
                CrashlyticsTracker.report(e, "Exception");
                break;
            }

        }

        return bitmap;
    }

}
