// Stand-in for the AWS SDK for Android (Amazon S3 cannot be reached here; see AmazonS3Client).
package com.amazonaws.http;

/**
 * Three methods only; the SDK's HttpMethodName also has POST, DELETE and PATCH.
 */
public enum HttpMethodName {
    GET,
    HEAD,
    PUT
}
