/*
 * Outcome of one send: a success flag, the status, a body or temp file, and response metadata. The
 * fields are package-private, so HttpRequest fills them directly and RequestTask can clear
 * success.
 */
package com.gardano.http;

import java.io.File;

public final class HttpResult {



  private HttpRequest owner;

  private HttpRequest request;
  boolean success;
  int statusCode;
  String body;
  File file;
  String contentType;
  String contentEncoding;
  long lastModified;
  long contentLength;
  
  public HttpResult(HttpRequest owner, HttpRequest request)
  {
    this.owner = owner;
    this.request = request;
    this.success = false;
    // -1 means no status was received, for example when the connection fails.
    this.statusCode = -1;
    this.body = null;
    this.file = null;
    this.contentType = null;
    this.contentEncoding = null;
    this.lastModified = 0L;
  }
  
  public final boolean isSuccess()
  {
    return this.success;
  }
  
  public final HttpRequest getRequest()
  {
    return this.request;
  }
  
  public final int getStatusCode()
  {
    return this.statusCode;
  }
  
  public final String getBody()
  {
    return this.body;
  }
}
