/*
 * Sends a GET or POST on a background AsyncTask and delivers the body text to an HttpResponse
 * callback. get and post call submit, whose background step opens the connection, copies the
 * stored headers, sends the parameters as a query string (in the URL for GET, as the form body for
 * POST) and reads the reply. onPostExecute then calls onReponse, which subclasses such as
 * ApiHttpRequest override to transform the text before it reaches the callback. The callback
 * receives the body, a fixed error string after an I/O failure, or null after any other failure.
 */
package com.solrelor.msdk.framework.net.http;

import android.os.AsyncTask;
import android.util.Log;

import com.solrelor.msdk.framework.data.NameValueCollection;
import com.solrelor.msdk.framework.net.QueryStringBuilder;
import com.solrelor.msdk.framework.utility.Base64Formatter;
import com.solrelor.msdk.framework.utility.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class HttpRequest {
    private static final String TAG = "HttpRequest_Tag";

    /**
     * Shared by every request from this instance and read only when each background task runs, so
     * set headers before calling get or post to be sure they are sent.
     */
    private NameValueCollection _requestHeaders;
    private HttpResponse _response;


    public HttpRequest (HttpResponse response) {
        _response = response;
        _requestHeaders = new NameValueCollection();
    }


    protected void submit (final String url, final String method, final NameValueCollection parameters) {
        // One task per call: doInBackground runs off the calling thread and onPostExecute runs
        // back on the main thread.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPostExecute(String result) {
                Log.d(TAG, "onPostExecute result is " + result);
                // Goes through the overridable onReponse, so a subclass override runs before the
                // callback sees the text.
                onReponse(result);
            }


            @Override
            protected String doInBackground(Void... params) {
                Log.d(TAG, "doInBackground");

                String result = null;
                HttpURLConnection conn = null;
                BufferedReader reader = null;

                QueryStringBuilder queryStringBuilder = new QueryStringBuilder(parameters);
                Log.d(TAG, "url is " + url);
                Log.d(TAG, "querystring is " + queryStringBuilder.toString());

                try {
                    // The method is matched against the two literals; any other value leaves conn
                    // null, which ends in a null result.
                    if (method == "GET")
                    {
                        // Example: url U with a=1 and b=2 becomes U?a=1&b=2; with no parameters it
                        // ends in a bare ?.
                        String requestUrl = StringUtils.format("{0}?{1}", url, queryStringBuilder.toString());
                        conn = (HttpURLConnection) new URL(requestUrl).openConnection();
                        Iterator<Map.Entry<String, String>> iterator = _requestHeaders.iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> entry = iterator.next();
                            conn.addRequestProperty(entry.getKey(), entry.getValue());
                        }

                        // Only the connect phase is limited, to 5000 ms; no read timeout is set
                        // here.
                        conn.setConnectTimeout(5000);
                        conn.setDoOutput(false);
                        conn.setDoInput(true);
                        conn.setUseCaches(false);
                        conn.setRequestProperty("Charset", "UTF-8");
                        conn.setRequestMethod(method);

                        Log.d(TAG, "GET requestUrl is " + requestUrl);

                    } else if (method == "POST")
                    {
                        conn = (HttpURLConnection) new URL(url).openConnection();
                        Iterator<Map.Entry<String, String>> iterator = _requestHeaders.iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> entry = iterator.next();
                            conn.addRequestProperty(entry.getKey(), entry.getValue());
                        }

                        conn.setConnectTimeout(5000);
                        conn.setDoOutput(true);
                        conn.setDoInput(true);
                        conn.setUseCaches(false);
                        conn.setRequestMethod(method);
                        // The body is the same unencoded name=value&... text used for GET, so
                        // values must already be form-safe.
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

                        Log.d(TAG, "queryStringBuilder toString is " + queryStringBuilder.toString());
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "utf-8"));
                        writer.write(queryStringBuilder.toString());
                        // Flushing sends the body before getInputStream is called to read the
                        // reply.
                        writer.flush();
                    }

                    if (conn == null) {
                        throw new Exception("HttpURLConnection is null");
                    }

                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));

                    StringBuffer buffer = new StringBuffer();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line terminators, so a multi-line body arrives joined
                        // into one line.
                        buffer.append(line);
                    }

                    Log.d(TAG, "result is " + buffer.toString());

                    result = buffer.toString();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    Log.d(TAG,"catch IOException " + ex.getMessage());

                    // An I/O failure, including an HTTP error status that makes getInputStream
                    // throw, yields this fixed error text instead of null.
                    result = "{\"ret\"=-1,\"msg\"=\""
                            + Base64Formatter.encode("服务器请求异常")
                            + "\"}";
                } catch (Exception ex) {
                    // Other exceptions, such as the null-connection case, leave result null.
                    ex.printStackTrace();
                    Log.d(TAG, "catch Exception" + ex.getMessage());
                } finally {
                    // Cleanup runs on every path; a failure while closing is only logged and
                    // doesn't change result.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            Log.d(TAG, "catch " + ex.getMessage());
                        }
                    }

                    if (conn != null) {
                        // disconnect releases the connection whether or not the read succeeded.
                        conn.disconnect();
                    }
                }

                return result;
            }
        };

        task.execute();
    }


    protected void onReponse(String result) {
        if (_response != null) {
            // Without a response object the result is discarded.
            _response.onResponse(result);
        }
    }


    public void setHeader(String name, String value) {
        // The first value for a name is kept; later calls with the same name are ignored.
        if (_requestHeaders.get(name) == null) {
            _requestHeaders.put(name, value);
        }
    }


    public void post(String url, NameValueCollection parameters) {
        submit(url, "POST", parameters);
    }


    public void get(String url, NameValueCollection parameters) {
        submit(url, "GET", parameters);
    }
}
