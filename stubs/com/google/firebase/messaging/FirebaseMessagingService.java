// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: no cloud service delivers here;
// a message reaches the service only through onMessageReceived, called by a run or a test.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
