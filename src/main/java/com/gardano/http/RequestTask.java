package com.gardano.http;

import android.os.AsyncTask;

final class RequestTask
  extends AsyncTask
{

  private HttpRequest owner;

  private HttpRequest request;
  private HttpResult result;
  
  public RequestTask(HttpRequest pdHttpRequest1, HttpRequest pdHttpRequest2)
  {
    this.owner = pdHttpRequest1;
    this.request = pdHttpRequest2;
  }
  
  /**
   * Order: send, clear the request's task, then run the background callback. If
   * onBackgroundSuccess throws, success becomes false, onBackgroundFailure runs, and onPostExecute
   * later calls onFailure.
   */
  private Void runRequest()
  {
    this.result = this.request.send();
    this.request.task = null;
    // Without a listener there is nobody to tell.
    if (this.request.getListener() == null) {
      return null;
    }
    if (this.result.isSuccess()) {
      try
      {
        this.request.getListener().onBackgroundSuccess(this.result);
        return null;
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
        this.result.success = false;
      }
    }
    this.request.getListener().onBackgroundFailure(this.result);
    return null;
  }
  
  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    return runRequest();
  }
  
  @Override
  protected final void onPostExecute(Object paramVoid)
  {
    super.onPostExecute((Void)paramVoid);
    // The main-thread callback reads result.success after the background callbacks may have
    // changed it.
    if (this.request.getListener() != null)
    {
      if (this.result.isSuccess()) {
        this.request.getListener().onSuccess(this.result);
      } else {
        this.request.getListener().onFailure(this.result);
      }
    }
  }
}
