/*
 * Builds and performs a single HTTP call, either blocking through send or in the background
 * through execute. A static factory fixes the URL and a numeric method code, and send then takes
 * one of two paths: code 3 writes a multipart body over HttpURLConnection, and every other code
 * builds an Apache HttpClient request. Both paths fill an HttpResult with the status, the metadata
 * and either a string body or a temp file, and only status 200 or 206 can count as success. The
 * instance keeps its current RequestTask so that cancel can stop it, and RequestTask clears that
 * reference once send returns.
 */
package com.gardano.http;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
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

public final class HttpRequest {


    /**
     * When true, a successful body is written to a temp file under the context's files directory
     * instead of result.body; create sets it false.
     */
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
    /**
     * Name-to-value pairs, each added as a request header on the HttpClient path only.
     */
    private HashMap headers = null;
    private List formParams = null;
    private ArrayList fileParams = null;
    /**
     * Package-private so RequestTask can null it after send; it is non-null while a background run
     * is pending.
     */
    RequestTask task = null;
    /**
     * Used by send as both the connect and the socket timeout on the HttpClient path, multiplied
     * by 1000, so 30 becomes 30000 ms.
     */
    private int timeoutSeconds = 30;

    private HttpRequest(){
    }

    public static HttpRequest get(Context context, String url, int timeout) {

        return create(context, url, 1, timeout);
    }

    /**
     * Every factory funnels through here; context is later used only to locate the temp-file
     * directory.
     */
    private static HttpRequest create(Context context, String url, int method, int timeout) {
        HttpRequest request = new HttpRequest();
        request.context = context;
        request.url = url;
        request.timeout = timeout;
        request.method = method;
        request.httpRequest = null;
        request.saveToFile = false;
        return request;
    }

    /**
     * Method code 2: a POST whose form params, when set, are URL-encoded as UTF-8.
     */
    public static HttpRequest post(Context context, String url, int timeout) {
        return create(context, url, 2, timeout);
    }



    public final RequestListener getListener() {
        return this.listener;
    }

    /**
     * The listener must be stored before the task starts, because RequestTask reads it through
     * getListener after send. Each call creates a new task and replaces the reference held in
     * task.
     */
    public final void execute(RequestListener listener) {
        this.listener = listener;
        this.task = new RequestTask(this, this);
        this.task.execute((Void)null);
    }

    public final void setFormParams(List formParams) {
        this.formParams = formParams;
    }

    /**
     * cancel(true) may interrupt the worker thread; clearing task makes a second cancel a no-op.
     */
    public final void cancel() {
        if (this.task != null) {
            this.task.cancel(true);
            this.task = null;
        }
    }

    /**
     * Blocks the calling thread, so from execute it runs inside doInBackground. Errors inside the
     * try blocks do not propagate; they end in a result with success false.
     */
    public final HttpResult send() {
        HttpUriRequest request = null;
        HttpResult result = new HttpResult(this, this);
        if (this.method == 3) {
            try {
                HttpURLConnection connection = (HttpURLConnection)new URL(this.url).openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                // The boundary is the fixed string *****, so each part is introduced by a line
                // --***** and the body ends with --*****--.
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
                DataOutputStream str = new DataOutputStream(connection.getOutputStream());
                // The opening delimiter is written once, and each form part ends with another
                // delimiter so that the next part can follow.
                str.writeBytes("--*****\r\n");
                if (this.formParams != null) {
                    for (int i = 0; i < this.formParams.size(); i++) {
                        NameValuePair param = (NameValuePair)this.formParams.get(i);
                        str.writeBytes(String.format("Content-Disposition: form-data; name=\"%s\"\r\n", param.getName()));
                        str.writeBytes("\r\n");
                        str.writeBytes(param.getValue() + "\r\n");
                        str.writeBytes("--*****\r\n");
                    }
                }
                if (this.fileParams != null) {
                    for (int i = 0; i < this.fileParams.size(); i++) {
                        FilePart filePart = (FilePart)this.fileParams.get(i);
                        str.writeBytes(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\n", filePart.getName(), filePart.getFileName()));
                        str.writeBytes("\r\n");
                        FileInputStream fileStream = new FileInputStream(filePart.getFile());
                        StreamUtils.copyStream(fileStream, str, false, false);
                        fileStream.close();
                        str.writeBytes("\r\n");
                        // The last file gets no delimiter because the closing --*****-- is written
                        // next. For example, two files produce file1, --*****, file2, --*****--.
                        if (i != this.fileParams.size() - 1) {
                            str.writeBytes("--*****\r\n");
                        }
                    }
                }
                str.writeBytes("--*****--\r\n");
                str.flush();
                str.close();
                // getResponseCode sends the body and reads the status line.
                result.statusCode = connection.getResponseCode();
                if ((result.statusCode == 200) || (result.statusCode == 206)) {
                    result.contentEncoding = connection.getContentEncoding();
                    result.contentLength = connection.getContentLength();
                    result.contentType = connection.getContentType();
                    result.lastModified = connection.getLastModified();
                    if (this.saveToFile) {
                        // createTempFile with a null suffix uses .tmp, giving a name such as
                        // httpdata123.tmp; callers find it through result.file.
                        File file = File.createTempFile("httpdata", null, this.context.getFilesDir());
                        StreamUtils.copyToFile(connection.getInputStream(), file);
                        result.file = file;
                    } else {
                        result.body = StreamUtils.readString(connection.getInputStream());
                    }
                    result.success = true;
                } else {
                    result.body = connection.getResponseMessage();
                    result.success = false;
                }
            } catch (Exception e) {
                // On this path an exception leaves body null, whereas the HttpClient path stores
                // the exception message.
                e.printStackTrace();

                result.success = false;
            }
        } else {
            try {
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, 1000 * this.timeoutSeconds);
                HttpConnectionParams.setSoTimeout(httpParams, 1000 * this.timeoutSeconds);
                // A code outside 1, 2, 4 and 5 leaves request null. Sending it below then throws,
                // and the catch reports that as a failed result.
                switch (this.method) {
                    case 1:
                        request = new HttpGet(this.url);
                        break;
                    case 2:
                        request = new HttpPost(this.url);
                        if (this.formParams != null) {
                            // Encodes the pairs as application/x-www-form-urlencoded using UTF-8.
                            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(this.formParams, "UTF-8");
                            ((HttpPost)request).setEntity(formEntity);
                        }
                        break;
                    case 4:
                        request = new HttpPost(this.url);
                        StringEntity stringEntity = new StringEntity(this.body, this.charset);
                        stringEntity.setContentType(this.contentType);
                        ((HttpPost)request).setEntity(stringEntity);
                        break;
                    case 5:
                        request = new HttpHead(this.url);
                        break;
                }
                // Headers are added after the switch, so they apply whichever method code built
                // the request; HashMap keys make each name appear once.
                if (this.headers != null) {
                    Iterator iterator = this.headers.keySet().iterator();
                    while (iterator.hasNext()) {
                        String name = (String)iterator.next();
                        request.addHeader(name, (String)this.headers.get(name));
                    }
                }
                // A new client for each send, so no connections or cookies carry over from one
                // call to the next.
                HttpClient client = new DefaultHttpClient(httpParams);
                HttpResponse response = client.execute(request);
                HttpEntity entity = response.getEntity();
                result.statusCode = response.getStatusLine().getStatusCode();
                if ((result.statusCode == 200) || (result.statusCode == 206)) {
                    try {
                        // The HTTP date is parsed to epoch milliseconds; a parse failure is only
                        // logged and leaves lastModified at 0, so the rest of the result is still
                        // filled.
                        Header lastModified = response.getFirstHeader("Last-Modified");
                        if (lastModified != null) {
                            result.lastModified = DateUtils.parseDate(lastModified.getValue()).getTime();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    if (entity.getContentEncoding() != null) {
                        result.contentEncoding = entity.getContentEncoding().getValue();
                    }
                    if (entity.getContentType() != null) {
                        result.contentType = entity.getContentType().getValue();
                    }
                    // HttpEntity reports -1 when the length is unknown.
                    result.contentLength = entity.getContentLength();
                    // A HEAD response has no body to read, and success is set only inside this
                    // branch, so method 5 leaves success false even for a 200.
                    if (this.method != 5) {
                        if (this.saveToFile) {
                            File file = File.createTempFile("httpdata", null, this.context.getFilesDir());
                            StreamUtils.copyToFile(entity.getContent(), file);
                            result.file = file;
                        } else {
                            result.body = StreamUtils.readString(entity.getContent());
                        }
                        // Consuming the entity releases the underlying connection.
                        entity.consumeContent();
                        result.success = true;
                    }
                } else {
                    // On an error status the body holds the server's error text, falling back to
                    // the reason phrase when readString yields null.
                    result.body = StreamUtils.readString(entity.getContent());
                    if (result.body == null) {
                        result.body = response.getStatusLine().getReasonPhrase();
                    }
                    result.success = false;
                }
            } catch (Exception e) {
               e.printStackTrace();
                // The exception message becomes the body, so a failed result still carries a
                // description.
                result.body = e.getMessage();
                result.success = false;
            }
        }
            return result;
    }
}
