/*
 * Wakeful broadcast receiver that, on each broadcast, reads two notification title extras from the
 * intent and keeps the latest host context in its context field.
 */
package com.zentazo.dona.ui.network;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class FirebaseDataReceiver extends WakefulBroadcastReceiver {
    Context context;
    private final String tag = "FirebaseDataReceiver";


    @Override
    public void onReceive(Context hostContext, Intent intent) {
        intent.getStringExtra("gcm.notification.title");
        intent.getStringExtra("gcm.notification.title_loc_key");

        this.context = hostContext;
    }


}
