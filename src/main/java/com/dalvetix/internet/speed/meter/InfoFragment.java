/*
 * Fills one TextView with device identifiers, build properties, user-agent strings and display
 * metrics, and shows a banner ad that becomes visible only once an ad loads. onViewCreated binds
 * the views, starts the ad request and calls appendDeviceInfo(false). That call appends every
 * value synchronously on the main thread except the advertising id, which is fetched on a
 * background thread and posted back through showAdInfo with runOnUiThread. The ad view is paused,
 * resumed and destroyed along with the fragment, behind null checks because it is only assigned in
 * onViewCreated.
 */
package com.dalvetix.internet.speed.meter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dalvetix.internet.speed.meter.utility.PermissionHelper;

public class InfoFragment extends Fragment {

    /**
     * Created in onViewCreated; permission results reach it only once it exists.
     */
    private PermissionHelper permissionHelper;
    TextView infoText;

    private AdView adView;

    /**
     * Called from the worker thread in appendDeviceInfo, so the appends are posted to the UI
     * thread; a null info returns at once and appends nothing.
     */
    private void showAdInfo(final AdvertisingIdClient.Info info) {
            if (info == null) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each entry starts with two line breaks, which keeps a blank line between
                    // entries, the same layout appendDeviceInfo uses.
                    infoText.append(String.format("\n\nADS_ID = %s", info.getId()));
                    infoText.append(String.format("\n\nADS_LIMITTRACKING = %s", info.isLimitAdTrackingEnabled()));
                }
            });

    }

    // Reads the Google Services Framework id from the gservices provider, as hex.
    private static String getGsfId(Context context) {
        Uri URI = Uri.parse("content://com.google.android.gsf.gservices");
        String ID_KEY = "android_id";
        // The key is passed in the selection-arguments slot of query, with the projection and
        // selection both null.
        String[] params = { ID_KEY };
        String gsfId = null;

        Cursor c = context.getContentResolver().query(URI, null, null, params, null);
        if (c == null) {
            return null;
        }

        // The id is read from column 1, so a row with fewer than two columns leaves gsfId null
        // instead of reading past the row.
        if (c.moveToFirst() && c.getColumnCount() >= 2) {
            try {
                // The stored value is parsed as a base-10 long and rewritten in hex, e.g. "255"
                // becomes "ff"; a non-numeric value is caught, and the method returns null.
                gsfId =  Long.toHexString(Long.parseLong(c.getString(1)));
            } catch (NumberFormatException ex) {}
        }
        c.close();

        return gsfId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestcode, String[] permissions, int[] grant) {
        // The helper is null until onViewCreated has run, so early results are dropped.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestcode, permissions, grant);
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        infoText = (TextView) v.findViewById(R.id.textViewInfo);
        permissionHelper = new PermissionHelper(getActivity());
        adView = (AdView) v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Only a successful load makes the ad view visible; after a failed load it keeps the
        // visibility the layout gave it.
        adView.setAdListener(new AdListener() {
                                 @Override
                                 public void onAdLoaded() {
                                     super.onAdLoaded();
                                     adView.setVisibility(View.VISIBLE);
                                 }
                             });
        // Passing false skips the telephony block, so IMEI, subscriber id and SIM serial are not
        // shown on this path.
        appendDeviceInfo(false);
    }

    /**
     * Appends rather than replaces, so each call adds a full second copy of every entry; infoText
     * must already be bound, which onViewCreated does before calling it. phone true adds the three
     * TelephonyManager values.
     */
    public void appendDeviceInfo(boolean phone) {
        infoText.append(
                "\nANDROID_ID = "
                + android.provider.Settings.Secure.getString(getActivity().
                    getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        // getGsfId returns null when the provider query gives no cursor or the value is unusable,
        // and string concatenation then prints "null".
        infoText.append("\n\nGSF_ID = " + getGsfId(getActivity().getApplicationContext()));
        if (phone) {
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            infoText.append("\n\nIMEI = " + tm.getDeviceId());
            infoText.append(String.format("\n\nSIM_SUBSCRIBER_ID = %s", tm.getSubscriberId()));
            infoText.append(String.format("\n\nSIM_SERIAL = %s", tm.getSimSerialNumber()));
        }
        infoText.append(String.format("\n\nHARDWARE_SERIAL = %s", Build.SERIAL));
        infoText.append(String.format("\n\nBUILD_FINGERPRINTS = %s", Build.FINGERPRINT));
        infoText.append(String.format("\n\nBUILD_MANUFACTURE = %s", Build.MANUFACTURER));
        infoText.append(String.format("\n\nBUILD_MODEL = %s", Build.MODEL));
        infoText.append(String.format("\n\nBUILD_ID = %s", Build.ID));
        infoText.append(String.format("\n\nBUILD_DEVICE = %s", Build.DEVICE));
        Context ctx = getActivity().getApplicationContext();
        // A temporary WebView is built only to read its settings' user-agent string and is
        // destroyed right after the three user-agent lines are appended.
        WebView webView = new WebView(ctx);
        WebSettings settings = webView.getSettings();
        infoText.append(String.format("\n\nUA_HTTP_AGENT = %s", System.getProperty("http.agent")));
        infoText.append(String.format("\n\nUA_DEFAULT_USER_AGENT = %s", WebSettings.getDefaultUserAgent(ctx)));
        infoText.append(String.format("\n\nUA_USER_AGENT_STRING = %s", settings.getUserAgentString()));
        webView.destroy();
        infoText.append(String.format("\n\nOS_ARCH = %s", System.getProperty("os.arch")));
        infoText.append(String.format("\n\nVERSION_CODENAME = %s", Build.VERSION.CODENAME));
        infoText.append(String.format("\n\nVERSION_INCREMENTAL = %s", Build.VERSION.INCREMENTAL));
        infoText.append(String.format("\n\nVERSION_SDK = %s", Build.VERSION.SDK));
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // density is a scale factor printed with two decimals, so 1.5 appears as "1.50", while
        // densityDpi below is an integer.
        infoText.append(String.format("\n\nDISPLAY_DENSITY = %.2f", metrics.density));
        infoText.append(String.format("\n\nDISPLAY_DENSITY_DPI = %d", metrics.densityDpi));
        infoText.append(String.format("\n\nDISPLAY_X_DPI = %.3f", metrics.xdpi));
        infoText.append(String.format("\n\nDISPLAY_Y_DPI = %.3f", metrics.ydpi));
        infoText.append(String.format("\n\nDISPLAY_WIDTH_PIXELS = %d", metrics.widthPixels));
        infoText.append(String.format("\n\nDISPLAY_HEIGHT_PIXELS = %d", metrics.heightPixels));

        // getAdvertisingIdInfo blocks, so it runs on its own thread; any exception is swallowed,
        // and the showAdInfo(null) call after the try returns without appending anything.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(getActivity().getApplicationContext());
                    showAdInfo(info);
                } catch (Exception e) {}
                showAdInfo(null);
            }
        }).start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

}
