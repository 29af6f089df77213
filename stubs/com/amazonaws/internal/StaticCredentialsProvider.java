// Stand-in for the AWS SDK for Android (Amazon S3 cannot be reached here; see AmazonS3Client).
package com.amazonaws.internal;

import com.amazonaws.auth.AWSCredentials;

public class StaticCredentialsProvider {
    private final AWSCredentials credentials;

    public StaticCredentialsProvider(AWSCredentials credentials) {
        this.credentials = credentials;
    }

    public AWSCredentials getCredentials() {
        return credentials;
    }
}
