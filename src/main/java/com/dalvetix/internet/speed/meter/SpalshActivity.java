/*
 * Restarts the speed service and shows an interstitial ad before moving to the next screen.
 * onCreate stops NetworkService, clears the running flag, starts the service again with the
 * start-foreground action, and requests the ad. The listener then decides when openNextScreen
 * runs: after the ad is closed, or 1.5 seconds after it fails to load. openNextScreen sends an
 * AppLink or Package extra on to NotificationActivity when one is present and otherwise opens
 * MainActivity, and it finishes the splash in both cases.
 */
package com.dalvetix.internet.speed.meter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalvetix.internet.speed.meter.utility.SettingsPrefs;

public class SpalshActivity extends Activity {

  private SettingsPrefs prefs;
  InterstitialAd interstitialAd;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);

    interstitialAd = new InterstitialAd(this);
    interstitialAd.setAdUnitId(getResources().getString(R.string.int_ads));
    AdRequest adRequest = new AdRequest.Builder().build();
    interstitialAd.loadAd(adRequest);

    Intent intent = new Intent(SpalshActivity.this, NetworkService.class);
    // The service is stopped and then started with the start-foreground action, which makes it
    // post its placeholder notification and restart the sampling loop.
    stopService(new Intent(intent));

    prefs = new SettingsPrefs(this);
    prefs.setServiceRunning(false);

    Intent startIntent = new Intent(SpalshActivity.this, NetworkService.class);
    startIntent.setAction("com.best.internet.speed.meter.action.startforeground");
    startService(startIntent);  

    interstitialAd.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        // The ad is shown as soon as it loads, and navigation then waits for onAdClosed.
        interstitialAd.show();
        super.onAdLoaded();
      }

      @Override
      public void onAdFailedToLoad(int i) {
        scheduleNavigation();
        super.onAdFailedToLoad(i);
      }

      @Override
      public void onAdClosed() {
        openNextScreen();
      }
    });
  }

  private void scheduleNavigation() {
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // Back within the delay has already closed the splash; then nothing opens.
        if (isFinishing()) return;
        openNextScreen();
      }
    }, 1500);
  }

  private void openNextScreen() {
    Bundle extras = getIntent().getExtras();
    // When both extras are present, AppLink wins and only its value is copied.
    if (extras != null && (extras.containsKey("AppLink") || extras.containsKey("Package"))) {
      Intent intent = new Intent(this, NotificationActivity.class);
      if (extras.containsKey("AppLink")) {
        intent.putExtra("AppLink", extras.getString("AppLink"));
      } else if (extras.containsKey("Package")) {
        intent.putExtra("Package", extras.getString("Package"));
      }
      startActivity(intent);
      finish();
    } else {
      startActivity(new Intent(this, MainActivity.class));
      finish();
    }
  }
}
