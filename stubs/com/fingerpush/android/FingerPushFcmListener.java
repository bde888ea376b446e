// Stand-in for the FingerPush SDK's push transport: a message is an intent started on the
// service, and its extras (data.message, data.title, data.code, ...) go to onMessage while this
// device's push is on.
package com.fingerpush.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class FingerPushFcmListener extends Service {

    public abstract void onMessage(Context context, Bundle bundle);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null && FingerPushManager.getInstance(this).isPushAlive()) {
            onMessage(this, intent.getExtras());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
