// Stand-in for the AWS SDK for Android (Amazon S3 cannot be reached here; see AmazonS3Client).
// A request made ready to be sent, with its HTTP method.
package com.amazonaws;

import com.amazonaws.http.HttpMethodName;

public class Request<T> {
    public final HttpMethodName httpMethod;

    public Request(HttpMethodName httpMethod) {
        this.httpMethod = httpMethod;
    }
}
