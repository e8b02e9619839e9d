/*
 * Stand-in for the AppsFlyer SDK's request class (see AppsFlyerLib): only the callback type that
 * DeeplinkAttributionCallback implements.
 */
package com.appsflyer;

import java.util.Map;

class s {
    interface c {
        void onError(String error);

        void onSuccess(Map<String, String> data);
    }
}
