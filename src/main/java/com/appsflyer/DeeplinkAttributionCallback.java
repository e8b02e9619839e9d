/*
 * Callback for an s.c request. It merges the returned values into a shared conversion map and,
 * while the context is still alive, stores the map as JSON under "deeplinkAttribution". It then
 * passes either the merged map or the error text on.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class DeeplinkAttributionCallback
  implements s.c
{
  private AppsFlyerLib appsFlyerLib;
  private Map conversionData;
  private WeakReference contextRef;
  
  DeeplinkAttributionCallback(AppsFlyerLib lib, Map data, WeakReference reference)
  {
    appsFlyerLib = lib;
    conversionData = data;
    contextRef = reference;
  }
  
  @Override
  public final void onError(String error)
  {
    // On error, nothing is saved unless a listener is registered. The saved map is the one held
    // before any response values arrived.
    if (AppsFlyerLib.attributionListener != null)
    {
      saveDeeplinkAttribution(conversionData);
      AppsFlyerLib.attributionListener.onAttributionFailure(error);
    }
  }
  
  @Override
  public final void onSuccess(Map<String, String> data)
  {
    // Response entries overwrite existing keys of the same name, so the stored map mixes earlier
    // values with the new ones.
    for (String key : data.keySet())
    {
      conversionData.put(key, data.get(key));
    }
    saveDeeplinkAttribution(conversionData);
    AppsFlyerLib.access$4200(conversionData);
  }
  
  private void saveDeeplinkAttribution(Map<String, String> data)
  {
    // The context is held weakly; once it has been collected, the save is skipped, but the
    // listener calls still run.
    if (contextRef.get() != null)
    {
      String json = new JSONObject(data).toString();
      AppsFlyerLib.access$2500((Context)contextRef.get(), "deeplinkAttribution", json);
    }
  }
}
