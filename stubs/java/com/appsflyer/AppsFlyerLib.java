/*
 * Stand-in for the AppsFlyer attribution SDK, which no registry here serves: an ad service is not
 * rebuilt. Tracking does nothing; it holds only what the app and DeeplinkAttributionCallback call.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {

    /** Receives the attribution outcome; nothing in the app sets one. */
    public interface AttributionListener {
        void onAttributionData(Map<String, String> data);

        void onAttributionFailure(String error);
    }

    static AttributionListener attributionListener;

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void startTracking(Application application, String devKey) {
    }

    static void access$4200(Map<String, String> data) {
        if (attributionListener != null) {
            attributionListener.onAttributionData(data);
        }
    }

    static void access$2500(Context context, String key, String value) {
        context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
