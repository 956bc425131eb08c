/*
 * Reads the launching intent's extras once and starts a view intent for either a link or a store
 * page. It then finishes in every case, including when there are no extras or neither key is
 * present.
 */
package com.dalvetix.internet.speed.meter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens what a push message carried: its link, or the store page of its package.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // AppLink is checked first, so a message carrying both keys opens the link and its package
        // is ignored.
        if (extras != null && extras.containsKey("AppLink")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(extras.getString("AppLink"))));
        } else if (extras != null && extras.containsKey("Package")) {
            String packageName = extras.getString("Package");
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                // When no installed app handles market: links, the same package id is opened as a
                // web store page instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
        finish();
    }
}
