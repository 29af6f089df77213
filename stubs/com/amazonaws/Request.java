// Stand-in for the AWS SDK for Android (Amazon S3 cannot be reached here; see AmazonS3Client).
// A request made ready to be sent: the request it came from and its HTTP method.
package com.amazonaws;

import com.amazonaws.http.HttpMethodName;

public class Request<T> {
    public final T originalRequest;
    public final HttpMethodName httpMethod;

    public Request(T originalRequest, HttpMethodName httpMethod) {
        this.originalRequest = originalRequest;
        this.httpMethod = httpMethod;
    }
}
