package com.briratec.acg.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// skeleton: compiles for its callers; its area writes it
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
