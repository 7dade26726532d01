package com.gardano.http;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.gardano.files.StreamUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Built through get or post. execute runs send on an AsyncTask, or send can be called directly to
 * block. send reports failure through HttpResult.success and does not throw.
 */
public final class HttpRequest {


    private boolean saveToFile;
    private RequestListener listener;
    private Object httpRequest;
    private Context context = null;
    private String url = null;
    // 1 = GET, 2 = form POST, 3 = multipart POST, 4 = POST with string body, 5 = HEAD
    private int method = 0;
    private int timeout = 0;
    private String charset = null;
    private String contentType = null;
    private String body = null;
    private HashMap headers = null;
    private List formParams = null;
    private ArrayList fileParams = null;
    RequestTask task = null;
    /**
     * Applied as both connect and read timeout, in milliseconds, on the HttpClient path only.
     */
    private int timeoutSeconds = 30;

    private HttpRequest(){
    }

    public static HttpRequest get(Context paramContext, String paramString, int paramInt) {

        return create(paramContext, paramString, 1, paramInt);
    }

    /**
     * saveToFile starts false, so the response body comes back as a String unless changed.
     */
    private static HttpRequest create(Context paramContext, String paramString, int method, int paramInt) {
        HttpRequest localPDHttpRequest = new HttpRequest();
        localPDHttpRequest.context = paramContext;
        localPDHttpRequest.url = paramString;
        localPDHttpRequest.timeout = paramInt;
        localPDHttpRequest.method = method;
        localPDHttpRequest.httpRequest = null;
        localPDHttpRequest.saveToFile = false;
        return localPDHttpRequest;
    }

    public static HttpRequest post(Context paramContext, String paramString, int paramInt) {
        return create(paramContext, paramString, 2, paramInt);
    }



    public final RequestListener getListener() {
        return this.listener;
    }

    /**
     * The listener is stored before the task starts because the task reads it on its worker
     * thread. The task clears this.task itself once send returns.
     */
    public final void execute(RequestListener paramRequestListener) {
        this.listener = paramRequestListener;
        this.task = new RequestTask(this, this);
        this.task.execute((Void)null);
    }

    public final void setFormParams(List paramArrayList) {
        this.formParams = paramArrayList;
    }

    /**
     * Under AsyncTask, a cancelled task gets onCancelled instead of onPostExecute, so onSuccess
     * and onFailure are not delivered.
     */
    public final void cancel() {
        if (this.task != null) {
            this.task.cancel(true);
            this.task = null;
        }
    }

    /**
     * Blocks on network I/O; Android rejects network calls on the main thread. Method 3 uses
     * HttpURLConnection and every other method uses HttpClient.
     */
    public final HttpResult send() {
        Object request = null;
        HttpResult localHttpResult = new HttpResult(this, this);
        if (this.method == 3) {
            try {
                HttpURLConnection localHttpURLConnection = (HttpURLConnection)new URL(this.url).openConnection();
                localHttpURLConnection.setDoInput(true);
                localHttpURLConnection.setDoOutput(true);
                localHttpURLConnection.setUseCaches(false);
                localHttpURLConnection.setRequestMethod("POST");
                localHttpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                // Every part starts with a "--*****" line and the body ends with "--*****--". No
                // part content may contain that line.
                localHttpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
                DataOutputStream str = new DataOutputStream(localHttpURLConnection.getOutputStream());
                str.writeBytes("--*****\r\n");
                if (this.formParams != null) {
                    for (int i = 0; i < this.formParams.size(); i++) {
                        NameValuePair localNameValuePair = (NameValuePair)this.formParams.get(i);
                        str.writeBytes(String.format("Content-Disposition: form-data; name=\"%s\"\r\n", new Object[] { localNameValuePair.getName() }));
                        str.writeBytes("\r\n");
                        str.writeBytes(localNameValuePair.getValue() + "\r\n");
                        str.writeBytes("--*****\r\n");
                    }
                }
                if (this.fileParams != null) {
                    for (int i = 0; i < this.fileParams.size(); i++) {
                        FilePart localFilePart = (FilePart)this.fileParams.get(i);
                        str.writeBytes(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\n", new Object[] { localFilePart.getName(), localFilePart.getFileName() }));
                        str.writeBytes("\r\n");
                        File localFile = localFilePart.getFile();
                        FileInputStream localFileInputStream = new FileInputStream(localFile);
                        StreamUtils.copyStream(localFileInputStream, str, false, false);
                        localFileInputStream.close();
                        str.writeBytes("\r\n");
                        // The final delimiter is left out here because the closing "--*****--" is
                        // written next.
                        if (i != this.fileParams.size() - 1) {
                            str.writeBytes("--*****\r\n");
                        }
                    }
                }
                str.writeBytes("--*****--\r\n");
                str.flush();
                str.close();
                localHttpResult.statusCode = localHttpURLConnection.getResponseCode();
                // Only 200 and 206 count as success; any other status, including other 2xx codes,
                // is a failure.
                if ((localHttpResult.statusCode == 200) || (localHttpResult.statusCode == 206)) {
                    localHttpResult.contentEncoding = localHttpURLConnection.getContentEncoding();
                    localHttpResult.contentLength = localHttpURLConnection.getContentLength();
                    localHttpResult.contentType = localHttpURLConnection.getContentType();
                    localHttpResult.lastModified = localHttpURLConnection.getLastModified();
                    if (this.saveToFile) {
                        // Written as httpdata*.tmp in the app files directory. Nothing here
                        // deletes it, so the caller owns the file.
                        File localFile = File.createTempFile("httpdata", null, this.context.getFilesDir());
                        StreamUtils.copyToFile(localHttpURLConnection.getInputStream(), localFile);
                        localHttpResult.file = localFile;
                    } else {
                        localHttpResult.body = StreamUtils.readString(localHttpURLConnection.getInputStream());
                    }
                    localHttpResult.success = true;
                } else {
                    // On failure, body holds the reason phrase, not the response content.
                    localHttpResult.body = localHttpURLConnection.getResponseMessage();
                    localHttpResult.success = false;
                }
            } catch (Exception e) {
                // Failures are only logged. If no response arrived, statusCode stays -1.
                e.printStackTrace();

                localHttpResult.success = false;
            }
        } else {
            try {
                HttpParams localHttpParams = new BasicHttpParams();
                // Seconds converted to milliseconds, e.g. 30 becomes 30000.
                HttpConnectionParams.setConnectionTimeout(localHttpParams, 1000 * this.timeoutSeconds);
                HttpConnectionParams.setSoTimeout(localHttpParams, 1000 * this.timeoutSeconds);
                // A code outside 1, 2, 4 and 5 leaves request null. The cast below then throws,
                // and the catch reports that as a failed result.
                switch (this.method) {
                    case 1:
                        request = new HttpGet(this.url);
                        break;
                    case 2:
                        request = new HttpPost(this.url);
                        if (this.formParams != null) {
                            // Form fields are always encoded as UTF-8; the charset field is used
                            // only for method 4.
                            UrlEncodedFormEntity localUrlEncodedFormEntity = new UrlEncodedFormEntity(this.formParams, "UTF-8");
                            ((HttpPost)request).setEntity(localUrlEncodedFormEntity);
                        }
                        break;
                    case 4:
                        request = new HttpPost(this.url);
                        StringEntity localStringEntity = new StringEntity(this.body, this.charset);
                        localStringEntity.setContentType(this.contentType);
                        ((HttpPost)request).setEntity(localStringEntity);
                        break;
                    case 5:
                        request = new HttpHead(this.url);
                        break;
                }
                Object localObject2;
                if (this.headers != null) {
                    // HashMap gives no order, so headers are sent in arbitrary order.
                    Iterator localIterator = this.headers.keySet().iterator();
                    while (localIterator.hasNext()) {
                        String localObject1 = (String)localIterator.next();
                        ((HttpUriRequest)request).addHeader((String)localObject1, (String)this.headers.get(localObject1));
                    }
                }
                HttpClient localObject1 = new DefaultHttpClient(localHttpParams);
                HttpResponse localHttpResponse = ((HttpClient)localObject1).execute((HttpUriRequest)request);
                HttpEntity localHttpEntity = localHttpResponse.getEntity();
                localHttpResult.statusCode = localHttpResponse.getStatusLine().getStatusCode();
                if ((localHttpResult.statusCode == 200) || (localHttpResult.statusCode == 206)) {
                    try {
                        Header localHeader = localHttpResponse.getFirstHeader("Last-Modified");
                        if (localHeader != null) {
                            // A parse failure is only logged, and lastModified stays 0.
                            localObject2 = DateUtils.parseDate(localHeader.getValue());
                            localHttpResult.lastModified = ((Date)localObject2).getTime();
                        }
                    } catch (Exception localHeader) {
                        localHeader.printStackTrace();

                    }
                    if (localHttpEntity.getContentEncoding() != null) {
                        localHttpResult.contentEncoding = localHttpEntity.getContentEncoding().getValue();
                    }
                    if (localHttpEntity.getContentType() != null) {
                        localHttpResult.contentType = localHttpEntity.getContentType().getValue();
                    }
                    localHttpResult.contentLength = localHttpEntity.getContentLength();
                    // HEAD responses carry no body, so none is read.
                    if (this.method != 5) {
                        if (this.saveToFile) {
                            localObject2 = File.createTempFile("httpdata", null, this.context.getFilesDir());
                            StreamUtils.copyToFile(localHttpEntity.getContent(), (File)localObject2);
                            localHttpResult.file = ((File)localObject2);
                        } else {
                            localHttpResult.body = StreamUtils.readString(localHttpEntity.getContent());
                        }
                        // Releases the underlying connection after the body has been read.
                        localHttpEntity.consumeContent();
                        localHttpResult.success = true;
                    }
                } else {
                    // A null body falls back to the reason phrase, e.g. "Not Found" for 404.
                    localHttpResult.body = StreamUtils.readString(localHttpEntity.getContent());
                    if (localHttpResult.body == null) {
                        localHttpResult.body = localHttpResponse.getStatusLine().getReasonPhrase();
                    }
                    localHttpResult.success = false;
                }
            } catch (Exception e) {
               e.printStackTrace();
                // On an exception, body carries its message, and statusCode stays -1 if no
                // response was received.
                localHttpResult.body = e.getMessage();
                localHttpResult.success = false;
            }
        }
            return localHttpResult;
    }
}
