/*
 * Forwards three system broadcasts to NetworkService as explicit start intents: screen-off becomes
 * stop_repeat, screen-on becomes start_repeat, and boot keeps its own action. Each of the three
 * starts the service, even if it is not running yet.
 */
package com.dalvetix.internet.speed.meter.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvetix.internet.speed.meter.NetworkService;

/**
 * Pauses the speed service's ticking while the screen is off, and starts the service after boot.
 */
public class ScreenListner extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, NetworkService.class);
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            service.setAction("stop_repeat");
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            service.setAction("start_repeat");
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            service.setAction(Intent.ACTION_BOOT_COMPLETED);
        } else {
            // Any other broadcast starts nothing.
            return;
        }
        context.startService(service);
    }
}
