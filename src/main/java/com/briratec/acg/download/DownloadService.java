package com.briratec.acg.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs the downloads, told what to do by the int extra "download_operation". This app starts no
 * downloads: the one operation it is sent, 106 (pause all, on exit), finds nothing running, and
 * the service stops itself.
 */
public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
