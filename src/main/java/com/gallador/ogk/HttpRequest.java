/*
 * Runs one asynchronous HTTP request with OkHttp for native code and streams the outcome back
 * through JNI callbacks keyed by the caller's request id. createRequest builds the body, headers
 * and optional Basic auth, derives a client from one shared default client, and enqueues the call
 * with this object as its callback. OkHttp then calls onFailure or onResponse. onResponse reports
 * the status and headers, passes the body on in chunks, and finally reports completion or an
 * error.
 */
package com.gallador.ogk;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpMethod;

import okio.ByteString;

public class HttpRequest implements Callback
{
    private Request request = null;
    private int requestId = -1;

    /**
     * Built lazily by getHttpClient. Every per-request client derived from it with newBuilder
     * shares its connection pool and its 60-second read timeout.
     */
    static private OkHttpClient defaultClient;

    public static HttpRequest createRequest(int requestId, String url, String method, String contentType, String data, String[] headers, boolean usesHttpBasicAuth, String httpBasicAuth, int timeout)
    {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.requestId = requestId;

        RequestBody requestBody = null;
        // Methods such as GET and HEAD get no body, so data and contentType are ignored for them.
        if (HttpMethod.permitsRequestBody(method))
        {
            requestBody = RequestBody.create(MediaType.parse(contentType), data);
        }

        // headers holds names and values alternately, for example {"Accept", "text/plain"}; OkHttp
        // rejects an array of odd length.
        Headers headersObj = Headers.of(headers);

        if (usesHttpBasicAuth)
        {
            try {
                // The credentials string is encoded as ISO-8859-1 bytes and then Base64, so "a:b"
                // becomes the header value "Basic YTpi".
                byte[] bytes = httpBasicAuth.getBytes("ISO-8859-1");
                String httpAuthBase64 = ByteString.of(bytes).base64();

                String value = "Basic " + httpAuthBase64;
                headersObj = headersObj.newBuilder().add("Authorization", value).build();
            } catch (UnsupportedEncodingException ignored) {}
        }

        OkHttpClient client = getHttpClient();
        OkHttpClient.Builder clientBuilder = client.newBuilder();
        // Only the connect timeout comes from the caller, in seconds. A timeout of 10 gives 10 s
        // to connect, while reads keep the default client's 60 s.
        clientBuilder.connectTimeout(timeout, TimeUnit.SECONDS);
        client = clientBuilder.build();

        Request.Builder builder = new Request.Builder();
        httpRequest.request = builder.method(method, requestBody).url(url).headers(headersObj).build();
        client.newCall(httpRequest.request).enqueue(httpRequest);
        return httpRequest;
    }

    static private OkHttpClient getHttpClient()
    {
        if (defaultClient == null)
        {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.readTimeout(60, TimeUnit.SECONDS);
            defaultClient = clientBuilder.build();
        }
        return defaultClient;
    }

    @Override
    public void onFailure(Call call, IOException e) {

        // A timeout maps to the timeout callback, a failed host lookup to the invalid-host
        // callback, and anything else to the unknown callback.
        if (e instanceof SocketTimeoutException)
        {
            connectionFailedTimeout(requestId);
        }
        else if (e instanceof UnknownHostException)
        {
            connectionFailedInvalidHost(requestId);
        }
        else
        {
            connectionFailedUnknown(requestId);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // Create headers for reporting
        Headers headers = response.headers();
        int headerSize = headers.size();
        // Names and values go into two parallel arrays at the same index, so a repeated header
        // appears once per occurrence.
        String[] headerNamesAndValues = new String[headerSize];
        String[] headerValues = new String[headerSize];
        for (int idx = 0; idx < headerSize; idx++)
        {
            headerNamesAndValues[idx] = headers.name(idx);
            headerValues[idx] = headers.value(idx);
        }

        connectionCreated(requestId, response.code(), headerNamesAndValues, headerValues);

        // One 1024-byte buffer is reused for every chunk, so native code must use its bytes during
        // dataReceived. readSize says how many leading bytes are valid.
        byte[] data = new byte[1024];
        long readSize;

        ResponseBody responseBody = response.body();
        InputStream inputStream = responseBody.byteStream();
        while (true)
        {
            try {
                // A read error after connectionCreated is reported as an unknown failure and ends
                // the stream without connectionFinished.
                readSize = inputStream.read(data);
            } catch (IOException e) {
                connectionFailedUnknown(requestId);
                responseBody.close();
                return;
            }

            // A read result of -1 marks the end of the body, which is closed before
            // connectionFinished is sent.
            if (readSize == -1)
            {
                responseBody.close();
                connectionFinished(requestId);
                return;
            }

            dataReceived(requestId, data, readSize);
        }
    }

    // External JNI methods
    public native void connectionCreated(int requestId, int statusCode, String[] headers, String[] values);
    public native void connectionFailedInvalidHost(int requestId);
    public native void connectionFailedServerDidNotRespond(int requestId);
    public native void connectionFailedTimeout(int requestId);
    public native void connectionFailedUnknown(int requestId);
    public native void connectionFinished(int requestId);
    public native void dataReceived(int requestId, byte[] data, long size);
}
