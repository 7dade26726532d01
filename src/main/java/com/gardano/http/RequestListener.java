package com.gardano.http;

import org.json.JSONException;

/**
 * Background callbacks run on the worker thread first, then onSuccess or onFailure run on the main
 * thread.
 */
public abstract interface RequestListener
{
  public abstract void onSuccess(HttpResult paramHttpResult);
  
  public abstract void onFailure(HttpResult paramHttpResult);
  
  public abstract void onBackgroundSuccess(HttpResult paramHttpResult)
    throws JSONException;
  
  public abstract void onBackgroundFailure(HttpResult paramHttpResult);
}
