/*
 * Runs HttpRequest.send on an AsyncTask worker, dispatches the background callbacks there, and
 * then reports the outcome to the listener on the UI thread.
 */
package com.gardano.http;

import android.os.AsyncTask;

final class RequestTask
  extends AsyncTask
{

  private HttpRequest owner;

  private HttpRequest request;
  private HttpResult result;
  
  public RequestTask(HttpRequest owner, HttpRequest request)
  {
    this.owner = owner;
    this.request = request;
  }
  
  private Void runRequest()
  {
    this.result = this.request.send();
    // Cleared before the callbacks run, so a cancel arriving after send has nothing left to
    // cancel.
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
      catch (Exception e)
      {
        e.printStackTrace();
        // A throwing onBackgroundSuccess turns the result into a failure, so onBackgroundFailure
        // runs next and onPostExecute later calls onFailure.
        this.result.success = false;
      }
    }
    this.request.getListener().onBackgroundFailure(this.result);
    return null;
  }
  
  @Override
  protected final Object doInBackground(Object[] params)
  {
    return runRequest();
  }
  
  @Override
  protected final void onPostExecute(Object value)
  {
    super.onPostExecute(value);
    if (this.request.getListener() != null)
    {
      // Reads success as runRequest left it, including any flip made there.
      if (this.result.isSuccess()) {
        this.request.getListener().onSuccess(this.result);
      } else {
        this.request.getListener().onFailure(this.result);
      }
    }
  }
}
