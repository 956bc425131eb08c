package com.dalvetix.internet.speed.meter.utility;

import android.app.Activity;

/**
 * Receives the answers to run-time permission requests. The app asks for none, so nothing is ever
 * pending here.
 */
public class PermissionHelper {

    public PermissionHelper(Activity activity) {
    }

    /**
     * Every result is ignored, whatever the request code.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
