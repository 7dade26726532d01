/*
 * Callbacks for execute: the background methods run on the worker thread, then onSuccess or
 * onFailure on the UI thread.
 */
package com.gardano.http;

import org.json.JSONException;

public interface RequestListener
{
  void onSuccess(HttpResult result);
  
  void onFailure(HttpResult result);
  
  void onBackgroundSuccess(HttpResult result)
    throws JSONException;
  
  void onBackgroundFailure(HttpResult result);
}
